/*
 * Shows three pages of WodeHongbaoFragment in a ViewPager, each given its position as the "number"
 * argument. A bitmap one third of the screen wide, filled with the selected-tab colour, serves as
 * the indicator line. onPageScrolled moves it with an image matrix, onPageSelected recolours the
 * tab labels, and tapping a label switches the page. tabWidth is static, set in initView and read
 * by the scroll callback.
 */
package com.norlafen.norlafen.wode;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norlafen.norlafen.R;
import com.umeng.analytics.MobclickAgent;

public class WodeHongbaoActivity extends FragmentActivity implements ViewPager.OnPageChangeListener,View.OnClickListener {
	private final  String mPageName = "WodeHongbaoActivity";
	private ViewPager mViewPager; 
	private TextView tv_tab1, tv_tab2, tv_tab3;  
	private ImageView tabLine;  

	/** Width of one tab and of the indicator line (a third of the screen) **/  
	private static int tabWidth; 

	ImageView locationpic;
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wodehongbao);
		initView();
	}
	private void initView() {
		locationpic = (ImageView) findViewById(R.id.locationpic);
		locationpic.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tv_tab1 = (TextView)findViewById(R.id.tv_tab1);  
		tv_tab2 = (TextView)findViewById(R.id.tv_tab2);  
		tv_tab3 = (TextView)findViewById(R.id.tv_tab3);  
		tabLine = (ImageView)findViewById(R.id.tabLine);  
		mViewPager = (ViewPager)findViewById(R.id.pager);  
		// ViewPager raises a limit below 1 up to 1, so neighbouring pages are still kept alive.
		mViewPager.setOffscreenPageLimit(0);
		DisplayMetrics dm = new DisplayMetrics();  
		getWindowManager().getDefaultDisplay().getMetrics(dm);  
		// Integer division drops the remainder; a 1080 px wide screen gives 360 px per tab.
		tabWidth = dm.widthPixels / 3;   
		// The line is 5 px tall, and its width matches one tab, so its position alone shows which
		// tab is selected.
		Bitmap mbp = Bitmap.createBitmap(tabWidth, 5, Bitmap.Config.ARGB_8888);  
		Canvas canvasTemp = new Canvas(mbp);  
		canvasTemp.drawColor(this.getResources().getColor(R.color.tab_text_selected));  
		tabLine.setImageBitmap(mbp);  
		FragmentPagerAdapter adapter = new TabNavigationAdapter(getSupportFragmentManager());  
		mViewPager.setAdapter(adapter);  
		mViewPager.setOnPageChangeListener(this);  
		tv_tab1.setOnClickListener(this);  
		tv_tab2.setOnClickListener(this);  
		tv_tab3.setOnClickListener(this);  
	}

	private class TabNavigationAdapter extends FragmentPagerAdapter {
		public TabNavigationAdapter(FragmentManager fm) {  
			super(fm);  
		}  
		@Override  
		public Fragment getItem(int position) {  
			// Positions 0 to 2 each get a new fragment with "number" set to the position; any
			// other position returns null, and getCount keeps the pager within 0 to 2.
			Fragment fr = null;  
			if(position == 0){  
				fr = new WodeHongbaoFragment();  
				Bundle b = new Bundle();  
				b.putInt("number", position);  
				fr.setArguments(b);  
			}  
			else if(position == 1){  
				fr = new WodeHongbaoFragment();  
				Bundle b = new Bundle();  
				b.putInt("number", position);  
				fr.setArguments(b);  
			}  
			else if(position == 2){  
				fr = new WodeHongbaoFragment();  
				Bundle b = new Bundle();  
				b.putInt("number", position);  
				fr.setArguments(b);  
			}  
			return fr;  
		}  

		@Override  
		public int getCount() {  
			return 3;  
		}  
	} 
	@Override
	public void onPageScrollStateChanged(int state) {  

	}  

 
	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
		// Move the indicator line under the current tab, following the swipe offset
		Matrix matrix = new Matrix();
		// Sets the start offset of the page being left: 0, one tab width, or two tab widths.
		switch (position) {  
		case 0:
			matrix.setTranslate(0,0);   
			break;  
		case 1:  
			matrix.setTranslate(tabWidth, 0);  
			break;  
		case 2:
			matrix.setTranslate(tabWidth*2, 0);  
			break; 

		default:  
			break;  
		}  
		// Adds the swipe fraction to that offset; halfway from page 1 to page 2 with 360 px tabs,
		// the line sits at 360 + 180 = 540 px.
		float t = tabWidth * positionOffset;  
		matrix.postTranslate(t, 0);  
		tabLine.setImageMatrix(matrix);  
	}

	@Override
	public void onPageSelected(int position) {  
		// All three labels are reset to the default colour first, so only the selected tab keeps
		// the highlight.
		tv_tab1.setTextColor(this.getResources().getColor(R.color.tab_text_default));  
		tv_tab2.setTextColor(this.getResources().getColor(R.color.tab_text_default));  
		tv_tab3.setTextColor(this.getResources().getColor(R.color.tab_text_default));  
		switch (position) {
		case 0:  
			tv_tab1.setTextColor(this.getResources().getColor(R.color.tab_text_selected));  
			break;  
		case 1:  
			tv_tab2.setTextColor(this.getResources().getColor(R.color.tab_text_selected));  
			break;  
		case 2:  
			tv_tab3.setTextColor(this.getResources().getColor(R.color.tab_text_selected));  
			break;  
		default:  
			break;  
		}  
	}

	@Override
	public void onClick(View v) {  
		// Only maps a label to its page; the pager's own callbacks then move the line and recolour
		// the labels.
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



}
