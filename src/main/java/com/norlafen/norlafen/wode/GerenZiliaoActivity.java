/*
 * Builds a picture and two text lines in code, then posts the stored userid and token to
 * getUserInfor.action. From the answer's "data" it fills the picture from "userheadimg" and the
 * two labelled lines from "nickname" and "phone".
 */
package com.norlafen.norlafen.wode;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norlafen.norlafen.R;
import com.norlafen.norlafen.utils.NorlaFenRestClient;
import com.norlafen.norlafen.utils.SPUtils;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * The user's profile.
 */
public class GerenZiliaoActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		final ImageView headpic = new ImageView(this);
		headpic.setImageResource(R.drawable.yuanxinglogo);
		final TextView nickname = new TextView(this);
		final TextView phone = new TextView(this);
		root.addView(headpic);
		root.addView(nickname);
		root.addView(phone);
		setContentView(root);
		RequestParams params = new RequestParams();
		// The stored "userid" goes under the key "user_id"; a missing stored value is sent as
		// "nothing".
		params.put("user_id", SPUtils.get(this, "userid", "nothing"));
		params.put("token", SPUtils.get(this, "token", "nothing"));
		NorlaFenRestClient.post("getUserInfor.action", params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				JSONObject data = response.optJSONObject("data");
				// Without a "data" object, the default logo and the empty texts stay.
				if (data != null) {
					ImageLoader.getInstance().displayImage(data.optString("userheadimg"), headpic);
					nickname.setText("昵称：" + data.optString("nickname"));
					phone.setText("手机号：" + data.optString("phone"));
				}
			}
		});
	}
}
