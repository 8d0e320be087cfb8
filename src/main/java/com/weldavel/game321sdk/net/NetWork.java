/*
 * Runs one form POST per asyncHttp call on a new thread, parses the reply as a JSON object with
 * code, msg and result, and hands the three values to the callback through a Handler on the main
 * looper. Any exception, whether from the connection, a non-200 status or bad JSON, becomes code
 * -1 with the exception's message. The callback is read only when the main thread runs the posted
 * task, so a caller on the main thread may set it just after asyncHttp returns.
 */
package com.weldavel.game321sdk.net;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Posts a form to the publisher's server on a worker thread and reports the reply on the main thread. */
public class NetWork {

	/**
	 * Read when the reply is delivered; if it is still null then, the reply is dropped.
	 */
	private volatile NetCallBack mNetCallBack;

	public void setNetCallBack(NetCallBack cb) {
		mNetCallBack = cb;
	}

	public void asyncHttp(final String url, final String params) {
		new Thread() {
			@Override
			public void run() {
				int code;
				String msg;
				String result;
				try {
					JSONObject reply = new JSONObject(post(url, params));
					code = reply.getInt("code");
					msg = reply.optString("msg");
					result = reply.optString("result");
				} catch (Exception e) {
					code = -1;
					// Some exceptions carry no message, so their toString, which starts with the
					// class name, is used instead.
					msg = e.getMessage() != null ? e.getMessage() : e.toString();
					result = "";
				}
				deliver(code, msg, result);
			}
		}.start();
	}

	private void deliver(final int code, final String msg, final String result) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				NetCallBack cb = mNetCallBack;
				if (cb != null) {
					cb.onResult(code, msg, result);
				}
			}
		});
	}

	private static String post(String url, String params) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setRequestMethod("POST");
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			byte[] body = (params == null ? "" : params).getBytes("UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
			int status = conn.getResponseCode();
			if (status != HttpURLConnection.HTTP_OK) {
				throw new Exception("HTTP " + status);
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] chunk = new byte[4096];
			int n;
			while ((n = in.read(chunk)) != -1) {
				buf.write(chunk, 0, n);
			}
			in.close();
			return buf.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}
}
