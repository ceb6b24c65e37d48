/*
 * Shows a car-wash store's details and lets the user pick one service, any number of specials and
 * at most one coupon, then go on to order confirmation. onCreate fills the store header from the
 * launching intent and calls loadCarInformation. The car type from that reply feeds getInfoFuwu,
 * whose reply rebuilds the service rows and then requests coupons (getInfoYouhuiquan) and specials
 * (getInfoTehui). Each loader fills a list of string maps, and its init method turns the list into
 * rows whose view tags hold the list index. The click handlers and updateMoney share the fields
 * choicefuwu, choiceyouhuiquan and selecttehuilist; updateMoney turns them into total,
 * discountprice and ifyiyuan, which the pay button sends to QuerenDingdanActivity. A non-cancelled
 * result from that screen or from the car-binding screen runs the whole chain again from the car
 * step.
 */
package com.norlafen.norlafen.shouye;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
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
import com.norlafen.norlafen.gongyong.QubangCheActivity;
import com.norlafen.norlafen.gongyong.YonghuPinglunActivity;
import com.norlafen.norlafen.utils.NorlaFenRestClient;
import com.norlafen.norlafen.utils.LoginAsyncHttpResponseHandler;
import com.norlafen.norlafen.utils.NumUtils;
import com.norlafen.norlafen.utils.SPUtils;
import com.norlafen.norlafen.utils.XingJi;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/***
 * 到店洗车店铺信息页面。
 */
public class DaodianXicheDianpuActivity extends Activity {

	/**
	 * Page name given to MobclickAgent.onPageStart in onResume and onPageEnd in onPause, so the
	 * start and end events carry the same name.
	 */
	private final String mPageName = "DaodianXicheDianpuActivity";
	
	/**
	 * Header views, the car-type label, the price badge and the pay button zhifu; updateMoney
	 * rewrites zhifu's text after every change of selection.
	 */
	TextView dianming_fuwupingjia,dizhi_fuwupingjia,opentime_fuwupingjia,phone_fuwupingjia,chakangengduolishipingjia,zhifu,cartype,price_xiche,youhuiquan_xiche,notehui;
	ImageView fuwupingjia_image,locationpic;
	XingJi ratingbar_fuwupingjia;
	FrameLayout daohang_daodianxichedianpu,notehuilayout;
	/**
	 * Store data copied from the launching intent's extras in onCreate. lan, lat, add and location
	 * are only passed on to other screens. currentcartype is filled later from the car-info reply
	 * and sent with the service and specials requests.
	 */
	String store_id,storeImg,storeName,grade,receiveordertime,address,phone,supportcard,opentime,lan=null
			,lat=null,add=null,currentcartype,location;
	
	ImageLoader imageloader = ImageLoader.getInstance();
	/**
	 * Parsed from the "watting" extra; onCreate shows "?" in grey for -1, the number in orange for
	 * 0 and in green for any other value. A missing or non-numeric extra leaves it at 0.
	 */
	int watting;
	LinearLayout diaodianxiche_fuwulinearlayout,diaodianxiche_tehuilinearlayout,diaodianxiche_youhuiquanlinearlayout,notehuiline;
	
	/**
	 * Services of the store, one map per item keyed by the reply's JSON field names; every
	 * getInfoFuwu reply rebuilds it.
	 */
	ArrayList<HashMap<String, String>> fuwulist = new ArrayList<HashMap<String,String>>();
	/**
	 * Coupons, filled by one or two coupon requests and then thinned by initviewyouhuiquan; coupon
	 * row i shows entry i of the thinned list.
	 */
	ArrayList<HashMap<String, String>> youhuiquanlist = new ArrayList<HashMap<String,String>>();
	/**
	 * All specials of the last load. selecttehuilist holds the ones currently ticked: it starts as
	 * every special and changes as rows are toggled.
	 */
	ArrayList<HashMap<String, String>> tehuilist = new ArrayList<HashMap<String,String>>();
	ArrayList<HashMap<String, String>> selecttehuilist = new ArrayList<HashMap<String,String>>();
	/**
	 * Amount to pay, as last computed by updateMoney; the pay button goes on only when it is above
	 * zero.
	 */
	double total;
	/**
	 * -1 means no service or no coupon is chosen. choicetehui only records the last special row
	 * clicked, because several specials can be ticked at once.
	 */
	int choicefuwu = -1,choiceyouhuiquan = -1,choicetehui = 0;
	/**
	 * Row views kept in the same order as their data lists, so a row's tag index also indexes
	 * these lists.
	 */
	ArrayList<View> fuwuviewlist = new ArrayList<View>();
	ArrayList<View> tehuiviewlist = new ArrayList<View>();
	ArrayList<View> youhuiquanviewlist = new ArrayList<View>();
	private String goodstype;
	/**
	 * Index of the service row last clicked; initviewyouhuiquan drops coupons with code 1001
	 * unless it is 0. A reload of the services resets choicefuwu but leaves this value unchanged.
	 */
	private int currentfuwuindex = 0;

	/**
	 * Set to "1" only while updateMoney has applied a coupon of code 1001, otherwise "0"; sent to
	 * the order screen as the ifyiyuan extra.
	 */
	private String ifyiyuan = "0";

	/**
	 * Discount as formatted by NumUtils.transfer, sent to the order screen as discountpriceString.
	 */
	private String discountprice = "0";

