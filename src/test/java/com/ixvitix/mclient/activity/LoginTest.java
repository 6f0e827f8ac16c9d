/*
 * Exercises login end to end against the stub server. It covers the guest login from the start
 * screen, typed logins and their refusals, the image auth code, a bad certificate password,
 * logout, demo accounts, traffic totals and the update download. Each test gets the start screen
 * from TestSupport.startApp. It then either builds ActivityLogin with a startFlag extra and clicks
 * through it, or calls MServerDAO directly with an Answer and awaits the result. Started
 * activities are caught from the shadow and checked by class and extras.
 */
package com.ixvitix.mclient.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ViewFlipper;

import com.ixvitix.mclient.activity.TestSupport.Answer;
import com.rentaza.mclient.dao.DAOReturnObject;
import com.rentaza.mclient.dao.MServerDAO;
import com.rentaza.mclient.dao.MServerSettingInfoDAO;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.List;
import java.util.Map;

import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@SuppressWarnings("unchecked")
public class LoginTest {

	private Application app;
	/**
	 * The start screen from setUp; the guest test drives its private login step.
	 */
	private ActivityMClient start;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		start = TestSupport.startApp();
	}

	/**
	 * startFlag goes into the intent as given; logoutEndsTheSessionOnTheServer shows that false
	 * ends an open session while the screen loads.
	 */
	private ActivityLogin loginScreen(boolean startFlag) {
		return Robolectric.buildActivity(ActivityLogin.class, new Intent(app, ActivityLogin.class).putExtra("startFlag", startFlag))
				.setup().get();
	}

	/**
	 * Fills the three login fields; an empty user id is refused before any request is sent, see
	 * emptyUserShowsTheToast.
	 */
	private void type(Activity activity, String partyId, String userId, String password) {
		((EditText) activity.findViewById(R.id.partyId)).setText(partyId);
		((EditText) activity.findViewById(R.id.userId)).setText(userId);
		((EditText) activity.findViewById(R.id.password)).setText(password);
	}

	private Intent awaitStarted(Activity activity) throws Exception {
		TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		return shadowOf(activity).getNextStartedActivity();
	}

	private static String firstLabel(Intent menu) {
		return (String) ((List<Map<String, Object>>) menu.getSerializableExtra("menuList")).get(0).get("label");
	}

	@Test
	public void guestLoginBehindTheVersionGateOpensTheMenuAndTheMessageService() throws Exception {
		// login is private, so reflection calls it directly and skips the version dialog the start
		// screen stops at.
		Method login = ActivityMClient.class.getDeclaredMethod("login");
		login.setAccessible(true);
		login.invoke(start);
		Intent menu = awaitStarted(start);
		assertEquals(ActivityGridMenu.class.getName(), menu.getComponent().getClassName());
		assertEquals("通知公告", firstLabel(menu));
		// The popup-message service is started alongside the menu screen.
		assertEquals(ServicePopMessage.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		// The guest's user id is saved as the last user in the app's files directory.
		assertEquals("youke", MServerSettingInfoDAO.getInstance().getLastUserInfo(app.getFilesDir()).get("userId"));
	}

	@Test
	public void typedLoginOpensTheGridMenuWithTheServersMenus() throws Exception {
		ActivityLogin activity = loginScreen(true);
		type(activity, "demo", "zhang", "111111");
		activity.findViewById(R.id.loginButton).performClick();
		Intent menu = awaitStarted(activity);
		assertEquals(ActivityGridMenu.class.getName(), menu.getComponent().getClassName());
		assertEquals("通知公告", firstLabel(menu));
	}

	@Test
	public void withTheGridSettingOffLoginOpensGridMenu2() throws Exception {
		// With the eighth argument set to "0", login opens ActivityGridMenu2 instead of
		// ActivityGridMenu.
		MServerSettingInfoDAO.getInstance().setInitInfo(app.getFilesDir(), null, null, null, null, null, null, "0", null,
				null, null, null);
		ActivityLogin activity = loginScreen(true);
		type(activity, "demo", "zhang", "111111");
		activity.findViewById(R.id.loginButton).performClick();
		assertEquals(ActivityGridMenu2.class.getName(), awaitStarted(activity).getComponent().getClassName());
	}

	@Test
	public void wrongPasswordShowsTheServersMessage() throws Exception {
		ActivityLogin activity = loginScreen(true);
		type(activity, "demo", "zhang", "nope");
		activity.findViewById(R.id.loginButton).performClick();
		TestSupport.dialog("用户名或密码错误");
		// Nothing was started, so a refused login leaves the user on this screen.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void emptyUserShowsTheToast() {
		ActivityLogin activity = loginScreen(true);
		type(activity, "demo", "", "");
		activity.findViewById(R.id.loginButton).performClick();
		// The empty-user check needs no wait: the toast is there right after the click.
		assertEquals("用户名不能为空!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theAuthCodePartyLogsInWithTheCodeFromTheImage() throws Exception {
		ActivityLogin activity = loginScreen(true);
		type(activity, "secure", "li", "222222");
		activity.findViewById(R.id.loginButton).performClick();
		// Party "secure" also asks for a code in this dialog, whose input field has id 1000.
		AlertDialog dialog = TestSupport.dialog("登录验证");
		// read the code off the server's latest image, as the person at the screen would
		Answer image = new Answer();
		// Fetches the party's auth image directly through the DAO, and its digits are read off the
		// returned PNG bytes.
		MServerDAO.getInstance().getLoginAuthCodeAsync("secure", image);
		((EditText) dialog.findViewById(1000)).setText(readCode((byte[]) image.await().result.getReturnObject()));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(ActivityGridMenu.class.getName(), awaitStarted(activity).getComponent().getClassName());
	}

	/** Reads seven-segment digits: each digit a 16 pixel cell, segments a..g sampled at their middles. */
	private static String readCode(byte[] png) throws Exception {
		BufferedImage image = ImageIO.read(new ByteArrayInputStream(png));
		int[][] middles = { { 6, 1 }, { 11, 5 }, { 11, 14 }, { 6, 19 }, { 1, 14 }, { 1, 5 }, { 6, 10 } };
		String[] digits = { "abcdef", "bc", "abdeg", "abcdg", "bcfg", "acdfg", "acdefg", "abc", "abcdefg", "abcdfg" };
		StringBuilder code = new StringBuilder();
		// A 4 pixel left margin is followed by 16 pixel cells, so an image 68 pixels wide holds
		// (68 - 4) / 16 = 4 digits.
		for (int cell = 0; cell < (image.getWidth() - 4) / 16; cell++) {
			StringBuilder lit = new StringBuilder();
			for (int s = 0; s < 7; s++) {
				// The sample point is the cell origin (4 + cell * 16, 2) plus the segment's
				// middle; a red channel below 0x80 counts as a dark, lit segment.
				if ((image.getRGB(4 + cell * 16 + middles[s][0], 2 + middles[s][1]) >> 16 & 0xFF) < 0x80) {
					lit.append((char) ('a' + s));
				}
			}
			// The lit letters are looked up as a pattern, so "bc" is index 1 and gives digit 1; a
			// pattern missing from the table appends -1.
			code.append(java.util.Arrays.asList(digits).indexOf(lit.toString()));
		}
		return code.toString();
	}

	@Test
	public void aBadCertificatePinStopsAtTheError() throws Exception {
		// Builds a PKCS12 store, saved with password 1234, into the file named by
		// MServerDAO.CERT_FILE.
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		keyStore.load(null, null);
		keyStore.setEntry("client", new KeyStore.SecretKeyEntry(new SecretKeySpec(new byte[16], "AES")),
				new KeyStore.PasswordProtection("1234".toCharArray()));
		FileOutputStream out = new FileOutputStream(new File(app.getFilesDir(), MServerDAO.CERT_FILE));
		keyStore.store(out, "1234".toCharArray());
		out.close();
		// With the ninth argument set to "1", login shows the certificate-password error instead
		// of opening a menu.
		MServerSettingInfoDAO.getInstance().setInitInfo(app.getFilesDir(), null, null, null, null, null, null, null, "1",
				null, null, null);
		ActivityLogin activity = loginScreen(true);
		type(activity, "demo", "zhang", "111111");
		activity.findViewById(R.id.loginButton).performClick();
		TestSupport.dialog("数字证书密码错误");
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void logoutEndsTheSessionOnTheServer() throws Exception {
		Answer login = new Answer();
		// Opens a server session first, through the DAO and without a screen.
		MServerDAO.getInstance().loginAsync("demo", "zhang", "111111", "", "", "", login);
		assertTrue(login.await().success);
		// With startFlag false, the screen ends the open session while loading and then enables
		// the login button.
		ActivityLogin activity = loginScreen(false);
		TestSupport.waitFor(() -> activity.findViewById(R.id.loginButton).isEnabled());
		ViewFlipper flipper = activity.findViewById(R.id.loginFlipper);
		// The flipper has settled on the login background page.
		assertEquals(R.id.login_bg, flipper.getCurrentView().getId());
		Answer after = new Answer();
		MServerDAO.getInstance().getSubMenuAsync("m_docs", after);
		// A call on the old session now comes back as session ended.
		assertEquals(DAOReturnObject.CODE_SESSION_END, after.await().result.getReturnCode());
	}

	@Test
	public void aPickedDemoAccountLogsIn() throws Exception {
		ActivityLogin login = loginScreen(true);
		// ITEM2 starts ActivityDemo for a result, and that intent is read back from the shadow.
		shadowOf(login).clickMenuItem(ActivityLogin.ITEM2);
		Intent demoIntent = shadowOf(login).getNextStartedActivityForResult().intent;
		assertEquals(ActivityDemo.class.getName(), demoIntent.getComponent().getClassName());
		ActivityDemo demo = Robolectric.buildActivity(ActivityDemo.class, demoIntent).setup().get();
		// The demo list is the second child of the content root's first view.
		GridView grid = (GridView) ((android.view.ViewGroup) ((android.view.ViewGroup) demo
				.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
		// Picking row 0 sets the demo's result, which receiveResult then hands to the login screen
		// as if the demo had returned.
		grid.performItemClick(null, 0, 0);
		shadowOf(login).receiveResult(demoIntent, shadowOf(demo).getResultCode(), shadowOf(demo).getResultIntent());
		Intent menu = awaitStarted(login);
		assertEquals(ActivityGridMenu.class.getName(), menu.getComponent().getClassName());
	}

	@Test
	public void theTrafficTotalsDialogClearsTheCounts() throws Exception {
		ActivityLogin activity = loginScreen(true);
		Answer login = new Answer();
		MServerDAO.getInstance().loginAsync("demo", "zhang", "111111", "", "", "", login);
		login.await();
		// The logged-in request leaves its traffic totals in stream.info.
		File stream = new File(app.getFilesDir(), "stream.info");
		assertTrue(stream.exists());
		shadowOf(activity).clickMenuItem(ActivityLogin.ITEM3);
		// The negative button of the traffic dialog clears the totals; its work runs on the main
		// looper, which is drained next.
		TestSupport.dialog("流量统计").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(!stream.exists());
		assertEquals(0, com.rentaza.mclient.common.MClientFunction.getResCurrentStream());
	}

	@Test
	public void theUpdateCheckOffersANewerVersionAndNotTheSameOne() throws Exception {
		ActivityLogin activity = loginScreen(true);
		// the login screen checks for its default party "demo", whose server version is Build2
		TestSupport.dialog("发现新版本 1.0 Build2").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The download ends with a second dialog, whose positive button starts the install.
		TestSupport.dialog("下载完成").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Intent install = shadowOf(activity).getNextStartedActivity();
		// The install intent carries the APK MIME type and a file path whose bytes are the stub's
		// package text.
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals("MClient update package 1.0 Build2", new String(Files.readAllBytes(new File(install.getData().getPath()).toPath()), "UTF-8"));

		// The dialogs shown so far are counted, so the second check can be proved to show none.
		int shown = org.robolectric.shadows.ShadowDialog.getShownDialogs().size();
		new UpdateManager(activity).checkUpdateInfo("secure");
		// Pumps the main looper for about a second (20 × 50 ms), which gives the background check
		// time to post any dialog.
		for (int i = 0; i < 20; i++) {
			Thread.sleep(50);
			shadowOf(android.os.Looper.getMainLooper()).idle();
		}
		assertEquals(shown, org.robolectric.shadows.ShadowDialog.getShownDialogs().size());
	}
}
