/*
 * Blocking GET that returns the whole body as one string, with one fixed text for every failure
 * that callers compare against; it must run off the Android main thread.
 */
package com.jalnebex.util;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 网络请求工具类
 */
public class HttpUtil {
	private static final int CONNECT_TIMEOUT = 5000;// 连接超时（毫秒）
	private static final int READ_TIMEOUT = 8000;// 读取超时（毫秒）

	/**
	 * GET 请求，返回 UTF-8 文本；出现异常或响应码不是 200 时返回 "失败"
	 */
	public static String getRequest(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod("GET");
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			// Any status other than 200, including other 2xx codes, counts as failure and the body
			// is not read.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return "失败";
			}
			InputStream is = conn.getInputStream();
			Reader reader = new InputStreamReader(is, "UTF-8");
			StringBuilder sb = new StringBuilder();
			char[] buffer = new char[1024];
			int len;
			while ((len = reader.read(buffer)) != -1) {
				sb.append(buffer, 0, len);
			}
			reader.close();
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return "失败";
		} finally {
			if (conn != null) {
				// Disconnect runs on every path, including the early non-200 return.
				conn.disconnect();
			}
		}
	}
}
