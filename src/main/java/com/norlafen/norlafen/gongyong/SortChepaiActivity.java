/*
 * Uses one ListView for two stages, and the brand field says which stage is showing. While brand
 * is null, the rows are brands; tapping one stores it and loads that brand's series into the same
 * list. itemlist is kept in the same order as the adapter rows, so a click position indexes both.
 */
package com.norlafen.norlafen.gongyong;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.norlafen.norlafen.utils.NorlaFenRestClient;
import com.norlafen.norlafen.utils.StaticString;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Add a car: the brands sorted by initial letter, then the chosen brand's series; a series opens
 * EditCarAcitity, and a saved car finishes this screen with result code 2.
 */
public class SortChepaiActivity extends Activity {
	ListView listview;
	ArrayAdapter<String> adapter;
	/**
	 * These are the JSON items behind the rows, in the same order as the adapter.
	 */
	ArrayList<JSONObject> itemlist = new ArrayList<JSONObject>();
	/**
	 * Null until a brand is tapped; after that, clicks and load() handle series instead of brands.
	 */
	JSONObject brand;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		listview = new ListView(this);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		listview.setAdapter(adapter);
		setContentView(listview);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (brand == null) {
					brand = itemlist.get(position);
					load(StaticString.juhechepinpai + "brandid=" + brand.optString("id"));
				} else {
					Intent intent = new Intent(SortChepaiActivity.this, EditCarAcitity.class);
					// The car name joins the brand name and the series name with a space, so brand
					// "A" and series "B" give "A B". The image is the brand's logo, and cardtype
					// is passed on from this screen's own intent.
					intent.putExtra("carName", brand.optString("brand_name") + " " + itemlist.get(position).optString("name"));
					intent.putExtra("carImg", brand.optString("logo"));
					intent.putExtra("seriesid", itemlist.get(position).optString("id"));
					intent.putExtra("cardtype", getIntent().getStringExtra("cardtype"));
					startActivityForResult(intent, 2);
				}
			}
		});
		load(StaticString.juhechexi);
	}

	void load(String url) {
		// The full URL is requested as given, not as an action path.
		NorlaFenRestClient.getdirecturl(url, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					JSONArray result = response.getJSONArray("result");
					// Both lists are cleared before refilling so they stay aligned by position; if
					// parsing fails after this, the list is left empty.
					itemlist.clear();
					adapter.clear();
					for (int i = 0; i < result.length(); i++) {
						itemlist.add(result.getJSONObject(i));
					}
					if (brand == null) {
						// Brands are ordered by the string in first_letter. Collections.sort is
						// stable, so brands with the same letter keep the server's order.
						Collections.sort(itemlist, new Comparator<JSONObject>() {
							@Override
							public int compare(JSONObject a, JSONObject b) {
								return a.optString("first_letter").compareTo(b.optString("first_letter"));
							}
						});
					}
					for (JSONObject item : itemlist) {
						// A brand row reads as the letter, two spaces and the brand name; a series
						// row shows only its name.
						adapter.add(brand == null ? item.optString("first_letter") + "  " + item.optString("brand_name")
								: item.optString("name"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The saved-car code from EditCarAcitity is passed up; backing out of the form leaves the
		// series list showing.
		if (requestCode == 2 && resultCode == 2) {
			setResult(2);
			finish();
		}
	}
}
