package com.norlafen.norlafen;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest { 
	/**
	 * Name of the app's own permission for JPush message delivery.
	 */
	public static final class permission {
		public static final java.lang.String JPUSH_MESSAGE="com.norlafen.norlafen.permission.JPUSH_MESSAGE";
	}
}
