/*
 * Checks the server for a newer build and installs it. checkUpdateInfo fetches version JSON on a
 * background thread and compares build numbers, then posts a prompt to the handler it created. The
 * download also runs on a background thread and posts its outcome to that same handler, then
 * offers to open the saved package with the system installer. checkUpdateInfo must run first, on a
 * thread with a looper, because download relies on the handler it creates.
 */
package com.ixvitix.mclient.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;

import com.rentaza.mclient.common.HttpClientUtils;
import com.rentaza.mclient.dao.MServerSettingInfoDAO;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * 版本更新：服务端版本(url设置 + "/beapp/version" 应答 {"version":"... Build<n>","url":安装包地址})
 * 比本地 R.string.version 新时询问，下载到文件目录后提供安装
 */
public class UpdateManager {

	/**
	 * Every download overwrites this one file in the app's files directory.
	 */
	public static final String APK_FILE = "update.apk";

	private Activity activity;
	private Handler handler;

	public UpdateManager(Activity activity) {
		this.activity = activity;
	}

	/**
	 * "2.1 Build 37" gives 37: parsing starts five characters after the last "Build" and the text
	 * is trimmed. Any text that fails to parse gives -1.
	 */
	private static int buildNumber(String version) {
		try {
			return Integer.parseInt(version.substring(version.lastIndexOf("Build") + 5).trim());
		} catch (Exception e) {
			return -1;
		}
	}

	/**
	 * 在调用线程的looper上提示，网络请求在后台线程
	 */
	public void checkUpdateInfo(final String partyId) {
		// new Handler() binds to the calling thread's looper, so dialogs posted here run on that
		// thread.
		handler = new Handler();
		final String url = MServerSettingInfoDAO.getInstance().getUrl();
		new Thread() {
			public void run() {
				try {
					String answer = HttpClientUtils.httpClient(url + "/beapp/version?partyId="
							+ URLEncoder.encode(String.valueOf(partyId), "UTF-8"), null);
					JSONObject info = new JSONObject(answer);
					final String version = info.getString("version");
					final String apkUrl = info.getString("url");
					String local = activity.getResources().getString(R.string.version);
					// Only a strictly higher build prompts. If the local version does not parse
					// (-1), any parsable server build prompts, and if both fail nothing is shown.
					if (buildNumber(version) > buildNumber(local)) {
						handler.post(new Runnable() {
							public void run() {
								showNoticeDialog(version, apkUrl);
							}
						});
					}
				} catch (Exception e) {
					// 没有可用的版本信息
				}
			}
		}.start();
	}

	private void showNoticeDialog(String version, final String apkUrl) {
		new AlertDialog.Builder(activity).setTitle("软件版本更新").setMessage("发现新版本 " + version + "，是否下载更新？")
				.setPositiveButton("下载", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						download(apkUrl);
					}
				}).setNegativeButton("以后再说", null).show();
	}

	private void download(final String apkUrl) {
		final ProgressDialog progress = new ProgressDialog(activity);
		progress.setMessage("正在下载...");
		progress.show();
		final File apk = new File(activity.getFilesDir(), APK_FILE);
		new Thread() {
			public void run() {
				boolean done = false;
				try {
					// The whole package is read into memory and then written in one call.
					byte[] data = HttpClientUtils.readAll(new URL(apkUrl).openStream());
					FileOutputStream out = new FileOutputStream(apk);
					out.write(data);
					out.close();
					done = true;
				} catch (Exception e) {
					e.printStackTrace();
				}
				// A final copy is needed so the posted Runnable can read the outcome.
				final boolean downloaded = done;
				handler.post(new Runnable() {
					public void run() {
						progress.dismiss();
						if (downloaded) {
							showInstallDialog(apk);
						} else {
							new AlertDialog.Builder(activity).setTitle("软件版本更新").setMessage("下载失败")
									.setNeutralButton("确定", null).show();
						}
					}
				});
			}
		}.start();
	}

	private void showInstallDialog(final File apk) {
		new AlertDialog.Builder(activity).setTitle("软件版本更新").setMessage("下载完成，是否安装？")
				.setPositiveButton("安装", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Read permission is granted to all users so the installer, which runs as
						// another app, can read the file from this app's private directory.
						apk.setReadable(true, false);
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
						activity.startActivity(intent);
					}
				}).setNegativeButton("取消", null).show();
	}
}
