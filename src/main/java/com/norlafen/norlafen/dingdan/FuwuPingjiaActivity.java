/*
 * Shows a store's details for a finished order and lets the user rate the service. onCreate reads
 * the store, order and car ids from the launching Intent and wires the click handlers, then calls
 * getInfo. getInfo's response fills resultmap, and initview copies those values into the views.
 * The review button runs pingjia, which sends the three scores and the text only when every score
 * is non-zero; some success codes open FanhuiShouyeActivity and post a voucher notice through
 * showIntentActivityNotify. Requests go through LoginAsyncHttpResponseHandler, and getInfo is
 * re-run from its onLoginSuccess callback.
 */
package com.norlafen.norlafen.dingdan;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norlafen.norlafen.R;
import com.norlafen.norlafen.gongyong.BNDemoJustDestinationActivity;
import com.norlafen.norlafen.gongyong.YonghuPinglunActivity;
import com.norlafen.norlafen.notify.base.BaseActivity;
import com.norlafen.norlafen.utils.NorlaFenRestClient;
import com.norlafen.norlafen.utils.LoginAsyncHttpResponseHandler;
import com.norlafen.norlafen.utils.Pingfen;
import com.norlafen.norlafen.utils.SPUtils;
import com.norlafen.norlafen.utils.XingJi;
import com.norlafen.norlafen.wode.OnekeyShareActivity;
import com.norlafen.norlafen.wode.WodeHongbaoActivity;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONObject;

public class FuwuPingjiaActivity extends BaseActivity {
	ImageView locationpic;
	TextView chakangengduolishipingjia;//查看历史评论
	//--商家简介
	FrameLayout daohang_fram_pingjia;//导航
	ImageView fuwupingjia_image;//店铺图片
	TextView dianming_fuwupingjia;//店名
	XingJi ratingbar_fuwupingjia;//星级
	TextView dizhi_fuwupingjia;//地址
	TextView opentime_fuwupingjia;//开业时间
	TextView phone_fuwupingjia;//店的电话
	//--质量评分
	Pingfen fuwutaidu;//服务态度
	Pingfen shigongzhiliang;//施工质量
	Pingfen xingjiabi;//性价比
	//--填写评价
	EditText content_pingjia;//输入框，用来输入评论
	Button pingjia_btn_pingjia;//点评按钮
	//--收藏
	FrameLayout shoucangfram;//收藏按钮
	ImageView shifoushoucang_fuwupingjia;
	/**
	 * Set to false in onCreate; the favourite toggle below keeps its state in the image view's
	 * tag, not in this field.
	 */
	boolean isshoucang;//是否收藏过店铺，true：是
	//--电话
	LinearLayout dianhua_linear;//电话按钮
	/**
	 * Read from the launching Intent in onCreate; store_id is sent by both getInfo and pingjia,
	 * while orders_id and carid are sent only by pingjia.
	 */
	String store_id,orders_id,carid;//店铺id,订单id,汽车id
	
