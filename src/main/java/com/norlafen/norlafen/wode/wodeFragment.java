/*
 * Shows the signed-in user's account page: the avatar, the nickname and three order counts, plus
 * rows that open other screens. getuserinfo sends two independent POST requests built from the
 * user id and token stored through SPUtils, and their callbacks fill the avatar, nickname and
 * counts, falling back to defaults on any error. It runs when the view is created, on every
 * resume, on pull-to-refresh and after any activity result, and each request's onFinish clears the
 * refresh spinner. onClick sends all but two of the handled rows through the
 * LoginHelper.pretestDenglu check before starting the target activity.
 */
package com.norlafen.norlafen.wode;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norlafen.norlafen.R;
import com.norlafen.norlafen.utils.NorlaFenRestClient;
import com.norlafen.norlafen.utils.LoginHelper;
import com.norlafen.norlafen.utils.SPUtils;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.umeng.analytics.MobclickAgent;

import org.apache.http.Header;
import org.json.JSONObject;

public class wodeFragment extends Fragment implements View.OnClickListener {
	LinearLayout wodecheliang_wode;
	LinearLayout wodexiaoxi_wode;
	ImageView headpic;
	FrameLayout duihuan_line;

	TextView daifuwu_wode;
	FrameLayout daifuwu_btn_wode;

	TextView daipingjia_wode;
	FrameLayout daipingjia_btn_wode;

	TextView yiwancheng_wode;
	FrameLayout yiwancheng_btn_wode;

	LinearLayout wodeshoucang_wode;
	LinearLayout wodehongbao_wode ;
	LinearLayout gerenziliao_wode_linear;
	TextView gerenziliao_wode;
	LinearLayout onekeyshare_wode;


