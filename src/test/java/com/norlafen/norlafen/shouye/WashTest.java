/*
 * Exercises the wash flows: one-key wash pricing and payment, booking a store after payment with
 * or without a price difference, in-store wash, value packages, store comments and navigation from
 * a booked order. PaidBilling decides whether confirming a payment succeeds; tests switch it on,
 * and unpaid switches it off after each test. oneKeyClean, paidWash and storeList are meant to be
 * called in that order to reach the store list from a paid order, and results between activities
 * are passed by hand with receiveResult.
 */
package com.norlafen.norlafen.shouye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.norlafen.norlafen.AppTest;
import com.norlafen.norlafen.MainActivity;
import com.norlafen.norlafen.R;
import com.norlafen.norlafen.gongyong.BNDemoJustDestinationActivity;
import com.norlafen.norlafen.gongyong.BNDemoMainActivity;
import com.norlafen.norlafen.gongyong.YonghuPinglunActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import billing.PaidBilling;

public class WashTest extends AppTest {

	@After
	public void unpaid() {
		// Runs after each test so that paid billing switched on in one test does not carry into
		// the next.
		PaidBilling.paid(false);
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Signs in as the user with car 2001 and opens one-key wash from home, returning once datalist
	 * holds two entries.
	 */
	OneKeyCleanActivity oneKeyClean() {
		signIn("13800000001", "1234");
		MainActivity main = start(MainActivity.class, new Intent());
		main.findViewById(R.id.yijianxiche_shouye).performClick();
		final OneKeyCleanActivity clean = next(main, OneKeyCleanActivity.class);
		waitUntil(() -> clean.datalist.size() == 2);
		return clean;
	}

	/**
	 * Pays the one-key wash on the screen with billing set to paid; answers the finished payment
	 * screen.
	 */
	static QuerenDingdanActivity paidWash(OneKeyCleanActivity clean) {
		PaidBilling.paid(true);
		clean.findViewById(R.id.zhifu).performClick();
		final QuerenDingdanActivity queren = next(clean, QuerenDingdanActivity.class);
		findText(queren.getWindow().getDecorView(), "确认支付").performClick();
		waitUntil(queren::isFinishing);
		return queren;
	}

	/**
	 * Opens the store list from the booked screen and waits for its two stores.
	 */
	static YuyueXicheActivity storeList(YudingChenggongActivity chenggong) {
		chenggong.findViewById(R.id.chakandingdan_yudingchenggong).performClick();
		final YuyueXicheActivity stores = next(chenggong, YuyueXicheActivity.class);
		waitUntil(() -> stores.storelist.size() == 2);
		return stores;
	}

	@Test
	public void oneKeyWashTotalsFollowGoodsAndCouponsAndPayStaysUnpaid() throws Exception {
		OneKeyCleanActivity clean = oneKeyClean();
		// Tapping goods2 then goods1 ends on goods1 at 30.00. The default coupon brings the amount
		// to pay to 20.00, a deduction of 10.
		clean.findViewById(R.id.goods2).performClick();
		clean.findViewById(R.id.goods1).performClick();
		answered();
		assertEquals(2, clean.datalist.size());
		assertEquals("京A12345", text(clean, R.id.carnum));
		assertEquals("小型轿车（5座）", text(clean, R.id.cartype));
		assertEquals("30.00", text(clean, R.id.goodsprice1));
		assertEquals("使用优惠券，您只需支付￥20.00元", text(clean, R.id.zhifu));
		ListView coupons = (ListView) clean.findViewById(R.id.hongbaolistview);
		// Tapping coupon row 1 leaves 1.00 to pay, so the discount passed on is "29.0" (30 − 1).
		// Tapping it again clears the coupon and the full 30.00 is due.
		tap(coupons, 1);
		assertEquals("使用优惠券，您只需支付￥1.00元", text(clean, R.id.zhifu));
		clean.findViewById(R.id.zhifu).performClick();
		assertEquals("29.0", shadowOf(clean).getNextStartedActivity().getStringExtra("discountpriceString"));
		tap(coupons, 1);
		assertEquals("您需要支付￥30.00元", text(clean, R.id.zhifu));
		clean.findViewById(R.id.zhifu).performClick();
		QuerenDingdanActivity queren = next(clean, QuerenDingdanActivity.class);
		assertEquals("2", queren.getIntent().getStringExtra("order_type"));
		assertEquals("30.00", queren.getIntent().getStringExtra("servicepriceString"));
		findText(queren.getWindow().getDecorView(), "确认支付").performClick();
		// With billing unpaid, confirming creates an order with state "0", shows the unpaid label
		// and starts nothing.
		waitUntil(() -> queren.ordernumber != null);
		assertEquals("订单未支付", queren.zhuangtai.getText().toString());
		assertEquals("0", server.find("orders", "order_number", queren.ordernumber).getString("order_state"));
		assertEquals(null, shadowOf(queren).getNextStartedActivity());
		// Paying again with billing paid reuses the same order, so the order count is unchanged
		// and its state moves to "2".
		int orders = server.db.getJSONArray("orders").length();
		PaidBilling.paid(true);
		findText(queren.getWindow().getDecorView(), "确认支付").performClick();
		waitUntil(queren::isFinishing);
		assertEquals(orders, server.db.getJSONArray("orders").length());
		assertEquals("2", server.find("orders", "order_number", queren.ordernumber).getString("order_state"));
	}

	@Test
	public void anotherCarLoadsItsGoodsAndANonPositiveTotalIsRefused() throws Exception {
		final OneKeyCleanActivity clean = oneKeyClean();
		clean.findViewById(R.id.xuanche_onekeyclean).performClick();
		Intent pick = shadowOf(clean).getNextStartedActivity();
		assertEquals(NuocheXuancheActivity.class.getName(), pick.getComponent().getClassName());
		// Returning car 2002 reloads the prices for an SUV (40.00 and 80.00) and shows the type
		// name with the seat count: "SUV（7座）".
		shadowOf(clean).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("carid", "2002")
				.putExtra("carName", "丰田 汉兰达").putExtra("carNum", "京B67890").putExtra("carType", "2")
				.putExtra("typeName", "SUV").putExtra("containersNum", "7"));
		waitUntil(() -> text(clean, R.id.goodsprice1).equals("40.00"));
		assertEquals("80.00", text(clean, R.id.goodsprice2));
		assertEquals("SUV（7座）", text(clean, R.id.cartype));
		waitUntil(() -> clean.datalist.size() == 1);
		assertEquals("使用优惠券，您只需支付￥30.00元", text(clean, R.id.zhifu));
		// Raising card 4004 to 80 and picking goods2 at 80.00 leaves 0.00 to pay. That total is
		// refused with a toast, and the pay button then starts nothing.
		server.find("cards", "id", "4004").put("price", "80");
		clean.findViewById(R.id.goods2).performClick();
		waitUntil(() -> clean.datalist.size() == 1);
		assertEquals("使用优惠券，您只需支付￥0.00元", text(clean, R.id.zhifu));
		assertEquals("您选择的支付金额必须大于优惠券金额，请您重新选择。 ", ShadowToast.getTextOfLatestToast());
		clean.findViewById(R.id.zhifu).performClick();
		assertEquals(null, shadowOf(clean).getNextStartedActivity());
	}

