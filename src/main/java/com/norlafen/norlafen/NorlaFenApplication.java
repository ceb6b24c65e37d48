package com.norlafen.norlafen;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.litepal.LitePal;

import cn.jpush.android.api.JPushInterface;

/**
 * Sets up what every screen uses, also one opened from a notification.
 */
public class NorlaFenApplication extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		LitePal.initialize(this);
		JPushInterface.init(this);
	}
}
