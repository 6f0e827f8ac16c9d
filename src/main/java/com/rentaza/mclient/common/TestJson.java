/*
 * Standalone check that two hardcoded key=value strings parse as org.json JSONObjects.
 */
package com.rentaza.mclient.common;

import org.json.JSONException;
import org.json.JSONObject;

public class TestJson {
	
	public static void main(String[] args) {
		// Keys and values are unquoted and joined with '=', which org.json's lenient parser
		// accepts in place of ':'.
		String json1 = "{buttonId=fdaeb50d3a4ed9b4013a4ee1bb110002, formData={data={shmc={v=true, r=false, m=false}, shfzr={v=true, r=false, m=false}, txm={value=22222}, shzch={value=11111111, v=true, r=false, m=false}}, key=11111111, btn=[{id=fdaeb50d3a4ed9b4013a4ee1bb110002, sid=null, style={colspan=2}, lbl=查询, cfm=false, cfmi=null, url={sid=bs_sp_detail2, uv=true, actionType=biz_service}, pck=true, auth=false}]}, authKey=edit_form, buttonType=edit_form, authId=fdaeb50d3a4ed9b4013a4ee1bb110002, primaryKey=11111111, dataObjectName=t_view_news}";
		String json2 = "{sid=bs_nz_detail2, uv=true, actionType=biz_service}";
		try {
			// The parsed objects are never used: success is silent, and a parse error only prints
			// its stack trace.
			JSONObject jsonObject1 = new JSONObject(json1);
			JSONObject jsonObject2 = new JSONObject(json2);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
