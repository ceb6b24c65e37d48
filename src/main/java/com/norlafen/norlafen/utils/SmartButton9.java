/*
 * A Button whose setMyOnClick only sets its ordinary click listener.
 */
package com.norlafen.norlafen.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Button of SmartNumPick.
 */
public class SmartButton9 extends Button {
	public SmartButton9(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMyOnClick(OnClickListener listener) {
		setOnClickListener(listener);
	}
}
