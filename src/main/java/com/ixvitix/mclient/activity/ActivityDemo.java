package com.ixvitix.mclient.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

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
				if (eq > 0) {
					Map<String, Object> app = MClientFunction.convertIdToDemoName(line.substring(0, eq).trim(),
							line.substring(eq + 1).trim());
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
				Map<String, Object> app = demoList.get(position);
				Intent intent = new Intent();
				intent.putExtra("url", MServerSettingInfoDAO.getInstance().getUrl());
				intent.putExtra("partyId", (String) app.get("partyId"));
				intent.putExtra("userId", (String) app.get("userId"));
				intent.putExtra("password", (String) app.get("password"));
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(getLayoutInflater().inflate(R.layout.title, layout, false));
		layout.addView(gridView);
		setContentView(layout);
		UICreator.setTitleView(this, "应用体验", true, null, null);
	}
}
