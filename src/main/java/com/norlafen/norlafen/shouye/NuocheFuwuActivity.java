/*
 * A car-moving service screen that combines a banner, a WebView page and a scan button. On
 * creation it loads the banner (ad type "3"). If the user counts as logged in, it also asks the
 * server whether the stored bound car has a card, and a reply of "true" moves straight to
 * NuochekaActivity. The scan flow chains three activity results: the scanner (request 1) stores
 * the scanned code in result; NuocheXuancheActivity (request 2) returns a carid; then the code is
 * expanded to a long URL and fetched with that carid. A "success" reply opens NuochekaActivity. A
 * login result with code R.string.denglu repeats the banner and card check.
 */
package com.norlafen.norlafen.shouye;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.norlafen.norlafen.R;
import com.norlafen.norlafen.utils.NorlaFenRestClient;
import com.norlafen.norlafen.utils.LoginHelper;
import com.norlafen.norlafen.utils.SPUtils;
import com.norlafen.norlafen.utils.StaticString;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.zxing.activity.CaptureActivity;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NuocheFuwuActivity extends Activity{
	ImageView guanggao_nuoche,locationpic;
	WebView webview_mianfeijiuyuan;
	TextView saoma_nuoche;
	/**
	 * url holds the banner image address. result first holds the scanned code from request 1, and
	 * the expand step then overwrites it with the long URL, so request 2 relies on request 1
	 * having set it.
	 */
	String url,result;
	ArrayList<HashMap<String,String>> kalist=new ArrayList<HashMap<String,String>>();
	private final String mPageName = "NuocheFuwuActivity";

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
		setContentView(R.layout.activity_nuochefueu);
		
		guanggao_nuoche=(ImageView) findViewById(R.id.guanggao_nuoche);
		locationpic=(ImageView) findViewById(R.id.locationpic);
		locationpic.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		saoma_nuoche=(TextView) findViewById(R.id.saoma_nuoche);
		
		webview_mianfeijiuyuan=(WebView) findViewById(R.id.webview_mianfeijiuyuan);
		webview_mianfeijiuyuan.loadUrl(StaticString.serverurl+"/mobile/nuoche.jsp");
		webview_mianfeijiuyuan.getSettings().setLoadWithOverviewMode(true); 
		webview_mianfeijiuyuan.getSettings().setUseWideViewPort(true); 
		
		getNuocheKa();
		
		// The check runs once here, so the listener chosen below stays for this activity's life; a
		// later login result reruns only getNuocheKa.
		final String check=checkcondition();
		// "ok" means the checks passed; any other return value is a message shown to the user.
		if(!check.equals("ok")){
			Toast.makeText(getBaseContext(), check, Toast.LENGTH_LONG).show();
			saoma_nuoche.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Toast.makeText(getBaseContext(), check, Toast.LENGTH_LONG).show();
				}
			});
		}else{
			saoma_nuoche.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent openCameraIntent = new Intent(NuocheFuwuActivity.this,CaptureActivity.class);
					// Request code 1 is matched in onActivityResult to continue to car selection.
					startActivityForResult(openCameraIntent, 1);
				}
			});
		}
	}
	
	/**
	 * Sends two independent asynchronous requests, the banner and the card check, so their replies
	 * can arrive in either order.
	 */
	void getNuocheKa(){
		RequestParams params = new RequestParams();
	    params.put("type","3");
	    NorlaFenRestClient.post(
	        "getAdvertisement.action",
	        params,
	        new JsonHttpResponseHandler() {
	
	          @Override
	          public void onSuccess(int statusCode, Header[] headers,
	              JSONObject response) {
	            Log.v("znz", "onSuccess");
	            Log.v("znz", "response ---> " + response.toString());
	            JSONArray jsonarray;
				try {
					jsonarray = response.getJSONArray("data");
					url=jsonarray.getJSONObject(0).getString("url").toString();
					
					ImageLoader imageLoader=ImageLoader.getInstance();
					imageLoader.displayImage(url, guanggao_nuoche);
				} catch (Exception e) {
					e.printStackTrace();
				}
	          }
	
	          @Override
	          public void onFailure(int statusCode, Header[] headers,
	              String res, Throwable t) {
	 
	          }
	        });
		// The card check is skipped when not logged in; the car id comes from the stored
		// "bindcarid", with "" as the default.
		if (LoginHelper.pretestDenglu(getBaseContext())) {
			RequestParams params_ka = new RequestParams();
		    params_ka.put("carid", SPUtils.get(getBaseContext(), "bindcarid",""));
		    NorlaFenRestClient.get("ifhasbindCard.action",params_ka,
				    new AsyncHttpResponseHandler() {
				      @Override
				      public void onStart() {
				        // called before request is started
				        super.onStart();
				        Log.v("znz", "onStart");
				      }
	
				      @Override
				      public void onSuccess(int statusCode, Header[] headers,
				          byte[] responseBody) {
				    	  try {
				        	String result=new String(responseBody,"UTF-8");
				        	Log.v("znz","onSuccess result ---> "+result);
				        	
				        	JSONObject jb=new JSONObject(result);
				        	String jsonob=jb.getString("msg").toString();
				        	
				        	// The server reports the card state as the string "true" in "msg".
				        	// Finishing afterwards keeps Back from returning to this screen.
				        	if(jsonob.equals("true")){
				        		Intent intent=new Intent(NuocheFuwuActivity.this, NuochekaActivity.class);
				            	startActivity(intent);
				            	finish();
				        	}
				    	  } catch (Exception e) {
				              e.printStackTrace();
				          }
				      }
	
				      @Override
				      public void onFailure(int statusCode, Header[] headers,
				          byte[] responseBody, Throwable error) {
				        String result = null;
				        try {
				          // On a network failure responseBody can be null; the String constructor
				          // then throws, the exception is caught, and "null" is logged.
				          result = new String(responseBody, "UTF-8");
				        } catch (Exception e) {
				          e.printStackTrace();
				        }     
				        Log.v("znz", "onFailure responseBody ---> " + result);
				      }
	
				      @Override
				      public void onFinish() {
				        super.onFinish();
				        Log.v("znz", "onFinish");  
				      }
				    });
		}
	}
	
	
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
      super.onActivityResult(requestCode, resultCode, data);
      if(requestCode==1 && resultCode==RESULT_OK){
    	  Bundle bundle=data.getExtras();
    	  // The scanner returns its decoded text in the "result" extra.
    	  result=bundle.getString("result");
    	  
    	  Intent intent=new Intent(this, NuocheXuancheActivity.class);
    	  // Falls back to "nothing" when no car is bound, so the selection screen always receives
    	  // a value.
    	  intent.putExtra("currentcarid", SPUtils.get(getBaseContext(), "bindcarid",
  				"nothing").toString());
          startActivityForResult(intent, 2);
      }
      
      if(requestCode==2 && resultCode==RESULT_OK){
    	  // The selection screen must put "carid" in its result; this line throws if it is absent.
    	  final String carid=data.getStringExtra("carid").toString();
          
          Log.d("znz","carid ---> "+carid);
    	  RequestParams params = new RequestParams();
          
          params.put("tinyurl", result);
          // Posts the scanned code as "tinyurl"; the reply's "longurl" replaces result before the
          // second request.
          NorlaFenRestClient.postdirecturl(
              StaticString.at("http://service.autoservice.example:5680/c/g"),
              params,
              new JsonHttpResponseHandler() {
          
                @Override
                public void onSuccess(int statusCode, Header[] headers,
                    JSONObject response) {
                  try {
                    String longurl=response.getString("longurl");
                    result=longurl;
                    
                    // The car id is appended with "&", so the long URL must already carry a query
                    // string: one ending in "?k=v" is fetched as "?k=v&carid=42".
                    NorlaFenRestClient.getdirecturl(result+"&"+"carid="+carid,
                    		new AsyncHttpResponseHandler() {
              		      @Override
              		      public void onStart() {
              		        // called before request is started
              		        super.onStart();
              		        Log.v("znz", "onStart");
              		      }
          
              		      @Override
              		      public void onSuccess(int statusCode, Header[] headers,
              		          byte[] responseBody) {
              		    	  try {
              		        	String result=new String(responseBody,"UTF-8");
              		        	Log.v("znz","onSuccess result ---> "+result);
              		        	
              		        	JSONObject jb=new JSONObject(result);
              		        	// The server message is shown whether or not the call succeeded;
              		        	// only a "result" of "success" moves on.
              		        	Toast.makeText(getBaseContext(), jb.getString("msg"), Toast.LENGTH_LONG).show();
              		        	if(jb.getString("result").equals("success")){
              		        		Intent intent=new Intent(NuocheFuwuActivity.this, NuochekaActivity.class);
                            	startActivity(intent);
	                          	finish();
              		        	}
              		    	  } catch (Exception e) {
              		              e.printStackTrace();
              		          }
              		      }
          
              		      @Override
              		      public void onFailure(int statusCode, Header[] headers,
              		          byte[] responseBody, Throwable error) {
              		        String result = null;
              		        try {
              		          result = new String(responseBody, "UTF-8");
              		        } catch (Exception e) {
              		          e.printStackTrace();
              		        }     
              		        Log.v("znz", "onFailure responseBody ---> " + result);
              		      }
          
              		      @Override
              		      public void onFinish() {
              		        super.onFinish();
              		        Log.v("znz", "onFinish");  
              		      }
              		    });
                  } catch (JSONException e) {
                    e.printStackTrace();
                  }
                  
                }
          
              });
      }
        
      // The login screen launched with this request code returning OK reruns both requests, so the
      // card check now runs for the logged-in user.
      if (requestCode == R.string.denglu && resultCode == RESULT_OK) {
  		  getNuocheKa();
  	  	}
      
    }
	
	/**
	 * Returns "ok" or a message for the user; login counts as present only when both the stored
	 * account and code are non-empty.
	 */
	private String checkcondition() {
		/*确认是否正确登陆*/
		Boolean pretestdenglu=true;
		//先查看本地是否能读取登录信息
		String account=(String) SPUtils.get(getBaseContext(), "account", "");
		String code=(String) SPUtils.get(getBaseContext(), "code", "");
		// For example, account "abc" with an empty code gives false, and the not-logged-in message
		// is returned.
		pretestdenglu =account.length()>0&code.length()>0?true:false;
		if(!pretestdenglu){
			return "您还没有登录或注册！";
		}
		
		/*从本地读取绑定车辆信息*/
		String bindcarnumber=(String) SPUtils.get(getBaseContext(), "bindcarid", "");
		String bindcartype=(String) SPUtils.get(getBaseContext(), "cartype", "");
		if((bindcarnumber.length()>0)&(bindcartype.length()>0)){
		}
		
		// Reached whenever both login values exist, whatever bound-car values are stored.
		return "ok";
		
	}

}
