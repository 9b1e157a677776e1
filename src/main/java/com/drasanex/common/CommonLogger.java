/*
 * Debug logging wrappers. With DBG false, all three methods do nothing; set it true to send d and
 * e to Log and out to stdout.
 */
package com.drasanex.common;

import android.util.Log;

public class CommonLogger {
	private static final boolean DBG=false;
	
	public static void d(String tag, String msg) {
		if (DBG) {
			Log.d(tag, msg);
		}
	}
	public static void e(String tag, String msg) {
		if (DBG) {
			Log.e(tag, msg);
		}
	}
	public static void out(String msg) {
		if (DBG) {
			System.out.println(msg);
		}
	}
}
