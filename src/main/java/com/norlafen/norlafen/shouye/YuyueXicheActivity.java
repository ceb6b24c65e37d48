/*
 * Loads the stores for the user, the bound car, the goods type and the order, and keeps storelist
 * aligned with the adapter rows. choose() picks the next screen: store details when there is no
 * order, and the price-difference or plain booking confirmation when there is one. Any screen that
 * finishes with RESULT_OK closes this list as well.
 */
package com.norlafen.norlafen.shouye;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.norlafen.norlafen.utils.NorlaFenRestClient;
import com.norlafen.norlafen.utils.SPUtils;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The store list. With "goodstype" a store opens its washes; with "order_id" a store is booked for
 * that order, through YueyueChaequerenActivity when the store charges a price difference for the
 * car's type. A RESULT_OK coming back is passed on with its data.
 */
public class YuyueXicheActivity extends Activity {
	/**
	 * The stores behind the rows, in the same order as the adapter.
	 */
	ArrayList<JSONObject> storelist = new ArrayList<JSONObject>();
	ArrayAdapter<String> adapter;
	String goodstype, order_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		goodstype = getIntent().getStringExtra("goodstype");
		order_id = getIntent().getStringExtra("order_id");
		ListView listview = new ListView(this);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		listview.setAdapter(adapter);
		setContentView(listview);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				choose(storelist.get(position));
			}
		});
		RequestParams params = new RequestParams();
		params.put("user_id", SPUtils.get(this, "userid", ""));
		params.put("token", SPUtils.get(this, "token", ""));
		// The car id saved by EditCarAcitity after a car is added or edited.
		params.put("carid", SPUtils.get(this, "bindcarid", ""));
		params.put("goodstype", goodstype);
		params.put("orderid", order_id);
		NorlaFenRestClient.get("getStoreList.action", params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					JSONArray data = response.getJSONArray("data");
					for (int i = 0; i < data.length(); i++) {
						JSONObject store = data.getJSONObject(i);
						storelist.add(store);
						// Each row shows the name and address on two lines. A store that lacks
						// either key throws, which ends the loop: stores before it stay listed and
						// those after it are dropped.
						adapter.add(store.getString("storeName") + "\n" + store.getString("address"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	void choose(JSONObject store) {
		Intent intent;
		// Without an order the list is only for browsing, so a tap opens the store's page for the
		// chosen goods type.
		if (order_id == null) {
			intent = new Intent(this, DaodianXicheDianpuActivity.class);
			intent.putExtra("goodstype", goodstype);
			for (String key : new String[] { "storeImg", "storeName", "grade", "receiveordertime", "supportcard",
					"opentime", "phone", "watting" }) {
				intent.putExtra(key, store.optString(key));
			}
			intent.putExtra("storeid", store.optString("storeid"));
		} else if (store.optDouble("chaevalue", 0) > 0) {
			intent = new Intent(this, YueyueChaequerenActivity.class);
			intent.putExtra("chaevalue", store.optString("chaevalue"));
		} else {
			intent = new Intent(this, YuyueQuerenActivity.class);
		}
		// Every target gets the store's location fields; missing keys arrive as "".
		for (String key : new String[] { "location", "address", "lan", "lat", "add" }) {
			intent.putExtra(key, store.optString(key));
		}
		intent.putExtra("orderid", order_id);
		intent.putExtra("storeid", store.optString("storeid"));
		startActivityForResult(intent, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any target that finishes with RESULT_OK closes this list and hands its data to this
		// screen's caller, whatever the request code.
		if (resultCode == RESULT_OK) {
			setResult(RESULT_OK, data);
			finish();
		}
	}
}
