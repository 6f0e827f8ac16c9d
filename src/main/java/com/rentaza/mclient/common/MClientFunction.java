/*
 * Static helpers plus process-wide client state held in static fields. Setters store the party id,
 * file directory, screen size and density, vibration length, key bytes and traffic counters, and
 * later calls read them back, so setDensity and setVibrateTime must run before the context-free
 * dip2px/px2dip and notifyClicked give useful values. The other methods convert dp and px, file
 * names to MIME types or icons, byte counts to text, an id and comma string to an app map, and
 * date text to a Calendar; they also deep-copy collections through JSON and pass a button map on
 * to UrlAction.doAction.
 */
package com.rentaza.mclient.common;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Vibrator;
import android.util.Log;
import android.widget.ImageView;

import com.ixvitix.mclient.activity.R;
import com.ixvitix.mclient.activity.UrlAction;

import java.io.File;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings({ "rawtypes", "unchecked" })
public class MClientFunction {

	public static final String DATE = "date";
	public static final String DATE_TIME = "date_time";
	public static final boolean BBS_MODE = false;
	
	private static String currentPartyId;
	
	private static File fileDir;
	
	private static int widthPixels;
	private static int heightPixels;
	// 屏幕密度
	private static float density; // 0.75 1 1.5 2
	private static int densityDip; // 120 160 240 320
	
	// Vibration length passed to Vibrator.vibrate in notifyClicked; it stays 0 until
	// setVibrateTime is called.
	private static long vibrateTime = 0;
	// 当前发送量
	private static int reqCurrentStream = 0;
	// 当前接收量
	private static int resCurrentStream = 0;
	
	private static List<String> audioType = new ArrayList<String>();
	private static List<String> imageType = new ArrayList<String>();

	public static byte[] pbSymmKey;
	
	static {
		audioType.add("mp3");
		audioType.add("aac");
		audioType.add("amr");
		audioType.add("mpeg");
		audioType.add("mp4");
		imageType.add("jpg");
		imageType.add("gif");
		imageType.add("png");
		imageType.add("jpeg");
	}

	/**
	 *  依据设备独立像素 转换来设置
	 * @param context
	 * @param dpValue
	 * @return
	 */
	public static int dip2px(Context context, float dpValue) {
	    final float scale = context.getResources().getDisplayMetrics().density;
	    // Adding 0.5 before the int cast rounds positive results to the nearest pixel: 3dp at
	    // density 1.5 gives 4.5 + 0.5 = 5.0, so 5 px; negative values are truncated toward zero
	    // instead.
	    return (int) (dpValue * scale + 0.5f);
	}
	
	/**
	 *  依据设备独立像素 转换来设置
	 * @param dpValue
	 * @return
	 */
	public static int dip2px( float dpValue) {
	    // Uses the stored density instead of a Context, so setDensity must have run; with the
	    // default 0 every input gives 0.
	    return (int) (dpValue * density + 0.5f);
	}
	
