/*
 * Robolectric test of the "my cars" screen. Picking a default car is expected to store its id and
 * type in SPUtils under "bindcarid" and "cartype". Editing a car goes through EditCarAcitity and
 * the server, and a result code of 2 makes the list reload. A fourth car is refused before any
 * screen opens.
 */
package com.norlafen.norlafen.wode;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.norlafen.norlafen.AppTest;
import com.norlafen.norlafen.R;
import com.norlafen.norlafen.utils.SPUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class WodeCheliangTest extends AppTest {

	/**
	 * Reads a stored string, or "" when the key is missing.
	 */
	String sp(String key) {
		return (String) SPUtils.get(RuntimeEnvironment.getApplication(), key, "");
	}

	@Test
	public void myCarsMarksTheDefaultChangesItAndRefusesAFourthCar() throws Exception {
		signIn("13800000001", "1234");
		final WodeCheliangActivity cheliang = start(WodeCheliangActivity.class, new Intent());
		waitUntil(() -> cheliang.chelist.size() >= 2);
		// The server may return the cars in any order, so this picks the index of the car that is
		// not 2001.
		final int second = cheliang.chelist.get(0).get("id").equals("2001") ? 1 : 0;
		cheliang.btnlist.get(second).performClick();
		waitUntil(() -> sp("bindcarid").equals(cheliang.chelist.get(second).get("id")));
		assertEquals(cheliang.chelist.get(second).get("carType"), sp("cartype"));
		// The chosen car's button is expected to show the green tick.
		assertEquals(R.drawable.yuan_duihao_green,
				shadowOf(cheliang.btnlist.get(second).getDrawable()).getCreatedFromResId());
		cheliang.btnlist.get(1 - second).performClick();
		waitUntil(() -> sp("bindcarid").equals("2001"));
		// Tapping a row opens the editor with that car's id and mileage as extras.
		cheliang.root_wodecheliang.getChildAt(1 - second).performClick();
		com.norlafen.norlafen.gongyong.EditCarAcitity edit = next(cheliang, com.norlafen.norlafen.gongyong.EditCarAcitity.class);
		assertEquals("2001", edit.getIntent().getStringExtra("id"));
		assertEquals("12000", edit.getIntent().getStringExtra("carMileage"));
		android.widget.EditText plate = (android.widget.EditText) findText(edit.getWindow().getDecorView(), "京A12345");
		plate.setText("京A54321");
		findText(edit.getWindow().getDecorView(), "保存").performClick();
		waitUntil(edit::isFinishing);
		assertEquals("京A54321", server.find("cars", "id", "2001").getString("carNum"));
		// Result code 2 is fed back so that the list reloads and shows the new plate.
		shadowOf(cheliang).receiveResult(edit.getIntent(), 2, null);
		waitUntil(() -> cheliang.chelist.size() == 2 && cheliang.chelist.toString().contains("京A54321"));
		// Car 2002 is copied under id 2999 until user 1001 owns three cars, which is the limit.
		while (server.where("cars", "userId", "1001").length() < 3) {
			server.db.getJSONArray("cars").put(new JSONObject(server.find("cars", "id", "2002").toString())
					.put("id", "2999"));
		}
		final WodeCheliangActivity full = start(WodeCheliangActivity.class, new Intent());
		waitUntil(() -> full.chelist.size() == 3);
		full.findViewById(R.id.tianjiabtn_wodecheliang).performClick();
		assertEquals("每个用户最多只能添加三辆车", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(full).getNextStartedActivity());
	}
}
