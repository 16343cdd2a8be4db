package com.talvivo.util;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.Map;

/**
 * The one path by which the app talks to its servers. When the system property server.url is set
 * (for example http://127.0.0.1:8080), every URL goes to that scheme, host and port instead,
 * keeping its path and query.
 */
public class HttpUtils {

	public static final String SERVER_URL_PROPERTY = "server.url";
	private static final int TIMEOUT = 20000;

	/**
	 * Sends params form-encoded in the body (POST) or as the query (GET) and returns the response
	 * body. A failure returns its reason as text instead: it contains "timeout" for a timeout and
	 * "Unable to resolve host" for an unknown host, so SearchAndReturnData can retry on them; such
	 * text is no JSON, so searchComm reads it as no answer.
	 */
	public static String submitPostData(String url, Map<String, String> params,
			String encoding, String method) {
		HttpURLConnection conn = null;
		try {
			boolean isGet = "GET".equalsIgnoreCase(method);
			String data = encodeParams(params, encoding);
			String target = toServerUrl(url);
			if (isGet && data.length() > 0) {
				target += (target.indexOf('?') < 0 ? "?" : "&") + data;
			}
			conn = (HttpURLConnection) new URL(target).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setUseCaches(false);
			if (isGet) {
				conn.setRequestMethod("GET");
			} else {
				byte[] body = data.getBytes(encoding);
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded; charset=" + encoding);
				conn.setFixedLengthStreamingMode(body.length);
				OutputStream out = conn.getOutputStream();
				out.write(body);
				out.close();
			}
			int code = conn.getResponseCode();
			if (code < 200 || code >= 300) {
				return "HTTP error " + code + " " + conn.getResponseMessage();
			}
			return readStream(conn.getInputStream(), encoding);
		} catch (SocketTimeoutException e) {
			Log.w("HttpUtils", url, e);
			return "timeout: " + e.getMessage();
		} catch (UnknownHostException e) {
			Log.w("HttpUtils", url, e);
			return "Unable to resolve host \"" + e.getMessage() + "\"";
		} catch (Exception e) {
			Log.w("HttpUtils", url, e);
			return "error: " + e.toString();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * Points url at the server named by the server.url property, keeping its path and query;
	 * returns url unchanged when the property is not set or either URL does not parse.
	 */
	public static String toServerUrl(String url) {
		String server = System.getProperty(SERVER_URL_PROPERTY);
		if (server == null || server.trim().length() == 0 || url == null) {
			return url;
		}
		try {
			URL base = new URL(server.trim());
			URL origin = new URL(url);
			String file = origin.getFile();
			if (file.length() == 0) {
				file = "/";
			}
			return base.getProtocol() + "://" + base.getAuthority() + file;
		} catch (Exception e) {
			Log.w("HttpUtils", "server.url not used for " + url, e);
			return url;
		}
	}

	private static String encodeParams(Map<String, String> params, String encoding)
			throws Exception {
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (entry.getKey() == null) {
					continue;
				}
				if (sb.length() > 0) {
					sb.append('&');
				}
				String value = entry.getValue() == null ? "" : entry.getValue();
				sb.append(URLEncoder.encode(entry.getKey(), encoding)).append('=')
						.append(URLEncoder.encode(value, encoding));
			}
		}
		return sb.toString();
	}

	private static String readStream(InputStream in, String encoding) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		try {
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
		} finally {
			in.close();
		}
		return new String(out.toByteArray(), encoding);
	}
}
