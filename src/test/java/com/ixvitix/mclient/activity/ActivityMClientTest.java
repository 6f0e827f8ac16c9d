/*
 * Drives the start screen ActivityMClient under Robolectric and checks which dialog it stops at.
 * One test expects the unsupported-version dialog, whose neutral button finishes the activity; the
 * other removes the active network and expects the network-failure dialog.
 */
package com.ixvitix.mclient.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ActivityMClientTest {

	/**
	 * setup() runs create, start and resume, so any dialog the start screen raises in those steps
	 * is already shown when this returns.
	 */
	private ActivityMClient start() {
		return Robolectric.buildActivity(ActivityMClient.class).setup().get();
	}

	@Test
	public void startOnSdk35EndsAtTheVersionDialogAndFinishes() {
		ActivityMClient activity = start();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("系统暂时不支持您手机系统的版本，，我们会尽快优化升级！谢谢支持！", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		// The finish work after the click is posted to the main looper, so the looper must be
		// drained before isFinishing can turn true.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void startWithoutNetworkShowsTheNetworkDialog() {
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network is how the start screen sees having no connection.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		start();
		assertEquals("网络连接失败，请确认网络连接", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}
}
