/*
 * Keeps one shared indeterminate progress dialog in a static field. show closes any previous
 * dialog before opening a new one, setMessage updates it, and dismiss closes it and clears the
 * field.
 */
package com.rentaza.mclient.common;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 全局唯一的进度对话框
 */
public class MClientProgressDialog {

	private static ProgressDialog dialog = null;

	public static void show(Context context, String message, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		dismiss();
		dialog = ProgressDialog.show(context, null, message, true, cancelable, cancelListener);
	}

	/**
	 * Does nothing when no dialog is showing.
	 */
	public static void setMessage(String message) {
		if (dialog != null) {
			dialog.setMessage(message);
		}
	}

	public static void dismiss() {
		if (dialog != null) {
			try {
				dialog.dismiss();
			} catch (Exception e) {
				// 所属的activity已关闭
			}
			// The field is cleared even when dismiss throws, so the next show starts fresh.
			dialog = null;
		}
	}
}
