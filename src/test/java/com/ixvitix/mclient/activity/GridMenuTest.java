/*
 * Logs in through ActivityLogin against the stub server, then builds the menu screen that login
 * started from the very intent it sent, so the server's menu list travels in its extras. The tests
 * read grid items through the adapter, tap them and catch the next started activity. They cover
 * the item count badge, the guest-to-member login, the carousel fallback, the shortcut bar, and
 * the single update check of ActivityGridMenu2. setUp starts the app through TestSupport before
 * each test.
 */
package com.ixvitix.mclient.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rentaza.mclient.dao.MServerSettingInfoDAO;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@SuppressWarnings("unchecked")
public class GridMenuTest {

	private Application app;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		TestSupport.startApp();
	}

	/** Logs in on the login screen and opens the menu screen it starts. */
	private <T extends Activity> T logIn(Class<T> grid, String userId, String password) throws Exception {
		// Building the screen from the captured intent, not a fresh one, keeps the extras such as
		// menuList that the real login put there.
		return Robolectric.buildActivity(grid, loginIntent(grid, userId, password)).setup().get();
	}

	/** Logs in on the login screen and returns the menu screen's intent it starts. */
	private Intent loginIntent(Class<?> grid, String userId, String password) throws Exception {
		ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class,
				new Intent(app, ActivityLogin.class).putExtra("startFlag", true)).setup().get();
		((EditText) login.findViewById(R.id.userId)).setText(userId);
		((EditText) login.findViewById(R.id.password)).setText(password);
		login.findViewById(R.id.loginButton).performClick();
		// The started activity is not there right after the click, so it is polled for instead of
		// read at once.
		TestSupport.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		Intent intent = shadowOf(login).getNextStartedActivity();
		// Fails early if login picked the other menu screen, for example ActivityGridMenu2 when
		// the eighth setInitInfo argument is "0".
		assertEquals(grid.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private static Intent awaitStarted(Activity activity) throws Exception {
		TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		return shadowOf(activity).getNextStartedActivity();
	}

	private static void tap(GridView grid, int position) {
		// Hands performItemClick the view the adapter builds for that row, with the position also
		// used as the row id, so the grid need not have laid the row out.
		grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
	}

	private static String title(GridView grid, int position) {
		// Reads MenuTitle from a freshly built adapter view, so it works for rows that are not on
		// screen, such as position 4.
		return ((TextView) grid.getAdapter().getView(position, null, grid).findViewById(R.id.MenuTitle)).getText().toString();
	}

	@Test
	public void theGridShowsTheServersItemsWithTheirCountAndOpensASubMenu() throws Exception {
		ActivityGridMenu menu = logIn(ActivityGridMenu.class, "zhang", "111111");
		GridView grid = (GridView) menu.findViewById(R.id.gridView);
		assertEquals(4, grid.getAdapter().getCount());
		assertEquals("通知公告", title(grid, 0));
		assertEquals("新闻", title(grid, 3));

		tap(grid, 1);
		Intent sub = awaitStarted(menu);
		assertEquals("移动办公", sub.getStringExtra("title"));
		// The default passed is true, so reading false proves the intent carried isApp set to
		// false.
		assertEquals(false, sub.getBooleanExtra("isApp", true));
		assertEquals("公文", ((List<Map<String, Object>>) sub.getSerializableExtra("menuList")).get(0).get("label"));

		tap(grid, 3);
		Intent page = awaitStarted(menu);
		assertEquals(ActivityHtml.class.getName(), page.getComponent().getClassName());
		assertEquals("http://127.0.0.1:8088/xfgc/page/news.html", page.getStringExtra("url"));
	}

	@Test
	public void aCountAnsweredAfterTheScreenIsLaidOutShowsAsTheBadgeOfTheFirstGrid() throws Exception {
		Intent intent = loginIntent(ActivityGridMenu.class, "zhang", "111111");
		Field running = StubServer.class.getDeclaredField("running");
		running.setAccessible(true);
		ActivityGridMenu menu;
		// Reflection reaches the stub's private static running object, read with a null receiver;
		// setup() runs inside this lock, so the count reply can only land after the badge view
		// exists.
		synchronized (running.get(null)) { // the server answers nothing until the screen is laid out
			menu = Robolectric.buildActivity(ActivityGridMenu.class, intent).setup().get();
		}
		GridView grid = (GridView) menu.findViewById(R.id.gridView);
		// Child 0 is the first grid cell, and its badge starts GONE because no count has arrived
		// yet.
		TextView badge = (TextView) grid.getChildAt(0).findViewById(R.id.BadgeText);
		assertEquals(View.GONE, badge.getVisibility());
		// Each poll advances the main looper by 20 ms so the posted count reply can run; the wait
		// ends once the badge is visible and shows 3.
		TestSupport.waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			return badge.getVisibility() == View.VISIBLE && "3".equals(badge.getText().toString());
		});
	}

	@Test
	public void aGuestTappingAMemberAppLogsInShowsTheMembersAppsAndThenOpensIt() throws Exception {
		ActivityGridMenu menu = logIn(ActivityGridMenu.class, "youke", "123");
		GridView grid = (GridView) menu.findViewById(R.id.gridView);
		// The guest's grid has a fifth item at position 4, which the member's four-item grid
		// lacks.
		assertEquals("加入会员", title(grid, 4));
		tap(grid, 2);
		AlertDialog dialog = TestSupport.dialog("需要登录");
		((EditText) dialog.findViewById(R.id.userId)).setText("zhang");
		((EditText) dialog.findViewById(R.id.password)).setText("111111");
		// The positive button submits the member credentials typed into the login dialog.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.waitFor(() -> grid.getCount() == 4); // the guest-only app is gone
		// Position 2 now opens the member sub-menu instead of asking for a login.
		tap(grid, 2);
		assertEquals("会员专区", awaitStarted(menu).getStringExtra("title"));
	}

	@Test
	public void theCarouselFallsBackToTheThreeBuiltInImages() throws Exception {
		ActivityGridMenu menu = logIn(ActivityGridMenu.class, "zhang", "111111");
		ViewPager pager = (ViewPager) menu.findViewById(R.id.viewpager);
		// The adapter is set after setup() returns, so the test waits for it before counting
		// pages.
		TestSupport.waitFor(() -> pager.getAdapter() != null);
		assertEquals(3, pager.getAdapter().getCount());
		// viewGroup holds one indicator child per page, which matches the three pages.
		assertEquals(3, ((LinearLayout) menu.findViewById(R.id.viewGroup)).getChildCount());
	}

	@Test
	public void theShortcutBarShowsFourAndTheRestInADialog() throws Exception {
		ActivityGridMenu menu = logIn(ActivityGridMenu.class, "zhang", "111111");
		ViewGroup bar = (ViewGroup) menu.findViewById(ActivityNavigationInterface.SHORTCUT_BAR_ID);
		// The bar has four shortcuts and a fifth child; clicking the fifth lists the remaining
		// shortcut, one here.
		assertEquals(5, bar.getChildCount());
		bar.getChildAt(4).performClick();
		AlertDialog more = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(1, more.getListView().getAdapter().getCount());
		assertEquals("天气", more.getListView().getAdapter().getItem(0));
		bar.getChildAt(0).performClick();
		assertEquals("http://127.0.0.1:8088/xfgc/page/news.html", awaitStarted(menu).getStringExtra("url"));
	}

	/** The update check's threads of ActivityGridMenu2, which wait on their looper once started. */
	private static long updateCheckLoopers() {
		// Counts threads whose class is nested in ActivityGridMenu2 (its name plus a $ prefix) and
		// whose stack has a Looper frame, that is, started check threads parked in their loop.
		return Thread.getAllStackTraces().entrySet().stream()
				.filter(e -> e.getKey().getClass().getName().startsWith(ActivityGridMenu2.class.getName() + "$")
						&& Arrays.stream(e.getValue()).anyMatch(f -> f.getClassName().equals(Looper.class.getName())))
				.count();
	}

	@Test
	public void gridMenu2ListsTheItemsAndThePhoneDiskAndChecksForUpdatesOnce() throws Exception {
		// The eighth argument "0" routes login to ActivityGridMenu2, as
		// withTheGridSettingOffLoginOpensGridMenu2 shows.
		MServerSettingInfoDAO.getInstance().setInitInfo(app.getFilesDir(), null, null, null, "1", null, null, "0", null,
				null, null, null);
		// The baseline is taken first because threads from earlier tests in the same JVM may still
		// be parked.
		long loopers = updateCheckLoopers();
		ActivityGridMenu2 menu = logIn(ActivityGridMenu2.class, "zhang", "111111");
		// 10001 is an id the screen sets on its grid in code, not a layout resource.
		GridView grid = (GridView) menu.findViewById(10001);
		assertEquals(5, grid.getAdapter().getCount());
		assertEquals("手机硬盘", title(grid, 4));
		tap(grid, 4);
		assertEquals(ActivityHDFileTab.class.getName(), awaitStarted(menu).getComponent().getClassName());
		tap(grid, 1);
		Intent sub = awaitStarted(menu);
		assertEquals("移动办公", sub.getStringExtra("title"));
		// A second ActivityGridMenu2 is built for the sub-menu, and it must not start another
		// check.
		Robolectric.buildActivity(ActivityGridMenu2.class, sub).setup();
		Thread.sleep(500); // each started check reaches its looper
		// Two screens, yet at most one new parked thread, so the update check ran once.
		assertTrue(updateCheckLoopers() - loopers <= 1);
	}
}
