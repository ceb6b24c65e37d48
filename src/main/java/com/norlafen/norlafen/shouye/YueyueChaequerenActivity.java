/*
 * Shows the extra amount the user must pay when the chosen store charges a price difference for
 * the user's bound car model, and lets the user pay it or go back. The amount, the order and store
 * IDs and the navigation data all arrive as intent extras in onCreate and are kept in fields. The
 * pay button copies them into a new intent for QuerenChaeDingdanActivity, starts it and closes
 * this screen. The other button closes this screen with RESULT_CANCELED.
 */
package com.norlafen.norlafen.shouye;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.norlafen.norlafen.R;
import com.norlafen.norlafen.utils.NumUtils;

public class YueyueChaequerenActivity extends Activity {

	TextView suibiankankan;
	TextView daohamgqianwang;
	TextView fuwushuoming;

	String location = "";// 导航地址信息
	String address = "";// 导航详细信息
	String lan = "";// 百度坐标系的类型
	String lat = "";// 保留的纬度信息
	String add = "";// 保留的经度信息
	String orderid = "";// 产生的预约订单编号
	String storeid = "";// 预约商铺返回的店铺编号

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.chaequeren_layout);

		// Kept as a local and used again by the click listener below, both for the payment intent
		// and for the notice text.
		String chaevalue = getIntent().getStringExtra("chaevalue");

		// getStringExtra returns null for an absent key instead of throwing, so any missing extra
		// replaces the "" default with null and is passed on to the next screen as null.
		try {
			lan = getIntent().getStringExtra("lan");// 百度定位的坐标系信息
			lat = getIntent().getStringExtra("lat");// 纬度信息
			add = getIntent().getStringExtra("add");// 经度信息
			location = getIntent().getStringExtra("location");// 导航地址信息
			address = getIntent().getStringExtra("address");// 导航详细信息
			orderid = getIntent().getStringExtra("orderid");// 产生的预约订单编号
			storeid = getIntent().getStringExtra("storeid");// 预约商铺返回的店铺编号
		} catch (Exception e) {
			e.printStackTrace();
		}

		suibiankankan = (TextView) findViewById(R.id.suibiankankan);
		daohamgqianwang = (TextView) findViewById(R.id.daohamgqianwang);
		suibiankankan = (TextView) findViewById(R.id.suibiankankan);
		fuwushuoming = (TextView) findViewById(R.id.fuwushuoming);
		fuwushuoming.setText("服务说明：由于您绑定的车型在该商户服务门店属于补差价车型，因此需要再另行支付：" + chaevalue
				+ "元的差价。");
		// Both prices are derived from the same chaevalue through NumUtils.transfer;
		// servicepriceString has "" appended so that it is stored as a String extra.
		suibiankankan.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(YueyueChaequerenActivity.this,
						QuerenChaeDingdanActivity.class);
				intent.putExtra("from", "yijian");
				intent.putExtra("servicenameString", "车型差额补贴");// 服务名称
				intent.putExtra("servicecontentString", "清洗汽车外表，内饰等");// 服务内容
				intent.putExtra("servicedescrinbeString",
						"服务说明：在您支付完后，系统会自动导航至你选择的服务商户，请您及时前往，谢谢！");// 服务说明
				intent.putExtra("goodsprice", NumUtils.transfer(chaevalue));// 商品价格
				intent.putExtra("servicetypeString", "预约服务");// 服务类型
				intent.putExtra("servicepriceString", NumUtils.transfer(chaevalue)
						+ "");// 服务价格
				intent.putExtra("lan", lan);// 百度定位的坐标系信息
				intent.putExtra("lat", lat);// 纬度信息
				intent.putExtra("add", add);// 经度信息
				intent.putExtra("location", location);// 导航地址信息
				intent.putExtra("address", address);// 导航详细信息
				intent.putExtra("orderid", orderid);// 产生的预约订单编号
				intent.putExtra("storeid", storeid);// 预约商铺返回的店铺编号
				// No discount applies to the difference payment, so the discount is always "0".
				intent.putExtra("discountpriceString", "0");//折扣价格
				// The payment screen's answer goes on to the store list that opened this screen.
				intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
				// FLAG_ACTIVITY_FORWARD_RESULT works only with startActivity, not
				// startActivityForResult. Finishing right after it means pressing back from the
				// payment screen skips this one.
				startActivity(intent);
				YueyueChaequerenActivity.this.finish();
			}
		});
		daohamgqianwang.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tells the opener that no payment was started.
				setResult(RESULT_CANCELED);
				finish();
			}
		});
	}

}
