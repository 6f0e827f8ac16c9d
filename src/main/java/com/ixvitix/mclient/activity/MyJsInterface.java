/*
 * Called from page script with a cookie, startVideo asks the video API to turn the page
 * ActivityHtml is showing into a play URL and opens VideoViewBuffer on it. error reports an audio
 * source to the audio API and closes the activity unless the reply is "00000". getVideoUrl is a
 * separate static helper that fetches a URL through the configured proxy. The activity given to
 * the constructor supplies system services and starts or finishes screens, and startVideo writes
 * static fields of ActivityHtml.
 */
package com.ixvitix.mclient.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.rentaza.mclient.common.Constants;
import com.rentaza.mclient.common.HttpClientUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class MyJsInterface{
	private boolean isPlay = false;
	//视频解析接口地址
	private String apiUrl  = Constants.videoApiUrl;
	private Activity activity;
	
	public MyJsInterface(Activity activiy) {
		this.activity = activiy;
	}
	
	public void startVideo(int type,String cookie) {
		//获取栈顶activity
		ActivityManager am = (ActivityManager) activity.getSystemService(Activity.ACTIVITY_SERVICE);
		// Only the first running task is read, and nothing happens unless its top activity's class
		// name contains ActivityHtml.
		ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
		if(cn.getClassName().indexOf("ActivityHtml")!=-1) {
			Map<String,String> parame = new HashMap<String,String>();
			parame.put("url", ActivityHtml.currUrl);
			parame.put("cookie", cookie);
			// The request runs on the calling thread and sends the current page URL and the cookie
			// as parameters.
			String playUrl = HttpClientUtils.httpClient(apiUrl, parame);
			Log.e("playUrl2=================", playUrl);
			// A reply that does not start with the service address opens nothing; before
			// launching, ActivityHtml.isShouldUrlLoading is cleared.
			if(playUrl.startsWith(Constants.serviceUrlNoPort)) {
				ActivityHtml.isShouldUrlLoading = false;
				// Whatever type is, VideoViewBuffer is started with the play URL under the key
				// vidioPath.
				if(type==1) {
					Intent intent=new Intent(activity,VideoViewBuffer.class);
					Bundle bundle=new Bundle();
					bundle.putString("vidioPath",playUrl);
					intent.putExtras(bundle);
					activity.startActivity(intent);
				} else {
					Intent intent=new Intent(activity,VideoViewBuffer.class);
					Bundle bundle=new Bundle();
					bundle.putString("vidioPath",playUrl);
					intent.putExtras(bundle);
					activity.startActivity(intent);
				}
			}
		}
	}
	
	//获取播放地址
	public static String getVideoUrl(String url){  
		// Stays empty unless the server answers 200, so a non-200 status and a caught exception
		// both return an empty string.
		String result = "";
		HttpClient httpclient = new DefaultHttpClient();
		HttpGet httpGet = new HttpGet(url);
		try {
			String proxyHost = Constants.agentServer;
			int proxyPort = Constants.agentPort;
			String userName = "";
			String password = "";
			((DefaultHttpClient) httpclient).getCredentialsProvider().setCredentials(new AuthScope(proxyHost, proxyPort),  
					new UsernamePasswordCredentials(userName, password));
			HttpHost proxy = new HttpHost(proxyHost, proxyPort);  
			httpclient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);  
			HttpResponse response = httpclient.execute(httpGet);
			if(200==response.getStatusLine().getStatusCode()){
				result = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Each call builds a new client, so its connection manager is shut down whether the
			// request succeeded or threw.
			httpclient.getConnectionManager().shutdown();
		}
		return result;
	}
	
	public void error(String audioSrc,String webSit) {

		String apiUrl = Constants.audioApiUrl + "?type=2&webSit="+encodeParam(webSit)+"&audioSrc="+encodeParam(audioSrc);
		String getIsError = HttpClientUtils.httpClient(apiUrl, null);
		io.vov.vitamio.utils.Log.i("======================", apiUrl);
		io.vov.vitamio.utils.Log.i("======================", getIsError);
		// Any reply other than exactly "00000" finishes the host activity.
		if(!getIsError.equals("00000")) {
			activity.finish();
		}
	}

	private static String encodeParam(String value) {
		try {
			// String.valueOf turns a null argument into the text "null". Every Java platform must
			// support UTF-8, so the wrapped exception is not expected.
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
