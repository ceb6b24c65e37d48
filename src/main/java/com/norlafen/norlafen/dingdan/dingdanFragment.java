/*
 * Hosts three order lists in a ViewPager, with a row of three text tabs and a sliding underline
 * beneath them. Tapping a tab or calling setCurrentItem moves the pager, and the pager's callbacks
 * then move the underline while scrolling and recolour the tabs on selection. TabNavigationAdapter
 * creates a daingdanListFragment for each page and gives it the tab number 1 to 3 under the
 * "number" key. onResume and onPause report the start and end of the page to Umeng analytics.
 */
package com.norlafen.norlafen.dingdan;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norlafen.norlafen.R;
import com.umeng.analytics.MobclickAgent;

public class dingdanFragment extends Fragment implements ViewPager.OnPageChangeListener,
		View.OnClickListener {

	private TextView tv_tab1, tv_tab2, tv_tab3;
	private ViewPager mViewPager;
	private ImageView tabLine;
	/**
	 * One third of the screen width in pixels, set in initView. It is static, so every instance
	 * shares the last value written.
	 */
	private static int tabWidth;
	private ImageView locationpic;
	
	private final String mPageName = "dingdanFragment";

	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPageEnd in onPause so the analytics page time covers only the visible
		// period.
		MobclickAgent.onPageStart(mPageName);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.dingdan_layout,
				container, false);
		initView(rootView);
		return rootView;
	}

	private void initView(View view) {
		locationpic = (ImageView) view.findViewById(R.id.locationpic);
		locationpic.setVisibility(View.INVISIBLE);
		tv_tab1 = (TextView) view.findViewById(R.id.tv_tab1);
		tv_tab2 = (TextView) view.findViewById(R.id.tv_tab2);
		tv_tab3 = (TextView) view.findViewById(R.id.tv_tab3);
		tabLine = (ImageView) view.findViewById(R.id.tabLine);
		mViewPager = (ViewPager) view.findViewById(R.id.pager);
		// ViewPager raises limits below 1 to 1, so the neighbouring page is still created and kept
		// alive.
		mViewPager.setOffscreenPageLimit(0);
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		// For example, a 1080 px wide screen gives 360 px tabs.
		tabWidth = dm.widthPixels / 3;
		// The underline is a bitmap one tab wide and 5 px high, filled with the selected tab
		// colour.
		Bitmap mbp = Bitmap.createBitmap(tabWidth, 5, Bitmap.Config.ARGB_8888);
		Canvas canvasTemp = new Canvas(mbp);
		canvasTemp.drawColor(getResources().getColor(R.color.tab_text_selected));
		tabLine.setImageBitmap(mbp);
		TabNavigationAdapter adapter = new TabNavigationAdapter(
				getChildFragmentManager());
		mViewPager.setAdapter(adapter);
		mViewPager.setOnPageChangeListener(this);
		tv_tab1.setOnClickListener(this);
		tv_tab2.setOnClickListener(this);
		tv_tab3.setOnClickListener(this);
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	/**
	 * The underline offset is position × tabWidth plus positionOffset × tabWidth. With tabWidth
	 * 360, dragging halfway from page 1 to page 2 gives 360 + 180 = 540 px.
	 */
	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
		Matrix matrix = new Matrix();
		switch (position) {
		case 0:
			matrix.setTranslate(0, 0);
			break;
		case 1:
			matrix.setTranslate(tabWidth, 0);
			break;
		case 2:
			matrix.setTranslate(tabWidth * 2, 0);
			break;
		default:
			break;

		}
		float t = tabWidth * positionOffset;
		matrix.postTranslate(t, 0);
		tabLine.setImageMatrix(matrix);
	}

	@Override
	public void onPageSelected(int position) {
		// All three tabs are reset before one is highlighted, so only the selected tab keeps the
		// highlight colour.
		tv_tab1.setTextColor(getResources().getColor(R.color.tab_text_default));
		tv_tab2.setTextColor(getResources().getColor(R.color.tab_text_default));
		tv_tab3.setTextColor(getResources().getColor(R.color.tab_text_default));
		switch (position) {
		case 0:
			tv_tab1.setTextColor(getResources().getColor(
					R.color.tab_text_selected));
			break;
		case 1:
			tv_tab2.setTextColor(getResources().getColor(
					R.color.tab_text_selected));
			break;
		case 2:
			tv_tab3.setTextColor(getResources().getColor(
					R.color.tab_text_selected));
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_tab1:
			mViewPager.setCurrentItem(0);
			break;
		case R.id.tv_tab2:
			mViewPager.setCurrentItem(1);
			break;
		case R.id.tv_tab3:
			mViewPager.setCurrentItem(2);
			break;
		default:
			break;
		}
	}
	
	/**
	 * This needs mViewPager, which initView sets, so it only works after onCreateView.
	 */
	public void setCurrentItem( int item){
		mViewPager.setCurrentItem(item);
	}

	public static class PageFragmet extends Fragment {

		/**
		 * The same key names the argument that daingdanListFragment reads in onCreateView.
		 */
		public static final String ARG_NUMBER = "number";

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			TextView tv = new TextView(getActivity());
			tv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			tv.setTextSize(20);
			tv.setGravity(Gravity.CENTER);
			int index = getArguments().getInt(ARG_NUMBER);
			tv.setText("Current Fragment Index " + index);
			return tv;
		}

	}

	private class TabNavigationAdapter extends FragmentPagerAdapter {

		public TabNavigationAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment = null;
			if (position == 0) {
				fragment = new daingdanListFragment();
				Bundle bundle = new Bundle();
				bundle.putInt(PageFragmet.ARG_NUMBER, position + 1);
				fragment.setArguments(bundle);
			} else if (position == 1) {
				fragment = new daingdanListFragment();
				Bundle bundle = new Bundle();
				bundle.putInt(PageFragmet.ARG_NUMBER, position + 1);
				fragment.setArguments(bundle);
			} else if (position == 2) {
				fragment = new daingdanListFragment();
				Bundle bundle = new Bundle();
				bundle.putInt(PageFragmet.ARG_NUMBER, position + 1);
				fragment.setArguments(bundle);
			}
			return fragment;
		}

		@Override
		public int getCount() {
			return 3;
		}

	}

}
