/*
 * Checks a successful HTTP reply for an authentication failure before handing it to a
 * LoginAsyncHttpResponse delegate. The body is decoded as UTF-8 JSON. A "code" of 1000 starts
 * LoginHelper.AttempToLogin with a callback that calls the delegate's onLoginSuccess. Any other
 * code, or a missing or non-integer "code", goes to the delegate's onSuccess with the raw bytes.
 * HTTP failures and bodies that are not valid JSON go to the delegate's onFailure. Every delegate
 * call is skipped when the delegate is null.
 */
package com.norlafen.norlafen.utils;

import android.content.Context;
import android.util.Log;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginAsyncHttpResponseHandler extends
		AsyncHttpResponseHandler {
	/**
	 * 自定义异步请求成功回调方法 内置了一个身份验证，如果认证失败，会自动弹出登录界面。
	 */
	Context context;
	LoginAsyncHttpResponse loginasynchttpresponse;

	public LoginAsyncHttpResponseHandler(Context context,
			LoginAsyncHttpResponse loginasynchttpresponse) {
		this.context = context;
		this.loginasynchttpresponse = loginasynchttpresponse;
	}

	@Override
	public void onFailure(int statusCode, Header[] headers,
			byte[] responseBody, Throwable error) {
		if (loginasynchttpresponse != null) {
			loginasynchttpresponse.onFailure(statusCode, headers, responseBody, error);
		}
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		String result;
		JSONObject object;
		try {
			// A body that is not valid JSON goes to the delegate's onFailure.
			result = new String(responseBody, "UTF-8");
			Log.v("znz", "onSuccess result ---> " + result);
			object = new JSONObject(result);
		} catch (Exception e) {
			e.printStackTrace();
			// The parse exception is passed as the error, together with the original status code,
			// for example 200.
			onFailure(statusCode, headers, responseBody, e);
			return;
		}
		try {
			// getInt throws JSONException when "code" is absent or not numeric; the catch below
			// treats that the same as a non-1000 code.
			if (object.getInt("code") == 1000) {// 身份验证不通过，弹出登录窗口
				// With a null context, a code-1000 reply reaches no delegate method at all.
				if (context != null) {
					LoginHelper.AttempToLogin(context, new CallBackMethod() {

						@Override
						public void excute() {
							if (loginasynchttpresponse != null) {
								loginasynchttpresponse.onLoginSuccess();
							}
						}
					});
				}
			} else {// 交给回调函数处理
				if (loginasynchttpresponse != null) {
					loginasynchttpresponse.onSuccess(statusCode, headers, responseBody);
				}
			}
		} catch (JSONException e) {
			Log.v("znz", "返回码不是1000，身份验证通过，执行后续操作。");
			if (loginasynchttpresponse != null) {
				loginasynchttpresponse.onSuccess(statusCode, headers, responseBody);
			}
		}
	}

	/**
	 * onLoginSuccess is called from the login callback, and only for replies that carried code
	 * 1000.
	 */
	public interface LoginAsyncHttpResponse {// 扩展AsyncHttpResponse，异步请求结果回调。
		public void onSuccess(int statusCode, Header[] headers,
				byte[] responseBody);

		public void onFailure(int statusCode, Header[] headers,
				byte[] responseBody, Throwable error);

		public void onLoginSuccess();
	}
}
