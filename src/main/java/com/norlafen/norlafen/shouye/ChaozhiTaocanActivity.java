/*
 * Reads the device's last network location, asks the server for value packages near it, and copies
 * each returned JSON object into a string map for the adapter. The position is kept in static
 * fields so other classes can read it.
 */
package com.norlafen.norlafen.shouye;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.widget.ListView;

import com.norlafen.norlafen.utils.NorlaFenRestClient;
import com.norlafen.norlafen.utils.SPUtils;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;

/**
 * The value packages. add, lan and lat hold the user's position, the device's last known location.
 */
public class ChaozhiTaocanActivity extends Activity {
	/**
	 * Static, so these keep their last values across instances; they stay "" until a location has
	 * been read once.
	 */
	public static String add = "";
	public static String lan = "";
	public static String lat = "";
	ChaozhiTaocanAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ListView listview = new ListView(this);
		adapter = new ChaozhiTaocanAdapter(this);
		listview.setAdapter(adapter);
		setContentView(listview);
		try {
			LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			// When no location is known or access is refused, the exception is caught, the static
			// fields keep their earlier values, and the request is still sent.
			Location location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			lan = location.getLongitude() + "";
			lat = location.getLatitude() + "";
			// Longitude comes first: lan "116.4" and lat "39.9" give add "116.4,39.9".
			add = lan + "," + lat;
		} catch (Exception e) {
			e.printStackTrace();
		}
		RequestParams params = new RequestParams();
		params.put("user_id", SPUtils.get(this, "userid", ""));
		params.put("token", SPUtils.get(this, "token", ""));
		params.put("lan", lan);
		params.put("lat", lat);
		NorlaFenRestClient.get("getValuePackages.action", params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					JSONArray data = response.getJSONArray("data");
					for (int i = 0; i < data.length(); i++) {
						HashMap<String, String> map = new HashMap<String, String>();
						JSONObject item = data.getJSONObject(i);
						// Each object becomes a flat map; getString turns numbers into text and
						// nested values into their JSON text.
						for (Iterator<String> keys = item.keys(); keys.hasNext();) {
							String key = keys.next();
							map.put(key, item.getString(key));
						}
						// Rows are added to the list the adapter owns and are never cleared, and
						// the adapter is notified only once after all of them are added.
						adapter.getXichelist().add(map);
					}
					adapter.notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
}
