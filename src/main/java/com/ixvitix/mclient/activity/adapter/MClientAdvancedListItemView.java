/*
 * Builds a vertical list item with one row per visible field. The constructor creates the rows and
 * applies font size, style, color, row count and width taken from the record it is given. setData
 * then fills each row's text from a record. Both methods walk the same visible-field list and find
 * rows by ids counted from 1, so the two must stay in step.
 */
package com.ixvitix.mclient.activity.adapter;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rentaza.mclient.common.FieldUtil;
import com.rentaza.mclient.common.UICreator;
import com.ixvitix.mclient.activity.FieldUI;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*高级列表项：每个可见字段一行，按字段样式显示*/
public class MClientAdvancedListItemView extends LinearLayout {

	private List<Map<String, Object>> listFields;

	public MClientAdvancedListItemView(Context context, Map<String, Object> record, List<Map<String, Object>> listFields) {
		super(context);
		this.setOrientation(LinearLayout.VERTICAL);
		this.setPadding(5, 5, 5, 5);
		// The visible fields are computed once, so setData finds exactly the rows created here.
		this.listFields = FieldUtil.getVisibleListFields(listFields);
		@SuppressWarnings("unchecked")
		Map<String, Map<String, Object>> dataList = (Map<String, Map<String, Object>>) record.get("data");
		// Ids start at 1 and go up by one per field, so three visible fields give rows 1, 2 and 3.
		int id = 1;
		for (Map<String, Object> listField : this.listFields) {
			TextView textView = UICreator.createAdListValue(context, id, FieldUtil.getListFieldFontSize(dataList, listField),
					FieldUtil.getListFieldFontStyle(dataList, listField),
					FieldUtil.getListFieldFontColor(dataList, listField), FieldUtil.getListFieldRow(dataList, listField));
			LinearLayout rowLayout = new LinearLayout(context);
			rowLayout.setId(id);
			int width = FieldUtil.getListFieldWidth(dataList, listField);
			// A width of -1 means fill the parent, and any other value is used as the width
			// directly.
			rowLayout.addView(textView, new LinearLayout.LayoutParams(width == -1 ? LayoutParams.FILL_PARENT : width,
					LayoutParams.WRAP_CONTENT));
			this.addView(rowLayout);
			id++;
		}
	}

	/**
	 * Refills the text for another record, while the styling stays the one taken from the record
	 * used at construction.
	 */
	public void setData(Map<String, Object> record, int position) {
		@SuppressWarnings("unchecked")
		Map<String, Map<String, Object>> dataList = (Map<String, Map<String, Object>>) record.get("data");
		int id = 1;
		for (Map<String, Object> listField : this.listFields) {
			// Each row is expected to hold its TextView under id 1000.
			TextView textView = (TextView) ((LinearLayout) findViewById(id)).findViewById(1000);
			Map<String, Object> field = dataList == null ? null : dataList.get(FieldUtil.getFieldName(listField));
			// Missing data or a missing field falls back to an empty map, which shows "".
			FieldUI.setFieldDataForList(textView, listField, field == null ? new HashMap<String, Object>() : field);
			id++;
		}
	}
}
