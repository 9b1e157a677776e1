package com.drasanex.common.utils;

import android.app.Activity;
import android.content.Context;

import com.drasanex.common.CommonLogger;

/**
 * The uncaught-exception handler: on a crash it finishes the home screen, then hands the exception
 * on to the handler that was there before it.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static final String TAG = CrashHandler.class.getSimpleName();
	private static CrashHandler instance;
	private Thread.UncaughtExceptionHandler defaultHandler;
	private Activity screenHome;

	public static synchronized CrashHandler getInstance() {
		if (instance == null) {
			instance = new CrashHandler();
		}
		return instance;
	}

	public void init(Context context) {
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		if (current != this) {
			defaultHandler = current;
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	public void setScreenHome(Activity screenHome) {
		this.screenHome = screenHome;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		CommonLogger.d(TAG, "Uncaught exception: " + ex);
		if (screenHome != null) {
			screenHome.finish();
		}
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}
}
