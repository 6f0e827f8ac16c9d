/*
 * Resolves menu icon file names to drawable resource IDs through a lazily built singleton, and
 * separately picks a platform menu icon from a URL map's actionType. The name table is static and
 * is filled only inside getInstance, so getInstance must be called before getDrawable; until then
 * the table is null and getDrawable throws a NullPointerException.
 */
package com.rentaza.mclient.common;

import com.ixvitix.mclient.activity.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 菜单图标容器
 */
public class DrawableContainer {
	
	private static Map<String, Integer> map = null;
	//==========================单例模式开始 ===================================
	private static DrawableContainer instance = null;
	
	public static DrawableContainer getInstance(){
		if (instance != null) {
			return instance;
		}else{
			instance = new DrawableContainer();
			map = new HashMap<String, Integer>();
			map.put("0.png", R.drawable.menu_0);
			// Both "0.png" and "menu.png" resolve to the same menu_0 drawable.
			map.put("menu.png", R.drawable.menu_0);
			map.put("200.png", R.drawable.menu_200);
			map.put("201.png", R.drawable.menu_201);
			map.put("202.png", R.drawable.menu_202);
			map.put("203.png", R.drawable.menu_203);
			map.put("204.png", R.drawable.menu_204);
			map.put("205.png", R.drawable.menu_205);
			map.put("206.png", R.drawable.menu_206);
			map.put("207.png", R.drawable.menu_207);
			map.put("208.png", R.drawable.menu_208);
			map.put("209.png", R.drawable.menu_209);
			map.put("210.png", R.drawable.menu_210);
			map.put("211.png", R.drawable.menu_211);
			map.put("212.png", R.drawable.menu_212);
			map.put("213.png", R.drawable.menu_213);
			map.put("214.png", R.drawable.menu_214);
			map.put("215.png", R.drawable.menu_215);
			
			return instance;
		}
	}
	//==========================单例模式结束 ========================================
	
	public Integer getDrawable(String resourceName){
		// Names not in the table, such as "216.png", give null rather than a default ID.
		return map.get(resourceName);
	}
	
	// 获取菜单项
	public static Integer getUrlIcon(Map urlMap) {
		int urlIconID;
		// A null map gets the send icon; otherwise actionType is matched case-insensitively, so
		// "DELETE" and "delete" both give the delete icon, and a map without an actionType entry
		// throws a NullPointerException at the first comparison.
		if (urlMap == null) {
			urlIconID = android.R.drawable.ic_menu_send;
		} else {
			String actionType = (String) urlMap.get("actionType");
			if (actionType.equalsIgnoreCase("forward_list")) {
				urlIconID = android.R.drawable.ic_menu_agenda;
			} else if (actionType.equalsIgnoreCase("forward_edit")) {
				urlIconID = android.R.drawable.ic_menu_edit;
			} else if (actionType.equalsIgnoreCase("forward_view")) {
				urlIconID = android.R.drawable.ic_menu_view;
			} else if (actionType.equalsIgnoreCase("delete")) {
				urlIconID = android.R.drawable.ic_menu_delete;
			} else if (actionType.equalsIgnoreCase("save")) {
				urlIconID = android.R.drawable.ic_menu_save;
			} else if (actionType.equalsIgnoreCase("biz_service")) {
				urlIconID = android.R.drawable.ic_menu_manage;
			} else if (actionType.equalsIgnoreCase("report_query")) {
				urlIconID = android.R.drawable.ic_menu_search;
			} else if (actionType.equalsIgnoreCase("report")) {
				urlIconID = android.R.drawable.ic_menu_report_image;
			} else {
				// Any other actionType falls back to the preferences icon.
				urlIconID = android.R.drawable.ic_menu_preferences;
			}
		}
		return urlIconID;
	}
		
}
