/*
 * A compound LinearLayout that inflates R.layout.xingji and shows a grade as five ImageViews, each
 * set to either the shixinxing or the kongxinxing drawable. Both constructors run initview, which
 * looks up the five images, so setgrade can be called any time after construction. setgrade gives
 * the first N images shixinxing and the rest kongxinxing, where N is the whole part of the grade
 * from 0 to 5.
 */
package com.norlafen.norlafen.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.norlafen.norlafen.R;

public class XingJi extends LinearLayout {
	/**
	 * Images in display order; pingfen_1 is the first to get shixinxing as the grade rises.
	 */
	ImageView pingfen_1, pingfen_2, pingfen_3, pingfen_4, pingfen_5;

	public XingJi(Context context, AttributeSet attrs) {
		super(context, attrs);
		initview(context);
	}

	public XingJi(Context context) {
		super(context);
		initview(context);
	}

	/**
	 * 初始化布局文件并找到组件
	 * 
	 * @param context
	 */
	private void initview(Context context) {
		// The layout is attached to this view, so the lookups below find its children inside it.
		View view = LayoutInflater.from(context).inflate(R.layout.xingji, this);
		pingfen_1 = (ImageView) view.findViewById(R.id.pingfen_1);
		pingfen_2 = (ImageView) view.findViewById(R.id.pingfen_2);
		pingfen_3 = (ImageView) view.findViewById(R.id.pingfen_3);
		pingfen_4 = (ImageView) view.findViewById(R.id.pingfen_4);
		pingfen_5 = (ImageView) view.findViewById(R.id.pingfen_5);

	}

	/**
	 * 通过传过来的参数进行对应的星级显示
	 * 
	 * @param g
	 */
	public void setgrade(float g) {
		// The cast drops the fraction toward zero: 3.7 gives 3, so three images get shixinxing,
		// and -0.5 gives 0.
		int grade = (int) g;
		switch (grade) {
		case 0:
			pingfen_1.setImageResource(R.drawable.kongxinxing);
			pingfen_2.setImageResource(R.drawable.kongxinxing);
			pingfen_3.setImageResource(R.drawable.kongxinxing);
			pingfen_4.setImageResource(R.drawable.kongxinxing);
			pingfen_5.setImageResource(R.drawable.kongxinxing);
			break;
		case 1:
			pingfen_1.setImageResource(R.drawable.shixinxing);
			pingfen_2.setImageResource(R.drawable.kongxinxing);
			pingfen_3.setImageResource(R.drawable.kongxinxing);
			pingfen_4.setImageResource(R.drawable.kongxinxing);
			pingfen_5.setImageResource(R.drawable.kongxinxing);
			break;
		case 2:
			pingfen_1.setImageResource(R.drawable.shixinxing);
			pingfen_2.setImageResource(R.drawable.shixinxing);
			pingfen_3.setImageResource(R.drawable.kongxinxing);
			pingfen_4.setImageResource(R.drawable.kongxinxing);
			pingfen_5.setImageResource(R.drawable.kongxinxing);
			break;
		case 3:
			pingfen_1.setImageResource(R.drawable.shixinxing);
			pingfen_2.setImageResource(R.drawable.shixinxing);
			pingfen_3.setImageResource(R.drawable.shixinxing);
			pingfen_4.setImageResource(R.drawable.kongxinxing);
			pingfen_5.setImageResource(R.drawable.kongxinxing);
			break;
		case 4:
			pingfen_1.setImageResource(R.drawable.shixinxing);
			pingfen_2.setImageResource(R.drawable.shixinxing);
			pingfen_3.setImageResource(R.drawable.shixinxing);
			pingfen_4.setImageResource(R.drawable.shixinxing);
			pingfen_5.setImageResource(R.drawable.kongxinxing);
			break;
		case 5:
			pingfen_1.setImageResource(R.drawable.shixinxing);
			pingfen_2.setImageResource(R.drawable.shixinxing);
			pingfen_3.setImageResource(R.drawable.shixinxing);
			pingfen_4.setImageResource(R.drawable.shixinxing);
			pingfen_5.setImageResource(R.drawable.shixinxing);
			break;

		// A whole part above 5 or below 0, such as 6.2 giving 6, sets all five images to
		// kongxinxing, the same as case 0.
		default:
			pingfen_1.setImageResource(R.drawable.kongxinxing);
			pingfen_2.setImageResource(R.drawable.kongxinxing);
			pingfen_3.setImageResource(R.drawable.kongxinxing);
			pingfen_4.setImageResource(R.drawable.kongxinxing);
			pingfen_5.setImageResource(R.drawable.kongxinxing);
			break;
		}
	}

}
