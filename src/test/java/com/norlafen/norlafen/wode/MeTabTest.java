/*
 * Robolectric tests of the "me" tab and the screens it opens: the signed-in header and order
 * counts, coupons, favourites, pushed messages, code redemption, sharing and the profile. Most
 * tests sign in first and then start an activity. Data loaded from `server` arrives
 * asynchronously, so tests poll with waitUntil before they assert. Some tests change the server's
 * records while they run, to check that a refresh or a further load picks up the change.
 */
package com.norlafen.norlafen.wode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.norlafen.norlafen.AppTest;
import com.norlafen.norlafen.MainActivity;
import com.norlafen.norlafen.R;
import com.norlafen.norlafen.gongyong.WebViewActivity;
import com.norlafen.norlafen.shouye.HuanyingZhuceActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.jpush.android.api.JPushInterface;

public class MeTabTest extends AppTest {

	@Test
	public void meTabShowsNameAndCountsAndOpensRowsBehindSignIn() throws Exception {
		// When nobody is signed in, tapping an order row opens HuanyingZhuceActivity and not the
		// orders list.
		MainActivity signedOut = start(MainActivity.class, new Intent());
		signedOut.findViewById(R.id.wode_tab).performClick();
		signedOut.findViewById(R.id.daifuwu_btn_wode).performClick();
		assertEquals(HuanyingZhuceActivity.class.getName(), shadowOf(signedOut).getNextStartedActivity().getComponent().getClassName());
		signIn("13800000001", "1234");
		final MainActivity main = start(MainActivity.class, new Intent());
		main.findViewById(R.id.wode_tab).performClick();
		// The name and counts are filled in after the reply arrives, so the first check waits; the
		// counts that follow come from the same load.
		waitUntil(() -> ((TextView) main.findViewById(R.id.gerenziliao_wode)).getText().toString().equals("老王"));
		waitUntil(() -> ((TextView) main.findViewById(R.id.daipingjia_wode)).getText().toString().equals("2"));
		assertEquals("3", ((TextView) main.findViewById(R.id.daifuwu_wode)).getText().toString());
		assertEquals("1", ((TextView) main.findViewById(R.id.yiwancheng_wode)).getText().toString());
		main.findViewById(R.id.daipingjia_btn_wode).performClick();
		Intent orders = shadowOf(main).getNextStartedActivity();
		// The to-rate row passes choice "2", and DingdanActivity turns that into pager page 1.
		assertEquals("2", orders.getStringExtra("choice"));
		DingdanActivity dingdan = start(DingdanActivity.class, orders);
		assertEquals(1, ((android.support.v4.view.ViewPager) dingdan.findViewById(R.id.pager)).getCurrentItem());
		main.findViewById(R.id.duihuan_line).performClick();
		assertEquals(DuihuanActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// The nickname is changed on the server so that the refresh below can be seen to reload
		// it.
		server.find("users", "userid", "1001").put("nickname", "王师傅");
		// SwipeRefreshLayout has no public way to fire its refresh listener, so the listener is
		// read from the private field and called directly.
		java.lang.reflect.Field listener = android.support.v4.widget.SwipeRefreshLayout.class.getDeclaredField("mListener");
		listener.setAccessible(true);
		((android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener) listener.get(main.findViewById(R.id.swipe_refresh_layout)))
				.onRefresh();
		waitUntil(() -> ((TextView) main.findViewById(R.id.gerenziliao_wode)).getText().toString().equals("王师傅"));
	}

	@Test
	public void redeemWithoutABoundCarShowsTheNotice() {
		signIn("13800000002", "5678");
		MainActivity main = start(MainActivity.class, new Intent());
		main.findViewById(R.id.wode_tab).performClick();
		main.findViewById(R.id.duihuan_line).performClick();
		assertTrue(shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
				.contains("您还没有绑定服务车辆"));
		assertEquals(null, shadowOf(main).getNextStartedActivity());
	}

	/**
	 * Finds the coupon fragment for one tab by its `number` and returns its list. It returns null
	 * while that fragment has not been created yet, which is why callers check for null before
	 * they use it.
	 */
	static ListView page(WodeHongbaoActivity activity, String number) {
		for (android.support.v4.app.Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
			if (fragment instanceof WodeHongbaoFragment && ((WodeHongbaoFragment) fragment).number.equals(number)) {
				return (ListView) fragment.getView().findViewById(R.id.zListView);
			}
		}
		return null;
	}

	@Test
	public void couponTabsListEachStateAsHongBaoViews() {
		signIn("13800000001", "1234");
		final WodeHongbaoActivity hongbao = start(WodeHongbaoActivity.class, new Intent());
		// Tab "0" is expected to list four coupons, and the first row shows a price of "￥10".
		waitUntil(() -> page(hongbao, "0") != null && page(hongbao, "0").getAdapter().getCount() == 4);
		ListView unused = page(hongbao, "0");
		HongBao first = (HongBao) unused.getAdapter().getView(0, null, unused).findViewById(R.id.hongbao);
		assertEquals("￥10", first.price.getText().toString());
		// The second tab maps to fragment number "1", whose single row shows when the coupon was
		// used.
		hongbao.findViewById(R.id.tv_tab2).performClick();
		waitUntil(() -> page(hongbao, "1") != null && page(hongbao, "1").getAdapter().getCount() == 1);
		ListView used = page(hongbao, "1");
		assertEquals("使用时间：2023-06-01 10:00:00", ((TextView) used.getAdapter().getView(0, null, used)
				.findViewById(R.id.youxiaoqi_hongbao)).getText().toString());
		// Scrolling to page 1 with offset 0 moves the tab underline by one third of the screen
		// width, for example 360 px on a 1080 px screen, and colours the second tab's text as
		// selected.
		hongbao.onPageScrolled(1, 0f, 0);
		float[] line = new float[9];
		((android.widget.ImageView) hongbao.findViewById(R.id.tabLine)).getImageMatrix().getValues(line);
		android.util.DisplayMetrics dm = new android.util.DisplayMetrics();
		hongbao.getWindowManager().getDefaultDisplay().getMetrics(dm);
		assertEquals(dm.widthPixels / 3, (int) line[android.graphics.Matrix.MTRANS_X]);
		assertEquals(hongbao.getResources().getColor(R.color.tab_text_selected),
				((TextView) hongbao.findViewById(R.id.tv_tab2)).getCurrentTextColor());
	}

	@Test
	public void timedOutCouponPagesStopTheirSpinnerAndLoadMoreAfterwards() throws Exception {
		signIn("13800000001", "1234");
		for (int i = 0; i < 3; i++) {
			// Three copies of card 4001 are added with ids 410, 411 and 412, so tab "0" has seven
			// coupons: the first load shows six and the seventh comes only from loading more.
			server.db.getJSONArray("cards").put(new JSONObject(server.find("cards", "id", "4001").toString()).put("id", "41" + i));
		}
		// When the page is opened offline, its spinner must be stopped rather than left running.
		assertEquals(false, ((SwipeRefreshLayout) page(startOffline(WodeHongbaoActivity.class), "0").getParent()).isRefreshing());
		final WodeHongbaoActivity hongbao = start(WodeHongbaoActivity.class, new Intent());
		waitUntil(() -> page(hongbao, "0") != null && page(hongbao, "0").getAdapter().getCount() == 6);
		scrollToEndAfterATimeout((android.view.View) page(hongbao, "0").getParent(), page(hongbao, "0"));
		waitUntil(() -> page(hongbao, "0").getAdapter().getCount() == 7);
	}

	@Test
	public void favouritesCountWhatWasLoadedAndLoadMore() throws Exception {
		signIn("13800000001", "1234");
		// The same offline check runs for favourites, before the online page loads six rows and
		// then a seventh, whose cardid is "307".
		assertEquals(false, ((SwipeRefreshLayout) startOffline(WodeShoucangActivity.class).findViewById(R.id.swipe_layout))
				.isRefreshing());
		WodeShoucangActivity shoucang = start(WodeShoucangActivity.class, new Intent());
		final ListView list = (ListView) shoucang.findViewById(R.id.zListView);
		waitUntil(() -> list.getAdapter().getCount() == 6);
		scrollToEndAfterATimeout(shoucang.findViewById(R.id.swipe_layout), list);
		waitUntil(() -> list.getAdapter().getCount() == 7);
		assertEquals("307", ((java.util.HashMap<?, ?>) list.getAdapter().getItem(6)).get("cardid"));
	}

	@Test
	public void aPushedMessageIsSavedListedAndOpensItsPage() {
		signIn("13800000001", "1234");
		// With no saved messages, the page shows the empty-list toast.
		WodeXiaoxiActivity empty = start(WodeXiaoxiActivity.class, new Intent());
		assertEquals("暂无消息", ShadowToast.getTextOfLatestToast());
		// The broadcast is sent only to this app's package, so the app's own receiver gets it and
		// can save the message.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName())
				.putExtra(JPushInterface.EXTRA_TITLE, "红包到账").putExtra(JPushInterface.EXTRA_MESSAGE, "送您一个红包")
				.putExtra(JPushInterface.EXTRA_EXTRA, "{\"messagetype\":\"1,901\"}"));
		waitUntil(() -> true);
		final WodeXiaoxiActivity xiaoxi = start(WodeXiaoxiActivity.class, new Intent());
		final ListView list = (ListView) xiaoxi.findViewById(R.id.zListView);
		waitUntil(() -> list.getAdapter().getCount() == 1);
		assertTrue(((WodeXiaoxiAdapter) list.getAdapter()).getXiaoxilist().get(0).getMsg().equals("送您一个红包"));
		list.performItemClick(null, 0, 0);
		Intent page = shadowOf(xiaoxi).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
		// The number after the comma in messagetype "1,901" becomes the cardid of the page that
		// opens.
		assertTrue(page.getStringExtra("url").endsWith("mobile/packet.jsp?cardid=901"));
	}

