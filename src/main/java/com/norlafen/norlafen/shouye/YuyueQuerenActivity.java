/*
 * Sends the user's confirmation of a booking to the server and, on success, opens navigation to
 * the store. Order and store IDs and the navigation data come from the launching intent. One
 * button cancels; the other posts the user id, token, order id and store id to
 * CustomerUserSelectOrders.action. A reply whose "res" is "success" starts BNDemoMainActivity for
 * a result and sets querenstate. When that screen returns, onActivityResult closes this screen
 * with RESULT_OK and the navigation extras if querenstate is true, and with RESULT_CANCELED
 * otherwise. onResume and onPause report page time to Umeng analytics.
 */
package com.norlafen.norlafen.shouye;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.norlafen.norlafen.R;
import com.norlafen.norlafen.gongyong.BNDemoMainActivity;
import com.norlafen.norlafen.utils.NorlaFenRestClient;
import com.norlafen.norlafen.utils.SPUtils;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import org.apache.http.Header;
import org.json.JSONObject;

public class YuyueQuerenActivity extends Activity {

	/**
	 * The same name goes to onPageStart and onPageEnd so that the analytics library can pair the
	 * two calls for this page.
	 */
	private final String mPageName = "YuyueQuerenActivity";
	TextView suibiankankan;
	TextView daohamgqianwang;

	String location = "";// 导航地址信息
	String address = "";// 导航详细信息
	String lan = "";// 百度坐标系的类型
	String lat = "";// 保留的纬度信息
	String add = "";// 保留的经度信息
	String orderid = "";// 产生的预约订单编号
	String storeid = "";// 预约商铺返回的店铺编号

	/**
	 * Becomes true only after the server answers "success"; onActivityResult reads it to choose
	 * the result code.
	 */
	boolean querenstate = false;// 等待预约确认返回结果

	@Override
	public void onResume() {
		super.onResume();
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
		setContentView(R.layout.activity_yuyuequeren);

		// An absent extra yields null rather than an exception, so these fields can end up null.
		try {
			lan = getIntent().getStringExtra("lan");// 百度定位的坐标系信息
			lat = getIntent().getStringExtra("lat");// 纬度信息
			add = getIntent().getStringExtra("add");// 经度信息
			location = getIntent().getStringExtra("location");// 导航地址信息
			address = getIntent().getStringExtra("address");// 导航详细信息
			orderid = getIntent().getStringExtra("orderid");// 产生的预约订单编号
			storeid = getIntent().getStringExtra("storeid");// 预约商铺返回的店铺编号
		} catch (Exception e) {
			e.printStackTrace();
		}
		suibiankankan = (TextView) findViewById(R.id.suibiankankan);
		daohamgqianwang = (TextView) findViewById(R.id.daohamgqianwang);
		// The cancel button returns without contacting the server.
		suibiankankan.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		daohamgqianwang.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 客户确认预约订单，生成预约单
				RequestParams params = new RequestParams();
				// Stored credentials are read at click time. If none are stored, the literal
				// "nothing" is sent instead.
				params.put("user_id",
						SPUtils.get(getBaseContext(), "userid",
								"nothing"));
				params.put("token",
						SPUtils.get(getBaseContext(), "token",
								"nothing"));
				params.put("orderid", orderid);
				params.put("storeid", storeid);
				// The relative action name is appended to the base address by NorlaFenRestClient.
				NorlaFenRestClient.post(
						"CustomerUserSelectOrders.action",
						params, new JsonHttpResponseHandler() {
							@Override
							public void onStart() {
								// called before request is started
								super.onStart();
								// Disabled while the request is in flight so that repeated taps do
								// not send duplicate bookings; onFinish makes it clickable again.
								daohamgqianwang.setClickable(false);
								daohamgqianwang.setText("预约中...");
							}

							@Override
							public void onSuccess(int statusCode,
									Header[] headers, JSONObject response) {
								Log.v("znz", "onSuccess");
								Log.v("znz", "response ---> "
										+ response.toString());

								try {
									// getString throws if "res" is missing. The catch below only
									// logs it, so querenstate stays false and the button keeps the
									// in-progress text.
									if (response.getString("res").equals(
											"success")) {
										Intent intent = new Intent(
												YuyueQuerenActivity.this,
												BNDemoMainActivity.class);
										intent.putExtra("location", location);
										intent.putExtra("address", address);
										intent.putExtra("lan", lan);
										intent.putExtra("lat", lat);
										intent.putExtra("add", add);
										// The request code 1 is not checked in onActivityResult;
										// any returning activity is handled the same way.
										startActivityForResult(intent, 1);
										querenstate = true;
										daohamgqianwang.setText("预约成功");
										Toast.makeText(
												getBaseContext(),
												"预约成功，车保健将为您启动百度导航。",
												Toast.LENGTH_LONG).show();
									} else {
										querenstate = false;
										Toast.makeText(
												getBaseContext(),
												"预约出错，请重新点击导航前往按钮。",
												Toast.LENGTH_LONG).show();
										daohamgqianwang.setText("导航前往");
									}

								} catch (Exception e) {
									e.printStackTrace();
								}
							}

							@Override
							public void onFinish() {
								// called when response completed
								// ,success or error
								super.onFinish();
								// onFinish runs after both success and failure, so the button is
								// always re-enabled, including after a failed booking.
								daohamgqianwang.setClickable(true);
								Log.v("znz", "onFinish");
							}
						});
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.v("znz", "YuyueQuerenActivity onActivityResult querenstate ---> "
				+ querenstate);
		// Every return to this screen closes it. The navigation extras go back to the caller only
		// after a confirmed booking.
		if (querenstate == true) {
			Intent intentdata = new Intent();
			intentdata.putExtra("location", location);
			intentdata.putExtra("address", address);
			intentdata.putExtra("lan", lan);
			intentdata.putExtra("lat", lat);
			intentdata.putExtra("add", add);
			this.setResult(Activity.RESULT_OK, intentdata);
			finish();
		} else {
			Intent intentdata = new Intent();
			this.setResult(Activity.RESULT_CANCELED, intentdata);
			finish();
		}
	}

}
