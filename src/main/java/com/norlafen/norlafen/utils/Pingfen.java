/*
 * Five-star rating input. initview inflates R.layout.pingfen and makes this view the click
 * listener of each star. onClick updates the score in pingfen (0 to 5), redraws the stars with
 * pingfenstar2 for filled and pingfenstar1 for empty, and reports the new score to an optional
 * OnPingfenChanged listener. Tapping star n sets the score to n, unless the score already is n, in
 * which case it drops to n-1, so a second tap on the same star takes that star off.
 */
package com.norlafen.norlafen.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.norlafen.norlafen.R;

public class Pingfen extends LinearLayout implements View.OnClickListener
{
	/**
	 * Stars one to five, in the order the score counts them; they are set in initview and must not
	 * be null before onClick runs.
	 */
	ImageView pingfen_1;
	ImageView pingfen_2;
	ImageView pingfen_3;
	ImageView pingfen_4;
	ImageView pingfen_5;

	public Pingfen(Context context)
	{
		super(context);
		initview(context);
	}
	public Pingfen(Context context,AttributeSet attrs)
	{
		super(context,attrs);
		initview(context);
	}
	/**
	 * Inflating with this as the root attaches the layout as children, so the lookups below find
	 * the stars inside this view; both constructors call it.
	 */
	private void initview(Context context)
	{
		View view=LayoutInflater.from(context).inflate(R.layout.pingfen, this);
		pingfen_1=(ImageView)view.findViewById(R.id.pingfen_1);
		pingfen_2=(ImageView)view.findViewById(R.id.pingfen_2);
		pingfen_3=(ImageView)view.findViewById(R.id.pingfen_3);
		pingfen_4=(ImageView)view.findViewById(R.id.pingfen_4);
		pingfen_5=(ImageView)view.findViewById(R.id.pingfen_5);
		pingfen_1.setOnClickListener(this);
		pingfen_2.setOnClickListener(this);
		pingfen_3.setOnClickListener(this);
		pingfen_4.setOnClickListener(this);
		pingfen_5.setOnClickListener(this);
	}

