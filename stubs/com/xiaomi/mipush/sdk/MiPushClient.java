/*
 * Stand-in for the Xiaomi push SDK's MiPushClient (com.xiaomi.mipush.sdk), which no registry serves
 * here: a small working replacement with only the members this app calls. The push server can't be
 * had here, so registering only logs.
 */
package com.xiaomi.mipush.sdk;

import android.content.Context;

public class MiPushClient {
    public static void registerPush(Context context, String appId, String appKey) {
        Logger.log("registerPush: app id " + appId + ", package " + context.getPackageName());
    }
}
