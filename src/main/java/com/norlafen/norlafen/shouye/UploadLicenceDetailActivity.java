/*
 * Collects two licence images, one for the zhengmian slot and one for the fanmian slot, and
 * submits them. Each slot's button launches CropLicentePictureActivity for a result. The witchpic
 * field, set just before that launch, tells onActivityResult which path field and preview to fill.
 * The submit view posts both server-relative paths, joined by a comma, to addUserlicense.action
 * with the stored user and bound-car ids. A "success" reply opens a dialog that closes the
 * activity; any other reply shows the server's msg.
 */
package com.norlafen.norlafen.shouye;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.norlafen.norlafen.R;
import com.norlafen.norlafen.utils.NorlaFenRestClient;
import com.norlafen.norlafen.utils.SPUtils;
import com.norlafen.norlafen.utils.StaticString;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadLicenceDetailActivity extends Activity {

	
	private Button zhengmian,fanmian,tijiao;
	/**
	 * Holds 1 or 2. Both slots launch the cropper with request code 1, so this field, not the
	 * request code, tells the result which slot it belongs to.
	 */
	private int witchpic=1;
	private ImageView zhengmianimg,fanmianimg,locationpic;
	private TextView submit;
	
	/**
	 * An empty string means that slot has no image yet, and submit checks exactly that. A filled
	 * value is a server-relative path that gets prefixed with StaticString.serverurl and "/".
	 */
	private String imgpath1 = "",imgpath2="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.uploadlicente_layout);
		initView();
		initListener();
	}

	private void initView(){
		zhengmian=(Button)findViewById(R.id.zhengbutton);
		fanmian=(Button)findViewById(R.id.fanbutton);
		tijiao=(Button)findViewById(R.id.tijiao);
		zhengmianimg=(ImageView)findViewById(R.id.zhengmian);
		fanmianimg=(ImageView)findViewById(R.id.fanmian);
		locationpic=(ImageView)findViewById(R.id.locationpic);
		submit=(TextView)findViewById(R.id.submit);
	}
	
	private void initListener(){

		zhengmian.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Must be set before startActivityForResult, because onActivityResult reads it
				// when the picked image comes back.
				witchpic=1;
				Intent intent=new Intent(UploadLicenceDetailActivity.this, CropLicentePictureActivity.class);
				startActivityForResult(intent, 1);
			}
		});
		
		locationpic.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		fanmian.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				witchpic=2;
				Intent intent=new Intent(UploadLicenceDetailActivity.this, CropLicentePictureActivity.class);
				startActivityForResult(intent, 1);
			}
		});
		
		tijiao.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			}
		});
		
		submit.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Both paths must be filled. For example, if only zhengmian was picked, imgpath2
				// has length 0, so a toast is shown and no request is sent.
				if(imgpath1.length() == 0 || imgpath2.length() == 0){
					Toast.makeText(UploadLicenceDetailActivity.this, "请完善您的资料", Toast.LENGTH_SHORT).show();
					return;
				}
				submitFunction();
			}
		});
	}
	
	private void submitFunction(){
		
		RequestParams params = new RequestParams();
		
		// SPUtils.get falls back to "" here, so a missing stored id is sent as an empty parameter
		// rather than omitted.
		params.put("userid", SPUtils.get(this, "userid", ""));
		// Two paths "a.jpg" and "b.jpg" are sent as the single value "a.jpg,b.jpg".
		params.put("url", imgpath1+","+imgpath2);
		params.put("carid", SPUtils.get(this, "bindcarid", ""));

		NorlaFenRestClient.post("addUserlicense.action", params, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONArray response) {
	
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {

				try {
					Log.v("znz", response.toString());
					// Only the exact string "success" opens the dialog. Any other res value falls
					// through to showing msg.
					if(response.getString("res").equals("success") ){

						new AlertDialog.Builder(UploadLicenceDetailActivity.this)
						.setTitle("感谢您的参与")
						.setMessage("您的申请资料已成功上传，工商银行的工作人员会在近期与您联系，请您保持电话畅通，祝您生活愉快！")
						.setNegativeButton("确定", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Confirming the dialog is the only path in this handler that
								// closes the activity.
								finish();
							}
						}).show();

					}else {
						Toast.makeText(UploadLicenceDetailActivity.this,response.getString("msg"),Toast.LENGTH_SHORT).show();	
					}
					
				} catch (JSONException e) {
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				// Failures are only logged, so the user sees no message.
				Log.v("znz", "获取验证码失败 statusCode ---> "+statusCode);

			}
		});

	
	
	
	
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The cropper must return result code 1. A cancelled pick (result code 0) is ignored, and
		// both paths stay as they were.
		if(requestCode == 1 && resultCode == 1){
			Bundle extras = data.getExtras();
			String imgpath = extras.getString("imgpath");
			// Picking again for the same slot overwrites the earlier path. The button label
			// changes after the first successful pick.
			if(witchpic == 1){
				imgpath1 = imgpath;
				Log.v("znz", StaticString.serverurl+ "/" + imgpath1);
				zhengmian.setText("重新上传");
				ImageLoader.getInstance().displayImage(StaticString.serverurl+ "/" + imgpath1, zhengmianimg);
			}else if(witchpic == 2){
				imgpath2 = imgpath;
			ImageLoader.getInstance().displayImage(StaticString.serverurl+ "/" + imgpath2, fanmianimg);
			fanmian.setText("重新上传");
			}
		}
	}
}