	/**
	 * Current score, 0 before any tap. Only onClick changes it, always to a value from 0 to 5.
	 */
	int pingfen=0;
	@Override
	public void onClick(View v)
	{
		// Each case sets every star, not just the one tapped, so the row always shows exactly
		// pingfen filled stars, whatever the earlier score was.
		switch (v.getId())
		{
			// Example: a score of 3 and a tap on star 1 give score 1; a second tap on star 1 finds
			// pingfen == 1 and clears all stars to 0.
			case R.id.pingfen_1:
				if(pingfen==0|pingfen>=2)
				{
					pingfen_1.setImageResource(R.drawable.pingfenstar2);
					pingfen_2.setImageResource(R.drawable.pingfenstar1);
					pingfen_3.setImageResource(R.drawable.pingfenstar1);
					pingfen_4.setImageResource(R.drawable.pingfenstar1);
					pingfen_5.setImageResource(R.drawable.pingfenstar1);
					// The listener is told before pingfen is assigned, so getPingfen called inside
					// the callback still returns the old score.
					if(onpingfenchanged!=null)
						onpingfenchanged.onPingfenChanged(1);
					pingfen=1;
				}else
				{
					pingfen_1.setImageResource(R.drawable.pingfenstar1);
					pingfen_2.setImageResource(R.drawable.pingfenstar1);
					pingfen_3.setImageResource(R.drawable.pingfenstar1);
					pingfen_4.setImageResource(R.drawable.pingfenstar1);
					pingfen_5.setImageResource(R.drawable.pingfenstar1);
					if(onpingfenchanged!=null)
						onpingfenchanged.onPingfenChanged(0);
					pingfen=0;
				}
				break;
			case R.id.pingfen_2:
				// Every case but the first stays above 0, so only star 1 can bring the score to 0.
				if(pingfen<=1|pingfen>=3)
				{
					pingfen_1.setImageResource(R.drawable.pingfenstar2);
					pingfen_2.setImageResource(R.drawable.pingfenstar2);
					pingfen_3.setImageResource(R.drawable.pingfenstar1);
					pingfen_4.setImageResource(R.drawable.pingfenstar1);
					pingfen_5.setImageResource(R.drawable.pingfenstar1);
					if(onpingfenchanged!=null)
						onpingfenchanged.onPingfenChanged(2);
					pingfen=2;
				}else
				{
					pingfen_1.setImageResource(R.drawable.pingfenstar2);
					pingfen_2.setImageResource(R.drawable.pingfenstar1);
					pingfen_3.setImageResource(R.drawable.pingfenstar1);
					pingfen_4.setImageResource(R.drawable.pingfenstar1);
					pingfen_5.setImageResource(R.drawable.pingfenstar1);
					if(onpingfenchanged!=null)
						onpingfenchanged.onPingfenChanged(1);
					pingfen=1;
				}
				break;
			case R.id.pingfen_3:
				if(pingfen<=2|pingfen>=4)
				{
					pingfen_1.setImageResource(R.drawable.pingfenstar2);
					pingfen_2.setImageResource(R.drawable.pingfenstar2);
					pingfen_3.setImageResource(R.drawable.pingfenstar2);
					pingfen_4.setImageResource(R.drawable.pingfenstar1);
					pingfen_5.setImageResource(R.drawable.pingfenstar1);
					if(onpingfenchanged!=null)
						onpingfenchanged.onPingfenChanged(3);
					pingfen=3;
				}else
				{
					pingfen_1.setImageResource(R.drawable.pingfenstar2);
					pingfen_2.setImageResource(R.drawable.pingfenstar2);
					pingfen_3.setImageResource(R.drawable.pingfenstar1);
					pingfen_4.setImageResource(R.drawable.pingfenstar1);
					pingfen_5.setImageResource(R.drawable.pingfenstar1);
					if(onpingfenchanged!=null)
						onpingfenchanged.onPingfenChanged(2);
					pingfen=2;
				}
				break;
			case R.id.pingfen_4:
				if(pingfen<=3|pingfen>=5)
				{
					pingfen_1.setImageResource(R.drawable.pingfenstar2);
					pingfen_2.setImageResource(R.drawable.pingfenstar2);
					pingfen_3.setImageResource(R.drawable.pingfenstar2);
					pingfen_4.setImageResource(R.drawable.pingfenstar2);
					pingfen_5.setImageResource(R.drawable.pingfenstar1);
					if(onpingfenchanged!=null)
						onpingfenchanged.onPingfenChanged(4);
					pingfen=4;
				}else
				{
					pingfen_1.setImageResource(R.drawable.pingfenstar2);
					pingfen_2.setImageResource(R.drawable.pingfenstar2);
					pingfen_3.setImageResource(R.drawable.pingfenstar2);
					pingfen_4.setImageResource(R.drawable.pingfenstar1);
					pingfen_5.setImageResource(R.drawable.pingfenstar1);
					if(onpingfenchanged!=null)
						onpingfenchanged.onPingfenChanged(3);
					pingfen=3;
				}
				break;
			case R.id.pingfen_5:
				// pingfen never goes above 5, so this branch is taken for every score except 5,
				// which drops to 4.
				if(pingfen<=4)
				{
					pingfen_1.setImageResource(R.drawable.pingfenstar2);
					pingfen_2.setImageResource(R.drawable.pingfenstar2);
					pingfen_3.setImageResource(R.drawable.pingfenstar2);
					pingfen_4.setImageResource(R.drawable.pingfenstar2);
					pingfen_5.setImageResource(R.drawable.pingfenstar2);
					if(onpingfenchanged!=null)
						onpingfenchanged.onPingfenChanged(5);
					pingfen=5;
				}else
				{
					pingfen_1.setImageResource(R.drawable.pingfenstar2);
					pingfen_2.setImageResource(R.drawable.pingfenstar2);
					pingfen_3.setImageResource(R.drawable.pingfenstar2);
					pingfen_4.setImageResource(R.drawable.pingfenstar2);
					pingfen_5.setImageResource(R.drawable.pingfenstar1);
					if(onpingfenchanged!=null)
						onpingfenchanged.onPingfenChanged(4);
					pingfen=4;
				}
				break;
		}
	}

	public interface OnPingfenChanged
	{
		public void onPingfenChanged(int score);
	}
	/**
	 * Null until setOnpingfenchanged is called; each notification checks for null first, so no
	 * listener is needed.
	 */
	OnPingfenChanged onpingfenchanged;
	public void setOnpingfenchanged(OnPingfenChanged onpingfenchanged)
	{
		this.onpingfenchanged = onpingfenchanged;
	}
	public int getPingfen()
	{
		return pingfen;
	}
}
