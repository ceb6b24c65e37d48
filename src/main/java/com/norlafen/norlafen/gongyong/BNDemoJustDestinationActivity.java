package com.norlafen.norlafen.gongyong;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

/**
 * Navigation: hands the destination ("location" as "longitude,latitude") and its "address" to the
 * device's map app, then finishes.
 */
public class BNDemoJustDestinationActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			String[] location = getIntent().getStringExtra("location").split(",");
			String latlng = location[1] + "," + location[0];
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + latlng + "?q=" + latlng + "("
					+ Uri.encode(getIntent().getStringExtra("address")) + ")")));
		} catch (Exception e) {
			Toast.makeText(getBaseContext(), "无法启动导航", Toast.LENGTH_SHORT).show();
		}
		finish();
	}
}
