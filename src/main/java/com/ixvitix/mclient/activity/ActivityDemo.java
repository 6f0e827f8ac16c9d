/*
 * Shows trial accounts read from a raw resource in a three-column grid. Each line is split at its
 * first '=' and converted into an entry by MClientFunction.convertIdToDemoName. Tapping an entry
 * returns that account through finishWithAccount, using the server url currently saved in
 * settings.
 */
package com.ixvitix.mclient.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;

import com.rentaza.mclient.common.MClientFunction;
import com.rentaza.mclient.common.UICreator;
import com.ixvitix.mclient.activity.adapter.MClientGridMenuAdapter;
import com.rentaza.mclient.dao.MServerSettingInfoDAO;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 应用体验：R.raw.demo 每行 "应用id=会员名,用户名,密码"，选中的体验帐号以RESULT_OK返回
 */
public class ActivityDemo extends ActivityBase {

	private List<Map<String, Object>> demoList = new ArrayList<Map<String, Object>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(getResources().openRawResource(R.raw.demo),
					"UTF-8"));
			for (String line; (line = reader.readLine()) != null;) {
				int eq = line.indexOf('=');
				// eq > 0 requires a non-empty id before '='. Lines with no '=' or a leading '='
				// are skipped. For example, "abc=p,u,pw" gives the id "abc" and the account text
				// "p,u,pw".
				if (eq > 0) {
					Map<String, Object> app = MClientFunction.convertIdToDemoName(line.substring(0, eq).trim(),
							line.substring(eq + 1).trim());
					// Null conversions are left out, so grid positions stay equal to demoList
					// indexes.
					if (app != null) {
						demoList.add(app);
					}
				}
			}
			reader.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		GridView gridView = new GridView(this);
		gridView.setNumColumns(3);
		gridView.setAdapter(new MClientGridMenuAdapter(this, demoList));
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				MClientFunction.notifyClicked(ActivityDemo.this);
				// The adapter was built on demoList, so the tapped position indexes it directly.
				finishWithAccount(MServerSettingInfoDAO.getInstance().getUrl(), demoList.get(position));
			}
		});
		UICreator.setTitledContentView(this, "应用体验", gridView);
	}
}
