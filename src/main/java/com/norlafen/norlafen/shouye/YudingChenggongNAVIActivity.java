/*
 * Booking confirmation variant whose main button starts navigation at once. onCreate copies the
 * location and address extras, with lan, lat and add, into fields. The main button hands location
 * and address to BNDemoJustDestinationActivity. The home button opens MainActivity with the
 * showdaifuwudingdan action, and the back icon finishes.
 */
package com.norlafen.norlafen.shouye;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.norlafen.norlafen.MainActivity;
import com.norlafen.norlafen.R;
import com.norlafen.norlafen.gongyong.BNDemoJustDestinationActivity;
import com.umeng.analytics.MobclickAgent;

public class YudingChenggongNAVIActivity extends Activity {

	
	private final String mPageName = "YudingChenggongNAVIActivity";

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName); // （仅有Activity的应用中
		// 调用）保证 onPageEnd在onPause
		// 之前调用,因为 onPause 中会保存信息。
		MobclickAgent.onPause(this); // 统计时长
	}
	
	Button chakandingdan_yudingchenggong;
	ImageView locationpic;
	String order_id;
	String url;
	String code;
	TextView yanzhengma_yudingchenggong;
	Button fanhuishouye;
	/**
	 * Filled from intent extras in onCreate; each stays null when the starter leaves its extra
	 * out.
	 */
	String lan = null;
	String lat = null;
	String add = null;
	String location = null;
	String address = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yudingchengongnavi);
		
		
		fanhuishouye = (Button) this.findViewById(R.id.fanhuishouye);
		fanhuishouye.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(YudingChenggongNAVIActivity.this.getBaseContext(), MainActivity.class);
				// MainActivity is started with this action while this screen stays open
				// underneath, since nothing here finishes it.
				intent.putExtra("action", MainActivity.showdaifuwudingdan); 
				startActivity(intent);
			}
		});
		locationpic = (ImageView) findViewById(R.id.locationpic);
		locationpic.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				YudingChenggongNAVIActivity.this.finish();
			}
		});
		chakandingdan_yudingchenggong = (Button) findViewById(R.id.chakandingdan_yudingchenggong);
		order_id = this.getIntent().getStringExtra("order_id");
		
		// Read once here, so the navigation button forwards the values this screen was started
		// with, even if the intent is later replaced.
		lan = getIntent().getStringExtra("lan");
		lat = getIntent().getStringExtra("lat");
		add = getIntent().getStringExtra("add");
		location = getIntent().getStringExtra("location");
		address = getIntent().getStringExtra("address");
		
		
		
		
		chakandingdan_yudingchenggong.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//跳转到导航界面
				Intent intent = new Intent(YudingChenggongNAVIActivity.this,BNDemoJustDestinationActivity.class);
				
				// A missing location or address extra reaches the navigation screen as null.
				intent.putExtra("location", YudingChenggongNAVIActivity.this.location);
				intent.putExtra("address", YudingChenggongNAVIActivity.this.address);
				
				
				startActivity(intent);
				
			}
		});
	}
}
