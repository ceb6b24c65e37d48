/*
 * Shows a paged list of one store's comments, filtered by the fragment's "number" argument, which
 * is sent as "type". refresh() restarts at page 1, clears the list when the request starts and
 * refills it. loadmore() requests the next page and appends to it. Both call
 * getBusesComment.action with a page size of 6 and the store id saved in SPUtils under
 * "storeidpinglun". Each comment is copied into a HashMap in pinglunlist, which MyAdapter reads
 * directly to build rows. RefreshLayout's swipe triggers refresh, its load gesture triggers
 * loadmore, and one refresh runs automatically after the view is laid out.
 */
package com.norlafen.norlafen.gongyong;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norlafen.norlafen.R;
import com.norlafen.norlafen.utils.NorlaFenRestClient;
import com.norlafen.norlafen.utils.RefreshLayout;
import com.norlafen.norlafen.utils.SPUtils;
import com.norlafen.norlafen.utils.XingJi;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class PinglunFragment extends Fragment {
	/**
	 * The fragment needs this argument; onCreateView calls toString on it, so creating the
	 * fragment without it throws a NullPointerException.
	 */
	public static final String ARG_NUMBER = "number";

	RefreshLayout myRefreshListView;
	private MyAdapter adapter;
	/**
	 * Shared by both request handlers and MyAdapter; each entry holds the eleven string fields
	 * copied from one comment object of the server's "data" array.
	 */
	ArrayList<HashMap<String, String>> pinglunlist = new ArrayList<HashMap<String, String>>();
	/**
	 * Holds "0" only until onCreateView replaces it with the argument.
	 */
	String number = 0 + "";
	private ListView listView;

	/**
	 * The 1-based page number sent as "index". refresh resets it to 1, loadmore raises it before
	 * requesting, and loadmore's failure paths lower it again.
	 */
	int pageindex = 1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The inflated layout must contain zListView and swipe_layout, which initView looks up.
		View rootView = inflater.inflate(R.layout.fragment_dingdan,
				container, false);

		number = getArguments().get(ARG_NUMBER).toString();

		initView(rootView);

		Log.v("znz", "fragment oncreateview number ---> "
				+ getArguments().get(ARG_NUMBER));

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	private void initView(View fragmentView) {
		listView = (ListView) fragmentView.findViewById(R.id.zListView);
		adapter = new MyAdapter();
		listView.setAdapter(adapter);

		myRefreshListView = (RefreshLayout) fragmentView
				.findViewById(R.id.swipe_layout);
		myRefreshListView
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

					@Override
					public void onRefresh() {
						// Posting with a zero delay runs refresh on a later pass of the main
						// message loop instead of inside the listener call.
						myRefreshListView.postDelayed(
								new Runnable() {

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

		// post waits until the view is attached, then shows the spinner and loads the first page
		// without a user swipe.
		myRefreshListView.post(new Runnable() {

			@Override
			public void run() {
				myRefreshListView.setRefreshing(true);
				refresh();
			}
		});
	}

	/**
	 * Reloads page 1 from scratch. Clearing happens in onStart, so the old rows are gone as soon
	 * as the request begins, even if it then fails.
	 */
	private void refresh() {

		pageindex = 1;

		RequestParams rp = new RequestParams();
		rp.put("pagesize", "6");
		rp.put("index", pageindex + "");
		rp.put("storeid", SPUtils.get(getActivity(), "storeidpinglun", ""));
		rp.put("type", number);

		NorlaFenRestClient.get("getBusesComment.action", rp,
				new AsyncHttpResponseHandler() {

					@Override
					public void onStart() {
						super.onStart();
						Log.v("znz", "onStart");

						pinglunlist.clear();
						adapter.notifyDataSetChanged();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						String result = null;
						try {
							// Any decoding or JSON error jumps to the catch, and rows parsed
							// before the bad item stay in pinglunlist.
							result = new String(responseBody, "UTF-8");
							Log.v("znz", "onSuccess result ---> " + result);

							JSONObject jObject = new JSONObject(result);
							JSONArray datalist = jObject.getJSONArray("data");

							for (int i = 0; i < datalist.length(); i++) {

								HashMap<String, String> map = new HashMap<String, String>();

								JSONObject pinglundata = datalist
										.getJSONObject(i);

								// getString throws if any of these keys is missing, which aborts
								// the rest of the page.
								String content = pinglundata
										.getString("content");
								String createtime = pinglundata
										.getString("createtime");
								String execution = pinglundata
										.getString("execution");
								String id = pinglundata.getString("id");
								String orderNum = pinglundata
										.getString("orderNum");
								String orderType = pinglundata
										.getString("orderType");
								String performance = pinglundata
										.getString("performance");
								String s = pinglundata.getString("s");
								String service = pinglundata
										.getString("service");
								String storeId = pinglundata
										.getString("storeId");
								String userId = pinglundata
										.getString("userId");

								map.put("content", content);
								map.put("createtime", createtime);
								map.put("execution", execution);
								map.put("id", id);
								map.put("orderNum", orderNum);
								map.put("orderType", orderType);
								map.put("performance", performance);
								map.put("s", s);
								map.put("service", service);
								map.put("storeId", storeId);
								map.put("userId", userId);

								pinglunlist.add(map);
							}

							adapter.notifyDataSetChanged();
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							// fewer than one page (6 items) means there is nothing more to load
							if (pinglunlist.size() < 6) {
								// Example: a first page of 6 rows leaves loading enabled, even
								// when no seventh comment exists, and the next loadmore then
								// returns an empty page; a page of 4 rows turns loading off.
								myRefreshListView.setLoadble(false);
							} else {
								myRefreshListView.setLoadble(true);
							}
							// This sits in finally, so the spinner stops after both a good parse
							// and a parse error.
							myRefreshListView.setRefreshing(false);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						String result = null;
						try {
							if (responseBody != null) {
								result = new String(responseBody, "UTF-8");
							}
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}

						Log.v("znz", "onFailure responseBody ---> " + result);
						// On an HTTP failure only the spinner is stopped; the list cleared in
						// onStart stays empty, and the loadable flag keeps its previous value.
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
	 * Appends the next page of 6 comments to pinglunlist. pageindex is raised before the request,
	 * so concurrent loads would each ask for a different page.
	 */
	private void loadmore() {
		pageindex++;

		RequestParams rp = new RequestParams();
		rp.put("pagesize", "6");
		rp.put("index", pageindex + "");
		rp.put("storeid", SPUtils.get(getActivity(), "storeidpinglun", ""));
		rp.put("type", number);

		NorlaFenRestClient.get("getBusesComment.action", rp,
				new AsyncHttpResponseHandler() {

					@Override
					public void onStart() {
						super.onStart();
						Log.v("znz", "onStart");
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						// Records the row count before parsing so that a page failing halfway can
						// be cut back to exactly this size.
						int loaded = pinglunlist.size();
						try {
							String result = new String(responseBody, "UTF-8");
							Log.v("znz", "onSuccess result ---> " + result);

							JSONObject jObject = new JSONObject(result);
							JSONArray datalist = jObject.getJSONArray("data");

							for (int i = 0; i < datalist.length(); i++) {

								HashMap<String, String> map = new HashMap<String, String>();

								JSONObject pinglundata = datalist
										.getJSONObject(i);

								String content = pinglundata
										.getString("content");
								String createtime = pinglundata
										.getString("createtime");
								String execution = pinglundata
										.getString("execution");
								String id = pinglundata.getString("id");
								String orderNum = pinglundata
										.getString("orderNum");
								String orderType = pinglundata
										.getString("orderType");
								String performance = pinglundata
										.getString("performance");
								String s = pinglundata.getString("s");
								String service = pinglundata
										.getString("service");
								String storeId = pinglundata
										.getString("storeId");
								String userId = pinglundata
										.getString("userId");

								map.put("content", content);
								map.put("createtime", createtime);
								map.put("execution", execution);
								map.put("id", id);
								map.put("orderNum", orderNum);
								map.put("orderType", orderType);
								map.put("performance", performance);
								map.put("s", s);
								map.put("service", service);
								map.put("storeId", storeId);
								map.put("userId", userId);

								pinglunlist.add(map);
							}

							adapter.notifyDataSetChanged();
							myRefreshListView.setLoading(false);
						} catch (Exception e) {
							e.printStackTrace();

							// page was not loaded, so drop its rows added so far and request it again next time
							pinglunlist.subList(loaded, pinglunlist.size()).clear();
							pageindex--;
						} finally {
							myRefreshListView.setLoading(false);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						String result = null;
						try {
							if (responseBody != null) {
								result = new String(responseBody, "UTF-8");
							}
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}

						Log.v("znz", "onFailure responseBody ---> " + result);
						// Lowering the index makes the next load ask for the same page again; for
						// example, if page 3 fails the index returns to 2 and the next loadmore
						// requests 3.
						pageindex--;
						myRefreshListView.setLoading(false);
					}

					@Override
					public void onFinish() {
						super.onFinish();
						Log.v("znz", "onFinish");

					}
				});

	}

	/**
	 * Reads pinglunlist directly, so every change to that list must be followed by
	 * notifyDataSetChanged, as the request handlers do.
	 */
	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return pinglunlist != null ? pinglunlist.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return pinglunlist != null ? pinglunlist.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Inflates and looks up the child views only for a new row; recycled rows reuse the
			// holder stored in their tag.
			if (convertView == null) {
				holder = new ViewHolder();

				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.item_dingdan, null);
				holder.fuwubiaozhi_dingdan = (ImageView) convertView
						.findViewById(R.id.fuwubiaozhi_dingdan);

				holder.bianhao_dingdan = (TextView) convertView
						.findViewById(R.id.bianhao_dingdan);

				holder.time_dingdan = (TextView) convertView
						.findViewById(R.id.time_dingdan);

				holder.pingfen_all = (TextView) convertView
						.findViewById(R.id.pingfen_all);

				holder.yonghuliuyan = (TextView) convertView
						.findViewById(R.id.yonghuliuyan);

				holder.xingjiabixingji = (XingJi) convertView
						.findViewById(R.id.xingjiabixingji);

				holder.shigongxingji = (XingJi) convertView
						.findViewById(R.id.shigongxingji);

				holder.fuwuxingji = (XingJi) convertView
						.findViewById(R.id.fuwuxingji);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			try {

				// orderType values "1" to "4" each pick their own icon, and any other value gets
				// the default icon.
				if (pinglunlist
						.get(position)
						.get("orderType")
						.toString()
						.equals("1")) {
					holder.fuwubiaozhi_dingdan
							.setImageResource(R.drawable.type1);
				} else if (pinglunlist
						.get(position)
						.get("orderType")
						.toString()
						.equals("2")) {
					holder.fuwubiaozhi_dingdan
							.setImageResource(R.drawable.type2);
				} else if (pinglunlist
						.get(position)
						.get("orderType")
						.toString()
						.equals("3")) {
					holder.fuwubiaozhi_dingdan
							.setImageResource(R.drawable.type3);
				} else if (pinglunlist
						.get(position)
						.get("orderType")
						.toString()
						.equals("4")) {
					holder.fuwubiaozhi_dingdan
							.setImageResource(R.drawable.chaozhitaocan);
				} else {
					holder.fuwubiaozhi_dingdan
							.setImageResource(R.drawable.defaulttype);
				}

				holder.bianhao_dingdan.setText(pinglunlist.get(position)
						.get("orderNum").toString());
				holder.time_dingdan.setText(pinglunlist.get(position)
						.get("createtime").toString());

				// show the overall score with at most 4 characters
				String s;
				// Example: "4.666667" becomes "4.66分", while "5" stays "5分".
				if (pinglunlist.get(position).get("s").toString()
						.length() >= 4) {
					s = pinglunlist.get(position).get("s").toString()
							.substring(0, 4);
				} else {
					s = pinglunlist.get(position).get("s").toString();
				}
				holder.pingfen_all.setText(s + "分");

				holder.yonghuliuyan
						.setText("用户留言："
								+ pinglunlist
										.get(position)
										.get("content")
										.toString());

				// Float.parseFloat throws on a non-numeric value. The catch only logs the
				// position, so the star views set after the failure keep whatever a recycled row
				// showed before.
				holder.xingjiabixingji.setgrade(Float.parseFloat(pinglunlist
						.get(position).get("performance").toString()));

				holder.shigongxingji.setgrade(Float.parseFloat(pinglunlist
						.get(position).get("execution").toString()));

				holder.fuwuxingji.setgrade(Float.parseFloat(pinglunlist.get(
						position).get("service").toString()));
			} catch (Exception e) {
				e.printStackTrace();
				Log.e("znz", "position ---> " + position);
			}

			return convertView;
		}

		/**
		 * Caches the row's child views so that getView avoids repeating findViewById on recycled
		 * rows.
		 */
		class ViewHolder {
			ImageView fuwubiaozhi_dingdan;
			TextView bianhao_dingdan;
			TextView time_dingdan;
			TextView pingfen_all;
			TextView yonghuliuyan;
			XingJi xingjiabixingji;
			XingJi shigongxingji;
			XingJi fuwuxingji;
		}
	}

}
