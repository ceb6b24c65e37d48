/*
 * Logs in again with the account and code saved in SPUtils preferences, and sends the user to a
 * login or welcome screen when that is not possible. AttempToLogin posts the saved values to
 * "login.action" with type "2". On a "success" reply it saves userid, token and bindcarid and then
 * runs the caller's callback; otherwise it shows the server message and opens LoginActivity.
 * pretestDenglu and ifhascars only read the values a successful login wrote.
 */
package com.norlafen.norlafen.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.norlafen.norlafen.R;
import com.norlafen.norlafen.gongyong.LoginActivity;
import com.norlafen.norlafen.shouye.HuanyingZhuceActivity;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginHelper
{
	/**
	 * callbackmethod.excute runs only when the reply's "res" is "success"; an HTTP failure only
	 * writes a log line, so the callback is not invoked.
	 */
	public static void AttempToLogin(final Context context,final CallBackMethod callbackmethod)
	{
		String account=(String)SPUtils.get(context, "account", "");
		String code=(String)SPUtils.get(context, "code", "");
		// With no saved account (the default "") no request is sent and the login screen opens at
		// once.
		if(account.length()>0)
		{
			RequestParams params=new RequestParams();
			params.put("account",account );
			params.put("code",code );
			params.put("type", "2");
			NorlaFenRestClient.post("login.action", params, new JsonHttpResponseHandler()
			{
				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse)
				{
					Log.v("znz", "获取验证码失败 statusCode ---> "+statusCode);
				}
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONArray response)
				{
				}
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response)
				{
					try
					{
						// A missing "res", "msg" or data field makes getString throw, and the
						// catch below swallows it, so nothing is saved and the callback does not
						// run.
						if (response.getString("res").equals("success"))
						{
							Log.v("znz", response.getString("msg"));
							JSONObject data = response.getJSONObject("data");
							String userid = data.getString("userid");
							String token = data.getString("token");
							String bindcarid = data.getString("bindcarid");
							// All three fields are read before any is saved, so a reply missing
							// one of them leaves the old values in place.
							SPUtils.put(context, "userid", userid);
							SPUtils.put(context, "token", token);
							SPUtils.put(context, "bindcarid", bindcarid);
							// Runs after the preferences are written, so the callback reads the
							// new token.
							callbackmethod.excute();
						} else
						{
							String msg=response.getString("msg");
							Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
							Intent intent = new Intent(context, LoginActivity.class);
							// Falls back to startActivity, in a new task, when context is not an
							// Activity; results come back under request code R.string.denglu.
							try
							{
								((Activity)context).startActivityForResult(intent, R.string.denglu);
							}catch (Exception ex)
							{
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								context.startActivity(intent);
							}
						}
					} catch (JSONException e)
					{
						e.printStackTrace();
					}
				}
			});
		}else
		{
			// NEW_TASK is always added here because context need not be an Activity.
			Intent intent = new Intent(context, LoginActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}

	public static boolean pretestDenglu(Context context)
	{
		boolean ifdenglu = true;
		// The non-short-circuit & reads both keys; the user counts as logged in only when userid
		// and token are both non-empty.
		if (!((SPUtils
				.get(context, "userid", "").toString().length() > 0) & (SPUtils
				.get(context, "token", "").toString().length() > 0))) {
			Intent intent = new Intent(context, HuanyingZhuceActivity.class);
			try
			{
				((Activity)context).startActivityForResult(intent, R.string.denglu);
			} catch (Exception ex)
			{
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
			ifdenglu = false;
		}
		return ifdenglu;
	}
	public static boolean ifhascars(Context context)
	{
		// With no stored bindcarid the default "0" means no car; any other stored string, even an
		// empty one, counts as a car.
		return !((String)SPUtils.get(context, "bindcarid", "0")).equals("0");
	}
}
