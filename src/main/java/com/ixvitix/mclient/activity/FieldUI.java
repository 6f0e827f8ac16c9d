/*
 * Writes a field's display text into a TextView, preferring its label over its raw value.
 */
package com.ixvitix.mclient.activity;

import android.widget.TextView;

import java.util.Map;

/**
 * 字段数据的显示
 */
@SuppressWarnings("rawtypes")
public class FieldUI {

	/**
	 * 列表中显示字段值：有显示名(lbl)时用显示名，否则用值(value)
	 */
	public static void setFieldDataForList(TextView textView, Map listField, Map field) {
		// {"lbl":"Open","value":"1"} shows "Open", {"value":5} shows "5", and a map with neither
		// shows "".
		Object text = field.get("lbl") != null ? field.get("lbl") : field.get("value");
		textView.setText(text == null ? "" : String.valueOf(text));
	}
}
