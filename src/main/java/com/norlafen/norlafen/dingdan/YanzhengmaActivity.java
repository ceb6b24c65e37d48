/*
 * Shows an order's verification code and usage notes, and lets the user go on to rate the order
 * once it has been redeemed. onCreate copies order, store and car details from the launching
 * Intent, then getInfo sends two requests. createQRCode.action fills resultmap with the image url
 * and code for initview, and getFuWuShuoMing.action writes the usage text straight into its view.
 * Tapping the dianzan text runs ishexiao, which asks the server whether the order has been
 * redeemed and, if so, opens FuwuPingjiaActivity with the store, order and car ids.
 */
package com.norlafen.norlafen.dingdan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.norlafen.norlafen.R;
import com.norlafen.norlafen.utils.NorlaFenRestClient;
import com.norlafen.norlafen.utils.LoginAsyncHttpResponseHandler;
import com.norlafen.norlafen.utils.SPUtils;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONObject;

public class YanzhengmaActivity extends Activity {

	TextView title_yanzhengma;
	ImageView yanzhengma_image;
	TextView yanzhengma_num;
	TextView yanzhengma_dianzan;
	TextView fuwushuoming_yanzhengma;
	ImageView locationpic;
	//--
	String store_id,orders_id,order_number,car_id,order_type;
	String store_name,orders_price,order_name;//名称，价格//订单名称
	
	
	private final String mPageName = "YanzhengmaActivity";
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

	HashMap<String,String> resultmap=new HashMap<String, String>();
	ImageLoader imageloader=ImageLoader.getInstance();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yanzhengma);
		locationpic=(ImageView) findViewById(R.id.locationpic);
		locationpic.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				YanzhengmaActivity.this.finish();
			}
		});
		try{
			orders_id=getIntent().getStringExtra("orders_id");
			store_id=getIntent().getStringExtra("store_id");
			order_number=getIntent().getStringExtra("order_number");
			car_id=getIntent().getStringExtra("car_id");
			order_type=getIntent().getStringExtra("order_type");
			store_name=getIntent().getStringExtra("store_name");
			orders_price=getIntent().getStringExtra("orders_price");
			order_name=getIntent().getStringExtra("order_name");
		}catch(Exception e){
			// These fallbacks apply only if reading the extras throws; the other fields then stay
			// null.
			orders_id="nothing";order_type="nothing";
			store_name="";orders_price="";
		}
		title_yanzhengma=(TextView) findViewById(R.id.title_yanzhengma);
		title_yanzhengma.setText(store_name+"\n"+order_name);
		yanzhengma_image=(ImageView) findViewById(R.id.yanzhengma_image);
		yanzhengma_num=(TextView) findViewById(R.id.yanzhengma_num);
		yanzhengma_dianzan=(TextView) findViewById(R.id.yanzhengma_dianzan);
		fuwushuoming_yanzhengma=(TextView) findViewById(R.id.fuwushuoming_yanzhengma);
		yanzhengma_dianzan.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ishexiao();
			}
		});
        getInfo();
	}
	
	/**
	 * 获取验证码和服务说明
	 */
	public void getInfo(){
		RequestParams params = new RequestParams();
		params.put("user_id", SPUtils.get(getBaseContext(), "userid", "nothing"));
	    params.put("token", SPUtils.get(getBaseContext(), "token", "nothing"));
		params.put("orderid", order_number);
		params.put("storeid", store_id);
		NorlaFenRestClient.get("createQRCode.action", params,
				new LoginAsyncHttpResponseHandler(getBaseContext(),
						new LoginAsyncHttpResponseHandler.LoginAsyncHttpResponse() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				try {
					String result = new String(responseBody, "UTF-8");
					Log.v("znz", "onSuccess result ---> " + result);

					// Both url and code must be present; otherwise the JSONException is caught and
					// initview is not called.
					JSONObject dataobj = new JSONObject(result).getJSONObject("data");

					resultmap.put("url", dataobj.getString("url").toString());
					resultmap.put("code", dataobj.getString("code").toString());
					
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
				// A login retry re-runs getInfo, which sends both requests again, not just this
				// one.
				getInfo();
			}
		}));
		
		RequestParams params2 = new RequestParams();
		// The store id is sent under the key type for this lookup, and no user id or token is
		// included.
		params2.put("type", store_id);
		NorlaFenRestClient.get("getFuWuShuoMing.action", params2,
				new LoginAsyncHttpResponseHandler(getBaseContext(),
						new LoginAsyncHttpResponseHandler.LoginAsyncHttpResponse() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					String result = new String(responseBody, "UTF-8");
					Log.v("znz", "onSuccess result ---> " + result);
					JSONObject resultobj=new JSONObject(result);
					String fuwushuoming=resultobj.getString("data");
					// 把文本中的字面 "\n" 换成真正的换行
					String newStr=fuwushuoming.replaceAll("\\\\n", "\n");
					fuwushuoming_yanzhengma.setText("使用说明:\n"+newStr);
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
				// This retry also calls getInfo, so it re-sends the QR-code request as well as the
				// usage notes.
				getInfo();
			}
		}));
		
	}
	
	/**
	 * 判断是否核销
	 */
	void ishexiao(){
		RequestParams params = new RequestParams();
		params.put("orderid", orders_id);
		NorlaFenRestClient.get("orderIsHeXiao.action", params,
				new LoginAsyncHttpResponseHandler(getBaseContext(),
						new LoginAsyncHttpResponseHandler.LoginAsyncHttpResponse() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				try {
					String result = new String(responseBody, "UTF-8");
					Log.v("znz", "onSuccess result ---> " + result);

					// data is read as a boolean; getBoolean also accepts the strings true and
					// false, and any other value throws, skipping both branches.
					boolean ishexiao = new JSONObject(result).getBoolean("data");

					if(ishexiao){
						Intent intent=new Intent(YanzhengmaActivity.this.getBaseContext(), FuwuPingjiaActivity.class);
						intent.putExtra("store_id", store_id);
						intent.putExtra("orders_id", orders_id);
						intent.putExtra("car_id", car_id);
						startActivity(intent);
					}else{
						Toast.makeText(YanzhengmaActivity.this.getBaseContext(), "该订单未核销，请核销完成后再评论。", Toast.LENGTH_SHORT).show();
					}
					
					// Runs after either branch and redraws the code image and text from resultmap
					// as filled by getInfo. If getInfo has not yet succeeded, a missing entry
					// throws and is caught below.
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
				// After login the verification check is repeated.
				ishexiao();
			}
		}));
	}
	
	/**
	 * 给画面赋值
	 */
	protected void initview(){
		// Both values come from createQRCode.action: ImageLoader loads url into the image view,
		// and code is shown after the 验证码 label.
		imageloader.displayImage(resultmap.get("url").toString(), yanzhengma_image);
		yanzhengma_num.setText("验证码："+resultmap.get("code").toString());
	}
}
