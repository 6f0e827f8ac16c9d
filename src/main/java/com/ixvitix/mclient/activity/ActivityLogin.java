/*
 * Login screen for the client. onCreate builds the form, reads launch extras (push target, a view
 * switch or forced logout, a captcha request) and loads stored settings and the last user's
 * details. Submitting goes through doAuth when certificate login is on, then login, which checks
 * the network, calls the server asynchronously and opens a menu activity for request code 0. A
 * server captcha demand fetches an image that handler shows in a dialog; its OK button calls login
 * again with the typed code. onActivityResult reacts to logout or exit from the menu and to the
 * chooser, settings and demo screens.
 */
package com.ixvitix.mclient.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.rentaza.mclient.common.CCITUtil;
import com.rentaza.mclient.common.MClientFunction;
import com.rentaza.mclient.common.MClientProgressDialog;
import com.rentaza.mclient.common.UICreator;
import com.rentaza.mclient.dao.DAOAsyncListener;
import com.rentaza.mclient.dao.DAOReturnObject;
import com.rentaza.mclient.dao.MServerCacheDAO;
import com.rentaza.mclient.dao.MServerDAO;
import com.rentaza.mclient.dao.MServerJsonDAO;
import com.rentaza.mclient.dao.MServerSettingInfoDAO;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 登录界面activity
 */
public class ActivityLogin extends ActivityBase
{
	/**
	 * Item ids Menu.FIRST through Menu.FIRST + 5 for the six options-menu entries;
	 * onOptionsItemSelected switches on these same constants.
	 */
	public static final int ITEM0 = Menu.FIRST;
	public static final int ITEM1 = Menu.FIRST + 1;
	public static final int ITEM2 = Menu.FIRST + 2;
	public static final int ITEM3 = Menu.FIRST + 3;
	public static final int ITEM4 = Menu.FIRST + 4;
	public static final int ITEM5 = Menu.FIRST + 5;
	private EditText partyIdTextView;
	private EditText userIdTextView;
	private EditText passwordTextView;
	private Button loginButton;
	private UpdateManager mUpdateManager;
	/**
	 * The setting strings below are filled by refreshSettingInfo and compared against "1" or "0";
	 * most checks call equals on the field, so they must be non-null before a login or backfill
	 * reads them.
	 */
	private String isSaveUserInfo; // 系统设置中是否保存用户信息
	private String isSavepsd;
	private String isAutoLogin;
	private String isHD;
	private String isVibrated;
	private String isLbs;
	private String isGridMenu;
	private String isDigitalCert; // 是否使用数字证书
	private String skinStyle; // 皮肤风格
	private String msgInterval; // 消息频度
	private String url;
	/**
	 * Push target passed on to the menu activity as the "url" extra. It starts as an empty map,
	 * becomes null when launch extras exist but lack "url", and is cast to HashMap when put in the
	 * intent.
	 */
	private Map<String, Object> actionUrl = new HashMap<String, Object>();
	/**
	 * Set from the "isPush" launch extra; when true, onCreate may log in straight away from stored
	 * accounts, and the flag is passed on to the menu activity.
	 */
	private boolean isPush = false;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Any exception during setup lands in the catch below, which shows its text in an alert
		// whose close button finishes the activity.
		try
		{
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE); // 隐藏窗口标题
			
