/*
 * Shows a promotion's web page and drives one action button below it from the extras it was
 * started with. onCreate reads a SerializableMap under "map". When its ifstart value is "true",
 * the WebView loads detailurl and the "type" extra picks a red-packet claim ("1") or a purchase
 * ("2"). Otherwise the WebView loads actiondesurl and the button is hidden. initbuttontype runs at
 * the end of onCreate and again on each onResume, and its server replies relabel the button for
 * other types; onActivityResult also updates the button after DuihuanActivity returns. The
 * red-packet and purchase clicks act only when LoginHelper.pretestDenglu returns true.
 */
package com.norlafen.norlafen.shouye;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import com.norlafen.norlafen.utils.NorlaFenRestClient;
import com.norlafen.norlafen.utils.LoginHelper;
import com.norlafen.norlafen.utils.SPUtils;
import com.norlafen.norlafen.utils.SerializableMap;
import com.norlafen.norlafen.wode.DuihuanActivity;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class XianshiHongbaoActivity extends Activity {
	private WebView videowebview;
	private ImageView backbutton;
	private TextView hongbao;
	private TextView titile;

	private WebChromeClient.CustomViewCallback xCustomViewCallback;
	/**
	 * Page name reported to MobclickAgent; onPageStart and onPageEnd must get the same string so
	 * the page's start and end are paired.
	 */
	private final String mPageName = "XianshiHongbaoActivity";
	/**
	 * Replaced in onCreate by the "url" extra, which is null when the starter supplies none.
	 */
	private String url = "http://203.0.113.10:8080//lecheng//happyClasses//childsongsPage.jsp?id=2";
	private String hongbaoid = "";

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName); // 统计页面
		MobclickAgent.onResume(this); // 统计时长

		// Exceptions from building or posting the queries are swallowed so resuming does not fail;
		// the replies arrive later on their own callbacks.
		try {
			initbuttontype();
		} catch (Exception e) {

		}

	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName); // （仅有Activity的应用中
		// 调用）保证 onPageEnd在onPause
		// 之前调用,因为 onPause 中会保存信息。
		MobclickAgent.onPause(this); // 统计时长
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_xianshihongbao);

		url = getIntent().getStringExtra("url");

		hongbao = (TextView) findViewById(R.id.hongbao);
		backbutton = (ImageView) findViewById(R.id.locationpic);
		titile = (TextView) findViewById(R.id.title);

		titile.setText(getIntent().getStringExtra("title"));

		initwidget();
		initListener();

		// The starter must put a SerializableMap under "map" with an "ifstart" value; this lookup
		// is outside any try, so a missing map or key stops onCreate with an exception.
		SerializableMap serializableMap = (SerializableMap) getIntent()
				.getExtras().get("map");
		HashMap<String, Object> xianshihongbao = serializableMap.getMap();
		if (xianshihongbao.get("ifstart").toString().equals("true")) {
			// 活动已开始
			videowebview.loadUrl(xianshihongbao.get("detailurl").toString());
			// A missing "type" extra gives null here, and toString then throws; the catch below
			// absorbs it, so the button keeps its layout label until initbuttontype's replies,
			// which do run for a null type.
			try {
				if (this.getIntent().getStringExtra("type").toString()
						.equals("1")) {
					// 红包
					hongbao.setText("领取红包");
					hongbao.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							XianshiHongbaoActivity.this.getHongbaoFunction();
						}
					});
				} else if (this.getIntent().getStringExtra("type").toString()
						.equals("2")) {
					// 限时购买
					hongbao.setText("购买");
					hongbao.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// A click does nothing when pretestDenglu returns false.
							if (LoginHelper
									.pretestDenglu(XianshiHongbaoActivity.this
											.getBaseContext())) {
								// The map is read again from the intent; it must hold goodname,
								// actionname, storeid, storename, goodsid and price, because each
								// toString below throws on a missing key and this click runs
								// outside onCreate's try.
								SerializableMap serializableMap = (SerializableMap) getIntent()
										.getExtras().get("map");
								HashMap<String, Object> xianshihongbao = serializableMap
										.getMap();
								Log.v("znz", "xianshihongbao ---> "
										+ xianshihongbao.toString());

								Intent intent = new Intent(
										XianshiHongbaoActivity.this,
										QuerenDingdanActivity.class);
								intent.putExtra("add", "");
								intent.putExtra("from", "xianshihongbao");
								intent.putExtra("address", "");
								intent.putExtra("location", "");
								intent.putExtra("servicenameString",
										xianshihongbao.get("goodname")
												.toString());
								intent.putExtra("servicecontentString",
										xianshihongbao.get("goodname")
												.toString());
								// Service price and discount are fixed strings ("0.01" and "0")
								// for order type "4", while goodsprice carries the map's own price
								// and goodsum is one item.
								intent.putExtra("servicepriceString", "0.01");
								intent.putExtra("servicetypeString",
										xianshihongbao.get("actionname")
												.toString());
								intent.putExtra("servicedescrinbeString",
										"服务说明:限时抢红包活动。");
								intent.putExtra("discountpriceString", "0");
								intent.putExtra("order_type", "4");
								intent.putExtra("lnt", "");
								intent.putExtra("lat", "");
								// The bound car id comes from SPUtils under "bindcarid" and is ""
								// when none is stored.
								intent.putExtra("car_id", SPUtils.get(
										XianshiHongbaoActivity.this
												.getBaseContext(), "bindcarid",
										"").toString());
								intent.putExtra("storeid", xianshihongbao.get(
										"storeid").toString());
								intent.putExtra("storename", xianshihongbao
										.get("storename").toString());
								intent.putExtra("goodsid", xianshihongbao.get(
										"goodsid").toString());
								intent.putExtra("goodsprice", xianshihongbao
										.get("price").toString());
								intent.putExtra("goodsname", xianshihongbao
										.get("goodname").toString());
								intent.putExtra("goodsum", "1");
								// onActivityResult has no branch for request code 0, so the order
								// screen's result changes nothing here.
								XianshiHongbaoActivity.this.startActivityForResult(intent, 0);
								
							}
						}
					});
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		} else {
			// 活动未开始
			videowebview
					.loadUrl(xianshihongbao.get("actiondesurl").toString());
			// Hidden while the activity has not started; initbuttontype's replies may still
			// relabel it but never make it visible again.
			hongbao.setVisibility(View.GONE);
		}

		// This runs last and asynchronously. For the one-yuan event (a type other than "1" or "2")
		// its replies set the label and listener.
		initbuttontype();
	}

	/**
	 * Two-step check using userid and bindcarid, each defaulting to "". If ifhadYiyuanquan returns
	 * msg "1", ifhaduploadlicense is asked next. Its msg "1" gives a thank-you button that closes
	 * the screen, and "0" gives the upload button; any other msg leaves the button unchanged. Any
	 * other first msg gives a button to DuihuanActivity. Both replies must also contain "res": its
	 * value is unused, but getString throws when it is absent and the update is skipped. On
	 * failure the button keeps its state until the next onResume. A red packet ("1") or a purchase
	 * ("2") keeps the button that onCreate set, and asks nothing.
	 */
	private void initbuttontype() {
		// A missing "type" extra is null and matches neither string, so it takes the query path
		// like any other type.
		if ("1".equals(getIntent().getStringExtra("type")) || "2".equals(getIntent().getStringExtra("type"))) {
			return;
		}
		RequestParams params = new RequestParams();
		params.put("userid", SPUtils.get(XianshiHongbaoActivity.this, "userid",
				""));
		params.put("carid", SPUtils
				.get(XianshiHongbaoActivity.this, "bindcarid", ""));

		// Replies come back after this method returns. Because onResume calls it again, the label
		// is refreshed each time the user comes back, for example from DuihuanActivity or the
		// upload screen.
		NorlaFenRestClient.post("ifhadYiyuanquan.action", params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject res) {
						try {
							Log.v("znz", res.toString());
							String result = res.getString("res");
							String resultstring = res.getString("msg");
							if (resultstring.equals("1")) {
								// 有，判断是否已经提交了申请资料
								RequestParams params = new RequestParams();
								params.put("userid", SPUtils.get(
										XianshiHongbaoActivity.this, "userid",
										""));
								params.put("carid", SPUtils
										.get(XianshiHongbaoActivity.this,
												"bindcarid", ""));
								NorlaFenRestClient.post(
										"ifhaduploadlicense.action", params,
										new JsonHttpResponseHandler() {
											// An array reply carries no msg and is ignored,
											// leaving the button as it was.
											@Override
											public void onSuccess(
													int statusCode,
													Header[] headers,
													JSONArray response) {
											}

											@Override
											public void onSuccess(
													int statusCode,
													Header[] headers,
													JSONObject res) {
												Log.v("znz", res.toString());
												try {
													String result = res
															.getString("res");
													String resultstring = res
															.getString("msg");
													if (resultstring
															.equals("1")) {
														// 有，本次活动申请已提交，无法二次提交
														hongbao.setText("感谢您参与本次活动");
														hongbao.setOnClickListener(new OnClickListener() {
															@Override
															public void onClick(
																	View v) {
																finish();
															}
														});
													} else if (resultstring
															.equals("0")) {
														// 无，直接跳提交资料界面
														hongbao.setText("上传本次活动申请资料");
														hongbao.setOnClickListener(new OnClickListener() {
															@Override
															public void onClick(
																	View v) {
																Intent intent = new Intent(
																		XianshiHongbaoActivity.this,
																		UploadLicenceDetailActivity.class);
																startActivity(intent);
															}
														});
													}
												} catch (JSONException e) {
													e.printStackTrace();
												}
											}

											@Override
											public void onFailure(
													int statusCode,
													Header[] headers,
													Throwable throwable,
													JSONObject errorResponse) {
												// 请求失败只能发起请求重新试
											}
										});
							} else {
								// 无一元洗车券，先去领取
								hongbao.setText("领取一元洗车券(ETC用户专享)");
								hongbao.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										Intent intent = new Intent(
												XianshiHongbaoActivity.this,
												DuihuanActivity.class);
										// onActivityResult checks request code 2 to switch to the
										// upload button.
										startActivityForResult(intent, 2);
									}
								});
							}
						} catch (JSONException e) {
						}
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONArray response) {
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						// 请求失败只能发起请求重新试
					}
				});
	}

	/**
	 * 初始监听器
	 */
	private void initListener() {
		backbutton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				XianshiHongbaoActivity.this.finish();
			}
		});
	}

	/**
	 * 初始化WebView
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void initwidget() {
		videowebview = (WebView) findViewById(R.id.webView1);
		WebSettings ws = videowebview.getSettings();
		// A wide viewport with overview mode fits the page width to the screen at first, and the
		// zoom controls let the user enlarge it.
		ws.setBuiltInZoomControls(true);
		ws.setLayoutAlgorithm(LayoutAlgorithm.NARROW_COLUMNS);
		ws.setUseWideViewPort(true); // 自适应分辨率
		ws.setLoadWithOverviewMode(true);
		ws.setSavePassword(true);
		ws.setSaveFormData(true);
		// JavaScript, DOM storage and geolocation are enabled for the pages loaded here; the
		// geolocation database lives in the app's private files directory.
		videowebview.getSettings().setJavaScriptEnabled(true);
		// enable navigator.geolocation
		ws.setGeolocationEnabled(true);
		ws.setGeolocationDatabasePath(getFilesDir().getPath());

		// enable DOM storage API
		ws.setDomStorageEnabled(true);

		// Loading the link in the same view and returning true keeps every navigation inside this
		// WebView instead of handing it to another app.
		videowebview.setWebViewClient(new WebViewClient() {
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}

		});
	}

	/**
	 * Claims the red packet. Only when pretestDenglu returns true does it post userid and token
	 * from SPUtils plus the map's cardid to bonus.action, then show the reply's msg as a toast.
	 * The map must hold cardid. A reply without res or msg, or an array reply, shows nothing, and
	 * a failed request is only logged with its status code.
	 */
	private void getHongbaoFunction() {
		if (LoginHelper.pretestDenglu(XianshiHongbaoActivity.this.getBaseContext())) {
			// 是
			SerializableMap serializableMap = (SerializableMap) getIntent()
					.getExtras().get("map");
			HashMap<String, Object> xianshihongbao = serializableMap.getMap();
			Log.v("znz", "xianshihongbao ---> " + xianshihongbao.toString());

			RequestParams params = new RequestParams();
			params.put("userid", SPUtils.get(XianshiHongbaoActivity.this, "userid", ""));
			params.put("token",SPUtils.get(XianshiHongbaoActivity.this, "token", ""));
			params.put("cardid",xianshihongbao.get("cardid").toString());

			NorlaFenRestClient.post("bonus.action", params,
					new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONArray response) {
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject res) {
							try {
								Log.v("znz", res.toString());
								String result = res.getString("res");
								String resultstring = res.getString("msg");
								Toast.makeText(XianshiHongbaoActivity.this, resultstring,
										Toast.LENGTH_SHORT).show();
							} catch (JSONException e) {

							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONObject errorResponse) {
							Log.v("znz", "获取验证码失败 statusCode ---> " + statusCode);
						}
					});

		}
	}

	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only DuihuanActivity (request 2) returning result code 1 is handled. onActivityResult
		// runs before onResume, so the onResume queries can later replace this label with what the
		// server reports.
		if (requestCode == 2 && resultCode == 1) {
			// 显示【上传本次活动申请资料】按钮
			hongbao.setText("上传本次活动申请资料");
			hongbao.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(
							XianshiHongbaoActivity.this,
							UploadLicenceDetailActivity.class);
					startActivity(intent);
				}
			});
		}

	}

	@Override
	protected void onDestroy() {
		// Loading a blank page before super replaces the current page, so its scripts and media
		// stop with the activity.
		videowebview.loadUrl("about:blank");
		Log.i("testwebview", "===>>>2");
		super.onDestroy();
	}
}
