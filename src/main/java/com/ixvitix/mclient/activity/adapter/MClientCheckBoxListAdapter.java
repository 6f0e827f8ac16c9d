/*
 * List adapter for a multi-select lookup: each row has a check box and one text per visible field.
 * The selection lives in the host activity's id and label lists, not in the adapter. Each getView
 * restores the check box from the id list, and each click adds or removes the record's key and
 * description together. The context passed in must be an ActivityMultiLookup2.
 */
package com.ixvitix.mclient.activity.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rentaza.mclient.common.FieldUtil;
import com.rentaza.mclient.common.SkinUtil;
import com.ixvitix.mclient.activity.ActivityMultiLookup2;
import com.ixvitix.mclient.activity.FieldUI;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*列表适配器 左边多选框，一行显示各可见字段；记录列表为null时为空列表*/
public class MClientCheckBoxListAdapter extends BaseAdapter {
	private List<Map<String, Object>> recordList;
	private List<Map<String, Object>> listFields;
	private ActivityMultiLookup2 activity;

	public MClientCheckBoxListAdapter(Context context, List<Map<String, Object>> recordList,
			List<Map<String, Object>> listFields) {
		super();
		// The cast throws ClassCastException for any other kind of context.
		this.activity = (ActivityMultiLookup2) context;
		this.recordList = recordList;
		this.listFields = FieldUtil.getVisibleListFields(listFields);
	}

	@Override
	public int getCount() {
		// A null record list counts as an empty list.
		return recordList == null ? 0 : recordList.size();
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
	@SuppressWarnings("unchecked")
	public View getView(int position, View convertView, ViewGroup parent) {
		Map<String, Object> record = recordList.get(position);
		final String key = (String) record.get("key");
		// A missing description is stored as "", so the label list never receives null.
		final String desc = record.get("desc") == null ? "" : (String) record.get("desc");
		LinearLayout row = new LinearLayout(activity);
		// Even positions use the even background and odd positions the odd one.
		row.setBackgroundResource(position % 2 == 0 ? SkinUtil.getListItemEvenBg() : SkinUtil.getListItemOddBg());
		final CheckBox checkBox = new CheckBox(activity);
		// State comes from the id list, so rebuilt rows keep their selection while scrolling.
		checkBox.setChecked(activity.getIdList().contains(key));
		checkBox.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (checkBox.isChecked()) {
					// Ids and labels are added in parallel. List.remove(Object) drops the first
					// equal entry in each list.
					activity.getIdList().add(key);
					activity.getLabelList().add(desc);
				} else {
					activity.getIdList().remove(key);
					activity.getLabelList().remove(desc);
				}
			}
		});
		row.addView(checkBox);
		Map<String, Map<String, Object>> data = (Map<String, Map<String, Object>>) record.get("data");
		for (Map<String, Object> listField : listFields) {
			Map<String, Object> field = data == null ? null : data.get(FieldUtil.getFieldName(listField));
			TextView text = new TextView(activity);
			text.setTextColor(SkinUtil.getListItemTxt());
			text.setPadding(10, 0, 10, 0);
			FieldUI.setFieldDataForList(text, listField, field == null ? new HashMap<String, Object>() : field);
			row.addView(text);
		}
		return row;
	}

	/**
	 * Only swaps the list, so the caller has to call notifyDataSetChanged for it to be redrawn.
	 */
	public void setRecordList(List<Map<String, Object>> recordList) {
		this.recordList = recordList;
	}
}
