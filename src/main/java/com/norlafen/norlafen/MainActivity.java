/*
 * Runs the app's three main tabs (home, orders, me) as fragments that all stay in one container,
 * with only one shown at a time. On a fresh start it adds all three and hides orders and me. After
 * a restart it finds the fragments again by tag and shows the tab it saved. show() does every tab
 * switch, whether it comes from a click, a restore, or an intent whose "action" extra asks for
 * pending-service orders.
 */
package com.norlafen.norlafen;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.norlafen.norlafen.dingdan.dingdanFragment;
import com.norlafen.norlafen.shouye.shouyeFragment;
import com.norlafen.norlafen.wode.wodeFragment;

/**
 * The shell: home, orders and me tabs.
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener {
	/**
	 * The "action" extra that opens the orders tab on its pending-service page, on the first start.
	 */
	public static final String showdaifuwudingdan = "showdaifuwudingdan";
	/**
	 * These three are filled in onCreate, either as new instances or from the restored fragment
	 * tags, and show() depends on all three being non-null.
	 */
	shouyeFragment shouye;
	dingdanFragment dingdan;
	wodeFragment wode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		findViewById(R.id.shouye_tab).setOnClickListener(this);
		findViewById(R.id.dingdan_tab).setOnClickListener(this);
		findViewById(R.id.wode_tab).setOnClickListener(this);
		// After a restore the FragmentManager has already re-attached the fragments, so they are
		// looked up by tag; adding new ones here would stack duplicates in the container.
		if (savedInstanceState != null) {
			shouye = (shouyeFragment) getSupportFragmentManager().findFragmentByTag("shouye");
			dingdan = (dingdanFragment) getSupportFragmentManager().findFragmentByTag("dingdan");
			wode = (wodeFragment) getSupportFragmentManager().findFragmentByTag("wode");
			show(getSupportFragmentManager().findFragmentByTag(savedInstanceState.getString("tab")));
			return;
		}
		shouye = new shouyeFragment();
		dingdan = new dingdanFragment();
		wode = new wodeFragment();
		getSupportFragmentManager().beginTransaction().add(R.id.content_main, shouye, "shouye")
				.add(R.id.content_main, dingdan, "dingdan").add(R.id.content_main, wode, "wode").hide(dingdan).hide(wode)
				.commit();
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// The intent's action is handled only on a fresh start, so a restore keeps the tab it
		// saved instead of jumping to the orders tab again.
		if (savedInstanceState == null) {
			showaction(getIntent());
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The visible tab is worked out from the hidden flags: if me is visible it saves "wode";
		// if me is hidden and orders is visible it saves "dingdan"; if both are hidden it saves
		// "shouye".
		outState.putString("tab", wode.isHidden() ? dingdan.isHidden() ? "shouye" : "dingdan" : "wode");
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// An intent delivered to the running activity goes through the same action check, even
		// after a restore.
		showaction(intent);
	}

	void showaction(Intent intent) {
		if (showdaifuwudingdan.equals(intent.getStringExtra("action"))) {
			show(dingdan);
			dingdan.setCurrentItem(0);
		}
	}

	void show(Fragment fragment) {
		// Hiding all three before showing one leaves exactly one tab visible, and running the
		// pending transactions at once lets isHidden() and the setCurrentItem call that follows
		// see the new state.
		getSupportFragmentManager().beginTransaction().hide(shouye).hide(dingdan).hide(wode).show(fragment).commit();
		getSupportFragmentManager().executePendingTransactions();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.shouye_tab:
			show(shouye);
			break;
		case R.id.dingdan_tab:
			show(dingdan);
			break;
		case R.id.wode_tab:
			show(wode);
			break;
		}
	}
}
