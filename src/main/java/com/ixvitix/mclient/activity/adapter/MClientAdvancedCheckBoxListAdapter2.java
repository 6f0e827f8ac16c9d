/*
 * Shows only the records in which some listed field's initials start with a typed word, each as an
 * MClientAdvancedCheckBoxListItemView row. filtDatas rebuilds filteredRecordLists from recordList
 * and notifies the list. Every adapter method reads only the filtered copy, so positions refer to
 * filtered records.
 */
package com.ixvitix.mclient.activity.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.rentaza.mclient.common.FieldUtil;
import com.rentaza.mclient.common.GBAlpha;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/*列表适配器（按拼音首字母过滤） 右边多选框*/
public class MClientAdvancedCheckBoxListAdapter2 extends BaseAdapter {
	private List<Map<String, Object>> filteredRecordLists = new ArrayList<Map<String,Object>>();   
	private List<Map<String, Object>> recordList;
	private List<Map<String, Object>> listFields;
	
	private GBAlpha alpha;
	
	private Context context;

	public MClientAdvancedCheckBoxListAdapter2(Context context,List<Map<String, Object>> recordList, List<Map<String, Object>> listFields) {
		super();
		
		this.context = context;
		this.alpha = new GBAlpha();
		this.listFields = listFields;
		this.recordList = recordList;
		// Starts with every record shown; recordList must not be null here.
		filtDatas(null);
	}

	@Override
	public int getCount() {
		return filteredRecordLists.size();
	}

	@Override
	public Object getItem(int position) {
		return filteredRecordLists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MClientAdvancedCheckBoxListItemView recordItemView;
		if (convertView == null) {
			recordItemView = new MClientAdvancedCheckBoxListItemView(context,filteredRecordLists.get(position),listFields);
		} else {
			recordItemView = (MClientAdvancedCheckBoxListItemView)convertView;
		}
		recordItemView.setData(filteredRecordLists.get(position),position);
		return recordItemView;
	}

	public void setRecordList(List<Map<String, Object>> recordList) {
		this.recordList = recordList;
		// Replacing the list refilters it with no word and redraws.
		filtDatas(null);
	}
	public void filtDatas(String word) {
		filteredRecordLists.clear();
		// A null or empty word shows every record.
		if(word==null || "".equals(word)) {
			filteredRecordLists.addAll(recordList);
			notifyDataSetChanged();
			return;
		}
		
		for(int i=0;i<recordList.size();i++) {
			Map<String, Object> record = recordList.get(i);
			@SuppressWarnings({ "unchecked", "rawtypes" })
			Map<String,Map> dataList = (Map<String,Map>) record.get("data");
			for(Map<String,Object> listField:listFields) {
				String name= FieldUtil.getFieldName(listField);
				Map<String,Object> field = dataList.get(name);
				if(field==null) {
					continue;
				}
				String text="";
				// A label takes precedence over the raw value. If the initials for the text are
				// "abc", the word "ab" matches and "bc" does not; the word is compared as given
				// against the lowercased initials.
				if(field.get("lbl")!=null) {
					text= (String)field.get("lbl");
				} else {
					text= (String)field.get("value");
				}
				String initials = alpha.StringAlpha(text).toLowerCase();
				
				if(initials.startsWith(word)) {
					filteredRecordLists.add(record);
					// 每条记录只加入一次
					break;
				}
			}
		}
		notifyDataSetChanged();
	}
}
