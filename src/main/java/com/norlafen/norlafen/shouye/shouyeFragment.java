/*
 * Builds the home tab. On creation it inflates the layout, sends the eight service buttons to
 * onClick, and asks the server for the events of type "1", adding each one as a tappable text row
 * in huodong_shouye. onClick starts the matching screen and, for the one-key, kuaixi, jingxi and
 * package buttons, first checks sign-in with LoginHelper.pretestDenglu. The violation button
 * builds a query dialog in weizhangchaxun, which fills its city spinner from a city-list request.
 * The same cities are kept, in the same order, in citylist, so a spinner position picks the city's
 * JSON object.
 */
package com.norlafen.norlafen.shouye;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.norlafen.norlafen.R;
import com.norlafen.norlafen.utils.LoginHelper;
import com.norlafen.norlafen.utils.NorlaFenRestClient;
import com.norlafen.norlafen.utils.SerializableMap;
import com.norlafen.norlafen.utils.StaticString;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * The home tab: the current events and a button for each home service.
 */
public class shouyeFragment extends Fragment implements View.OnClickListener {
	/**
	 * Holds the event rows; it is cleared and refilled on each event answer that parses.
	 */
	LinearLayout huodong_shouye;
	/**
	 * Holds the city objects in the order their names went into the dialog's spinner adapter, so
	 * spinner position i matches citylist.get(i); the query button reads it and each city-list
	 * answer resets it.
	 */
	ArrayList<JSONObject> citylist = new ArrayList<JSONObject>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.shouye_layout, container, false);
		huodong_shouye = (LinearLayout) view.findViewById(R.id.huodong_shouye);
		// All eight buttons share this fragment as listener; onClick has no default case, so an id
		// added here without a case does nothing.
		int[] ids = { R.id.yijianxiche_shouye, R.id.kuaixi_shouye, R.id.jingxi_shouye, R.id.chaozhitaocan_shouye,
				R.id.nuoche_shouye, R.id.jiuyuan_shouye, R.id.weizhang_shouye, R.id.yiyuanxiche_shouye };
		for (int id : ids) {
			view.findViewById(id).setOnClickListener(this);
		}
		// Runs each time the view is created, so a recreated view fetches the events again; the
		// rows arrive after onCreateView has returned.
		getHuodong();
		return view;
	}

	/**
	 * Lists the current events; each opens XianshiHongbaoActivity with its fields as "map".
	 */
	void getHuodong() {
		RequestParams params = new RequestParams();
		// Type "1" selects the home events; DuihuanAdActivity asks the same action with "5".
		params.put("type", "1");
		NorlaFenRestClient.post("getAdvertisement.action", params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					JSONArray data = response.getJSONArray("data");
					// Runs only after "data" has parsed, so an answer without it leaves the
					// earlier rows in place.
					huodong_shouye.removeAllViews();
					for (int i = 0; i < data.length(); i++) {
						// Declared inside the loop and final, so each row's listener captures its
						// own item.
						final JSONObject item = data.getJSONObject(i);
						TextView view = new TextView(getActivity());
						view.setPadding(20, 20, 20, 20);
						// getString throws for an item without "title", which ends the loop
						// through the catch and keeps the rows added so far.
						view.setText(item.getString("title"));
						view.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Copies every key with opt, so each value keeps its JSON type,
								// and the whole item travels as the "map" extra.
								HashMap<String, Object> map = new HashMap<String, Object>();
								for (Iterator<String> keys = item.keys(); keys.hasNext();) {
									String key = keys.next();
									map.put(key, item.opt(key));
								}
								SerializableMap serializableMap = new SerializableMap();
								serializableMap.setMap(map);
								Intent intent = new Intent(getActivity(), XianshiHongbaoActivity.class);
								intent.putExtra("map", serializableMap);
								// optString gives "" for a missing key, so the next screen always
								// receives these three string extras.
								intent.putExtra("type", item.optString("type"));
								intent.putExtra("url", item.optString("url"));
								intent.putExtra("title", item.optString("title"));
								startActivity(intent);
							}
						});
						huodong_shouye.addView(view);
					}
				} catch (Exception e) {
					// A parse failure only prints the trace.
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.yijianxiche_shouye:
			// The screen starts only when pretestDenglu returns true.
			if (LoginHelper.pretestDenglu(getActivity())) {
				startActivity(new Intent(getActivity(), OneKeyCleanActivity.class));
			}
			break;
		case R.id.kuaixi_shouye:
		case R.id.jingxi_shouye:
			if (LoginHelper.pretestDenglu(getActivity())) {
				Intent intent = new Intent(getActivity(), YuyueXicheActivity.class);
				// One screen serves both buttons: "goodstype" is "1" for kuaixi_shouye and "2" for
				// jingxi_shouye.
				intent.putExtra("goodstype", v.getId() == R.id.kuaixi_shouye ? "1" : "2");
				startActivity(intent);
			}
			break;
		case R.id.chaozhitaocan_shouye:
			if (LoginHelper.pretestDenglu(getActivity())) {
				startActivity(new Intent(getActivity(), ChaozhiTaocanActivity.class));
			}
			break;
		// The nuoche, jiuyuan and yiyuanxiche buttons open their screens without a sign-in check.
		case R.id.nuoche_shouye:
			startActivity(new Intent(getActivity(), NuocheFuwuActivity.class));
			break;
		case R.id.jiuyuan_shouye:
			startActivity(new Intent(getActivity(), MianfeiJiuyuanActivity.class));
			break;
		case R.id.weizhang_shouye:
			weizhangchaxun();
			break;
		case R.id.yiyuanxiche_shouye:
			startActivity(new Intent(getActivity(), YiyuanxicheAdpageActivity.class));
			break;
		}
	}

	/**
	 * The violation query form: plate, frame number and city; a city asks for the last "classno"
	 * digits of the frame number.
	 */
	void weizhangchaxun() {
		// The form is built in code and the dialog is shown at once, so the spinner stays empty
		// until the city list arrives.
		LinearLayout form = new LinearLayout(getActivity());
		form.setOrientation(LinearLayout.VERTICAL);
		final EditText carnum = new EditText(getActivity());
		carnum.setHint("车牌号");
		final EditText classnum = new EditText(getActivity());
		classnum.setHint("车架号");
		final Spinner city = new Spinner(getActivity());
		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_spinner_item);
		city.setAdapter(adapter);
		form.addView(carnum);
		form.addView(classnum);
		form.addView(city);
		// Each key of the answer's "result" holds a "citys" array, and every city is appended to
		// citylist and the adapter in the same step, which keeps their positions aligned.
		NorlaFenRestClient.getdirecturl(StaticString.juhecitylistapi, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					JSONObject result = response.getJSONObject("result");
					// Clearing keeps cities from an earlier opening out of citylist; the adapter
					// is new on each opening.
					citylist.clear();
					for (Iterator<String> keys = result.keys(); keys.hasNext();) {
						JSONArray citys = result.getJSONObject(keys.next()).getJSONArray("citys");
						for (int i = 0; i < citys.length(); i++) {
							citylist.add(citys.getJSONObject(i));
							adapter.add(citys.getJSONObject(i).getString("city_name"));
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		new AlertDialog.Builder(getActivity()).setTitle("违章查询").setView(form)
				.setPositiveButton("查询", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The position is negative while the spinner has no items, for example
						// before the city list arrives; returning shows the toast, and the dialog
						// still closes as the positive button's default.
						if (city.getSelectedItemPosition() < 0) {
							Toast.makeText(getActivity(), "请选择城市", Toast.LENGTH_SHORT).show();
							return;
						}
						JSONObject chosen = citylist.get(city.getSelectedItemPosition());
						String frame = classnum.getText().toString();
						// optInt gives 0 when the city has no "classno".
						int classno = chosen.optInt("classno");
						Intent intent = new Intent(getActivity(), WeizhangjieguoActivity.class);
						intent.putExtra("carnum", carnum.getText().toString());
						intent.putExtra("citycode", chosen.optString("city_code"));
						// Keeps the last classno characters. For "ABC123456" (9 characters) with
						// classno 6, substring(3) gives "123456". With classno 0 the result is
						// empty, and when classno exceeds the length, Math.max keeps the start at
						// 0 and the whole entry is sent.
						intent.putExtra("classnum", frame.substring(Math.max(0, frame.length() - classno)));
						startActivity(intent);
					}
				}).show();
	}
}
