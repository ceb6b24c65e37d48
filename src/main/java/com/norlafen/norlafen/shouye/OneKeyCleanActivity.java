/*
 * Runs the one-tap car wash order screen. It loads the user's bound car, then the two wash goods
 * for that car's type, then the coupons for the chosen goods, and shows the amount to pay after
 * the selected coupon. The chain runs loadCarInformation, then loadGoodsInformation, then
 * loadYouhuiquanData, then updateTotalMoney, and each step starts from the previous network
 * callback. The pay button and the listeners share the current goods fields, datalist,
 * currrentselecthongbao and the money fields. The pay button passes all of these as extras to
 * QuerenDingdanActivity.
 */
package com.norlafen.norlafen.shouye;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.norlafen.norlafen.R;
import com.norlafen.norlafen.gongyong.QubangCheActivity;
import com.norlafen.norlafen.utils.CallBackMethod;
import com.norlafen.norlafen.utils.NorlaFenRestClient;
import com.norlafen.norlafen.utils.LoginHelper;
import com.norlafen.norlafen.utils.NoScrollListView;
import com.norlafen.norlafen.utils.NumUtils;
import com.norlafen.norlafen.utils.SPUtils;
import com.norlafen.norlafen.utils.StaticString;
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

public class OneKeyCleanActivity extends Activity {
	
	private float goodsmoney=0.0f;
	/**
	 * Amount to pay after the coupon. updateTotalMoney sets it, and the pay button goes on only
	 * while it is above zero.
	 */
	private float totalmoney=0.0f;
	private TextView zhifu;
	FrameLayout xuanche_onekeyclean;
	private TextView carname,carnum,cartype;
	private ImageView carimg;

	private FrameLayout biaozhunline;
	
	private FrameLayout jingxiline;
	
	private ImageView goodsel1;
	private ImageView goodsel2;
	private TextView goodsnames1;

	private TextView goodsnames2;
	
	private TextView goodsprice1;
	private TextView goodsprice2;
	private String car_typeid="";
	private NoScrollListView hongbaolist;
	
	private MyAdapter adapter;
	ImageView locationpic;
	
	//缓存优惠券列表
	ArrayList<HashMap<String, Object>> datalist=new ArrayList<HashMap<String,Object>>();
	
	//当前选中的优惠券
	private int currrentselecthongbao=-1;
	/**
	 * Counts the coupon requests; only the answer to the latest one fills the list.
	 */
	private int youhuiquanrequest=0;
	
	private String currentcarid;
	
	//纪录订单需要从后台加载信息所需的各个要素   服务id等等
	private String cartypeid="";
	
	//后台取回的商品id
	String goodsid,goodsprice,goodsname,goodsum;
	
	/**
	 * Fields ending in 1 hold the first goods, shown in the standard row, and fields ending in 2
	 * hold the second goods. They are filled from data[0] and data[1] of the goods response, and
	 * each goodsum is "1".
	 */
	String goodsid1,goodsid2,goods_price1,goods_price2,goodsname1,goodsname2,goodsum1,goodsum2;
    String goods_describe1,goods_describe2,goods_explain1,goods_explain2;
	/**
	 * 优惠券抵扣的金额。
	 */
	private float hongbaomoney=0;
	
	/**
	 * Message code that makes the handler redraw the coupon rows, so the selection icons follow
	 * currrentselecthongbao.
	 */
	final int refreshhonghao=1;
	
	Handler handler;
	
	/**
	 * Price of the chosen goods, parsed from the shown price text. It is the base that
	 * updateTotalMoney subtracts coupons from.
	 */
	float currentshangpinmoney=0.0f;
	
