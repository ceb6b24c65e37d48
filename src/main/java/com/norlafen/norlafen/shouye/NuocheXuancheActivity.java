/*
 * Lets the user pick one of their bound cars and hands that car's fields back to the caller as an
 * activity result. onCreate takes the car id to preselect from the intent, falling back to the
 * stored "bindcarid". getinfo then posts the user id and token, parses the car list into chelist
 * and inflates one row per car, keeping each row's check icon in tulist at the same index. Row
 * taps move nowchoice and repaint the icons through setchoicecar, and the confirm button reads
 * chelist at nowchoice. The add-car row opens another screen and reloads the list when it returns
 * result code 2.
 */
package com.norlafen.norlafen.shouye;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norlafen.norlafen.R;
import com.norlafen.norlafen.gongyong.SortChepaiActivity;
import com.norlafen.norlafen.utils.NorlaFenRestClient;
import com.norlafen.norlafen.utils.LoginAsyncHttpResponseHandler;
import com.norlafen.norlafen.utils.SPUtils;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class NuocheXuancheActivity extends Activity {

	/**
	 * Passed to both the page start and page end calls, so the two are paired under one name.
	 */
	private final String mPageName = "NuocheXuancheActivity";
	LayoutInflater inflater;
	LinearLayout xuanche_rootlinear;
	/**
	 * One map per car, in server order; index i here matches tulist index i and the tag of row i.
	 */
	ArrayList<HashMap<String, String>> chelist = new ArrayList<HashMap<String, String>>();
	ArrayList<ImageView> tulist = new ArrayList<ImageView>();
	/**
	 * Index into chelist of the selected car. It stays 0 when no car matches currentcarid, so
	 * confirm then returns the first car.
	 */
	int nowchoice = 0;
	TextView confirmbutton;
	LinearLayout weixinline;
	/**
	 * Compared against each car's "id" to pick the row that starts checked.
	 */
	String currentcarid = "";
	 @Override 
	    public void onResume() { 
	        super.onResume();
	        MobclickAgent.onPageStart(mPageName); //统计页面
	        MobclickAgent.onResume(this);         //统计时长
	        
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
		setContentView(R.layout.activity_nuochexuanche);
		inflater = LayoutInflater.from(getBaseContext());
		xuanche_rootlinear = (LinearLayout) findViewById(R.id.xuanche_rootlinear);
		confirmbutton = (TextView) findViewById(R.id.confirmbutton);
		weixinline = (LinearLayout) findViewById(R.id.weixinline);
		currentcarid = getIntent().getStringExtra("currentcarid");
		// Null or "" from the caller both fall back to the stored value, which reads "nothing"
		// when unset.
		if(TextUtils.isEmpty(currentcarid))
		{
			currentcarid = SPUtils.get(getBaseContext(), "bindcarid", "nothing").toString();
		}
		confirmbutton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Without a car there is nothing to return; the add-car row is the way on.
				if (chelist.isEmpty()) {
					Toast.makeText(getBaseContext(), "您还没有绑定服务车辆", Toast.LENGTH_SHORT).show();
					return;
				}
				// The result uses chelist's keys, except that the car's "id" is sent under
				// "carid".
				Intent data = new Intent();
				Log.d("znz", "nowchoice ---> " + nowchoice);
				    Log.d("znz", "id ---> " + chelist.get(nowchoice).get("id"));
					data.putExtra("carid", chelist.get(nowchoice).get("id"));
					data.putExtra("carImg", chelist.get(nowchoice).get("carImg"));
					data.putExtra("carNum", chelist.get(nowchoice).get("carNum"));
					
					data.putExtra("carName",chelist.get(nowchoice).get("carName"));
					data.putExtra("carType", chelist.get(nowchoice).get("carType"));
					data.putExtra("typeName", chelist.get(nowchoice).get("typeName"));
					data.putExtra("carFrameNumber", chelist.get(nowchoice).get("carFrameNumber"));
					data.putExtra("containersNum", chelist.get(nowchoice).get("containersNum"));
					setResult(Activity.RESULT_OK, data);
					finish();
			}
		});
		weixinline.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(NuocheXuancheActivity.this,SortChepaiActivity.class);
				// Request code 2; onActivityResult reloads only if this screen also returns result
				// code 2.
				startActivityForResult(intent,2);
			}
		});
		getinfo();
	}

	public void getinfo() {
		// Rows, cars and icons are cleared before the request, so a reload never appends to the
		// last list; the response refills them later.
		xuanche_rootlinear.removeAllViews();
		chelist.clear();
		tulist.clear();
		RequestParams params = new RequestParams();
		params.put("user_id", SPUtils.get(getBaseContext(), "userid", "nothing"));
		params.put("token", SPUtils.get(getBaseContext(), "token", "nothing"));
		// onLoginSuccess below calls getinfo again, so the same request is repeated after a login
		// handled by this handler.
		NorlaFenRestClient.post("getAllCars.action", params,
				new LoginAsyncHttpResponseHandler(getBaseContext(),new LoginAsyncHttpResponseHandler.LoginAsyncHttpResponse() {

					@Override
					public void onSuccess(int statusCode,
							Header[] headers, byte[] responseBody) {
						try {
							String result = new String(responseBody, "UTF-8");
							JSONObject response = new JSONObject(result);
							Log.v("znz", "response ---> " + response.toString());
							JSONArray datalist = response.getJSONArray("data");
							for(int i= 0 ;i<datalist.length();i++)
							{
								HashMap<String, String> map = new HashMap<String, String>();
								JSONObject data = datalist.getJSONObject(i);
								// getString throws on any missing key, so each car needs all
								// twelve fields. Otherwise the catch below ends the load with no
								// rows and no cars.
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
							for(int i =0 ;i<chelist.size();i++)
							{
								final View view = inflater.inflate(R.layout.item_nuochefuwu, null);
								// The row's index is stored as a string tag, and the click
								// listener parses it back to find its car.
								view.setTag(i+"");
								final TextView text_item_nuochefuwu = (TextView) view.findViewById(R.id.text_item_nuochefuwu);
								final ImageView image_item_nuochefuwu = (ImageView) view.findViewById(R.id.image_item_nuochefuwu);
								tulist.add(image_item_nuochefuwu);
								text_item_nuochefuwu.setText(chelist.get(i).get("carName").toString() + "  " + chelist.get(i).get("carNum").toString());
								// Example: with currentcarid "7" and cars whose ids are "3" and
								// "7", row 1 gets the green check, row 0 the grey circle, and
								// nowchoice becomes 1. With a null currentcarid no icon is set
								// here.
								if(currentcarid!= null)
								{
									if(currentcarid.equals(chelist.get(i).get("id").toString()))
									{
										nowchoice = i;
										image_item_nuochefuwu.setImageResource(R.drawable.yuan_duihao_green);
									}
									else
									{
										image_item_nuochefuwu.setImageResource(R.drawable.yuan_hui);
									}
								}
								view.setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
			
										int i = Integer.parseInt(v.getTag().toString());
										Log.v("znz", "i ---> "+i);
								           // A tap on the selected row does nothing; any other row
								           // becomes nowchoice and every icon is repainted.
								           if(i != nowchoice){
								        	   nowchoice = i;
								        	   setchoicecar(i);
								           }
									}
								});
								xuanche_rootlinear.addView(view);
							}
						} catch (Exception e) {
							e.printStackTrace();
							// With chelist empty, the confirm button shows its toast instead of
							// reading a partial list.
							chelist.clear();
						}
					}

					// Nothing is done on failure, so the lists stay as getinfo cleared them and
					// confirm shows the no-car toast.
					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
					}

					@Override
					public void onLoginSuccess() {
						getinfo();
					}
				}));
	}
	/**
	 * Paints the green check on icon i and the grey circle on every other icon; an i outside 0 to
	 * size-1 leaves them all grey.
	 */
	void setchoicecar(int i)
	{
		Log.d("znz", " i ---> " + i);
		Log.d("znz", " tulist.size() ---> " + tulist.size());
		for(int j=0;j<tulist.size();j++)
		{
			if(j== i)
				{
				   tulist.get(j).setImageResource(R.drawable.yuan_duihao_green);
				}
			else
			{
				tulist.get(j).setImageResource(R.drawable.yuan_hui);
			}
		}
	}
	 @Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {

			super.onActivityResult(requestCode, resultCode, data);
			// A login screen that returns OK under the request code R.string.denglu triggers a
			// fresh load.
			if (requestCode == R.string.denglu && resultCode == Activity.RESULT_OK) {
				getinfo();
			}
			if(requestCode == 2 && resultCode == 2)
			{
				getinfo();
			}
		}


}
