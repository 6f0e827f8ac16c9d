/*
 * Draws one selectable row of a multi-lookup list: an image slot, a table with one text line per
 * visible list field, and a check box at the right. The constructor fixes layout and styles from
 * the first record. setData refills the texts and check state for whichever record the adapter
 * binds. Check state lives in the id and label lists borrowed from the ActivityMultiLookup2
 * context, so ticking the box adds or removes the record's key and desc there.
 */
package com.ixvitix.mclient.activity.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.rentaza.mclient.common.FieldUtil;
import com.rentaza.mclient.common.MClientFunction;
import com.rentaza.mclient.common.UICreator;
import com.ixvitix.mclient.activity.ActivityMultiLookup2;
import com.ixvitix.mclient.activity.FieldUI;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*列表项 右边多选框*/
public class MClientAdvancedCheckBoxListItemView extends LinearLayout {

	private List<Map<String, Object>> listFields;
	private TableLayout tableLayout;
	private ActivityMultiLookup2 activityMultiLookup;
	private List<String> idList;
	private List<String> labelList;

	
	
	public MClientAdvancedCheckBoxListItemView(Context context,Map<String, Object> record,List<Map<String, Object>> listFields) {
		super(context);
		
		// The context must be an ActivityMultiLookup2, or this cast throws; the two lists are that
		// activity's own objects and are edited in place.
		activityMultiLookup = (ActivityMultiLookup2)context;
		idList = activityMultiLookup.getIdList();
		labelList = activityMultiLookup.getLabelList();

		this.setOrientation(LinearLayout.HORIZONTAL);
		ImageView imageView = new ImageView(context);
		LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		layoutParams.gravity = Gravity.CENTER;
		this.addView(imageView, layoutParams);

		// Only visible fields get a row, and setData walks this same filtered list, so the row ids
		// line up.
		this.listFields = FieldUtil.getVisibleListFields(listFields);
		tableLayout = new TableLayout(context);

		// The table takes the screen width minus 65 dp, leaving room for the image and the 40 dp
		// check box.
		TableRow.LayoutParams params = new TableRow.LayoutParams(MClientFunction.getWidthPixels()-MClientFunction.dip2px(65),LayoutParams.WRAP_CONTENT);
		tableLayout.setLayoutParams(params);

		@SuppressWarnings("unchecked")
		Map<String,Map<String, Object>> dataList = (Map<String,Map<String, Object>>) record.get("data");

		// Row ids run 1, 2, 3 and so on; setData counts from 1 in the same way to find each row
		// again.
		int id = 1;
		for(Map<String, Object> listField : this.listFields) {
			LinearLayout rowLayout = new LinearLayout(context);

			// Padding depends on the field count. With three or more rows only the first gets top
			// padding. Two rows get 10 above the first and 10 below the second. A single row gets
			// 15 on both sides.
			if (this.listFields.size()>2) {
				if (id==1) {
					rowLayout.setPadding(5, 5, 5, 5);
				} else {
					rowLayout.setPadding(5, 0, 5, 5);
				}
			} else if (this.listFields.size()==2) {
				if (id==1) {
					rowLayout.setPadding(5, 10, 5, 5);
				} else {
					rowLayout.setPadding(5, 0, 5, 10);
				}
			} else if (this.listFields.size()==1) {
				rowLayout.setPadding(5, 15, 5, 15);
			}
			
			LinearLayout.LayoutParams rowLayoutParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
			rowLayout.setLayoutParams(rowLayoutParams);

			// These values go into the fields declared after the constructor, which hold one row's
			// style at a time.
			fontSize = FieldUtil.getListFieldFontSize(dataList, listField);
			fontColor = FieldUtil.getListFieldFontColor(dataList, listField);
			fontStyle = FieldUtil.getListFieldFontStyle(dataList, listField);
			row = FieldUtil.getListFieldRow(dataList, listField);
			width = FieldUtil.getListFieldWidth(dataList, listField);
			TextView textView = UICreator.createAdListValue(context, id, fontSize, fontStyle, fontColor, row);
			
			rowLayout.setId(id);
			// A width of -1 means fill parent. A row count of -1 or 1 wraps the text; any other
			// count fixes the height, so row 3 with a 20 px line height gives 60 px.
			if (width==-1) {
				width = LayoutParams.FILL_PARENT;
			}
			if (row==-1||row==1) {
				height = LayoutParams.WRAP_CONTENT;
			} else {
				height = row * textView.getLineHeight();
			}
			LinearLayout.LayoutParams textLayoutParams = new LinearLayout.LayoutParams(width,height);
			rowLayout.addView(textView,textLayoutParams);

			/*爷爷级布局*/
			tableLayout.addView(rowLayout);

			id++;
		}

		CheckBox checkBox = new CheckBox(context);
		checkBox.setMaxLines(1);
		checkBox.setTextColor(Color.parseColor("#000080"));
		checkBox.setEllipsize(TextUtils.TruncateAt.END);
		checkBox.setWidth(MClientFunction.dip2px(40));
		checkBox.setHeight(MClientFunction.dip2px(35));
		// setData finds the box again by this id.
		checkBox.setId(1001);

		this.addView(tableLayout);
		this.addView(checkBox,layoutParams);
	}

	private float fontSize;
	private int fontColor;
	private String fontStyle;
	private int row;
	private int width;
	private int height;
	
	/**
	 * Finds each row's text view by id 1000 inside the row id and refills it. The check box is
	 * reset from idList because a recycled view still shows the previous record's state.
	 */
	public void setData(Map<String, Object> record,int position) {
		@SuppressWarnings("unchecked")
		Map<String,Map<String, Object>> dataList = (Map<String,Map<String, Object>>) record.get("data");

		int id = 1;
		for(Map<String, Object> listField : this.listFields) {
			LinearLayout linearLayout = (LinearLayout) tableLayout.findViewById(id);
			TextView textView = (TextView)linearLayout.findViewById(1000);
			
			String name = FieldUtil.getFieldName(listField);
			@SuppressWarnings("unchecked")
			Map<String,Object> field = dataList.get(name);
			
			final CheckBox checkBox = (CheckBox) this.findViewById(1001);
			
			final String key = (String) record.get("key");
			final String label = record.get("desc")==null?"":(String) record.get("desc");

			boolean flag = false;
			for(String id0:idList) {
				// The box is checked when the record's key equals any non-empty id in idList.
				if(id0!=null && !id0.equals("") && id0.equals(key)) {
					flag = true;
					break;
				} 
			}
			checkBox.setChecked(flag);
			// A listener is set once per field row, but each one captures the same key and label,
			// so each replaces an equal one.
			View.OnClickListener oclBtn = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (checkBox.isChecked()) {
						idList.add(key);
						labelList.add(label);
					} else {
						// Unchecking removes the first matching key and the first equal label, so
						// records with the same desc share one label entry.
						if(idList.contains(key)) {
							idList.remove(key);
						}
						if(labelList.contains(label)) {
							labelList.remove(label);
						}
					}
					activityMultiLookup.setIdList(idList);
					activityMultiLookup.setLabelList(labelList);
				}
			};
			checkBox.setOnClickListener(oclBtn);
			
			// A record with no data for this field gets an empty map, so the row text is still
			// set.
			if(field==null) {
				field = new HashMap<String,Object>();
			}
			FieldUI.setFieldDataForList(textView, listField, field);
			
			id++;
		}
	}
}