	@Test
	public void paidOneKeyWashBooksAStoreAndOffersNavigation() throws Exception {
		OneKeyCleanActivity clean = oneKeyClean();
		QuerenDingdanActivity queren = paidWash(clean);
		// Feeding back the paid result keeps the wash screen open on the same car. The order is
		// paid with no store yet, and card 4001 moves to state "1".
		shadowOf(clean).receiveResult(queren.getIntent(), shadowOf(queren).getResultCode(), shadowOf(queren).getResultIntent());
		assertTrue(!clean.isFinishing() && text(clean, R.id.carnum).equals("京A12345"));
		String number = queren.ordernumber;
		JSONObject order = server.find("orders", "order_number", number);
		assertEquals("2", order.getString("order_state"));
		assertEquals("", order.getString("store_id"));
		assertEquals("1", server.find("cards", "id", "4001").getString("state"));
		YudingChenggongActivity chenggong = next(queren, YudingChenggongActivity.class);
		YuyueXicheActivity stores = storeList(chenggong);
		stores.choose(stores.storelist.get(0));
		YuyueQuerenActivity yuyue = next(stores, YuyueQuerenActivity.class);
		// The navigation button confirms the booking: it sets querenstate, writes store 301 to the
		// order, and starts BNDemoMainActivity.
		yuyue.findViewById(R.id.daohamgqianwang).performClick();
		waitUntil(() -> yuyue.querenstate);
		assertEquals("2", order.getString("order_state"));
		assertEquals("301", order.getString("store_id"));
		Intent navi = shadowOf(yuyue).getNextStartedActivity();
		assertEquals(BNDemoMainActivity.class.getName(), navi.getComponent().getClassName());
		// RESULT_OK travels up from yuyue through stores to chenggong. The booked screen then
		// offers navigation, and its home button starts the main screen with the
		// showdaifuwudingdan action.
		shadowOf(yuyue).receiveResult(navi, Activity.RESULT_OK, null);
		assertEquals(Activity.RESULT_OK, shadowOf(yuyue).getResultCode());
		shadowOf(stores).receiveResult(yuyue.getIntent(), Activity.RESULT_OK, shadowOf(yuyue).getResultIntent());
		shadowOf(chenggong).receiveResult(stores.getIntent(), Activity.RESULT_OK, shadowOf(stores).getResultIntent());
		assertEquals("导航前往该服务门店", text(chenggong, R.id.chakandingdan_yudingchenggong));
		chenggong.findViewById(R.id.fanhuishouye).performClick();
		assertEquals(MainActivity.showdaifuwudingdan, shadowOf(chenggong).getNextStartedActivity().getStringExtra("action"));
	}