	@Test
	public void redeemingACodeGivesTheVoucherOnce() throws Exception {
		signIn("13800000001", "1234");
		final DuihuanActivity duihuan = start(DuihuanActivity.class, new Intent());
		// An empty code is refused with a toast and nothing is sent.
		duihuan.duihuan();
		assertEquals("请输入兑换码", ShadowToast.getTextOfLatestToast());
		duihuan.duihuanma.setText("ETC2024");
		duihuan.duihuan();
		// A valid code finishes the page with result code 1; the same code used again is refused,
		// so the server is expected to mark it as used.
		waitUntil(duihuan::isFinishing);
		assertEquals(1, shadowOf(duihuan).getResultCode());
		final DuihuanActivity again = start(DuihuanActivity.class, new Intent());
		again.duihuanma.setText("ETC2024");
		again.duihuan();
		waitUntil(() -> "兑换码无效或已被使用".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void shareHandsTheTextToTheShareSheet() {
		OnekeyShareActivity share = start(OnekeyShareActivity.class, new Intent());
		Intent chooser = shadowOf(share).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The share sheet wraps the real intent in EXTRA_INTENT, and its EXTRA_TEXT carries the
		// share text.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("车保健"));
	}

	@Test
	public void messagesShowTheNewestTenThenTenMoreAndTheChatPage() {
		// Twelve messages are saved, dated on days 10 to 21, each with messagetype "3".
		for (int i = 10; i < 22; i++) {
			com.norlafen.norlafen.model.XiaoXi xiaoxi = new com.norlafen.norlafen.model.XiaoXi();
			xiaoxi.setTitle("消息" + i);
			xiaoxi.setMsg("内容" + i);
			xiaoxi.setDate("2024-05-" + i + " 10:00:00");
			xiaoxi.setExtra("{\"messagetype\":\"3\"}");
			xiaoxi.save();
		}
		// The account is set directly, because the chat page URL is built from it.
		com.norlafen.norlafen.utils.SPUtils.put(RuntimeEnvironment.getApplication(), "account", "13800000001");
		WodeXiaoxiActivity xiaoxi = start(WodeXiaoxiActivity.class, new Intent());
		ListView list = (ListView) xiaoxi.findViewById(R.id.zListView);
		// Only the newest ten are shown at first, newest first, so the top row is message 21;
		// scrolling to the end adds the last two, which ends with message 10.
		assertEquals(10, list.getAdapter().getCount());
		assertEquals("消息21", ((WodeXiaoxiAdapter) list.getAdapter()).getXiaoxilist().get(0).getTitle());
		scrollToEnd(xiaoxi.findViewById(R.id.swipe_layout), list);
		waitUntil(() -> list.getAdapter().getCount() == 12);
		assertEquals("消息10", ((WodeXiaoxiAdapter) list.getAdapter()).getXiaoxilist().get(11).getTitle());
		// A type-3 message opens the chat page, whose username is the stored account.
		list.performItemClick(null, 0, 0);
		Intent chat = shadowOf(xiaoxi).getNextStartedActivity();
		assertEquals("挪车服务", chat.getStringExtra("title"));
		assertTrue(chat.getStringExtra("url").endsWith("nuochepages/hostchat.jsp?username=13800000001"));
	}

	@Test
	public void profileShowsTheUser() {
		signIn("13800000001", "1234");
		final GerenZiliaoActivity profile = start(GerenZiliaoActivity.class, new Intent());
		waitUntil(() -> findText(profile.getWindow().getDecorView(), "昵称：老王") != null);
		assertTrue(findText(profile.getWindow().getDecorView(), "手机号：13800000001") != null);
	}
}
