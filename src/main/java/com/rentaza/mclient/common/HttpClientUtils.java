/*
 * Sends one HTTP request with a 10 s connect timeout and a 30 s read timeout. It uses GET when
 * params is null and a UTF-8 form POST otherwise, and returns the body decoded as UTF-8. Any
 * non-200 status or exception yields an empty string, so callers cannot tell a failure from an
 * empty body. Other classes also use readAll to drain streams.
 */
package com.rentaza.mclient.common;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 简单的HTTP请求：无参数时GET，有参数时以表单POST；失败时返回空串
 */
public class HttpClientUtils {

	public static String httpClient(String url, Map<String, String> params) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10 * 1000);
			conn.setReadTimeout(30 * 1000);
			if (params != null) {
				StringBuilder form = new StringBuilder();
				for (Map.Entry<String, String> param : params.entrySet()) {
					if (form.length() > 0) {
						form.append('&');
					}
					// Keys and values are URL-encoded; a null value is sent as the text "null"
					// because of String.valueOf.
					form.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
							.append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
				}
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = conn.getOutputStream();
				out.write(form.toString().getBytes("UTF-8"));
				out.close();
			}
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return "";
			}
			return new String(readAll(conn.getInputStream()), "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * 读完并关闭输入流
	 */
	public static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		// read returns -1 at end of stream, which ends the loop.
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toByteArray();
	}
}
