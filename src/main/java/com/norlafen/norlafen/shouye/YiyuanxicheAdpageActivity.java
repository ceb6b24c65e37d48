/*
 * Full-screen advert page. onCreate wires the image and the close button, then xiazaiad fetches
 * advert type "7" and fills both. The close button stays hidden until an advert has been handed to
 * the image loader. A tap on the image forwards the link stored from the reply to
 * UploadlicenceActivity and then closes this page.
 */
package com.norlafen.norlafen.shouye;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import com.norlafen.norlafen.R;
import com.norlafen.norlafen.utils.NorlaFenRestClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.umeng.analytics.MobclickAgent;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class YiyuanxicheAdpageActivity extends Activity {

	private final String mPageName = "YiyuanxicheAdpageActivity";

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName); // （仅有Activity的应用中
		// 调用）保证 onPageEnd在onPause
		// 之前调用,因为 onPause 中会保存信息。
		MobclickAgent.onPause(this); // 统计时长
	}

	private ImageView adimg;
	private ImageView closebutton;

	/**
	 * Empty until the advert reply arrives, so a tap before then forwards "".
	 */
	private String link = "";
	private String title = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yiyuanxiche);

		title = getIntent().getStringExtra("title");

		adimg = (ImageView) findViewById(R.id.imageView1);
		closebutton = (ImageView) findViewById(R.id.imageView2);
		closebutton.setVisibility(View.GONE);
		closebutton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		adimg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(YiyuanxicheAdpageActivity.this,UploadlicenceActivity.class);
				intent.putExtra("url", link);
				intent.putExtra("title", "一元洗车 惊喜不断");
				YiyuanxicheAdpageActivity.this.startActivity(intent);
				// performClick runs the close listener even while the button is GONE, so this page
				// finishes after starting the next one whether or not the advert loaded.
				YiyuanxicheAdpageActivity.this.closebutton.performClick();
			}
		});

		xiazaiad();
	}

	void xiazaiad() {
		// Images are cached in memory and on disk and drawn with corners rounded to a radius of
		// 30.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisc(true)
				.displayer(new RoundedBitmapDisplayer(30)).build();

		RequestParams params2 = new RequestParams();
		params2.put("type", "7");
		NorlaFenRestClient.post("getAdvertisement.action", params2,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,JSONObject res) {
						try {
							Log.v("znz", res.toString());
							// Only the first entry of data is used; an empty or missing array
							// throws JSONException, caught below, so no image appears and the
							// close button stays hidden.
							JSONObject jsonresult = res.getJSONArray("data").getJSONObject(0);
							String tempurl = jsonresult.getString("url"); // http
																			// 路径
							link = jsonresult.getString("link"); // 点击后跳转到网页

							// houzhui is the text from the last dot to the end, so ".../ad.png"
							// gives ".png"; it is only logged.
							String houzhui = tempurl.substring(
									tempurl.lastIndexOf("."), tempurl.length()); // .gif
																					// .png
																					// .jpg
							Log.d("znz", "url ---> " + tempurl);
							Log.d("znz", "houzhui ---> " + houzhui);
							ImageLoader.getInstance().displayImage(tempurl, adimg,options);
							closebutton.setVisibility(View.VISIBLE);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					@Override
					public void onFinish() {
					}
				});
	}
}
