/*
 * Base activity that the screens below extend: it applies the skin theme on creation and keeps
 * login and shortcut state in static fields that every screen shares. setLoginStatus records a
 * login result, and doLogin calls it after an asynchronous login succeeds, then calls
 * onActivityResult with the user-changed code so the screen can refresh itself. The shortcut-bar
 * listener sends a tapped item to goShortcut, which hands the item's url map to UrlAction.doAction
 * along with menu authorization parameters. finishWithAccount packs a chosen account into the
 * result that the calling screen reads in its onActivityResult.
 */
package com.ixvitix.mclient.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.rentaza.mclient.common.MClientFunction;
import com.rentaza.mclient.common.MClientProgressDialog;
import com.rentaza.mclient.common.SkinUtil;
import com.rentaza.mclient.common.UICreator;
import com.rentaza.mclient.dao.DAOAsyncListener;
import com.rentaza.mclient.dao.DAOReturnObject;
import com.rentaza.mclient.dao.MServerDAO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 所有界面的基类：按皮肤设置主题，保存各界面共用的登录状态
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class ActivityBase extends Activity implements ActivityNavigationInterface {

	// 快捷栏
	protected static ArrayList<Map<String, Object>> shortcutField = null;
	protected static boolean hasShortcutBar = false;
	protected static boolean hasMoreShortcutItem = false;
	// 登录状态：STATUS_MEMBER 或 STATUS_GUEST
	protected static int currentStatus = 0;
	protected static int lastStatus = 0;
	// 会员与游客登录时服务端返回的应用
	protected static Map<String, Object> memberAppField = null;
	protected static Map<String, Object> guestAppField = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The skin theme is set before super.onCreate so the window is created with it, and the
		// skin is only changed while the activity is not finishing.
		SkinUtil.setThemeBySkin(this);
		if (!isFinishing()) {
			SkinUtil.ChangeSkin(this);
		}
		super.onCreate(savedInstanceState);
	}

	/**
	 * 记录登录结果：当前会员名，会员或游客身份及其应用
	 */
	protected void setLoginStatus(String partyId, String userId, Map<String, Object> res) {
		MClientFunction.setCurrentPartyId(partyId);
		// The constant is compared on the left, so a null userId counts as a member. Only the
		// matching app field is replaced, and the other one keeps whatever an earlier login
		// stored.
		if (GUEST_USERID.equals(userId)) {
			currentStatus = STATUS_GUEST;
			guestAppField = res;
		} else {
			currentStatus = STATUS_MEMBER;
			memberAppField = res;
		}
	}

	/**
	 * 菜单中"需要登录"时以会员登录，成功后按用户变换(1006)刷新
	 */
	protected void doLogin(String url, final String partyId, final String userId, String password, String authCode) {
		MClientProgressDialog.show(this, "正在登录...", false, null);
		// The progress dialog opened above is dismissed in both callbacks, so it closes whether
		// the login succeeds or fails.
		MServerDAO.getInstance().loginAsync(partyId, userId, password, "", "", authCode, new DAOAsyncListener() {
			public void onSuccess(DAOReturnObject returnObject) {
				MClientProgressDialog.dismiss();
				setLoginStatus(partyId, userId, (Map<String, Object>) returnObject.getReturnObject());
				// Request code 0 and null data pass only the user-changed code to this activity's
				// own onActivityResult, where a subclass can react to the new login.
				onActivityResult(0, ACTIVITY_RESULT_CODE_USER_CHANGED, null);
			}

			public void onError(DAOReturnObject returnObject) {
				MClientProgressDialog.dismiss();
				// The message the server returned for the failed login is shown in a plain dialog
				// with a single close button.
				new AlertDialog.Builder(ActivityBase.this).setTitle("错误信息").setMessage(returnObject.getReturnMessage())
						.setNeutralButton("确定", null).show();
			}

			public void setProgressMessage(String message) {
				MClientProgressDialog.setMessage(message);
			}
		});
	}

	/**
	 * 快捷栏点击：执行快捷项的url，"更多"时在对话框中列出其余快捷项
	 */
	protected View.OnClickListener getShortcutBarListener(final Activity activity, View parentLayout) {
		return new View.OnClickListener() {
			public void onClick(View v) {
				MClientFunction.notifyClicked(activity);
				// The "more" button carries SHORTCUT_MORE as its tag, and every other button
				// carries its shortcut map. For example, with 7 shortcuts and a bar size of 4,
				// items 4 to 6 are listed in the dialog.
				if (UICreator.SHORTCUT_MORE.equals(v.getTag())) {
					final List<Map<String, Object>> more = shortcutField.subList(UICreator.SHORTCUT_BAR_SIZE,
							shortcutField.size());
					String[] labels = new String[more.size()];
					for (int i = 0; i < labels.length; i++) {
						labels[i] = (String) more.get(i).get("label");
					}
					new AlertDialog.Builder(activity).setItems(labels, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// The position in the dialog indexes the same sublist the labels were
							// built from, so the tapped label and its shortcut match.
							goShortcut(activity, more.get(which));
						}
					}).show();
				} else {
					goShortcut(activity, (Map<String, Object>) v.getTag());
				}
			}
		};
	}

	private void goShortcut(Activity activity, Map<String, Object> shortcut) {
		Map<String, String> parameters = new HashMap<String, String>();
		// Each shortcut is run with menu authorization, and its own id is sent as authId.
		parameters.put("authKey", AUTH_KEY_MENU);
		parameters.put("authId", (String) shortcut.get("id"));
		UrlAction.doAction(activity, (Map) shortcut.get("url"), parameters);
	}

	/**
	 * 以RESULT_OK返回选中的帐号(url, partyId, userId, password)
	 */
	protected void finishWithAccount(String url, Map<String, Object> account) {
		Intent intent = new Intent();
		intent.putExtra("url", url);
		intent.putExtra("partyId", (String) account.get("partyId"));
		intent.putExtra("userId", (String) account.get("userId"));
		intent.putExtra("password", (String) account.get("password"));
		// RESULT_OK together with the extras lets the caller's onActivityResult read url, partyId,
		// userId and password.
		setResult(RESULT_OK, intent);
		finish();
	}

	public void replaceAndGoActivity(Map redirectMap) {
		// The redirect runs with an empty parameter map.
		UrlAction.doAction(this, redirectMap, new HashMap());
	}

	// Does nothing by default, and subclasses may override it.
	public void refreshActivity() {
	}

	public void backAndRefreshActivity() {
		// The refresh code tells the previous screen to reload when this one closes.
		setResult(ACTIVITY_RESULT_CODE_REFRESH);
		finish();
	}
}
