/*
 * Thin wrappers over Android's Log and System.out that print only when DBG is true. Because DBG is
 * false, every call is a no-op.
 */
package com.drasanex.blue;

import android.util.Log;

public class BlueLogger {

    private static final boolean DBG = false;

    public static void d(String tag, String log) {
        if (DBG) {
            // Null messages are dropped instead of being passed to Log.
            if (log != null)
                Log.d(tag, log);
        }
    }

    public static void e(String tag, String log) {
        if (DBG) {
            if (log != null)
                Log.e(tag, log);
        }
    }

    public static void out(String msg) {
        if (DBG) {
            System.out.println(msg);
        }
    }

}
