/*
 * Booking confirmation screen with a back icon, a home button and an order button. The order
 * button opens YuyueXicheActivity with the order_id and cartypeid extras. The result that comes
 * back decides whether the home button is hidden or shown. An OK result also turns the order
 * button into a navigation button, which passes the location data returned in that result to
 * BNDemoMainActivity.
 */
package com.norlafen.norlafen.shouye;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.norlafen.norlafen.MainActivity;
import com.norlafen.norlafen.R;
import com.norlafen.norlafen.gongyong.BNDemoMainActivity;
import com.umeng.analytics.MobclickAgent;

public class YudingChenggongActivity extends Activity {

	private final String mPageName = "YudingChenggongActivity";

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
	private String cartypeid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yudingchenggong);

		cartypeid = this.getIntent().getStringExtra("cartypeid");

		locationpic = (ImageView) findViewById(R.id.locationpic);
		locationpic.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				YudingChenggongActivity.this.finish();
			}
		});

		// Reads the same extra as above, so cartypeid ends with the same value.
		cartypeid = this.getIntent().getStringExtra("cartypeid");
		fanhuishouye = (Button) findViewById(R.id.fanhuishouye);
		fanhuishouye.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// MainActivity is started with the showdaifuwudingdan action, and this screen is
				// not finished, so it stays underneath.
				Intent intent = new Intent(YudingChenggongActivity.this.getBaseContext(), MainActivity.class);
				intent.putExtra("action", MainActivity.showdaifuwudingdan);
				startActivity(intent);
			}
		});

		chakandingdan_yudingchenggong = (Button) findViewById(R.id.chakandingdan_yudingchenggong);
		order_id = this.getIntent().getStringExtra("order_id");
		chakandingdan_yudingchenggong.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(YudingChenggongActivity.this,YuyueXicheActivity.class);
				intent.putExtra("order_id", order_id);
				intent.putExtra("cartypeid", cartypeid);
				startActivityForResult(intent, 1);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.v("znz", "YudingChenggongActivity onActivityResult resultCode ---> "
						+ resultCode);

		// Switches on resultCode alone, for any request code. A plain back press returns
		// RESULT_CANCELED.
		switch (resultCode) {
		case RESULT_CANCELED: // 回退按钮
			fanhuishouye.setVisibility(View.GONE);
			break;
		case RESULT_OK: // 导航按钮
			fanhuishouye.setVisibility(View.VISIBLE);
			chakandingdan_yudingchenggong.setText("导航前往该服务门店");
			// This listener replaces the one that opened YuyueXicheActivity, so the order screen
			// cannot be reopened from here. data is read only on a click, so an OK result must
			// carry a non-null intent; each missing key is forwarded as null.
			chakandingdan_yudingchenggong.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(YudingChenggongActivity.this, BNDemoMainActivity.class);
					intent.putExtra("location", data.getStringExtra("location"));
					intent.putExtra("address", data.getStringExtra("address"));
					intent.putExtra("lan", data.getStringExtra("lan"));
					intent.putExtra("lat", data.getStringExtra("lat"));
					intent.putExtra("add", data.getStringExtra("add"));
					startActivity(intent);
				}
			});
			break;
		default:
			break;
		}
	}
}
