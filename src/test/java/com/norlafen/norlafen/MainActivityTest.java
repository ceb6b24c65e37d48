package com.norlafen.norlafen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import org.junit.Test;

/**
 * The start: MainActivity shows the home tab with the current events from the server.
 */
public class MainActivityTest extends JobTest {
	@Test
	public void startsOnHomeWithEvents() {
		final MainActivity main = start(MainActivity.class, new Intent());
		waitUntil(() -> findText(main.getWindow().getDecorView(), "限时抢红包") != null);
		System.out.println(tree(main.getWindow().getDecorView(), ""));
		assertNotNull(findText(main.getWindow().getDecorView(), "一键洗车"));
		assertEquals(true, main.shouye.isVisible());
	}

	@Test
	public void theActionExtraOpensThePendingServicePage() {
		MainActivity main = start(MainActivity.class, new Intent().putExtra("action", MainActivity.showdaifuwudingdan));
		assertEquals(true, main.dingdan.isVisible());
		assertEquals(false, main.shouye.isVisible());
		assertEquals(0, ((android.support.v4.view.ViewPager) main.dingdan.getView().findViewById(R.id.pager)).getCurrentItem());
	}
}
