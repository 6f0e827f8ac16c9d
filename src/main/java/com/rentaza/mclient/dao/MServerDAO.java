/*
 * Runs each server call on a new background thread and delivers the result to a DAOAsyncListener
 * on the main thread. Most calls build a parameter map with params, pass it to
 * MServerJsonDAO.request and hand the DAOReturnObject to answer. answer posts onSuccess for code 0
 * and onError for any other code. The authorization-code image is fetched with the raw post
 * instead. getAuthentication loads the client certificate and installs an SSL socket factory that
 * later HTTPS requests use. MServerJsonDAO.post is synchronized, so requests started together
 * still run one after another.
 */
package com.rentaza.mclient.dao;

import android.os.Handler;
import android.os.Looper;

import com.rentaza.mclient.common.MClientFunction;

import java.io.File;
import java.io.FileInputStream;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * 服务端访问：每个请求在后台线程执行，结果回到主线程的listener
 */
public class MServerDAO {

	public static final String CERT_FILE = "client.p12";

	private static MServerDAO instance = null;

	/**
	 * Bound to the main looper, so posted callbacks run on the UI thread whichever thread calls
	 * answer.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	public static synchronized MServerDAO getInstance() {
		if (instance == null) {
			instance = new MServerDAO();
		}
		return instance;
	}

	/**
	 * Arguments alternate key and value. An odd count throws ArrayIndexOutOfBoundsException and a
	 * non-String key throws ClassCastException. Example: params("id", "7") gives {id=7}.
	 */
	private Map<String, Object> params(Object... keyValues) {
		Map<String, Object> map = new HashMap<String, Object>();
		for (int i = 0; i < keyValues.length; i += 2) {
			map.put((String) keyValues[i], keyValues[i + 1]);
		}
		return map;
	}

	private void answer(final DAOReturnObject returnObject, final DAOAsyncListener listener) {
		// A null listener drops the result, as happens for sendLoginInfoAsync.
		if (listener == null) {
			return;
		}
		handler.post(new Runnable() {
			public void run() {
				if (returnObject.getReturnCode() == DAOReturnObject.CODE_OK) {
					listener.onSuccess(returnObject);
				} else {
					listener.onError(returnObject);
				}
			}
		});
	}

	private void requestAsync(final String action, final Map<String, Object> params, final DAOAsyncListener listener) {
		new Thread() {
			public void run() {
				// request catches exceptions and returns them as CODE_ERROR results, so this
				// thread ends normally.
				answer(MServerJsonDAO.request(action, params), listener);
			}
		}.start();
	}

	public void loginAsync(String partyId, String userId, String password, String imei, String imsi, String authCode,
			DAOAsyncListener listener) {
		requestAsync("login", params("partyId", partyId, "userId", userId, "password", password, "imei", imei,
				"imsi", imsi, "authCode", authCode), listener);
	}

	public void logout(DAOAsyncListener listener) {
		requestAsync("logout", params(), listener);
	}

	/**
	 * 返回授权码图片(PNG)的字节
	 */
	public void getLoginAuthCodeAsync(final String partyId, final DAOAsyncListener listener) {
		new Thread() {
			public void run() {
				try {
					// The reply is raw image bytes rather than JSON, so post is used directly and
					// any failure is wrapped by transportError.
					byte[] image = MServerJsonDAO.post("authcode", params("partyId", partyId));
					answer(new DAOReturnObject(DAOReturnObject.CODE_OK, "", image), listener);
				} catch (Exception e) {
					answer(MServerJsonDAO.transportError(e), listener);
				}
			}
		}.start();
	}

	public void getMenuOfAppAsync(String appId, DAOAsyncListener listener) {
		requestAsync("appmenu", params("id", appId), listener);
	}

	public void getSubMenuAsync(String menuId, DAOAsyncListener listener) {
		requestAsync("submenu", params("id", menuId), listener);
	}

	/**
	 * 返回记录数(String)
	 */
	public void getListSizeAsync(String dataObjectName, String layout, List queryFilter, DAOAsyncListener listener) {
		requestAsync("listsize", params("dto", dataObjectName, "layout", layout, "qflt", queryFilter), listener);
	}

	/**
	 * 返回 {"rl":记录列表,"tp":总页数}
	 */
	public void getListDataAsync(String dataObjectName, String layout, List queryFilter, int page, DAOAsyncListener listener) {
		// page is autoboxed into the map and sent as a JSON number.
		requestAsync("listdata", params("dto", dataObjectName, "layout", layout, "qflt", queryFilter, "page", page), listener);
	}

	public void modifyPasswordAsync(String oldPassword, String newPassword, DAOAsyncListener listener) {
		requestAsync("modifypwd", params("opwd", oldPassword, "npwd", newPassword), listener);
	}

	public void sendLoginInfoAsync(String partyId, String userId, String url, String imei, String imsi, String version) {
		requestAsync("logininfo", params("partyId", partyId, "userId", userId, "url", url, "imei", imei, "imsi", imsi,
				"version", version), null);
	}

	/**
	 * 双向认证：用PIN打开文件目录中的客户端证书(PKCS#12)，供HTTPS连接使用
	 */
	public void getAuthentication(boolean hasImportCert, final String p12PIN, final DAOAsyncListener listener) {
		new Thread() {
			public void run() {
				File cert = new File(MClientFunction.getFileDir(), CERT_FILE);
				// Without the certificate file the listener gets CODE_ERROR and no SSL setup
				// happens.
				if (!cert.exists()) {
					answer(new DAOReturnObject(DAOReturnObject.CODE_ERROR, "未找到数字证书", null), listener);
					return;
				}
				try {
					// A null PIN is tried as an empty password.
					char[] pin = p12PIN == null ? new char[0] : p12PIN.toCharArray();
					KeyStore keyStore = KeyStore.getInstance("PKCS12");
					FileInputStream in = new FileInputStream(cert);
					try {
						// load fails for a wrong PIN or a damaged file; in either case the catch
						// below reports one generic error.
						keyStore.load(in, pin);
					} finally {
						in.close();
					}
					KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
					// The same PIN unlocks the private key entries.
					kmf.init(keyStore, pin);
					SSLContext context = SSLContext.getInstance("TLS");
					// Null trust managers and a null random source select the platform defaults,
					// so only the client key is custom.
					context.init(kmf.getKeyManagers(), null, null);
					// Stored statically, so every later HTTPS post uses it until it is replaced.
					MServerJsonDAO.setSSLSocketFactory(context.getSocketFactory());
					answer(new DAOReturnObject(DAOReturnObject.CODE_OK, "", null), listener);
				} catch (Exception e) {
					answer(new DAOReturnObject(DAOReturnObject.CODE_ERROR, "数字证书密码错误或证书无效", null), listener);
				}
			}
		}.start();
	}
}
