/*
 * Shows the user's orders in a pull-to-refresh list and adds further pages when the user reaches
 * the bottom. onResume triggers refresh, which goes back to page 1, clears the rows as the request
 * starts and fills dingdanlist from the response's "data" array. loadmore asks for the next page
 * and appends its rows. Both share dingdanlist, pageindex and the RefreshLayout, and the page size
 * of 6 decides whether load-more is switched on. MyAdapter draws each row straight from
 * dingdanlist and opens a rating or detail screen on tap; the "number" argument must be set before
 * onCreateView, because it picks the state filter sent with every request.
 */
package com.norlafen.norlafen.dingdan;

import android.content.Intent;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norlafen.norlafen.R;
import com.norlafen.norlafen.utils.NorlaFenRestClient;
import com.norlafen.norlafen.utils.NumUtils;
import com.norlafen.norlafen.utils.RefreshLayout;
import com.norlafen.norlafen.utils.SPUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class daingdanListFragment extends Fragment {

	/**
	 * Tab number read from the "number" argument. It is "0" only until onCreateView replaces it,
	 * and refresh and loadmore turn it into the server's state filter.
	 */
	String number = "0";
	/**
	 * One map per order, keyed by the JSON field names. refresh clears it, loadmore appends to it,
	 * and MyAdapter reads it both when drawing a row and when a row is clicked.
	 */
	ArrayList<HashMap<String,String>> dingdanlist = new ArrayList<HashMap<String,String>>();
	/**
	 * The 1-based page asked for last. loadmore raises it before sending the request and lowers it
	 * again if that page fails.
	 */
	int pageindex = 1;
	private ListView listView;
	RefreshLayout myRefreshListView;
	private MyAdapter adapter;

	@Override
	public void onResume() {
		super.onResume();
		Log.v("znz", "daingdanListFragment onResume");
		// Posted to the view so that setRefreshing and the request run later on the UI thread.
		// Because this runs on every resume, coming back to the screen reloads page 1.
		myRefreshListView.post(new Runnable() {  
        @Override  
	        public void run() {  
	        	myRefreshListView.setRefreshing(true);
	        	refresh();
	        }  
	    });  
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.dingdan_listlayout, container, false);
		// The pager stores an int in the Bundle, and toString turns 1 into "1". A fragment created
		// without this argument fails here with a NullPointerException.
		number = this.getArguments().get("number").toString();
		initView(rootView);
		Log.v("znz", "fragment oncreateview number ---> "+this.getArguments().get("number"));
		return rootView;
	}

	

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	private void initView(View rootView) {
		listView = (ListView) rootView.findViewById(R.id.zListView);
		adapter = new MyAdapter();
		listView.setAdapter(adapter);
		myRefreshListView = (RefreshLayout)rootView.findViewById(R.id.swipe_layout);
		myRefreshListView.setColorSchemeResources(R.color.topbar_blue);
		// Both listeners post with zero delay, so the request starts from the message queue rather
		// than inside the gesture callback.
		myRefreshListView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener(){
	        @Override
	        public void onRefresh() {
	            myRefreshListView.postDelayed(new Runnable() {
	                @Override
	                public void run() {
	                	refresh();
	                }
	            }, 0);
	        }
	    });
	    myRefreshListView.setOnLoadListener(new RefreshLayout.OnLoadListener(){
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
	}

	private void refresh(){
		pageindex=1;
		RequestParams httpparams = new RequestParams();
		// A value missing from storage is sent as the literal "nothing".
		httpparams.put("user_id", SPUtils.get(getActivity(), "userid", "nothing"));
		httpparams.put("token", SPUtils.get(getActivity(), "token", "nothing"));
		// This must stay in step with the 6 checked in onSuccess's finally block, which decides
		// whether another page may exist.
		httpparams.put("pagesize", "6");
		httpparams.put("index", ""+pageindex);
		httpparams.put("carid", SPUtils.get(getActivity(), "bindcarid", "nothing"));
		// Maps the tab number to a server state: "0" to 0, "1" to 2, "2" to 4 and "3" to 5. Any
		// other number sends no state at all; for example, the pager's second tab passes 2, so
		// state=4 is sent.
		if(number.equalsIgnoreCase("0")){
			httpparams.put("state", "0");
		}else if(number.equalsIgnoreCase("1")){
			httpparams.put("state", "2");
		}else if(number.equalsIgnoreCase("2")){
			httpparams.put("state", "4");
		}else if(number.equalsIgnoreCase("3")){
			httpparams.put("state", "5");
		}
		NorlaFenRestClient.get("getOrders.action", httpparams,  new AsyncHttpResponseHandler(){
        	public void onStart(){
        		super.onStart();
        		Log.v("znz", "onStart");
        		// The rows are cleared when the request starts, not when it succeeds, so a failed
        		// refresh leaves the list empty instead of showing old rows.
        		dingdanlist.clear();
        		adapter.notifyDataSetChanged();
        		 
        	}
		 	public void onFinish(){
		 		super.onFinish();
		 		Log.v("znz", "onFinish");
		 	}
		 	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		 		String result;
		 		String orders_id;
				String orders_name;
				String orders_price;
				String discount_price;
				String order_createtime;
				String order_number;
				String order_type;
				String order_state;
				String store_id;
				String store_name;
				String user_phonenum;
				String car_id;
				String ordericonurl;
				String order_userid;
				try {
					result = new String(responseBody, "UTF-8");
					Log.v("znz", "onSuccess result ---> "+result);
					JSONObject jObject = new JSONObject(result);
					JSONArray datalist = jObject.getJSONArray("data");
					// getString throws when a field is absent, and the general catch then stops
					// the loop, keeping the rows already added.
					for(int i=0;i<datalist.length();i++){
						HashMap<String,String> map = new HashMap<String,String>();
						JSONObject data = datalist.getJSONObject(i);
						car_id = data.getString("car_id");
						discount_price = data.getString("discount_price");
						order_createtime = data.getString("order_createtime");
						order_number = data.getString("order_number");
						order_state = data.getString("order_state");
						order_type = data.getString("order_type");
						order_userid = data.getString("order_userid");
						orders_id = data.getString("orders_id");
						orders_name = data.getString("orders_name");
						orders_price = data.getString("orders_price");
						store_id = data.getString("store_id");
						store_name = data.getString("store_name");
						user_phonenum = data.getString("user_phonenum");
						ordericonurl = data.getString("ordericonurl");
						map.put("car_id", car_id);
						map.put("discount_price", discount_price);
						map.put("order_createtime", order_createtime);
						map.put("order_number", order_number);
						map.put("order_state", order_state);
						map.put("order_type", order_type);
						map.put("order_userid", order_userid);
						map.put("orders_id", orders_id);
						map.put("orders_name", orders_name);
						map.put("orders_price", orders_price);
						map.put("store_id", store_id);
						map.put("store_name", store_name);
						map.put("user_phonenum", user_phonenum);
						map.put("ordericonurl", ordericonurl);
						dingdanlist.add(map);
					}
					adapter.notifyDataSetChanged();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// A short first page means there is nothing more to load. With 4 rows
					// load-more is switched off; with 6 rows it stays on, even when the server has
					// exactly 6.
					if(dingdanlist.size()<6){
						myRefreshListView.setLoadble(false);
					}else{
						myRefreshListView.setLoadble(true);
					}
					// This is in finally so the spinner also stops when parsing fails.
					myRefreshListView.setRefreshing(false);
				}


		 	}
		 	public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
		 			Throwable error) {
		 		String result = null;
				try {
					// responseBody can be null when there is no body; the exception is caught and the
					// log then shows null.
					result = new String(responseBody, "UTF-8");
				} catch (Exception e) {
					e.printStackTrace();
				} 
				// The spinner stops, and the list stays as onStart cleared it.
				myRefreshListView.setRefreshing(false);
				Log.v("znz", "onFailure responseBody ---> "+result);
		 	}
		});
	}

	private void loadmore(){
		// Raised before the request so the index sent names the next page; after refresh loads
		// page 1, the first load-more asks for index 2.
		pageindex ++;
		Log.e("xinglei", "-----" + pageindex);
		RequestParams httpparams = new RequestParams();
		httpparams.put("user_id", SPUtils.get(getActivity(), "userid", "nothing"));
		httpparams.put("token", SPUtils.get(getActivity(), "token", "nothing"));
		httpparams.put("pagesize", "6");
		httpparams.put("index", ""+pageindex);
		httpparams.put("carid", SPUtils.get(getActivity(), "bindcarid", "nothing"));
		if(number.equalsIgnoreCase("0")){
			httpparams.put("state", "0");
		}else if(number.equalsIgnoreCase("1")){
			httpparams.put("state", "2");
		}else if(number.equalsIgnoreCase("2")){
			httpparams.put("state", "4");
		}else if(number.equalsIgnoreCase("3")){
			httpparams.put("state", "5");
		}
		NorlaFenRestClient.get("getOrders.action", httpparams,  new AsyncHttpResponseHandler(){
        	public void onStart(){
        		super.onStart();
        		Log.v("znz", "onStart");
        	}
		 	public void onFinish(){
		 		super.onFinish();
		 		Log.v("znz", "onFinish");
		 	}
		 	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		 		String result;
		 		String orders_id;
				String orders_name;
				String orders_price;
				String discount_price;
				String order_createtime;
				String order_number;
				String order_type;
				String order_state;
				String store_id;
				String store_name;
				String user_phonenum;
				String car_id;
				String order_userid;
				// Row count before this page arrives, so a failed parse can cut the list back to
				// it.
				int loaded = dingdanlist.size();
				try {
					result = new String(responseBody, "UTF-8");
					Log.v("znz", "onSuccess result ---> "+result);
					JSONObject jObject = new JSONObject(result);
					JSONArray datalist = jObject.getJSONArray("data");
					for(int i=0;i<datalist.length();i++){
						HashMap<String,String> map = new HashMap<String,String>();
						JSONObject data = datalist.getJSONObject(i);
						car_id = data.getString("car_id");
						discount_price = data.getString("discount_price");
						order_createtime = data.getString("order_createtime");
						order_number = data.getString("order_number");
						order_state = data.getString("order_state");
						order_type = data.getString("order_type");
						order_userid = data.getString("order_userid");
						orders_id = data.getString("orders_id");
						orders_name = data.getString("orders_name");
						orders_price = data.getString("orders_price");
						store_id = data.getString("store_id");
						store_name = data.getString("store_name");
						user_phonenum = data.getString("user_phonenum");
						map.put("car_id", car_id);
						map.put("discount_price", discount_price);
						map.put("order_createtime", order_createtime);
						map.put("order_number", order_number);
						map.put("order_state", order_state);
						map.put("order_type", order_type);
						map.put("order_userid", order_userid);
						map.put("orders_id", orders_id);
						map.put("orders_name", orders_name);
						map.put("orders_price", orders_price);
						map.put("store_id", store_id);
						map.put("store_name", store_name);
						map.put("user_phonenum", user_phonenum);
						map.put("ordericonurl", data.getString("ordericonurl"));
						dingdanlist.add(map);
					}
					adapter.notifyDataSetChanged();
					myRefreshListView.setLoading(false);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					// This is thrown only by the String conversion, before any row is added, so
					// only the page index is rolled back.
					pageindex --;
				} catch (Exception e) {
					e.printStackTrace();
					// The rows of this page added before the error go too, as the page is asked for again.
					dingdanlist.subList(loaded, dingdanlist.size()).clear();
					pageindex --;
				} finally{
					// The loading state is cleared on every path, so the next scroll to the bottom
					// can start another load.
					myRefreshListView.setLoading(false);
				}


		 	}
		 	public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
		 			Throwable error) {
		 		String result = null;
				try {
					result = new String(responseBody, "UTF-8");
				} catch (Exception e) {
					e.printStackTrace();
				} 
				Log.v("znz", "onFailure responseBody ---> "+result);
		 		// Same rollback as the parse-error path, so a network failure does not skip a
		 		// page, and the next load-more may start.
		 		pageindex --;
		 		myRefreshListView.setLoading(false);
		 	}
		});
	}

	private class MyAdapter extends BaseAdapter{
		 @Override    
		  public int getCount() {    
		    // Guards against a null list by reporting zero rows.
		    return dingdanlist != null ?dingdanlist.size():0;    
		  }

		  @Override    
		  public Object getItem(int position) {    
		    return dingdanlist != null ?dingdanlist.get(position):null;     
		  }    

		  @Override    
		  public long getItemId(int position) {     
		    return position;     
		  }   

		  @Override    
		  public View getView(final int position, View convertView, ViewGroup parent) { 
		  	ViewHolder viewHolder;
		    if(convertView==null){  
		    	viewHolder = new ViewHolder();
		      convertView = LayoutInflater.from(getActivity()).inflate(R.layout.dingdan_itemlayout, null); 
		      viewHolder.bianhao_dingdan = (TextView)convertView.findViewById(R.id.bianhao_dingdan);
		      viewHolder.time_dingdan = (TextView)convertView.findViewById(R.id.time_dingdan);
		      viewHolder.mendian_dingdan = (TextView)convertView.findViewById(R.id.mendian_dingdan);
		      viewHolder.orders_price = (TextView)convertView.findViewById(R.id.orders_price);
		      viewHolder.orders_name = (TextView)convertView.findViewById(R.id.orders_name);
		      viewHolder.fuwubiaozhi_dingdan = (ImageView)convertView.findViewById(R.id.fuwubiaozhi_dingdan);
		      viewHolder.dingdanitem_relativelayout = (RelativeLayout)convertView.findViewById(R.id.dingdanitem_relativelayout);
		      convertView.setTag(viewHolder);    
		    } else{  
		    	viewHolder = (ViewHolder) convertView.getTag();
		    }  
		    // A missing key makes toString throw a NullPointerException. The catch logs the
		    // position, and the row keeps whatever the recycled view showed before.
		    try{
		    	viewHolder.bianhao_dingdan.setText(dingdanlist.get(position).get("order_number").toString());
		    	viewHolder.time_dingdan.setText(dingdanlist.get(position).get("order_createtime").toString());
		    	viewHolder.mendian_dingdan.setText("服务门店："+dingdanlist.get(position).get("store_name").toString());
		    	// The raw price goes through NumUtils.transfer, and the result is shown after a
		    	// "￥" prefix.
		    	viewHolder.orders_price.setText("￥"+NumUtils.transfer(dingdanlist.get(position).get("orders_price").toString()));
		    	viewHolder.orders_name.setText("服务项目："+dingdanlist.get(position).get("orders_name").toString());
		    	ImageLoader.getInstance().displayImage(dingdanlist.get(position).get("ordericonurl").toString(), viewHolder.fuwubiaozhi_dingdan);
		  		// The listener is set again on each bind so a recycled row opens the order at its
		  		// current position. The row's data is looked up in dingdanlist only when the click
		  		// happens.
		  		viewHolder.dingdanitem_relativelayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// An order_state of "4" opens FuwuPingjiaActivity and passes the store id.
						// Any other state opens DingdanXiangqingActivity and passes the order type
						// and icon URL instead.
						if(dingdanlist.get(position).get("order_state").toString().equals("4")){
							Intent intent = new Intent(getActivity(), FuwuPingjiaActivity.class);
							intent.putExtra("orders_id", dingdanlist.get(position).get("orders_id").toString());
							intent.putExtra("store_id", dingdanlist.get(position).get("store_id").toString());
							intent.putExtra("car_id", dingdanlist.get(position).get("car_id").toString());
							intent.putExtra("order_number", dingdanlist.get(position).get("order_number").toString());
							intent.putExtra("order_state", dingdanlist.get(position).get("order_state").toString());
							startActivity(intent);
						}else{
							Intent intent = new Intent(getActivity(), DingdanXiangqingActivity.class);
							intent.putExtra("orders_id", dingdanlist.get(position).get("orders_id").toString());
							intent.putExtra("car_id", dingdanlist.get(position).get("car_id").toString());
							intent.putExtra("order_number", dingdanlist.get(position).get("order_number").toString());
							intent.putExtra("order_state", dingdanlist.get(position).get("order_state").toString());
							intent.putExtra("order_type", dingdanlist.get(position).get("order_type").toString());
							intent.putExtra("ordericonurl", dingdanlist.get(position).get("ordericonurl").toString());
							getActivity().startActivity(intent);	
						}
					}
				});
		    }catch(Exception ex){
		    	ex.printStackTrace();
		    	Log.e("znz", "position ---> "+position);
		    }
		    return convertView;
		  } 

		  /**
		   * Holds a row's child views so a recycled row can be refilled without looking them up
		   * again.
		   */
		  class ViewHolder {   
		    TextView bianhao_dingdan;   
		    TextView time_dingdan;   
		    TextView mendian_dingdan;   
		    TextView orders_price; 
		    TextView orders_name;
		    ImageView fuwubiaozhi_dingdan;
		    RelativeLayout dingdanitem_relativelayout;
		  }
	}
	
}
