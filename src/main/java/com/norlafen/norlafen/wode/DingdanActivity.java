/*
 * Hosts dingdanFragment in a frame made in code, then, after creation, turns it to page choice
 * minus one, so "1" shows page 0.
 */
package com.norlafen.norlafen.wode;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.FrameLayout;

import com.norlafen.norlafen.dingdan.dingdanFragment;

/**
 * The orders on the page that "choice" "1", "2" or "3" names.
 */
public class DingdanActivity extends FragmentActivity {
	dingdanFragment fragment = new dingdanFragment();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FrameLayout root = new FrameLayout(this);
		// The fragment transaction needs the container to have an id.
		root.setId(View.generateViewId());
		setContentView(root);
		getSupportFragmentManager().beginTransaction().add(root.getId(), fragment).commit();
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// "choice" must be present and hold a whole number, or parseInt throws.
		fragment.setCurrentItem(Integer.parseInt(getIntent().getStringExtra("choice")) - 1);
	}
}
