/*
 * Shows the details of one order. The screen takes the order id and related values from its
 * launching intent, fetches the order with getInfo, and renders it with initview once the response
 * is parsed. The parsed response is kept in resultmap, tehudatalist and a few string fields, which
 * initview and its click listeners read later. The action text and the navigation frame depend on
 * the store and the state. Without a store, the user is sent to pick one, and the order is fetched
 * again when that screen returns. With a store, they open the verification screen or map
 * navigation.
 */
package com.norlafen.norlafen.dingdan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norlafen.norlafen.R;
import com.norlafen.norlafen.gongyong.BNDemoJustDestinationActivity;
import com.norlafen.norlafen.shouye.YuyueXicheActivity;
import com.norlafen.norlafen.utils.NorlaFenRestClient;
import com.norlafen.norlafen.utils.LoginAsyncHttpResponseHandler;
import com.norlafen.norlafen.utils.NumUtils;
import com.norlafen.norlafen.utils.SPUtils;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class DingdanXiangqingActivity extends Activity {
	ImageView fuwubiaozhi,dingdan_zhifuwancheng_image,dingdan_daifuwu_image,
			  dingdan_yiwancheng_image,dingdan_daipingjia_image;
	TextView dingdan_mingcheng,dingdan_jiage,dingdan_youhui,dingdan_heji,dingdan_haoma,
			 dingdan_shijian,dingdan_shoujihao,dingdan_fuwumendian,dingdan_fuwucheliang,dingdan_yanzheng;
	/**
	 * Filled in two stages. orders_id, car_id, order_number, order_type and ordericonurl come from
	 * the intent in onCreate. store_name, address and location are set only by a successful
	 * getInfo response and stay null until then.
	 */
	String orders_id,car_id,order_number,order_state,order_type,ordericonurl,store_name,address,location;
	ImageView locationpic;
	FrameLayout daohang_chaozhitaocan;
	LinearLayout tehuilist;
	private final String mPageName = "DingdanXiangqingActivity";
	/**
	 * Holds one name/price map per item of the response's tehuilist array. It is rebuilt on each
	 * successful response and turned into rows by initview.
	 */
	ArrayList<HashMap<String, String>> tehudatalist = new ArrayList<HashMap<String, String>>();
	/**
	 * Holds every order field from the last response as a string. Keys are overwritten on each
	 * reload rather than cleared. initview and the verification-screen listener read it, so it
	 * must be filled before either runs.
	 */
	HashMap<String, String> resultmap = new HashMap<String, String>();
	@Override
	public void onResume() {
	    super.onResume();
	    // Paired with onPause, which ends the page timing started here under mPageName.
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
        setContentView(R.layout.activity_dingdanxiangqing);
        locationpic  = (ImageView) findViewById(R.id.locationpic);
        tehuilist = (LinearLayout) findViewById(R.id.tehuilist);
        // The location icon only closes this screen.
        locationpic.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				DingdanXiangqingActivity.this.finish();
			}
		});
        // If reading the extras throws, orders_id becomes "nothing" and the remaining values stay
        // null.
        try {
			// Only orders_id is sent to the server. The other extras are passed on to later
			// screens; order_state is replaced by the server's value.
			orders_id = getIntent().getStringExtra("orders_id");
			car_id = getIntent().getStringExtra("car_id");
			order_number = getIntent().getStringExtra("order_number");
			order_state = getIntent().getStringExtra("order_state");
			order_type = getIntent().getStringExtra("order_type");
			ordericonurl = getIntent().getStringExtra("ordericonurl");
		} catch (Exception e1) {
			orders_id = "nothing";
		}
        fuwubiaozhi = (ImageView) findViewById(R.id.fuwubiaozhi);
        dingdan_zhifuwancheng_image = (ImageView) findViewById(R.id.dingdan_zhifuwancheng_image);
        dingdan_daifuwu_image = (ImageView) findViewById(R.id.dingdan_daifuwu_image);
        dingdan_yiwancheng_image = (ImageView) findViewById(R.id.dingdan_yiwancheng_image);
        dingdan_daipingjia_image = (ImageView) findViewById(R.id.dingdan_daipingjia_image);
        
        dingdan_mingcheng = (TextView) findViewById(R.id.dingdan_mingcheng);
        dingdan_jiage = (TextView) findViewById(R.id.dingdan_jiage);
        dingdan_youhui = (TextView) findViewById(R.id.dingdan_youhui);

        dingdan_heji = (TextView) findViewById(R.id.dingdan_heji);
        dingdan_haoma = (TextView) findViewById(R.id.dingdan_haoma);
        dingdan_shoujihao = (TextView) findViewById(R.id.dingdan_shoujihao);
        dingdan_shijian = (TextView) findViewById(R.id.dingdan_shijian);
        dingdan_fuwucheliang = (TextView) findViewById(R.id.dingdan_fuwucheliang);
        dingdan_fuwumendian = (TextView) findViewById(R.id.dingdan_fuwumendian);
        
        dingdan_yanzheng = (TextView) findViewById(R.id.dingdan_yanzheng);
        
        daohang_chaozhitaocan = (FrameLayout) findViewById(R.id.daohang_chaozhitaocan);
        // Called last, after every view is bound, because the response callback writes to these
        // views through initview.
        getInfo();
    }
	/**
	 * Requests getOrderInfor.action with the stored user id and token and the order id. The user
	 * id and token each default to "nothing" when not saved. Any response that cannot be parsed
	 * throws, prints its stack trace and leaves the screen showing what it showed before, for
	 * example a non-JSON body, an empty data array or a missing key.
	 */
	public void getInfo() {
		RequestParams params = new RequestParams();
		params.put("user_id",SPUtils.get(getBaseContext(),"userid", "nothing"));
        params.put("token",SPUtils.get(getBaseContext(),"token", "nothing"));
        params.put("orderid",orders_id);
		NorlaFenRestClient.get("getOrderInfor.action", params, new LoginAsyncHttpResponseHandler(getBaseContext(),new LoginAsyncHttpResponseHandler.LoginAsyncHttpResponse() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					String result = new String(responseBody, "UTF-8");
					Log.v("znz", "onSuccess result ---> " + result);
					JSONObject jsonObject = new JSONObject(result);
					// Only the first element of data is used, and an empty array throws here.
					JSONObject dataobj  = jsonObject.getJSONArray("data").getJSONObject(0);
					resultmap.put("address", dataobj.getString("address").toString());
					resultmap.put("carNum", dataobj.getString("carNum").toString());
					resultmap.put("discount_price", dataobj.getString("discount_price").toString());
					resultmap.put("location", dataobj.getString("location").toString());
					resultmap.put("opentime", dataobj.getString("opentime").toString());
					resultmap.put("order_createtime", dataobj.getString("order_createtime").toString());
					resultmap.put("order_number", dataobj.getString("order_number").toString());
					resultmap.put("order_state", dataobj.getString("order_state").toString());
					resultmap.put("order_type", dataobj.getString("order_type").toString());
					resultmap.put("order_userid", dataobj.getString("order_userid").toString());
					resultmap.put("orders_id", dataobj.getString("orders_id").toString());
					resultmap.put("orders_name", dataobj.getString("orders_name").toString());
					resultmap.put("orders_price", dataobj.getString("orders_price").toString());
					resultmap.put("phone", dataobj.getString("phone").toString());
					resultmap.put("store_id", dataobj.getString("store_id").toString());
					resultmap.put("store_name", dataobj.getString("store_name").toString());
					
					JSONArray tehuidata =  dataobj.getJSONArray("tehuilist");
					// Cleared first, so a reload replaces the items of earlier calls.
					tehudatalist.clear();
					for(int i = 0 ; i< tehuidata.length();i++){
						JSONObject tehuiitem =  tehuidata.getJSONObject(i);
						HashMap<String, String> tehuimap = new HashMap<String, String>();
						tehuimap.put("name",tehuiitem.getString("name"));
						tehuimap.put("price",tehuiitem.getString("price"));
						tehudatalist.add(tehuimap);
					}
					// Read after the loop, so a missing total or user_phonenum aborts after
					// tehudatalist was rebuilt but before initview runs.
					resultmap.put("total", dataobj.getString("total").toString());
					resultmap.put("user_phonenum", dataobj.getString("user_phonenum").toString());
					// Copied into fields because the listeners set in initview read these when
					// tapped, not when set.
					store_name =dataobj.getString("store_name").toString();
					order_state = dataobj.getString("order_state");
					address = dataobj.getString("address").toString();
					location = dataobj.getString("location").toString();
					// Runs inside the try, so an exception in initview, such as a non-numeric
					// order_state, is also caught here, leaving later views unset.
					initview();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// No message is shown, and the views keep their earlier content.
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				
			}
			@Override
			public void onLoginSuccess() {
				// Sends the whole request again.
				getInfo();
			}
		}));
	}
	/**
	 * Sets the action text and the navigation frame from store_name and order_state, then fills
	 * the progress icons, amounts, item rows and text fields from resultmap. It can run once per
	 * response, so every listener is replaced and item rows are rebuilt each time.
	 */
	private void initview() {
		// No store yet. An empty store_name and the text "null" (which org.json getString gives
		// for a JSON null) lead to identical handlers below.
		if(TextUtils.isEmpty(store_name))
		{
			dingdan_yanzheng.setText("选择空闲服务商家");
			dingdan_yanzheng.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
					// Started for result with request code 1 and the order number as order_id.
					// onActivityResult then fetches the order again, so a store chosen there shows
					// up here.
					Intent intent = new Intent(DingdanXiangqingActivity.this.getBaseContext(), YuyueXicheActivity.class);
					intent.putExtra("order_id", order_number);
			    	DingdanXiangqingActivity.this.startActivityForResult(intent,1);
				}
			});
			// With no store, there is no address or location to navigate to, so the frame only
			// shows a toast.
			daohang_chaozhitaocan.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Toast.makeText(DingdanXiangqingActivity.this.getBaseContext(), "店铺地址信息未获取到，请稍候再点击、或者选择服务商家。", Toast.LENGTH_SHORT).show();
				}
			});
		}else{
			if(store_name.equals("null")){
				dingdan_yanzheng.setText("选择空闲服务商家");
				dingdan_yanzheng.setOnClickListener(new View.OnClickListener() {	
				@Override
				public void onClick(View v) {
						Intent intent = new Intent(DingdanXiangqingActivity.this.getBaseContext(), YuyueXicheActivity.class);
						intent.putExtra("order_id", order_number);
				    	DingdanXiangqingActivity.this.startActivityForResult(intent,1);
					}
				});
				daohang_chaozhitaocan.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Toast.makeText(DingdanXiangqingActivity.this.getBaseContext(), "店铺地址信息未获取到，请稍候再点击、或者选择服务商家。", Toast.LENGTH_SHORT).show();
					}
				});
			}else{
				// order_state holds the server value from the last response, as does the local of the
				// same name in the switch below.
				if(order_state.equals("5")){
					dingdan_yanzheng.setText("感谢您的使用，返回我的订单");
				}else{
					dingdan_yanzheng.setText("服务已完成，向商家出示二维码 ");	
				}
				// State "5" finishes this screen. Any other state opens YanzhengmaActivity with
				// the order's ids, name, store, car, type and price. resultmap is read at tap
				// time, so the latest response is used.
				dingdan_yanzheng.setOnClickListener(new View.OnClickListener() {	
				@Override
				public void onClick(View v) {
						if(order_state.equals("5")){
							DingdanXiangqingActivity.this.finish();
						}else{
							Intent intent = new Intent(DingdanXiangqingActivity.this.getBaseContext(), YanzhengmaActivity.class);
							intent.putExtra("orders_id", orders_id);
							intent.putExtra("order_number", order_number);
							intent.putExtra("order_name", resultmap.get("orders_name").toString());
							intent.putExtra("store_id", resultmap.get("store_id").toString());
							intent.putExtra("car_id", car_id);
							intent.putExtra("order_type", order_type);
							intent.putExtra("store_name", store_name);
							intent.putExtra("orders_price", resultmap.get("orders_price").toString());
							DingdanXiangqingActivity.this.startActivity(intent);
						}
						}
					});
					
				// Passes the location and address strings from the last response to the navigation
				// screen.
				daohang_chaozhitaocan.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(DingdanXiangqingActivity.this,BNDemoJustDestinationActivity.class);
						intent.putExtra("location", location);
						intent.putExtra("address", address);
						DingdanXiangqingActivity.this.startActivity(intent);
					}
				});
			}
		}
		
		
		// Parsed from the stored text; this local shadows the field. Icons light in order: state
		// 2, for example, marks the first two selected and the other two white. States 3 and 4
		// both light three, 5 lights all four, and 0 or any other number lights none. Non-numeric
		// text throws NumberFormatException.
		int order_state = Integer.parseInt(resultmap.get("order_state").toString());
		switch (order_state){
			case 0 :dingdan_zhifuwancheng_image.setImageResource(R.drawable.unselectedwhite); 
						dingdan_daifuwu_image.setImageResource(R.drawable.unselectedwhite); 
						dingdan_yiwancheng_image.setImageResource(R.drawable.unselectedwhite); 
						dingdan_daipingjia_image.setImageResource(R.drawable.unselectedwhite); break;
			case 1 :dingdan_zhifuwancheng_image.setImageResource(R.drawable.selected); 
						dingdan_daifuwu_image.setImageResource(R.drawable.unselectedwhite); 
						dingdan_yiwancheng_image.setImageResource(R.drawable.unselectedwhite); 
						dingdan_daipingjia_image.setImageResource(R.drawable.unselectedwhite); break;
			case 2 :dingdan_zhifuwancheng_image.setImageResource(R.drawable.selected); 
						dingdan_daifuwu_image.setImageResource(R.drawable.selected); 
						dingdan_yiwancheng_image.setImageResource(R.drawable.unselectedwhite); 
						dingdan_daipingjia_image.setImageResource(R.drawable.unselectedwhite); break;
			case 3 :dingdan_zhifuwancheng_image.setImageResource(R.drawable.selected); 
						dingdan_daifuwu_image.setImageResource(R.drawable.selected); 
						dingdan_yiwancheng_image.setImageResource(R.drawable.selected); 
						dingdan_daipingjia_image.setImageResource(R.drawable.unselectedwhite); break;
			case 4 :dingdan_zhifuwancheng_image.setImageResource(R.drawable.selected); 
						dingdan_daifuwu_image.setImageResource(R.drawable.selected); 
						dingdan_yiwancheng_image.setImageResource(R.drawable.selected); 
						dingdan_daipingjia_image.setImageResource(R.drawable.unselectedwhite); break;
			case 5 :dingdan_zhifuwancheng_image.setImageResource(R.drawable.selected); 
						dingdan_daifuwu_image.setImageResource(R.drawable.selected); 
						dingdan_yiwancheng_image.setImageResource(R.drawable.selected); 
						dingdan_daipingjia_image.setImageResource(R.drawable.selected); break;
			default:
			dingdan_zhifuwancheng_image.setImageResource(R.drawable.unselectedwhite); 
						dingdan_daifuwu_image.setImageResource(R.drawable.unselectedwhite); 
						dingdan_yiwancheng_image.setImageResource(R.drawable.unselectedwhite); 
						dingdan_daipingjia_image.setImageResource(R.drawable.unselectedwhite); break;
		};
		dingdan_mingcheng.setText(resultmap.get("orders_name").toString());
		// dingdan_jiage shows the total field, while dingdan_heji below shows orders_price. These
		// amounts and the discount pass through NumUtils.transfer.
		dingdan_jiage.setText("￥"+NumUtils.transfer(resultmap.get("total").toString()));

		tehuilist.removeAllViews();
		for(int i =0;i < tehudatalist.size();i++){
			// Inflated without a parent, so each row is added to tehuilist on its own. Rows from
			// earlier calls were removed above.
			View view = LayoutInflater.from(getBaseContext()).inflate(R.layout.dingdan_tehuiitem, null);
			TextView goodsprice1 = ((TextView) view.findViewById(R.id.price));;
			// Item prices are shown as received, without NumUtils.transfer.
			goodsprice1.setText("￥"+tehudatalist.get(i).get("price").toString());
			TextView goodsnames1 = ((TextView) view.findViewById(R.id.name));;
			goodsnames1.setText(tehudatalist.get(i).get("name").toString());
			tehuilist.addView(view);
		}
		dingdan_youhui.setText("￥"+NumUtils.transfer(resultmap.get("discount_price").toString()));
		
		dingdan_heji.setText("￥"+NumUtils.transfer(resultmap.get("orders_price").toString()));
		
		dingdan_haoma.setText(resultmap.get("order_number").toString());
		dingdan_shoujihao.setText(resultmap.get("phone").toString());
		dingdan_shijian.setText(resultmap.get("order_createtime").toString());
		dingdan_fuwucheliang.setText(resultmap.get("carNum").toString());
		dingdan_fuwumendian.setText(resultmap.get("store_name").toString());
		
		// The icon URL comes from the launching intent, not from the response, so it stays the
		// same across reloads.
		ImageLoader.getInstance().displayImage(
				 ordericonurl,
				fuwubiaozhi); 
	}
	/**
	 * Fetches the order again for any request code and result, including a cancelled one, so
	 * returning from YuyueXicheActivity always refreshes.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		getInfo();
	}
}
