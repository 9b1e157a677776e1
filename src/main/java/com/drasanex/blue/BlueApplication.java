/*
 * Registers the app with the MiPush service when the application is created, using a fixed app id
 * and key. It then routes the push SDK's log output to Android's debug log under this class's tag.
 */
package com.drasanex.blue;

import android.util.Log;

import com.xiaomi.channel.commonutils.logger.LoggerInterface;
import com.xiaomi.mipush.sdk.Logger;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.drasanex.common.CommonApplication;

public class BlueApplication extends CommonApplication {

    private static final String TAG = BlueApplication.class.getSimpleName();
    private static final String MI_PUSH_APPID = "YOUR_MIPUSH_APP_ID";
    private static final String MI_PUSH_APPKEY = "YOUR_MIPUSH_APP_KEY";
    
    public BlueApplication() {
        super();
        // BlueLogger.d prints only when BlueLogger's private DBG flag is true, and that flag is
        // false, so this line logs nothing.
        BlueLogger.d(TAG, "DrasanexApplication Is Starting .....");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = this;

        MiPushClient.registerPush(this, MI_PUSH_APPID, MI_PUSH_APPKEY);
        
        // The push SDK's tag is ignored, so every SDK message is written under this class's TAG,
        // with or without its Throwable.
        LoggerInterface newLogger = new LoggerInterface() {

            @Override
            public void setTag(String tag) {
                // ignore
            }

            @Override
            public void log(String content, Throwable t) {
                Log.d(TAG, content, t);
            }

            @Override
            public void log(String content) {
                Log.d(TAG, content);
            }
        };
        Logger.setLogger(this, newLogger);
    }

}
