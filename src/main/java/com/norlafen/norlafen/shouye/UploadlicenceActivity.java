/*
 * Shows a web page in a WebView; its URL and title come from the launching Intent's "url" and
 * "title" extras. Two text links leave the page: one shows a dialog that leads to LoginActivity,
 * the other opens DuihuanAdActivity, and both finish this activity. onResume and onPause bracket
 * the visit with MobclickAgent page and session calls. getHongbaoFunction posts to bonus.action
 * after a login pretest and toasts the server's msg. onDestroy blanks the WebView before the
 * activity is torn down.
 */
package com.norlafen.norlafen.shouye;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebSettings.LayoutAlgorithm;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.norlafen.norlafen.R;
import com.norlafen.norlafen.gongyong.LoginActivity;
import com.norlafen.norlafen.utils.NorlaFenRestClient;
import com.norlafen.norlafen.utils.LoginHelper;
import com.norlafen.norlafen.utils.SPUtils;
import com.norlafen.norlafen.wode.DuihuanAdActivity;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadlicenceActivity extends Activity{

	/**
	 * The same name goes to onPageStart and onPageEnd, so the two calls pair up as one page visit.
	 */
	private final String mPageName = "WebViewActivity";
	private WebView videowebview;
	private ImageView backbutton;
	private TextView titile;
	
	/**
	 * onCreate replaces this initial value with the "url" extra before anything loads.
	 */
	private String url = "http://192.168.8.157:8080//lecheng//happyClasses//childsongsPage.jsp?id=2";  
	
	private TextView shiyuantext,yiyuantext;
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName); // 统计页面
		MobclickAgent.onResume(this); // 统计时长

	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName); // 保证 onPageEnd 在 onPause 之前调用
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView; Android throws if it is called
		// after content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.uploadlicence_webviewlayout);
		url = getIntent().getStringExtra("url");
		// Replaces the field's "" default with the extra, which is null when the Intent has no
		// "hongbaoid".
		hongbaoid = getIntent().getStringExtra("hongbaoid");
		Log.e("url",url);
		String gettitle=getIntent().getStringExtra("title");
		
		titile=(TextView)findViewById(R.id.title);
		shiyuantext=(TextView)findViewById(R.id.shiyuan);
		yiyuantext=(TextView)findViewById(R.id.yiyuan);
		shiyuantext.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//弹窗说请注册并绑定服务车辆后使用
				new AlertDialog.Builder(UploadlicenceActivity.this)
				.setTitle("请您绑定服务车辆")
				.setMessage("您已成功领取车保健10元代金券，代金券可以抵扣服务金额，请您注册并绑定服务车辆后使用！")
				.setNegativeButton("确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The Intent carries cardtype "2". This activity then finishes right after
						// starting login, so pressing back does not return to the web page.
						Intent intent = new Intent(getBaseContext(), LoginActivity.class);
						intent.putExtra("cardtype", "2");
						startActivityForResult(intent, R.string.denglu);
						finish();
					}
				}).show();
			}
		});
		yiyuantext.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens DuihuanAdActivity and closes this page in one step.
				Intent intent = new Intent(getBaseContext(), DuihuanAdActivity.class);
				startActivity(intent);
				finish();
			}
		});
		
		backbutton=(ImageView)findViewById(R.id.locationpic);
		titile.setText(gettitle);
		// initwidget must run before loadUrl, because it is where videowebview is assigned.
		// backbutton is found above, before initListener attaches to it.
		initwidget();
		initListener();
		videowebview.loadUrl(url);
	}
	
	private void initListener(){
		
		backbutton.setOnClickListener(new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			finish();
		}
	});
	}
	
	private void initwidget(){
		videowebview=(WebView)findViewById(R.id.webView1);
		WebSettings ws=videowebview.getSettings();
		ws.setBuiltInZoomControls(true);
		ws.setLayoutAlgorithm(LayoutAlgorithm.NARROW_COLUMNS);
		// Wide viewport plus overview mode lay the page out at its full width and zoom out to fit
		// the screen.
		ws.setUseWideViewPort(true);
		ws.setLoadWithOverviewMode(true);
		ws.setSavePassword(true);
		ws.setSaveFormData(true);
		// JavaScript and DOM storage are both enabled for scripts on the loaded pages.
		ws.setJavaScriptEnabled(true);

		ws.setGeolocationEnabled(true);
		// Geolocation data is stored under the app's private files directory.
		ws.setGeolocationDatabasePath(getFilesDir().getPath());  
		ws.setDomStorageEnabled(true);
		videowebview.setWebViewClient(new WebViewClient() {
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Each clicked link loads in this same WebView, and returning true stops the
				// system from handing it to an external browser.
				view.loadUrl(url);
				return true;
			}
		});
		

	}

	private WebChromeClient.CustomViewCallback xCustomViewCallback;
	private String hongbaoid = "";
	
	private void getHongbaoFunction(String cardid){
		
		// When the login pretest fails, the method returns before any request is built.
		if (!LoginHelper.pretestDenglu(getBaseContext())) {
			return;
		}
		
		RequestParams params=new RequestParams();

		params.put("userid", SPUtils.get(this, "userid", ""));
		params.put("token", SPUtils.get(this, "token", ""));
		params.put("cardid", cardid);
		// Without a stored bound car, the literal "nothing" is sent, while userid and token fall
		// back to "".
		params.put("carid", SPUtils.get(this, "bindcarid", "nothing"));

		NorlaFenRestClient.post("bonus.action", params, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONArray response) {
				
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {

				try {
					Log.v("znz", response.toString());
					// The res value is read but not compared. If res or msg is missing, getString
					// throws and the catch skips the toast.
					response.getString("res");
					Toast.makeText(UploadlicenceActivity.this,response.getString("msg"),Toast.LENGTH_SHORT).show();	
				} catch (JSONException e) {
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				// Failures are only logged; no toast is shown.
				Log.v("znz", "获取验证码失败 statusCode ---> "+statusCode);

			}
		});
		
		
	}
	
	@Override
	protected void onDestroy() {
		// Loading about:blank before super.onDestroy stops the current page's scripts and media.
		videowebview.loadUrl("about:blank");
		Log.i("testwebview", "===>>>2");
		super.onDestroy();
	}
}
