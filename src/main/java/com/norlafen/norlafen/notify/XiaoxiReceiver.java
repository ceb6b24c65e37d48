/*
 * Reacts only to JPush's custom-message broadcast and ignores every other action it receives.
 */
package com.norlafen.norlafen.notify;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.norlafen.norlafen.model.XiaoXi;

import java.text.SimpleDateFormat;
import java.util.Date;

import cn.jpush.android.api.JPushInterface;

/**
 * Saves each pushed message as a XiaoXi row for WodeXiaoxiActivity.
 */
public class XiaoxiReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			XiaoXi xiaoxi = new XiaoXi();
			xiaoxi.setTitle(intent.getStringExtra(JPushInterface.EXTRA_TITLE));
			xiaoxi.setMsg(intent.getStringExtra(JPushInterface.EXTRA_MESSAGE));
			xiaoxi.setExtra(intent.getStringExtra(JPushInterface.EXTRA_EXTRA));
			// The receive time uses the device's default time zone and a 24-hour clock.
			xiaoxi.setDate(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
			// The row is written through LitePal while the broadcast is being handled.
			xiaoxi.save();
		}
	}
}