	private final String mPageName = "OneKeyCleanActivity";
	/**
	 * Page tracking for analytics starts here and is paired with the end call in onPause.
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
	 * Views and listeners are bound before the car request starts, because its callback fills
	 * these views and chains into goods and coupon loading.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_onekeyclean);
		initView();
		setListener();
		loadCarInformation();
		handler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case refreshhonghao:
					adapter.notifyDataSetChanged();
					break;
				}
				super.handleMessage(msg);
			}
		};
	}
	/**
	 * The adapter reads datalist directly, so no coupon rows appear until coupons load. The
	 * location image closes the screen.
	 */
	private void initView(){
		carname=(TextView) findViewById(R.id.carname);
		carnum=(TextView)findViewById(R.id.carnum);
		zhifu=(TextView) findViewById(R.id.zhifu);
		carimg=(ImageView) findViewById(R.id.carimg);
		cartype=(TextView)findViewById(R.id.cartype);
		goodsnames1=(TextView) findViewById(R.id.goodsnames1);
		goodsnames2=(TextView) findViewById(R.id.goodsnames2);
		goodsprice1=(TextView) findViewById(R.id.goodsprice1);
		goodsprice2=(TextView) findViewById(R.id.goodsprice2);
		biaozhunline=(FrameLayout) findViewById(R.id.goods1);
		jingxiline=(FrameLayout) findViewById(R.id.goods2);
		goodsel1=(ImageView) findViewById(R.id.goodssel1);
		goodsel2=(ImageView) findViewById(R.id.goodssel2);
		hongbaolist=(NoScrollListView) findViewById(R.id.hongbaolistview);
		adapter=new MyAdapter();
		hongbaolist.setAdapter(adapter);
		
		xuanche_onekeyclean=(FrameLayout) findViewById(R.id.xuanche_onekeyclean);
		locationpic=(ImageView)findViewById(R.id.locationpic);
		
		locationpic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				OneKeyCleanActivity.this.finish();
			}
		});
	}
	@SuppressWarnings("deprecation")
	private void setListener(){
		biaozhunline.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Standard wash chosen: the first goods are copied into the current order fields
				// and the standard-wash coupons are requested.
				goodsid=goodsid1;
				goodsprice=goods_price1;
				goodsname=goodsname1;
				goodsum=goodsum1;
				goodsel1.setImageResource(R.drawable.selected);
				goodsel2.setImageResource(R.drawable.unselect);
				// The coupon request first resets the choice to -1. As a result, updateTotalMoney
				// below charges the full price until the coupon answer arrives and picks the first
				// coupon.
				loadYouhuiquanData("getStandardCarWash.action");
				// The price is read back from the text that NumUtils.transfer formatted, so that
				// text must parse as a float.
				currentshangpinmoney=Float.parseFloat(goodsprice1.getText().toString());
				updateTotalMoney();
			}
		});
		jingxiline.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goodsid=goodsid2;
				goodsprice=goods_price2;
				goodsname=goodsname2;
				goodsum=goodsum2;
				goodsel2.setImageResource(R.drawable.selected);
				goodsel1.setImageResource(R.drawable.unselect);
				loadYouhuiquanData("getElaborationCarWash.action");
				// Same steps as the standard row but for the second goods. The totalmoney set here
				// is replaced inside updateTotalMoney.
				totalmoney=Float.parseFloat(goodsprice2.getText().toString());
				currentshangpinmoney=totalmoney;
				updateTotalMoney();
				goodsmoney=totalmoney;
			}
		});
		zhifu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The order goes on only for a positive amount; otherwise the same warning that
				// updateTotalMoney shows appears.
				if(totalmoney>0){
					Intent intent=new Intent(OneKeyCleanActivity.this, QuerenDingdanActivity.class);
					intent.putExtra("from", "yijian");
					// goodsname decides which goods' name, content and explanation go to the
					// order. If it matches neither goods, those extras are left out.
					if(goodsname.equals(goodsname1)){
						intent.putExtra("servicenameString", goodsname1);
					}else if(goodsname.equals(goodsname2)){
						intent.putExtra("servicenameString", goodsname2);
					}
					if(goodsname.equals(goodsname1)){
						intent.putExtra("servicecontentString", goods_describe1);
						intent.putExtra("servicedescrinbeString", "服务说明："+goods_explain1);
					}else if(goodsname.equals(goodsname2)){
						intent.putExtra("servicecontentString", goods_describe2);
						intent.putExtra("servicedescrinbeString", "服务说明："+goods_explain2);
					}
					intent.putExtra("servicepriceString", NumUtils.transfer(totalmoney)+"");
					intent.putExtra("servicetypeString", "预约服务");
					intent.putExtra("cartypeid", cartypeid);
					intent.putExtra("discountpriceString", String.valueOf(hongbaomoney));
					// order_type is 1 for a coupon with code "1001", otherwise 2 for the first
					// goods and 3 for the second. With no coupon, datalist.get(-1) throws, and the
					// catch picks the type from the goods.
					try{
					if(datalist.get(currrentselecthongbao).get("code").toString().equals("1001")){
						intent.putExtra("order_type", "1");
					}else{
						if(goodsname.equals(goodsname1)){//优惠券在洗车 
							intent.putExtra("order_type", "2");
						}else if(goodsname.equals(goodsname2)){
							intent.putExtra("order_type", "3");
						}
					}
					}catch(Exception e){
						if(goodsname.equals(goodsname1)){//优惠券在洗车 
							intent.putExtra("order_type", "2");
						}else if(goodsname.equals(goodsname2)){
							intent.putExtra("order_type", "3");
						}
					}
					intent.putExtra("lnt", "1");
					intent.putExtra("lat", "1");
					intent.putExtra("car_id", currentcarid);
					intent.putExtra("storeid", "");
					intent.putExtra("storename", "");
					intent.putExtra("goodsid", goodsid);
					intent.putExtra("goodsprice", goodsprice);
					intent.putExtra("goodsname", goodsname);
					intent.putExtra("goodsum", goodsum);
					// With no coupon selected, get(-1) throws and the cardid extra is simply left
					// out.
					try{
					intent.putExtra("cardid", datalist.get(currrentselecthongbao).get("cardid").toString());
					}catch(Exception e){}
					// Request code 2 is also used by the car picker, so any RESULT_OK that comes
					// back is read as a car choice in onActivityResult.
					startActivityForResult(intent, 2);
				}else{
					Toast.makeText(getBaseContext(), "您选择的支付金额必须大于优惠券金额，请您重新选择。 ", Toast.LENGTH_LONG).show();
				}
			}
		});
		// Tapping a new coupon selects it, and tapping the selected one clears the choice to -1.
		// The redraw message is handled after this method returns, so it sees the new index even
		// where it is sent first.
		hongbaolist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				if(currrentselecthongbao!=position){
					currrentselecthongbao=position;
					handler.sendEmptyMessage(refreshhonghao);
					updateTotalMoney();
				}else{
					handler.sendEmptyMessage(refreshhonghao);
					currrentselecthongbao=-1;
					updateTotalMoney();
				}
			}
		});
		xuanche_onekeyclean.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The picker gets the current car id.
				Intent intent=new Intent(OneKeyCleanActivity.this, NuocheXuancheActivity.class);
				intent.putExtra("currentcarid", currentcarid);
				startActivityForResult(intent, 2);
			}
		});
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 1 is the bind-car screen. Only RESULT_OK reloads the car, and any other
		// result closes this screen.
		if (requestCode == 1) {
			if (resultCode == RESULT_OK) {
				//关闭绑车activity 登陆成功
				loadCarInformation();
			}else if (resultCode == RESULT_CANCELED) {
				//点击返回按钮
				finish();
			}else {
				finish();
			}
		}
		// Car picked: the same car fields as in loadCarInformation are read from the extras. The
		// goods are reloaded for the new car type, and that reload in turn reloads the coupons.
		if(requestCode==2){
			if(resultCode == RESULT_OK){//选车返回 更新数据
				String carName=data.getStringExtra("carName");
				currentcarid=data.getStringExtra("carid");
				String carNum=data.getStringExtra("carNum");
				String carImg=data.getStringExtra("carImg");
				// String.valueOf turns a missing extra into the text "null" rather than a null
				// reference.
				String carType=String.valueOf(data.getStringExtra("carType"));
				cartypeid=carType;
				String typeName=data.getStringExtra("typeName");
				String containersNum=data.getStringExtra("containersNum");
				loadGoodsInformation(carType);
				carname.setText(carName);
				carnum.setText(carNum);
				cartype.setText(typeName+"（"+containersNum+"座）");
				ImageLoader.getInstance().displayImage(carImg, carimg);
			}
		}
	}

	
	
	/**
	 * 加载车辆信息
	 */
	private void loadCarInformation() {
		// Posts the stored user id and token. A failed request is only logged, so the screen keeps
		// its empty car views.
		RequestParams params = new RequestParams();
		params.put("user_id", (String)SPUtils.get(this, "userid", ""));
		params.put("token", (String)SPUtils.get(this, "token", ""));
		NorlaFenRestClient.post("getCarInfor.action", params, new JsonHttpResponseHandler(){
			// 当获取失败时执行
			@Override
			public void onFailure(int statusCode, Header[] headers,Throwable throwable, JSONObject errorResponse) {
				Log.v("znz","获取验证码失败 statusCode ---> " + statusCode );
			}
			// 当获取成功时执行
			@Override
			public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
				try {
					Log.v("znz",response.toString());
					// Any res other than success, or a missing field raising JSONException, opens
					// the bind-car screen with request 1, whose result is handled in
					// onActivityResult.
					String res = response.getString("res");
					if(res.equals("success")){
						JSONObject data=response.getJSONObject("data");
						String carName=data.getString("carName");
						currentcarid=data.getString("id");
						String carNum=data.getString("carNum");
						String carImg=data.getString("carImg");
						// carType is read as an int and turned into text for the goods request and
						// the order extras.
						String carType=String.valueOf(data.getInt("carType"));
						String typeName=data.getString("typeName");
						String containersNum=data.getString("containersNum");
						loadGoodsInformation(carType);
						cartypeid=carType;
						carname.setText(carName);
						carnum.setText(carNum);
						cartype.setText(typeName+"（"+containersNum+"座）");
						ImageLoader.getInstance().displayImage(carImg, carimg);
					}else{
						//启动绑车页面
						Intent intent = new Intent(getBaseContext(),QubangCheActivity.class);
						startActivityForResult(intent, 1);
					}
				} catch (JSONException e) {
					Log.i("znz", "取车抛异常，说明用户没绑定车。启动提示绑车活动。");
					//启动绑车页面
					Intent intent = new Intent(getBaseContext(),QubangCheActivity.class);
					startActivityForResult(intent, 1);
				}
			}
			// Array-shaped responses are ignored.
			@Override
			public void onSuccess(int statusCode, Header[] headers,JSONArray response) {
			}
		});
	}
	
	/**
	 * Shows one row per datalist entry. Only the row at currrentselecthongbao gets the selected
	 * icon, so -1 leaves every row unselected.
	 */
	private class MyAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return datalist!=null?datalist.size():0;
		}

		@Override
		public Object getItem(int position) {
			return datalist!=null?datalist.get(position):0;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Recycled rows keep their ViewHolder in the view tag, so the child views are looked
			// up only when a row is first inflated.
			ViewHolder viewHolder=null;			
			if(convertView==null){
				viewHolder=new ViewHolder();
				convertView=LayoutInflater.from(OneKeyCleanActivity.this).inflate(R.layout.activity_onkeyclean_hongbaoitem, null);
				viewHolder.hongbaoname=(TextView)convertView.findViewById(R.id.hongbaoname);
				viewHolder.hongbaodate=(TextView)convertView.findViewById(R.id.hongbaodate);
				viewHolder.hongbaoselinmg=(ImageView)convertView.findViewById(R.id.hongbaoselimg);
				convertView.setTag(viewHolder);
			}else{
				viewHolder=(ViewHolder) convertView.getTag();
			}
			viewHolder.hongbaoname.setText(datalist.get(position).get("name").toString());
			viewHolder.hongbaodate.setText("有效期至:"+datalist.get(position).get("endtime").toString());
			if(currrentselecthongbao==position){
				viewHolder.hongbaoselinmg.setImageResource(R.drawable.selected);
			}else{
				viewHolder.hongbaoselinmg.setImageResource(R.drawable.unselect);
			}
			return convertView;
		}
		class ViewHolder{
			TextView hongbaoname;
			TextView hongbaodate;
			ImageView hongbaoselinmg;
		}
	}
	/**
	 * 加载商品信息
	 */
	public void loadGoodsInformation(String car_typeid) {
		this.car_typeid=car_typeid;
		RequestParams params = new RequestParams();
		params.put("goods_type", "1");
		params.put("token", (String)SPUtils.get(this, "token", ""));
		params.put("car_typeid", car_typeid);
		NorlaFenRestClient.post("getGoosListByType.action", params, new JsonHttpResponseHandler(){
			// 当获取失败时执行
			@Override
			public void onFailure(int statusCode, Header[] headers,Throwable throwable, JSONObject errorResponse) {
				Log.v("znz","获取验证码失败 statusCode ---> " + statusCode );
			}
			// 当获取成功时执行
			@Override
			public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
				try {
					Log.v("znz",response.toString());
					String res = response.getString("res");
					if(res.equals("success")){
						JSONArray data=response.getJSONArray("data");
						JSONObject obj1 = data.getJSONObject(0);
						//纪录数据用于生成订单
						goodsid1=obj1.getString("goods_id");
						goods_price1=obj1.getString("goods_price");
						goodsname1=obj1.getString("goods_name");
						goods_describe1=obj1.getString("goods_describe");
						goods_explain1=obj1.getString("goods_explain");
						goodsum1="1";
						
						//保存当前默认选中的数据
						goodsid=goodsid1;
						goodsprice=goods_price1;
						goodsname=goodsname1;
						goodsum=goodsum1;
						
						JSONObject obj2 = data.getJSONObject(1);
						goodsid2=obj2.getString("goods_id");
						goods_price2=obj2.getString("goods_price");
						goodsname2=obj2.getString("goods_name");
						goods_describe2=obj2.getString("goods_describe");
						goods_explain2=obj2.getString("goods_explain");
						goodsum2="1";
						
						goodsnames1.setText(obj1.getString("goods_name"));
						goodsnames2.setText(obj2.getString("goods_name"));
						// Prices are shown through NumUtils.transfer, and the base amount below is
						// parsed back from that text rather than from the raw number.
						goodsprice1.setText(NumUtils.transfer(obj1.getDouble("goods_price"))+"");
						goodsprice2.setText(NumUtils.transfer(obj2.getDouble("goods_price"))+"");
						// Resetting to the first goods keeps the amount in step with the goods
						// fields chosen above.
						totalmoney=Float.parseFloat(goodsprice1.getText().toString());
						goodsmoney=totalmoney;
						currentshangpinmoney=goodsmoney;
						// Both goods rows become visible only after their texts are set.
						biaozhunline.setVisibility(View.VISIBLE);
						jingxiline.setVisibility(View.VISIBLE);
						updateTotalMoney();
						
						// The default first goods take the standard-wash coupon list.
						loadYouhuiquanData("getStandardCarWash.action");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers,JSONArray response) {
			}
		});
	}
	/**
	 * 获取一键洗车--优惠条还是精细洗车--优惠券
	 * actionname 可以是{getStandardCarWash.action/getElaborationCarWash.action}
	 */
	public void loadYouhuiquanData(final String actionname) {
		
		datalist.clear();
		adapter.notifyDataSetChanged();
		currrentselecthongbao=-1;
		hongbaomoney=0;
		// For example, tapping the standard row and then the fine row gives requests 1 and 2. If
		// request 1 answers last, its number no longer matches and the list keeps the fine-wash
		// coupons.
		final int request=++youhuiquanrequest;
		
		RequestParams params=new RequestParams();	
		params.put("user_id", (String)SPUtils.get(this, "userid", ""));
		params.put("token", (String)SPUtils.get(this, "token", ""));
		// Coupons are requested for the car picked on this screen.
		params.put("carid", currentcarid);
		NorlaFenRestClient.post(actionname, params,new JsonHttpResponseHandler(){
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers,JSONArray response) {
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
				// The answer for goods no longer chosen is dropped.
				if(request!=youhuiquanrequest){
					return;
				}
				try {
					Log.v("znz",response.toString());
					String res = response.getString("res");
					if(res.equals("success")){  
						JSONArray dataarray=response.getJSONArray("data");
						for (int i = 0; i < dataarray.length(); i++) {
							JSONObject obj=(JSONObject) dataarray.get(i);
							HashMap<String, Object> hashMap=new HashMap<String, Object>();
							// The id is stored as a Long, and the pay button sends it through
							// toString as the cardid extra.
							hashMap.put("cardid", obj.getLong("id"));
							hashMap.put("code", obj.getString("code"));
							hashMap.put("name", obj.getString("name"));
							hashMap.put("endtime", obj.getString("endtime"));
							// price is stored as a Double and read back by updateTotalMoney
							// through toString and Float.parseFloat.
							hashMap.put("price",obj.getDouble("price"));
							datalist.add(hashMap);
						}
						// The first coupon is selected as soon as any arrive. With an empty list,
						// the full price set by the goods click stays.
						if(datalist.size()>0){
							currrentselecthongbao=0;
							updateTotalMoney();
						}
						adapter.notifyDataSetChanged();
					}else{
						String msg = response.getString("msg");
						if(msg.equals(StaticString.noright)){
							//掉用登陆
							LoginHelper.AttempToLogin(OneKeyCleanActivity.this, new CallBackMethod() {
								@Override
								public void excute() {
									// The retry goes through the whole method again, so it clears
									// the list and takes a new request number.
									loadYouhuiquanData(actionname);
								}
							});
						}else{
							Toast.makeText(OneKeyCleanActivity.this, msg, Toast.LENGTH_SHORT).show();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Recomputes the amount to pay and the coupon discount from the selected coupon. A coupon with
	 * code "1001" sets the amount to pay to its own price, and the discount is the rest of the goods
	 * price. Any other coupon subtracts its price
	 * from the chosen goods price: goods 30 with coupon 10 gives 20. With no coupon (-1), the full
	 * goods price is charged.
	 */
	private void updateTotalMoney(){
		if(currrentselecthongbao!=-1){
			// For code "1001" the discount sent to the order is the goods price less the pay
			// amount. For example, goods 30 with a coupon priced 5 gives pay 5 and discount 25.
			if(datalist.get(currrentselecthongbao).get("code").equals("1001")){
				totalmoney=Float.parseFloat(datalist.get(currrentselecthongbao).get("price").toString());
				hongbaomoney=currentshangpinmoney-totalmoney;
				zhifu.setText("使用优惠券，您只需支付￥"+NumUtils.transfer(totalmoney)+"元");
			}else{
				hongbaomoney=Float.parseFloat(datalist.get(currrentselecthongbao).get("price").toString());
				totalmoney=currentshangpinmoney-Float.parseFloat(datalist.get(currrentselecthongbao).get("price").toString());
				zhifu.setText("使用优惠券，您只需支付￥"+NumUtils.transfer(totalmoney)+"元");
			}
		}else{
			hongbaomoney=0;
			totalmoney=currentshangpinmoney;
			zhifu.setText("您需要支付￥"+NumUtils.transfer(totalmoney)+"元");
		}
		// A coupon worth at least the goods price gives zero or less here, and the warning is
		// shown each time the amount is recomputed.
		if(totalmoney<=0){
			Toast.makeText(getBaseContext(), "您选择的支付金额必须大于优惠券金额，请您重新选择。 ", Toast.LENGTH_LONG).show();
		}
	}
	
}
