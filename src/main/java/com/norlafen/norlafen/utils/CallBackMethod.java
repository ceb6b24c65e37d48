/*
 * Declares one no-argument callback; LoginAsyncHttpResponseHandler passes one to
 * LoginHelper.AttempToLogin.
 */
package com.norlafen.norlafen.utils;

/**
 * 自定义回调方法
 *
 */
public interface CallBackMethod {
	public void excute();
}
