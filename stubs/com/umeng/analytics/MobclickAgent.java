package com.umeng.analytics;

import android.content.Context;

/**
 * Stand-in for the analytics service: the screens report their pages to it, and nothing is sent.
 */
public class MobclickAgent {
	public static void onPageStart(String page) {
	}

	public static void onPageEnd(String page) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
