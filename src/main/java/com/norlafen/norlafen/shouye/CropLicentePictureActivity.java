/*
 * Has no layout. It opens the system image picker when created, uploads the chosen picture under
 * the stored user id, and returns the server's path.
 */
package com.norlafen.norlafen.shouye;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.norlafen.norlafen.utils.NorlaFenRestClient;
import com.norlafen.norlafen.utils.SPUtils;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Picks a licence photo with the system picker, uploads it and finishes with result code 1 and
 * "imgpath", the server's relative path.
 */
public class CropLicentePictureActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		// Only this one request is made, so onActivityResult does not check the request code.
		startActivityForResult(intent, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelling the picker or returning no data ends the screen with the default cancelled
		// result and no imgpath.
		if (resultCode != RESULT_OK || data == null) {
			finish();
			return;
		}
		RequestParams params = new RequestParams();
		params.put("userid", SPUtils.get(this, "userid", ""));
		try {
			// The picked content is sent as the multipart part "file", always named licence.jpg
			// with type image/jpeg, whatever the picture really is.
			params.put("file", getContentResolver().openInputStream(data.getData()), "licence.jpg", "image/jpeg");
		} catch (Exception e) {
			Toast.makeText(getBaseContext(), "无法读取图片", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		NorlaFenRestClient.post("uploadImage.action", params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				Intent result = new Intent();
				result.putExtra("imgpath", response.optJSONObject("data").optString("imgpath"));
				// The result code is 1, not RESULT_OK, so callers have to check for 1.
				setResult(1, result);
				finish();
			}
		});
	}
}
