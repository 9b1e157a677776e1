/*
 * Stand-in for the Xiaomi push SDK's Logger (com.xiaomi.mipush.sdk), which no registry serves here:
 * a small working replacement with only the members this app calls.
 */
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.util.Log;

import com.xiaomi.channel.commonutils.logger.LoggerInterface;

/** Sends the SDK's log lines to the logger set by the app, or to logcat before one is set. */
public class Logger {
    private static final String TAG = "MiPush";
    private static LoggerInterface sLogger;

    public static void setLogger(Context context, LoggerInterface logger) {
        sLogger = logger;
        if (logger != null) {
            logger.setTag(TAG);
        }
    }

    static void log(String content) {
        if (sLogger != null) {
            sLogger.log(content);
        } else {
            Log.d(TAG, content);
        }
    }
}
