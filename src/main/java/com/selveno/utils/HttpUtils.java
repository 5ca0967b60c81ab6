package com.selveno.utils;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

/**
 * Server address, app version and the one shared HTTP client. Requests are registered under the
 * caller's Context, so cancelRequests(context, true) stops them.
 */
public class HttpUtils {
	public static String SERVERIP = System.getProperty("shundao.server", "http://127.0.0.1:8080");
	public static final String VERSION = "1.0.0";
	public static final String net_error = "网络错误";
	private static AsyncHttpClient client = new AsyncHttpClient();

	public static AsyncHttpClient getClient() {
		return client;
	}

	public static void post(Context context, String url, RequestParams params, AsyncHttpResponseHandler handler) {
		client.post(context, url, params, handler);
	}

	public static RequestHandle get(Context context, String url, AsyncHttpResponseHandler handler) {
		return client.get(context, url, handler);
	}
}
