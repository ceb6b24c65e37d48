/*
 * A free-rescue info screen that shows a server-hosted page in a WebView and a banner image
 * fetched from the advertisement endpoint. The back icon closes the screen, and the text button
 * opens WebViewActivity with a fixed address and title. The banner request runs asynchronously
 * after the layout is set, so the banner stays empty until a successful reply arrives.
 */
package com.norlafen.norlafen.shouye;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.norlafen.norlafen.R;
import com.norlafen.norlafen.gongyong.WebViewActivity;
import com.norlafen.norlafen.utils.NorlaFenRestClient;
import com.norlafen.norlafen.utils.StaticString;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class MianfeiJiuyuanActivity extends Activity{
	ImageView guanggao_mianfeijiuyuan,locationpic;
	WebView webview_mianfeijiuyuan;
	TextView lijirenzheng_mianfeijiuyuan;
	/**
	 * Null until the advertisement reply is parsed; afterwards it holds the first ad's image URL.
	 */
	String url;
	private final String mPageName = "MianfeiJiuyuanActivity";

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
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mianfeijiuyuan_weireizheng);
		
		guanggao_mianfeijiuyuan=(ImageView) findViewById(R.id.guanggao_mianfeijiuyuan);
		locationpic=(ImageView) findViewById(R.id.locationpic);
		locationpic.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		lijirenzheng_mianfeijiuyuan=(TextView) findViewById(R.id.lijirenzheng_mianfeijiuyuan);
		lijirenzheng_mianfeijiuyuan.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getBaseContext(),WebViewActivity.class);
				intent.putExtra("url",  "http://www.autoservice.example/mfjy_demo.html");
				intent.putExtra("title",  "汽车服务");
				startActivity(intent);
			}
		});
		
		webview_mianfeijiuyuan=(WebView) findViewById(R.id.webview_mianfeijiuyuan);
		webview_mianfeijiuyuan.loadUrl(StaticString.serverurl+"/mobile/mianfeijiuyuan.jsp");
		// Together with the wide viewport, overview mode scales the page so that its full width
		// fits the view.
		webview_mianfeijiuyuan.getSettings().setLoadWithOverviewMode(true); 
		webview_mianfeijiuyuan.getSettings().setUseWideViewPort(true); 
		
		getInfo();
	}
	
	public void getInfo(){
		RequestParams params = new RequestParams();
	    // NuocheFuwuActivity calls the same action with "3"; only this type value differs between
	    // the two requests.
	    params.put("type","2");
	    NorlaFenRestClient.post(
	        "getAdvertisement.action",
	        params,
	        new JsonHttpResponseHandler() {
	
	          @Override
	          public void onSuccess(int statusCode, Header[] headers,
	              JSONObject response) {
	            Log.v("znz", "onSuccess");
	            Log.v("znz", "response ---> " + response.toString());
	            JSONArray jsonarray;
				try {
					jsonarray = response.getJSONArray("data");
					// Only the first ad is used. An empty or missing "data" array throws, the
					// exception is caught, and the banner is left blank.
					url=jsonarray.getJSONObject(0).getString("url").toString();
					
					ImageLoader imageLoader=ImageLoader.getInstance();
					imageLoader.displayImage(url, guanggao_mianfeijiuyuan);
				} catch (Exception e) {
					e.printStackTrace();
				}
	          }
	
	          // A failed request leaves the banner empty and shows nothing to the user.
	          @Override
	          public void onFailure(int statusCode, Header[] headers,
	              String res, Throwable t) {
	 
	          }
	        });
	  }

}
