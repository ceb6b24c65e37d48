/*
 * Chains the work through four methods: zhifu() creates the order, pay() charges it through
 * Billing and reports it with paySuccess.action, and paid() opens the next screen. orderid and
 * ordernumber are shared state between these steps. QuerenChaeDingdanActivity overrides zhifu()
 * and paid() and keeps this flow.
 */
package com.norlafen.norlafen.shouye;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norlafen.norlafen.utils.NorlaFenRestClient;
import com.norlafen.norlafen.utils.SPUtils;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

import billing.Billing;

/**
 * Confirm and pay: creates the order on the server (once; a second tap pays the same order), pays
 * it, tells the server it was paid and goes on: a one-key wash ("from" = "yijian") to the store
 * choice, the others to navigation.
 */
public class QuerenDingdanActivity extends Activity {
	TextView zhuangtai;
	/**
	 * Both are null until createOrder.action succeeds; a non-null ordernumber means the order
	 * already exists.
	 */
	String orderid, ordernumber;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		// The four description extras are shown in this order, one per line.
		for (String key : new String[] { "servicenameString", "servicecontentString", "servicetypeString",
				"servicedescrinbeString" }) {
			TextView text = new TextView(this);
			text.setText(getIntent().getStringExtra(key));
			root.addView(text);
		}
		TextView price = new TextView(this);
		price.setText("优惠：￥" + getIntent().getStringExtra("discountpriceString") + "  实付：￥"
				+ getIntent().getStringExtra("servicepriceString"));
		root.addView(price);
		zhuangtai = new TextView(this);
		root.addView(zhuangtai);
		Button zhifu = new Button(this);
		zhifu.setText("确认支付");
		zhifu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				zhifu();
			}
		});
		root.addView(zhifu);
		setContentView(root);
	}

	void zhifu() {
		// A later tap skips creation and pays the existing order again, so retrying after a failed
		// payment does not create a second order.
		if (ordernumber != null) {
			pay();
			return;
		}
		RequestParams params = new RequestParams();
		params.put("user_id", SPUtils.get(this, "userid", ""));
		params.put("token", SPUtils.get(this, "token", ""));
		// Each of these extras is forwarded under its own name; one that is missing is sent as
		// null.
		for (String key : new String[] { "order_type", "car_id", "storeid", "goodsid", "goodsprice", "goodsname",
				"goodsum", "cardid", "goodids", "ifyiyuan", "servicepriceString", "discountpriceString" }) {
			params.put(key, getIntent().getStringExtra(key));
		}
		NorlaFenRestClient.post("createOrder.action", params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					if (response.getString("res").equals("success")) {
						// orders_id is used in server calls, and order_number is used for Billing
						// and by the next screen.
						orderid = response.getJSONObject("data").getString("orders_id");
						ordernumber = response.getJSONObject("data").getString("order_number");
						pay();
					} else {
						Toast.makeText(getBaseContext(), response.getString("msg"), Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	void pay() {
		// Billing is asked to pay ordernumber for the servicepriceString amount; a false answer
		// marks the order unpaid, and a later tap retries on the same order.
		if (!Billing.getInstance().pay(ordernumber, getIntent().getStringExtra("servicepriceString"))) {
			zhuangtai.setText("订单未支付");
			Toast.makeText(getBaseContext(), "支付未完成，订单未支付", Toast.LENGTH_SHORT).show();
			return;
		}
		RequestParams params = new RequestParams();
		params.put("user_id", SPUtils.get(this, "userid", ""));
		params.put("token", SPUtils.get(this, "token", ""));
		params.put("orderid", orderid);
		params.put("price", getIntent().getStringExtra("servicepriceString"));
		NorlaFenRestClient.post("paySuccess.action", params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				// Only a "success" reply moves on to paid(); any other reply leaves the screen
				// unchanged.
				if ("success".equals(response.optString("res"))) {
					zhuangtai.setText("支付成功");
					paid();
				}
			}
		});
	}

	void paid() {
		Intent intent;
		// A one-key wash continues with its car type id; any other source gets the store's
		// location extras for navigation.
		if ("yijian".equals(getIntent().getStringExtra("from"))) {
			intent = new Intent(this, YudingChenggongActivity.class);
			intent.putExtra("cartypeid", getIntent().getStringExtra("cartypeid"));
		} else {
			intent = new Intent(this, YudingChenggongNAVIActivity.class);
			for (String key : new String[] { "add", "lat", "location", "address" }) {
				intent.putExtra(key, getIntent().getStringExtra(key));
			}
			intent.putExtra("lan", getIntent().getStringExtra("lnt"));
		}
		// The next screen receives order_number under the key "order_id", not the server's
		// orders_id.
		intent.putExtra("order_id", ordernumber);
		startActivity(intent);
		finish();
	}
}
