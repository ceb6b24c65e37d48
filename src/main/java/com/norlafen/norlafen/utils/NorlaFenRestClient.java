/*
 * Routes all HTTP calls through one static AsyncHttpClient. get and post prefix a relative path
 * with StaticString.jiekou, while postdirecturl and getdirecturl take a full URL. Each method logs
 * only the URL and then sends the request; the caller's handler receives the result.
 */
package com.norlafen.norlafen.utils;

import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * RestFul客户端 
 *
 */
public class NorlaFenRestClient {
		/**
		 * The path is joined by plain concatenation with no separator added. For example,
		 * "CustomerUserSelectOrders.action" becomes the base followed directly by that name, so
		 * the base must already end with the needed slash.
		 */
		private static final String BASE_URL = StaticString.jiekou;

		/**
		 * Shared by every request, so any client settings apply to all calls.
		 */
		private static AsyncHttpClient client = new AsyncHttpClient();

		public static void get(String url, RequestParams params,
				AsyncHttpResponseHandler responseHandler) {
			// 参数中可能含有token，不写入日志
			Log.v("znz", "NorlaFenRestClient do Get with url ---> "
					+ getAbsoluteUrl(url));

			client.get(getAbsoluteUrl(url), params, responseHandler);
		}

		public static void post(String url, RequestParams params,
				AsyncHttpResponseHandler responseHandler) {
			// 参数中可能含有token，不写入日志
			Log.v("znz", "NorlaFenRestClient do Post with url ---> "
					+ getAbsoluteUrl(url));

			client.post(getAbsoluteUrl(url), params, responseHandler);
		}
		public static void postdirecturl(String url, RequestParams params,
				AsyncHttpResponseHandler responseHandler) {
			// 参数中可能含有token，不写入日志
			Log.v("znz", "NorlaFenRestClient do Post with url ---> "
					+ url);

			client.post(url, params, responseHandler);
		}
		public static void getdirecturl(String url,
				AsyncHttpResponseHandler responseHandler) {
			Log.v("znz", "NorlaFenRestClient do directGet with url ---> " + url);
			// No parameters are sent, so any query must already be part of the URL.
			client.get(url, null, responseHandler);
		}

		private static String getAbsoluteUrl(String relativeUrl) {
			return BASE_URL + relativeUrl;
		}
}