	/**
	 *  设备独立像素 反向 转换
	 * @param context
	 * @param pxValue
	 * @return
	 */
	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}
	
	/**
	 *  设备独立像素反向转换
	 * @param pxValue
	 * @return
	 */
	public static int px2dip(float pxValue) {
		// Divides by the stored density; while it is still 0, a positive input yields Infinity,
		// which the int cast turns into Integer.MAX_VALUE, and an input of 0 yields NaN, which
		// casts to 0.
		return (int) (pxValue / density + 0.5f);
	}

	/**
	 * 加密密钥 
	 * @return
	 */
	public static byte[] getPbSymmKey() {
		return pbSymmKey;
	}

	public static void setPbSymmKey(byte[] pbSymmKey) {
		MClientFunction.pbSymmKey = pbSymmKey;
	}

	public static int getReqCurrentStream() {
		return reqCurrentStream;
	}

	// Adds to the running total rather than replacing it: calls with 100 then 50 leave 150 until
	// clearCurrentStream resets both counters.
	public static void setReqCurrentStream(int data) {
		MClientFunction.reqCurrentStream += data;
	}

	public static int getResCurrentStream() {
		return resCurrentStream;
	}

	// Accumulates the received count the same way setReqCurrentStream does for the sent count.
	public static void setResCurrentStream(int data) {
		MClientFunction.resCurrentStream += data;
	}

	/**
	 * 重置当前流量使用量
	 */
	public static void clearCurrentStream() {
		reqCurrentStream = 0;
		resCurrentStream = 0;
	}

	public static File getFileDir() {
		return fileDir;
	}

	public static void setFileDir(File fileDir) {
		MClientFunction.fileDir = fileDir;
	}
	
	public static long getVibrateTime() {
		return vibrateTime;
	}

	public static void setVibrateTime(long vibrateTime) {
		MClientFunction.vibrateTime = vibrateTime;
	}

	public static int getWidthPixels() {
		return widthPixels;
	}

	public static void setWidthPixels(int widthPixels) {
		MClientFunction.widthPixels = widthPixels;
	}

	public static int getHeightPixels() {
		return heightPixels;
	}

	public static void setHeightPixels(int heightPixels) {
		MClientFunction.heightPixels = heightPixels;
	}

	public static String getCurrentPartyId() {
		return currentPartyId;
	}

	/**
	 * 当前登录账号id
	 * @param currentPartyId
	 */
	public static void setCurrentPartyId(String currentPartyId) {
		MClientFunction.currentPartyId = currentPartyId;
	}

	public static void notifyClicked(Activity activity) {
		Vibrator vibrator = ((Vibrator) activity.getApplication()
				.getSystemService(Context.VIBRATOR_SERVICE));
		// Vibrates for the stored vibrateTime in milliseconds.
		vibrator.vibrate(vibrateTime);
	}
	
	public static String getMIMEType(File aFile) {
		String type = "*";
		String end = aFile.getName()
				.substring(aFile.getName().lastIndexOf(".") + 1,
						aFile.getName().length()).toLowerCase();
		if (audioType.contains(end)) {
			type = "audio";
		} else if (imageType.contains(end)) {
			type = "image";
		}
		return type + "/*";
	}
	
	/**
	 * 通过文件类型设置文档相关的图片
	 * @param imageView
	 * @param suffix
	 */
	public static void setImageViewDrawable(ImageView imageView,String suffix)
	{
		// Comparisons are exact and case-sensitive, so "PDF" or "gif" fall through to the
		// unknown-file icon.
		if (suffix.equals("doc")) {
			imageView.setImageResource(R.drawable.file_doc);
		} else if (suffix.equals("docx")) {
			imageView.setImageResource(R.drawable.file_docx);
		} else if (suffix.equals("ppt")) {
			imageView.setImageResource(R.drawable.file_ppt);
		} else if (suffix.equals("pptx")) {
			imageView.setImageResource(R.drawable.file_pptx);
		} else if (suffix.equals("xls")) {
			imageView.setImageResource(R.drawable.file_xls);
		} else if (suffix.equals("xlsx")) {
			imageView.setImageResource(R.drawable.file_xlsx);
		} else if (suffix.equals("pdf")) {
			imageView.setImageResource(R.drawable.file_pdf);
		} else if (suffix.equals("txt")) {
			imageView.setImageResource(R.drawable.file_txt);
		} else if (suffix.equals("jpg")) {
			imageView.setImageResource(R.drawable.file_jpg);
		} else if (suffix.equals("png")) {
			imageView.setImageResource(R.drawable.file_png);
		} else if (suffix.equals("jpeg")) {
			imageView.setImageResource(R.drawable.file_jpeg);
		} else if (suffix.equals("rtf")) {
			imageView.setImageResource(R.drawable.file_rtf);
		} else if (suffix.equals("tiff")) {
			imageView.setImageResource(R.drawable.file_tiff);
		} else if (suffix.equals("zip")) {
			imageView.setImageResource(R.drawable.file_zip);
		} else {
			imageView.setImageResource(R.drawable.file_unknown);
		}
	}
	
	/**
	 * id转换为中文名字
	 * @param id
	 * @param value
	 * @return
	 */
	public static Map<String, Object> convertIdToDemoName(String id, String value) {
		Map<String, Object> appMap = null;
		String[] valueArr = value.split(",");
		// The value needs at least three comma-separated parts, read as party id, user id and
		// password; fewer parts return null and extra parts are ignored. For example, "p1,u1,pw"
		// gives partyId p1, userId u1 and password pw.
		if (valueArr.length < 3) {
			return appMap;
		}
		appMap = new HashMap<String, Object>();
		if (id.equals("ydbg")) {
			appMap.put("itemTitle", "移动办公");
			appMap.put("icon", R.drawable.icon_ydbg);
		} else if (id.equals("ydds")) {
			appMap.put("itemTitle", "移动定损");
			appMap.put("icon", R.drawable.icon_ydds);
		} else if (id.equals("ydcrm")) {
			appMap.put("itemTitle", "移动CRM");
			appMap.put("icon", R.drawable.icon_ydcrm);
		} else if (id.equals("ydsw")) {
			appMap.put("itemTitle", "移动税务");
			appMap.put("icon", R.drawable.icon_ydsw);
		} else if (id.equals("ydhg")) {
			appMap.put("itemTitle", "移动海关");
			appMap.put("icon", R.drawable.icon_ydhg);
		} else if (id.equals("ydsp")) {
			appMap.put("itemTitle", "移动审批");
			appMap.put("icon", R.drawable.icon_ydsp);
		} else if (id.equals("cwt")) {
			appMap.put("itemTitle", "车务通");
			appMap.put("icon", R.drawable.icon_cwt);
		} else if (id.equals("cgt")) {
			appMap.put("itemTitle", "城管通");
			appMap.put("icon", R.drawable.icon_cgt);
		} else if (id.equals("ydkxt")) {
			appMap.put("itemTitle", "移动快销通");
			appMap.put("icon", R.drawable.icon_ydkxt);
		} else if (id.equals("kqgl")) {
			appMap.put("itemTitle", "考勤管理");
			appMap.put("icon", R.drawable.icon_kqgl);
		} else if (id.equals("wygl")) {
			appMap.put("itemTitle", "物业管理");
			appMap.put("icon", R.drawable.icon_wygl);
		} else if (id.equals("fczj")) {
			appMap.put("itemTitle", "房产中介");
			appMap.put("icon", R.drawable.icon_fczj);
		} else if (id.equals("cygl")) {
			appMap.put("itemTitle", "餐饮管理");
			appMap.put("icon", R.drawable.icon_cygl);
		} else if (id.equals("dhxt")) {
			appMap.put("itemTitle", "订货系统");
			appMap.put("icon", R.drawable.icon_dhxt);
		} else if (id.equals("sjyh")) {
			appMap.put("itemTitle", "手机银行");
			appMap.put("icon", R.drawable.icon_sjyh);
		}
		// An id not in the chain above still returns a map, holding only these three credential
		// entries and no title or icon.
		appMap.put("partyId", valueArr[0]);
		appMap.put("userId", valueArr[1]);
		appMap.put("password", valueArr[2]);
		return appMap;
	}
	
	public static String convertByte2String(int fileSize){
		 String filesize = null;
		 DecimalFormat df = new DecimalFormat("###.##"); 
		  // Below 1024 the raw count is shown in bytes; up to 1024*1024 it is divided by 1024,
		  // above that by 1024*1024, and the pattern keeps at most two decimals without trailing
		  // zeros: 1536 gives "1.5KB", 1048576 gives "1MB". Negative sizes take the first branch.
		  if (fileSize < 1024) {
			    filesize = String.valueOf(fileSize); 
			    filesize += "字节";
		  } else if ((fileSize >= 1024) && (fileSize < 1024 * 1024)) {
			    float count = fileSize / (float) 1024; 
			    filesize = df.format(count); 
			    filesize += "KB";
		  } else {
			    float count = fileSize / (float) (1024 * 1024); 
			    filesize = df.format(count); 
			    filesize += "MB";
		  }
		  return filesize; 
	}
	 
	public static Object copyListOrMap(Object obj)
	{
		// Copies a List or Map by converting it to JSON with JsonUtil and back, returning what
		// JsonUtil.json2Object builds; any other type, or a JSONException, returns null.
		Object rs = null;
		try{
		if (obj instanceof List )
		{
			JSONArray list;
			list = (JSONArray)JsonUtil.object2Json(obj);
			rs = JsonUtil.json2Object(list);
		}
		if (obj instanceof Map )
		{
			JSONObject map;
			map = (JSONObject)JsonUtil.object2Json(obj);
			rs =  JsonUtil.json2Object(map);
		}
		}catch(JSONException e)
		{
			e.printStackTrace();
		}
		return rs;
	}
	
	public static Calendar getFormatCalendar(String defValue,SimpleDateFormat formatter){
		Calendar cal = Calendar.getInstance();
		Date date = new Date();
		// Null or empty text leaves the calendar at the current time. Text the formatter cannot
		// parse also ends at the current time, because date keeps its initial value after the
		// logged ParseException.
		if (null!= defValue && !defValue.equals("")) {
			try {
				date = formatter.parse(String.valueOf(defValue));					
			} catch (ParseException e) {				
				e.printStackTrace();
			}
			cal.setTime(date);
		}
		return cal;
	}
	public static SimpleDateFormat getFormatPatternByType(String formatType) {
		// A formatType other than DATE or DATE_TIME leaves the default pattern of a no-argument
		// SimpleDateFormat.
		SimpleDateFormat formatter = new SimpleDateFormat();
		if(DATE_TIME.equals(formatType)) {
			formatter.applyPattern("yyyy-MM-dd HH:mm:ss");
		}else if (DATE.equals(formatType)) {
			formatter.applyPattern("yyyy-MM-dd");
		}
		return formatter;
	}
	
	
	
	public static void buttonForwardAction(Activity context,
			Map<String, Object> buttonMap, String btnType,
			String dataObjName,
			Map<String, Object> formDataMap) {
		// A null buttonMap does nothing. The button id is sent both as buttonId and as authId, and
		// btnType both as buttonType and as authKey.
		if (buttonMap != null) {
			String comfirmString = (String) buttonMap
					.get("cfmi");
			Map<String, Object> ctxData = new HashMap<String, Object>();
			ctxData.put("buttonId", buttonMap.get("id"));
			ctxData.put("buttonType", btnType);
			// authKey值为btnType
			ctxData.put("dataObjectName", dataObjName);
			ctxData.put("authKey", btnType);
			Log.d("btntype", btnType);
			ctxData.put("authId", buttonMap.get("id"));
			if (formDataMap != null) {
				ctxData.put("formData", formDataMap);
				// For every button type except list_form, the form's "key" entry is also passed as
				// primaryKey.
				if (!btnType.equals("list_form"))
					ctxData.put("primaryKey", formDataMap.get("key"));
			}
			// A non-empty "cfmi" text selects the doAction overload that takes it as a
			// confirmation string; otherwise the three-argument form is used.
			if (comfirmString == null || comfirmString.length() == 0)
				UrlAction.doAction(context, (Map) buttonMap.get("url"), ctxData);
			else
				UrlAction.doAction(context, (Map) buttonMap.get("url"), ctxData,
						comfirmString);
		}
	}
	
	public static String getStrResById(ContextWrapper ctx,int resId){
		String res = ctx.getResources().getString(resId);
		// An empty string resource is returned as null.
		if("".equals(res))
			return null;
		return res;
	}

	public static float getDensity() {
		return density;
	}

	public static void setDensity(float density) {
		MClientFunction.density = density;
	}

	public static int getDensityDip() {
		return densityDip;
	}

	public static void setDensityDip(int densityDip) {
		MClientFunction.densityDip = densityDip;
	}
}
