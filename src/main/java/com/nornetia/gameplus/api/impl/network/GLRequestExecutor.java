/*
 * Runs a GLRequest over HttpURLConnection on its own daemon thread. doAsync fixes the
 * authentication and environment headers on the calling thread. execute then opens the connection,
 * sends a UTF-8 form body for POST, and reads the reply. It turns a top-level JSON object into a
 * string map through toMap. It calls onSuccess only for status 200 with a parsed map; every other
 * outcome goes to onFailure.
 */
package com.nornetia.gameplus.api.impl.network;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.nornetia.gameplus.GamePlus;
import com.nornetia.gameplus.network.auth.AuthConstants;
import com.nornetia.gameplus.network.auth.AuthCreator;
import com.nornetia.gameplus.network.auth.AuthProvider;
import com.nornetia.gameplus.util.EnvUtil;
import com.nornetia.gameplus.util.ManifestUtil;

import org.apache.http.NameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class GLRequestExecutor {

	/**
	 * In milliseconds, and used for both the connect timeout and the read timeout.
	 */
	private static final int TIMEOUT = 15000;

	/**
	 * 在新的后台线程中执行请求并回调（回调中可以调用 Looper.prepare()）；请求头取调用时的值。
	 */
	public static void doAsync(final GLRequest req) {
		// The headers are built here on the caller's thread, so values such as the sid are those
		// current at the call, not when the thread runs. LinkedHashMap keeps the order in which
		// they are set.
		final Map<String, String> headers = new LinkedHashMap<String, String>();
		// A fresh random seed and its skey are made for every request.
		AuthProvider auth = AuthCreator.create();
		headers.put(AuthConstants.REQUEST_HEADER_VERSION, GamePlus.VERSION);
		headers.put(AuthConstants.REQUEST_HEADER_SID, GamePlus.getUserSid());
		headers.put(AuthConstants.REQUEST_HEADER_GAME_ID, GamePlus.getGameId());
		headers.put(AuthConstants.REQUEST_HEADER_GAME_SEED, auth.getSeed());
		headers.put(AuthConstants.REQUEST_HEADER_GAME_SKEY, auth.getSkey());
		headers.put(AuthConstants.REQUEST_HEADER_LAN, EnvUtil.getLanguage());
		headers.put(AuthConstants.REQUEST_HEADER_MARKET, ManifestUtil.getMarketCode());
		headers.put(AuthConstants.REQUEST_HEADER_SDKID, GamePlus.SDK_ID);
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				execute(req, headers);
			}
		}, "GLRequest");
		// As a daemon thread it does not keep the JVM alive on its own.
		thread.setDaemon(true);
		thread.start();
	}

	private static void execute(GLRequest req, Map<String, String> headers) {
		// -1 stands for "no response"; it is also forced back to -1 when any exception occurs.
		int status = -1;
		Map<String, String> map = null;
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(req.uri).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			for (Map.Entry<String, String> header : headers.entrySet()) {
				setHeader(conn, header.getKey(), header.getValue());
			}
			// The method is compared case-insensitively. Any other value, including "get", leaves
			// the connection at its default GET.
			if ("post".equalsIgnoreCase(req.method)) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				// The body must be written before getResponseCode, which completes the request.
				OutputStream out = conn.getOutputStream();
				out.write(formBody(req).getBytes("UTF-8"));
				out.close();
			}
			status = conn.getResponseCode();
			// Statuses of 400 and above use the error stream, which can be null when there is no
			// body; map then stays null.
			InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
			if (in != null) {
				map = toMap(read(in));
			}
			conn.disconnect();
		} catch (Exception e) {
			// 无回答
			status = -1;
			map = null;
		}

		// For example, 200 with an HTML body gives map null, so onFailure(null) is called. A 404
		// with a JSON object body gives onFailure(map). The callbacks run outside the try, so an
		// exception they throw is not turned into onFailure and stays on this thread.
		if (status == 200 && map != null) {
			req.onSuccess(map);
		} else {
			req.onFailure(map);
		}
	}

	private static void setHeader(HttpURLConnection conn, String name, String value) {
		// Null or empty values are skipped. Examples are skey when no game ID or secret key is
		// set, or the language before EnvUtil.initEnv.
		if (value != null && value.length() > 0) {
			conn.setRequestProperty(name, value);
		}
	}

	private static String formBody(GLRequest req) throws Exception {
		StringBuilder sb = new StringBuilder();
		if (req.params != null) {
			for (NameValuePair pair : req.params) {
				// The "&" goes only between pairs, never before the first one.
				if (sb.length() > 0) {
					sb.append("&");
				}
				sb.append(URLEncoder.encode(pair.getName(), "UTF-8"));
				// For example, [("a","x y"),("b",null)] encodes to "a=x+y&b".
				if (pair.getValue() != null) {// 没有值的参数只发送参数名
					sb.append("=").append(URLEncoder.encode(pair.getValue(), "UTF-8"));
				}
			}
		}
		return sb.toString();
	}

	private static String read(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
		in.close();
		// The body is decoded as UTF-8 whatever charset the response declares.
		return out.toString("UTF-8");
	}

	/** 每个顶层键：JSON 字符串取其文本，其他值取其 JSON 文本；不是 JSON 对象时返回 null */
	private static Map<String, String> toMap(String body) {
		JsonElement json;
		try {
			json = JsonParser.parseString(body);
		} catch (Exception e) {
			return null;
		}
		if (!json.isJsonObject()) {
			return null;
		}
		Map<String, String> map = new HashMap<String, String>();
		// For example, {"code":200,"message":"ok","data":{"k":1}} becomes code "200", message "ok"
		// and data "{\"k\":1}". A JSON null becomes the text "null".
		for (Map.Entry<String, JsonElement> entry : ((JsonObject) json).entrySet()) {
			JsonElement value = entry.getValue();
			if (value.isJsonPrimitive() && value.getAsJsonPrimitive().isString()) {
				map.put(entry.getKey(), value.getAsString());
			} else {
				map.put(entry.getKey(), value.toString());
			}
		}
		return map;
	}
}
