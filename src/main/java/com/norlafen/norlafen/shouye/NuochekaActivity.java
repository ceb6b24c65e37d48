/*
 * Shows the user's cards as swipeable pages, one NuochekaFragment per card. getInfo fetches the
 * card list for the stored user id and rebuilds kalist and fragmentList from the "msg" array.
 * initView then installs a new adapter over fragmentList. The static handler lets other code
 * trigger a reload, a login result does the same, and the back image closes the screen.
 */
package com.norlafen.norlafen.shouye;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.norlafen.norlafen.R;
import com.norlafen.norlafen.utils.NorlaFenRestClient;
import com.norlafen.norlafen.utils.LoginHelper;
import com.norlafen.norlafen.utils.SPUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class NuochekaActivity extends FragmentActivity  
{

	private ViewPager m_vp;
	
	private final String mPageName = "NuochekaActivity";
    private ArrayList<Fragment> fragmentList = new ArrayList<Fragment>();

	ImageView locationpic;
	/**
	 * Static and replaced on every onCreate; any message posted to it reloads the cards, and its
	 * content is ignored.
	 */
	public static Handler handler;
	 /**
	  * One map per card in server order; only four of its seven fields reach the fragments.
	  */
	 protected ArrayList<HashMap<String, String>> kalist = new ArrayList<HashMap<String,String>>();
	 
	 @Override 
	    public void onResume() { 
	        super.onResume();
	        MobclickAgent.onPageStart(mPageName); //统计页面
	        MobclickAgent.onResume(this);          //统计时长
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
		setContentView(R.layout.activity_nuocheka);
		locationpic = (ImageView) findViewById(R.id.locationpic);
		locationpic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				getInfo();
			}
		};
		
		getInfo();
	}


	/**
	 * The adapter takes each page from fragmentList and drops the pages of the last one, so a reload
	 * shows the new cards.
	 */
	public void initView() {
		m_vp = (ViewPager) findViewById(R.id.viewpager);
		m_vp.setAdapter(new MyViewPagerAdapter(getSupportFragmentManager()));
	}

	public class MyViewPagerAdapter extends FragmentStatePagerAdapter
	{

		public MyViewPagerAdapter(FragmentManager fm)
		{
			super(fm);
		}

		@Override
		public Fragment getItem(int position)
		{
			return fragmentList.get(position);
		}

		@Override
		public int getCount()
		{
			// The count follows fragmentList at call time, and the list is only changed in the
			// success handler just before initView installs a new adapter.
			return fragmentList.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Pages have no titles.
			return null;
		}
	}
	
	void getInfo()
	{
		// No request is sent unless pretestDenglu returns true; the GET carries only the user id,
		// "" when none is stored.
		if(LoginHelper.pretestDenglu(getBaseContext()))
		{
			RequestParams params = new RequestParams();
			params.put("userid", SPUtils.get(getBaseContext(), "userid", ""));
			NorlaFenRestClient.get("getNuocheCardListByuser.action", params, new AsyncHttpResponseHandler(){
				@Override
				public void onStart() {
					super.onStart();
					Log.v("znz", "onStart");
				}

				@Override
				public void onFinish() {
					super.onFinish();
					Log.v("znz", "onFinish");
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] responseBody) {
					try {
						// Both lists are cleared only once a response arrives, so the old pages
						// stay until then.
						kalist.clear();
						fragmentList.clear();
						String result = new String(responseBody, "UTF-8");
						Log.v("znz", "onSuccess result ---> " + result);
						JSONObject response = new JSONObject(result);
						JSONArray datalist = response.getJSONArray("msg");
						for(int i=0;i<datalist.length();i++)
						{
							HashMap<String,String> data = new HashMap<String,String>();
							JSONObject obj = datalist.getJSONObject(i);
							// getString throws on a missing key, so a card without all seven
							// fields ends the parse and leaves the pager empty.
							data.put("bindcarid", obj.getString("bindcarid"));
							data.put("cardcode", obj.getString("cardcode"));
							data.put("carnum", obj.getString("carnum"));
							data.put("picurl", obj.getString("picurl"));
							data.put("typename", obj.getString("typename"));
							data.put("typepic", obj.getString("typepic"));
							data.put("useraccount", obj.getString("useraccount"));
							kalist.add(data);
						}
						for(int i=0;i<kalist.size();i++)
						{
							NuochekaFragment nuochefragment =new NuochekaFragment();
							Bundle args = new Bundle();
							// Only picurl, typename, typepic and carnum reach the fragment;
							// bindcarid, cardcode and useraccount stay in kalist.
							args.putString("picurl", kalist.get(i).get("picurl").toString());
							args.putString("typename", kalist.get(i).get("typename").toString());
							args.putString("typepic", kalist.get(i).get("typepic").toString());
							args.putString("carnum", kalist.get(i).get("carnum").toString());
							nuochefragment.setArguments(args);
							
							fragmentList.add(nuochefragment);
						}
						initView();
					} catch (Exception e) {
						e.printStackTrace();
						// The lists were cleared, so the pager is told of the empty list.
						initView();
					}
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
						Throwable error) {
					// responseBody can be null on a failure. The String constructor then throws,
					// and result is logged as null.
					String result = null;
					try {
						result = new String(responseBody,"UTF-8");
					} catch (Exception e) {
						e.printStackTrace();
					}
					// The failure is only logged, so the pages from the last load stay on screen.
					Log.v("znz", "onFailure responseBody ---> " + result);
				}
			});
		}
	}
	 @Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			
			super.onActivityResult(requestCode, resultCode, data);
			// A login screen that returns OK under R.string.denglu reloads the cards.
			if (requestCode == R.string.denglu && resultCode == Activity.RESULT_OK) {
				getInfo();
			}
			
		}
}
