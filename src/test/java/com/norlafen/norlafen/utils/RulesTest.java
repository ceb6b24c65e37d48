/*
 * Robolectric tests of the shared helpers that the screens rely on. They cover amount formatting,
 * star ratings, the plus/minus counter, stored preferences, the rewriting of outside addresses to
 * the test server, and the sign-in check that LoginAsyncHttpResponseHandler applies to each reply.
 * Each test builds its own objects, so only the stored preferences and the server reached through
 * `server` carry state between steps.
 */
package com.norlafen.norlafen.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;

import com.norlafen.norlafen.AppTest;
import com.norlafen.norlafen.R;
import com.norlafen.norlafen.gongyong.LoginActivity;

import org.apache.http.Header;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The rules the screens rest on: amounts, stars, the counter, stored values, the address setting
 * and the sign-in check of every reply.
 */
public class RulesTest extends AppTest {

	@Test
	public void amountsHaveTwoDecimalsRoundedHalfEvenAndBadInputIsZero() {
		// Whole numbers still get two decimals, so 2 becomes "2.00".
		assertEquals("2.00", NumUtils.transfer(2));
		// 0.125 lies exactly halfway, and half-even rounding goes to the even digit, giving "0.12"
		// rather than "0.13".
		assertEquals("0.12", NumUtils.transfer(0.125));
		// Text that does not parse, and a null string, both give zero instead of throwing.
		assertEquals("0.00", NumUtils.transfer("abc"));
		assertEquals("0.00", NumUtils.transfer((String) null));
	}

	/**
	 * Returns the drawable resource id that the star view with the given id was last set from, so
	 * a test can tell a filled star from an empty one.
	 */
	int star(XingJi xingji, int id) {
		return shadowOf(((ImageView) xingji.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void starsTruncateAndOutOfRangeShowsNone() {
		XingJi xingji = new XingJi(RuntimeEnvironment.getApplication());
		// A 3.9 grade is truncated to 3, so star 3 is filled and star 4 is empty.
		xingji.setgrade(3.9f);
		assertEquals(R.drawable.shixinxing, star(xingji, R.id.pingfen_3));
		assertEquals(R.drawable.kongxinxing, star(xingji, R.id.pingfen_4));
		// A grade above five is out of range, so no star is filled, not even the first.
		xingji.setgrade(6.2f);
		assertEquals(R.drawable.kongxinxing, star(xingji, R.id.pingfen_1));
	}

	@Test
	public void theCounterNeverGoesBelowOne() {
		SmartNumPick pick = new SmartNumPick(RuntimeEnvironment.getApplication());
		// A one-element array lets the anonymous listener write a value the test can read
		// afterwards.
		final int[] told = { 0 };
		pick.setOncl(new SmartNumPick.OnNumChangeListener() {
			@Override
			public void onNumChange(int flag, int num) {
				told[0] = num;
			}
		});
		// Pressing minus at 1 keeps the text at "1" and does not call the listener, so `told`
		// stays 0.
		pick.getSub().performClick();
		assertEquals("1", pick.getTv().getText().toString());
		assertEquals(0, told[0]);
		pick.getAdd().performClick();
		pick.getAdd().performClick();
		assertEquals(3, told[0]);
		pick.getSub().performClick();
		assertEquals("2", pick.getTv().getText().toString());
		// setNum changes the value that plus counts from, so the next press reports 6 and not 3.
		pick.setNum(5);
		pick.getAdd().performClick();
		assertEquals(6, told[0]);
	}

	@Test
	public void storedValuesKeepTheDefaultsTypeAndNoCarIsZero() {
		Context context = RuntimeEnvironment.getApplication();
		// The type of the default picks the stored type, so an int default gives back an int.
		assertEquals(5, SPUtils.get(context, "count", 5));
		SPUtils.put(context, "count", 7);
		SPUtils.put(context, "name", "老王");
		assertEquals(7, SPUtils.get(context, "count", 5));
		assertEquals("老王", SPUtils.get(context, "name", ""));
		// No "bindcarid" key and a "bindcarid" of "0" both count as having no car, while any other
		// id such as "2001" counts as having one.
		assertFalse(LoginHelper.ifhascars(context));
		SPUtils.put(context, "bindcarid", "0");
		assertFalse(LoginHelper.ifhascars(context));
		SPUtils.put(context, "bindcarid", "2001");
		assertTrue(LoginHelper.ifhascars(context));
	}

	@Test
	public void theSettingPointsOutsideAddressesHereAndKeepsTheirPath() {
		// The host of an outside address is swapped for the server base, while the path and query
		// stay as they are.
		assertEquals(server.getBase() + "/wz/citys?key=K", StaticString.at("http://v.juhe.cn/wz/citys?key=K"));
		assertEquals(server.getBase() + "/chebaojianserver/", StaticString.jiekou);
	}

	@Test
	public void everyReplyIsCheckedForAnExpiredSignIn() throws Exception {
		final int[] delegated = { 0 };
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		LoginAsyncHttpResponseHandler handler = new LoginAsyncHttpResponseHandler(activity,
				new LoginAsyncHttpResponseHandler.LoginAsyncHttpResponse() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						delegated[0]++;
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					}

					@Override
					public void onLoginSuccess() {
					}
				});
		// A body that is not JSON is not passed on to the wrapped callback.
		handler.onSuccess(200, null, "not json".getBytes("UTF-8"));
		assertEquals(0, delegated[0]);
		handler.onSuccess(200, null, "{\"res\":\"success\"}".getBytes("UTF-8"));
		assertEquals(1, delegated[0]);
		// A reply with code 1000 is held back from the callback; with no stored account, it opens
		// LoginActivity instead.
		handler.onSuccess(200, null, "{\"code\":1000}".getBytes("UTF-8"));
		assertEquals(1, delegated[0]);
		Intent login = shadowOf(activity).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		// Once an account and code are stored, the same code-1000 reply takes a different path,
		// which answered() lets finish before the result is checked.
		SPUtils.put(activity, "account", "13800000001");
		SPUtils.put(activity, "code", "0000");
		handler.onSuccess(200, null, "{\"code\":1000}".getBytes("UTF-8"));
		answered();
		org.robolectric.shadows.ShadowActivity.IntentForResult refused = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(R.string.denglu, refused.requestCode);
		// The intent must not carry FLAG_ACTIVITY_NEW_TASK, because Android cancels the result of
		// a for-result launch made with that flag straight away.
		assertEquals(0, refused.intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
	}
}
