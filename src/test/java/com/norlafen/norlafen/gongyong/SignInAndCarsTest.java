/*
 * Drives the sign-in and add-a-car screens end to end against the test server held by AppTest, and
 * checks the toasts, stored preferences, push alias and tags, server records and next activity
 * that each path produces. Each test reaches LoginActivity through the home and welcome screens or
 * calls signIn first. It then clicks views and, for anything that happens after a request, waits
 * with waitUntil before asserting. Results passed between activities are fed by hand with
 * receiveResult, and preferences are read back through sp.
 */
package com.norlafen.norlafen.gongyong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.norlafen.norlafen.AppTest;
import com.norlafen.norlafen.MainActivity;
import com.norlafen.norlafen.R;
import com.norlafen.norlafen.shouye.HuanyingZhuceActivity;
import com.norlafen.norlafen.shouye.NuocheXuancheActivity;
import com.norlafen.norlafen.shouye.OneKeyCleanActivity;
import com.norlafen.norlafen.utils.DaoJiShi;
import com.norlafen.norlafen.utils.LoginHelper;
import com.norlafen.norlafen.utils.SPUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.jpush.android.api.JPushInterface;

public class SignInAndCarsTest extends AppTest {

	/**
	 * Reads a preference as a String with "" as the default, so an unset key compares equal to ""
	 * in the assertions.
	 */
	String sp(String key) {
		return (String) SPUtils.get(RuntimeEnvironment.getApplication(), key, "");
	}

	/**
	 * Reaches sign-in the way a signed-out user does: the home wash tile opens the welcome screen,
	 * and its register button opens LoginActivity. Each step takes the activity that the previous
	 * click started.
	 */
	LoginActivity openLogin() {
		MainActivity main = start(MainActivity.class, new Intent());
		main.findViewById(R.id.yijianxiche_shouye).performClick();
		HuanyingZhuceActivity welcome = next(main, HuanyingZhuceActivity.class);
		welcome.findViewById(R.id.lijizhuce).performClick();
		return next(welcome, LoginActivity.class);
	}

