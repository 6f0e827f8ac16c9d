/*
 * Lists saved accounts as "partyId / userId" rows. The first saved entry is dropped before the
 * rows are built. Tapping a row returns that account, with its own saved url, through
 * finishWithAccount.
 */
package com.ixvitix.mclient.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.rentaza.mclient.common.MClientFunction;
import com.rentaza.mclient.common.UICreator;
import com.rentaza.mclient.dao.MServerSettingInfoDAO;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 已保存的帐号，选中的帐号(url, partyId, userId, password)以RESULT_OK返回
 */
public class ActivityExistUserInfo extends ActivityBase {

	private List<Map<String, Object>> users;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		users = MServerSettingInfoDAO.getInstance().getExistUserInfo(getFilesDir());
		// The size check keeps remove(0) from throwing on an empty list. Removing the entry before
		// building labels keeps labels and users aligned by position.
		if (!users.isEmpty()) {
			users.remove(0); // 第0项为最后登录的帐号
		}
		List<String> labels = new ArrayList<String>();
		for (Map<String, Object> user : users) {
			// A missing key shows up as the text "null" because of string concatenation.
			labels.add(user.get("partyId") + " / " + user.get("userId"));
		}
		UICreator.setTitledContentView(this, "已有帐号", UICreator.createListView(this, new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
				labels), new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				MClientFunction.notifyClicked(ActivityExistUserInfo.this);
				Map<String, Object> user = users.get(position);
				// The url comes from the saved entry itself, not from the current server setting.
				finishWithAccount((String) user.get("url"), user);
			}
		}));
	}
}
