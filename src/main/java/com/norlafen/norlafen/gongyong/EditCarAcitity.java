/*
 * Builds the car form in code, and each field starts with the intent extra that has the same key.
 * save() checks the plate and mileage, then posts either the id alone or the catalogue fields from
 * the intent. On success it stores the returned bindcarid and cartype so later screens can read
 * them.
 */
package com.norlafen.norlafen.gongyong;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norlafen.norlafen.utils.NorlaFenRestClient;
import com.norlafen.norlafen.utils.SPUtils;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * The car form. With an "id" extra it edits that car, without it adds one; the server sets the
 * car's type. A save finishes it with result code 2.
 */
public class EditCarAcitity extends Activity {
	EditText carNum, carFrameNumber, carMileage, carBuyTime;
	/**
	 * A null id means the form adds a car; a non-null id means it edits that car.
	 */
	String id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		id = getIntent().getStringExtra("id");
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		TextView carName = new TextView(this);
		carName.setText(getIntent().getStringExtra("carName"));
		root.addView(carName);
		carNum = field(root, "carNum", "车牌号");
		carFrameNumber = field(root, "carFrameNumber", "车架号");
		carMileage = field(root, "carMileage", "行驶里程");
		carBuyTime = field(root, "carBuyTime", "购车时间");
		Button baocun = new Button(this);
		baocun.setText("保存");
		baocun.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
		root.addView(baocun);
		setContentView(root);
	}

	/**
	 * Gives the new field the hint and fills it from the extra named by key; a missing extra
	 * leaves the field empty.
	 */
	EditText field(LinearLayout root, String key, String hint) {
		EditText edit = new EditText(this);
		edit.setHint(hint);
		edit.setText(getIntent().getStringExtra(key));
		root.addView(edit);
		return edit;
	}

	void save() {
		// A plate is required, and the mileage must be digits with an optional decimal part:
		// "12000" and "1.5" pass, while "", "1." and "-3" are rejected. The frame number and
		// purchase date are not checked.
		if (carNum.getText().toString().isEmpty() || !carMileage.getText().toString().matches("[0-9]+(\\.[0-9]+)?")) {
			Toast.makeText(this, "请完善您的资料", Toast.LENGTH_SHORT).show();
			return;
		}
		RequestParams params = new RequestParams();
		params.put("user_id", SPUtils.get(this, "userid", ""));
		params.put("token", SPUtils.get(this, "token", ""));
		params.put("carNum", carNum.getText().toString());
		params.put("carFrameNumber", carFrameNumber.getText().toString());
		params.put("carMileage", carMileage.getText().toString());
		params.put("carBuyTime", carBuyTime.getText().toString());
		// An edit sends only the car id with the fields; an add instead sends the name, logo,
		// series and card type that SortChepaiActivity put on the intent.
		if (id != null) {
			params.put("id", id);
		} else {
			params.put("carName", getIntent().getStringExtra("carName"));
			params.put("carImg", getIntent().getStringExtra("carImg"));
			params.put("seriesid", getIntent().getStringExtra("seriesid"));
			params.put("cardtype", getIntent().getStringExtra("cardtype"));
		}
		NorlaFenRestClient.post(id != null ? "editCar.action" : "addCar.action", params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					// On success the returned ids replace the stored ones and result code 2 is
					// set, which SortChepaiActivity waits for. Any other reply shows the server's
					// msg, and a response with missing keys is only logged while the form stays
					// open.
					if (response.getString("res").equals("success")) {
						JSONObject data = response.getJSONObject("data");
						SPUtils.put(getBaseContext(), "bindcarid", data.getString("bindcarid"));
						SPUtils.put(getBaseContext(), "cartype", data.getString("cartype"));
						setResult(2);
						finish();
					} else {
						Toast.makeText(getBaseContext(), response.getString("msg"), Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
}