	@Test
	public void aStoreWithAPriceDifferenceAsksForItFirstThenIsBookedAsWithout() throws Exception {
		// Setting entry "1" of store 302's chae to "10" gives that store a price difference, which
		// the list exposes as chaevalue "10.0".
		server.find("stores", "storeid", "302").getJSONObject("chae").put("1", "10");
		QuerenDingdanActivity paying = paidWash(oneKeyClean());
		YudingChenggongActivity chenggong = next(paying, YudingChenggongActivity.class);
		YuyueXicheActivity stores = storeList(chenggong);
		JSONObject haidian = stores.storelist.get(1);
		assertEquals("10.0", haidian.getString("chaevalue"));
		stores.choose(haidian);
		YueyueChaequerenActivity chae = next(stores, YueyueChaequerenActivity.class);
		assertTrue(text(chae, R.id.fuwushuoming).contains("10.0元的差价"));
		chae.findViewById(R.id.suibiankankan).performClick();
		final QuerenChaeDingdanActivity queren = next(chae, QuerenChaeDingdanActivity.class);
		// The payment intent carries FLAG_ACTIVITY_FORWARD_RESULT, so its result belongs to the
		// screen that started chae. The test therefore feeds it to stores under chae's intent, and
		// stores finishes.
		assertTrue((queren.getIntent().getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0);
		findText(queren.getWindow().getDecorView(), "确认支付").performClick();
		waitUntil(queren::isFinishing);
		JSONObject order = server.find("orders", "order_number", paying.ordernumber);
		assertEquals("2", order.getString("order_state"));
		assertEquals("302", order.getString("store_id"));
		assertEquals(BNDemoMainActivity.class.getName(), shadowOf(queren).getNextStartedActivity().getComponent().getClassName());
		shadowOf(stores).receiveResult(chae.getIntent(), shadowOf(queren).getResultCode(), shadowOf(queren).getResultIntent());
		assertTrue(stores.isFinishing());
		shadowOf(chenggong).receiveResult(stores.getIntent(), shadowOf(stores).getResultCode(), shadowOf(stores).getResultIntent());
		assertEquals("导航前往该服务门店", text(chenggong, R.id.chakandingdan_yudingchenggong));
		assertEquals(android.view.View.VISIBLE, chenggong.findViewById(R.id.fanhuishouye).getVisibility());
		chenggong.findViewById(R.id.chakandingdan_yudingchenggong).performClick();
		// The booked screen now navigates to store 302's location, "116.31,39.98".
		assertEquals("116.31,39.98", shadowOf(chenggong).getNextStartedActivity().getStringExtra("location"));
	}

	@Test
	public void inStoreWashLoadsServicesFollowsTapsAndNavigates() throws Exception {
		signIn("13800000001", "1234");
		MainActivity main = start(MainActivity.class, new Intent());
		main.findViewById(R.id.jingxi_shouye).performClick();
		final YuyueXicheActivity stores = next(main, YuyueXicheActivity.class);
		waitUntil(() -> stores.storelist.size() == 1);
		stores.choose(stores.storelist.get(0));
		final DaodianXicheDianpuActivity dianpu = next(stores, DaodianXicheDianpuActivity.class);
		assertEquals("到店精洗", text(dianpu, R.id.title));
		final LinearLayout fuwu = (LinearLayout) dianpu.findViewById(R.id.diaodianxiche_fuwulinearlayout);
		final LinearLayout youhui = (LinearLayout) dianpu.findViewById(R.id.diaodianxiche_youhuiquanlinearlayout);
		// The store's two services and one coupon load after requests. The initial label deducts
		// 8.00, tapping the second service changes the total, and tapping the coupon drops the
		// deduction to 0.
		waitUntil(() -> fuwu.getChildCount() == 2 && youhui.getChildCount() == 1);
		assertTrue(text(dianpu, R.id.zhifu).startsWith("代金券抵扣￥8.00"));
		String before = text(dianpu, R.id.zhifu);
		fuwu.getChildAt(1).performClick();
		waitUntil(() -> !text(dianpu, R.id.zhifu).equals(before));
		youhui.getChildAt(0).performClick();
		assertTrue(text(dianpu, R.id.zhifu).startsWith("代金券抵扣￥0"));
		((TextView) dianpu.findViewById(R.id.phone_fuwupingjia)).setText("1234");
		dianpu.findViewById(R.id.phone_fuwupingjia).performClick();
		assertEquals("该电话号码有误", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(dianpu).getNextStartedActivity());
		((TextView) dianpu.findViewById(R.id.phone_fuwupingjia)).setText("01065000001");
		dianpu.findViewById(R.id.phone_fuwupingjia).performClick();
		assertEquals("tel:01065000001", shadowOf(dianpu).getNextStartedActivity().getData().toString());
		dianpu.findViewById(R.id.daohang_daodianxichedianpu).performClick();
		BNDemoJustDestinationActivity navi = next(dianpu, BNDemoJustDestinationActivity.class);
		// The geo URI puts latitude first and carries the store address URL-encoded as the label.
		assertEquals("geo:39.91,116.46?q=39.91,116.46(%E5%8C%97%E4%BA%AC%E5%B8%82%E6%9C%9D%E9%98%B3%E5%8C%BA%E5%BB%BA%E5%9B%BD%E8%B7%AF1%E5%8F%B7)",
				shadowOf(navi).getNextStartedActivity().getData().toString());
		dianpu.findViewById(R.id.chakangengduolishipingjia).performClick();
		assertNotNull(next(dianpu, YonghuPinglunActivity.class));
		dianpu.findViewById(R.id.zhifu).performClick();
		QuerenDingdanActivity queren = next(dianpu, QuerenDingdanActivity.class);
		assertEquals("301", queren.getIntent().getStringExtra("storeid"));
		assertEquals("3", queren.getIntent().getStringExtra("order_type"));
		// Card 4004 is changed on the server. A fresh store screen then shows a 49.00 deduction
		// with 6.00 to pay, and tapping the second service removes the deduction, leaving 95.00.
		server.find("cards", "id", "4004").put("code", "1001").put("price", "1");
		stores.choose(stores.storelist.get(0));
		final DaodianXicheDianpuActivity yiyuan = next(stores, DaodianXicheDianpuActivity.class);
		final LinearLayout services = (LinearLayout) yiyuan.findViewById(R.id.diaodianxiche_fuwulinearlayout);
		waitUntil(() -> services.getChildCount() == 2 && text(yiyuan, R.id.zhifu).equals("代金券抵扣￥49.00，您只需支付￥6.00"));
		services.getChildAt(1).performClick();
		waitUntil(() -> text(yiyuan, R.id.zhifu).equals("代金券抵扣￥0，您需要支付￥95.00"));
	}

	@Test
	public void valuePackagesTotalFollowsQuantityServicesAndCoupon() throws Exception {
		signIn("13800000001", "1234");
		// Package 702 is a copy of 701 with the label "超值". Row 0 shows ￥199 and the label "十次".
		// Reusing row 0 as the view for row 1 checks that the second label is hidden again.
		server.db.getJSONArray("packages").put(new JSONObject(server.find("packages", "goodId", "701").toString())
				.put("goodId", "702").put("labs", "超值"));
		MainActivity main = start(MainActivity.class, new Intent());
		main.findViewById(R.id.chaozhitaocan_shouye).performClick();
		final ChaozhiTaocanActivity list = next(main, ChaozhiTaocanActivity.class);
		waitUntil(() -> list.adapter.getCount() == 2);
		android.view.View row = list.adapter.getView(0, null, null);
		assertEquals("￥199", ((TextView) row.findViewById(R.id.chaochitaocanitem_xianjia)).getText().toString());
		assertEquals("十次", ((TextView) row.findViewById(R.id.taocanlab2)).getText().toString());
		assertEquals(android.view.View.GONE, list.adapter.getView(1, row, null).findViewById(R.id.taocanlab2).getVisibility());
		// The ListView is the first child of the content root and has no id used here, so it is
		// reached by position.
		tap((ListView) ((android.view.ViewGroup) list.findViewById(android.R.id.content)).getChildAt(0), 0);
		final ChaozhiTaocanChanpinActivity chanpin = next(list, ChaozhiTaocanChanpinActivity.class);
		final LinearLayout fuwu = (LinearLayout) chanpin.findViewById(R.id.diaodianxiche_fuwulinearlayout);
		final LinearLayout youhui = (LinearLayout) chanpin.findViewById(R.id.diaodianxiche_youhuiquanlinearlayout);
		waitUntil(() -> fuwu.getChildCount() == 2 && youhui.getChildCount() == 1);
		assertEquals("使用优惠券，您只需支付￥189.00元", text(chanpin, R.id.zhifu));
		chanpin.findViewById(R.id.add_smartpick).performClick();
		assertEquals("使用优惠券，您只需支付￥388.00元", text(chanpin, R.id.zhifu));
		fuwu.getChildAt(1).performClick();
		assertEquals("使用优惠券，您只需支付￥378.00元", text(chanpin, R.id.zhifu));
		youhui.getChildAt(0).performClick();
		// After the quantity goes to 2 and the coupon is removed, the amount due is 2 × 199 =
		// 398.00. The confirmation therefore gets goodsum "2", discount "0" and no cardid.
		assertEquals("您需要支付￥398.00元", text(chanpin, R.id.zhifu));
		chanpin.findViewById(R.id.daohang_chaozhitaocan).performClick();
		assertEquals(ChaoZhiTaocanBNDemoActivity.class.getName(),
				shadowOf(chanpin).getNextStartedActivity().getComponent().getClassName());
		chanpin.findViewById(R.id.zhifu).performClick();
		QuerenDingdanActivity queren = next(chanpin, QuerenDingdanActivity.class);
		assertEquals("2", queren.getIntent().getStringExtra("goodsum"));
		assertEquals("398.00", queren.getIntent().getStringExtra("servicepriceString"));
		assertEquals("0", queren.getIntent().getStringExtra("discountpriceString"));
		assertEquals(null, queren.getIntent().getStringExtra("cardid"));
	}

	@Test
	public void storeCommentsRefreshAndLoadMore() throws Exception {
		// Seven copies of comment 7001 with ids "710" to "716" give store 301 eight comments in
		// all.
		for (int i = 0; i < 7; i++) {
			server.db.getJSONArray("comments").put(new JSONObject(server.find("comments", "id", "7001").toString())
					.put("id", "71" + i));
		}
		com.norlafen.norlafen.utils.SPUtils.put(org.robolectric.RuntimeEnvironment.getApplication(), "storeidpinglun", "301");
		// Started offline, the comment screen must not be left showing the refresh spinner.
		assertEquals(false, ((SwipeRefreshLayout) startOffline(YonghuPinglunActivity.class).findViewById(R.id.swipe_layout))
				.isRefreshing());
		YonghuPinglunActivity pinglun = start(YonghuPinglunActivity.class, new Intent());
		final ListView list = (ListView) pinglun.findViewById(R.id.zListView);
		// The first load shows at least six rows, and scrolling to the end loads the rest, for a
		// total of eight.
		waitUntil(() -> list.getAdapter().getCount() >= 6);
		scrollToEndAfterATimeout(pinglun.findViewById(R.id.swipe_layout), list);
		waitUntil(() -> list.getAdapter().getCount() == 8);
		android.view.View row = list.getAdapter().getView(0, null, list);
		assertEquals("4.33分", ((TextView) row.findViewById(R.id.pingfen_all)).getText().toString());
	}

	@Test
	public void bookedOrderNavigatesStraightToItsStore() {
		// The location is given longitude first, "116.46,39.91", and the expected geo URI puts
		// latitude first, "39.91,116.46". The destination screen finishes after starting it.
		YudingChenggongNAVIActivity navi = start(YudingChenggongNAVIActivity.class, new Intent()
				.putExtra("location", "116.46,39.91").putExtra("address", "北京市朝阳区建国路1号"));
		navi.findViewById(R.id.chakandingdan_yudingchenggong).performClick();
		BNDemoJustDestinationActivity destination = next(navi, BNDemoJustDestinationActivity.class);
		assertTrue(shadowOf(destination).getNextStartedActivity().getData().toString().startsWith("geo:39.91,116.46"));
		assertTrue(destination.isFinishing());
	}
}
