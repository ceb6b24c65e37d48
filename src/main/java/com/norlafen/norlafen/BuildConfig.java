package com.norlafen.norlafen;

public final class BuildConfig {
	public static final boolean DEBUG = Boolean.parseBoolean("false");
}
