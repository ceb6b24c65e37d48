/*
 * Shows one package product for a store, lets the user pick extra services, a coupon and a
 * quantity, and hands the resulting order to the order screen. onCreate reads the goods and store
 * ids from the intent and binds the views, then loadCarInformation fetches the bound car. Only
 * when a car comes back does it start two independent requests: one fills fuwulist and servicelist
 * and builds the product header and service rows, the other fills youhuiquanlist and builds the
 * coupon rows. All price changes flow through shared fields (taocanjia, youhuiquanjia, fuwujia)
 * into updateMoney, which recomputes total and the pay button label.
 */
package com.norlafen.norlafen.shouye;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norlafen.norlafen.R;
import com.norlafen.norlafen.gongyong.QubangCheActivity;
import com.norlafen.norlafen.utils.NorlaFenRestClient;
import com.norlafen.norlafen.utils.LoginAsyncHttpResponseHandler;
import com.norlafen.norlafen.utils.NumUtils;
import com.norlafen.norlafen.utils.SPUtils;
import com.norlafen.norlafen.utils.SmartNumPick;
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

/**
 * Registers itself with the SmartNumPick in initview, so quantity changes arrive in onNumChange.
 */
public class ChaozhiTaocanChanpinActivity extends Activity implements
		SmartNumPick.OnNumChangeListener {

	TextView zhifu;

	ImageView fuwupingjia_image;
	TextView dianming_fuwupingjia;
	TextView dizhi_fuwupingjia;
	TextView opentime_fuwupingjia;
	TextView phone_fuwupingjia;
	TextView pricechaozhitaocan;
	TextView chaochitaocanitem_yuanjia;
	ImageLoader imageloader = ImageLoader.getInstance();
	/**
	 * Each list holds one String-to-String map per JSON object from the server; fuwulist is the
	 * product data, of which only row 0 is shown.
	 */
	ArrayList<HashMap<String, String>> fuwulist = new ArrayList<HashMap<String, String>>();
	ArrayList<HashMap<String, String>> servicelist = new ArrayList<HashMap<String, String>>();
	ArrayList<HashMap<String, String>> youhuiquanlist = new ArrayList<HashMap<String, String>>();

	String goodId;
	String storeId;
	String storeName;
	LinearLayout diaodianxiche_fuwulinearlayout;
	LinearLayout diaodianxiche_youhuiquanlinearlayout;

	/**
	 * Indexes into the service and coupon row lists; -1 on the coupon index means no coupon is
	 * ticked, which updateMoney and the pay click both check.
	 */
	int choicefuwu = -1;
	int choiceyouhuiquan = -1;

	ArrayList<View> fuwuviewlist = new ArrayList<View>();
	ArrayList<View> youhuiquanviewlist = new ArrayList<View>();

	/**
	 * The price parts: taocandanjia is the unit price, taocanjia is unit price times quantity,
	 * youhuiquanjia is the ticked coupon's value, fuwujia is the sum of ticked services; total
	 * combines them.
	 */
	double total = 0;
	double taocanjia = 0;
	double taocandanjia = 0;
	double youhuiquanjia = 0;
	double fuwujia = 0;

	TextView cartype;
	String currentcartype;
	FrameLayout daohang_chaozhitaocan;
	String location;
	String address;
	ImageView locationpic;

	SmartNumPick smartNumPick1;

	/**
	 * Starts at 1 and is only logged; the quantity sent with the order is read from smartNumPick1
	 * instead.
	 */
	int shangpinshu = 1;

	private final String mPageName = "ChaozhiTaocanChanpinActivity";

	@Override
	public void onResume() {
		super.onResume();
		// Page tracking start and end are paired in onResume and onPause under the same page name.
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
		setContentView(R.layout.activity_chaozhitaocanchanpin);

		// Any of these extras may be null if the caller did not set it; goodId and storeId go
		// straight into the request parameters below.
		try {
			goodId = getIntent().getStringExtra("goodId");
			storeId = getIntent().getStringExtra("storeId");
			location = getIntent().getStringExtra("storeLocation");
			address = getIntent().getStringExtra("storeAddress");
		} catch (Exception e) {
			e.printStackTrace();
		}

		locationpic = (ImageView) findViewById(R.id.locationpic);
		// This icon closes the screen rather than opening a map.
		locationpic.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		fuwupingjia_image = (ImageView) findViewById(R.id.fuwupingjia_image);
		dianming_fuwupingjia = (TextView) findViewById(R.id.dianming_fuwupingjia);
		dizhi_fuwupingjia = (TextView) findViewById(R.id.dizhi_fuwupingjia);
		opentime_fuwupingjia = (TextView) findViewById(R.id.opentime_fuwupingjia);
		phone_fuwupingjia = (TextView) findViewById(R.id.phone_fuwupingjia);
		pricechaozhitaocan = (TextView) findViewById(R.id.pricechaozhitaocan);
		chaochitaocanitem_yuanjia = (TextView) findViewById(R.id.chaochitaocanitem_yuanjia);
		cartype = (TextView) findViewById(R.id.cartype);
		// 支付按钮
		zhifu = (TextView) findViewById(R.id.zhifu);

		diaodianxiche_fuwulinearlayout = (LinearLayout) findViewById(R.id.diaodianxiche_fuwulinearlayout);
		diaodianxiche_youhuiquanlinearlayout = (LinearLayout) findViewById(R.id.diaodianxiche_youhuiquanlinearlayout);

		daohang_chaozhitaocan = (FrameLayout) findViewById(R.id.daohang_chaozhitaocan);

		smartNumPick1 = (SmartNumPick) findViewById(R.id.smartNumPick1);

		loadCarInformation();
	}

	// 刷新车辆信息
	private void loadCarInformation() {
		// The token and user id come from SPUtils with an empty-string default here, while the two
		// follow-up requests use "nothing" as their default.
		RequestParams params = new RequestParams();
		Object user_id = SPUtils.get(this, "userid", "");
		Object token = SPUtils.get(this, "token", "");
		params.put("user_id", user_id);
		params.put("token", token);
		NorlaFenRestClient.post("getCarInfor.action", params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						// 获得车辆信息
						try {
							Log.v("znz", response.toString());
							// Any res other than "success" is taken to mean there is no bound car,
							// and the user is sent to the bind-car screen.
							if (response.getString("res").equals("success")) {
								// 找到车辆
								JSONObject carinfo = response
										.getJSONObject("data");
								String carBrand = carinfo.getString("carName");
								String platenumber = carinfo
										.getString("carNum");
								String chepaizhaopian = carinfo
										.getString("carImg");
								// getInt throws a JSONException if carType is not numeric, which
								// lands in the catch below and also opens the bind-car screen.
								String carType = carinfo.getInt("carType") + "";
								currentcartype = carinfo.getString("carType");
								String placenum = carinfo
										.getString("typeName");
								String cartestnum = carinfo
										.getString("containersNum");
								cartype.setText(placenum + "（" + cartestnum
										+ "座）");
								// The product and coupon requests run in parallel, so either row
								// list may be built first; both only touch their own views plus
								// updateMoney.
								getInfoFuwu();
								getInfoYouhuiquan();
							} else {
								// 切换绑定车界面
								Intent intent = new Intent(getBaseContext(),
										QubangCheActivity.class);
								// Request code 1; when that screen returns with anything but
								// RESULT_CANCELED, onActivityResult calls loadCarInformation
								// again.
								startActivityForResult(intent, 1);
							}
						} catch (JSONException e) {
							Log.i("znz", "取车抛异常，说明用户没绑定车。启动提示绑车活动。");
							// 切换绑定车界面
							Intent intent = new Intent(getBaseContext(),
									QubangCheActivity.class);
							startActivityForResult(intent, 1);
						}
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONArray response) {

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						Log.v("znz", "获取验证码失败 statusCode ---> " + statusCode);
					}
				});
	}

	/**
	 * Fetches the product by goodId; the response carries a "data" array for the product and a
	 * "service" array for the add-on services.
	 */
	private void getInfoFuwu() {
		RequestParams params = new RequestParams();
		Object user_id = SPUtils.get(getBaseContext(), "userid", "nothing");
		Object token = SPUtils.get(getBaseContext(), "token", "nothing");
		params.put("user_id", user_id);
		params.put("token", token);
		params.put("goodid", goodId);
		NorlaFenRestClient.get("getProductInfor.action", params,
				new LoginAsyncHttpResponseHandler(getBaseContext(),
						new LoginAsyncHttpResponseHandler.LoginAsyncHttpResponse() {
							@Override
							public void onSuccess(int statusCode,
									Header[] headers, byte[] responseBody) {
								// 获得服务包信息
								try {
									String result = new String(responseBody,
											"UTF-8");
									Log.v("znz", "onSuccess result ---> "
											+ result);
									JSONObject resultobj = new JSONObject(
											result);
									JSONArray datalist = resultobj
											.getJSONArray("data");
									// A reload replaces the rows of the last load.
									fuwulist.clear();
									servicelist.clear();
									for (int i = 0; i < datalist.length(); i++) {
										HashMap<String, String> map = new HashMap<String, String>();
										JSONObject jo = datalist
												.getJSONObject(i);
										map.put("des", jo.getString("des"));
										map.put("explain",
												jo.getString("explain"));
										map.put("goodId", jo.getString("goodId"));
										// goodId and storeName are overwritten by each row, so
										// after the loop they hold the last row's values and are
										// what the order screen receives.
										goodId = jo.getString("goodId");
										map.put("goodName",
												jo.getString("goodName"));
										map.put("goodsImg",
												jo.getString("goodsImg"));
										map.put("grade", jo.getString("grade"));
										map.put("labs", jo.getString("labs"));
										map.put("openTime",
												jo.getString("openTime"));
										map.put("originalPrice",
												jo.getString("originalPrice"));
										map.put("phone", jo.getString("phone"));
										map.put("price", jo.getString("price"));
										map.put("receiveordertime",
												jo.getString("receiveordertime"));
										map.put("storeAddress",
												jo.getString("storeAddress"));
										map.put("storeId",
												jo.getString("storeId"));
										map.put("storeLocation",
												jo.getString("storeLocation"));
										map.put("storeName",
												jo.getString("storeName"));
										storeName = jo.getString("storeName");
										fuwulist.add(map);
									}

									JSONArray list = resultobj
											.getJSONArray("service");
									for (int i = 0; i < list.length(); i++) {
										// 第一步，创建HashMap对象
										HashMap<String, String> map = new HashMap<String, String>();
										// 第二部，从JSON中取出一个个JSON对象
										JSONObject jo = list.getJSONObject(i);
										map.put("id", jo.getString("id"));
										map.put("name", jo.getString("name"));
										map.put("price", jo.getString("price"));
										servicelist.add(map);
									}

									// initview must run first because it sets taocanjia;
									// initviewfuwu then adds fuwujia and calls updateMoney with
									// both in place. An empty data array makes fuwulist.get(0)
									// throw inside initview, which the catch logs, and no service
									// rows are built.
									initview();
									initviewfuwu();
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
								// Re-issues the same request through the same callbacks.
								getInfoFuwu();
							}

						}));
	}

	private void initview() {
		// Every header field comes from the first product row only.
		imageloader.displayImage(fuwulist.get(0).get("goodsImg").toString(),
				fuwupingjia_image);
		dianming_fuwupingjia.setText(fuwulist.get(0).get("goodName").toString());
		dizhi_fuwupingjia.setText("服务门店："
				+ fuwulist.get(0).get("storeName").toString() + "（"
				+ fuwulist.get(0).get("storeAddress").toString() + "）");
		opentime_fuwupingjia.setText(fuwulist.get(0).get("openTime").toString());
		phone_fuwupingjia.setText(fuwulist.get(0).get("phone").toString());
		pricechaozhitaocan
				.setText("￥" + fuwulist.get(0).get("price").toString());
		chaochitaocanitem_yuanjia.setText("￥"
				+ fuwulist.get(0).get("originalPrice").toString());
		// The strike-through flag is added to the paint's flags, so the original price shows
		// crossed out.
		chaochitaocanitem_yuanjia.getPaint().setFlags(
				chaochitaocanitem_yuanjia.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		// 基数套餐
		taocandanjia = Double.parseDouble(fuwulist.get(0).get("price")
				.toString());
		
		phone_fuwupingjia.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Numbers shorter than 10 characters are rejected with a toast; longer ones are
				// dialled with ACTION_CALL, which places the call without a dialer confirmation
				// step.
				if (phone_fuwupingjia.getText().toString().length() < 10) {
					Toast.makeText(getBaseContext(), "该电话号码有误", Toast.LENGTH_SHORT).show();
				} else {
					Intent intent=new Intent();  
		              intent.setAction(Intent.ACTION_CALL);  
		              intent.setData(Uri.parse("tel:"+phone_fuwupingjia.getText().toString()));  
		              startActivity(intent);  
				}
			}
		});

		// Passes the store location and address from the launching intent to the navigation
		// screen.
		daohang_chaozhitaocan.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ChaozhiTaocanChanpinActivity.this,
						ChaoZhiTaocanBNDemoActivity.class);
				intent.putExtra("location", location);
				intent.putExtra("address", address);
				startActivity(intent);
			}
		});

		zhifu.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// total must be above zero to proceed, e.g. a 30 package with a 40 coupon and no
				// services gives -10 and shows the toast instead.
				if (total > 0) {
					Intent intent = new Intent(
							ChaozhiTaocanChanpinActivity.this,
							QuerenDingdanActivity.class);

					String name = dianming_fuwupingjia.getText().toString();
					String goodsprice = total + "";
					String hongbaomoney = "";

					// With choiceyouhuiquan at -1 both size checks pass, get(-1) throws and is
					// swallowed, so hongbaomoney stays "0"; an empty coupon list leaves it "" and
					// it becomes "0" below.
					if ((youhuiquanlist.size() > 0) & (youhuiquanlist.size() > choiceyouhuiquan)) {
						hongbaomoney = "0";
						try {
							hongbaomoney = youhuiquanlist.get(choiceyouhuiquan)
									.get("price").toString();
						} catch (Exception e) {
							
						}
					}

					// Service content and explanation are taken from product row 0, matching the
					// header.
					String servicecontentString = fuwulist.get(0).get("des")
							.toString();

					intent.putExtra("add", ChaozhiTaocanActivity.add);
					intent.putExtra("from", "chaozhi");
					intent.putExtra("address", address);
					intent.putExtra("location", location);
					intent.putExtra("servicenameString", name);
					intent.putExtra("servicecontentString",
							servicecontentString);
					// The displayed price goes through NumUtils.transfer while goodsprice below is
					// the raw double as text.
					intent.putExtra("servicepriceString",NumUtils.transfer(total));
					intent.putExtra("servicetypeString", "到店服务");
					intent.putExtra("servicedescrinbeString", "服务说明："
							+ fuwulist.get(0).get("explain").toString());
					if (hongbaomoney.equals("")) {
						hongbaomoney = "0";
					}
					intent.putExtra("discountpriceString",
							hongbaomoney + "");
					intent.putExtra("order_type", "4");
					intent.putExtra("lnt", ChaozhiTaocanActivity.lan);
					intent.putExtra("lat", ChaozhiTaocanActivity.lat);
					intent.putExtra("car_id",
							SPUtils.get(getBaseContext(), "bindcarid", "").toString());
					intent.putExtra("storeid", storeId);
					intent.putExtra("storename", storeName);
					intent.putExtra("goodsid", goodId);
					intent.putExtra("goodsprice", goodsprice);
					intent.putExtra("goodsname", name);
					// The quantity comes from the picker itself, not from shangpinshu.
					intent.putExtra("goodsum", smartNumPick1.getNum() + "");
					
					// With no coupon ticked the lookup throws and the extra is simply not set.
					try {
						intent.putExtra("cardid",
								youhuiquanlist.get(choiceyouhuiquan)
										.get("id").toString());
					} catch (Exception e) {

					}
					// Request code 0; a non-cancelled result from the order screen also reloads
					// the car info via onActivityResult.
					startActivityForResult(intent, 0);
				} else {
					// A duration of 1 equals Toast.LENGTH_LONG.
					Toast.makeText(getBaseContext(), "您选择的支付金额必须大于优惠券金额，请您重新选择。 ",
							1).show();
				}
			}
		});
		// The package price starts as one unit; onNumChange rescales it once the picker reports a
		// count.
		taocanjia = taocandanjia;
		updateMoney(false);
		
		// The listener is set only after taocandanjia is known, so onNumChange always has a unit
		// price to multiply.
		smartNumPick1.setOncl(this);
	}

	private void initviewfuwu() {
		// 往容器中添加服务项
		LayoutInflater inflater = LayoutInflater.from(getBaseContext());
		// The rows and prices of the last load are dropped first.
		diaodianxiche_fuwulinearlayout.removeAllViews();
		fuwuviewlist.clear();
		fuwujia = 0;
		choicefuwu = 0;
		// Each row's tag is its index as a String, which the click handler parses back to find the
		// row in fuwuviewlist and servicelist.
		for (int i = 0; i < servicelist.size(); i++) {
			View view = inflater.inflate(R.layout.daodianxiche_fuwuitem, null);
			view.setTag(i + "");
			Log.v("znz", "i ---> " + i);
			ImageView headimg_fuwuitem = (ImageView) view
					.findViewById(R.id.headimg_fuwuitem);

			if (servicelist.get(i).get("name").toString().equals("工时费")) {
				headimg_fuwuitem.setImageResource(R.drawable.mian);
			} else {
				headimg_fuwuitem.setImageResource(R.drawable.zeng);
			}

			ImageView daodianxiche_fuwuitem_xuanze = (ImageView) view
					.findViewById(R.id.daodianxiche_fuwuitem_xuanze);
			// Every service starts ticked, so fuwujia starts as the sum of all service prices,
			// e.g. services at 5 and 8 give 13.
			daodianxiche_fuwuitem_xuanze.setImageResource(R.drawable.selected);
			daodianxiche_fuwuitem_xuanze.setTag("true");

			// Double.parseDouble throws on a non-numeric price, ending the loop; the exception
			// propagates to the catch in getInfoFuwu.
			fuwujia = fuwujia + Double.parseDouble(servicelist.get(i).get(
					"price"));
			Log.v("znz", "i " + i + " fuwujia ---> " + fuwujia);
			TextView goodsprice1 = (TextView) view
					.findViewById(R.id.goodsprice1);
			goodsprice1.setText("￥" + servicelist.get(i).get("price").toString());
			TextView goodsnames1 = (TextView) view
					.findViewById(R.id.goodsnames1);
			goodsnames1.setText(servicelist.get(i).get("name").toString());

			diaodianxiche_fuwulinearlayout.addView(view);
			fuwuviewlist.add(view);
			
			view.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Services toggle independently of each other, unlike coupons; only the
					// clicked row changes.
					choicefuwu = Integer.parseInt(v.getTag().toString());
					Log.v("znz", "choice ---> " + choicefuwu);

					for (int i = 0; i < fuwuviewlist.size(); i++) {
						// 是被选择的项
						if (i == choicefuwu) {
							ImageView daodianxiche_fuwuitem_xuanze = (ImageView) fuwuviewlist
									.get(i).findViewById(
											R.id.daodianxiche_fuwuitem_xuanze);
							if (daodianxiche_fuwuitem_xuanze.getTag()
									.toString().equals("true")) {
								daodianxiche_fuwuitem_xuanze
										.setImageResource(R.drawable.unselect);
								daodianxiche_fuwuitem_xuanze.setTag("false");
								fuwujia = fuwujia
										- Double.parseDouble(servicelist.get(i)
												.get("price"));
								updateMoney(true);
							} else {
								daodianxiche_fuwuitem_xuanze
										.setImageResource(R.drawable.selected);
								daodianxiche_fuwuitem_xuanze.setTag("true");
								fuwujia = fuwujia
										+ Double.parseDouble(servicelist.get(i)
												.get("price"));
								updateMoney(true);
							}
						}
					}
					// Recomputes total even when the loop found no matching row.
					updateMoney(true);
				}
			});
		}
		updateMoney(false);
	}

	private void getInfoYouhuiquan() {
		// The list is cleared when the request is sent, not when the reply arrives, so rows are
		// rebuilt only from this reply.
		youhuiquanlist.clear();
		RequestParams params = new RequestParams();
		Object user_id = SPUtils.get(getBaseContext(), "userid", "nothing");
		Object token = SPUtils.get(getBaseContext(), "token", "nothing");
		params.put("user_id", user_id);
		params.put("token", token);
		params.put("storeid", storeId);
		NorlaFenRestClient.get("getExtraValue.action", params,
				new LoginAsyncHttpResponseHandler(getBaseContext(),
						new LoginAsyncHttpResponseHandler.LoginAsyncHttpResponse() {
							@Override
							public void onSuccess(int statusCode,
									Header[] headers, byte[] responseBody) {
								// 获得优惠券信息
								try {
									String result = new String(responseBody,
											"UTF-8");
									Log.v("znz", "onSuccess result ---> "
											+ result);
									JSONObject resultobj = new JSONObject(
											result);
									JSONArray datalist = resultobj
											.getJSONArray("data");
									// Every listed field must be present; a missing key throws,
									// skips initviewyouhuiquan, and leaves earlier rows on screen.
									for (int i = 0; i < datalist.length(); i++) {
										HashMap<String, String> map = new HashMap<String, String>();
										JSONObject jo = datalist
												.getJSONObject(i);

										map.put("cardid",
												jo.getString("cardid"));
										map.put("code", jo.getString("code"));
										map.put("content",
												jo.getString("content"));
										map.put("createtime",
												jo.getString("createtime"));
										map.put("endtime",
												jo.getString("endtime"));
										map.put("id", jo.getString("id"));
										map.put("name", jo.getString("name"));
										map.put("price", jo.getString("price"));
										map.put("starttime",
												jo.getString("starttime"));
										map.put("state", jo.getString("state"));
										map.put("storeid",
												jo.getString("storeid"));
										map.put("time", jo.getString("time"));
										map.put("typeName",
												jo.getString("typeName"));
										map.put("userid",
												jo.getString("userid"));

										youhuiquanlist.add(map);
									}
									initviewyouhuiquan();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}

							@Override
							public void onFailure(int statusCode,
									Header[] headers, byte[] responseBody,
									Throwable error) {
								// 刷新优惠券失败
							}

							@Override
							public void onLoginSuccess() {
								getInfoYouhuiquan();
							}

						}));
	}

	private void initviewyouhuiquan() {
		youhuiquanviewlist.clear();
		diaodianxiche_youhuiquanlinearlayout.removeAllViews();
		// 往容器中添加优惠券项
		LayoutInflater inflater = LayoutInflater.from(getBaseContext());

		if (youhuiquanlist.size() > 0) {
			// The first coupon is preselected and its price applied; with an empty list no rows
			// are built and choiceyouhuiquan and youhuiquanjia keep their current values.
			choiceyouhuiquan = 0;
			Log.v("znz", "youhuiquanlist.size() ---> " + youhuiquanlist.size());
			for (int i = 0; i < youhuiquanlist.size(); i++) {
				View view = inflater.inflate(R.layout.daodianxiche_youhuiquanitem, null);
				view.setTag(i + "");
				Log.v("znz", "i ---> " + i);

				ImageView daodianxiche_fuwuitem_xuanze = (ImageView) view
						.findViewById(R.id.daodianxiche_fuwuitem_xuanze);
				// 第一个是选中状态
				if (i == choiceyouhuiquan) {
					daodianxiche_fuwuitem_xuanze
							.setImageResource(R.drawable.yuan_duihao_green);
					// 加上该价格
					youhuiquanjia = Double.parseDouble(youhuiquanlist
							.get(i).get("price"));
					// These tags are Booleans, but their toString() is "true"/"false", so the
					// click handler's string comparison works for them as well as for the String
					// tags it sets itself.
					daodianxiche_fuwuitem_xuanze.setTag(true);
					updateMoney(true);
				} else {
					daodianxiche_fuwuitem_xuanze
							.setImageResource(R.drawable.yuan_hui);
					daodianxiche_fuwuitem_xuanze.setTag(false);
					updateMoney(true);
				}

				TextView goodsprice1 = (TextView) view
						.findViewById(R.id.goodsprice1);
				goodsprice1.setText("有效期至"
						+ youhuiquanlist.get(i).get("endtime").toString());
				TextView goodsnames1 = (TextView) view
						.findViewById(R.id.goodsnames1);
				goodsnames1.setText(youhuiquanlist.get(i).get("name")
						.toString());
				diaodianxiche_youhuiquanlinearlayout.addView(view);
				youhuiquanviewlist.add(view);

				view.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						// With coupons A at 10 (ticked) and B at 20, clicking B ticks B, sets
						// youhuiquanjia to 20 and unticks A; clicking B again unticks it, sets 0
						// and choiceyouhuiquan to -1.
						choiceyouhuiquan = Integer.parseInt(v.getTag()
								.toString());
						Log.v("znz", "choice ---> " + choicefuwu);

						// Only one coupon can be ticked at a time. Clicking the ticked one again
						// unticks it, sets the discount to 0 and leaves no coupon chosen (-1).
						for (int i = 0; i < youhuiquanviewlist.size(); i++) {
							// 是被选择的项
							if (i == choiceyouhuiquan) {
								ImageView daodianxiche_fuwuitem_xuanze = (ImageView) youhuiquanviewlist
										.get(i)
										.findViewById(
												R.id.daodianxiche_fuwuitem_xuanze);
								if (daodianxiche_fuwuitem_xuanze.getTag()
										.toString().equals("true")) {
									daodianxiche_fuwuitem_xuanze
											.setImageResource(R.drawable.yuan_hui);
									youhuiquanjia = 0;
									daodianxiche_fuwuitem_xuanze.setTag("false");
									choiceyouhuiquan = -1;
								} else {
									daodianxiche_fuwuitem_xuanze
											.setImageResource(R.drawable.yuan_duihao_green);

									youhuiquanjia = Double
											.parseDouble(youhuiquanlist.get(i)
													.get("price"));
									daodianxiche_fuwuitem_xuanze.setTag("true");
								}
							} else {

								ImageView daodianxiche_fuwuitem_xuanze = (ImageView) youhuiquanviewlist
										.get(i)
										.findViewById(
												R.id.daodianxiche_fuwuitem_xuanze);
								daodianxiche_fuwuitem_xuanze
										.setImageResource(R.drawable.yuan_hui);
								daodianxiche_fuwuitem_xuanze.setTag("false");
							}
						}
						updateMoney(true);
					}
				});
			}
		}
	}

	// 更新总共金额
	private void updateMoney(boolean istoast) {

		// Only the package part scales with quantity: unit 30 times 2 is 60, minus a 10 coupon,
		// plus services 5 and 8 gives 63; the coupon is subtracted once, not per unit.
		total = (taocanjia - youhuiquanjia) + fuwujia;
		Log.v("znz", "shangpinshu ---> " + shangpinshu + "  taocanjia ---> "
				+ taocanjia + "fuwujia ---> " + fuwujia);

		// The label reflects whether a coupon is ticked, not whether its value is above zero.
		if (choiceyouhuiquan == -1) {
			zhifu.setText("您需要支付￥" + NumUtils.transfer(total) + "元");
		} else {
			zhifu.setText("使用优惠券，您只需支付￥" + NumUtils.transfer(total) + "元");
		}
		
		if (total <= 0) {
		}
	}

	@Override
	public void onNumChange(int position, int num) {
		Log.v("znz", "num ---> " + num);
		Log.v("znz", "youhuiquanjia ---> " + youhuiquanjia);
		shangpinshu = num;
		// Multiplies the unit price by the new count, e.g. 3 units at 30 give 90, and the coupon
		// and services are left unchanged.
		taocanjia = num * taocandanjia;
		updateMoney(true);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.v("znz", "resultCode ---> " + resultCode);
		// requestCode is not checked here. A result other than RESULT_CANCELED from either the
		// bind-car screen (request 1) or the order screen (request 0) reloads the car info.
		if (resultCode != RESULT_CANCELED) {
			loadCarInformation();
		}
	}
}
