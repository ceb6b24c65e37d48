/*
 * Provides a button that counts down in one-second steps after a tap, for example while waiting to
 * request a new verification code. A tap starts the countdown only if the registered callback's
 * Start returns true. A Timer thread then posts one message per second, and a Handler turns each
 * message into a label update and callback calls. At zero the button becomes clickable again and
 * End is called. stop cancels the timer and resets the label; start simulates a tap and so goes
 * through the same Start check.
 */
package com.norlafen.norlafen.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.norlafen.norlafen.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 自定义可设置时限的倒计时按钮
 * 
 * 
 */
public class DaoJiShi extends FrameLayout {

	private static final int jishi = 0;
	private Button daojishi;
	private DaoJiShiCallBack daojishicallback;
	private Handler handler;
	private Timer timer;
	
	/**
	 * The countdown length in seconds. Each tap copies it into a new task, so setAllTime only
	 * affects countdowns that start after it is called.
	 */
	private int allTime = 60;//默认为60s

	public DaoJiShi(Context context) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.daojishi, this);
		initView();
		initHandler();
		initListerner();
	}

	public DaoJiShi(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.daojishi, this);
		initView();
		initHandler();
		initListerner();
	}

	public DaoJiShi(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.daojishi, this);
		initView();
		initHandler();
		initListerner();
	}

	/**
	 * 初始化view
	 */
	public void initView() {
		daojishi = (Button) this.findViewById(R.id.daojishi_btn);
	}

	/**
	 * 为view设置时间监听事件
	 */
	public void initListerner() {
		daojishi.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 只有设置了回调且回调允许开始时才倒计时
				if (daojishicallback == null || !daojishicallback.Start()) {
					return;
				}
				daojishi.setClickable(false);
				timer = new Timer();
				TimerTask timertask = new TimerTask() {
					// Starts from the value allTime has at the moment of the tap.
					int i = allTime;

					@Override
					public void run() {
						Message msg = new Message();
						// Post-decrement sends the current value and then lowers it. With allTime
						// 60, the messages are 60, 59, … 0; after 0 is sent, i becomes -1 and the
						// task cancels itself, so 61 messages go out over about 60 seconds.
						msg.what = i--;
						handler.sendMessage(msg);
						if (i < 0) {
							cancel();
						}
					}
				};
				// A 1 ms delay shows the full count almost at once; later runs are 1000 ms apart.
				timer.schedule(timertask, 1, 1000);
			}
		});
	}

	/**
	 * 初始化handler
	 */
	public void initHandler() {
		// Created in the constructor, so it handles messages on the thread that built the view.
		// The timer thread sends its counts here instead of touching the button itself.
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				daojishi.setText(msg.what + "秒后\n重新获取");
				if (daojishicallback != null) {
					daojishicallback.numChanged(msg.what);
				}
				// The zero message first sets the countdown text and reports 0 to numChanged, then
				// the label is replaced and End is called.
				if (msg.what == 0) {
					daojishi.setText("获取验证码");
					daojishi.setClickable(true);
					if (daojishicallback != null) {
						daojishicallback.End();
					}
				}
			}
		};
	}

	/**
	 * 对外接口，立即停止在进行的设置时限。
	 */
	public void stop() {
		// timer is null until the first countdown has started. stop does not call End.
		if (timer != null) {
			timer.cancel();
		}
		daojishi.setText("获取验证码");
		daojishi.setClickable(true);
	}
	public void start(){
		daojishi.performClick();
	}
	/**
	 * Start decides whether a tap begins counting, numChanged receives each remaining second
	 * including 0, and End runs once the count reaches 0.
	 */
	public interface DaoJiShiCallBack {
		boolean Start();
		void numChanged(int second);
		void End();
	}

	public void setDaojishicallback(DaoJiShiCallBack daojishicallback) {
		this.daojishicallback = daojishicallback;
	}
	public void setAllTime(int allTime){
		this.allTime = allTime;
	}
}
