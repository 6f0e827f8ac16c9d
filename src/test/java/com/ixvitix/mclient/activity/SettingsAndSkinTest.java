/*
 * Checks, under Robolectric, that the settings singleton stores values per directory and keeps
 * them through a reload, that the saved-accounts screen returns the picked account to its caller,
 * that the skin helper switches title colour and background with the skin style, and that the
 * settings screen writes what the user changed. Each test starts from setUp, which reloads the
 * settings from the application's files directory with the skin style set to "0". A later
 * setInitInfo call with every value null serves as a reload that reads back what was stored.
 */
package com.ixvitix.mclient.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;

import com.rentaza.mclient.common.SkinUtil;
import com.rentaza.mclient.dao.MServerSettingInfoDAO;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsAndSkinTest {

	private final MServerSettingInfoDAO settings = MServerSettingInfoDAO.getInstance();
	private File dir;

	@Before
	public void setUp() {
		dir = RuntimeEnvironment.getApplication().getFilesDir();
		// Of the eleven values after the directory, only the ninth, the skin style, is given here.
		// The others are null, which the first test shows leaves a stored value in place.
		settings.setInitInfo(dir, null, null, null, null, null, null, null, null, "0", null, null);
	}

	@Test
	public void settingsSurviveAReloadAndNullKeepsAValue() {
		// No test passes a grid-menu value, so "1" is what the DAO is expected to report without
		// one.
		assertEquals("1", settings.getGridMenu());
		// Values by position after the directory: the first, "0", is read back by getSaveUserInfo;
		// the fourth, "1", by getHD; the ninth, "1", by getSkinStyle; the tenth, "2", by
		// getMsgInterval; and the eleventh by getUrl.
		settings.setInitInfo(dir, "0", null, null, "1", null, null, null, null, "1", "2", "http://127.0.0.1:9/x");
		// Reloading with every value null must keep each value just written rather than clear it.
		settings.setInitInfo(dir, null, null, null, null, null, null, null, null, null, null, null);
		assertEquals("0", settings.getSaveUserInfo());
		assertEquals("1", settings.getHD());
		assertEquals("1", settings.getSkinStyle());
		assertEquals("2", settings.getMsgInterval());
		assertEquals("http://127.0.0.1:9/x", settings.getUrl());
		// The save-password value is never passed in this test, yet it is expected to read "1".
		assertEquals("1", settings.getSavePsd());
		// A directory with nothing stored gives skin style "0", so stored values are expected to
		// be tied to the directory passed in, not only held in the singleton.
		File other = new File(dir, "other");
		settings.setInitInfo(other, null, null, null, null, null, null, null, null, null, null, null);
		assertEquals("0", settings.getSkinStyle());
	}

	@Test
	public void savedAccountsAreListedAndAPickReturnsIt() {
		// The third call repeats the first, and the size check below expects the duplicate to be
		// kept as its own entry, so three are listed.
		settings.addUserInfo(dir, "u", "demo", "zhang", "111111", "1", "0");
		settings.addUserInfo(dir, "u", "demo", "wang", "333333", "0", "0");
		settings.addUserInfo(dir, "u", "demo", "zhang", "111111", "1", "0");
		List<Map<String, Object>> users = settings.getExistUserInfo(dir);
		assertEquals(3, users.size());
		assertEquals("zhang", settings.getLastUserInfo(dir).get("userId"));

		Activity activity = Robolectric.buildActivity(ActivityExistUserInfo.class).setup().get();
		ListView list = findList(activity);
		// Clicks row 0 without a row view; the screen must still set RESULT_OK and return that
		// row's account.
		list.performItemClick(null, 0, 0);
		Intent result = shadowOf(activity).getResultIntent();
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		// Row 0 is expected to be the "wang" account, not the first one added. Its password extra
		// is expected to be empty although "333333" was saved for it; wang was added with "0" as
		// the fifth value where zhang had "1".
		assertEquals("wang", result.getStringExtra("userId"));
		assertEquals("", result.getStringExtra("password"));
	}

	/**
	 * Relies on the screen's layout: the content frame's first child must be a ViewGroup whose
	 * second child is the list. Any other arrangement makes a cast fail or the index lookup give
	 * null.
	 */
	private static ListView findList(Activity activity) {
		android.view.ViewGroup root = (android.view.ViewGroup) ((android.view.ViewGroup) activity
				.findViewById(android.R.id.content)).getChildAt(0);
		return (ListView) root.getChildAt(1);
	}

	@Test
	public void changeSkinLoadsTheDefaultAndTheDarkColours() {
		// The screen is needed only as a context for resources. The skin style is changed after
		// setup, so ChangeSkin must read the value stored just before the call.
		Activity activity = Robolectric.buildActivity(ActivityExistUserInfo.class).setup().get();
		settings.setInitInfo(dir, null, null, null, null, null, null, null, null, "1", null, null);
		SkinUtil.ChangeSkin(activity);
		// The skin helper's getters are static, so the dark colour has to be saved here before the
		// switch back changes what they return.
		int dark = SkinUtil.getMenuTitleTxt();
		assertEquals(R.drawable.title_bg_dark, SkinUtil.getTitleBg());
		settings.setInitInfo(dir, null, null, null, null, null, null, null, null, "0", null, null);
		SkinUtil.ChangeSkin(activity);
		// With skin "0" the getters return the default colour and title background, and with "1"
		// the dark ones. The colour is compared as a resolved colour value, the background as a
		// drawable id.
		assertEquals(activity.getResources().getColor(R.color.menu_title_txt_default), SkinUtil.getMenuTitleTxt());
		assertEquals(activity.getResources().getColor(R.color.menu_title_txt_dark), dark);
		assertNotEquals(dark, SkinUtil.getMenuTitleTxt());
		assertEquals(R.drawable.title_bg_default, SkinUtil.getTitleBg());
	}

	@Test
	public void aScreenWithNoSkinStyleGoesBackToActivityMClient() {
		// An empty skin style, unlike null, replaces the stored value, leaving the screen no skin
		// to apply.
		settings.setInitInfo(dir, null, null, null, null, null, null, null, null, "", null, null);
		// Only create() runs, so the checks see the state the screen is in at the end of onCreate.
		Activity activity = Robolectric.buildActivity(ActivityExistUserInfo.class).create().get();
		assertTrue(activity.isFinishing());
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(ActivityMClient.class.getName(), next.getComponent().getClassName());
		// Masking with CLEAR_TOP tests that flag alone, so other flags on the intent do not
		// matter.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
	}

	@Test
	public void theSettingsScreenSavesAChangedValue() {
		// Unchecks save-password and picks the second skin entry, then presses the right title
		// button, which must save, set RESULT_OK and finish.
		Activity activity = Robolectric.buildActivity(ActivitySetting.class).setup().get();
		((CheckBox) activity.findViewById(R.id.isSavepsd)).setChecked(false);
		((Spinner) activity.findViewById(R.id.skin_pick)).setSelection(1);
		activity.findViewById(R.id.RightButton).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertTrue(activity.isFinishing());
		// A null reload reads back what the screen stored: save-password "0" and skin "1". The
		// dark title background shows the new skin was also applied to the skin helper.
		settings.setInitInfo(dir, null, null, null, null, null, null, null, null, null, null, null);
		assertEquals("0", settings.getSavePsd());
		assertEquals("1", settings.getSkinStyle());
		assertEquals(R.drawable.title_bg_dark, SkinUtil.getTitleBg());
	}
}
