/*
 * Shows the user's cars as a list of rows and lets them choose a default car, open a car for
 * editing, or add a new one. getinfo posts the stored user id and token to getAllCars.action,
 * copies each returned object into a string map in chelist, then builds one row per map and keeps
 * that row's default-marker image in btnlist at the same index. Tapping a marker calls
 * setdefaultcar, which stores the returned bind car id and type in SPUtils and repaints every
 * marker. When a child screen returns result code 2, onActivityResult clears chelist, btnlist and
 * the rows, then reloads.
 */
package com.norlafen.norlafen.wode;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norlafen.norlafen.R;
import com.norlafen.norlafen.gongyong.EditCarAcitity;
import com.norlafen.norlafen.gongyong.SortChepaiActivity;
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

public class WodeCheliangActivity extends Activity{
	private final  String mPageName = "WodeCheliangActivity";
	ImageView locationpic; 
	Button tianjiabtn_wodecheliang;
	LinearLayout root_wodecheliang;
	LayoutInflater inflater;
	/**
	 * One map per car, in the order the server returned them; a car's index here matches its row
	 * tag and its entry in btnlist.
	 */
	ArrayList<HashMap<String, String>> chelist = new ArrayList<HashMap<String,String>>();
	/**
	 * Default-marker images, in the same order as chelist, so btnlist.get(i) belongs to
	 * chelist.get(i).
	 */
	ArrayList<ImageView> btnlist = new ArrayList<>();
	/**
	 * Compared with each car's "id" to choose the green or grey marker; when no value is stored it
	 * becomes "nothing", which matches no car.
	 */
	String bindcarid = "-1";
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
		setContentView(R.layout.activity_wodecheliang);
		locationpic = (ImageView) findViewById(R.id.locationpic);
		locationpic.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		bindcarid = SPUtils.get(getBaseContext(), "bindcarid", "nothing").toString();
		tianjiabtn_wodecheliang = (Button) findViewById(R.id.tianjiabtn_wodecheliang);
		root_wodecheliang = (LinearLayout) findViewById(R.id.root_wodecheliang);
		inflater = LayoutInflater.from(getBaseContext());
		tianjiabtn_wodecheliang.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Counts only the cars already loaded, so before the getinfo response arrives
				// chelist is empty and the add screen opens.
				if(chelist.size() >= 3){
					Toast.makeText(getBaseContext(), "每个用户最多只能添加三辆车", Toast.LENGTH_LONG).show();
				}else {
					Intent intent = new Intent(WodeCheliangActivity.this,SortChepaiActivity.class);
					// Request code 1 is shared with the edit screen; onActivityResult reloads only
					// when the result code is 2.
					startActivityForResult(intent, 1);
				}
			}
		});
		getinfo();
	}
	/**
	 * Appends to chelist, btnlist and the root layout without clearing them, so a caller that
	 * reloads must clear all three first, as onActivityResult does.
	 */
	public void getinfo(){
		RequestParams params = new RequestParams();
		params.put("user_id", SPUtils.get(getBaseContext(),"userid", "nothing"));
		params.put("token", SPUtils.get(getBaseContext(), "token", "nothing"));
		NorlaFenRestClient.post("getAllCars.action", params, new JsonHttpResponseHandler(){

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					// A missing key throws JSONException, which the catch below prints; since the
					// row loop comes after this one, no rows are built in that case, though maps
					// added before the failure stay in chelist.
					JSONArray datalist = response.getJSONArray("data");
					for(int i = 0; i < datalist.length(); i++){
						HashMap<String, String> map = new HashMap<>();
						JSONObject data = datalist.getJSONObject(i);
						map.put("bindTime", data.getString("bindTime"));
						map.put("carBuyTime", data.getString("carBuyTime"));
						map.put("carImg", data.getString("carImg"));
						map.put("carMileage", data.getString("carMileage"));
						map.put("carName", data.getString("carName"));
						map.put("carNum", data.getString("carNum"));
						map.put("carType", data.getString("carType"));
						map.put("containersNum", data.getString("containersNum"));
						map.put("id", data.getString("id"));
						map.put("userId", data.getString("userId"));
						map.put("typeName", data.getString("typeName"));
						map.put("carFrameNumber", data.getString("carFrameNumber"));
						chelist.add(map);
					}
					for (int i = 0; i < chelist.size(); i++) {
						View view = inflater.inflate(R.layout.item_wodecheliang, null);
						// The index is stored as a string tag because the listeners run after the
						// loop ends; for example, the third row gets "2".
						view.setTag(i+"");
						ImageView chelogo_item_wodecheliang = (ImageView) view.findViewById(R.id.chelogo_item_wodecheliang);
						ImageLoader.getInstance().displayImage(chelist.get(i).get("carImg").toString(), chelogo_item_wodecheliang);
						TextView carinfo_wodeche = (TextView) view.findViewById(R.id.carinfo_wodeche);
						TextView carpai_wodeche = (TextView) view.findViewById(R.id.carpai_wodeche);
						ImageView wodechangliang_moren_btn = (ImageView) view.findViewById(R.id.wodechangliang_moren_btn);
						carinfo_wodeche.setText(chelist.get(i).get("carName").toString());
						carpai_wodeche.setText(chelist.get(i).get("carNum").toString());
						// Added in row order, keeping this list aligned with chelist for
						// setdefaultcar's repaint loop.
						btnlist.add(wodechangliang_moren_btn);
						if (chelist.get(i).get("id").toString().equals(bindcarid)) {
							wodechangliang_moren_btn.setImageResource(R.drawable.yuan_duihao_green);
						}else {
							wodechangliang_moren_btn.setImageResource(R.drawable.yuan_hui);
						}
						wodechangliang_moren_btn.setTag(i+"");
						wodechangliang_moren_btn.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								// The row index is read back from the tag, and this local i
								// shadows the loop variable.
								int i = Integer.parseInt(v.getTag().toString());
								// Tapping the marker of the car that is already the default sends
								// no request.
								if(!chelist.get(i).get("id").toString().equals(bindcarid)){
									setdefaultcar(chelist.get(i).get("id").toString(), chelist.get(i).get("carType").toString());
								}
							}
						});
						view.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								gotoeditcar(Integer.parseInt(v.getTag().toString()));
							}
						});
						root_wodecheliang.addView(view);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
		});
	}
	/**
	 * Copies every field of the chosen car into extras under the same key names used in the map,
	 * then waits for a result on request code 1.
	 */
	private void gotoeditcar(int i) {
		Intent intent = new Intent(WodeCheliangActivity.this,EditCarAcitity.class);
		intent.putExtra("bindTime", chelist.get(i).get("bindTime").toString());
		intent.putExtra("carBuyTime", chelist.get(i).get("carBuyTime").toString());
		intent.putExtra("carImg", chelist.get(i).get("carImg").toString());
		// Mileage is cut to a whole number, so "1234.7" becomes "1234"; a value that is not a
		// number throws NumberFormatException here.
		intent.putExtra("carMileage", ((int)Float.parseFloat(chelist.get(i).get("carMileage").toString()))+"");
		intent.putExtra("carName", chelist.get(i).get("carName").toString());
		intent.putExtra("carNum", chelist.get(i).get("carNum").toString());
		intent.putExtra("carType", chelist.get(i).get("carType").toString());
		intent.putExtra("containersNum", chelist.get(i).get("containersNum").toString());
		intent.putExtra("id", chelist.get(i).get("id").toString());
		intent.putExtra("userId", chelist.get(i).get("userId").toString());
		intent.putExtra("typeName", chelist.get(i).get("typeName").toString());
		intent.putExtra("carFrameNumber", chelist.get(i).get("carFrameNumber").toString());
		startActivityForResult(intent, 1);
	}
	/**
	 * Asks the server to make this car the default, then updates the stored ids and the marker
	 * images from the reply.
	 */
	private void setdefaultcar(String id,String cartype){
		RequestParams params = new RequestParams();
		params.put("user_id", SPUtils.get(getBaseContext(),"userid", "nothing"));
		params.put("token", SPUtils.get(getBaseContext(), "token", "nothing"));
		params.put("id", id);
		params.put("cartype", cartype);
		NorlaFenRestClient.post("setDefaultCar.action", params, new JsonHttpResponseHandler(){

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					Log.v("znz", "response ---> "+response.toString());
					JSONObject data = response.getJSONObject("data");
					// This local shadows the field; the field is updated only through SPUtils
					// below.
					String bindcarid = data.getString("bindcarid");
					String cartype = data.getString("cartype");
					// Both values are stored as soon as the data object parses, before "res" is
					// checked.
					SPUtils.put(getBaseContext(), "bindcarid", bindcarid);
					SPUtils.put(getBaseContext(), "cartype", cartype);
					if (response.get("res").toString().equals("success")) {
						// Reads back the value just written, so the field now equals the reply's
						// bindcarid.
						WodeCheliangActivity.this.bindcarid = SPUtils.get(getBaseContext(), "bindcarid", "nothing").toString();
						for (int i = 0; i < chelist.size(); i++) {
							  // Every marker is repainted so that only the new default shows
							  // green.
							  if (chelist.get(i).get("id").toString().equals(bindcarid)) {
								  btnlist.get(i).setImageResource(R.drawable.yuan_duihao_green);
							  }else {
								  btnlist.get(i).setImageResource(R.drawable.yuan_hui);
							  }
						 }
					}
				} catch (Exception e) {
					// Any parse failure is printed, and the markers are left as they were.
					e.printStackTrace();
				}
			}
			
		});
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == 1 && resultCode == 2){
			bindcarid = SPUtils.get(getBaseContext(), "bindcarid", "nothing").toString();
			// All three are cleared because getinfo appends; without this, cars would show twice
			// and the indexes would no longer line up.
			chelist.clear();
			btnlist.clear();
			root_wodecheliang.removeAllViews();
			getinfo();
		}
	}
}
