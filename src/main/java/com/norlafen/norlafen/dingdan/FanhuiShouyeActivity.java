/*
 * Shows one button that brings the user back to MainActivity, and reports the page to analytics
 * between onResume and onPause.
 */
package com.norlafen.norlafen.dingdan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.norlafen.norlafen.MainActivity;
import com.norlafen.norlafen.R;
import com.umeng.analytics.MobclickAgent;

public class FanhuiShouyeActivity extends Activity {
	Button fanhuishouye_btn;
	private final String mPageName = "FanhuiShouyeActivity";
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
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fanhuishouye);
        fanhuishouye_btn = (Button) findViewById(R.id.fanhuishouye_btn);
        fanhuishouye_btn.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(FanhuiShouyeActivity.this.getBaseContext(), MainActivity.class);
				// CLEAR_TOP finishes the activities above an existing MainActivity in the task,
				// this one included, instead of stacking MainActivity on top of them.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				FanhuiShouyeActivity.this.startActivity(intent);
			}
		});
    }
}