			setContentView(R.layout.login); // 设置默认布局
			UICreator.setLoginBodybackground(this);
			UICreator.setLoginTableBackground(this);
			UICreator.setLoginLineBackground(this);
			loginButton = UICreator.createLoginButton(this, false);
			partyIdTextView = (EditText)findViewById(R.id.partyId);
			userIdTextView = (EditText)findViewById(R.id.userId);
			passwordTextView = (EditText)findViewById(R.id.password);
			View partyRow = findViewById(R.id.party_row);
			View line1 = findViewById(R.id.login_line1);
			// A non-null partyId string resource means a fixed party: its row and separator are
			// hidden here, and onResume writes the value into the hidden field.
			String defPartyId = MClientFunction.getStrResById(ActivityLogin.this, R.string.partyId);
			if(defPartyId != null)
			{
				partyRow.setVisibility(View.GONE);
				line1.setVisibility(View.GONE);
			}
			// 检测版本更新信息
			UpdateManager mUpdateManager = new UpdateManager(ActivityLogin.this);
			try
			{				
				mUpdateManager.checkUpdateInfo(defPartyId);
			}
			catch (Exception e)
			{
				Log.i("qz", e.toString());
			}
			// 获得点击通知跳转页面的参数
			Intent intent = getIntent();
			Bundle bundle = intent.getExtras();
			// Launch extras are optional; with none, isPush stays false and actionUrl keeps its
			// empty map.
			if(bundle != null)
			{
				if(bundle.containsKey("isPush"))
				{
					isPush = bundle.getBoolean("isPush");
				}
				if(bundle.containsKey("url"))
				{
					actionUrl = (Map<String, Object>)bundle.get("url");
				}
				else
				{
					actionUrl = null;
				}
				// 为true时切换到下一视图,否则注销当前登录
				if(bundle.containsKey("startFlag"))
				{
					// startFlag true shows the flipper's next view; false runs the same
					// forced-logout steps as a logout result in onActivityResult.
					if(bundle.getBoolean("startFlag"))
					{
						ViewFlipper loginFlipper = (ViewFlipper)findViewById(R.id.loginFlipper);
						loginFlipper.showNext();
					}
					else
					{
						// The button stays disabled and focused until either logout callback
						// enables it again, so no new login can start while the server logout is
						// pending.
						loginButton.setEnabled(false);
						loginButton.setFocusableInTouchMode(true);
						loginButton.requestFocus();
						MServerCacheDAO.getInstance().deleteAllFiles(getCacheDir()); // 清除cacheDir下所有缓存文件
						stopService(new Intent(this, ServicePopMessage.class));
						MServerDAO.getInstance().logout(new DAOAsyncListener()
						{
							public void onSuccess(DAOReturnObject returnObject)
							{
								loginButton.setEnabled(true);
								loginButton.clearFocus();
							}
							
							public void onError(DAOReturnObject returnObject)
							{
								loginButton.setEnabled(true);
								loginButton.clearFocus();
							}
							
							public void setProgressMessage(String message)
							{
							}
						});	
					}
				}
				// getAuthCode true fetches a captcha image for the given partyId, which the
				// handler then shows for input.
				if(bundle.containsKey("getAuthCode"))
				{
					boolean isAcode = bundle.getBoolean("getAuthCode");
					String partyId = bundle.getString("partyId");
					if(isAcode)
					{
						getAuthCodeBuffer(partyId);
					}
				}
			}
			// Order matters: refreshSettingInfo must set isSaveUserInfo and url first, because
			// backfillLoginInfo reads the flag and may replace url with the last user's server.
			refreshSettingInfo();
			backfillLoginInfo(); // 回填登录信息
			// Only the server url is passed here; every other setting argument is null.
			MServerSettingInfoDAO.getInstance().setInitInfo(getFilesDir(), null, null, null, null, null, null, null, null, null, null, url);
			if(isPush) // 如果推送到机器上了,而且要显示选择用户信息的列表框
			{
				List<Map<String, Object>> existUserInfoList = MServerSettingInfoDAO.getInstance().getExistUserInfo(getFilesDir());
 				// With exactly two stored entries, the one at index 1 is used to log in at once
 				// and the form is skipped; with more than two, the account chooser opens under
 				// request code 1. Any other count falls through to the normal form.
 				if(existUserInfoList.size() == 2)
				{
 					Map<String, Object> userInfo = existUserInfoList.get(1);
 					String url = String.valueOf(userInfo.get("url"));
					String partyId = String.valueOf(userInfo.get("partyId"));
					String userId = String.valueOf(userInfo.get("userId"));
					String password = String.valueOf(userInfo.get("password"));
					login(url, partyId, userId, password, "", false);
					return;
				}
 				if(existUserInfoList.size() > 2)
 				{
 					Intent intent1 = new Intent(ActivityLogin.this, ActivityExistUserInfo.class);
					startActivityForResult(intent1, 1);
					return;
 				}
			}
			// Submit handler: partyId and userId are trimmed but the password is not, so spaces in
			// a password are kept.
			View.OnClickListener onClickListener = new View.OnClickListener()
			{
				public void onClick(View view)
				{	
					// Clears the stored cookies before every attempt, so each login starts without
					// a previous session's cookies.
					MServerJsonDAO.setCookieStore(null);
					// 获取编辑框的值
					String partyId = partyIdTextView.getText().toString().trim();
					String userId = userIdTextView.getText().toString().trim();
					String password = passwordTextView.getText().toString();
					// 如果编辑框没有值，则给出提示
					if (partyId.equals(""))
					{
						Toast toast = Toast.makeText(getApplicationContext(), "会员名不能为空!", Toast.LENGTH_SHORT);
						toast.show();
					}
					else if (userId.equals(""))
					{
						Toast toast = Toast.makeText(getApplicationContext(), "用户名不能为空!", Toast.LENGTH_SHORT);
						toast.show();
					}
					else if("1".equals(isDigitalCert)) // 如果使用数字证书
					{
						doAuth(partyId, userId, password);
					}
					else
					{
						login(url, partyId, userId, password, "", false);
					}
				}
			};
			loginButton.setOnClickListener(onClickListener);
			// 设置Menu按钮响应处理事件
			Button menuButton = (Button) findViewById(R.id.menuButton);
			menuButton.setOnClickListener(new View.OnClickListener()
			{
			// 点击事件处理方法
				public void onClick(View v)
				{
					// 弹出menu菜单
					openOptionsMenu();
				}
			});
		}
		catch (Exception e)
		{
			e.printStackTrace();
			new AlertDialog.Builder(this).setTitle("提示信息").setMessage(e.toString()).setNeutralButton("关闭", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dlg, int which)
				{
					finish();
				}
			}).show();
		}
	}

	/**
	 * Copies every setting from the settings DAO into this activity's fields; also called after
	 * the settings screen returns OK.
	 */
	public void refreshSettingInfo()
	{
		isSaveUserInfo = MServerSettingInfoDAO.getInstance().getSaveUserInfo();
		isSavepsd = MServerSettingInfoDAO.getInstance().getSavePsd();
		isAutoLogin =  MServerSettingInfoDAO.getInstance().getAutoLogin();
		isHD =  MServerSettingInfoDAO.getInstance().getHD();
		isVibrated = MServerSettingInfoDAO.getInstance().getVibrated();
		// Vibration feedback is 40 when the setting is "1"; any other value gives 0.
		if(isVibrated.equals("1"))
		{
			MClientFunction.setVibrateTime(40);	
		}
		else
		{
			MClientFunction.setVibrateTime(0);	
		}
		isLbs = MServerSettingInfoDAO.getInstance().getLbs();
		isGridMenu =  MServerSettingInfoDAO.getInstance().getGridMenu();
		Log.i("test", "Login------------>"+isGridMenu);
		isDigitalCert =  MServerSettingInfoDAO.getInstance().getDigitalCert();
		skinStyle =  MServerSettingInfoDAO.getInstance().getSkinStyle();
		msgInterval =  MServerSettingInfoDAO.getInstance().getMsgInterval();
		// This url is the default server; backfillLoginInfo and the chooser or demo results may
		// replace it.
		url =  MServerSettingInfoDAO.getInstance().getUrl();
	}
	
	private void backfillLoginInfo() // 回填登录信息
	{
		// Pre-fills the form from the last saved user, only when saving user info is set to "1";
		// each value, and the url, is applied only if its key is present.
		Map lastUserInfo = MServerSettingInfoDAO.getInstance().getLastUserInfo(getFilesDir());
		// 需要保存用户信息,则显示相关数据
		if(isSaveUserInfo.equals("1"))
		{
			if(lastUserInfo.containsKey("partyId"))
			{
				partyIdTextView.setText(lastUserInfo.get("partyId").toString());
			}
			if(lastUserInfo.containsKey("userId"))
			{
				userIdTextView.setText(lastUserInfo.get("userId").toString());
			}
			if(lastUserInfo.containsKey("password"))
			{
				passwordTextView.setText(lastUserInfo.get("password").toString());
			}
			if(lastUserInfo.containsKey("url"))
			{
				url = lastUserInfo.get("url").toString();
			}
		}
	}
	
	/**
	 * Plays the click feedback before the default options menu opens; the menu button in onCreate
	 * comes through here too.
	 */
	public void openOptionsMenu()
	{
		MClientFunction.notifyClicked(this);
		super.openOptionsMenu();
	}
	
	protected void onResume()
	{
		super.onResume();
		// Runs on every resume, so a fixed party id from resources overwrites whatever is in the
		// field.
		String defPartyId = MClientFunction.getStrResById(ActivityLogin.this, R.string.partyId);
		if(defPartyId != null)
		{
			partyIdTextView.setText(defPartyId);
		}
		// Clears the current party id while the login screen is showing.
		MClientFunction.setCurrentPartyId(null);	
	}

	/**
	 * 登录客户端
	 * @param url 登录服务器地址
	 * @param partyId 登录会员名
	 * @param userId 登录用户名
	 * @param password 登录用户密码
	 * */
	private void login(String url, final String partyId, final String userId, final String password, String authCode, boolean isDemo)
	{
		// 检查网络类型,非wifi时只允许联通接入点
		try {
			// Network check: with an active non-wifi network, the lowercased extra info must be
			// one of the four listed APN names, or an alert is shown and login stops. No active
			// network, wifi, or an exception thrown inside this check all let login continue.
			String currVersion=Build.VERSION.SDK;
            Log.v("version",currVersion);
	        
		        Log.v("apn", "ok");
		        
		        ConnectivityManager cm=(ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		        NetworkInfo  info = cm.getActiveNetworkInfo();
		        System.out.println("info============="+info);
		        if(info==null)
		        {
		        	 System.out.println("1111111111111111111111");
		        
		        }else
		        {
		        	//判断是否wifi
		        	String typeName=info.getTypeName().toLowerCase();
		            if(typeName.equals("wifi")){
		            	System.out.println("22222222222222222222222222"+typeName);
		            }else
		            {
		            	 //否则apn
		                String typeName1 =info.getExtraInfo().toLowerCase();
		                System.out.println("网络类型========="+typeName1);
		                if ( "3gnet".equals(typeName1)
								|| "3gwap".equals(typeName1)
								|| "uniwap".equals(typeName1)
								|| "uninet".equals(typeName1)) {
		                	System.out.println("333333333333333333333333333联通");
						}
		                else {
		                	// The dialog's button does nothing; the early return below is what
		                	// blocks the login.
		                	new AlertDialog.Builder(this).setTitle("提示").setMessage("非联通用户无法登陆！")
							.setNeutralButton("确定", new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dlg, int which)
								{
									
								}
							}).show();
						return;	
						}
		                
					}  
		        }
	        
	        
		} catch (Exception e) {
			  Log.v("apn", "error1");
			e.printStackTrace();
		}
	        Log.v("apn", "ok3"); 
	    
	        //获取手机平台相关信息
			TelephonyManager telMgr = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
			// Device id and SIM serial are sent with the login; a null device id is sent as an
			// empty string.
			final String imei = telMgr.getDeviceId();
			final String imsi = telMgr.getSimSerialNumber();
			final String phoneNum = telMgr.getLine1Number();
			Log.v("apn", "ok4"); 
			// Platform info is "simSerial,phoneNumber", or null without a SIM serial, which is
			// then sent as "". Example: serial "S1" with no line number gives "S1,".
			final String userPlatInfo = imsi==null?null:new StringBuilder(imsi).append(",").append(phoneNum==null?"":phoneNum).toString();

			MClientFunction.notifyClicked(this); //播放声音
			// Sets the server url in the settings DAO before the request, with every other setting
			// argument null.
			MServerSettingInfoDAO.getInstance().setInitInfo(getFilesDir(), null, null, null, null, null, null, null, null, null, null, url);		
			// The progress dialog is dismissed in onError and on both success branches.
			MClientProgressDialog.show(ActivityLogin.this, "正在登录...", false, null);
			// 登录请求客户端返回一个Json串构成的返回信息
			MServerDAO.getInstance().loginAsync(partyId, userId, password, imei==null?"":imei, userPlatInfo==null?"":userPlatInfo, authCode, new DAOAsyncListener()
			{	
				public void onSuccess(DAOReturnObject returnObject)
				{
					// Focus set in onCreate or onActivityResult is cleared once the server
					// answers.
					loginButton.setFocusableInTouchMode(false);
					loginButton.clearFocus();
					Map<String, Object> res = (Map<String, Object>)returnObject.getReturnObject();
					setLoginStatus(partyId, userId, res);
					// An "nck" value of "1" means the server wants a captcha: no menu opens, and
					// the image fetch leads to the handler's dialog, which calls login again with
					// the typed code.
					if(res.get("nck")!=null && "1".equals(res.get("nck")))
					{
						MClientProgressDialog.dismiss();
						getAuthCodeBuffer(partyId);
					}
					else
					{
						// Loads stored cache for this url, party and user, passing the server's
						// "ldt" value.
						MServerCacheDAO.getInstance().loadCacheFromStore(getFilesDir(), (String)res.get("ldt"), url, partyId, userId);
						Intent intent = null;
						// A grid-menu setting of "1" picks ActivityGridMenu; any other value picks
						// ActivityGridMenu2.
						if(isGridMenu.equals("1"))
						{
							intent = new Intent(ActivityLogin.this, ActivityGridMenu.class);					
						}
						else
						{
							intent = new Intent(ActivityLogin.this, ActivityGridMenu2.class);
						}
						// The push target and flag travel on to the menu activity.
						intent.putExtra("url", (HashMap<String, Object>)actionUrl);
						intent.putExtra("isPush", isPush);
						ArrayList<Map<String, Object>> apps = (ArrayList<Map<String, Object>>)res.get("app");
						ArrayList<Map<String, Object>> sct = (ArrayList<Map<String, Object>>)res.get("sct");
						if(returnObject.getReturnObject() != null && !returnObject.getReturnObject().equals(""))
						{
							intent.putExtra("menuList", apps);
						}
						else
						{
							intent.putExtra("menuList", "");
						}
						// 有快捷跳转项时添加快捷跳转栏
						if(sct != null && sct.size() > 0)
						{
							// Shortcut state from "sct": 5 entries set bar and more-item true; 3
							// entries set bar true and more-item false; null or empty clears all
							// three.
							shortcutField = sct;
							hasShortcutBar = true;
							// 该用户配置了四个以上快捷跳转项(显示更多项菜单项)
							if(sct.size() > 4)
		 					{
								hasMoreShortcutItem = true;
		 					}
							else
							{
								hasMoreShortcutItem = false;
							}
						}
						else
						{
							shortcutField = null;
							hasShortcutBar = false;
							hasMoreShortcutItem = false;
						}
						//保存用户登录信息
						MServerSettingInfoDAO.getInstance().addUserInfo(getFilesDir(), url, partyId, userId, password, "1", "0");
						EditText partyIdTextView = (EditText)findViewById(R.id.partyId);
						EditText userIdTextView = (EditText)findViewById(R.id.userId);
						EditText passwordTextView = (EditText)findViewById(R.id.password);
						
						// 不需要保存用户信息,则清除相关数据
						if(isSaveUserInfo.equals("0") || isDemo)
						{
							partyIdTextView.setText("");
							userIdTextView.setText("");
							passwordTextView.setText("");
						}
						// 不需要保存密码,则清除相关数据
						if(isSavepsd.equals("0"))
						{
							passwordTextView.setText("");
						}
						intent.putExtra("isApp", true);
						intent.putExtra("title","首页");
				        // Request code 0: the menu activity's logout or exit result is handled in
				        // onActivityResult.
				        startActivityForResult(intent, 0);
						MClientProgressDialog.dismiss();
						/** 记录用户登陆信息*/
						//获取手机平台相关信息
						TelephonyManager telMgr = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
						final String imei = telMgr.getDeviceId();
						final String imsi = telMgr.getSimSerialNumber();
						String version = getResources().getString(R.string.version);
						String s = "Build";
						// Keeps the text after the last "Build" in the version string. Example:
						// "1.2 Build345" gives "345"; with no "Build", lastIndexOf is -1 and the
						// cut starts at index 4.
						version = version.substring(version.lastIndexOf(s)+s.length(), version.length());
						// Sends the login record asynchronously with no listener, so its outcome
						// does not affect the screen.
						MServerDAO.getInstance().sendLoginInfoAsync(partyId, userId, url, imei, imsi,version);
						if("0".equals(msgInterval))
						{
						}
					}
				}
	
				// Login failures show the server's message and leave the form as it was for a
				// retry.
				public void onError(DAOReturnObject returnObject)
				{	Log.v("apn", "onError");
					MClientProgressDialog.dismiss();
					loginButton.clearFocus();
					new AlertDialog.Builder(ActivityLogin.this).setTitle(R.string.alert_info).setMessage(returnObject.getReturnMessage()).setNeutralButton("确定", new DialogInterface.OnClickListener() 
					{
						public void onClick(DialogInterface dlg, int which) 
						{
						}

					}).show();
				}
				
				public void setProgressMessage(String message)
				{
					Log.v("apn", "setProgressMessage");
					MClientProgressDialog.setMessage(message);
				}
			});	
	}
	
	/**
	 * Fetches the captcha image; on success the bytes are posted to handler, which decodes them
	 * and builds the input dialog.
	 */
	private void getAuthCodeBuffer(String partyId)
	{
		MClientProgressDialog.show(ActivityLogin.this, "正在获取验证码...", false, null);
		MServerDAO.getInstance().getLoginAuthCodeAsync(partyId, new DAOAsyncListener()
		{
			public void onSuccess(DAOReturnObject returnObject)
			{
				// The bytes travel as Message.obj; handler calls buffer.length on them.
				byte[] buffer = (byte[])returnObject.getReturnObject();
				Message message = new Message();
				message.obj = buffer;
				handler.sendMessage(message);
				MClientProgressDialog.dismiss();
			}

			public void onError(DAOReturnObject returnObject)
			{
				MClientProgressDialog.dismiss();
				new AlertDialog.Builder(ActivityLogin.this).setTitle(R.string.alert_info).setMessage(returnObject.getReturnMessage()).setNeutralButton("确定", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dlg, int which)
					{
					}
				}).show();
			}
		});
	}
	
	/**
	 * Certificate step ahead of login: reads the stored PIN and the import flag, sets the server
	 * url, then asks for authentication.
	 */
	private void doAuth(final String partyId, final String userId, final String password)
	{
		MClientProgressDialog.show(ActivityLogin.this, "正在读取证书信息...", false, null);
		String p12CerPIN = MServerSettingInfoDAO.getInstance().getP12PIN(ActivityLogin.this);
		boolean hasImporCert = MServerSettingInfoDAO.getInstance().hasImportCert(ActivityLogin.this); // 是否已导入证书
		MServerSettingInfoDAO.getInstance().setInitInfo(getFilesDir(), null, null, null, null, null, null, null, null, null, null, url);	
		MServerDAO.getInstance().getAuthentication(hasImporCert, p12CerPIN, new DAOAsyncListener()
		{
			public void onSuccess(DAOReturnObject returnObject)
			{
				MClientProgressDialog.dismiss();
				// Only CODE_OK marks the certificate as imported and goes on to login; any other
				// code just closes the progress dialog.
				if(returnObject.getReturnCode() == DAOReturnObject.CODE_OK)
				{
					MServerSettingInfoDAO.getInstance().setImportCert(ActivityLogin.this, true);
					login(url, partyId, userId, password, "", false);
				}
			}
			
			public void onError(DAOReturnObject returnObject)
			{
				MClientProgressDialog.dismiss();
				loginButton.clearFocus();
				new AlertDialog.Builder(ActivityLogin.this).setTitle(R.string.alert_info).setMessage(returnObject.getReturnMessage()).setNeutralButton("确定", new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface dlg, int which) 
					{
					}

				}).show();
			}
			
			public void setProgressMessage(String message)
			{
				MClientProgressDialog.setMessage(message);
			}
		});
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy()
	{
		// Finishes, then asks the ActivityManager to restart this app's package before the base
		// teardown.
		finish();
		ActivityManager activityManager = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
		activityManager.restartPackage(this.getPackageName());
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// The order values 0 to 5 match the item ids, so entries show in the same order as the
		// constants.
		menu.add(0, ITEM0, 0, "已有帐号").setIcon(android.R.drawable.ic_menu_more);
		menu.add(0, ITEM1, 1, "高级设置").setIcon(android.R.drawable.ic_menu_preferences);
		menu.add(0, ITEM2, 2, "应用体验").setIcon(android.R.drawable.ic_menu_send);
		menu.add(0, ITEM3, 3, "流量统计").setIcon(android.R.drawable.ic_menu_share);
		menu.add(0, ITEM4, 4, "清除缓存").setIcon(android.R.drawable.ic_menu_delete);
		menu.add(0, ITEM5, 5, "关于").setIcon(android.R.drawable.ic_menu_info_details);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		MClientFunction.notifyClicked(ActivityLogin.this);	// 声音、震动提示
		// Request codes 1, 2 and 3 here match cases 1, 2 and 3 of onActivityResult.
		switch (item.getItemId())
		{
			case ITEM0:	// 已有帐号按钮					
					Intent intent1 = new Intent(ActivityLogin.this, ActivityExistUserInfo.class);
					startActivityForResult(intent1, 1);
			break;
			
			case ITEM1:	// 高级设置按钮					
					Intent intent2 = new Intent(ActivityLogin.this, ActivitySetting.class);
					startActivityForResult(intent2, 2);
			break;
			
			case ITEM2:	// 应用体验按钮
					Intent intent3 = new Intent(ActivityLogin.this, ActivityDemo.class);
					startActivityForResult(intent3, 3);
			break;
			
			case ITEM3:	// 流量统计按钮
					// Counters for the current session next to the stored totals; a missing "req"
					// or "res" key counts as 0.
					int currentReq = MClientFunction.getReqCurrentStream();
					int currentRes = MClientFunction.getResCurrentStream();
					Map<String, Integer> streamMap = MServerSettingInfoDAO.getInstance().getStreamInfo(MClientFunction.getFileDir());
					int req = 0;
					int res = 0;
					if(streamMap.containsKey("req"))
					{
						req = streamMap.get("req");
					}
					if(streamMap.containsKey("res"))
					{
						res = streamMap.get("res");
					}
					LinearLayout linealayoutStream = UICreator.createCurrentStreamView(ActivityLogin.this, req, res, currentReq, currentRes);
					new AlertDialog.Builder(ActivityLogin.this).setTitle("        流量统计").setView(linealayoutStream).setNeutralButton("确定", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dlg, int which)
						{
						}
					}).setNegativeButton("清空", new DialogInterface.OnClickListener()
					{
						// Clear resets the current counters and deletes the stored "stream.info"
						// file when it exists.
						public void onClick(DialogInterface dlg, int which)
						{
							File fileStream = new File(MClientFunction.getFileDir(), "stream.info");
							MClientFunction.clearCurrentStream();
                            if(fileStream.exists())
                            {
                            	  fileStream.delete();
                            }
						}
					}).show();
			break;
			
			case ITEM4:	// 清除缓存按钮
					// Resets the traffic counters and deletes the cache and files directories'
					// contents; the mkdir after it makes sure the files directory exists.
					MClientFunction.clearCurrentStream();
					MServerCacheDAO.getInstance().deleteAllFiles(getCacheDir()); // 清除cacheDir下所有缓存文件
					MServerCacheDAO.getInstance().deleteAllFiles(getFilesDir());
					getFilesDir().mkdir();
			break;
			
			case ITEM5:	// 关于按钮
					LinearLayout linealayoutAbout = UICreator.createAboutInfoView(ActivityLogin.this);
					
					//获取手机平台相关信息
					TelephonyManager telMgr = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
					// Device id and SIM serial are shown in a second dialog opened by the about
					// box's negative button.
					String imei = telMgr.getDeviceId();
					String imsi = telMgr.getSimSerialNumber();
					final LinearLayout linealayoutTel = UICreator.createTelInfoView(ActivityLogin.this, imei, imsi);
					
					String appName = "     "+getResources().getString(R.string.app_name);
					new AlertDialog.Builder(ActivityLogin.this).setTitle(appName).setView(linealayoutAbout).setIcon(R.drawable.mclient_about).setNeutralButton("确定", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dlg, int which)
						{
						}
					}).setNegativeButton("手机信息", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dlg, int which)
						{	
							new AlertDialog.Builder(ActivityLogin.this).setTitle("     手机信息").setView(linealayoutTel).setIcon(R.drawable.mclient_about).setNeutralButton("确定", new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dlg, int which)
								{
								}
							}).show();
						}
					}).show();
			break;
		}
		return true;	
	}
		
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// When certificate login is on, Back calls CCITUtil.Finalize before the default key
		// handling.
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			String isDigitalCert = MServerSettingInfoDAO.getInstance().getDigitalCert();
			if(isDigitalCert.equals("1"))
			{
				CCITUtil.Finalize();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Cases fall through when the result code does not match. Example: request 2 with
		// RESULT_CANCELED fails case 2's RESULT_OK check, then case 3's, and reaches break without
		// doing anything.
		switch (requestCode)
		{
			case 0:
				// Logout from the menu: refill the form, then run the same disable, clear cache,
				// stop service and logout sequence as onCreate, with the button enabled again in
				// either callback.
				if(resultCode == ACTIVITY_RESULT_CODE_LOGOUT)
				{
					backfillLoginInfo(); // 回填登录信息
					loginButton.setEnabled(false);
					loginButton.setFocusableInTouchMode(true);
					loginButton.requestFocus();
					MServerCacheDAO.getInstance().deleteAllFiles(getCacheDir()); // 清除cacheDir下所有缓存文件
					stopService(new Intent(this, ServicePopMessage.class));
					MServerDAO.getInstance().logout(new DAOAsyncListener()
					{
						public void onSuccess(DAOReturnObject returnObject)
						{
							loginButton.setEnabled(true);
							loginButton.setFocusableInTouchMode(false);
							loginButton.clearFocus();
						}
						
						public void onError(DAOReturnObject returnObject)
						{
							loginButton.setEnabled(true);
							loginButton.setFocusableInTouchMode(false);
							loginButton.clearFocus();
						}
						
						public void setProgressMessage(String message)
						{
						}
					});	
					break;
				}
				// Exit: clear cache, finish, send an asynchronous logout with empty callbacks,
				// wait 200 ms on this thread, restart the package, then finalize the certificate
				// when certificate login is on.
				if(resultCode == ACTIVITY_RESULT_CODE_EXIT)
				{
					MServerCacheDAO.getInstance().deleteAllFiles(getCacheDir()); // 清除cacheDir下所有缓存文件
					finish();
					MServerDAO.getInstance().logout(new DAOAsyncListener() // 通知服务端客户端主动清除登录信息
					{
						public void onSuccess(DAOReturnObject returnObject)
						{
						}
						
						public void onError(DAOReturnObject returnObject)
						{
						}
						
						public void setProgressMessage(String message)
						{
						}
					});
					// 延迟200毫秒
					try
					{
						Thread.sleep(200);
					}
					catch(InterruptedException e)
					{
						e.printStackTrace();
					}
					ActivityManager activityManager = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
					activityManager.restartPackage(this.getPackageName());
					String isDigitalCert = MServerSettingInfoDAO.getInstance().getDigitalCert();
					if(isDigitalCert.equals("1"))
					{
						CCITUtil.Finalize();
					}
					break;
				}
				// fall through
			
			case 1: // 已有用户
					// An account picked in the chooser fills the form and becomes the server url;
					// no login starts until the user submits.
					if(resultCode == Activity.RESULT_OK)
					{
						Bundle bundle = data.getExtras();
						String url = bundle.getString("url");
						String partyId = bundle.getString("partyId");
						String userId = bundle.getString("userId");
						String password = bundle.getString("password");
						EditText partyIdTextView = (EditText)findViewById(R.id.partyId);
						EditText userIdTextView = (EditText)findViewById(R.id.userId);
						EditText passwordTextView = (EditText)findViewById(R.id.password);
						partyIdTextView.setText(partyId);
						userIdTextView.setText(userId);
						passwordTextView.setText(password);
						this.url = url;
						break;
					}
					// fall through
			
			case 2: // 高级设置
					// After settings return OK, the backgrounds and login button are rebuilt and
					// all setting fields are read again.
					if(resultCode == Activity.RESULT_OK)
					{
						UICreator.setLoginBodybackground(ActivityLogin.this);
						UICreator.setLoginTableBackground(ActivityLogin.this);
						UICreator.setLoginLineBackground(ActivityLogin.this);
						loginButton = UICreator.createLoginButton(this, false);
						refreshSettingInfo();
						break;
					}
					// fall through
			
			case 3: // 应用体验
					// A demo account fills the form and logs in at once with isDemo true, so the
					// fields are blanked after a successful login.
					if(resultCode == Activity.RESULT_OK)
					{
						Bundle bundle = data.getExtras();
						String url = bundle.getString("url");
						String partyId = bundle.getString("partyId");
						String userId = bundle.getString("userId");
						String password = bundle.getString("password");
						partyIdTextView.setText(partyId);
						userIdTextView.setText(userId);
						passwordTextView.setText(password);
						this.url = url;
						// Unlike other calls, this one passes every current setting together with
						// the demo url.
						MServerSettingInfoDAO.getInstance().setInitInfo(getFilesDir(), isSaveUserInfo, isSavepsd, isAutoLogin, isHD, isVibrated, isLbs, isGridMenu, isDigitalCert, skinStyle, msgInterval, url);	
						loginButton.setFocusableInTouchMode(true);
						loginButton.requestFocus();
						if("1".equals(isDigitalCert)) // 如果使用数字证书
						{
							doAuth(partyId, userId, password);
						}
						else
						{
							login(url, partyId, userId, password, "",true);	
						}
					}
			break;
			
			default:
			break;
		}
	}
	
	/**
	 * Receives captcha bytes from getAuthCodeBuffer; the no-argument Handler uses the looper of
	 * the thread that constructed the activity.
	 */
	Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			byte[] buffer = (byte[]) msg.obj;
			Bitmap bitmap = BitmapFactory.decodeByteArray(buffer, 0, buffer.length);
			final LinearLayout linealayout = UICreator.createAuthCodeDialogView(ActivityLogin.this, bitmap);
			// The code input is looked up by id 1000 inside the layout built by
			// createAuthCodeDialogView.
			final EditText editText = (EditText) linealayout.findViewById(1000);
			AlertDialog.Builder builder = new AlertDialog.Builder(ActivityLogin.this);
			// 设置对话框标题
			builder.setTitle("登录验证").setView(linealayout).setPositiveButton("确定", new DialogInterface.OnClickListener()
			{
				// OK reads the current form values and the url field, then calls login again with
				// the typed code; Cancel just closes the dialog.
				public void onClick(DialogInterface dialog, int which)
				{
					String authCode = editText.getText().toString().trim();
					String partyId = partyIdTextView.getText().toString().trim();
					String userId = userIdTextView.getText().toString().trim();
					String password = passwordTextView.getText().toString();
					login(url, partyId, userId, password, authCode, false);
				}

			});
			builder.setNegativeButton("取消", new AlertDialog.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
				}
			});
			builder.show();
		}
	};
}
