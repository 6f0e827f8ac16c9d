/*
 * Covers ActivityMultiLookup2, the GBAlpha initials helper and ActivityModifyPassword against the
 * stub server. The lookup tests log in through MServerDAO and build the lookup from an intent that
 * holds a list layout and a preselected row. They wait for the rows, then filter, page or tick
 * rows and read the keys and labels returned. The password test changes a password, checks the
 * refusals, and sets the password back at the end.
 */
package com.ixvitix.mclient.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ixvitix.mclient.activity.TestSupport.Answer;
import com.rentaza.mclient.common.GBAlpha;
import com.rentaza.mclient.dao.MServerDAO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LookupAndPasswordTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.startApp();
	}

	/**
	 * Opens a session through the DAO and fails at once if the stub refuses, because the lookup's
	 * requests below need that session.
	 */
	private static void logIn(String userId, String password) throws Exception {
		Answer login = new Answer();
		MServerDAO.getInstance().loginAsync("demo", userId, password, "", "", "", login);
		assertTrue(login.await().success);
	}

	/**
	 * The layout map names the data layout and two fields. adv picks the advanced screen, whose
	 * container 1000 is a LinearLayout, while the plain screen wraps the list in a
	 * HorizontalScrollView. selectedId p2 with label 李四 marks that row as already chosen, and the
	 * lookup opens at page 1.
	 */
	private static Intent lookupIntent(boolean advanced) {
		HashMap<String, Object> layout = new HashMap<String, Object>();
		layout.put("lbl", "人员");
		layout.put("layout", "t_person_list");
		layout.put("adv", advanced);
		ArrayList<Map<String, Object>> fields = new ArrayList<Map<String, Object>>();
		for (String name : new String[] { "name", "dept" }) {
			Map<String, Object> field = new HashMap<String, Object>();
			field.put("name", name);
			fields.add(field);
		}
		layout.put("item", fields);
		return new Intent(RuntimeEnvironment.getApplication(), ActivityMultiLookup2.class).putExtra("dataObjectName", "t_person")
				.putExtra("listLayout", layout).putExtra("selectedId", "p2").putExtra("selectedLabel", "李四").putExtra("page", 1);
	}

	private static ViewGroup root(Activity activity) {
		// The first child under the content frame; its child 1 is the search box.
		return (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	@Test
	public void theLookupListsFiltersByInitialsAndReturnsThePickedKeys() throws Exception {
		logIn("zhang", "111111");
		ActivityMultiLookup2 lookup = Robolectric.buildActivity(ActivityMultiLookup2.class, lookupIntent(true)).setup().get();
		ListView list = (ListView) ((LinearLayout) lookup.findViewById(1000)).getChildAt(0);
		// Rows arrive after setup(), so the test waits for both rows of page 1.
		TestSupport.waitFor(() -> list.getAdapter().getCount() == 2);
		CheckBox second = (CheckBox) list.getAdapter().getView(1, null, list).findViewById(1001);
		// Row 1 is p2, ticked because the intent named it as selectedId.
		assertTrue(second.isChecked());

		((EditText) root(lookup).getChildAt(1)).append("ls"); // typed into the box as it opens
		shadowOf(Looper.getMainLooper()).idle();
		// The initials filter keeps one row, just as GBAlpha turns 李四 into ls.
		assertEquals(1, list.getCount());
		((EditText) root(lookup).getChildAt(1)).setText("");
		shadowOf(Looper.getMainLooper()).idle();
		// Clearing the box brings back both rows.
		assertEquals(2, list.getCount());

		CheckBox first = (CheckBox) list.getAdapter().getView(0, null, list).findViewById(1001);
		first.performClick();
		lookup.findViewById(R.id.RightButton).performClick();
		Intent result = shadowOf(lookup).getResultIntent();
		assertEquals(Activity.RESULT_OK, shadowOf(lookup).getResultCode());
		// The preselected key comes first and the newly ticked p1 is appended, with the labels in
		// the same order.
		assertEquals("p2,p1", result.getStringExtra("key"));
		assertEquals("李四,张三", result.getStringExtra("description"));
	}

	@Test
	public void pagingStopsBeforePageOneAndPastTheLastPage() throws Exception {
		logIn("zhang", "111111");
		ActivityMultiLookup2 lookup = Robolectric.buildActivity(ActivityMultiLookup2.class, lookupIntent(false)).setup().get();
		ListView list = (ListView) ((HorizontalScrollView) lookup.findViewById(1000)).getChildAt(0);
		TestSupport.waitFor(() -> list.getAdapter().getCount() == 2);
		// On page 1, going back only shows a toast.
		lookup.goPreviousPage();
		assertEquals("已到第一页,不能前翻!", ShadowToast.getTextOfLatestToast());
		lookup.goNextPage();
		// Page 2 holds the single remaining row, so this layout has three rows in all.
		TestSupport.waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals(2, lookup.getPage());
		lookup.goNextPage();
		assertEquals("已到最后一页,不能后翻!", ShadowToast.getTextOfLatestToast());
		// Page 3 lies past the end and "-1" fails the page format check; neither moves the lookup
		// off page 2.
		lookup.goJumpPage("3");
		assertEquals("指定页不存在!", ShadowToast.getTextOfLatestToast());
		lookup.goJumpPage("-1");
		assertEquals("页码格式错误!", ShadowToast.getTextOfLatestToast());
		assertEquals(2, lookup.getPage());
	}

	@Test
	public void typingInThePlainLookupsSearchBoxKeepsItsRowsAndReturnsTheTickedKeys() throws Exception {
		logIn("zhang", "111111");
		ActivityMultiLookup2 lookup = Robolectric.buildActivity(ActivityMultiLookup2.class, lookupIntent(false)).setup().get();
		ListView list = (ListView) ((HorizontalScrollView) lookup.findViewById(1000)).getChildAt(0);
		TestSupport.waitFor(() -> list.getAdapter().getCount() == 2);
		EditText search = (EditText) root(lookup).getChildAt(1);
		search.performClick();
		search.setText("ls");
		// In the plain lookup the typed text changes neither the rows nor the screen: both rows
		// remain and the lookup keeps running.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(lookup.isFinishing());
		assertEquals(2, list.getAdapter().getCount());

		((ViewGroup) list.getAdapter().getView(0, null, list)).getChildAt(0).performClick();
		lookup.findViewById(R.id.RightButton).performClick();
		assertEquals("p2,p1", shadowOf(lookup).getResultIntent().getStringExtra("key"));
		assertEquals("李四,张三", shadowOf(lookup).getResultIntent().getStringExtra("description"));
	}

	@Test
	public void anEndedSessionClosesTheLookupWithResult103() throws Exception {
		// There is no login here, so the lookup's first request meets an ended session.
		ActivityMultiLookup2 lookup = Robolectric.buildActivity(ActivityMultiLookup2.class, lookupIntent(false)).setup().get();
		AlertDialog dialog = TestSupport.dialog("会话已结束");
		dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Confirming the dialog returns the logout result code and closes the lookup.
		assertEquals(ActivityNavigationInterface.ACTIVITY_RESULT_CODE_LOGOUT, shadowOf(lookup).getResultCode());
		assertTrue(lookup.isFinishing());
	}

	@Test
	public void gbAlphaGivesTheInitialsOfChineseText() {
		// Only Chinese characters become initials; Latin letters and digits pass through
		// unchanged.
		assertEquals("ryA1", new GBAlpha().StringAlpha("人员A1"));
		assertEquals("zsls", new GBAlpha().StringAlpha("张三李四"));
	}

	/**
	 * Fills the old, new and confirm password fields and submits with the right title button.
	 */
	private static void fill(Activity activity, String old, String password, String confirm) {
		((EditText) activity.findViewById(R.id.opwd)).setText(old);
		((EditText) activity.findViewById(R.id.pwd)).setText(password);
		((EditText) activity.findViewById(R.id.cpwd)).setText(confirm);
		activity.findViewById(R.id.RightButton).performClick();
	}

	@Test
	public void passwordChangeSucceedsAndAWrongOldPasswordIsRefused() throws Exception {
		logIn("wang", "333333");
		ActivityModifyPassword screen = Robolectric.buildActivity(ActivityModifyPassword.class).setup().get();
		// An empty new password is refused by a toast before any request, and so is a confirm that
		// does not match.
		fill(screen, "333333", "", "");
		assertEquals("新密码不能为空!", ShadowToast.getTextOfLatestToast());
		fill(screen, "333333", "444444", "555555");
		assertEquals("两次输入密码不一致，请重新输入!", ShadowToast.getTextOfLatestToast());

		fill(screen, "333333", "444444", "444444");
		// The change succeeds on the server and the screen finishes with result 10000.
		TestSupport.waitFor(() -> screen.isFinishing());
		assertEquals(10000, shadowOf(screen).getResultCode());

		ActivityModifyPassword again = Robolectric.buildActivity(ActivityModifyPassword.class).setup().get();
		fill(again, "333333", "666666", "666666");
		// The old password is now 444444, so 333333 is refused; after the neutral button the
		// old-password field is cleared and the screen stays open.
		TestSupport.dialog("原密码错误").getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("", ((EditText) again.findViewById(R.id.opwd)).getText().toString());
		assertTrue(!again.isFinishing());

		Answer restore = new Answer();
		// Sets wang's password back to 333333, so the account starts from the same password the
		// next time.
		MServerDAO.getInstance().modifyPasswordAsync("444444", "333333", restore);
		assertTrue(restore.await().success);
	}
}
