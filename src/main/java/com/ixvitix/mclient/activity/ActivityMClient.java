/*
 * Startup splash screen that writes default settings, records display metrics, then checks for a
 * network, the SDK level and the network type before signing in automatically. Once those checks
 * pass, one background thread fetches a URL list into Constants. A second thread initialises
 * CCITUtil, may verify the stored PIN and clear the digital-certificate flag, then posts message 1
 * to a main-thread Handler. The Handler picks doAuth or login from that flag; doAuth calls login
 * on success, and login's callback opens a grid-menu screen or ActivityLogin. Failures end in an
 * alert that finishes the activity or in a jump to ActivityLogin.
 */
package com.ixvitix.mclient.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.rentaza.mclient.common.CCITUtil;
import com.rentaza.mclient.common.Constants;
import com.rentaza.mclient.common.HttpClientUtils;
import com.rentaza.mclient.common.MClientFunction;
import com.rentaza.mclient.common.SkinUtil;
import com.rentaza.mclient.dao.DAOAsyncListener;
import com.rentaza.mclient.dao.DAOReturnObject;
import com.rentaza.mclient.dao.MServerCacheDAO;
import com.rentaza.mclient.dao.MServerDAO;
import com.rentaza.mclient.dao.MServerJsonDAO;
import com.rentaza.mclient.dao.MServerSettingInfoDAO;

import java.util.ArrayList;
import java.util.Map;

