/*
 * Shows the traffic-violation query result for one car. onCreate reads the car details from the
 * launching Intent, fills the header, wires the buttons, then posts a query carrying the stored
 * user id and token. The JSON handler turns each record into a string map in weizhanglist, sums
 * points and fines, counts unhandled records, and switches between the status text, the
 * no-violation image and the result panel. The inner ResultAdapter draws that same list as a
 * timeline, and analytics page start and end calls bracket the visible lifetime.
 */
package com.norlafen.norlafen.shouye;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.norlafen.norlafen.R;
import com.norlafen.norlafen.gongyong.WebViewActivity;
import com.norlafen.norlafen.utils.NorlaFenRestClient;
import com.norlafen.norlafen.utils.SPUtils;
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

public class WeizhangjieguoActivity extends Activity{
	private ListView listview;
	private ImageView backButton;
	private TextView weizhangnum,koufennum,fakuannum,title,gongxi,zhifu,carnumtext,carnametext;
	private ImageView gongxiimg,carimg;
	/**
	 * Each map holds the keys date, area, act, handled, fen and money, all as strings; the adapter
	 * gets this same list object through setData.
	 */
	ArrayList<HashMap<String, String>> weizhanglist=new ArrayList<HashMap<String, String>>();
	/**
	 * Running totals: fen sums points, fakuan sums fines, and chuli counts records whose handled
	 * value is "0". They start at zero and only the success callback adds to them.
	 */
	private int fen=0,fakuan=0,chuli=0;
	private String carnum,citycode,classnum,carimgurl,carname;
	private int weizhangnumi,koufennumi,fakuannumi;
	LinearLayout weizhanglinear;
	/**
	 * The same name goes to page start and page end, so the analytics calls pair up.
	 */
	private final String mPageName = "WeizhangjieguoActivity";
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
		setContentView(R.layout.weizhangchaxun_result);
		// A missing extra yields null; carimg decides which header layout initView builds.
		classnum=this.getIntent().getStringExtra("classnum");
		citycode=this.getIntent().getStringExtra("citycode");
		carnum=this.getIntent().getStringExtra("carnum");
		carimgurl=this.getIntent().getStringExtra("carimg");
		carname=this.getIntent().getStringExtra("carname");
		// initView must run before the request, because the handler's onStart already writes to
		// gongxi, gongxiimg and weizhanglinear.
		initView();
		setListener();
		loadweizhangformation();
	}
	private void initView() {
		gongxiimg=(ImageView) findViewById(R.id.gongxiimg);
		 weizhangnum=(TextView) findViewById(R.id.weizhangnum);
		 koufennum=(TextView) findViewById(R.id.koufennum);
		 fakuannum=(TextView) findViewById(R.id.fakuannum);
		 backButton=(ImageView) findViewById(R.id.locationpic);
		 listview=(ListView) findViewById(R.id.listView1);
		 zhifu=(TextView) findViewById(R.id.zhifu);
		 title=(TextView) findViewById(R.id.title);
		 title.setText("查询结果");
		 gongxi=(TextView) findViewById(R.id.gongxi);
		 weizhanglinear=(LinearLayout) findViewById(R.id.weizhanglinear);
		 carimg=(ImageView) findViewById(R.id.carimg);
		 carnametext=(TextView) findViewById(R.id.carname);
		 carnumtext=(TextView) findViewById(R.id.carnum);
		 // With an image URL, the image, plate and car name all show; without one, the image and
		 // name are hidden and the plate alone is enlarged to 24.
		 if (carimgurl!=null&&carimgurl.length()>0) {
			ImageLoader.getInstance().displayImage(carimgurl, carimg);
			 carnumtext.setText(carnum);
			 carnametext.setText(carname);
		}else {
			carimg.setVisibility(View.GONE);
		    carnametext.setVisibility(View.GONE);
			carnumtext.setTextSize(24);
			carnumtext.setText(carnum);
		}
		 
	}
	private void setListener() {
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		zhifu.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens the shared web view screen, passing a fixed page URL and its title as
				// extras.
				Intent intent=new Intent(getBaseContext(),WebViewActivity.class);
				intent.putExtra("url","http://www.carservice.example/wzdj_demo.html");
				intent.putExtra("title","违章代缴");
				startActivity(intent);
			}
		});
	}
	private void loadweizhangformation(){
		// The user id and token come from stored preferences, with an empty string as the default.
		RequestParams params=new RequestParams();
		params.put("userid",SPUtils.get(this, "userid", ""));
		params.put("token", SPUtils.get(this, "token", ""));
		params.put("classno", classnum);
		params.put("citycode", citycode);
		params.put("carnum", carnum);
		NorlaFenRestClient.post("QueryTraffic.action",params,new JsonHttpResponseHandler(){
			@Override
			public void onStart() {
				// Before any response arrives, only the waiting message is visible.
				gongxi.setText("正在为您查询，请稍候...");
				gongxi.setVisibility(View.VISIBLE);
				gongxiimg.setVisibility(View.GONE);
				weizhanglinear.setVisibility(View.GONE);
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					Log.v("znz", response.toString());
					// The data field is read as a string and parsed again, and resultcode is
					// compared as the string "200".
					JSONObject resobj=new JSONObject(response.getString("data"));
					if(resobj.getString("resultcode").equals("200")){
						JSONArray reslist = resobj.getJSONObject("result").getJSONArray(
								"lists");
						// A missing key makes getString throw, which jumps to the catch; maps
						// added before that point stay in weizhanglist.
						for (int i = 0; i < reslist.length(); i++) {
							HashMap<String, String> datamap=new HashMap<String, String>();
							JSONObject item=reslist.getJSONObject(i);
							datamap.put("date", item.getString("date"));
							datamap.put("area", item.getString("area"));
							datamap.put("act", item.getString("act"));
							datamap.put("handled", item.getString("handled"));
							// count violations not yet handled
							if(item.getString("handled").equals("0")){
								chuli++;
							}
							String fenshu=item.getString("fen");
							datamap.put("fen", fenshu);
							// Empty strings are skipped, and both sums count every record, handled
							// or not. For example, fen values "3" and "" with money values "200"
							// and "50" give fen 3 and fakuan 250.
							if(fenshu.length()>0){
								fen+=Integer.parseInt(fenshu);
							}
							String money=item.getString("money");
							if(money.length()>0){
								fakuan+=Integer.parseInt(money);
							}
							datamap.put("money",money);
							weizhanglist.add(datamap);
						}
						// Because the adapter holds the same list, getView can read weizhanglist
						// directly and see the same rows.
						ResultAdapter adapter = new ResultAdapter(WeizhangjieguoActivity.this);
						adapter.setData(weizhanglist);
						listview.setAdapter(adapter);
						weizhangnum.setText(chuli+"");
						koufennum.setText(fen+"");
						fakuannum.setText(fakuan+"");
						// chuli is 0 whenever no record has handled equal to "0", so the image
						// appears even if handled records were listed.
						if(chuli==0){
							gongxiimg.setVisibility(View.VISIBLE);
							gongxi.setVisibility(View.GONE);
							weizhanglinear.setVisibility(View.GONE);
						}else{
							gongxiimg.setVisibility(View.GONE);
							gongxi.setVisibility(View.GONE);
							weizhanglinear.setVisibility(View.VISIBLE);
						}
					}else{
						Toast.makeText(WeizhangjieguoActivity.this, "查询失败", Toast.LENGTH_SHORT).show();
						gongxi.setText("查询失败，你输入的车牌号或车架号可能有误。");
						gongxi.setVisibility(View.VISIBLE);
						gongxiimg.setVisibility(View.GONE);
						weizhanglinear.setVisibility(View.GONE);
					}
				} catch (JSONException | NumberFormatException e) {
					// Points and fines are read as whole numbers; any other value fails the query.
					Log.e("eoor", e.toString());
					// This path leaves gongxiimg hidden, as onStart set it.
					Toast.makeText(WeizhangjieguoActivity.this, "查询失败", Toast.LENGTH_SHORT).show();
					gongxi.setText("查询失败，抱歉...");
					gongxi.setVisibility(View.VISIBLE);
					weizhanglinear.setVisibility(View.GONE);
				}
			}
			// An array-shaped body is not processed, so the views keep the waiting state from
			// onStart.
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONArray response) {
				
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				// An HTTP or parse failure with an object body replaces the waiting message with
				// the failure text.
				gongxi.setVisibility(View.VISIBLE);
				weizhanglinear.setVisibility(View.GONE);
				gongxi.setText("查询失败，抱歉...");
			}
		});
	}
	/**
	 * Serves one row per violation map and reuses row views through a ViewHolder stored in each
	 * view's tag.
	 */
	class ResultAdapter extends BaseAdapter {
		Context context;
		ArrayList<HashMap<String, String>> xichelist = new ArrayList<HashMap<String, String>>();

		public ResultAdapter(Context context) {
			this.context = context;
		}

		public void setData(ArrayList<HashMap<String, String>> data) {

			xichelist = data;
		}

		@Override
		public int getCount() {
			// A null list gives zero rows instead of an exception.
			return xichelist != null ? xichelist.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			// Returns the record map at that position, or null when no list has been set.
			return xichelist != null ? xichelist.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// The layout is inflated and its views are looked up only once per recycled view;
			// later calls fetch the cached holder.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.weizhangjieguo_item_layout, null);
				viewHolder.weizhangshijian = (TextView) convertView.findViewById(R.id.weizhangtime);
				viewHolder.weizhangdidian = (TextView) convertView.findViewById(R.id.weizhangdidian);
				viewHolder.weizhangxingwei = (TextView) convertView.findViewById(R.id.weizhangxingwei);
				viewHolder.koufen = (TextView) convertView.findViewById(R.id.koufen);
				viewHolder.fakuan = (TextView) convertView.findViewById(R.id.fakuan);
				viewHolder.cline = (LinearLayout) convertView.findViewById(R.id.cline);
				viewHolder.clinedown = (LinearLayout) convertView.findViewById(R.id.clinedown);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			try {

				// hide the connector line above the first item and below the last one
				if (position == 0) {
					viewHolder.cline.setVisibility(View.INVISIBLE);
				}else {
					viewHolder.cline.setVisibility(View.VISIBLE);
				}
				// In a one-item list, position 0 is also the last, so both connector lines are
				// hidden.
				if (position == weizhanglist.size()-1) {
					viewHolder.clinedown.setVisibility(View.INVISIBLE);
				}else {
					viewHolder.clinedown.setVisibility(View.VISIBLE);
				}
				viewHolder.weizhangshijian.setText(weizhanglist.get(position).get("date"));
				viewHolder.weizhangdidian.setText(weizhanglist.get(position).get("area"));
				viewHolder.weizhangxingwei.setText(weizhanglist.get(position).get("act"));
				if(weizhanglist.get(position).get("handled").equals("1")){
					
				}else if(weizhanglist.get(position).get("handled").equals("0")){
					
				}
				// Points and fines show the raw strings, so an empty value shows as blank text.
				viewHolder.koufen.setText(weizhanglist.get(position).get("fen"));
				viewHolder.fakuan.setText(weizhanglist.get(position).get("money"));
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}
		/**
		 * Caches the row's text views and the two connector layouts so that getView avoids
		 * repeated findViewById calls.
		 */
		class ViewHolder {
			private TextView weizhangshijian;
			private TextView weizhangdidian;
			private TextView weizhangxingwei;
			private TextView koufen;
			private TextView fakuan;
			private LinearLayout cline,clinedown;
			}
		}
	}
