/*
 * Builds the card's views in code on each onCreateView, entirely from the arguments bundle. The
 * caller must set arguments that hold picurl, typepic, typename and carnum before the fragment is
 * shown.
 */
package com.norlafen.norlafen.shouye;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * One car-moving card: its picture, the car's type with its picture, and the plate.
 */
public class NuochekaFragment extends Fragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LinearLayout root = new LinearLayout(getActivity());
		root.setOrientation(LinearLayout.VERTICAL);
		ImageView picurl = new ImageView(getActivity());
		ImageView typepic = new ImageView(getActivity());
		TextView typename = new TextView(getActivity());
		TextView carnum = new TextView(getActivity());
		// ImageLoader fetches both pictures asynchronously into their views and uses the global
		// setup that NorlaFenApplication.onCreate initialises.
		ImageLoader.getInstance().displayImage(getArguments().getString("picurl"), picurl);
		ImageLoader.getInstance().displayImage(getArguments().getString("typepic"), typepic);
		typename.setText(getArguments().getString("typename"));
		carnum.setText(getArguments().getString("carnum"));
		root.addView(picurl);
		root.addView(typepic);
		root.addView(typename);
		root.addView(carnum);
		return root;
	}
}
