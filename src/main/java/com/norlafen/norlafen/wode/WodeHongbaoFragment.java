/*
 * Shows a paged list of cards fetched from the server for one tab, chosen by the "number" argument
 * ("0", "1" or "2"), which is also sent as the request's "state" and picks the colours of each
 * row. The refresh layout drives two paths. A pull, or the first post after setup, calls refresh,
 * which resets to page 1 and rebuilds hongbaolist. A load-more calls loadmore, which appends the
 * next page of six. Both parse the JSON "data" array into string maps in hongbaolist, the list the
 * inner adapter reads, and then notify the adapter.
 */
package com.norlafen.norlafen.wode;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norlafen.norlafen.R;
import com.norlafen.norlafen.utils.NorlaFenRestClient;
import com.norlafen.norlafen.utils.RefreshLayout;
import com.norlafen.norlafen.utils.SPUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class WodeHongbaoFragment extends Fragment {
	private ListView listView;
	private MyAdapter adapter;
	RefreshLayout myRefreshListView;
	/**
	 * Tab selector taken from the fragment arguments. Every branch below compares it to "0", "1"
	 * or "2"; any other value sends no state and leaves the card view in the row unset.
	 */
	String number = "0";
	/**
	 * Rows shared by the adapter and both request handlers. Each map holds one card's fields as
	 * strings, keyed by their JSON names.
	 */
	ArrayList<HashMap<String, String>> hongbaolist = new ArrayList<HashMap<String, String>>();
	/**
	 * Last page requested, counted from 1. refresh sets it to 1; loadmore raises it before sending
	 * and lowers it again when that page fails.
	 */
	int pageindex = 1;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.dingdan_listlayout,
				container, false);
		// toString is called on the argument, so the fragment must be created with a "number"
		// entry in its arguments.
		number = getArguments().get("number").toString();
		initView(rootView);
		Log.v("znz", "fragment oncreateview number ---> " + getArguments().get("number"));
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@SuppressWarnings("deprecation")
	private void initView(View rootview) {
		listView = (ListView) rootview.findViewById(R.id.zListView);
		adapter = new MyAdapter();
		listView.setAdapter(adapter);
		myRefreshListView = (RefreshLayout) rootview
				.findViewById(R.id.swipe_layout);
		myRefreshListView
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

					@Override
					public void onRefresh() {
						// Posting with no delay runs refresh on a later pass of the main message
						// queue, not inside the listener call.
						myRefreshListView.postDelayed(new Runnable() {

							@Override
							public void run() {
								refresh();
							}
						}, 0);
					}
				});
		myRefreshListView.setOnLoadListener(new RefreshLayout.OnLoadListener() {

			@Override
			public void onLoad() {
				myRefreshListView.postDelayed(new Runnable() {

					@Override
					public void run() {
						loadmore();
					}
				}, 0);
			}
		});
		// Posted to the view's queue, so the first load starts after initView returns. The spinner
		// is turned on here by hand, since refresh itself never turns it on, and then page 1 is
		// fetched.
		myRefreshListView.post(new Runnable() {

			@Override
			public void run() {
				myRefreshListView.setRefreshing(true);
				refresh();
			}
		});
	}

	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Counts rows straight from the shared list, so a clear or an append shows only after
			// notifyDataSetChanged.
			return hongbaolist != null ? hongbaolist.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return hongbaolist != null ? hongbaolist.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * A recycled convertView brings its ViewHolder as the tag, so findViewById runs only when
		 * a row view is first inflated.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.hongbao_item, null);
				viewHolder.hongbaoitem_relativelayout = (RelativeLayout)convertView.findViewById(R.id.hongbaoitem_relativelayout);
				viewHolder.mingcheng_hongbao = (TextView)convertView.findViewById(R.id.mingcheng_hongbao);
				viewHolder.neirong_youhuiquan = (TextView)convertView.findViewById(R.id.neirong_youhuiquan);
				viewHolder.youxiaoqi_hongbao = (TextView)convertView.findViewById(R.id.youxiaoqi_hongbao);
				viewHolder.hongbao = (HongBao)convertView.findViewById(R.id.hongbao);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// A missing key makes get return null and toString throw. The catch logs the position,
			// and the row keeps whatever the recycled view last showed.
			try {
				viewHolder.mingcheng_hongbao.setText(hongbaolist.get(position).get("name").toString());
				viewHolder.neirong_youhuiquan.setText(hongbaolist.get(position).get("content").toString());
				// Tab "1" (used coupons) shows the use time "time". The other tabs show "endtime"
				// as an expiry deadline.
				if (!number.equals("1")){
					viewHolder.youxiaoqi_hongbao.setText("有效期截止：" + hongbaolist.get(position).get("endtime").toString());
				}else {
					viewHolder.youxiaoqi_hongbao.setText("使用时间：" + hongbaolist.get(position).get("time").toString());
				}
				String type = hongbaolist.get(position).get("type").toString();
				Log.v("znz", "type ---> " + type);
				// Tabs "0" and "2" share the orange scheme and tab "1" uses a blue one. Only
				// colours and edge drawables differ; each tab prefixes the price with ￥ and takes
				// the title from "typeName".
				if (number.equals("0")){
					viewHolder.hongbao.settitlebg(Color.parseColor("#d93d00"));
					viewHolder.hongbao.setpricebg(Color.parseColor("#FF4800"));
					viewHolder.hongbao.setleftjuchibg(R.drawable.hongbaoleft);
					viewHolder.hongbao.setrightjuchibg(R.drawable.hongbaoright);
					viewHolder.hongbao.setprice("￥" + hongbaolist.get(position).get("price").toString());
					viewHolder.hongbao.settitle(hongbaolist.get(position).get("typeName").toString());
				}else if (number.equals("1")){
					viewHolder.hongbao.settitlebg(Color.parseColor("#1f6dfd"));
					viewHolder.hongbao.setpricebg(Color.parseColor("#5a93fc"));
					viewHolder.hongbao.setleftjuchibg(R.drawable.lansezuojuchi);
					viewHolder.hongbao.setrightjuchibg(R.drawable.lanseyoujuchi);
					viewHolder.hongbao.setprice("￥" + hongbaolist.get(position).get("price").toString());
					viewHolder.hongbao.settitle(hongbaolist.get(position).get("typeName").toString());
				}else if (number.equals("2")){
					viewHolder.hongbao.settitlebg(Color.parseColor("#d93d00"));
					viewHolder.hongbao.setpricebg(Color.parseColor("#FF4800"));
					viewHolder.hongbao.setleftjuchibg(R.drawable.hongbaoleft);
					viewHolder.hongbao.setrightjuchibg(R.drawable.hongbaoright);
					viewHolder.hongbao.setprice("￥" + hongbaolist.get(position).get("price").toString());
					viewHolder.hongbao.settitle(hongbaolist.get(position).get("typeName").toString());
				}

			} catch (Exception e) {
				e.printStackTrace();
				Log.e("znz", "position ---> " + position);
			}
			return convertView;
		}

		/**
		 * Holds the child views of one row, looked up once when the row is inflated.
		 */
		class ViewHolder{
			RelativeLayout hongbaoitem_relativelayout;
			TextView mingcheng_hongbao;
			TextView neirong_youhuiquan;
			TextView youxiaoqi_hongbao;
			HongBao hongbao;
		}
	}

	/**
	 * Fetches page 1 for the current tab and replaces the whole list. The list is cleared in
	 * onStart, before any answer arrives, so a failed refresh leaves the list empty.
	 */
	private void refresh() {
		pageindex = 1;
		RequestParams params = new RequestParams();
		params.put("user_id", SPUtils.get(getActivity(), "userid", "nothing"));
		params.put("token", SPUtils.get(getActivity(), "token", "nothing"));
		// This page size of 6 must match the threshold in onSuccess that decides whether load-more
		// stays enabled.
		params.put("pagesize", "6");
		params.put("index", "" + pageindex);
		params.put("carid", SPUtils.get(getActivity(), "bindcarid", "nothing"));
		// The tab value is sent unchanged as "state"; for these digit strings equalsIgnoreCase
		// acts the same as equals.
		if (number.equalsIgnoreCase("0")){
			params.put("state", "0");
		}else if (number.equalsIgnoreCase("1")){
			params.put("state", "1");
		}else if (number.equalsIgnoreCase("2")){
			params.put("state", "2");
		}


		NorlaFenRestClient.get("getAllCard.action", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onStart() {
						// called before request is started
						super.onStart();
						Log.v("znz", "onStart");
						hongbaolist.clear();
						adapter.notifyDataSetChanged();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						String result = null;
						try {
							result = new String(responseBody, "UTF-8");
							Log.v("znz", "onSuccess result ---> " + result);
							// Expects a top-level object with a "data" array. getString throws on
							// any missing key, which stops the loop, so rows parsed before that
							// element stay in the list.
							JSONArray datalist = new JSONObject(result).getJSONArray("data");
							for (int i = 0; i < datalist.length(); i++) {
								HashMap<String, String> map = new HashMap<String, String>();
								JSONObject data = datalist.getJSONObject(i);
								map.put("cardid", data.getString("cardid"));
								map.put("code", data.getString("code"));
								map.put("content", data.getString("content"));
								map.put("createtime", data.getString("createtime"));
								map.put("endtime", data.getString("endtime"));
								map.put("id", data.getString("id"));
								map.put("name", data.getString("name"));
								map.put("price", data.getString("price"));
								map.put("starttime", data.getString("starttime"));
								map.put("storeid", data.getString("storeid"));
								map.put("time", data.getString("time"));
								map.put("cardid", data.getString("cardid"));
								map.put("type", data.getString("type"));
								map.put("typeName", data.getString("typeName"));
								map.put("userid", data.getString("userid"));
								hongbaolist.add(map);
							}
							adapter.notifyDataSetChanged();
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							// Runs even when parsing fails. Fewer than 6 rows after page 1 (for
							// example 4) means no further page, so load-more is turned off; 6 rows
							// keeps it on.
							if (hongbaolist.size() < 6)
								myRefreshListView.setLoadble(false);
							else
								myRefreshListView.setLoadble(true);
							// The spinner is cleared on every success path, whether or not parsing
							// worked.
							myRefreshListView.setRefreshing(false);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
										  Throwable error) {
						String result = null;
						try {
							// responseBody is null when no answer came (no network, a timeout).
							result = new String(responseBody, "UTF-8");
						} catch (Exception e) {
							e.printStackTrace();
						}
						Log.v("znz", "onFailure responseBody ---> " + result);
						// pageindex stays at 1 here, because refresh set it before sending.
						myRefreshListView.setRefreshing(false);
					}

					@Override
					public void onFinish() {
						super.onFinish();
						Log.v("znz", "onFinish");
					}
				});
	}

	/**
	 * Requests the page after pageindex and appends its rows. Right after a refresh the counter is
	 * 1, so this call asks for index 2.
	 */
	private void loadmore() {
		pageindex = pageindex + 1;
		RequestParams params = new RequestParams();
		params.put("user_id", SPUtils.get(getActivity(), "userid", "nothing"));
		params.put("token", SPUtils.get(getActivity(), "token", "nothing"));
		params.put("pagesize", "6");
		params.put("index", "" + pageindex);
		params.put("carid", SPUtils.get(getActivity(), "bindcarid", "nothing"));
		if (number.equalsIgnoreCase("0")){
			params.put("state", "0");
		}else if (number.equalsIgnoreCase("1")){
			params.put("state", "1");
		}else if (number.equalsIgnoreCase("2")){
			params.put("state", "2");
		}

		NorlaFenRestClient.get("getAllCard.action", params,
				new AsyncHttpResponseHandler() {
					// Unlike in refresh, onStart leaves the list alone, so the rows already shown
					// stay visible while the next page loads.
					@Override
					public void onStart() {
						// called before request is started
						super.onStart();
						Log.v("znz", "onStart");
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						String result = null;
						// Row count before this page, so a failed parse can remove exactly the
						// rows this page added.
						int loaded = hongbaolist.size();
						try {
							result = new String(responseBody, "UTF-8");
							Log.v("znz", "onSuccess result ---> " + result);
							JSONArray datalist = new JSONObject(result).getJSONArray("data");
							for (int i = 0; i < datalist.length(); i++) {
								HashMap<String, String> map = new HashMap<String, String>();
								JSONObject data = datalist.getJSONObject(i);
								map.put("cardid", data.getString("cardid"));
								map.put("code", data.getString("code"));
								map.put("content", data.getString("content"));
								map.put("createtime", data.getString("createtime"));
								map.put("endtime", data.getString("endtime"));
								map.put("id", data.getString("id"));
								map.put("name", data.getString("name"));
								map.put("price", data.getString("price"));
								map.put("starttime", data.getString("starttime"));
								map.put("storeid", data.getString("storeid"));
								map.put("time", data.getString("time"));
								map.put("cardid", data.getString("cardid"));
								map.put("type", data.getString("type"));
								map.put("typeName", data.getString("typeName"));
								map.put("userid", data.getString("userid"));
								hongbaolist.add(map);
							}
							adapter.notifyDataSetChanged();
							myRefreshListView.setLoading(false);
						} catch (Exception e) {
							e.printStackTrace();
							// Parsing failed, so this page counts as not loaded: its rows added so
							// far go and the next attempt requests it again.
							hongbaolist.subList(loaded, hongbaolist.size()).clear();
							pageindex = pageindex - 1;
						} finally {
							// Runs on every outcome and ends the loading state, so another
							// load-more can start.
							myRefreshListView.setLoading(false);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
										  Throwable error) {
						String result = null;
						try {
							result = new String(responseBody, "UTF-8");
						} catch (Exception e) {
							e.printStackTrace();
						}
						Log.v("znz", "onFailure responseBody ---> " + result);
						// The request failed, so the page counter returns to the last page that
						// was loaded, and the next load-more may start.
						pageindex = pageindex - 1;
						myRefreshListView.setLoading(false);
					}

					@Override
					public void onFinish() {
						super.onFinish();
						Log.v("znz", "onFinish");
					}
				});
	}
}
