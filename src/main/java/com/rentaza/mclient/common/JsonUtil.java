/*
 * Converts recursively between Map/List trees and org.json objects. object2Json turns Maps into
 * JSONObject and Lists into JSONArray, and json2Object turns them back into HashMap and ArrayList.
 * Leaf values pass through unchanged in both directions, except null, which maps to and from
 * JSONObject.NULL.
 */
package com.rentaza.mclient.common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Java对象(Map/List)与JSON对象互转；转出的是HashMap/ArrayList，可放入Intent
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class JsonUtil {

	public static Object object2Json(Object obj) throws JSONException {
		if (obj instanceof Map) {
			JSONObject json = new JSONObject();
			for (Object entry : ((Map) obj).entrySet()) {
				Map.Entry e = (Map.Entry) entry;
				// Map keys of any type become their String.valueOf text.
				json.put(String.valueOf(e.getKey()), object2Json(e.getValue()));
			}
			return json;
		}
		if (obj instanceof List) {
			JSONArray json = new JSONArray();
			for (Object item : (List) obj) {
				json.put(object2Json(item));
			}
			return json;
		}
		// Null becomes JSONObject.NULL so the key is kept, because JSONObject.put with a null
		// value would remove it.
		return obj == null ? JSONObject.NULL : obj;
	}

	public static Object json2Object(Object json) throws JSONException {
		if (json instanceof JSONObject) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			Iterator<String> keys = ((JSONObject) json).keys();
			while (keys.hasNext()) {
				String key = keys.next();
				map.put(key, json2Object(((JSONObject) json).get(key)));
			}
			return map;
		}
		if (json instanceof JSONArray) {
			ArrayList<Object> list = new ArrayList<Object>();
			for (int i = 0; i < ((JSONArray) json).length(); i++) {
				list.add(json2Object(((JSONArray) json).get(i)));
			}
			return list;
		}
		// JSONObject.NULL comes back as null, and so does a plain null argument.
		return JSONObject.NULL.equals(json) ? null : json;
	}
}