	SwipeRefreshLayout swipe_refresh_layout;
	private final String mPageName = "wodeFragment";
	@Override
	public void onResume() {
		super.onResume();
		// The page name here must match the one passed to onPageEnd in onPause so the analytics
		// start and end calls pair up.
		MobclickAgent.onPageStart("wodeFragment");
		// On first display onResume follows onCreateView, so getuserinfo runs from both places
		// then.
		getuserinfo();
	}


	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("wodeFragment");
	}
	/**
	 * Shared singleton image loader, used only to put the user's avatar into headpic.
	 */
	ImageLoader imageloader = ImageLoader.getInstance();
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater
				.inflate(R.layout.wode_layout, container, false);
		wodecheliang_wode = (LinearLayout) rootView
				.findViewById(R.id.wodecheliang_wode);
		wodecheliang_wode.setOnClickListener(this);


		wodeshoucang_wode = (LinearLayout) rootView
				.findViewById(R.id.wodeshoucang_wode);
		wodeshoucang_wode.setOnClickListener(this);



		wodehongbao_wode = (LinearLayout) rootView
				.findViewById(R.id.wodehongbao_wode);

		gerenziliao_wode_linear = (LinearLayout) rootView
				.findViewById(R.id.gerenziliao_wode_linear);
		gerenziliao_wode_linear.setOnClickListener(this);

		wodehongbao_wode.setOnClickListener(this);

		// This TextView shows the nickname; its id has no case in onClick, so its clicks fall
		// through to default.
		gerenziliao_wode = (TextView) rootView
				.findViewById(R.id.gerenziliao_wode);
		gerenziliao_wode.setOnClickListener(this);

		wodexiaoxi_wode = (LinearLayout) rootView
				.findViewById(R.id.wodexiaoxi_wode);
		wodexiaoxi_wode.setOnClickListener(this);


		onekeyshare_wode = (LinearLayout) rootView
				.findViewById(R.id.onekeyshare_wode);
		onekeyshare_wode.setOnClickListener(this);


		headpic = (ImageView) rootView.findViewById(R.id.headpic);

		yiwancheng_wode  = ((TextView)rootView.findViewById(R.id.yiwancheng_wode));
		daipingjia_wode  = ((TextView)rootView.findViewById(R.id.daipingjia_wode));
		daifuwu_wode     = ((TextView)rootView.findViewById(R.id.daifuwu_wode));

		swipe_refresh_layout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
		swipe_refresh_layout.setColorSchemeResources(R.color.topbar_blue);
		yiwancheng_btn_wode = (FrameLayout) rootView.findViewById(R.id.yiwancheng_btn_wode);
		daipingjia_btn_wode = (FrameLayout) rootView.findViewById(R.id.daipingjia_btn_wode);
		daifuwu_btn_wode    = (FrameLayout) rootView.findViewById(R.id.daifuwu_btn_wode);
		duihuan_line        = (FrameLayout) rootView.findViewById(R.id.duihuan_line);

		yiwancheng_btn_wode.setOnClickListener(this);
		daipingjia_btn_wode.setOnClickListener(this);
		daifuwu_btn_wode.setOnClickListener(this);
		duihuan_line.setOnClickListener(this);

		// A pull gesture re-sends both requests; the spinner stays visible until an onFinish
		// callback turns it off.
		swipe_refresh_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				System.out.println("refresh");
				getuserinfo();
			}
		});

		getuserinfo();

		return rootView;
	}

	/**
	 * Both requests start at once, and their callbacks may arrive in either order.
	 */
	private void getuserinfo() {
		RequestParams params = new RequestParams();
		// "nothing" is passed as the default for each stored value, so a user with no saved id or
		// token still sends a request.
		params.put("user_id", SPUtils.get(getActivity(), "userid", "nothing"));
		params.put("token", SPUtils.get(getActivity(), "token", "nothing"));
		NorlaFenRestClient.post("getUserInfor.action", params,
				new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
										  JSONObject response) {
						Log.v("znz", "onSuccess");
						Log.v("znz", "response ---> " + response.toString());
						JSONObject data = null;
						// If the response has no "data" object, data stays null and the nickname
						// step below throws and is caught, which clears the nickname and shows the
						// default avatar.
						try {
							data = response.getJSONObject("data");


							// The same placeholder drawable is used while loading, for an empty
							// URL and on failure, so headpic never stays blank.
							DisplayImageOptions options = new DisplayImageOptions.Builder()
									.showStubImage(R.drawable.yuanxinglogo)
									.showImageForEmptyUri(R.drawable.yuanxinglogo)
									.showImageOnFail(R.drawable.yuanxinglogo)
									.cacheInMemory(true)
									.cacheOnDisc(true)
									.displayer(new RoundedBitmapDisplayer(180))
									.build();
							// A missing "userheadimg" throws here and skips the avatar, but the
							// nickname is still set below because data is already non-null.
							imageloader.displayImage(data.getString("userheadimg"),headpic,options);

						} catch (Exception e) {
							e.printStackTrace();
						}
						try {
							gerenziliao_wode.setText(data.getString("nickname"));

						} catch (Exception e) {
							// This resets both the nickname and the avatar, so an earlier
							// successful load is replaced whenever this step fails.
							gerenziliao_wode.setText("");
							headpic.setImageResource(R.drawable.yuanxinglogo);

							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
										  Throwable throwable, JSONObject errorResponse) {


						// A failed request clears the nickname and puts back the default avatar.
						gerenziliao_wode.setText("");
						headpic.setImageResource(R.drawable.yuanxinglogo);
					}

					@Override
					public void onFinish() {
						super.onFinish();
						Log.v("znz", "onFinish");
						// Whichever of the two requests finishes first hides the spinner, even if
						// the other is still running.
						swipe_refresh_layout.setRefreshing(false);

					}

				});


		RequestParams params1 = new RequestParams();
		params1.put("user_id", SPUtils.get(getActivity(), "userid", "nothing"));
		params1.put("token", SPUtils.get(getActivity(), "token", "nothing"));
		// The bound car id is sent with this request, under the key "carid".
		params1.put("carid",SPUtils.get(getActivity(), "bindcarid", "nothing"));
		NorlaFenRestClient.post("getOrderNum.action", params1,
				new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
										  JSONObject response) {
						Log.v("znz", "onSuccess");
						Log.v("znz", "response ---> " + response.toString());
						JSONObject data = null;
						try {
							// On failure data stays null, and each of the three steps below then
							// falls back to "0".
							data = response.getJSONObject("data");

						} catch (Exception e) {
							e.printStackTrace();
						}
						// Each count has its own try block, so a single missing key, say
						// "evaluate", sets only daipingjia_wode to "0" and leaves the other two
						// counts as returned.
						try {
							yiwancheng_wode.setText(data.getString("over"));

						} catch (Exception e) {
							yiwancheng_wode.setText("0");
							e.printStackTrace();
						}

						try {
							daipingjia_wode.setText(data.getString("evaluate"));

						} catch (Exception e) {
							daipingjia_wode.setText("0");
							e.printStackTrace();
						}

						try {
							daifuwu_wode.setText(data.getString("service"));

						} catch (Exception e) {
							daifuwu_wode.setText("0");

							e.printStackTrace();
						}



					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
										  Throwable throwable, JSONObject errorResponse) {
						// All three counts drop to "0" when the request fails.
						yiwancheng_wode .setText("0");
						daipingjia_wode .setText("0");
						daifuwu_wode    .setText("0");
					}

					@Override
					public void onFinish() {
						super.onFinish();
						Log.v("znz", "onFinish");
						swipe_refresh_layout.setRefreshing(false);

					}

				});
	}


	@Override
	public void onClick(View view) {
		// Each case starts its activity from the hosting Activity, so these clicks need the
		// fragment to be attached.
		switch (view.getId()) {
			case R.id.gerenziliao_wode_linear:
				if (LoginHelper.pretestDenglu(getActivity())){
					Intent gerenziliao_wode = new Intent(getActivity(),
							GerenZiliaoActivity.class);
					getActivity().startActivity(gerenziliao_wode);
				}

				break;
			case R.id.daifuwu_btn_wode:
				if (LoginHelper.pretestDenglu(getActivity())){
				Intent daifuwu_btn_wode = new Intent(getActivity(),
						DingdanActivity.class);
				// The order screen gets its tab choice as a String: "1" for this button, "2" for
				// daipingjia and "3" for yiwancheng.
				daifuwu_btn_wode.putExtra("choice", "1");
				getActivity().startActivity(daifuwu_btn_wode);
				}
				break;
			case R.id.daipingjia_btn_wode:
				if (LoginHelper.pretestDenglu(getActivity())) {
					Intent daipingjia_btn_wode = new Intent(getActivity(),
							DingdanActivity.class);
					daipingjia_btn_wode.putExtra("choice", "2");

					getActivity().startActivity(daipingjia_btn_wode);
				}
				break;
			case R.id.yiwancheng_btn_wode:
				if (LoginHelper.pretestDenglu(getActivity())) {
					Intent yiwancheng_btn_wode = new Intent(getActivity(),
							DingdanActivity.class);
					yiwancheng_btn_wode.putExtra("choice", "3");

					getActivity().startActivity(yiwancheng_btn_wode);
				}
				break;
			case  R.id.wodehongbao_wode:
				if (LoginHelper.pretestDenglu(getActivity())) {
					Intent wodehongbao_wode = new Intent(getActivity(),
							WodeHongbaoActivity.class);
					getActivity().startActivity(wodehongbao_wode);
				}
				break;
			// This row and the share row are the only handled clicks that skip the login check.
			case  R.id.wodeshoucang_wode:
				Intent wodeshoucang_wode = new Intent(getActivity(),
						WodeShoucangActivity.class);
				getActivity().startActivity(wodeshoucang_wode);
				break;
			case  R.id.wodecheliang_wode:
				if (LoginHelper.pretestDenglu(getActivity())){
				Intent intent = new Intent(getActivity(),
						WodeCheliangActivity.class);
				getActivity().startActivity(intent);}
				break;
			case R.id.wodexiaoxi_wode:
				if (LoginHelper.pretestDenglu(getActivity())) {
					Intent wodexiaoxi_wode = new Intent(getActivity(),
							WodeXiaoxiActivity.class);
					getActivity().startActivity(wodexiaoxi_wode);
				}
				break;
			case R.id.onekeyshare_wode:
				Intent onekeyshare_wodee = new Intent(getActivity(),
						OnekeyShareActivity.class);
				getActivity().startActivity(onekeyshare_wodee);
				break;
			case R.id.duihuan_line:
				// 服务兑换页面
				if (LoginHelper.pretestDenglu(getActivity())) {
					// A signed-in user with no car gets the dialog and never reaches
					// DuihuanActivity.
					if (!LoginHelper.ifhascars(getActivity()))showDialog();
					else {
						Intent duihuanfuwu_btn_wode = new Intent(getActivity(),
								DuihuanActivity.class);
						getActivity().startActivity(duihuanfuwu_btn_wode);
					}
				}
				break;
			default:
				break;
		}
	}

	/**
	 * The single button's listener is empty, so pressing it just closes the dialog.
	 */
	public void showDialog(){
		new AlertDialog.Builder(getActivity())
				.setTitle("提示")
				.setMessage(
						"您还没有绑定服务车辆，请在[我的]——[我的车辆]中添加服务车辆！")
				.setNegativeButton("确定",

						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
												int which) {

							}
						}).show();
	}

	/**
	 * The request and result codes are ignored, so every returning activity triggers a full reload
	 * of the profile and counts.
	 */
	public void onActivityResult(int requestFirst, int resultsecond,
								 Intent datafinal) {
		super.onActivityResult(requestFirst, resultsecond, datafinal);
		Log.v("znz", "");
		getuserinfo();
	}

}
