/*
 * Gives a ListView each record of recordList as an MClientAdvancedListItemView. A row is built
 * from the first record it shows, and later records and positions reach it through setData when
 * the list recycles it.
 */
package com.ixvitix.mclient.activity.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;
import java.util.Map;

public class MClientAdvancedListAdapter extends BaseAdapter {
	private List<Map<String, Object>> recordList;
	private List<Map<String, Object>> listFields;
	
	private Context context;

	public MClientAdvancedListAdapter(Context context,List<Map<String, Object>> recordList, List<Map<String, Object>> listFields) {
		super();
		this.context = context;
		this.listFields = listFields;
		this.recordList = recordList;
	}

	@Override
	public int getCount() {
		return recordList.size();
	}

	@Override
	public Object getItem(int position) {
		return recordList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MClientAdvancedListItemView viewItemView;
		// A recycled row keeps the layout made from listFields for its first record.
		if (convertView == null) {
			viewItemView = new MClientAdvancedListItemView(context,recordList.get(position),listFields);
		} else {
			viewItemView = (MClientAdvancedListItemView)convertView;
		}
		viewItemView.setData(recordList.get(position),position);
		return viewItemView;
	}

	public void setRecordList(List<Map<String, Object>> recordList) {
		// The caller must call notifyDataSetChanged after replacing the list.
		this.recordList = recordList;
	}
}
