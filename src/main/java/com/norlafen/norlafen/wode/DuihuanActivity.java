/*
 * Redeems a typed code. The button refuses an empty code, or else posts it with the stored userid,
 * token and bindcarid to exchangeCard.action. It then toasts the server's "msg". Only when "res"
 * is "success" does it set result code 1 and finish.
 */
package com.norlafen.norlafen.wode;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.norlafen.norlafen.utils.NorlaFenRestClient;
import com.norlafen.norlafen.utils.SPUtils;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Redeems a code for a voucher; success finishes with result code 1.
 */
public class DuihuanActivity extends Activity {
	EditText duihuanma;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		duihuanma = new EditText(this);
		duihuanma.setHint("兑换码");
		Button duihuan = new Button(this);
		duihuan.setText("兑换");
		duihuan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				duihuan();
			}
		});
		root.addView(duihuanma);
		root.addView(duihuan);
		setContentView(root);
	}

	void duihuan() {
		// The check happens before any request is built.
		if (duihuanma.getText().toString().length() == 0) {
			Toast.makeText(getBaseContext(), "请输入兑换码", Toast.LENGTH_SHORT).show();
			return;
		}
		RequestParams params = new RequestParams();
		// A value that was never stored is sent as an empty string.
		params.put("userid", SPUtils.get(this, "userid", ""));
		params.put("token", SPUtils.get(this, "token", ""));
		params.put("carid", SPUtils.get(this, "bindcarid", ""));
		params.put("code", duihuanma.getText().toString());
		NorlaFenRestClient.post("exchangeCard.action", params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				// The message shows for success and failure alike; a failed answer leaves the
				// screen open for another try.
				Toast.makeText(getBaseContext(), response.optString("msg"), Toast.LENGTH_SHORT).show();
				if ("success".equals(response.optString("res"))) {
					setResult(1);
					finish();
				}
			}
		});
	}
}
