/*
 * Opens the chooser for a plain-text share of a fixed message and finishes at once, so it shows no
 * screen of its own.
 */
package com.norlafen.norlafen.wode;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Shares the app through the system share sheet.
 */
public class OnekeyShareActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, "车保健：一键洗车、预约快洗、到店精洗，快来试试吧！");
		startActivity(Intent.createChooser(intent, "分享到"));
		finish();
	}
}
