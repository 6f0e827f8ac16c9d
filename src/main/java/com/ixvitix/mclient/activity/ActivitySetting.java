/*
 * Settings screen that loads stored values into check boxes, spinners and text fields, then saves
 * them through MServerSettingInfoDAO when the title-bar button is tapped. Saving also reapplies
 * the skin, and then the screen finishes with RESULT_OK.
 */
package com.ixvitix.mclient.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.rentaza.mclient.common.MClientFunction;
import com.rentaza.mclient.common.SkinUtil;
import com.rentaza.mclient.common.UICreator;
import com.rentaza.mclient.dao.MServerSettingInfoDAO;

/**
 * 高级设置：保存后以RESULT_OK返回，新的皮肤随即载入
 */
public class ActivitySetting extends ActivityBase {

	/**
	 * The order must match the values array in onCreate, because index i pairs a box with its
	 * stored value.
	 */
	private static final int[] CHECK_BOXES = { R.id.isSaveUserInfo, R.id.isSavepsd, R.id.isAutoLogin, R.id.isHD,
			R.id.isVibrated, R.id.isLbs, R.id.isGridMenu, R.id.isDigitalCert };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.setting);
		MServerSettingInfoDAO dao = MServerSettingInfoDAO.getInstance();
		String[] values = { dao.getSaveUserInfo(), dao.getSavePsd(), dao.getAutoLogin(), dao.getHD(), dao.getVibrated(),
				dao.getLbs(), dao.getGridMenu(), dao.getDigitalCert() };
		// Only "1" checks a box, so "0", null and anything else leave it unchecked. The skin and
		// interval settings must be stored as decimal spinner indexes, or parseInt throws.
		for (int i = 0; i < CHECK_BOXES.length; i++) {
			((CheckBox) findViewById(CHECK_BOXES[i])).setChecked("1".equals(values[i]));
		}
		((Spinner) findViewById(R.id.skin_pick)).setSelection(Integer.parseInt(dao.getSkinStyle()));
		((Spinner) findViewById(R.id.msg_pick)).setSelection(Integer.parseInt(dao.getMsgInterval()));
		((EditText) findViewById(R.id.url)).setText(dao.getUrl());
		((EditText) findViewById(R.id.def_pid)).setText(dao.getDefPartyId());
		((EditText) findViewById(R.id.def_uid)).setText(dao.getDefUserId());
		// Saving happens before setResult and finish, so the caller sees the new values when it
		// handles the result.
		UICreator.setTitleView(this, "高级设置", true, "保存", new View.OnClickListener() {
			public void onClick(View v) {
				MClientFunction.notifyClicked(ActivitySetting.this);
				save();
				setResult(RESULT_OK);
				finish();
			}
		});
	}

	/**
	 * Writes the same "1"/"0" form that onCreate reads back.
	 */
	private String checked(int id) {
		return ((CheckBox) findViewById(id)).isChecked() ? "1" : "0";
	}

	private void save() {
		MServerSettingInfoDAO dao = MServerSettingInfoDAO.getInstance();
		// Spinner positions are stored as decimal strings, and the url is trimmed before storing.
		dao.setInitInfo(getFilesDir(), checked(R.id.isSaveUserInfo), checked(R.id.isSavepsd), checked(R.id.isAutoLogin),
				checked(R.id.isHD), checked(R.id.isVibrated), checked(R.id.isLbs), checked(R.id.isGridMenu),
				checked(R.id.isDigitalCert),
				String.valueOf(((Spinner) findViewById(R.id.skin_pick)).getSelectedItemPosition()),
				String.valueOf(((Spinner) findViewById(R.id.msg_pick)).getSelectedItemPosition()),
				((EditText) findViewById(R.id.url)).getText().toString().trim());
		// The default party id setter takes the activity, while the user id setter takes the files
		// directory.
		dao.setDefPartyId(this, ((EditText) findViewById(R.id.def_pid)).getText().toString().trim());
		dao.setDefUserId(getFilesDir(), ((EditText) findViewById(R.id.def_uid)).getText().toString().trim());
		// Runs after the new skin index is stored, so this screen picks up the chosen skin.
		SkinUtil.ChangeSkin(this);
	}
}
