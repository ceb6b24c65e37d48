package com.norlafen.norlafen.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.norlafen.norlafen.R;

/**
 * Read-only five-star display inflated from R.layout.pingfenxiaohongxing. setgrade cuts its float
 * argument to an int and shows that many hongsexiaoxing stars from the first star on, clearing the
 * rest. Any value outside 0 to 5 clears every star.
 */
public class PingfenXiaohongxing extends LinearLayout
{
	ImageView pingfen_1;
	ImageView pingfen_2;
	ImageView pingfen_3;
	ImageView pingfen_4;
	ImageView pingfen_5;

	/**
	 * Display-only: no click listeners are set, so the shown grade changes only through setgrade.
	 */
	public PingfenXiaohongxing(Context context,AttributeSet attrs)
	{
		super(context,attrs);
		initview(context);
	}

	public PingfenXiaohongxing(Context context)
	{
		super(context);
		initview(context);
	}

	/**
	 * The star fields are set only here; setgrade assumes the layout holds all five ids.
	 */
	private void initview(Context context)
	{
		View view=LayoutInflater.from(context).inflate(R.layout.pingfenxiaohongxing, this);
		pingfen_1=(ImageView)view.findViewById(R.id.pingfen_1);
		pingfen_2=(ImageView)view.findViewById(R.id.pingfen_2);
		pingfen_3=(ImageView)view.findViewById(R.id.pingfen_3);
		pingfen_4=(ImageView)view.findViewById(R.id.pingfen_4);
		pingfen_5=(ImageView)view.findViewById(R.id.pingfen_5);
	}
	/**
	 * The (int) cast drops the fraction toward zero: 3.9 shows 3 stars and -0.5 shows none. NaN
	 * becomes 0, and 6.2 falls to default, so both clear the row.
	 */
	public void setgrade(float df)
	{
		int grade=(int)df;
		switch (grade)
		{
			case 0:
				// A null bitmap removes any earlier image, so setting a lower grade after a higher
				// one leaves no stale stars.
				pingfen_1.setImageBitmap(null);
				pingfen_2.setImageBitmap(null);
				pingfen_3.setImageBitmap(null);
				pingfen_4.setImageBitmap(null);
				pingfen_5.setImageBitmap(null);
				break;
			case 1:
				pingfen_1.setImageResource(R.drawable.hongsexiaoxing);
				pingfen_2.setImageBitmap(null);
				pingfen_3.setImageBitmap(null);
				pingfen_4.setImageBitmap(null);
				pingfen_5.setImageBitmap(null);
				break;
			case 2:
				pingfen_1.setImageResource(R.drawable.hongsexiaoxing);
				pingfen_2.setImageResource(R.drawable.hongsexiaoxing);
				pingfen_3.setImageBitmap(null);
				pingfen_4.setImageBitmap(null);
				pingfen_5.setImageBitmap(null);
				break;
			case 3:
				pingfen_1.setImageResource(R.drawable.hongsexiaoxing);
				pingfen_2.setImageResource(R.drawable.hongsexiaoxing);
				pingfen_3.setImageResource(R.drawable.hongsexiaoxing);
				pingfen_4.setImageBitmap(null);
				pingfen_5.setImageBitmap(null);
				break;
			case 4:
				pingfen_1.setImageResource(R.drawable.hongsexiaoxing);
				pingfen_2.setImageResource(R.drawable.hongsexiaoxing);
				pingfen_3.setImageResource(R.drawable.hongsexiaoxing);
				pingfen_4.setImageResource(R.drawable.hongsexiaoxing);
				pingfen_5.setImageBitmap(null);
				break;
			case 5:
				pingfen_1.setImageResource(R.drawable.hongsexiaoxing);
				pingfen_2.setImageResource(R.drawable.hongsexiaoxing);
				pingfen_3.setImageResource(R.drawable.hongsexiaoxing);
				pingfen_4.setImageResource(R.drawable.hongsexiaoxing);
				pingfen_5.setImageResource(R.drawable.hongsexiaoxing);
				break;
			// Grades below 0 or above 5 end here, which clears all five stars just as case 0 does.
			default:
				pingfen_1.setImageBitmap(null);
				pingfen_2.setImageBitmap(null);
				pingfen_3.setImageBitmap(null);
				pingfen_4.setImageBitmap(null);
				pingfen_5.setImageBitmap(null);
				break;
		}
	}
	private int getintgrade(float grade)
	{
		int i=0;
		if(grade<0.5&grade>=0)
		{
			i=0;
		}else if(grade<0.9&grade>=0.5)
		{
			i=1;
		}else if(grade<1.5&grade>=1)
		{
			i=2;
		}else if(grade<2&grade>=1.5)
		{
			i=3;
		}else if(grade<3&grade>=2.5)
		{
			i=4;
		}else if(grade<4&grade>=3.5)
		{
			i=5;
		}else if(grade<5&grade>=4.5)
		{
			i=6;
		}else if(grade<6&grade>=5.5)
		{
			i=7;
		}else if(grade<7&grade>=6.5)
		{
			i=8;
		}else if(grade<8&grade>=7.5)
		{
			i=9;
		}else if(grade<9&grade>=8.5)
		{
			i=10;
		}else
		{
			i=0;
		}
		return i;
	}
}
