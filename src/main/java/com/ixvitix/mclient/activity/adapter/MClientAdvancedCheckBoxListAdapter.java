/*
 * Gives a ListView each record of recordList as an MClientAdvancedCheckBoxListItemView. A row is
 * built once from a record and listFields, then refilled through setData whenever the list
 * recycles it.
 */
package com.ixvitix.mclient.activity.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;
import java.util.Map;

/*列表适配器 右边多选框*/
public class MClientAdvancedCheckBoxListAdapter extends BaseAdapter {
	private List<Map<String, Object>> recordList;
	private List<Map<String, Object>> listFields;

	private Context context;

	public MClientAdvancedCheckBoxListAdapter(Context context,List<Map<String, Object>> recordList, List<Map<String, Object>> listFields) {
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
		MClientAdvancedCheckBoxListItemView recordItemView;
		// A recycled row keeps the layout built for its first record, and only the texts and check
		// state change, so all records are expected to share listFields.
		if (convertView == null) {
			recordItemView = new MClientAdvancedCheckBoxListItemView(context,recordList.get(position),listFields);
		} else {
			recordItemView = (MClientAdvancedCheckBoxListItemView)convertView;
		}
		recordItemView.setData(recordList.get(position),position);
		return recordItemView;
	}

	public void setRecordList(List<Map<String, Object>> recordList) {
		// This does not call notifyDataSetChanged; the caller must do that to redraw.
		this.recordList = recordList;
	}
}
