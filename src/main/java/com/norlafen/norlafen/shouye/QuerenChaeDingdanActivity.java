/*
 * Reuses the parent's screen and its pay() step, but overrides zhifu() so no new order is created,
 * and overrides paid() to book the store instead of opening a confirmation screen.
 */
package com.norlafen.norlafen.shouye;

import android.content.Intent;

import com.norlafen.norlafen.gongyong.BNDemoMainActivity;
import com.norlafen.norlafen.utils.NorlaFenRestClient;
import com.norlafen.norlafen.utils.SPUtils;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Pays the price difference of an existing order ("orderid"), then books the store ("storeid") and
 * navigates there, answering RESULT_OK with the store's location extras, as YuyueQuerenActivity does.
 */
public class QuerenChaeDingdanActivity extends QuerenDingdanActivity {
	@Override
	void zhifu() {
		// The id from the extra is used as both orderid and ordernumber, so Billing and
		// paySuccess.action both refer to the existing order.
		orderid = getIntent().getStringExtra("orderid");
		ordernumber = orderid;
		pay();
	}

	@Override
	void paid() {
		RequestParams params = new RequestParams();
		params.put("user_id", SPUtils.get(this, "userid", ""));
		params.put("token", SPUtils.get(this, "token", ""));
		params.put("orderid", orderid);
		params.put("storeid", getIntent().getStringExtra("storeid"));
		// Once payment is confirmed, this request binds the chosen store to the order.
		NorlaFenRestClient.post("CustomerUserSelectOrders.action", params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				if ("success".equals(response.optString("res"))) {
					Intent intent = new Intent(QuerenChaeDingdanActivity.this, BNDemoMainActivity.class);
					intent.putExtra("location", getIntent().getStringExtra("location"));
					intent.putExtra("address", getIntent().getStringExtra("address"));
					startActivity(intent);
					// The result carries a copy of every extra this screen received, including the
					// store's location fields, for YuyueXicheActivity to pass back up.
					setResult(RESULT_OK, new Intent().putExtras(getIntent()));
					finish();
				} else {
					// On failure the server's msg goes into the status line, navigation is not
					// started, and the screen stays open.
					zhuangtai.setText(response.optString("msg"));
				}
			}
		});
	}
}
