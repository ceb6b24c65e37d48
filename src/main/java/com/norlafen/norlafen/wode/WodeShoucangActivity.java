/*
 * Shows a paged list from the getMyCollect.action endpoint, six records per page, with
 * pull-to-refresh and load-more driven by a RefreshLayout. Each request sends the stored user id
 * and token plus the page number held in pageindex. Each returned record adds only its cardid to
 * shoucanglist, which MyAdapter reads directly. refresh goes back to page 1 and empties the list
 * when its request starts, while loadmore moves to the next page, appends, and rolls the page back
 * on failure. Page starts and ends are reported to Umeng analytics from onResume and onPause.
 */
package com.norlafen.norlafen.wode;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.norlafen.norlafen.R;
import com.norlafen.norlafen.utils.NorlaFenRestClient;
import com.norlafen.norlafen.utils.RefreshLayout;
import com.norlafen.norlafen.utils.SPUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class WodeShoucangActivity extends Activity{

	/**
	 * Label passed to MobclickAgent: onResume starts and onPause ends the page under this same
	 * name, so the two calls stay paired.
	 */
	private final String mPageName = "WodeShoucangActivity";
	@Override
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
	
	ImageView locationpic;
	private ListView listView;
	private MyAdapter adapter;
	RefreshLayout myRefreshListView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wodeshoucang);
		
		initView();
	}
	
	/**
	 * The adapter is set before any refresh is posted, because the response handlers call
	 * adapter.notifyDataSetChanged.
	 */
	private void initView() {
		locationpic = (ImageView) findViewById(R.id.locationpic);
		locationpic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		listView = (ListView) findViewById(R.id.zListView);

		adapter = new MyAdapter();
		listView.setAdapter(adapter);

		myRefreshListView = (RefreshLayout) findViewById(R.id.swipe_layout);
		myRefreshListView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {// 设置刷新监听

					@Override
					public void onRefresh() {// 刷新动作实现
						Toast.makeText(getBaseContext(), "refresh",
								Toast.LENGTH_SHORT).show();
						// A zero delay still moves refresh out of the listener callback onto the
						// layout's message queue, after the toast above is shown.
						myRefreshListView.postDelayed(new Runnable() {
							@Override
							public void run() {
								refresh();
							}
						}, 0);
					}
				});
		myRefreshListView
				.setOnLoadListener(new RefreshLayout.OnLoadListener() {// 设置加载监听
					@Override
					public void onLoad() {// 加载动作的实现
						Toast.makeText(getBaseContext(), "load",
								Toast.LENGTH_SHORT).show();
						myRefreshListView.postDelayed(new Runnable() {
							@Override
							public void run() {
								loadmore();
							}
						}, 0);
					}
				});
		// 下面这行代码的意义在于,控件初始化的时候,让它处于刷新状态,初始化刷新结束后,将它变为不在刷新状态
		
		myRefreshListView.post(new Runnable() {
			@Override
			public void run() {
				myRefreshListView.setRefreshing(true);
				refresh();
			}
		});
	}
	
	/**
	 * Shared by both request paths and the adapter, one map per record holding only the key
	 * cardid; refresh empties it, loadmore appends to it.
	 */
	ArrayList<HashMap<String, String>> shoucanglist = new ArrayList<>();
	private void refresh() {
		pageindex = 1;
		
		RequestParams params = new RequestParams();
		// When nothing is stored, both user id and token fall back to the literal nothing.
		params.put("user_id", SPUtils.get(getBaseContext(), "userid", "nothing"));
		params.put("token", SPUtils.get(getBaseContext(), "token", "nothing"));
		// This page size must match the 6 tested in onSuccess, or the load-more switch misjudges
		// the last page.
		params.put("pagesize", "6");
		params.put("index", pageindex+"");
		NorlaFenRestClient.get("getMyCollect.action", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onStart() {
						super.onStart();
						Log.v("znz", "onStart");
						// Emptying in onStart clears the list before the response arrives, so a
						// failed refresh leaves the list empty.
						shoucanglist.clear();
						adapter.notifyDataSetChanged();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

						try {
							String result = null;
							try {
								result = new String(responseBody, "UTF-8");
								Log.v("znz", "onSuccess result ---> " + result);
								
								// A missing data array or cardid throws into the catch below, and
								// rows added before the throw stay in the list.
								JSONArray datalist = new JSONObject(result).getJSONArray("data");
								for(int i=0; i<datalist.length();i++){
									HashMap<String, String> map = new HashMap<>();
									map.put("cardid", datalist.getJSONObject(i).getString("cardid"));
									shoucanglist.add(map);
								}
								adapter.notifyDataSetChanged();
							} catch (Exception e) {
								e.printStackTrace();
							}
						} finally {
							// Runs even when parsing fails: fewer than 6 rows means the first page
							// was the last, so load-more is switched off; 4 rows disable it, 6
							// enable it.
							if (shoucanglist.size() < 6) {
								myRefreshListView.setLoadble(false);
							} else {
								myRefreshListView.setLoadble(true);
							}
							myRefreshListView.setRefreshing(false);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
							Throwable error) {

						String result = null;
						try {
							if (responseBody != null) {
								result = new String(responseBody, "UTF-8");
							}
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						Log.v("znz", "onFailure responseBody ---> " + result);
						// Only the spinner is stopped here; the loadable flag keeps whatever the
						// last successful refresh set.
						myRefreshListView.setRefreshing(false);
					}

					@Override
					public void onFinish() {
						super.onFinish();
						Log.v("znz", "onFinish");
					}
				});
	}
	
	private void loadmore() {
		// The page is advanced before the request is sent, so both failure paths below have to
		// undo it.
		pageindex++;

		RequestParams params = new RequestParams();
		params.put("user_id", SPUtils.get(getBaseContext(), "userid", "nothing"));
		params.put("token", SPUtils.get(getBaseContext(), "token", "nothing"));
		params.put("pagesize", "6");
		params.put("index", pageindex+"");
		NorlaFenRestClient.get("getMyCollect.action", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onStart() {
						super.onStart();
						Log.v("znz", "onStart");
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

						// Row count before this response, so a failed parse trims only what it
						// added: with 12 rows, a throw after 3 appends clears positions 12 to 14.
						int loaded = shoucanglist.size();
						try {
							String result = null;
							try {
								result = new String(responseBody, "UTF-8");
								Log.v("znz", "onSuccess result ---> " + result);
								JSONArray datalist = new JSONObject(result).getJSONArray("data");
								for(int i=0; i<datalist.length();i++){
									HashMap<String, String> map = new HashMap<>();
									map.put("cardid", datalist.getJSONObject(i).getString("cardid"));
									shoucanglist.add(map);
								}
								adapter.notifyDataSetChanged();
								myRefreshListView.setLoading(false);
							} catch (Exception e) {
								e.printStackTrace();
								// Rolling the page back means the next load-more asks for the same
								// page again, so its rows added so far go.
								shoucanglist.subList(loaded, shoucanglist.size()).clear();
								pageindex--;
							}
						} finally {
							// Being in finally, this releases the load-more state after a parse
							// error as well.
							myRefreshListView.setLoading(false);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
							Throwable error) {

						String result = null;
						try {
							if (responseBody != null) {
								result = new String(responseBody, "UTF-8");
							}
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						Log.v("znz", "onFailure responseBody ---> " + result);
						// The request failed, so the page is rolled back as on a parse error, and
						// the next load-more may start.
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
	 * Current page, starting at 1; refresh sets 1 and loadmore increments before sending, so the
	 * first load-more after a refresh requests index 2.
	 */
	int pageindex = 1;
	
	/**
	 * Reads shoucanglist live for count and items, and uses the position as the item id.
	 */
	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return (shoucanglist!=null)?shoucanglist.size():0;
		}

		@Override
		public Object getItem(int position) {
			return (shoucanglist!=null)?shoucanglist.get(position):null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
				// A recycled view carries its ViewHolder in the tag, so findViewById runs only
				// when a row is first inflated.
				if(convertView==null){
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(getBaseContext())
						.inflate(R.layout.wodeshoucang_item, null);
				viewHolder.wodeshoucang_linearlayout = (LinearLayout)convertView.findViewById(R.id.wodeshoucang_linearlayout);
				
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder)convertView.getTag();
			}
			
			return convertView;
		}

		class ViewHolder {
			LinearLayout wodeshoucang_linearlayout;
		}
	}
}
