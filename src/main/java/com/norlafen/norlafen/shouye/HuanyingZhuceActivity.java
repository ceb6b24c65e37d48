/*
 * A welcome screen with two choices: one just closes it, and the other opens LoginActivity and
 * then closes the welcome screen. Umeng page tracking starts in onResume and ends in onPause under
 * one fixed page name.
 */
package com.norlafen.norlafen.shouye;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.norlafen.norlafen.R;
import com.norlafen.norlafen.gongyong.LoginActivity;
import com.umeng.analytics.MobclickAgent;

public class HuanyingZhuceActivity extends Activity{
	TextView lijizhuce,suibiankankan;
	/**
	 * onPageStart and onPageEnd must receive the same name for the page's visits to pair up.
	 */
	private final String mPageName = "HuanyingZhuceActivity";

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
		setContentView(R.layout.activity_huanyingzhuce);
		
		suibiankankan=(TextView) findViewById(R.id.suibiankankan);
		lijizhuce=(TextView) findViewById(R.id.lijizhuce);
		
		suibiankankan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		lijizhuce.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// finish() runs right after the launch, so the login screen replaces this one in
				// the back stack.
				Intent intent = new Intent(getBaseContext(),
						LoginActivity.class);
				startActivityForResult(intent, R.string.denglu);
				finish();
			}
		});
	}

}
