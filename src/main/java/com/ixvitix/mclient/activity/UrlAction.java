/*
 * Runs the url maps attached to menus, buttons and shortcuts. Only the web_url action type is
 * handled, by opening ActivityHtml, and any other type shows a toast. The four-argument overload
 * asks for confirmation first and then runs the same action.
 */
package com.ixvitix.mclient.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import java.util.Map;

/**
 * 执行菜单、按钮和快捷项的url：{"actionType":"web_url","url":网页地址} 在ActivityHtml中打开网页
 */
@SuppressWarnings("rawtypes")
public class UrlAction {

	public static final String ACTION_WEB_URL = "web_url";

	public static void doAction(Activity activity, Map url, Map params) {
		// A null map gives a null type, which never matches, so it falls through to the toast.
		String actionType = url == null ? null : (String) url.get("actionType");
		// The match ignores case, so "WEB_URL" is accepted as well.
		if (ACTION_WEB_URL.equalsIgnoreCase(actionType)) {
			Intent intent = new Intent(activity, ActivityHtml.class);
			intent.putExtra("url", (String) url.get("url"));
			// Request code 0 sends the web screen's result back to the caller's onActivityResult.
			activity.startActivityForResult(intent, 0);
		} else {
			Toast.makeText(activity.getApplicationContext(), "本客户端暂不支持该功能", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 先询问确认信息，确定后再执行
	 */
	public static void doAction(final Activity activity, final Map url, final Map params, String confirm) {
		// The action runs only from the positive button, and cancelling does nothing.
		new AlertDialog.Builder(activity).setTitle("确认").setMessage(confirm)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						doAction(activity, url, params);
					}
				}).setNegativeButton("取消", null).show();
	}
}