public class ActivityMClient extends ActivityBase {
	/**
	 * Static, so every instance shares these credentials; login fills them before the async call,
	 * and its callback reads them after this method has returned.
	 */
	private static String partyId = null;
	private static String userId = null;
	private static String password = null;
	/**
	 * Settings flags, filled once in onCreate from MServerSettingInfoDAO; the value "1" turns a
	 * feature on and is tested with equals in the Handler and the login callback.
	 */
	private String isSaveUserInfo;
	private String isSavepsd;private String isGridMenu;
	private String url;private String isHD;
	private String isVibrated;
	private String isAutoLogin;
	private String isDigitalCert;
	private String msgInterval;
	protected void onCreate(Bundle savedInstanceState) {
		try{
			String defUrl = MClientFunction.getStrResById(this, R.string.url);
			String defPartyId = MClientFunction.getStrResById(this, R.string.partyId);
			// Defaults from string resources are written before super.onCreate; setInitInfo
			// receives only the URL, in its last position, and null for every other position.
			MServerSettingInfoDAO.getInstance().setDefPartyId(this, defPartyId);
			Log.e("defPartyId................","defPartyId="+defPartyId);
			MServerSettingInfoDAO.getInstance().setDefUserId(getFilesDir(), null);
			MServerSettingInfoDAO.getInstance().setInitInfo(getFilesDir(), null,null,null,null,
					   null,null,null,null,null,null,defUrl);
			super.onCreate(savedInstanceState);			
			
			// Screen size, density and the files directory are stored in MClientFunction statics
			// so code outside this activity can read them.
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			MClientFunction.setWidthPixels(dm.widthPixels);
			MClientFunction.setHeightPixels(dm.heightPixels);
			MClientFunction.setFileDir(getFilesDir());
			MClientFunction.setDensity(dm.density);
			MClientFunction.setDensityDip(dm.densityDpi);
			
			// The only view is a full-screen image shown while the checks and sign-in run.
			LinearLayout linearLayout = new LinearLayout(this);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
			ImageView imageView = new ImageView(this);  
			imageView.setBackgroundResource(R.drawable.mclient_start);
			
			linearLayout.addView(imageView, layoutParams);
			setContentView(linearLayout);
			isSaveUserInfo = MServerSettingInfoDAO.getInstance().getSaveUserInfo();
			isSavepsd = MServerSettingInfoDAO.getInstance().getSavePsd();
			isGridMenu = MServerSettingInfoDAO.getInstance().getGridMenu();
			isHD = MServerSettingInfoDAO.getInstance().getHD();
			isVibrated = MServerSettingInfoDAO.getInstance().getVibrated();
			isAutoLogin = MServerSettingInfoDAO.getInstance().getAutoLogin();
			isDigitalCert = MServerSettingInfoDAO.getInstance().getDigitalCert();
			msgInterval = MServerSettingInfoDAO.getInstance().getMsgInterval();
			SkinUtil.ChangeSkin(this);
			// Clears the shared symmetric key as well, so nothing from an earlier session carries
			// into this start.
			MClientFunction.setPbSymmKey(null);
			MClientFunction.setCurrentPartyId(null);//将partyId置为空
			// isConnect is false when there is no active network or it is not fully connected;
			// pressing the button finishes the activity.
			if(!isConnect(this)){
				new AlertDialog.Builder(this).setTitle("错误信息").setMessage("网络连接失败，请确认网络连接")
					.setNeutralButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dlg, int whichButton) {
							finish();
						}
					}).show();
			}
			else {
				if(!isConnect(this)){
					new AlertDialog.Builder(this).setTitle("错误信息").setMessage("网络连接失败，请确认网络连接")
						.setNeutralButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dlg, int whichButton) {
								finish();
							}
						}).show();
				}
				else if(Integer.parseInt(Build.VERSION.SDK)>19){
					new AlertDialog.Builder(this).setTitle("提醒信息").setMessage("系统暂时不支持您手机系统的版本，，我们会尽快优化升级！谢谢支持！")
					.setNeutralButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dlg, int whichButton) {
							
							finish();
						}
					}).show();
				}
				else if(!isLtMobile(ActivityMClient.this)){ 
					new AlertDialog.Builder(this).setTitle("错误信息").setMessage("非联通用户，不能登录！")
						.setNeutralButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dlg, int whichButton) {
								finish();
							}
						}).show();
				}else{	
					// Runs without being awaited; the downloaded list is handed to
					// Constants.addUrlList whether or not sign-in has already begun.
					new Thread(){
						public void run(){
							String url=Constants.noLoadUrl + "?type=1&webSit=letv";

							String noLoadUrls = HttpClientUtils.httpClient(url,null);
							Constants.addUrlList(noLoadUrls);
						}					
					}.start();
					
					// Created on the main thread, so handleMessage runs there and may start
					// activities and show dialogs. Message 0 opens the manual login screen with
					// startFlag; message 1 sets vibration to 40 or 0, then authenticates or logs
					// in.
					final Handler handler = new Handler(){
						public void handleMessage(Message msg) {
							switch (msg.what) {
							case 0:
								Intent intent = new Intent(ActivityMClient.this, ActivityLogin.class);
								intent.putExtra("startFlag", true);
								startActivity(intent);
								finish();
								break;
							case 1:
								if (isVibrated.equals("1")) {
									MClientFunction.setVibrateTime(40);
								} else {
									MClientFunction.setVibrateTime(0);
								}
								if (isDigitalCert.equals("1")) {
									doAuth();
								}else {
									login();
								}
								break;
							default:
								break;
							}
							super.handleMessage(msg);
						}
					};
					
					// CCITUtil setup and PIN checking run off the main thread; results reach the
					// UI only through the handler.
					new Thread() {
						public void run() {
							try {
								if (CCITUtil.Initialize(getPackageName())) {//初始化CCITUtil
									if (isDigitalCert.equals("1")) {
										String userPIN = MServerSettingInfoDAO.getInstance().getUserPIN(ActivityMClient.this);
										if (!CCITUtil.Login(userPIN)) {//验证PIN，失败则关闭数字证书
											// Whether initialisation fails, or the PIN is rejected
											// while the certificate flag is "1", setInitInfo gets
											// "0" in its ninth position and null elsewhere.
											MServerSettingInfoDAO.getInstance().setInitInfo(getFilesDir(), null,null,null,null,
												   null,null,null,"0",null,null,null);
										}
									}
								} else {
									MServerSettingInfoDAO.getInstance().setInitInfo(getFilesDir(), null,null,null,null,
										   null,null,null,"0",null,null,null);
								}
								
								//初始化cookieStore
								MServerJsonDAO.setCookieStore(null);
								
								//重新读取是否支持数字证书
								isDigitalCert = MServerSettingInfoDAO.getInstance().getDigitalCert();
								isAutoLogin="1";
								if (isAutoLogin.equals("1")) {
									handler.sendEmptyMessage(1);//开始登录
								} else {
									Thread.sleep(2000);
									handler.sendEmptyMessage(0);
								}
								
							} catch (Exception ex) {
								// Any exception in this setup falls back to message 0, the manual
								// login screen.
								ex.printStackTrace();
								handler.sendEmptyMessage(0);
							}
						}
					}.start();
				}
			}
		}catch(Exception e){
			e.printStackTrace();
			Intent intent = new Intent(this, ActivityLogin.class);
			intent.putExtra("startFlag", true);
			startActivity(intent);	
			finish();
		}
	}
	
	private void login() {	
		// Only userId and password from the stored record survive; url and partyId are replaced
		// below by resource values.
		Map lastUserInfo = MServerSettingInfoDAO.getInstance().getLastUserInfo(getFilesDir());
		if(lastUserInfo.containsKey("url")){
			url = lastUserInfo.get("url").toString();
		}
		if(lastUserInfo.containsKey("partyId")){
			partyId = lastUserInfo.get("partyId").toString();
		}
		if(lastUserInfo.containsKey("userId")){
			userId = lastUserInfo.get("userId").toString();
		}
		
		if(lastUserInfo.containsKey("password")){
			password = lastUserInfo.get("password").toString();
		}
		try {
			MClientFunction.notifyClicked(this);
			url = MClientFunction.getStrResById(this, R.string.url);
			Log.e("defPartyId22................","defPartyId2="+partyId);
			partyId = MClientFunction.getStrResById(this, R.string.partyId);
			// An empty or missing stored user ID or password is replaced by a built-in value so
			// automatic sign-in can still proceed.
			if (userId==null||userId.equals("")) {
				userId = "youke";
			}
			if(password==null||password.equals("")){
				password = "123";
			}
			MServerSettingInfoDAO.getInstance().setInitInfo(getFilesDir(), null,null,null,null,
					null,null,null,null,null,null,url);
			
			TelephonyManager  telMgr = (TelephonyManager)getSystemService( Context.TELEPHONY_SERVICE);
			String imei = telMgr.getDeviceId(); 					//得到唯一标识号
			String imsi = telMgr.getSubscriberId(); 				//Subscriber(用户)识别码
			String lmsisdn= telMgr.getLine1Number();               //电话号码
			// Sends the subscriber ID followed by a comma and the line number (empty when absent);
			// when the subscriber ID is null, an empty string is passed instead.
			imsi = imsi==null?null:imsi+","+(lmsisdn==null?"":lmsisdn);
			MServerDAO.getInstance().loginAsync(partyId, userId, password,imei==null?"":imei, imsi==null?"":imsi, "",
					new DAOAsyncListener() {
						@SuppressWarnings("unchecked")
						public void onSuccess(DAOReturnObject returnObject) {
							Map<String, Object> res = (Map<String, Object>)returnObject.getReturnObject();
							setLoginStatus(partyId, userId, res);
							// A "1" in "nck" means an authorisation code is required, so control
							// passes to ActivityLogin with getAuthCode and the party ID.
							if (res.get("nck")!= null && "1".equals(res.get("nck"))) {//需要输入授权码登录
								Intent intent = new Intent(ActivityMClient.this, ActivityLogin.class);
								intent.putExtra("getAuthCode", true);
								intent.putExtra("startFlag", true);
								intent.putExtra("partyId", partyId);
								startActivity(intent);
								finish();
							} else{
								//导入数据
								MServerCacheDAO.getInstance().loadCacheFromStore(getFilesDir(),(String)res.get("ldt"),url,partyId,userId);
								Intent intent;
								if(isGridMenu.equals("1")){
									 intent = new Intent(ActivityMClient.this, ActivityGridMenu.class);
								}else{
									 intent = new Intent(ActivityMClient.this, ActivityGridMenu2.class);
								}								
								ArrayList<Map<String, Object>> apps = (ArrayList<Map<String, Object>>)res
										.get("app");
								ArrayList<Map<String, Object>> sct =(ArrayList<Map<String, Object>>)res
										.get("sct");
								if (returnObject.getReturnObject() != null && 
										!returnObject.getReturnObject().equals("")) {
									intent.putExtra("menuList", apps);
								}else {
									intent.putExtra("menuList", "");
								}
								// More than four shortcut entries sets hasMoreShortcutItem: six
								// entries give true, three give false. A null or empty list clears
								// all three shortcut fields.
								if (sct!=null&&sct.size() > 0) {
									shortcutField = sct;
									hasShortcutBar = true;
									if(shortcutField.size() > 4){
										hasMoreShortcutItem = true;
									}else {
										hasMoreShortcutItem = false;
									}
								}else {
									shortcutField = null;
									hasShortcutBar = false;
									hasMoreShortcutItem = false;
								}
								
								intent.putExtra("isHD", isHD);
								intent.putExtra("isApp", true);
								intent.putExtra("title", "主菜单");
								intent.putExtra("startFlag", true);
								startActivity(intent);
								// Stores the credentials with the saved-password flag only when
								// saving user info is enabled.
								if (isSaveUserInfo.equals("1")) {
									MServerSettingInfoDAO.getInstance().addUserInfo(getFilesDir(), url,
									partyId, userId, password, isSavepsd, "0");
								}
								finish();
								
								TelephonyManager  telMgr = (TelephonyManager)getSystemService( Context.TELEPHONY_SERVICE);
								String imei = telMgr.getDeviceId(); 					//得到唯一标识号
								// This second read uses the SIM serial number, not the subscriber
								// ID used at login, for the login-info report.
								String imsi = telMgr.getSimSerialNumber(); 				//SIM卡序列号
								String version = getResources().getString(R.string.version);
								// Keeps what follows the last "Build": "1.0 Build 123" gives "
								// 123", with the leading space. Without "Build", lastIndexOf gives
								// -1, so the text from index 4 onward is kept.
								version = version.substring(version.lastIndexOf("Build")+5,version.length());
								MServerDAO.getInstance().sendLoginInfoAsync(partyId, userId,url, imei,imsi,version);
								
								// A message interval other than "0" starts ServicePopMessage;
								// Integer.parseInt throws when the setting is not numeric.
								if (!"0".equals(msgInterval)) {
									Intent serviceIntent = new Intent(ActivityMClient.this, ServicePopMessage.class);
									serviceIntent.putExtra("interval", Integer.parseInt(msgInterval));
									startService(serviceIntent);
								}
							}
						}
						public void onError(DAOReturnObject returnObject) {
							String errorMsg;
							// A server message that contains the receive-error text is replaced by
							// a hint to check the network; any other message is shown as it is,
							// and the button finishes.
							if(returnObject.getReturnMessage().indexOf("接收数据出错") >=0){
								errorMsg = "不能正常连接服务器，请检查网络设置!";
							}else {
								errorMsg = returnObject.getReturnMessage();
							}
							new AlertDialog.Builder(ActivityMClient.this).setTitle("错误信息")
							.setMessage(errorMsg)
							.setNeutralButton("确定", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dlg, int whichButton) {
									finish();
								}
							}).show();
						}
						
						// Progress updates are ignored because the splash screen has nothing to
						// show them in.
						public void setProgressMessage(String message){
						}
					});
		} catch (Exception e1) {
			e1.printStackTrace();
			// Any exception while preparing the request falls back to the manual login screen.
			Intent intent = new Intent(this, ActivityLogin.class);
			intent.putExtra("startFlag", true);
			startActivity(intent);	
			finish();
		}
	}
	/**
	 * Reads the P12 PIN and whether a certificate was imported, then runs mutual authentication.
	 * On success the certificate is marked imported whatever the return code, but login runs only
	 * for CODE_OK.
	 */
	public void doAuth() {
		String p12CertPIN = MServerSettingInfoDAO.getInstance().getP12PIN(this);
		boolean hasImportCert = MServerSettingInfoDAO.getInstance().hasImportCert(this);
		//双向认证
		MServerDAO.getInstance().getAuthentication(hasImportCert, p12CertPIN, new DAOAsyncListener() {
			public void onSuccess(DAOReturnObject returnObject) {
				//标记证书已导入
				MServerSettingInfoDAO.getInstance().setImportCert(ActivityMClient.this, true);
				if (returnObject.getReturnCode() == DAOReturnObject.CODE_OK) {
					login();
				}
			}

			public void onError(DAOReturnObject returnObject) {
				// On failure the dialog's button sends the user to ActivityLogin rather than just
				// finishing.
				new AlertDialog.Builder(ActivityMClient.this).setTitle("错误信息")
				.setMessage(returnObject.getReturnMessage())
				.setNeutralButton("确定", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dlg, int whichButton) {
						Intent intent = new Intent(ActivityMClient.this, ActivityLogin.class);
						intent.putExtra("startFlag", true);
						startActivity(intent);
						finish();
					}
				}).show();
			}
		});
	}
	
	/**
	 * True only when an active network exists, reports isConnected and is in state CONNECTED; any
	 * exception is logged and gives false.
	 */
	public static boolean isConnect(Context context){
		try{
			ConnectivityManager connectivity = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connectivity != null){
				NetworkInfo info = connectivity.getActiveNetworkInfo();
				if (info!= null && info.isConnected() && info.getState() == NetworkInfo.State.CONNECTED){
					return true;
				}
			}
		}catch(Exception e){
			Log.v("error",e.toString());
			
		}
	
		return false;
	}
	/**
	 * Wi-Fi is always accepted; a mobile network passes only when its lowercased extra info equals
	 * one of four listed access-point names. If getExtraInfo returns null, the exception is caught
	 * and the result is false.
	 */
	public static boolean isLtMobile(Context context){
		try{
			ConnectivityManager connectivity = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connectivity != null){
				NetworkInfo info = connectivity.getActiveNetworkInfo();
				if (info!= null && info.isConnected()){
					if(info.getTypeName().toLowerCase().equals("wifi"))
						return true;
					
					String extra=info.getExtraInfo().toLowerCase();
					if("3gnet".equals(extra)||"3gwap".equals(extra)||"uniwap".equals(extra)||"uninet".equals(extra))
						return true;
					else
						return false;

				}
			}
		}catch(Exception e){
			Log.v("error",e.toString());
			
		}
	
		return false;
	}



}
