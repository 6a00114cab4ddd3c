/*
 * Sends one JSON POST per call over HttpURLConnection and returns the reply body as UTF-8 text.
 * The two public static timeouts are read on every call, so a change applies to later requests
 * only.
 */
package com.ellato.commons.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HTTP POST of JSON text; the timeouts are in milliseconds and Constants may replace them.
 */
public class HttpClientUtil {

	public static int connectionTimeout = 30000;
	public static int soTimeout = 60000;

	/**
	 * Posts data as UTF-8 JSON and returns the reply body. A status other than 200 throws.
	 */
	public static String postRequest(String url, String data) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(connectionTimeout);
			conn.setReadTimeout(soTimeout);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
			// Opening the output stream connects, so both timeouts must already be set; closing it
			// before getResponseCode finishes the request body.
			OutputStream out = conn.getOutputStream();
			out.write(data.getBytes("UTF-8"));
			out.close();
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				throw new Exception("HTTP状态码异常:" + code);
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int len;
			while ((len = in.read(buf)) != -1) {
				body.write(buf, 0, len);
			}
			in.close();
			return body.toString("UTF-8");
		} finally {
			// Runs after success and after every throw, including the status check.
			conn.disconnect();
		}
	}
}