	@Test
	public void signInWithTheSmsCodeOpensAddCarForANewUser() throws Exception {
		final LoginActivity login = openLogin();
		final Button daojishi = (Button) login.findViewById(R.id.daojishi_btn);
		((DaoJiShi) login.findViewById(R.id.denglu_houqumima)).setAllTime(1);
		// The countdown length is cut to 1 so the test does not wait long. This first click has no
		// phone number yet, so it must be refused with the empty-phone toast.
		daojishi.performClick();
		assertEquals("电话号码不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) login.findViewById(R.id.denglu_phonenum)).setText("13900000009");
		daojishi.performClick();
		// After a valid number, the button is expected to show a countdown ("秒后") and refuse
		// clicks, then return to its original label and accept clicks once the shortened countdown
		// ends.
		waitUntil(() -> daojishi.getText().toString().contains("秒后"));
		assertFalse(daojishi.isClickable());
		waitUntil(() -> daojishi.getText().toString().equals("获取验证码"));
		assertTrue(daojishi.isClickable());
		// The server keeps the issued code on the user record under "pending"; the test waits for
		// that field and types it in as the code.
		JSONObject user = server.find("users", "account", "13900000009");
		waitUntil(() -> user.has("pending"));
		((EditText) login.findViewById(R.id.denglu_mima)).setText(user.getString("pending"));
		login.findViewById(R.id.denglu_denglubtn).performClick();
		// A new user ends with userid and code stored, bindcarid "0", the phone number as push
		// alias, and SortChepaiActivity started to add a first car.
		waitUntil(login::isFinishing);
		assertEquals(user.getString("userid"), sp("userid"));
		assertEquals("0", sp("bindcarid"));
		assertEquals("13900000009", JPushInterface.alias);
		assertEquals(user.getString("code"), sp("code"));
		assertEquals(SortChepaiActivity.class.getName(),
				shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void emptyOrWrongCodeIsRefused() throws Exception {
		final LoginActivity login = openLogin();
		// The empty-code check is made first, before any phone number is entered.
		login.findViewById(R.id.denglu_denglubtn).performClick();
		assertEquals("验证码不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) login.findViewById(R.id.denglu_phonenum)).setText("13800000001");
		((EditText) login.findViewById(R.id.denglu_mima)).setText("0000");
		login.findViewById(R.id.denglu_denglubtn).performClick();
		// A made-up code is refused while no code has been requested, the screen stays open and no
		// userid is stored.
		waitUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(login.isFinishing());
		assertEquals("", sp("userid"));
		((EditText) login.findViewById(R.id.denglu_mima)).setText("1234");
		// The toast is reset so the next wait must see a new refusal and not the one left from the
		// previous attempt.
		ShadowToast.reset();
		login.findViewById(R.id.denglu_denglubtn).performClick();
		waitUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		// Requesting a code makes the fresh "pending" value the one that is accepted.
		login.findViewById(R.id.daojishi_btn).performClick();
		JSONObject user = server.find("users", "account", "13800000001");
		waitUntil(() -> user.has("pending"));
		((EditText) login.findViewById(R.id.denglu_mima)).setText(user.optString("pending"));
		login.findViewById(R.id.denglu_denglubtn).performClick();
		waitUntil(login::isFinishing);
		// This existing user has car 2001 bound, so the car id, car type and push tags are stored
		// and no further screen is started. The countdown is stopped so it does not keep running
		// after the test.
		assertEquals("2001", sp("bindcarid"));
		assertEquals("1", sp("cartype"));
		assertTrue(JPushInterface.tags.contains("vip") && JPushInterface.tags.contains("beijing"));
		assertEquals(null, shadowOf(login).getNextStartedActivity());
		((DaoJiShi) login.findViewById(R.id.denglu_houqumima)).stop();
	}

	@Test
	public void browsingClosesTheWelcomeAndNoStoredAccountOpensSignIn() {
		// The browse button only finishes the welcome screen. A sign-in attempt with no stored
		// account is then expected to start LoginActivity from the main screen.
		MainActivity main = start(MainActivity.class, new Intent());
		main.findViewById(R.id.kuaixi_shouye).performClick();
		HuanyingZhuceActivity welcome = next(main, HuanyingZhuceActivity.class);
		welcome.findViewById(R.id.suibiankankan).performClick();
		assertTrue(welcome.isFinishing());
		LoginHelper.AttempToLogin(main, null);
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void anExpiredTokenSignsInAgainSilentlyAndRepeatsTheRequest() {
		signIn("13800000001", "1234");
		// The stored token is overwritten with one the server rejects. The car list still filling
		// and the token changing show that the request signed in again and was repeated.
		SPUtils.put(RuntimeEnvironment.getApplication(), "token", "expired");
		final NuocheXuancheActivity xuanche = start(NuocheXuancheActivity.class, new Intent());
		final LinearLayout list = (LinearLayout) xuanche.findViewById(R.id.xuanche_rootlinear);
		waitUntil(() -> list.getChildCount() >= 2);
		assertFalse("expired".equals(sp("token")));
	}

	@Test
	public void addingACarGoesThroughBrandSeriesAndForm() throws Exception {
		signIn("13800000002", "5678");
		MainActivity main = start(MainActivity.class, new Intent());
		// This user has no bound car, so the one-key wash screen is expected to start
		// QubangCheActivity without a click; the test waits for that start before taking it.
		main.findViewById(R.id.yijianxiche_shouye).performClick();
		OneKeyCleanActivity clean = next(main, OneKeyCleanActivity.class);
		waitUntil(() -> shadowOf(clean).peekNextStartedActivity() != null);
		QubangCheActivity qubang = next(clean, QubangCheActivity.class);
		findText(qubang.getWindow().getDecorView(), "去绑车").performClick();
		final SortChepaiActivity sort = next(qubang, SortChepaiActivity.class);
		// The brand list holds three "letter  name" rows. Tapping row 0 replaces the rows with
		// that brand's two series, and tapping series 1 opens the car form.
		waitUntil(() -> sort.adapter.getCount() == 3);
		assertEquals("A  奥迪", sort.adapter.getItem(0));
		assertEquals("F  丰田", sort.adapter.getItem(2));
		sort.listview.performItemClick(null, 0, 0);
		waitUntil(() -> sort.adapter.getCount() == 2 && sort.adapter.getItem(1).equals("Q5"));
		sort.listview.performItemClick(null, 1, 1);
		EditCarAcitity edit = next(sort, EditCarAcitity.class);
		edit.carNum.setText("京C11111");
		edit.carMileage.setText("0");
		findText(edit.getWindow().getDecorView(), "保存").performClick();
		waitUntil(edit::isFinishing);
		// The form finishes with result code 2, and each parent passes it up: sort also returns 2,
		// and qubang turns it into RESULT_OK.
		assertEquals(2, shadowOf(edit).getResultCode());
		assertEquals("2", sp("cartype"));
		shadowOf(sort).receiveResult(edit.getIntent(), 2, null);
		assertEquals(2, shadowOf(sort).getResultCode());
		shadowOf(qubang).receiveResult(sort.getIntent(), 2, null);
		assertEquals(Activity.RESULT_OK, shadowOf(qubang).getResultCode());
		// The saved record joins brand and series with a space ("奥迪 Q5"), has type "2" named
		// "SUV", and its id becomes bindcarid.
		JSONObject car = server.find("cars", "carNum", "京C11111");
		assertEquals("奥迪 Q5", car.getString("carName"));
		assertEquals("2", car.getString("carType"));
		assertEquals("SUV", car.getString("typeName"));
		assertEquals(car.getString("id"), sp("bindcarid"));
	}


	@Test
	public void aCarAddedAfterTheTenYuanOfferBringsItsVoucher() throws Exception {
		signIn("13800000002", "5678");
		// Opens the form directly with the brand, series id and type extras. Saving a car for this
		// user is expected to give the user card 901 as the first card on record.
		EditCarAcitity edit = start(EditCarAcitity.class, new Intent().putExtra("carName", "大众 朗逸")
				.putExtra("seriesid", "21").putExtra("cardtype", "2"));
		edit.carNum.setText("京D22222");
		edit.carMileage.setText("0");
		findText(edit.getWindow().getDecorView(), "保存").performClick();
		waitUntil(edit::isFinishing);
		assertEquals("901", server.where("cards", "userid", sp("userid")).getJSONObject(0).getString("cardid"));
	}
}