	/**
	 * onResume and onPause each call the super method first, then report the page start or end and
	 * the session to MobclickAgent.
	 */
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
	/**
	 * Reads the extras, fills the header, wires the click handlers and starts the load chain with
	 * loadCarInformation; prices and lists arrive later through the network callbacks.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_daodianxichedianpu);

		
		TextView title = (TextView) findViewById(R.id.title);
		notehui = (TextView) findViewById(R.id.notehui);
		notehuiline = (LinearLayout) findViewById(R.id.notehuiline);
		notehuilayout = (FrameLayout) findViewById(R.id.notehuilayout);
		
		// goodstype must be present, because equals is called on it here, in the pay handler and
		// in getInfoYouhuiquan. "1" picks the first title and any other value picks the second.
		goodstype = getIntent().getStringExtra("goodstype");
		
		if(goodstype.equals("1"))
		{
			title.setText("预约快洗");
		}else{
			title.setText("到店精洗");
		}
		
		
		locationpic = (ImageView) findViewById(R.id.locationpic);
		// Tapping this image closes the screen.
		locationpic.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
			}
			
		});
		
		// The extras are read in order inside one try, and watting comes last. A missing or bad
		// watting extra therefore only leaves watting at 0, after all the other fields are already
		// set.
		try {
			store_id = getIntent().getStringExtra("storeid");
			storeImg = getIntent().getStringExtra("storeImg");
			storeName = getIntent().getStringExtra("storeName");
			grade = getIntent().getStringExtra("grade");
			receiveordertime = getIntent().getStringExtra("receiveordertime");
			address = getIntent().getStringExtra("address");
			supportcard = getIntent().getStringExtra("supportcard");
			opentime = getIntent().getStringExtra("opentime");
			phone = getIntent().getStringExtra("phone");
			location = getIntent().getStringExtra("location");
			lan = getIntent().getStringExtra("lan");
			lat = getIntent().getStringExtra("lat");
			add = getIntent().getStringExtra("add");
			watting = Integer.parseInt(getIntent().getStringExtra("watting"));

		} catch (Exception e) {
			e.printStackTrace();

		}
		Log.d("znz", "lan ---> "+lan+"lat ---> "+lat+"add ---> "+add);
		
		fuwupingjia_image = (ImageView) findViewById(R.id.fuwupingjia_image);
		dianming_fuwupingjia = (TextView) findViewById(R.id.dianming_fuwupingjia);
		ratingbar_fuwupingjia = (XingJi) findViewById(R.id.ratingbar_fuwupingjia);
		dizhi_fuwupingjia = (TextView) findViewById(R.id.dizhi_fuwupingjia);
		opentime_fuwupingjia = (TextView) findViewById(R.id.opentime_fuwupingjia);
		phone_fuwupingjia = (TextView) findViewById(R.id.phone_fuwupingjia);
		chakangengduolishipingjia = (TextView) findViewById(R.id.chakangengduolishipingjia);
		zhifu = (TextView) findViewById(R.id.zhifu);
		daohang_daodianxichedianpu = (FrameLayout) findViewById(R.id.daohang_daodianxichedianpu);
		cartype = (TextView)findViewById(R.id.cartype);
		price_xiche = (TextView)findViewById(R.id.price_xiche);
		youhuiquan_xiche = (TextView)findViewById(R.id.youhuiquan_xiche);

		// grade is parsed outside the try, so the launching screen must send a grade that
		// Float.parseFloat accepts.
		imageloader.displayImage(storeImg, fuwupingjia_image);
		dianming_fuwupingjia.setText(storeName);
		ratingbar_fuwupingjia.setgrade(Float.parseFloat(grade));
		dizhi_fuwupingjia.setText("服务门店："+address);
		opentime_fuwupingjia.setText(opentime);
		phone_fuwupingjia.setText(phone);
		
		// Pay button: checks the total, packs the chosen service, ticked specials and coupon into
		// extras, and starts the order confirmation screen.
		zhifu.setOnClickListener(new View.OnClickListener() {

			
			@Override
			public void onClick(View v) {
				// Example: a service-plus-specials sum of 45 with a non-1001 coupon worth 50 gives
				// updateMoney a total of -5, so only the toast is shown.
				if(total > 0)
				{
					
				}else{
					Toast.makeText(getBaseContext(), "您选择的支付金额必须大于优惠券金额，请您重新选择。 ", Toast.LENGTH_LONG).show();
					return;
				}
				
				 Intent intent = new Intent(DaodianXicheDianpuActivity.this, QuerenDingdanActivity.class);
				
				if (true) {
					
					String hongbaomoney = "";
					String order_type = "",servicenameString="",goodsname="";
					String servicecontentString = "",goodsid = "",serviceExplain = "",goodsprice = "";
					if (youhuiquanlist.size() > 0 & youhuiquanlist.size() > choiceyouhuiquan) {
						
						hongbaomoney = "0";
						try {
							hongbaomoney = youhuiquanlist.get(choiceyouhuiquan)
									.get("price").toString();
						} catch (Exception e) {
						}
						
					}
					// After initviewfuwu has run, choicefuwu is 0 or more, so the chosen service's
					// id, price and name are read here.
					if (fuwulist.size() > 0 & fuwulist.size() > choicefuwu) {

						goodsid = fuwulist.get(choicefuwu).get("goodid").toString();
	                    goodsprice = fuwulist.get(choicefuwu).get("price").toString();
	                    goodsname = fuwulist.get(choicefuwu).get("name").toString();
	                    
					// goodstype "1" becomes order type "2", and "2" becomes "3". Any other
					// goodstype leaves the order type and the service texts empty.
					if(goodstype.equals("1"))
					{
						order_type = "2";
						servicenameString = fuwulist.get(choicefuwu).get("serviceName").toString();
						servicecontentString = fuwulist.get(choicefuwu).get("serviceContent").toString();
						serviceExplain = fuwulist.get(choicefuwu).get("serviceExplain").toString();
					}else if(goodstype.equals("2"))
					{
						order_type = "3";
						servicenameString = fuwulist.get(choicefuwu).get("serviceName").toString();
						servicecontentString = fuwulist.get(choicefuwu).get("serviceContent").toString();
						serviceExplain = fuwulist.get(choicefuwu).get("serviceExplain").toString();
					}
					}
					intent.putExtra("add", add);
					intent.putExtra("from", "daodian");
					intent.putExtra("address", address);
					intent.putExtra("location", location);
					intent.putExtra("servicenameString",servicenameString);
					intent.putExtra("servicecontentString",servicecontentString);
					// This extra is the computed total after specials and coupon. The service's
					// own price is sent separately as goodsprice.
					intent.putExtra("servicepriceString", NumUtils.transfer(total));
					if(goodstype.equals("1"))
					{
						intent.putExtra("servicetypeString", "预约服务");
					}else{
						intent.putExtra("servicetypeString", "到店服务");
					}
					
					intent.putExtra("servicedescrinbeString", "服务说明："+serviceExplain);
					if (hongbaomoney.equals("")) {
						
					}
					intent.putExtra("discountpriceString", discountprice+"");
					intent.putExtra("order_type", order_type);
					// The longitude read from the "lan" extra is passed on under the key "lnt".
					intent.putExtra("lnt", lan);
					intent.putExtra("lat", lat);
					// The car id comes from the bound-car id stored in SPUtils, or an empty string
					// when none is stored.
					intent.putExtra("car_id", SPUtils.get(getBaseContext(),"bindcarid","").toString());
					intent.putExtra("storeid", store_id);
					intent.putExtra("ifyiyuan", ifyiyuan);
					intent.putExtra("storename", storeName);
					intent.putExtra("goodsid", goodsid);
					intent.putExtra("goodsprice", goodsprice);
					intent.putExtra("goodsname", goodsname);
					intent.putExtra("goodsum", "1");
					
					
					String tehui = "";
					// Each name is put in front of the string built so far, so the names come out
					// in reverse order of selecttehuilist. Example: ticking A then B gives
					// "B\nA\n", and the cut at the last line break leaves "B\nA".
					for (int i = 0; i < selecttehuilist.size(); i++) {
						
						HashMap<String, String> itemmap = selecttehuilist.get(i);
						String tehuiname = itemmap.get("serviceName").toString();
					
							tehui = tehuiname + "\n" + tehui;
						
					}
					if (tehui.length() > 0) {
						tehui = tehui.substring(0, tehui
								.lastIndexOf("\n"));
					}
					intent.putExtra("tehui", tehui);
					String goodids = "";
					// Built the same way as the names: ids 11 then 12 give "12,11,", and the cut
					// at the last comma leaves "12,11". With no specials ticked the string stays
					// empty.
					for (HashMap<String, String> tehuiitem:selecttehuilist) {
						String goodid = tehuiitem.get("goodid");
						goodids = goodid + ","+ goodids;
					}
					if(goodids != null && goodids.length() > 0)
					{
						goodids = goodids.substring(0, goodids.lastIndexOf(","));
					}
					intent.putExtra("goodids", goodids);
					// With no coupon chosen, choiceyouhuiquan is -1 and ArrayList.get throws, so
					// the order screen gets no cardid extra at all.
					try {
						intent.putExtra("cardid",youhuiquanlist
						.get(choiceyouhuiquan).get("id").toString());
					} catch (Exception e) {
					}
					// Request code 0; onActivityResult reloads the page unless this screen returns
					// RESULT_CANCELED.
					startActivityForResult(intent, 0);
				}
			
			}
		});

		// ACTION_CALL places the call directly rather than opening the dialer, which Android
		// allows only with the CALL_PHONE permission. A number shorter than 8 characters only
		// shows a toast.
		phone_fuwupingjia.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(phone_fuwupingjia.getText().toString().length() < 8)
				{
					Toast.makeText(getBaseContext(), "该电话号码有误", Toast.LENGTH_SHORT).show();
				}else{

					Intent intent = new Intent();   
			        intent.setAction("android.intent.action.CALL");   
			        intent.setData(Uri.parse("tel:"+phone_fuwupingjia.getText().toString()));   
			        startActivity(intent);  
				}
			}
		});
		
		// Opens the navigation screen with the store's location and address strings as extras.
		daohang_daodianxichedianpu.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(DaodianXicheDianpuActivity.this,BNDemoJustDestinationActivity.class);
				intent.putExtra("location", location);
				intent.putExtra("address", address);
				startActivity(intent);
				
			}
		});
		
		
		diaodianxiche_fuwulinearlayout = (LinearLayout) findViewById(R.id.diaodianxiche_fuwulinearlayout);
		diaodianxiche_youhuiquanlinearlayout = (LinearLayout) findViewById(R.id.diaodianxiche_youhuiquanlinearlayout);
		diaodianxiche_tehuilinearlayout = (LinearLayout) findViewById(R.id.diaodianxiche_tehuilinearlayout);
		// In each case the coupon badge youhuiquan_xiche gets the same colour as the price badge.
		if (watting == -1)
		{
			price_xiche.setText("?");
			price_xiche.setBackgroundColor(Color.parseColor("#8A8A8A"));
			youhuiquan_xiche.setBackgroundColor(Color.parseColor("#8A8A8A"));
		}else if(watting == 0)
		{
			price_xiche.setText(watting+"");
			price_xiche.setBackgroundColor(Color.parseColor("#FF7043"));
			youhuiquan_xiche.setBackgroundColor(Color.parseColor("#FF7043"));
		}else{
			price_xiche.setText(watting+"");
			price_xiche.setBackgroundColor(Color.parseColor("#2BAF2B"));
			youhuiquan_xiche.setBackgroundColor(Color.parseColor("#2BAF2B"));
		}
		
		chakangengduolishipingjia.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
            // The store id reaches the review list through SPUtils under "storeidpinglun", not as
            // an intent extra.
            SPUtils.put(getBaseContext(),"storeidpinglun", store_id);
				
            Intent intent = new Intent(getBaseContext(), YonghuPinglunActivity.class);
			startActivity(intent);
				
			}
		});
		
		
		
		// Everything below the header needs the car type, so the service, coupon and special lists
		// are requested only after this call's reply names the car.
		loadCarInformation();

	}
	
	/**
	 * 使用REST API取得店铺的服务项目
	 */
	private void getInfoFuwu() {
		
		// The user id and token default to "nothing" when SPUtils holds none. goodstype selects
		// which kind of service the store lists for the bound car type.
		RequestParams params = new RequestParams();
		params.put("user_id",
				SPUtils.get(getBaseContext(), "userid", "nothing"));
		params.put("token", SPUtils.get(getBaseContext(), "token", "nothing"));
		params.put("storeid", store_id);
		params.put("cartype", currentcartype);
		params.put("goodstype", goodstype);
		
		NorlaFenRestClient.get("getGoToService.action", params,
				new LoginAsyncHttpResponseHandler(getBaseContext(),
						new LoginAsyncHttpResponseHandler.LoginAsyncHttpResponse() {

							@Override
							public void onSuccess(int statusCode,
									Header[] headers, byte[] responseBody) {
								try {
									// 获取数据成功会调用这里
									String result = new String(responseBody,
											"UTF-8");
									Log.v("znz", "onSuccess result ---> "
											+ result);
									// The reply must be an object with a "data" array. A missing
									// key in any item throws; the catch only logs it, the items
									// read before it stay in fuwulist, and no rows are built and
									// no follow-up requests are sent.
									JSONArray datalist = new JSONObject(result)
											.getJSONArray("data");
									// A reload replaces the services of the last load.
									fuwulist.clear();

									for (int i = 0; i < datalist.length(); i++) {
										HashMap<String, String> map = new HashMap<String, String>();
										JSONObject jo = datalist
												.getJSONObject(i);

										map.put("goodid",
												jo.getString("goodid"));
										map.put("name",
												jo.getString("name"));
										map.put("price",
												jo.getString("price"));
										map.put("serviceContent",
												jo.getString("serviceContent"));
										map.put("serviceExplain",
												jo.getString("serviceExplain"));
										map.put("serviceName",
												jo.getString("serviceName"));
										map.put("type",
												jo.getString("type"));
										map.put("ordericonurl",
												jo.getString("ordericonurl"));
										
										fuwulist.add(map);

									}
									
									
									// The rows are built first because initviewfuwu sets
									// choicefuwu to 0, and updateMoney, reached from the coupon
									// and specials requests, reads fuwulist.get(choicefuwu).
									initviewfuwu();
									getInfoYouhuiquan();
									getInfoTehui();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}

							@Override
							public void onFailure(int statusCode,
									Header[] headers, byte[] responseBody,
									Throwable error) {
							}

							@Override
							public void onLoginSuccess() {
								// 登录成功回调方法,可以在这里进行接口的重新请求
								getInfoFuwu();
							}
						}));
	}

	
	/**
	 * 布局查询出来的服务项目
	 */
	private void initviewfuwu() {
		
		// Each reload selects the first service again. Each row gets its list index as a string
		// tag, which the click handler parses back.
		LayoutInflater inflater = LayoutInflater.from(getBaseContext());
		// The rows of the last load are dropped first.
		diaodianxiche_fuwulinearlayout.removeAllViews();
		fuwuviewlist.clear();
		choicefuwu = 0;
		for (int i = 0; i < fuwulist.size(); i++) {
			
			final View view = inflater.inflate(R.layout.daodianxiche_fuwuitem, null);
			view.setTag(i+"");
			Log.v("znz", "i ---> "+i);
			final ImageView daodianxiche_fuwuitem_xuanze = (ImageView) view.findViewById(R.id.daodianxiche_fuwuitem_xuanze);
			ImageView headimg_fuwuitem = (ImageView) view.findViewById(R.id.headimg_fuwuitem);
			
			
			if (i == choicefuwu) {
				
				daodianxiche_fuwuitem_xuanze.setImageResource(R.drawable.selected);
			
			} else {
				
				daodianxiche_fuwuitem_xuanze.setImageResource(R.drawable.unselect);

			}
			
			ImageLoader.getInstance().displayImage(fuwulist.get(i).get("ordericonurl").toString(), headimg_fuwuitem);
			//获取到价格后及时更新页面上面的价格
			updateMoney();
			
			TextView goodsprice1 = (TextView) view.findViewById(R.id.goodsprice1);
			goodsprice1.setText("￥"+fuwulist.get(i).get("price").toString());
			TextView goodsnames1 = (TextView) view.findViewById(R.id.goodsnames1);
			goodsnames1.setText(fuwulist.get(i).get("serviceName").toString());
			
			diaodianxiche_fuwulinearlayout.addView(view);
			fuwuviewlist.add(view);
			
			view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The tag gives the clicked index. Every row's mark is reset so that only the
					// clicked row shows as selected.
					choicefuwu = Integer.parseInt(v.getTag().toString());
					Log.v("znz", "choice ---> "+choicefuwu);
					for (int j = 0; j < fuwuviewlist.size(); j++) {
						if(j==choicefuwu)
						{
							((ImageView)fuwuviewlist.get(j).findViewById(R.id.daodianxiche_fuwuitem_xuanze)).setImageResource(R.drawable.selected);
							//选择了第几项就把currentfuwuindex置为j
							currentfuwuindex = j;
						}else
						{
							((ImageView)fuwuviewlist.get(j).findViewById(R.id.daodianxiche_fuwuitem_xuanze)).setImageResource(R.drawable.unselect);
						}
					}
					updateMoney();
					//选择完服务项目以后，更新优惠券的选择
					getInfoYouhuiquan();
					
				}
			});
		}
	}
	
	/**
	 * Uses the same endpoint as getInfoFuwu but always with goodstype "7". The reply replaces both
	 * the specials and the ticked set, so every special starts ticked.
	 */
	private void getInfoTehui() {
		
		RequestParams params = new RequestParams();
		params.put("user_id",
				SPUtils.get(getBaseContext(), "userid", "nothing"));
		params.put("token", SPUtils.get(getBaseContext(), "token", "nothing"));
		// goodstype 为 "7" 时取特惠项目
		params.put("storeid", store_id);
		params.put("cartype", currentcartype);
		params.put("goodstype", "7");
		
		NorlaFenRestClient.get("getGoToService.action", params,
				new LoginAsyncHttpResponseHandler(getBaseContext(),
						new LoginAsyncHttpResponseHandler.LoginAsyncHttpResponse() {

							@Override
							public void onSuccess(int statusCode,
									Header[] headers, byte[] responseBody) {
								try {
									// 获取数据成功会调用这里
									String result = new String(responseBody,
											"UTF-8");
									Log.v("znz", "onSuccess result ---> "
											+ result);
									JSONArray datalist = new JSONObject(result)
											.getJSONArray("data");
									// A reload replaces the specials of the last load.
									tehuilist.clear();
									selecttehuilist.clear();

									for (int i = 0; i < datalist.length(); i++) {
										HashMap<String, String> map = new HashMap<String, String>();
										JSONObject jo = datalist
												.getJSONObject(i);

										map.put("goodid",
												jo.getString("goodid"));
										map.put("name",
												jo.getString("name"));
										map.put("price",
												jo.getString("price"));
										map.put("serviceContent",
												jo.getString("serviceContent"));
										map.put("serviceExplain",
												jo.getString("serviceExplain"));
										map.put("serviceName",
												jo.getString("serviceName"));
										map.put("type",
												jo.getString("type"));
										
										tehuilist.add(map);
										//取到特惠全部显示在界面上面。并且默认选中
										selecttehuilist.add(map);
									}
									
									
									// Lays the specials out and recomputes the total with all of
									// them included.
									initviewTehui();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}

							@Override
							public void onFailure(int statusCode,
									Header[] headers, byte[] responseBody,
									Throwable error) {
							}

							// After a login this reloads the services rather than only the
							// specials, and that reload requests the specials again.
							@Override
							public void onLoginSuccess() {
								// 登录成功回调方法,可以在这里进行接口的重新请求
								getInfoFuwu();
							}
						}));
		// Runs as soon as the request has been handed to NorlaFenRestClient, using whatever lists
		// are in memory; when specials come back, initviewTehui recomputes the total again.
		updateMoney();
	}
	
	/**
	 * 布局显示特惠
	 */
	private void initviewTehui() {
		
		// Every row starts ticked, matching selecttehuilist as filled by getInfoTehui. The tag
		// "true" or "false" on each row's mark image holds its ticked state.
		LayoutInflater inflater = LayoutInflater.from(getBaseContext());
		// The rows of the last load are dropped first.
		diaodianxiche_tehuilinearlayout.removeAllViews();
		tehuiviewlist.clear();
		choicetehui = 0;
		
		//没有特惠项目时显示提示
		if(tehuilist.size()==0)
		{
			notehui.setVisibility(View.VISIBLE);
			notehuiline.setVisibility(View.VISIBLE);
			notehuilayout.setVisibility(View.VISIBLE);
		}
		
		for (int i = 0; i < tehuilist.size(); i++) {
			
			final View view = inflater.inflate(R.layout.daodianxiche_tehuiitem, null);
			view.setTag(i+"");
			Log.v("znz", "i ---> "+i);
			//在这里添加特惠的时候，新增了一个tag为TRUE和FALSE
			final ImageView daodianxiche_fuwuitem_xuanze = (ImageView) view.findViewById(R.id.daodianxiche_fuwuitem_xuanze);
			//每个都默认是选中的，所以默认为true
			daodianxiche_fuwuitem_xuanze.setImageResource(R.drawable.selected);
			daodianxiche_fuwuitem_xuanze.setTag("true");
			
			TextView goodsprice1 = (TextView) view.findViewById(R.id.goodsprice1);
			goodsprice1.setText("￥"+tehuilist.get(i).get("price").toString());
			TextView goodsnames1 = (TextView) view.findViewById(R.id.goodsnames1);
			goodsnames1.setText(tehuilist.get(i).get("serviceName").toString());
			
			diaodianxiche_tehuilinearlayout.addView(view);
			tehuiviewlist.add(view);
			
			view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Only the clicked row changes, and the other rows keep their ticks; the loop
					// finds the clicked row by matching j against the tag.
					choicetehui = Integer.parseInt(v.getTag().toString());
					Log.v("znz", "choice ---> "+choicetehui);
					for (int j = 0; j < tehuiviewlist.size(); j++) {
						
						if(j==choicetehui)
						{
							Log.v("znz", "choice ---> "+choicetehui+":"+j);
							//看点击的控件的状态，如果是选中就变为反选，并在SELECT这个list中去掉这个元素，否则选中并加入
							ImageView daodianxiche_fuwuitem_xuanze = ((ImageView)tehuiviewlist.get(j).findViewById(R.id.daodianxiche_fuwuitem_xuanze));
							Log.v("xinglei",daodianxiche_fuwuitem_xuanze.getTag().toString()+"------");
							/**
							 * 用tag来标记当前是false还是true。选中的就是true，没选中的就是false。
							 */
							if(daodianxiche_fuwuitem_xuanze.getTag().toString().equals("true"))
							{
								// Unticking removes the special with remove(Object), which matches
								// by HashMap equality, so it drops the first map in
								// selecttehuilist that holds the same entries.
								daodianxiche_fuwuitem_xuanze.setImageResource(R.drawable.unselect);
								daodianxiche_fuwuitem_xuanze.setTag("false");
								//把这个特惠项目移除出去
								selecttehuilist.remove(tehuilist.get(j));
								//提交完以后，就重新计算一下金额
								updateMoney();
							}else{
								// Ticking appends the special to the end of selecttehuilist, which
								// changes the order of the names and ids the pay button sends.
								daodianxiche_fuwuitem_xuanze.setImageResource(R.drawable.selected);
								daodianxiche_fuwuitem_xuanze.setTag("true");
								//把这个特惠项目添加进来
								selecttehuilist.add(tehuilist.get(j));
								//提交完以后，就重新计算一下金额
								updateMoney();
							}
							
						}
							
					}
					
					
				}
			});
			updateMoney();
		}
	}
	
	
	
	
	/**
	 * 使用REST API取得可用的优惠券
	 */
	private void getInfoYouhuiquan() {
		// The coupons are cleared before any request, so the list is empty until a reply arrives.
		// For goodstype "1" two endpoints are queried one after the other and their coupons are
		// appended into one list; for "2" only the second is queried; for any other value nothing
		// is requested.
		youhuiquanlist.clear();
		
		
		final RequestParams params = new RequestParams();
		params.put("user_id",
				SPUtils.get(getBaseContext(), "userid", "nothing"));
		params.put("token", SPUtils.get(getBaseContext(), "token", "nothing"));
		// Here the bound car id defaults to "nothing", while the pay button defaults it to an
		// empty string.
		params.put("carid", SPUtils.get(getBaseContext(), "bindcarid", "nothing"));
		
		
		
		Log.v("znz", "action ---> "+"getElaborationCarWash.action");
		if(goodstype.equals("1"))
		{
			NorlaFenRestClient.get("getStandardCarWash.action", params,
					new LoginAsyncHttpResponseHandler(getBaseContext(),
							new LoginAsyncHttpResponseHandler.LoginAsyncHttpResponse() {

								@Override
								public void onSuccess(int statusCode,
										Header[] headers, byte[] responseBody) {
									try {
										// 获取数据成功会调用这里
										String result = new String(responseBody,
												"UTF-8");
										Log.v("znz", "onSuccess result ---> "
												+ result);
										JSONArray datalist = new JSONObject(result)
												.getJSONArray("data");

										// Items are appended to whatever the list already holds.
										for (int i = 0; i < datalist.length(); i++) {
											HashMap<String, String> map = new HashMap<String, String>();
											JSONObject jo = datalist
													.getJSONObject(i);

											map.put("cardid",
													jo.getString("cardid"));
											map.put("code",
													jo.getString("code"));
											map.put("content",
													jo.getString("content"));
											map.put("createtime",
													jo.getString("createtime"));
											map.put("endtime",
													jo.getString("endtime"));
											map.put("id",
													jo.getString("id"));
											map.put("name",
													jo.getString("name"));
											map.put("price",
													jo.getString("price"));
											map.put("starttime",
													jo.getString("starttime"));
											map.put("state",
													jo.getString("state"));
											map.put("storeid",
													jo.getString("storeid"));
											map.put("time",
													jo.getString("time"));
											map.put("typeName",
													jo.getString("typeName"));
											map.put("userid",
													jo.getString("userid"));
											
											youhuiquanlist.add(map);
											
										}
										
									} catch (Exception e) {
										// A parse failure is treated as having no coupons; the
										// finally block still lays out the coupons added before
										// it.
										Log.d("znz", "取优惠券报错，说明暂无优惠券。");
									}finally{
										//绑定商品对应的优惠券和代金券
										initviewyouhuiquan();
									}
									
									//再取精洗的优惠券
									NorlaFenRestClient.get("getElaborationCarWash.action", params,
											new LoginAsyncHttpResponseHandler(getBaseContext(),
													new LoginAsyncHttpResponseHandler.LoginAsyncHttpResponse() {

														// This second reply appends to the first reply's
														// coupons and lays the rows out again, so
														// initviewyouhuiquan runs twice for goodstype "1".
														@Override
														public void onSuccess(int statusCode,
																Header[] headers, byte[] responseBody) {
															try {
																// 获取数据成功会调用这里
																String result = new String(responseBody,
																		"UTF-8");
																Log.v("znz", "onSuccess result ---> "
																		+ result);
																JSONArray datalist = new JSONObject(result)
																		.getJSONArray("data");

																for (int i = 0; i < datalist.length(); i++) {
																	HashMap<String, String> map = new HashMap<String, String>();
																	JSONObject jo = datalist
																			.getJSONObject(i);

																	map.put("cardid",
																			jo.getString("cardid"));
																	map.put("code",
																			jo.getString("code"));
																	map.put("content",
																			jo.getString("content"));
																	map.put("createtime",
																			jo.getString("createtime"));
																	map.put("endtime",
																			jo.getString("endtime"));
																	map.put("id",
																			jo.getString("id"));
																	map.put("name",
																			jo.getString("name"));
																	map.put("price",
																			jo.getString("price"));
																	map.put("starttime",
																			jo.getString("starttime"));
																	map.put("state",
																			jo.getString("state"));
																	map.put("storeid",
																			jo.getString("storeid"));
																	map.put("time",
																			jo.getString("time"));
																	map.put("typeName",
																			jo.getString("typeName"));
																	map.put("userid",
																			jo.getString("userid"));
																	
																	youhuiquanlist.add(map);
																	
																}
																
															} catch (Exception e) {
																Log.d("znz", "取优惠券报错，说明暂无优惠券。");
															}finally{
																//绑定商品对应的优惠券和代金券
																initviewyouhuiquan();
															}
														}

														@Override
														public void onFailure(int statusCode,
																Header[] headers, byte[] responseBody,
																Throwable error) {
														}

														@Override
														public void onLoginSuccess() {
															// 登录成功回调方法,可以在这里进行接口的重新请求
															getInfoYouhuiquan();
														}
													}));
								}

								// The second request is sent only from the first one's onSuccess,
								// so when the first fails, no coupons are loaded for goodstype
								// "1".
								@Override
								public void onFailure(int statusCode,
										Header[] headers, byte[] responseBody,
										Throwable error) {
								}

								@Override
								public void onLoginSuccess() {
									// 登录成功回调方法,可以在这里进行接口的重新请求
									getInfoYouhuiquan();
								}
							}));
		}else if(goodstype.equals("2"))
		{
			//取精洗的优惠券
			NorlaFenRestClient.get("getElaborationCarWash.action", params,
					new LoginAsyncHttpResponseHandler(getBaseContext(),
							new LoginAsyncHttpResponseHandler.LoginAsyncHttpResponse() {

								@Override
								public void onSuccess(int statusCode,
										Header[] headers, byte[] responseBody) {
									try {
										// 获取数据成功会调用这里
										String result = new String(responseBody,
												"UTF-8");
										Log.v("znz", "onSuccess result ---> "
												+ result);
										JSONArray datalist = new JSONObject(result)
												.getJSONArray("data");

										for (int i = 0; i < datalist.length(); i++) {
											HashMap<String, String> map = new HashMap<String, String>();
											JSONObject jo = datalist
													.getJSONObject(i);

											map.put("cardid",
													jo.getString("cardid"));
											map.put("code",
													jo.getString("code"));
											map.put("content",
													jo.getString("content"));
											map.put("createtime",
													jo.getString("createtime"));
											map.put("endtime",
													jo.getString("endtime"));
											map.put("id",
													jo.getString("id"));
											map.put("name",
													jo.getString("name"));
											map.put("price",
													jo.getString("price"));
											map.put("starttime",
													jo.getString("starttime"));
											map.put("state",
													jo.getString("state"));
											map.put("storeid",
													jo.getString("storeid"));
											map.put("time",
													jo.getString("time"));
											map.put("typeName",
													jo.getString("typeName"));
											map.put("userid",
													jo.getString("userid"));
											
											youhuiquanlist.add(map);
											
										}
										
									} catch (Exception e) {
										Log.d("znz", "取优惠券报错，说明暂无优惠券。");
									}finally{
										//绑定商品对应的优惠券和代金券
										initviewyouhuiquan();
									}
								}

								@Override
								public void onFailure(int statusCode,
										Header[] headers, byte[] responseBody,
										Throwable error) {
								}

								@Override
								public void onLoginSuccess() {
									// 登录成功回调方法,可以在这里进行接口的重新请求
									getInfoYouhuiquan();
								}
							}));
		}
		// Runs as soon as the requests have been handed over, using the lists in memory, which at
		// this point hold no coupons.
		updateMoney();
	}

	/**
	 * 在这里布局优惠券
	 */
	private void initviewyouhuiquan() {
		// With an empty list it clears the rows and returns before touching choiceyouhuiquan, so
		// the previous choice index is kept.
		youhuiquanviewlist.clear();
		diaodianxiche_youhuiquanlinearlayout.removeAllViews();
		
		
		
		LayoutInflater inflater = LayoutInflater.from(getBaseContext());
		if (youhuiquanlist.size() > 0) {
			
		} else {
			return;
		}
		// The first remaining coupon is chosen by default.
		choiceyouhuiquan = 0;
		Log.v("znz", "youhuiquanlist.size() ---> "+youhuiquanlist.size());
		for (int i = 0; i < youhuiquanlist.size(); i++) {
			String type = youhuiquanlist.get(i).get("code").toString();
			// Because & evaluates both sides, every coupon's code must parse as an int. Example:
			// with the second service chosen, codes [1001, 1001, 2] lose both 1001 entries; the
			// i-- makes the loop check the entry that shifts into the emptied slot. The removals
			// change youhuiquanlist itself, so later indexes refer to the thinned list.
			if(Integer.parseInt(type) == 1001&(currentfuwuindex != 0))
			{
				//选中的不是第一个服务项目时，去掉1001类型的券
				youhuiquanlist.remove(i);
				i--;
			}
		}
		// With every coupon dropped, none is chosen and the total is worked out without one.
		if (youhuiquanlist.size() == 0) {
			choiceyouhuiquan = -1;
			updateMoney();
		}
		for (int i = 0; i < youhuiquanlist.size(); i++) {
			final View view = inflater.inflate(R.layout.daodianxiche_youhuiquanitem, null);
			view.setTag(i+"");
			Log.v("znz", "i ---> "+i);
			final ImageView daodianxiche_fuwuitem_xuanze = (ImageView) view.findViewById(R.id.daodianxiche_fuwuitem_xuanze);
			
			// The first row is marked as chosen; the tag on its mark tells the click handler
			// whether it is currently chosen.
			if (i == choiceyouhuiquan) {
				
				daodianxiche_fuwuitem_xuanze.setImageResource(R.drawable.yuan_duihao_green);
				daodianxiche_fuwuitem_xuanze.setTag("true");
			
			} else {
				
				daodianxiche_fuwuitem_xuanze.setImageResource(R.drawable.yuan_hui);
				daodianxiche_fuwuitem_xuanze.setTag("false");
			}
			// Recomputes the total with coupon 0, the first remaining one.
			updateMoney();
			TextView goodsprice1 = (TextView) view.findViewById(R.id.goodsprice1);
			goodsprice1.setText("有效期至"+youhuiquanlist.get(i).get("endtime").toString());
			TextView goodsnames1 = (TextView) view.findViewById(R.id.goodsnames1);
			goodsnames1.setText(youhuiquanlist.get(i).get("name").toString());
			
			diaodianxiche_youhuiquanlinearlayout.addView(view);
			youhuiquanviewlist.add(view);
			
			view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					choiceyouhuiquan = Integer.parseInt(v.getTag().toString());
					Log.v("znz", "choice ---> "+choicefuwu);
					for (int j = 0; j < youhuiquanviewlist.size(); j++) {
						if(j==choiceyouhuiquan)
						{
							//如果当前已经是选中的点击以后反选并且把choiceyouhuiquan变为-1
							//如果当前是反选而现在选择就不变为-1，选择序号不变就ok。
							ImageView daodianxiche_fuwuitem_xuanze = (ImageView)youhuiquanviewlist.get(j).findViewById(R.id.daodianxiche_fuwuitem_xuanze);
							// Tags are only ever "true" or "false", so endsWith works as an
							// equality test here.
							if(daodianxiche_fuwuitem_xuanze.getTag().toString().endsWith("true"))
							{
								daodianxiche_fuwuitem_xuanze.setImageResource(R.drawable.yuan_hui);
								daodianxiche_fuwuitem_xuanze.setTag("false");
								choiceyouhuiquan = -1;
								updateMoney();
							}else{
								daodianxiche_fuwuitem_xuanze.setImageResource(R.drawable.yuan_duihao_green);
								daodianxiche_fuwuitem_xuanze.setTag("true");
								updateMoney();
							}
						}else
						{
							ImageView daodianxiche_fuwuitem_xuanze = (ImageView)youhuiquanviewlist.get(j).findViewById(R.id.daodianxiche_fuwuitem_xuanze);
							daodianxiche_fuwuitem_xuanze.setImageResource(R.drawable.yuan_hui);
							daodianxiche_fuwuitem_xuanze.setTag("false");
							updateMoney();
						}
					}
					
				}
			});
		}
		
		
	}
	
	
	/**
	 * 使用REST API取得车辆信息
	 */
	private void loadCarInformation() {
		
		//请求对应的车辆信息，判断用户是否绑定了车辆信息。
		
		RequestParams params = new RequestParams();
		// User id and token default to empty strings here. The reply is handled as JSON by
		// JsonHttpResponseHandler.
		params.put("user_id", SPUtils.get(this, "userid", ""));
		params.put("token", SPUtils.get(this, "token", ""));
		
		NorlaFenRestClient.post("getCarInfor.action", params, new JsonHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				String res = "";
				try {
					Log.v("znz", response.toString());
					res = response.getString("res");
					// Any "res" other than "success" opens the car-binding screen with request
					// code 1; a non-cancelled result from it calls this method again through
					// onActivityResult.
					if(res.equals("success"))
					{
						JSONObject data = response.getJSONObject("data");
						// These values are discarded, but getString and getInt throw JSONException
						// when a key is missing or carType is not an int. Such a reply also
						// reaches the binding screen through the catch.
						data.getString("carName");
						data.getString("carNum");
						data.getString("carImg");
						data.getInt("carType");
						//车型
						currentcartype = data.getString("carType");
						//车型名称
						String typeName = data.getString("typeName");
						
						String containersNum = data.getString("containersNum");
						cartype.setText(typeName+"（"+containersNum+"座）");
						
						// Only a bound car starts the service load, which in turn starts the
						// coupon and special loads.
						getInfoFuwu();
						
					}else{
						Intent intent = new Intent(getBaseContext(),QubangCheActivity.class);
						startActivityForResult(intent,1);
					}
					
				} catch (JSONException e) {
					//如果没有绑定车辆信息，跳转到绑定界面，进行绑车
					Log.i("znz", "取车抛异常，说明用户没绑定车。启动提示绑车活动。");
					Intent intent = new Intent(getBaseContext(),QubangCheActivity.class);
					startActivityForResult(intent,1);
				}
				
				
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONArray response) {
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				// A failed request is only logged, and the lists stay as they were.
				Log.v("znz", "获取验证码失败 statusCode ---> "+statusCode);
			}
			
		});
		

		
	}
	
	/**
	 * 更新金额
	 */
	private void updateMoney() {
		
		// Needs fuwulist to hold index choicefuwu. With no coupon chosen: total = service price +
		// ticked specials, and the discount is "0". With a coupon index below the list size, the
		// same sum is made; then a code 1001 coupon replaces the service price with the coupon's
		// price, and any other code subtracts the coupon's price.
		ifyiyuan = "0";
		//第一步叠加服务项目
		
		if(choiceyouhuiquan == -1)
		{
			Log.v("znz", "");
			// This local total shadows the field, which changes only at the explicit this.total
			// assignment. Example: a service of 30 with ticked specials of 5 and 10 gives 45 to
			// pay.
			double total = Double.parseDouble(fuwulist.get(choicefuwu).get("price").toString());
			//第二步叠加商品项目

			//每个商品都有一个price，叠加起来
			for (HashMap<String, String> tehuiitem:selecttehuilist) {
				String price = tehuiitem.get("price");
				double dprice = Double.parseDouble(price);
				total = total + dprice;
			}
			this.total = total;
			discountprice = 0+"";
			zhifu.setText("代金券抵扣￥"+0+"，您需要支付￥"+NumUtils.transfer(total));
			return;
		}
		// An index at or past the list size leaves total, discountprice and the button text from
		// the previous call, even though ifyiyuan has already been reset to "0".
		if (youhuiquanlist.size() > 0 & youhuiquanlist.size() > choiceyouhuiquan) {
			double total = Double.parseDouble(fuwulist.get(choicefuwu).get("price").toString());
			//第二步叠加商品项目

			//每个商品都有一个price，叠加起来
			for (HashMap<String, String> tehuiitem:selecttehuilist) {
				String price = tehuiitem.get("price");
				double dprice = Double.parseDouble(price);
				total = total + dprice;
			}
			Log.v("xinglei",selecttehuilist.size()+"");
			
			//第三步抵扣优惠券，price获取到的是面值
			String type = youhuiquanlist.get(choiceyouhuiquan).get("code").toString();
			double price = Double.parseDouble(youhuiquanlist.get(choiceyouhuiquan).get("price").toString());
			int typeint = Integer.parseInt(type);
			// Example for code 1001: service 30, ticked specials 15, coupon price 1. The user pays
			// 1 + 15 = 16, the discount shown is 30 - 1 = 29, and ifyiyuan becomes "1".
			if(typeint == 1001)
			{
				//计算出此订单用户应该支付的钱
				double tehuiprice = 0;
				//每个商品都有一个price，叠加起来
				for (HashMap<String, String> tehuiitem:selecttehuilist) {
					String price2 = tehuiitem.get("price");
					double dprice = Double.parseDouble(price2);
					tehuiprice = tehuiprice + dprice;
				}
				this.total = price+tehuiprice;
				
				ifyiyuan = "1";
				//抵扣金额为服务项目价格减去券的价格
				double totals = Double.parseDouble(fuwulist.get(choicefuwu).get("price").toString());
				discountprice = NumUtils.transfer(totals - price);
				zhifu.setText("代金券抵扣￥"+NumUtils.transfer(totals - price)+"，您只需支付￥"+NumUtils.transfer(price+tehuiprice));
				
				
			}else{
				//total叠加完服务项目和特惠项目，然后抵扣对应的优惠券。
				this.total = total - price;
				// Example for other codes: a coupon of 10 on a sum of 45 leaves 35 to pay with a
				// discount of 10. A coupon larger than the sum makes the total negative, and the
				// pay button rejects that.
				discountprice = NumUtils.transfer(price);
				zhifu.setText("代金券抵扣￥"+NumUtils.transfer(price)+"，您只需支付￥"+NumUtils.transfer(total - price));
			}

		}
	}
	
	/**
	 * 返回结果不为0时重新加载车辆信息
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Request code 0 (order screen) and request code 1 (car binding) both end here. The reload
		// runs the whole chain again, from the car info down to the coupons and specials.
		super.onActivityResult(requestCode, resultCode, data);

		Log.v("znz", "DaodianXicheDianpu onActivityResult ---> " + requestCode);

		// Only a screen that finished with a result other than RESULT_CANCELED reloads the car
		// information.
		if (resultCode != RESULT_CANCELED) {
			
			loadCarInformation();
			
		}
	}
	
	
}
