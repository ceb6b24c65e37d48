/*
 * Lays out in one row, this LinearLayout's default orientation, a left edge picture, a title text,
 * a price text and a right edge picture, all made in code; each setter recolours or refills one of
 * the four.
 */
package com.norlafen.norlafen.wode;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Coupon picture: serrated left and right edges around a title band and a price band.
 */
public class HongBao extends LinearLayout {
	ImageView leftjuchi, rightjuchi;
	TextView title, price;

	/**
	 * Only the constructor with attributes exists, so the view is made from a layout file.
	 */
	public HongBao(Context context, AttributeSet attrs) {
		super(context, attrs);
		leftjuchi = new ImageView(context);
		title = new TextView(context);
		price = new TextView(context);
		rightjuchi = new ImageView(context);
		addView(leftjuchi);
		addView(title);
		addView(price);
		addView(rightjuchi);
	}

	public void settitlebg(int color) {
		title.setBackgroundColor(color);
	}

	public void setpricebg(int color) {
		price.setBackgroundColor(color);
	}

	public void setleftjuchibg(int resid) {
		leftjuchi.setImageResource(resid);
	}

	public void setrightjuchibg(int resid) {
		rightjuchi.setImageResource(resid);
	}

	public void setprice(String text) {
		price.setText(text);
	}

	public void settitle(String text) {
		title.setText(text);
	}
}
