/*
 * Starts MainActivity against the stub server and checks which tab shows first: home with the
 * server's events by default, or the orders tab on page 0 when the "action" extra is
 * showdaifuwudingdan. Both tests then select the me tab, recreate the activity and check that only
 * that tab is shown.
 */
package com.norlafen.norlafen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.support.v4.app.Fragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * The start: MainActivity shows the home tab with the current events from the server.
 */
public class MainActivityTest extends AppTest {
	/**
	 * Turns the phone on the me tab and checks that it is the only tab shown.
	 */
	static void turnOnTheMeTab(ActivityController<MainActivity> controller) {
		// Selecting wode_tab before recreate checks that the restored activity keeps that tab and
		// does not add a second visible fragment in content_main.
		controller.get().findViewById(R.id.wode_tab).performClick();
		MainActivity main = controller.recreate().get();
		int shown = 0;
		for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
			shown += fragment.getId() == R.id.content_main && fragment.isVisible() ? 1 : 0;
		}
		assertEquals(1, shown);
		assertEquals(true, main.wode.isVisible());
	}

	@Test
	public void startsOnHomeWithEventsAndATurnKeepsTheTab() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
		final MainActivity main = controller.get();
		// Waits until the seeded event title has been drawn, which happens only after the type "1"
		// answer is handled.
		waitUntil(() -> findText(main.getWindow().getDecorView(), "限时抢红包") != null);
		// Prints the view tree to the test output.
		System.out.println(tree(main.getWindow().getDecorView(), ""));
		assertNotNull(findText(main.getWindow().getDecorView(), "一键洗车"));
		assertEquals(true, main.shouye.isVisible());
		turnOnTheMeTab(controller);
	}

	@Test
	public void theActionExtraOpensThePendingServicePageOnTheFirstStartOnly() {
		ActivityController<MainActivity> controller = Robolectric
				.buildActivity(MainActivity.class, new Intent().putExtra("action", MainActivity.showdaifuwudingdan)).setup();
		MainActivity main = controller.get();
		assertEquals(true, main.dingdan.isVisible());
		assertEquals(false, main.shouye.isVisible());
		// The pending-service page is pager item 0.
		assertEquals(0, ((android.support.v4.view.ViewPager) main.dingdan.getView().findViewById(R.id.pager)).getCurrentItem());
		turnOnTheMeTab(controller);
	}
}
