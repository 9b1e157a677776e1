package com.drasanex.blue.au;

public final class BuildConfig {
	public static final boolean DEBUG = true;
}
