/*
 * Reads list-layout field maps: the field name, whether the field is shown, and per-field style
 * values (fs, fc, fst, row, w). Every style getter goes through getStyle. getStyle prefers the
 * style inside the record's own entry for that field and falls back to the layout field's style.
 * Each getter then applies its own default when neither map has the key. Values are converted with
 * String.valueOf, so both numbers and numeric strings work.
 */
package com.rentaza.mclient.common;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 列表布局字段的读取：字段名、是否显示，以及字段样式 style {fs 字号, fc 颜色, fst 字形, row 行数, w 宽度}；
 * 记录数据中的字段样式优先于布局字段的样式
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class FieldUtil {

	/**
	 * "1" 为高级(多行)列表
	 */
	public static String isAdvancedList(Map listLayout) {
		Object adv = listLayout.get("adv");
		// A Boolean true or the string "1" counts as advanced; anything else, including a missing
		// key, gives "0".
		return (Boolean.TRUE.equals(adv) || "1".equals(adv)) ? "1" : "0";
	}

	public static String getFieldName(Map listField) {
		return (String) listField.get("name");
	}

	public static List<Map<String, Object>> getVisibleListFields(List<Map<String, Object>> listFields) {
		List<Map<String, Object>> visible = new ArrayList<Map<String, Object>>();
		if (listFields != null) {
			for (Map<String, Object> field : listFields) {
				// Only an explicit Boolean false hides a field. A missing "v", a null or the
				// string "false" keeps it, and a null list gives an empty list.
				if (!Boolean.FALSE.equals(field.get("v"))) {
					visible.add(field);
				}
			}
		}
		return visible;
	}

	private static Object getStyle(Map dataList, Map listField, String key) {
		if (dataList != null) {
			// The record map is keyed by field name. Example: record {"title":{"style":{"fs":20}}}
			// with layout field {"name":"title","style":{"fs":14}} gives 20 for "fs"; without the
			// record entry the result is 14.
			Map data = (Map) dataList.get(getFieldName(listField));
			if (data != null && data.get("style") instanceof Map && ((Map) data.get("style")).get(key) != null) {
				return ((Map) data.get("style")).get(key);
			}
		}
		Object style = listField.get("style");
		return style instanceof Map ? ((Map) style).get(key) : null;
	}

	public static float getListFieldFontSize(Map dataList, Map listField) {
		Object size = getStyle(dataList, listField, "fs");
		// Defaults to 16 when no style gives fs; a non-numeric value throws NumberFormatException.
		return size == null ? 16f : Float.parseFloat(String.valueOf(size));
	}

	/**
	 * 0 表示使用皮肤颜色
	 */
	public static int getListFieldFontColor(Map dataList, Map listField) {
		Object color = getStyle(dataList, listField, "fc");
		// parseColor accepts forms such as "#RRGGBB" and throws IllegalArgumentException on text
		// it cannot parse.
		return color == null ? 0 : android.graphics.Color.parseColor(String.valueOf(color));
	}

	public static String getListFieldFontStyle(Map dataList, Map listField) {
		Object style = getStyle(dataList, listField, "fst");
		return style == null ? "normal" : String.valueOf(style);
	}

	public static int getListFieldRow(Map dataList, Map listField) {
		Object row = getStyle(dataList, listField, "row");
		return row == null ? 1 : Integer.parseInt(String.valueOf(row));
	}

	/**
	 * -1 表示占满一行
	 */
	public static int getListFieldWidth(Map dataList, Map listField) {
		Object width = getStyle(dataList, listField, "w");
		// The width is taken as dp and converted to pixels; when w is absent the result is -1.
		return width == null ? -1 : MClientFunction.dip2px(Float.parseFloat(String.valueOf(width)));
	}
}
