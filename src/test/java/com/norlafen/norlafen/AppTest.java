package com.norlafen.norlafen;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.norlafen.norlafen.utils.CallBackMethod;
import com.norlafen.norlafen.utils.LoginHelper;
import com.norlafen.norlafen.utils.NorlaFenRestClient;
import com.norlafen.norlafen.utils.RefreshLayout;
import com.norlafen.norlafen.utils.SPUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.apache.http.impl.client.DefaultHttpClient;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.net.SocketTimeoutException;
import java.time.Duration;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import server.StubServer;

/**
 * Base of the screens' tests: the server replacement runs in-process on a free port, and the
 * setting points the app at it before any of the app's classes load.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	public static StubServer server;
	/**
	 * The app's requests, one at a time: async-http shares one HttpContext between its requests, and
	 * with httpclient 4.5 two at once can fail with "Connection has been shut down".
	 */
	static final ThreadPoolExecutor requests = new ThreadPoolExecutor(1, 1, 0, TimeUnit.SECONDS,
			new LinkedBlockingQueue<Runnable>());
	/**
	 * While set, each request of the app times out with no answer, as without a network.
	 */
	public static volatile boolean offline;

	static {
		try {
			server = StubServer.start(0);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		System.setProperty("norlafen.server", server.getBase());
		try {
			Field client = NorlaFenRestClient.class.getDeclaredField("client");
			client.setAccessible(true);
			((AsyncHttpClient) client.get(null)).setThreadPool(requests);
			((DefaultHttpClient) ((AsyncHttpClient) client.get(null)).getHttpClient()).addRequestInterceptor((request, context) -> {
				if (offline) {
					throw new SocketTimeoutException("offline");
				}
			});
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Each test starts from the seed data.
	 */
	@Before
	public void seed() throws Exception {
		offline = false;
		server.seed();
	}

	/**
	 * Lets the answers to this test's requests arrive in this test, not in the next one, and
	 * leaves the pictures still loading undrawn.
	 */
	@After
	public void settle() throws Exception {
		answered();
		ImageLoader.getInstance().stop();
	}

	/**
	 * Waits until every request sent so far, and each one that its answer sends, is answered on its
	 * screen: JsonHttpResponseHandler parses an answer on a plain thread of its own ("Thread-N") and
	 * only then posts it to the main looper.
	 */
	public static void answered() throws Exception {
		while (true) {
			requests.submit(() -> {
			}).get();
			for (Thread thread : Thread.getAllStackTraces().keySet()) {
				if (thread.getName().startsWith("Thread-")) {
					thread.join();
				}
			}
			if (shadowOf(Looper.getMainLooper()).isIdle()) {
				break;
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/**
	 * Runs the main looper until the condition holds, while the network answers arrive, then lets
	 * the answers still on their way arrive too.
	 */
	public static void waitUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		try {
			while (!condition.getAsBoolean()) {
				assertTrue("timed out", System.currentTimeMillis() < end);
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(20);
			}
			answered();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Signs the seeded user in again with its stored account and code, as LoginHelper does.
	 */
	public static void signIn(String account, String code) {
		SPUtils.put(RuntimeEnvironment.getApplication(), "account", account);
		SPUtils.put(RuntimeEnvironment.getApplication(), "code", code);
		final boolean[] done = { false };
		LoginHelper.AttempToLogin(RuntimeEnvironment.getApplication(), new CallBackMethod() {
			@Override
			public void excute() {
				done[0] = true;
			}
		});
		waitUntil(() -> done[0]);
	}

	public static <T extends Activity> T start(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/**
	 * Starts the activity that the given one asked for last.
	 */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T next(Activity from, Class<T> expected) {
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertTrue("expected " + expected.getSimpleName() + " but got " + intent,
				intent != null && intent.getComponent().getClassName().equals(expected.getName()));
		return start(expected, intent);
	}

	/**
	 * What a user's scroll that comes to rest on the list's last row does.
	 */
	public static void scrollToEnd(View refreshLayout, ListView list) {
		((RefreshLayout) refreshLayout).onScroll(list, 0, list.getCount(), list.getCount());
		((RefreshLayout) refreshLayout).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/**
	 * A scroll to the end whose load-more times out, then one that loads.
	 */
	public static void scrollToEndAfterATimeout(View refreshLayout, ListView list) throws Exception {
		offline = true;
		scrollToEnd(refreshLayout, list);
		answered();
		offline = false;
		scrollToEnd(refreshLayout, list);
	}

	/**
	 * Starts the activity while every request times out, and lets the failures arrive.
	 */
	public static <T extends Activity> T startOffline(Class<T> cls) throws Exception {
		offline = true;
		T activity = start(cls, new Intent());
		answered();
		offline = false;
		return activity;
	}

	/**
	 * A finger's tap at the centre of the list's row at the given position, the row scrolled into
	 * view first: DOWN then UP dispatched to the list, and the time the list shows the row pressed
	 * before it clicks it.
	 */
	public static void tap(ListView list, int position) {
		list.setSelection(position);
		shadowOf(Looper.getMainLooper()).idle();
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getPressedStateDuration()));
	}

	public static View findText(View root, String text) {
		if (root instanceof TextView && ((TextView) root).getText().toString().contains(text)) {
			return root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = findText(((ViewGroup) root).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	public static String tree(View view, String indent) {
		StringBuilder out = new StringBuilder(indent + view.getClass().getSimpleName());
		if (view.getId() != View.NO_ID && view.getId() > 0x7f000000) {
			out.append(" #" + view.getResources().getResourceEntryName(view.getId()));
		}
		if (view instanceof TextView) {
			out.append(" \"" + ((TextView) view).getText() + "\"");
		}
		out.append('\n');
		if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				out.append(tree(((ViewGroup) view).getChildAt(i), indent + "  "));
			}
		}
		return out.toString();
	}
}
