/*
 * Records which guide screens have been shown, separately for each app version, in a private
 * preferences file. All guide names for a version are kept in one "|"-joined string stored under
 * the app's versionName. isScreenGuided reports whether that string contains the given name,
 * ignoring case, and setScreenGuided appends the name to it. Because the key is the version name,
 * an upgrade starts a new empty list and every guide counts as not yet shown.
 */
package com.drasanex.blue.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import com.drasanex.common.CommonLogger;

public class GuidePreference {
	private static final String TAG = GuidePreference.class.getSimpleName();
	/**
	 * 缓存文件名
	 */
	private static final String SHARED_PREF_NAME = "guide_pref";
	private static final String GUIDE_DEFAULT_VALUE = "";

	public static boolean isScreenGuided(Context context, String guideName) {
		boolean isShow = true;
		// A null context, a null name or an empty name is reported as not guided.
		if (context != null && guideName != null
				&& !guideName.equals(GUIDE_DEFAULT_VALUE)) {
			try {
				String appVersion = context.getPackageManager()
						.getPackageInfo(context.getPackageName(), 0).versionName;
				String classNames = context.getSharedPreferences(
						SHARED_PREF_NAME, Context.MODE_PRIVATE)
						.getString(appVersion, GUIDE_DEFAULT_VALUE);
				CommonLogger.d(TAG, "isScreenGuided appVersion - "
						+ appVersion + " classNames - " + classNames);

				// A plain substring check, so a name that is part of another stored name also
				// matches: "Home" matches "|HomeDetail".
				if (!classNames.toLowerCase().contains(
						guideName.toLowerCase())) {
					isShow = false;
				}
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
				// If the app's own package info can't be read, the guide is treated as not shown.
				isShow = false;
			}
		} else {
			isShow = false;
		}
		return isShow;
	}

	public static void setScreenGuided(Context context, String guideName) {
		if (context != null && guideName != null
				&& !guideName.equals(GUIDE_DEFAULT_VALUE)) {
			try {
				String appVersion = context.getPackageManager()
						.getPackageInfo(context.getPackageName(), 0).versionName;
				String classNames = context.getSharedPreferences(
						SHARED_PREF_NAME, Context.MODE_PRIVATE)
						.getString(appVersion, GUIDE_DEFAULT_VALUE);
				CommonLogger.d(TAG, "setScreenGuided appVersion - "
						+ appVersion + " classNames - " + classNames);

				StringBuffer sb = new StringBuffer(classNames);
				// Appends without checking for an existing entry: an empty value becomes "|Home",
				// then "|Home|Scan".
				sb.append("|").append(guideName);
				context.getSharedPreferences(SHARED_PREF_NAME,
						Context.MODE_PRIVATE).edit()
						.putString(appVersion, sb.toString()).commit();
				CommonLogger.d(TAG, "Save classNames - " + sb.toString());
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
	}
}
