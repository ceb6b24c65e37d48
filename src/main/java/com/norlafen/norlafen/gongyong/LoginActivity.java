/*
 * Runs a phone-number and verification-code login. The DaoJiShi view calls back Start() to request
 * a code from getVerificationCode.action. The login button posts the account and code to
 * login.action. On "success" it saves the session fields and the login inputs in SPUtils,
 * registers the phone number and server tags with JPush, and calls judgecar. judgecar reads the
 * saved userid and token back, asks getAllCars.action for the user's cars, and either opens
 * SortChepaiActivity with the incoming cardtype or just closes. onResume and onPause report page
 * timing to Umeng under mPageName.
 */
package com.norlafen.norlafen.gongyong;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.norlafen.norlafen.R;
import com.norlafen.norlafen.utils.NorlaFenRestClient;
import com.norlafen.norlafen.utils.DaoJiShi;
import com.norlafen.norlafen.utils.SPUtils;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.util.HashSet;
import java.util.Set;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity implements DaoJiShi.DaoJiShiCallBack {

	EditText denglu_phonenum;
	DaoJiShi denglu_houqumima;
	EditText denglu_mima;
	Button denglu_denglubtn;
	ImageView leftarrow;
	private final String mPageName = "LoginActivity";
	/**
	 * Set in onCreate from the launching intent's "cardtype" extra and handed unchanged to
	 * SortChepaiActivity by judgecar; it becomes null when the intent carries no such extra.
	 */
	private String cardtype = "";

	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPageEnd in onPause under the same page name, so Umeng measures the time
		// this screen is in the foreground.
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		cardtype = getIntent().getStringExtra("cardtype");

		denglu_phonenum = (EditText) findViewById(R.id.denglu_phonenum);
		denglu_houqumima = (DaoJiShi) findViewById(R.id.denglu_houqumima);
		denglu_mima = (EditText) findViewById(R.id.denglu_mima);
		leftarrow = (ImageView) findViewById(R.id.leftarrow);
		leftarrow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		final Button denglu_denglubtn = (Button) findViewById(R.id.denglu_denglubtn);

		// Makes this activity the DaoJiShi listener, so that view drives Start, End and numChanged
		// below.
		denglu_houqumima.setDaojishicallback(this);

		denglu_denglubtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Only the code field is checked here; the phone field is checked in Start before
				// a code is requested.
				if (denglu_mima.getText().toString().equals("")) {
					Toast.makeText(getBaseContext(), "验证码不能为空",
							Toast.LENGTH_SHORT).show();
				} else {
					RequestParams rp = new RequestParams();
					rp.put("account", denglu_phonenum.getText().toString());
					rp.put("code", denglu_mima.getText().toString());
					// A fixed "type" of "1" is sent with every login request from this screen.
					rp.put("type", "1");

					NorlaFenRestClient.post("login.action", rp,
							new JsonHttpResponseHandler() {

								@Override
								public void onSuccess(int statusCode,
										Header[] headers,
										JSONObject response) {

									try {
										// A missing "res" or any later missing key throws
										// JSONException, which is only printed, so the screen
										// stays open with no message to the user.
										String res = response.getString("res");
										Log.v("znz",
												"response ---> " + res);
										if (res.equals("success")) {
											JSONObject data = response
													.getJSONObject("data");

											String userid = data
													.getString("userid");
											String token = data
													.getString("token");
											String bindcarid = data
													.getString("bindcarid");
											String cartype = data
													.getString("cartype");

											// judgecar reads the session back from these keys, so
											// these puts must finish before it is called at the
											// end of this branch.
											SPUtils.put(getBaseContext(),
													"userid", userid);
											SPUtils.put(getBaseContext(),
													"token", token);
											SPUtils.put(getBaseContext(),
													"bindcarid", bindcarid);
											SPUtils.put(getBaseContext(),
													"cartype", cartype);

											SPUtils.put(getBaseContext(),
													"account",
													denglu_phonenum.getText()
															.toString());
											SPUtils.put(getBaseContext(),
													"code", denglu_mima
															.getText()
															.toString());

											JSONArray array = data
													.getJSONArray("tags");

											// Collecting the server tags into a set drops
											// duplicates before they go to JPush.
											Set<String> set = new HashSet<String>();

											for (int i = 0; i < array
													.length(); i++) {
												set.add(array.get(i).toString());
											}

											// register the phone number as push alias together with the server's tags
											JPushInterface
													.setAliasAndTags(
															getApplicationContext(),
															denglu_phonenum
																	.getText()
																	.toString(),
															set,
															new TagAliasCallback() {

																@Override
																public void gotResult(
																		int code,
																		String alias,
																		Set<String> tags) {
																	// The push result only reaches the log; login
																	// continues at judgecar without waiting for this
																	// asynchronous callback.
																	if (code == 0) {
																		Log.i("znz",
																				"设置别名和tag成功");
																	}
																}
															});

										judgecar();
										} else {
												String msg =response.getString("msg");

											Toast.makeText(
													getBaseContext(),msg,
													Toast.LENGTH_SHORT)
													.show();
										} 
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							});
				}
			}
		});

	}

	/**
	 * Uses the userid and token saved by the login handler, with "nothing" sent for any key that
	 * is absent, to decide where to go after login. With an empty "data" array, or a response
	 * whose "data" cannot be read as an array, it opens SortChepaiActivity. With a non-empty array
	 * it only finishes this activity.
	 */
	void judgecar() {
		RequestParams rp = new RequestParams();
		rp.put("user_id",
				SPUtils.get(getBaseContext(), "userid", "nothing"));
		rp.put("token", SPUtils.get(getBaseContext(), "token", "nothing"));

		NorlaFenRestClient.post("getAllCars.action", rp,
				new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode,
							Header[] headers, org.json.JSONObject response) {

						try {

							JSONArray datalist = response
									.getJSONArray("data");
							// no car bound yet: let the user pick a plate first
							if (datalist.length() == 0) {
								Intent intent = new Intent(
										getBaseContext(),
										SortChepaiActivity.class);
								intent.putExtra("cardtype", cardtype);
								startActivityForResult(intent,
										1);
								finish();
							} else {

								finish();

							}

						} catch (JSONException e2) {
							// A response without a readable "data" array is treated the same as
							// having no car.
							Intent intent = new Intent(getBaseContext(),
									SortChepaiActivity.class);
							intent.putExtra("cardtype", cardtype);
							startActivityForResult(intent, 1);
							finish();
						}
					}
				});
	}

	@Override
	public boolean Start() {
		Log.d("znz", "Start");

		boolean isok = false;

		if (denglu_phonenum.getText().toString().equals("")) {
			Toast.makeText(getBaseContext(), "电话号码不能为空", Toast.LENGTH_SHORT)
					.show();
		} else {

			RequestParams rp = new RequestParams();
			rp.put("account", denglu_phonenum.getText().toString());
			NorlaFenRestClient.post("getVerificationCode.action", rp,
					new JsonHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode,
								Header[] headers,
								JSONObject response) {

							try {
								// The reply is only logged and nothing on screen changes; a
								// missing "msg" after "res" falls back to logging the raw
								// response.
								Log.v("znz",
										response.getString("res"));
								Log.v("znz",
										response.getString("msg"));
							} catch (JSONException e) {
								Log.v("znz", response.toString());
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(int statusCode,
								org.apache.http.Header[] headers,
								Throwable throwable,
								org.json.JSONObject errorResponse) {
							Log.v("znz", "获取验证码失败 statusCode ---> " + statusCode);
						}

						// A reply whose top level is a JSON array is ignored.
						@Override
						public void onSuccess(int statusCode,
								final Header[] headers,
								final JSONArray response) {

						}
					});
			isok = true;
		}

		return isok;
	}

	/**
	 * End and numChanged are required by DaoJiShi.DaoJiShiCallBack and do nothing on this screen.
	 */
	@Override
	public void End() {
	}

	@Override
	public void numChanged(int number) {
	}

}
