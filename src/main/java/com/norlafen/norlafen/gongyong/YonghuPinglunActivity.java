/*
 * Hosts a single PinglunFragment in a FrameLayout that is built in code and given an id at run
 * time.
 */
package com.norlafen.norlafen.gongyong;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The store's comments (the store id is stored as "storeidpinglun").
 */
public class YonghuPinglunActivity extends FragmentActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FrameLayout root = new FrameLayout(this);
		// The fragment transaction needs a container id, and a view made in code has none until
		// one is given.
		root.setId(View.generateViewId());
		setContentView(root);
		PinglunFragment fragment = new PinglunFragment();
		Bundle args = new Bundle();
		args.putString(PinglunFragment.ARG_NUMBER, "0");
		fragment.setArguments(args);
		getSupportFragmentManager().beginTransaction().add(root.getId(), fragment).commit();
	}
}
