package com.ixvitix.mclient.activity;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.rentaza.mclient.dao.DAOAsyncListener;
import com.rentaza.mclient.dao.DAOReturnObject;
import com.rentaza.mclient.dao.MServerJsonDAO;

import java.util.concurrent.Callable;

import stubserver.StubServer;

/** Starts the stub server and waits for the app's background requests to answer. */
public final class TestSupport {

	private TestSupport() {
	}

	public static void startStubServer() throws Exception {
		StubServer.start("stubs/server-data.json");
	}

	/**
	 * Starts the stub server, forgets the last session and starts the app's first screen, which loads
	 * the settings, skin and screen size as the app does; the phone-state permission is granted as on
	 * install.
	 */
	public static ActivityMClient startApp() throws Exception {
		startStubServer();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		MServerJsonDAO.setCookieStore(null);
		return Robolectric.buildActivity(ActivityMClient.class).setup().get();
	}

	/** Runs the main looper until the condition holds, at most ten seconds. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(50);
		}
		fail("condition not met in time");
	}

	/** Waits for a shown alert dialog whose title or message contains the text. */
	public static AlertDialog dialog(final String text) throws Exception {
		final AlertDialog[] found = new AlertDialog[1];
		waitFor(() -> {
			for (Dialog dialog : ShadowDialog.getShownDialogs()) {
				if (dialog instanceof AlertDialog && dialog.isShowing()
						&& (String.valueOf(shadowOf((AlertDialog) dialog).getTitle()).contains(text)
								|| String.valueOf(shadowOf((AlertDialog) dialog).getMessage()).contains(text))) {
					found[0] = (AlertDialog) dialog;
					return true;
				}
			}
			return false;
		});
		return found[0];
	}

	/** Keeps a server answer and whether it came through onSuccess. */
	public static class Answer extends DAOAsyncListener {
		public DAOReturnObject result;
		public boolean success;

		public void onSuccess(DAOReturnObject returnObject) {
			success = true;
			result = returnObject;
		}

		public void onError(DAOReturnObject returnObject) {
			result = returnObject;
		}

		public Answer await() throws Exception {
			waitFor(() -> result != null);
			return this;
		}
	}
}
