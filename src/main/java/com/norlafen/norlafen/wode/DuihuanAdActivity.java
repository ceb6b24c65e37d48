/*
 * Shows the launcher icon, then replaces it with the first picture of the type "5" advertisement
 * when the answer arrives. A tap opens DuihuanActivity and finishes this screen, so going back
 * from the redeem form skips it.
 */
package com.norlafen.norlafen.wode;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.norlafen.norlafen.R;
import com.norlafen.norlafen.utils.NorlaFenRestClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * The redeem advertisement (type "5"); a tap leads to DuihuanActivity.
 */
public class DuihuanAdActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final ImageView adimg = new ImageView(this);
		adimg.setImageResource(R.drawable.ic_launcher);
		adimg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(DuihuanAdActivity.this, DuihuanActivity.class));
				finish();
			}
		});
		setContentView(adimg);
		RequestParams params = new RequestParams();
		params.put("type", "5");
		NorlaFenRestClient.post("getAdvertisement.action", params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					// Uses only the "url" of data[0]; a missing or empty array throws into the
					// catch, and the icon stays.
					ImageLoader.getInstance().displayImage(
							response.getJSONArray("data").getJSONObject(0).getString("url"), adimg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
}
