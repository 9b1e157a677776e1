/*
 * Delivers push messages to the app as the broadcast its manifest receiver listens for, and checks
 * what follows. A JSON message with a type and content posts a notification whose ticker text
 * depends on the type. Tapping that notification brings the running ScreenHome forward, and the
 * new intent opens a dialog there. A message without content, or one that is not JSON, posts
 * nothing.
 */
package com.drasanex.blue.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;

import com.drasanex.blue.screens.ScreenHome;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class MIPushMessageReceiverTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowNotificationManager notifications =
            shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

    /** A push message as the push service hands it over: a broadcast to the manifest's receiver. */
    private void push(String content) {
        // sendBroadcast only queues delivery; idling the main looper runs the receiver before the
        // caller reads notifications.
        app.sendBroadcast(new Intent("com.xiaomi.mipush.RECEIVE_MESSAGE")
                .putExtra("message_type", "message").putExtra("content", content));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void updateMessageNotifiesAndTapShowsUpdateDialog() throws Exception {
        ActivityController<ScreenHome> home = Robolectric.buildActivity(ScreenHome.class).setup();
        ShadowLooper.idleMainLooper();
        // singleTop and the tap's CLEAR_TOP bring the running home screen's onNewIntent
        ActivityInfo info = app.getPackageManager().getActivityInfo(
                new ComponentName(app, ScreenHome.class), 0);
        // home.newIntent below only mirrors what Android does with a singleTop activity, so the
        // manifest setting is asserted first.
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TOP, info.launchMode);

        // Both types are looked up under the one id, the slidingmenumain layout id. Each post
        // under that id replaces the last, so the ticker read is always the current type's.
        for (int type = 2; type >= 1; type--) {
            push("{\"type\":" + type + ",\"content\":\"1.1\"}");
            Notification n = notifications.getNotification(com.drasanex.blue.au.R.layout.slidingmenumain);
            assertEquals(type == 2 ? "有新版本" : "固件升级", n.tickerText.toString());

            // Sending the content intent acts as the tap. The activity it starts is recorded on
            // the application's shadow.
            n.contentIntent.send();
            Intent tap = shadowOf(app).getNextStartedActivity();
            assertEquals(ScreenHome.class.getName(), tap.getComponent().getClassName());
            assertTrue((tap.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
            // The tap is handed to the existing home instance, as singleTop with CLEAR_TOP would
            // do.
            home.newIntent(tap);
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            // Dismissing here means the second pass's isShowing check can only pass on a newly
            // shown dialog.
            dialog.dismiss();
        }
    }

    @Test
    public void messageWithoutContentOrNotJsonPostsNothing() {
        push("{\"type\":2}");
        push("not json");
        // Neither message yields a notification.
        assertEquals(0, notifications.size());
    }
}
