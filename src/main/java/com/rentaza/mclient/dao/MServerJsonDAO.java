/*
 * Sends JSON POST requests to the configured server URL plus "/beapp/" plus the action name. The
 * session lives in a static cookie store shared by all requests. post serializes the parameter map
 * with JsonUtil, attaches stored cookies and saves the reply's cookies. It also records the sent
 * and received byte counts, both for the current request and in the cumulative stream file.
 * request parses the reply envelope into a DAOReturnObject.
 */
package com.rentaza.mclient.dao;

import com.rentaza.mclient.common.HttpClientUtils;
import com.rentaza.mclient.common.JsonUtil;
import com.rentaza.mclient.common.MClientFunction;

import java.io.IOException;
import java.io.OutputStream;
import java.net.CookieManager;
import java.net.CookieStore;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import org.json.JSONObject;

/**
 * 以JSON方式访问服务端(url设置 + "/beapp/" + action)，保存会话cookie并统计流量
 */
public class MServerJsonDAO {

	private static CookieStore cookieStore;
	private static SSLSocketFactory sslSocketFactory;

	/**
	 * null 清除当前会话
	 */
	public static void setCookieStore(CookieStore store) {
		// Setting null makes the next post start with a new, empty store.
		cookieStore = store;
	}

	static void setSSLSocketFactory(SSLSocketFactory factory) {
		sslSocketFactory = factory;
	}

	/**
	 * 发送请求并返回服务端应答的原始字节
	 */
	public static synchronized byte[] post(String action, Map<String, Object> params) throws Exception {
		if (cookieStore == null) {
			cookieStore = new CookieManager().getCookieStore();
		}
		// A null policy selects the default, which accepts cookies only from the server that set
		// them.
		CookieManager cookieManager = new CookieManager(cookieStore, null);
		URI uri = new URI(MServerSettingInfoDAO.getInstance().getUrl() + "/beapp/" + action);
		HttpURLConnection conn = (HttpURLConnection) uri.toURL().openConnection();
		// The client-certificate factory applies only to HTTPS connections and only after
		// getAuthentication has set it.
		if (conn instanceof HttpsURLConnection && sslSocketFactory != null) {
			((HttpsURLConnection) conn).setSSLSocketFactory(sslSocketFactory);
		}
		conn.setConnectTimeout(10 * 1000);
		conn.setReadTimeout(30 * 1000);
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
		// Copies the Cookie headers the store holds for this URI onto the request.
		for (Map.Entry<String, List<String>> header : cookieManager.get(uri, new HashMap<String, List<String>>()).entrySet()) {
			for (String value : header.getValue()) {
				conn.addRequestProperty(header.getKey(), value);
			}
		}
		// A null map is sent as {}.
		byte[] body = JsonUtil.object2Json(params == null ? new HashMap<String, Object>() : params).toString().getBytes("UTF-8");
		OutputStream out = conn.getOutputStream();
		out.write(body);
		out.close();
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			// A non-200 status becomes an IOException, which request turns into a CODE_ERROR
			// result; cookies and traffic are then not recorded.
			throw new IOException("HTTP " + conn.getResponseCode());
		}
		// Cookies from the reply are saved before the body is read, so they are kept even if
		// reading the body fails.
		cookieManager.put(uri, conn.getHeaderFields());
		byte[] answer = HttpClientUtils.readAll(conn.getInputStream());
		// The counts cover only the UTF-8 body sizes, not headers.
		MClientFunction.setReqCurrentStream(body.length);
		MClientFunction.setResCurrentStream(answer.length);
		MServerSettingInfoDAO.getInstance().addStreamInfo(MClientFunction.getFileDir(), body.length, answer.length);
		return answer;
	}

	/**
	 * 服务端应答 {"rc":返回码,"rm":返回信息,"ro":返回对象}
	 */
	public static DAOReturnObject request(String action, Map<String, Object> params) {
		try {
			JSONObject answer = new JSONObject(new String(post(action, params), "UTF-8"));
			// A missing rc counts as an error and a missing rm gives "". Example:
			// {"rc":0,"ro":{"a":1}} yields code 0, message "" and a HashMap {a=1}.
			return new DAOReturnObject(answer.optInt("rc", DAOReturnObject.CODE_ERROR), answer.optString("rm"),
					JsonUtil.json2Object(answer.opt("ro")));
		} catch (Exception e) {
			return transportError(e);
		}
	}

	static DAOReturnObject transportError(Exception e) {
		// The exception message is appended to a fixed prefix, and every failure uses CODE_ERROR.
		return new DAOReturnObject(DAOReturnObject.CODE_ERROR, "接收数据出错: " + e.getMessage(), null);
	}
}
