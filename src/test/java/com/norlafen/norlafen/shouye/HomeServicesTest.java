/*
 * Covers the home-screen services: violation query, car-moving cards, rescue, event pages for red
 * packets, one-yuan wash and one-cent purchase, and licence upload. Tests start screens through
 * AppTest, sign in where a server call needs a user, and then act on views and check toasts,
 * started intents, labels and server records. collect finds dialog and scanner fields that are
 * reached by type rather than by id. event turns a server ad record into the SerializableMap extra
 * that the event screen reads.
 */
package com.norlafen.norlafen.shouye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.norlafen.norlafen.AppTest;
import com.norlafen.norlafen.MainActivity;
import com.norlafen.norlafen.R;
import com.norlafen.norlafen.gongyong.WebViewActivity;
import com.norlafen.norlafen.utils.SerializableMap;
import com.zxing.activity.CaptureActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class HomeServicesTest extends AppTest {

	/**
	 * Depth-first walk that adds every view that is an instance of type, the root included, to
	 * found in layout order, so index 0 is the topmost match.
	 */
	static void collect(View view, Class<?> type, ArrayList<View> found) {
		if (type.isInstance(view)) {
			found.add(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), type, found);
			}
		}
	}

	/**
	 * Copies every key and value of the server's ad record with this title into a HashMap and
	 * wraps it in SerializableMap, the form passed as the "map" extra.
	 */
	static SerializableMap event(String title) throws Exception {
		HashMap<String, Object> map = new HashMap<String, Object>();
		org.json.JSONObject event = server.find("ads", "title", title);
		for (Iterator<String> keys = event.keys(); keys.hasNext();) {
			String key = keys.next();
			map.put(key, event.get(key));
		}
		SerializableMap serializableMap = new SerializableMap();
		serializableMap.setMap(map);
		return serializableMap;
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void violationQueryAddsUpTheUnhandledOnes() throws Exception {
		signIn("13800000001", "1234");
		MainActivity main = start(MainActivity.class, new Intent());
		// The violation tile opens a dialog, not an activity. Its inputs are found by type: the
		// first EditText takes the plate, the second the frame number, and the first Spinner the
		// city.
		main.findViewById(R.id.weizhang_shouye).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		ArrayList<View> fields = new ArrayList<View>(), spinners = new ArrayList<View>();
		collect(dialog.getWindow().getDecorView(), EditText.class, fields);
		collect(dialog.getWindow().getDecorView(), Spinner.class, spinners);
		final Spinner city = (Spinner) spinners.get(0);
		// The city adapter is filled after a request. Waiting for two entries ensures "北京" has a
		// position before setSelection uses it.
		waitUntil(() -> city.getAdapter().getCount() == 2);
		((EditText) fields.get(0)).setText("京A12345");
		((EditText) fields.get(1)).setText("LSV123456789");
		city.setSelection(((android.widget.ArrayAdapter<String>) city.getAdapter()).getPosition("北京"));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		final WeizhangjieguoActivity jieguo = next(main, WeizhangjieguoActivity.class);
		// Only the last six characters of the frame number are passed on: "LSV123456789" becomes
		// "456789".
		assertEquals("456789", jieguo.getIntent().getStringExtra("classnum"));
		// For this plate the server data gives two unhandled violations, 9 points and a 450 fine,
		// and the pay row is shown.
		waitUntil(() -> text(jieguo, R.id.weizhangnum).equals("2"));
		assertEquals("9", text(jieguo, R.id.koufennum));
		assertEquals("450", text(jieguo, R.id.fakuannum));
		assertEquals(View.VISIBLE, jieguo.findViewById(R.id.weizhanglinear).getVisibility());
		jieguo.findViewById(R.id.zhifu).performClick();
		assertEquals("违章代缴", next(jieguo, WebViewActivity.class).getIntent().getStringExtra("title"));
		// An unknown plate ends in the wrong-plate failure text, while a plate with no records
		// shows the success image.
		final WeizhangjieguoActivity unknown = start(WeizhangjieguoActivity.class, new Intent()
				.putExtra("carnum", "京Z00000").putExtra("citycode", "BJ").putExtra("classnum", "000000"));
		waitUntil(() -> text(unknown, R.id.gongxi).equals("查询失败，你输入的车牌号或车架号可能有误。"));
		final WeizhangjieguoActivity none = start(WeizhangjieguoActivity.class, new Intent()
				.putExtra("carnum", "京B67890").putExtra("citycode", "BJ").putExtra("classnum", "654321"));
		waitUntil(() -> none.findViewById(R.id.gongxiimg).getVisibility() == View.VISIBLE);
		// Changing one fine to the decimal "200.5" makes the same query end in the generic failure
		// text, and the test fixes that behaviour.
		server.find("traffic", "carnum", "京A12345").getJSONArray("lists").getJSONObject(0).put("money", "200.5");
		final WeizhangjieguoActivity decimal = start(WeizhangjieguoActivity.class, new Intent()
				.putExtra("carnum", "京A12345").putExtra("citycode", "BJ").putExtra("classnum", "456789"));
		waitUntil(() -> text(decimal, R.id.gongxi).equals("查询失败，抱歉..."));
	}

	@Test
	public void carMovingScansPicksTheCarBindsTheCardAndShowsTheCards() throws Exception {
		signIn("13800000001", "1234");
		MainActivity main = start(MainActivity.class, new Intent());
		main.findViewById(R.id.nuoche_shouye).performClick();
		NuocheFuwuActivity nuoche = next(main, NuocheFuwuActivity.class);
		nuoche.findViewById(R.id.saoma_nuoche).performClick();
		CaptureActivity capture = next(nuoche, CaptureActivity.class);
		ArrayList<View> fields = new ArrayList<View>();
		// The scanner screen's first EditText takes the scanned text. Its result is fed back to
		// nuoche by hand, and nuoche is expected to start the car picker next.
		collect(capture.getWindow().getDecorView(), EditText.class, fields);
		((EditText) fields.get(0)).setText("http://t.example/NC0001");
		findText(capture.getWindow().getDecorView(), "确定").performClick();
		shadowOf(nuoche).receiveResult(capture.getIntent(), shadowOf(capture).getResultCode(),
				shadowOf(capture).getResultIntent());
		Intent xuanche = shadowOf(nuoche).getNextStartedActivity();
		assertEquals(NuocheXuancheActivity.class.getName(), xuanche.getComponent().getClassName());
		// Returning car 2001 from the picker binds the scanned card, shows the success toast and
		// opens NuochekaActivity, which lists two cards.
		shadowOf(nuoche).receiveResult(xuanche, Activity.RESULT_OK, new Intent().putExtra("carid", "2001"));
		waitUntil(() -> "挪车卡绑定成功".equals(ShadowToast.getTextOfLatestToast()));
		final NuochekaActivity ka = next(nuoche, NuochekaActivity.class);
		waitUntil(() -> ka.kalist.size() == 2);
		assertTrue(ka.kalist.toString().contains("京A12345"));
		final View pager = ka.findViewById(R.id.viewpager);
		waitUntil(() -> findText(pager, "京A12345") != null);
		// Editing the card on the server and posting message 0 to the static handler reloads the
		// cards, so the pager shows the new plate.
		server.find("nuochecards", "cardcode", "NC0001").put("carnum", "京A54321");
		NuochekaActivity.handler.sendEmptyMessage(0);
		waitUntil(() -> findText(pager, "京A54321") != null);
		// Removing typepic from the other card drops it from kalist, leaving one entry.
		server.find("nuochecards", "cardcode", "NC0002").remove("typepic");
		NuochekaActivity.handler.sendEmptyMessage(0);
		waitUntil(() -> ka.kalist.size() == 1);
		// The layout request and a 100 ms idle of the main looper let the pager rebuild its pages,
		// so the changed card's text is gone from the pager.
		pager.requestLayout();
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
		assertEquals(null, findText(pager, "京A54321"));
	}

	@Test
	public void rescueOpensItsPage() {
		MainActivity main = start(MainActivity.class, new Intent());
		main.findViewById(R.id.jiuyuan_shouye).performClick();
		MianfeiJiuyuanActivity jiuyuan = next(main, MianfeiJiuyuanActivity.class);
		jiuyuan.findViewById(R.id.lijirenzheng_mianfeijiuyuan).performClick();
		WebViewActivity web = next(jiuyuan, WebViewActivity.class);
		assertEquals("汽车服务", web.getIntent().getStringExtra("title"));
	}

	@Test
	public void aStartedRedPacketEventIsClaimedOnce() throws Exception {
		signIn("13800000001", "1234");
		// Event type "1" is the red packet. After answered, the button offers to claim it.
		SerializableMap serializableMap = event("限时抢红包");
		Intent intent = new Intent().putExtra("map", serializableMap).putExtra("type", "1").putExtra("title", "限时抢红包");
		XianshiHongbaoActivity hongbao = start(XianshiHongbaoActivity.class, intent);
		answered();
		assertEquals("领取红包", text(hongbao, R.id.hongbao));
		hongbao.findViewById(R.id.hongbao).performClick();
		waitUntil(() -> "领取成功，请在我的红包中查看".equals(ShadowToast.getTextOfLatestToast()));
		// A second screen built from the same intent must get the already-claimed toast, so the
		// claim is expected to persist across activities.
		start(XianshiHongbaoActivity.class, intent).findViewById(R.id.hongbao).performClick();
		waitUntil(() -> "您已经领取过该红包".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void theOneYuanButtonLeadsToRedeemThenUploadThenThanks() throws Exception {
		signIn("13800000002", "5678");
		Intent intent = new Intent().putExtra("map", event("ETC一元洗车")).putExtra("type", "3").putExtra("title", "ETC一元洗车");
		final XianshiHongbaoActivity hongbao = start(XianshiHongbaoActivity.class, intent);
		waitUntil(() -> text(hongbao, R.id.hongbao).equals("领取一元洗车券(ETC用户专享)"));
		hongbao.findViewById(R.id.hongbao).performClick();
		// The ETC button starts DuihuanActivity by class name. A result code of 1 moves the label
		// to the upload step.
		Intent duihuan = shadowOf(hongbao).getNextStartedActivity();
		assertEquals("com.norlafen.norlafen.wode.DuihuanActivity", duihuan.getComponent().getClassName());
		shadowOf(hongbao).receiveResult(duihuan, 1, null);
		assertEquals("上传本次活动申请资料", text(hongbao, R.id.hongbao));
		// The test adds both a card with code 1001 and a licence record for this user before
		// expecting a fresh screen to show the thanks label.
		server.db.getJSONArray("cards").put(new org.json.JSONObject().put("userid", server.find("users", "account",
				"13800000002").getString("userid")).put("code", "1001"));
		server.db.getJSONArray("licenses").put(new org.json.JSONObject().put("userid",
				server.find("users", "account", "13800000002").getString("userid")));
		final XianshiHongbaoActivity done = start(XianshiHongbaoActivity.class, intent);
		waitUntil(() -> text(done, R.id.hongbao).equals("感谢您参与本次活动"));
	}

	@Test
	public void carMovingRefusesScanningSignedOutAndGoesToTheCardsWhenTheCarHasOne() {
		// Signed out, scanning is refused with a toast, and exactly one activity, the welcome
		// screen, is started; the null check proves nothing else was queued.
		NuocheFuwuActivity signedOut = start(NuocheFuwuActivity.class, new Intent());
		signedOut.findViewById(R.id.saoma_nuoche).performClick();
		assertEquals("您还没有登录或注册！", ShadowToast.getTextOfLatestToast());
		assertEquals(com.norlafen.norlafen.shouye.HuanyingZhuceActivity.class.getName(),
				shadowOf(signedOut).getNextStartedActivity().getComponent().getClassName());
		assertEquals(null, shadowOf(signedOut).getNextStartedActivity());
		signIn("13800000001", "1234");
		// With bound car 2002, which has a card, the service screen finishes itself and forwards
		// straight to NuochekaActivity.
		com.norlafen.norlafen.utils.SPUtils.put(org.robolectric.RuntimeEnvironment.getApplication(), "bindcarid", "2002");
		final NuocheFuwuActivity nuoche = start(NuocheFuwuActivity.class, new Intent());
		waitUntil(nuoche::isFinishing);
		assertEquals(NuochekaActivity.class.getName(), shadowOf(nuoche).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aPurchaseEventOpensTheConfirmationAtOneCent() throws Exception {
		signIn("13800000001", "1234");
		// Event type "2" is a purchase. Its button opens the order confirmation with price "0.01",
		// order type "4" and store "301".
		SerializableMap serializableMap = event("一分钱洗车");
		XianshiHongbaoActivity hongbao = start(XianshiHongbaoActivity.class, new Intent()
				.putExtra("map", serializableMap).putExtra("type", "2").putExtra("title", "一分钱洗车"));
		answered();
		assertEquals("购买", text(hongbao, R.id.hongbao));
		hongbao.findViewById(R.id.hongbao).performClick();
		QuerenDingdanActivity queren = next(hongbao, QuerenDingdanActivity.class);
		assertEquals("0.01", queren.getIntent().getStringExtra("servicepriceString"));
		assertEquals("4", queren.getIntent().getStringExtra("order_type"));
		assertEquals("301", queren.getIntent().getStringExtra("storeid"));
	}

	@Test
	public void oneYuanWashAdLeadsToSignInOrRedeem() {
		MainActivity main = start(MainActivity.class, new Intent());
		main.findViewById(R.id.yiyuanxiche_shouye).performClick();
		final YiyuanxicheAdpageActivity ad = next(main, YiyuanxicheAdpageActivity.class);
		// Once the second image shows, tapping the first closes the ad and opens
		// UploadlicenceActivity with the server's yiyuan page URL.
		waitUntil(() -> ad.findViewById(R.id.imageView2).getVisibility() == View.VISIBLE);
		ad.findViewById(R.id.imageView1).performClick();
		assertTrue(ad.isFinishing());
		final UploadlicenceActivity upload = next(ad, UploadlicenceActivity.class);
		assertEquals(server.getBase() + "/mobile/yiyuan.jsp", upload.getIntent().getStringExtra("url"));
		// No one is signed in here, so the dialog's negative button is expected to lead to
		// LoginActivity with cardtype "2".
		upload.findViewById(R.id.shiyuan).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitUntil(() -> shadowOf(upload).peekNextStartedActivity() != null);
		Intent login = shadowOf(upload).getNextStartedActivity();
		assertEquals(com.norlafen.norlafen.gongyong.LoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals("2", login.getStringExtra("cardtype"));
		// A fresh copy of the same screen takes the yiyuan button to DuihuanAdActivity, whose
		// content view opens DuihuanActivity when clicked.
		UploadlicenceActivity again = start(UploadlicenceActivity.class, upload.getIntent());
		again.findViewById(R.id.yiyuan).performClick();
		com.norlafen.norlafen.wode.DuihuanAdActivity duihuanAd = next(again, com.norlafen.norlafen.wode.DuihuanAdActivity.class);
		((ViewGroup) duihuanAd.findViewById(android.R.id.content)).getChildAt(0).performClick();
		next(duihuanAd, com.norlafen.norlafen.wode.DuihuanActivity.class);
	}

	@Test
	public void licenceUploadNeedsBothSidesThenThanks() throws Exception {
		signIn("13800000001", "1234");
		UploadLicenceDetailActivity detail = start(UploadLicenceDetailActivity.class, new Intent());
		// Submitting before both photos are picked is refused with a toast.
		detail.findViewById(R.id.submit).performClick();
		assertEquals("请完善您的资料", ShadowToast.getTextOfLatestToast());
		// For each side, the button opens the crop screen, which asks for a picture with
		// ACTION_GET_CONTENT. A content URI registered with a byte stream is returned as the
		// picked photo. Crop finishes with code 1, and that result is fed back to detail.
		for (int button : new int[] { R.id.zhengbutton, R.id.fanbutton }) {
			detail.findViewById(button).performClick();
			CropLicentePictureActivity crop = next(detail, CropLicentePictureActivity.class);
			Intent picker = shadowOf(crop).getNextStartedActivity();
			assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
			android.net.Uri photo = android.net.Uri.parse("content://photos/" + button);
			shadowOf(crop.getContentResolver()).registerInputStream(photo,
					new java.io.ByteArrayInputStream("licence photo".getBytes()));
			shadowOf(crop).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(photo));
			waitUntil(crop::isFinishing);
			assertEquals(1, shadowOf(crop).getResultCode());
			shadowOf(detail).receiveResult(crop.getIntent(), 1, shadowOf(crop).getResultIntent());
		}
		// After the second side, the back-side button reads re-upload.
		assertEquals("重新上传", text(detail, R.id.fanbutton));
		detail.findViewById(R.id.submit).performClick();
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// The stored licence for user 1001 keeps both uploads in one comma-joined url field: two
		// different paths, each under "upload/".
		org.json.JSONObject licence = server.where("licenses", "userid", "1001").getJSONObject(0);
		String[] urls = licence.getString("url").split(",");
		assertEquals(2, urls.length);
		assertTrue(urls[0].startsWith("upload/") && urls[1].startsWith("upload/") && !urls[0].equals(urls[1]));
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("已成功上传"));
	}
}
