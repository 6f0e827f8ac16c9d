/*
 * Builds ActivityMClient against the stub server, then prints each visible view of its window as
 * an indented tree with the text of every TextView. It ends with the title and message of the
 * latest alert dialog if that dialog is still showing.
 */
package com.ixvitix.mclient.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Not part of the test suite: starts the app (ActivityMClient) the way Android does, here under
 * Robolectric, and prints what its screen shows. Run: mvn -q test -Dtest=ShowScreen
 */
@RunWith(RobolectricTestRunner.class)
public class ShowScreen {

	@Test
	public void show() throws Exception {
		TestSupport.startStubServer();
		Activity activity = Robolectric.buildActivity(ActivityMClient.class).setup().get();
		// The sleep gives the app's background requests time to answer. waitFor with an
		// already-true condition then idles the main looper once, so their callbacks run before
		// printing.
		Thread.sleep(500);
		TestSupport.waitFor(() -> true);
		System.out.println("== " + activity.getClass().getSimpleName() + (activity.isFinishing() ? " (finishing)" : ""));
		print(activity.getWindow().getDecorView(), "  ");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("== dialog: " + shadowOf(dialog).getTitle() + " / " + shadowOf(dialog).getMessage());
		}
	}

	private static void print(View view, String indent) {
		// A hidden or gone view is skipped together with all its children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		System.out.println(indent + view.getClass().getSimpleName()
				+ (view instanceof TextView ? ": " + ((TextView) view).getText() : ""));
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}
}
