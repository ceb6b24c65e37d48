/*
 * Drives the order screens against the stub server, signed in as the seeded user: the orders tab
 * list with load-more, DingdanActivity after a recreate, the order detail, the code screen, rating
 * and the back-to-home screen. Some tests change server.db before starting a screen, so the app
 * reads the changed data; AppTest reseeds before each test. waitUntil and answered let the
 * asynchronous answers land before the assertions.
 */
package com.norlafen.norlafen.dingdan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.norlafen.norlafen.AppTest;
import com.norlafen.norlafen.MainActivity;
import com.norlafen.norlafen.R;
import com.norlafen.norlafen.shouye.YuyueXicheActivity;
import com.norlafen.norlafen.utils.Pingfen;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class OrdersTest extends AppTest {

	static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Returns the view of the list page whose number is "1" among the child fragments of the
	 * fragment tagged "dingdan". It is null until the pager has created that page, so callers wait
	 * on it.
	 */
	static android.view.View page(MainActivity main) {
		java.util.List<android.support.v4.app.Fragment> pages = main.getSupportFragmentManager().findFragmentByTag("dingdan")
				.getChildFragmentManager().getFragments();
		// getFragments can return null before any child fragment is added, so null is treated as
		// empty.
		for (android.support.v4.app.Fragment fragment : pages == null ? java.util.Collections.<android.support.v4.app.Fragment>emptyList() : pages) {
			if (fragment instanceof daingdanListFragment && ((daingdanListFragment) fragment).number.equals("1")) {
				return fragment.getView();
			}
		}
		return null;
	}

	@Test
	public void ordersTabListsPendingOrdersLoadsMoreAndOpensOneWithoutAStoreToTheStoreChoice() throws Exception {
		signIn("13800000001", "1234");
		// Adds six copies of order 5002 with ids 610 to 615 and numbers NO610 to NO615. Each is
		// copied through its JSON text, so the seed object keeps its values.
		for (int i = 0; i < 6; i++) {
			server.db.getJSONArray("orders").put(new JSONObject(server.find("orders", "orders_id", "5002").toString())
					.put("orders_id", "61" + i).put("order_number", "NO61" + i));
		}
		final MainActivity main = start(MainActivity.class, new Intent());
		main.findViewById(R.id.dingdan_tab).performClick();
		waitUntil(() -> page(main) != null);
		android.view.View page = page(main);
		final ListView list = (ListView) page.findViewById(R.id.zListView);
		// The first page holds 6 rows. After a timed-out load-more and a second one, there are 9
		// rows, so the failed attempt must leave loading cleared for the second scroll to load.
		waitUntil(() -> list.getAdapter().getCount() == 6);
		scrollToEndAfterATimeout(page.findViewById(R.id.swipe_layout), list);
		waitUntil(() -> list.getAdapter().getCount() == 9);
		// Row 8, the last of nine, opens the detail of NO5001 with the type 2 icon address.
		tap(list, 8);
		final DingdanXiangqingActivity detail = next(main, DingdanXiangqingActivity.class);
		assertEquals(server.getBase() + "/img/type2.png", detail.getIntent().getStringExtra("ordericonurl"));
		waitUntil(() -> text(detail, R.id.dingdan_haoma).equals("NO5001"));
		// For this order, dingdan_yanzheng offers the store choice, and its click opens
		// YuyueXicheActivity with the order number as "order_id".
		assertEquals("选择空闲服务商家", text(detail, R.id.dingdan_yanzheng));
		detail.findViewById(R.id.dingdan_yanzheng).performClick();
		assertEquals("NO5001", next(detail, YuyueXicheActivity.class).getIntent().getStringExtra("order_id"));
	}

	@Test
	public void theOrdersScreenShowsItsRowsAgainAfterATurn() {
		signIn("13800000001", "1234");
		// Recreating right after setup checks that the new instance shows its rows again, found by
		// NO5005 under the pager.
		final com.norlafen.norlafen.wode.DingdanActivity orders = org.robolectric.Robolectric
				.buildActivity(com.norlafen.norlafen.wode.DingdanActivity.class, new Intent().putExtra("choice", "1")).setup()
				.recreate().get();
		waitUntil(() -> findText(orders.findViewById(R.id.pager), "NO5005") != null);
	}

	@Test
	public void detailFillsTheOrderAndLeadsToTheCode() throws Exception {
		signIn("13800000001", "1234");
		final DingdanXiangqingActivity detail = start(DingdanXiangqingActivity.class,
				new Intent().putExtra("orders_id", "5002").putExtra("order_number", "NO5002").putExtra("order_state", "2"));
		waitUntil(() -> text(detail, R.id.dingdan_haoma).equals("NO5002"));
		assertEquals("￥25.00", text(detail, R.id.dingdan_heji));
		assertEquals("车保健朝阳店", text(detail, R.id.dingdan_fuwumendian));
		assertEquals(1, ((android.widget.LinearLayout) detail.findViewById(R.id.tehuilist)).getChildCount());
		// A second getInfo, once answered, still leaves one child in tehuilist, so a refill
		// replaces the rows and does not append to them.
		detail.getInfo();
		answered();
		assertEquals(1, ((android.widget.LinearLayout) detail.findViewById(R.id.tehuilist)).getChildCount());
		// For order_state "2", dingdan_daifuwu_image shows R.drawable.selected, and the button
		// leads to YanzhengmaActivity.
		assertEquals(R.drawable.selected, shadowOf(((android.widget.ImageView) detail.findViewById(R.id.dingdan_daifuwu_image))
				.getDrawable()).getCreatedFromResId());
		detail.findViewById(R.id.dingdan_yanzheng).performClick();
		assertNotNull(next(detail, YanzhengmaActivity.class));
		// For an order in state "5", the button shows the thank-you text and finishes the detail.
		final DingdanXiangqingActivity rated = start(DingdanXiangqingActivity.class,
				new Intent().putExtra("orders_id", "5004").putExtra("order_number", "NO5004").putExtra("order_state", "5"));
		waitUntil(() -> text(rated, R.id.dingdan_yanzheng).equals("感谢您的使用，返回我的订单"));
		rated.findViewById(R.id.dingdan_yanzheng).performClick();
		assertTrue(rated.isFinishing());
	}

	@Test
	public void theCodeScreenOpensRatingOnlyForAVerifiedOrder() {
		signIn("13800000001", "1234");
		final YanzhengmaActivity pending = start(YanzhengmaActivity.class, new Intent().putExtra("orders_id", "5002")
				.putExtra("order_number", "NO5002").putExtra("store_id", "301"));
		waitUntil(() -> text(pending, R.id.yanzhengma_num).equals("验证码：80005002"));
		waitUntil(() -> text(pending, R.id.fuwushuoming_yanzhengma).contains("出示验证码"));
		// Order 5002 is not verified, so the rating button gives the refusal toast; with order
		// 5006 the same button starts FuwuPingjiaActivity.
		pending.findViewById(R.id.yanzhengma_dianzan).performClick();
		waitUntil(() -> "该订单未核销，请核销完成后再评论。".equals(ShadowToast.getTextOfLatestToast()));
		final YanzhengmaActivity verified = start(YanzhengmaActivity.class, new Intent().putExtra("orders_id", "5006")
				.putExtra("order_number", "NO5006").putExtra("store_id", "301"));
		verified.findViewById(R.id.yanzhengma_dianzan).performClick();
		waitUntil(() -> shadowOf(verified).peekNextStartedActivity() != null);
		assertEquals(FuwuPingjiaActivity.class.getName(), shadowOf(verified).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void ratingAVerifiedOrderNeedsThreeScoresThenPostsAndSendsTheVoucherNotice() throws Exception {
		signIn("13800000001", "1234");
		final FuwuPingjiaActivity pingjia = start(FuwuPingjiaActivity.class,
				new Intent().putExtra("orders_id", "5006").putExtra("store_id", "301").putExtra("car_id", "2001"));
		waitUntil(() -> text(pingjia, R.id.dianming_fuwupingjia).equals("车保健朝阳店"));
		// Posting before any score is chosen shows the ask-to-score toast.
		pingjia.findViewById(R.id.pingjia_btn_pingjia).performClick();
		assertEquals("请您打分，你的评价对我们很重要哦。", ShadowToast.getTextOfLatestToast());
		Pingfen fuwutaidu = (Pingfen) pingjia.findViewById(R.id.fuwutaidu);
		fuwutaidu.findViewById(R.id.pingfen_3).performClick();
		// A second click on the same star leaves a score of 2, not 3.
		fuwutaidu.findViewById(R.id.pingfen_3).performClick();
		assertEquals(2, fuwutaidu.getPingfen());
		pingjia.findViewById(R.id.shigongzhiliang).findViewById(R.id.pingfen_5).performClick();
		pingjia.findViewById(R.id.xingjiabi).findViewById(R.id.pingfen_4).performClick();
		((EditText) pingjia.findViewById(R.id.content_pingjia)).setText("很好");
		pingjia.findViewById(R.id.pingjia_btn_pingjia).performClick();
		waitUntil(() -> shadowOf(pingjia).peekNextStartedActivity() != null);
		assertEquals(FanhuiShouyeActivity.class.getName(), shadowOf(pingjia).getNextStartedActivity().getComponent().getClassName());
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Exactly one notification is posted, and its content intent opens WodeHongbaoActivity.
		assertEquals(1, shadowOf(manager).size());
		assertEquals("com.norlafen.norlafen.wode.WodeHongbaoActivity", shadowOf(shadowOf(manager).getAllNotifications()
				.get(0).contentIntent).getSavedIntent().getComponent().getClassName());
		// On the server, order 5006 moves to state "5" and store 301's grade becomes 4.0.
		assertEquals("5", server.find("orders", "orders_id", "5006").getString("order_state"));
		assertEquals(4.0, server.find("stores", "storeid", "301").getDouble("grade"), 0.001);
	}

	@Test
	public void ratingWithoutAVoucherLeftInvitesSharingAndARatedOrderIsRefused() throws Exception {
		signIn("13800000001", "1234");
		// With "templates" emptied, rating opens OnekeyShareActivity with car id "2001" instead of
		// posting the voucher notice.
		server.db.put("templates", new org.json.JSONArray());
		FuwuPingjiaActivity pingjia = start(FuwuPingjiaActivity.class,
				new Intent().putExtra("orders_id", "5003").putExtra("store_id", "301").putExtra("car_id", "2001"));
		for (int id : new int[] { R.id.fuwutaidu, R.id.shigongzhiliang, R.id.xingjiabi }) {
			pingjia.findViewById(id).findViewById(R.id.pingfen_5).performClick();
		}
		pingjia.findViewById(R.id.pingjia_btn_pingjia).performClick();
		waitUntil(() -> shadowOf(pingjia).peekNextStartedActivity() != null);
		Intent share = shadowOf(pingjia).getNextStartedActivity();
		assertEquals("com.norlafen.norlafen.wode.OnekeyShareActivity", share.getComponent().getClassName());
		assertEquals("2001", share.getStringExtra("carid"));
		// Rating the now-rated order 5003 a second time is refused with a toast.
		pingjia.findViewById(R.id.pingjia_btn_pingjia).performClick();
		waitUntil(() -> "该订单不能评论".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void backToHomeOpensMainOnItsHomeTab() {
		FanhuiShouyeActivity fanhui = start(FanhuiShouyeActivity.class, new Intent());
		fanhui.findViewById(R.id.fanhuishouye_btn).performClick();
		Intent home = shadowOf(fanhui).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
		// The home intent carries FLAG_ACTIVITY_CLEAR_TOP, and the MainActivity it starts shows
		// its first fragment.
		assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		MainActivity main = start(MainActivity.class, home);
		assertTrue(main.getSupportFragmentManager().getFragments().get(0).isVisible());
	}
}
