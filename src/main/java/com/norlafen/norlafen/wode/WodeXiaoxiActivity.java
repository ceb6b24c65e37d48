/*
 * Lists messages stored in the local LitePal database as XiaoXi rows, newest date first, ten per
 * query, and acts on a tapped message. refresh reloads from offset 0 and replaces the adapter's
 * list; loadmore moves the offset by ten and appends; each stops the RefreshLayout indicator when
 * done. A tap reads the message's extra JSON, whose messagetype value is a comma-separated string
 * whose first part picks what to open.
 */
package com.norlafen.norlafen.wode;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.norlafen.norlafen.R;
import com.norlafen.norlafen.gongyong.WebViewActivity;
import com.norlafen.norlafen.model.XiaoXi;
import com.norlafen.norlafen.utils.RefreshLayout;
import com.norlafen.norlafen.utils.SPUtils;
import com.norlafen.norlafen.utils.StaticString;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.json.JSONObject;
import org.litepal.crud.DataSupport;

public class WodeXiaoxiActivity extends Activity{

	/**
	 * Label for the Umeng page start and end calls in onResume and onPause.
	 */
	private final String mPageName = "WodeXiaoxiActivity";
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
	ListView zListView;
	WodeXiaoxiAdapter adapter;
	RefreshLayout myRefreshListView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wodexiaoxi);
		
		locationpic = (ImageView)findViewById(R.id.locationpic);
		locationpic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		zListView = (ListView) findViewById(R.id.zListView);
		adapter = new WodeXiaoxiAdapter(getBaseContext());
		zListView.setAdapter(adapter);
		myRefreshListView = (RefreshLayout) findViewById(R.id.swipe_layout);
		myRefreshListView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {// 设置刷新监听

					@Override
					public void onRefresh() {// 刷新动作实现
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
						myRefreshListView.postDelayed(new Runnable() {
							@Override
							public void run() {
								loadmore();
							}
						}, 0);
					}
				});
		// The first load is posted onto the layout's queue instead of querying directly inside
		// onCreate.
		firstRefresh();
		zListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				try {
					// For an extra of {"messagetype":"1,42"} msgarray is ["1","42"]: type 1 opens
					// the packet page with cardid=42, type 3 opens the chat page for the stored
					// account, and the other types do nothing.
					JSONObject jso = new JSONObject(adapter.getXiaoxilist().get(position).getExtra());
					String[] msgarray = jso.getString("messagetype").toString().split(",");
					if(msgarray[0].equals("1")){
						Intent i = new Intent(WodeXiaoxiActivity.this, WebViewActivity.class);
						i.putExtra("title", "红包");
						i.putExtra("hongbaoid", msgarray[1]);
						i.putExtra("url", StaticString.jiekou+"mobile/packet.jsp?cardid="+msgarray[1]);
						startActivity(i);
					}else if(msgarray[0].equals("2")){
					}else if(msgarray[0].equals("3")){
						
						Intent i = new Intent(WodeXiaoxiActivity.this, WebViewActivity.class);
						i.putExtra("title", "挪车服务");
						i.putExtra("url", StaticString.jiekou+"nuochepages/hostchat.jsp?username="+SPUtils.get(WodeXiaoxiActivity.this, "account", ""));
						// With CLEAR_TOP, an existing WebViewActivity in the task is brought
						// forward and the activities above it are closed.
						i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(i);
						
					}else if(msgarray[0].equals("4")){
						
					}else if(msgarray[0].equals("5")){
						
					}else{
						
					}
				} catch (Exception e) {
					// Bad or missing extra JSON, a missing messagetype, or a type 1 value with no
					// second part ends here and is only logged.
					Log.e("error", e.toString());
				}
			}
		});
	}
	
	/**
	 * Row offset of the last loaded page: refresh sets 0 and loadmore adds 10 before querying, so
	 * the first load-more reads rows 11 to 20.
	 */
	int index;
	private void refresh() {
		index = 0;
		// The query runs on the calling thread, which here is the UI thread, since refresh is
		// reached through posted runnables.
		List<XiaoXi> xiaoxilist = DataSupport.limit(10).offset(index).order("date desc").find(XiaoXi.class);
		Log.v("znz", "xiaoxilist ---> "+xiaoxilist.size());
		Log.v("znz", "xiaoxiList ---> "+xiaoxilist.toString());
		// When the query returns no rows, the current list is kept and only a toast is shown.
		if(xiaoxilist!=null&xiaoxilist.size()>0){
			adapter.getXiaoxilist().clear();
			for(int i=0; i<xiaoxilist.size(); i++){
				adapter.getXiaoxilist().add(xiaoxilist.get(i));
			}
			adapter.notifyDataSetChanged();
		}else{
			Toast.makeText(getBaseContext(), "暂无消息", Toast.LENGTH_SHORT).show();
		}
		myRefreshListView.setRefreshing(false);
	}
	
	private void loadmore() {
		index = index + 10;
		List<XiaoXi> xiaoxilist = DataSupport.limit(10).offset(index).order("date desc").find(XiaoXi.class);
		Log.v("znz", "xiaoxilist ---> "+xiaoxilist.size());
		Log.v("znz", "xiaoxiList ---> "+xiaoxilist.toString());
		if(xiaoxilist!=null&xiaoxilist.size()>0){
			for(int i=0; i<xiaoxilist.size(); i++){
				adapter.getXiaoxilist().add(xiaoxilist.get(i));
			}
			adapter.notifyDataSetChanged();
		}else{
			Toast.makeText(getBaseContext(), "没有更多的消息了", Toast.LENGTH_SHORT).show();
		}
		myRefreshListView.setLoading(false);
	}
	
	
	/**
	 * Marks the layout as refreshing, and refresh clears that state again when it finishes.
	 */
	public void firstRefresh(){
		myRefreshListView.post(new Runnable() {
			@Override
			public void run() {
				myRefreshListView.setRefreshing(true);
				refresh();
			}
		});
	}

}
