/*
 * Grid-menu adapter that inflates a cell layout and fills in an icon, a title and a count badge
 * from each item map, using skin colors and backgrounds.
 */
package com.ixvitix.mclient.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rentaza.mclient.common.SkinUtil;
import com.ixvitix.mclient.activity.R;

import java.util.List;
import java.util.Map;

/*九宫格菜单适配器：图标(icon)、名称(itemTitle)和记录数角标(listSize)*/
public class MClientGridMenuAdapter extends BaseAdapter {
	private List<Map<String, Object>> itemList;
	private Context context;

	public MClientGridMenuAdapter(Context context, List<Map<String, Object>> itemList) {
		super();
		this.context = context;
		this.itemList = itemList;
	}

	@Override
	public int getCount() {
		return itemList.size();
	}

	@Override
	public Object getItem(int position) {
		return itemList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		// convertView is reused when available. attachToRoot is false because the grid adds the
		// cell itself.
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.grid_menu, parent, false);
		}
		Map<String, Object> item = itemList.get(position);
		view.setBackgroundResource(SkinUtil.getMenuItemBg());
		ImageView image = (ImageView) view.findViewById(R.id.MenuImage);
		if (item.get("icon") != null) {
			// The "icon" value must be an Integer resource id.
			image.setImageResource((Integer) item.get("icon"));
		}
		TextView title = (TextView) view.findViewById(R.id.MenuTitle);
		title.setText((String) item.get("itemTitle"));
		title.setTextColor(SkinUtil.getMenuTitleTxt());
		TextView badge = (TextView) view.findViewById(R.id.BadgeText);
		Object listSize = item.get("listSize");
		// The badge is hidden for null, the string "0" and the empty string. For example, "12"
		// shows "12" and "0" hides the badge.
		if (listSize != null && !"0".equals(listSize) && !"".equals(listSize)) {
			badge.setText(String.valueOf(listSize));
			badge.setVisibility(View.VISIBLE);
		} else {
			badge.setVisibility(View.GONE);
		}
		return view;
	}
}
