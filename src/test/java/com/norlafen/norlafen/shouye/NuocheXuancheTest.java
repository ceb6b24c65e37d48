/*
 * Checks the car picker: which car starts marked, how a tap moves the mark and what confirm
 * returns, the refusal when the user has no car, and reloading after a car is added. Each test
 * signs in as a user with known server cars and waits for the row list before acting.
 */
package com.norlafen.norlafen.shouye;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.LinearLayout;

import com.norlafen.norlafen.AppTest;
import com.norlafen.norlafen.R;

import org.junit.Test;

public class NuocheXuancheTest extends AppTest {
	@Test
	public void pickingACarMovesTheMarkAndReturnsItsFields() {
		signIn("13800000001", "1234");
		final NuocheXuancheActivity xuanche = start(NuocheXuancheActivity.class, new Intent());
		final LinearLayout list = (LinearLayout) xuanche.findViewById(R.id.xuanche_rootlinear);
		waitUntil(() -> list.getChildCount() >= 2);
		// other is the index of the car that is not 2001. For example, if row 0 is "2001", other =
		// 1 and nowchoice must be 0, so the bound car starts marked.
		int other = xuanche.chelist.get(0).get("id").equals("2001") ? 1 : 0;
		assertEquals(1 - other, xuanche.nowchoice);
		list.getChildAt(other).performClick();
		// The tapped row's icon switches to the green check, and the other row's icon switches to
		// grey.
		assertEquals(R.drawable.yuan_duihao_green, shadowOf(xuanche.tulist.get(other).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.yuan_hui, shadowOf(xuanche.tulist.get(1 - other).getDrawable()).getCreatedFromResId());
		xuanche.findViewById(R.id.confirmbutton).performClick();
		Intent data = shadowOf(xuanche).getResultIntent();
		assertEquals(Activity.RESULT_OK, shadowOf(xuanche).getResultCode());
		assertEquals(xuanche.chelist.get(other).get("carNum"), data.getStringExtra("carNum"));
		assertEquals(xuanche.chelist.get(other).get("typeName"), data.getStringExtra("typeName"));
	}

	@Test
	public void confirmingWithoutACarSaysSoAndStays() throws Exception {
		signIn("13800000002", "5678");
		NuocheXuancheActivity xuanche = start(NuocheXuancheActivity.class, new Intent());
		// This user has no cars, so confirm must toast and keep the picker open.
		answered();
		xuanche.findViewById(R.id.confirmbutton).performClick();
		assertEquals("您还没有绑定服务车辆", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		assertEquals(false, xuanche.isFinishing());
	}

	@Test
	public void itsAddCarRowAddsOneAndTheListReloads() throws Exception {
		signIn("13800000001", "1234");
		final NuocheXuancheActivity xuanche = start(NuocheXuancheActivity.class, new Intent());
		final LinearLayout list = (LinearLayout) xuanche.findViewById(R.id.xuanche_rootlinear);
		waitUntil(() -> list.getChildCount() == 2);
		xuanche.findViewById(R.id.weixinline).performClick();
		Intent add = shadowOf(xuanche).getNextStartedActivity();
		assertEquals(com.norlafen.norlafen.gongyong.SortChepaiActivity.class.getName(), add.getComponent().getClassName());
		// The server gets a copy of car 2002 under id 2003. Result code 2 from the add screen
		// makes the list reload to three rows.
		server.db.getJSONArray("cars").put(new org.json.JSONObject(server.find("cars", "id", "2002").toString()).put("id", "2003"));
		shadowOf(xuanche).receiveResult(add, 2, null);
		waitUntil(() -> list.getChildCount() == 3);
	}
}
