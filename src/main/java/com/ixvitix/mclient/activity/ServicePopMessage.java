/*
 * Polls in the background on a timer. onStart picks an interval and posts MESG_REQUEST, and
 * msgHandler answers each such message by running AsyncMsgTask and posting the next message
 * updateTimes later; the chain stops when onDestroy removes pending messages. From the second
 * finished task on, login signs in again as the last saved user, refreshes the cache and saved
 * settings, and asks for the notice list. notifyMsgIncoming turns that list's "rl" records into
 * one status bar notification with id 1. The fields url, partyId, userId and password keep the
 * values login last read, so its nested callbacks can reuse them.
 */
package com.ixvitix.mclient.activity;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.rentaza.mclient.common.MClientProgressDialog;
import com.rentaza.mclient.dao.DAOAsyncListener;
import com.rentaza.mclient.dao.DAOReturnObject;
import com.rentaza.mclient.dao.MServerCacheDAO;
import com.rentaza.mclient.dao.MServerDAO;
import com.rentaza.mclient.dao.MServerSettingInfoDAO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ServicePopMessage extends Service {
	private NotificationManager notificationManager;
	private long updateTimes;
	private static final int MESG_REQUEST = 0x01;
	/**
	 * This field is static, so the count of finished tasks is shared by every instance of the
	 * service in the process and is never reset.
	 */
	private static int count = 0; 
	private String url;
	private String partyId = "";
	private String userId = "";
	private String password = "";
	

	@Override
	public void onCreate() {
		super.onCreate();
		//获取通知栏管理器
		notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		// A null intent, which a restarted service can receive, is handled like a missing extra.
		int interval = intent == null ? 0 : intent.getIntExtra("interval", 0);

			// The default is five minutes. Any interval other than 1 or 2, including 0 for a
			// missing extra, polls every 300000 ms; 2 gives 600000 ms.
			updateTimes = 5*60*1000L;
		
		if (interval == 1) {
			updateTimes = 5*60*1000L;
		} else if (interval == 2) {
			updateTimes = 10*60*1000L;
		}

		//发送消息，启动消息轮询服务
		msgHandler.sendEmptyMessage(MESG_REQUEST);
	}

	@Override
	public IBinder onBind(Intent intent) {

		return null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removing the queued message breaks the self-posting chain; id 1 is the only id
		// notifyMsgIncoming posts under.
		msgHandler.removeMessages(MESG_REQUEST);
		if(notificationManager!=null)
		{
			//取消通知栏通知
			notificationManager.cancel(1);
		}
	}
	public class AsyncMsgTask extends AsyncTask<String, String, DAOReturnObject> {

		String ctime;
		String url;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The ctime query parameter is added only when ctime is set.
			if(ctime==null) {
				url = MServerSettingInfoDAO.getInstance().getUrl()+"/beapp/message";
			} else {
				url = MServerSettingInfoDAO.getInstance().getUrl()+"/beapp/message?ctime="+ctime;
			}
		}

		@Override
		protected DAOReturnObject doInBackground(String... params) {
			return null;
		}

		@Override
		protected void onPostExecute(DAOReturnObject result) {
			// The first finished task is only counted: count 0 skips login and becomes 1, so login
			// first runs on the next tick, updateTimes later.
			if(count>0) {
				login();
			}
			count++;
		}

	}

	private Handler msgHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// An AsyncTask can run only once, so every tick makes a fresh one.
			AsyncMsgTask task = new AsyncMsgTask();
			task.execute("");
			//设定延迟消息，每间隔一段时间查询消息
			sendMessageDelayed(obtainMessage(MESG_REQUEST), updateTimes);
		}
	};

	//消息内容显示
	private void notifyMsgIncoming(ArrayList<HashMap<String,String>> recordList)
	{
		// A null or empty list shows nothing. Otherwise the notification carries the record count:
		// three records give the number 3 and text reporting 3 unread messages.
		int count=0;
		if(recordList!=null)
		{
			count=recordList.size();
		}
		if(notificationManager!=null&&count!=0)
		{ 
			//跳转页面
			Intent intent = new Intent(this,ActivityPopMessage.class);
			intent.putExtra("recordList", recordList);
			//创建通知对象
			Notification notification = new Notification();
			notification.flags |=Notification.FLAG_AUTO_CANCEL;
			notification.number=count;
			notification.tickerText="有新消息!";
			notification.icon=R.drawable.mclient_about;//状态栏图标
			notification.defaults=Notification.DEFAULT_SOUND;
			notification.defaults|=Notification.DEFAULT_VIBRATE;
			notification = new Notification.Builder(this).setContentTitle(getResources().getString(R.string.app_name)).setContentText("您有"+count+"条未读消息").setContentIntent(PendingIntent.getActivity(this, 0, intent, 0))
					.setSmallIcon(notification.icon).setTicker(notification.tickerText).setNumber(notification.number).setDefaults(notification.defaults).setAutoCancel(true).build();
			//发出通知
			notificationManager.notify(1, notification);
		}
	}

	private void login() {
		Map lastUserInfo = MServerSettingInfoDAO.getInstance().getLastUserInfo(this.getFilesDir());
		// Keys missing from the saved info leave the previous field values in place.
		if(lastUserInfo.containsKey("url")) {
			url = lastUserInfo.get("url").toString();
		}
		if(lastUserInfo.containsKey("partyId")) {
			partyId = lastUserInfo.get("partyId").toString();
		}
		if(lastUserInfo.containsKey("userId")) {
			userId = lastUserInfo.get("userId").toString();
		}
		if(lastUserInfo.containsKey("password")) {
			password = lastUserInfo.get("password").toString();
		}
		try {
			TelephonyManager telMgr = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
			String imei = telMgr.getDeviceId();
			String imsi = telMgr.getSimSerialNumber();
			// Device and SIM identifiers can be null, and are then sent as empty strings.
			if (imei == null) {
				imei = "";
			}
			if (imsi == null) {
				imsi = "";
			}
			String phone = "";
			MServerDAO.getInstance().loginAsync(partyId, userId,password, imei,imsi, phone,new DAOAsyncListener() {
				@Override
				public void onError(DAOReturnObject returnObject) {
					Log.i("error ", returnObject.toString());
				}
				@Override
				public void onSuccess(DAOReturnObject returnObject) {
					Log.i("onSuccess ", returnObject.toString());
					Map<String, Object> res = (Map<String, Object>) returnObject.getReturnObject();
					// The login reply's ldt value drives the cache reload. After that the
					// credentials are saved again and the device info is reported.
					MServerCacheDAO.getInstance().loadCacheFromStore(getFilesDir(), (String)res.get("ldt"), url,partyId,userId);
					MServerSettingInfoDAO.getInstance().addUserInfo(getFilesDir(), url, partyId, userId,password,"1","0");
					TelephonyManager telMgr = (TelephonyManager) ServicePopMessage.this.getSystemService(Context.TELEPHONY_SERVICE);
					String imei = telMgr.getDeviceId();
					String imsi = telMgr.getSimSerialNumber();
					String version = getResources().getString(R.string.version);
					// Keeps the text after the last "Build", since 5 is that word's length, so
					// "2.1 Build 37" yields " 37". If "Build" is absent, lastIndexOf gives -1 and
					// the cut starts at index 4.
					version = version.substring(version.lastIndexOf("Build")+5,version.length());
					MServerDAO.getInstance().sendLoginInfoAsync(partyId, userId,url, imei,imsi, version);
					MServerDAO.getInstance().getListDataAsync("t_notice", "t_remind_list",null,1, new DAOAsyncListener() {
						@SuppressWarnings("unchecked")
						@Override
						public void onSuccess(DAOReturnObject returnObject) {
							ArrayList<HashMap<String,String>> recordList = new ArrayList<HashMap<String,String>>();
							Map<String, Object> listData = (Map<String, Object>) returnObject.getReturnObject();
							// A null reply shows nothing. Otherwise the "rl" entry is passed on,
							// and notifyMsgIncoming also treats a null list as empty.
							if(listData!=null) {
								recordList = (ArrayList<HashMap<String, String>>) listData.get("rl");
								notifyMsgIncoming(recordList);
							}
							System.out.println(listData);
						}
						@Override
						public void onError(DAOReturnObject returnObject) {
							MClientProgressDialog.dismiss();
						}
						@Override
						public void setProgressMessage(String msg) {
							MClientProgressDialog.setMessage(msg);
						}
					});
				}
				@Override
				public void setProgressMessage(String message) {
				}
			});
		} catch (Exception e1) {
			e1.printStackTrace();
		}

	}
}