	/**
	 * Page name reported to MobclickAgent; onResume and onPause pass the same string so the start
	 * and end of the page view pair up.
	 */
	private final String mPageName = "FuwuPingjiaActivity";
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(this);
	}

	/**
	 * Filled with nine store fields by getInfo's success callback, then read by initview and by
	 * the navigation click handler; it stays empty until a response arrives.
	 */
	HashMap<String,String> resultmap=new HashMap<String, String>();
	ImageLoader imageloader=ImageLoader.getInstance();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fuwupingjia);
		locationpic=(ImageView) findViewById(R.id.locationpic);
		locationpic.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				FuwuPingjiaActivity.this.finish();
			}
		});
		try{
			orders_id=getIntent().getStringExtra("orders_id");
			store_id=getIntent().getStringExtra("store_id");
			carid=getIntent().getStringExtra("car_id");
		}catch(Exception e){
			e.printStackTrace();
		}
		daohang_fram_pingjia=(FrameLayout) findViewById(R.id.daohang_fram_pingjia);
		chakangengduolishipingjia=(TextView) findViewById(R.id.chakangengduolishipingjia);
		fuwupingjia_image=(ImageView) findViewById(R.id.fuwupingjia_image);
		dianming_fuwupingjia=(TextView) findViewById(R.id.dianming_fuwupingjia);
		ratingbar_fuwupingjia=(XingJi) findViewById(R.id.ratingbar_fuwupingjia);
		dizhi_fuwupingjia=(TextView) findViewById(R.id.dizhi_fuwupingjia);
		opentime_fuwupingjia=(TextView) findViewById(R.id.opentime_fuwupingjia);
		phone_fuwupingjia=(TextView) findViewById(R.id.phone_fuwupingjia);
		fuwutaidu=(Pingfen) findViewById(R.id.fuwutaidu);
		shigongzhiliang=(Pingfen) findViewById(R.id.shigongzhiliang);
		xingjiabi=(Pingfen) findViewById(R.id.xingjiabi);
		content_pingjia=(EditText) findViewById(R.id.content_pingjia);
		pingjia_btn_pingjia=(Button) findViewById(R.id.pingjia_btn_pingjia);
		pingjia_btn_pingjia.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pingjia();
			}
		});
		shoucangfram=(FrameLayout) findViewById(R.id.shoucangfram);
		shifoushoucang_fuwupingjia=(ImageView) findViewById(R.id.shifoushoucang_fuwupingjia);
		// The tag holds the string "true" or "false", and the click handler flips both the tag and
		// the drawable; starting from "false", the first tap shows the selected image.
		shifoushoucang_fuwupingjia.setTag("false");
		isshoucang=false;
		shoucangfram.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(shifoushoucang_fuwupingjia.getTag().toString().equals("true")){
					shifoushoucang_fuwupingjia.setImageResource(R.drawable.unselect);
					shifoushoucang_fuwupingjia.setTag("false");
				}else {
					shifoushoucang_fuwupingjia.setImageResource(R.drawable.selected);
					shifoushoucang_fuwupingjia.setTag("true");
				}
			}
		});
		dianhua_linear=(LinearLayout) findViewById(R.id.dianhua_linear);
		dianhua_linear.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Numbers shorter than eight characters are refused with a toast. For example,
				// "1234567" (7 characters) is rejected, while "01012345678" (11) is dialled
				// through ACTION_CALL with a tel: URI.
				if(phone_fuwupingjia.getText().toString().length()<8){
					Toast.makeText(FuwuPingjiaActivity.this.getBaseContext(), "该电话号码有误", Toast.LENGTH_SHORT).show();
				}else {
					Intent intent=new Intent();
					intent.setAction(Intent.ACTION_CALL);
					Uri data = Uri.parse("tel:"+phone_fuwupingjia.getText().toString());
					intent.setData(data);
					startActivity(intent);
				}
			}
		});
		
        chakangengduolishipingjia.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The store id reaches YonghuPinglunActivity through SPUtils under the key
				// storeidpinglun rather than as an Intent extra, so that screen has to read it
				// from there.
				SPUtils.put(FuwuPingjiaActivity.this.getBaseContext(), "storeidpinglun", store_id);
				Intent intent=new Intent(FuwuPingjiaActivity.this.getBaseContext(), YonghuPinglunActivity.class);
				startActivity(intent);
			}
		});
        
        //--加载店铺信息
        getInfo();
	}
	
	/**
	 * 获得店铺信息
	 */
	public void getInfo(){
		RequestParams params = new RequestParams();
		// The user id and token come from SPUtils, with "nothing" passed as the fallback value.
		params.put("user_id", SPUtils.get(getBaseContext(), "userid", "nothing"));
	    params.put("token", SPUtils.get(getBaseContext(), "token", "nothing"));
		params.put("storeid", store_id);
		NorlaFenRestClient.get("getStoreInfor.action", params,
				new LoginAsyncHttpResponseHandler(getBaseContext(),
						new LoginAsyncHttpResponseHandler.LoginAsyncHttpResponse() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				try {
					String result = new String(responseBody, "UTF-8");
					Log.v("znz", "onSuccess result ---> " + result);

					// Every store field is read with getString, so a response lacking any of the
					// nine keys throws. The exception is caught below, resultmap is left partly
					// filled and initview is not called.
					JSONObject dataobj = new JSONObject(result).getJSONObject("data");

					resultmap.put("address", dataobj.getString("address").toString());
					resultmap.put("grade", dataobj.getString("grade").toString());
					resultmap.put("id", dataobj.getString("id").toString());
					resultmap.put("img", dataobj.getString("img").toString());
					resultmap.put("location", dataobj.getString("location").toString());
					resultmap.put("name", dataobj.getString("name").toString());
					resultmap.put("opentime", dataobj.getString("opentime").toString());
					resultmap.put("ordernum", dataobj.getString("ordernum").toString());
					resultmap.put("phone", dataobj.getString("phone").toString());
					
					initview();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
			}

			@Override
			public void onLoginSuccess() {
				// Sends the whole request again once the handler reports a login, reading userid
				// and token from SPUtils afresh.
				getInfo();
			}
		}));
	}
	
	/**
	 * 给画面赋值
	 */
	protected void initview(){
		imageloader.displayImage(resultmap.get("img").toString(), fuwupingjia_image);
		dianming_fuwupingjia.setText(resultmap.get("name").toString());
		// grade arrives as a string and is parsed to float for the XingJi view. A non-numeric
		// value throws NumberFormatException, which reaches the try in getInfo's onSuccess and
		// stops the later fields from being set.
		ratingbar_fuwupingjia.setgrade(Float.parseFloat(resultmap.get("grade").toString()));
		dizhi_fuwupingjia.setText(resultmap.get("address").toString());
		opentime_fuwupingjia.setText(resultmap.get("opentime").toString());
		phone_fuwupingjia.setText(resultmap.get("phone").toString());
		// The navigation handler is attached only here, after store data has loaded. It passes the
		// location and address strings to BNDemoJustDestinationActivity and shows a retry toast if
		// either lookup throws.
		daohang_fram_pingjia.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try{
					Intent intent=new Intent(FuwuPingjiaActivity.this.getBaseContext(), BNDemoJustDestinationActivity.class);
					intent.putExtra("location", resultmap.get("location").toString());
					intent.putExtra("address", resultmap.get("address").toString());
					
					startActivity(intent);
				}catch(Exception e){
					Toast.makeText(FuwuPingjiaActivity.this.getBaseContext(), "获取店铺地址出错，你可以重试一下。", Toast.LENGTH_LONG).show();
				}
				
			}
		});
	}
	
	/**
	 * 评论
	 */
	private void pingjia(){
		boolean isnothing=false;
		// The non-short-circuit | makes all three getPingfen calls run. A zero in any of them
		// blocks the request; for example, scores 5, 0, 4 show the toast.
		isnothing=fuwutaidu.getPingfen()==0 | shigongzhiliang.getPingfen()==0 | xingjiabi.getPingfen()==0;
		if(isnothing){
			Toast.makeText(getBaseContext(), "请您打分，你的评价对我们很重要哦。", Toast.LENGTH_SHORT).show();
		}else {
			RequestParams params = new RequestParams();
			params.put("user_id", SPUtils.get(getBaseContext(), "userid", "nothing"));
		    params.put("token", SPUtils.get(getBaseContext(), "token", "nothing"));
			params.put("storeid", store_id);
			params.put("orderid", orders_id);
			// The three scores are sent as service, execution and performance, alongside the
			// order, store and car ids and the free text, which may be empty.
			params.put("service", fuwutaidu.getPingfen());//服务
			params.put("execution", shigongzhiliang.getPingfen());//执行
			params.put("performance", xingjiabi.getPingfen());//性价比
			params.put("carid", carid);
			params.put("content", content_pingjia.getText().toString());
			NorlaFenRestClient.get("addComent.action", params,
					new LoginAsyncHttpResponseHandler(getBaseContext(),
							new LoginAsyncHttpResponseHandler.LoginAsyncHttpResponse() {
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] responseBody) {
					try {
						String result = new String(responseBody, "UTF-8");
						Log.v("znz", "onSuccess result ---> " + result);
						JSONObject resultobj=new JSONObject(result);
						// res must equal success before code is checked. Codes 10000 and 10004
						// both open FanhuiShouyeActivity and post the voucher notice; 10002 shows
						// msg and opens OnekeyShareActivity with the car id; 10001 or any other
						// code only shows msg.
						if(resultobj.getString("res").equals("success")){
							if (resultobj.getString("code").toString().equals("10000")) {
								Intent intent=new Intent(FuwuPingjiaActivity.this.getBaseContext(), FanhuiShouyeActivity.class);
								startActivity(intent);
								showIntentActivityNotify();
							}else if(resultobj.getString("code").toString().equals("10001")){
								Toast.makeText(getBaseContext(), resultobj.getString("msg"), Toast.LENGTH_SHORT).show();
							}else if(resultobj.getString("code").toString().equals("10002")){
								Intent intent = new Intent(FuwuPingjiaActivity.this.getBaseContext(), OnekeyShareActivity.class);
								intent.putExtra("carid", carid);
								Toast.makeText(getBaseContext(), resultobj.getString("msg"), Toast.LENGTH_SHORT).show();
								startActivity(intent);
							}else if (resultobj.getString("code").toString().equals("10004")) {
								Intent intent=new Intent(FuwuPingjiaActivity.this.getBaseContext(), FanhuiShouyeActivity.class);
								startActivity(intent);
								showIntentActivityNotify();
							}else {
								Toast.makeText(getBaseContext(), resultobj.getString("msg"), Toast.LENGTH_SHORT).show();
							}
						}else {
							Toast.makeText(getBaseContext(), resultobj.getString("msg"), Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] responseBody, Throwable error) {
				}

				@Override
				public void onLoginSuccess() {
				}
			}));
		}
	}
	
	NotificationCompat.Builder mBuilder;
	/**
	 * Builds a fresh builder on each call, with the default sound, the launcher icon and a content
	 * intent from getDefalutIntent; showIntentActivityNotify then replaces that content intent.
	 */
	private void initNotify() {
		mBuilder = new NotificationCompat.Builder(this);
		mBuilder.setContentIntent(getDefalutIntent(Notification.FLAG_AUTO_CANCEL)).setWhen(System.currentTimeMillis())
				.setPriority(Notification.PRIORITY_DEFAULT).setOngoing(false)
				.setDefaults(Notification.DEFAULT_SOUND).setSmallIcon(R.drawable.ic_launcher);
	}
	/**
	 * Fixed id, so posting the voucher notice again replaces the earlier one instead of adding a
	 * second.
	 */
	int notifyId = 100;
	public void showIntentActivityNotify() {
		initNotify();
		mBuilder.setAutoCancel(true).setContentTitle("车保健").setContentText("已为您派发一张代金券，请注意查收。").setTicker("已为您派发一张代金券，请注意查收。");
		Intent resultIntent = new Intent(this, WodeHongbaoActivity.class);
		// Tapping the notice opens WodeHongbaoActivity with CLEAR_TOP, so any activities above an
		// existing instance are cleared. Request code 0 with FLAG_UPDATE_CURRENT makes repeated
		// notices reuse one PendingIntent.
		resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent pendingIntent = PendingIntent
				.getActivity(this, 0, resultIntent,
						PendingIntent.FLAG_UPDATE_CURRENT);
		mBuilder.setContentIntent(pendingIntent);
		// mNotificationManager is not declared in this class, so it is inherited through
		// BaseActivity.
		mNotificationManager.notify(notifyId, mBuilder.build());
	}
}
