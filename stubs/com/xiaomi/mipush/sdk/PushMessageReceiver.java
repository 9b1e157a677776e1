/*
 * Stand-in for the Xiaomi push SDK's PushMessageReceiver (com.xiaomi.mipush.sdk), which no registry
 * serves here: a small working replacement with only the members this app calls.
 */
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Turns a push broadcast into a callback. String extras: "message_type" is "message" (text in
 * "content") or "command" (name in "command", category in "category").
 */
public abstract class PushMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String type = intent.getStringExtra("message_type");
        Logger.log("received push broadcast of type " + type);
        if ("message".equals(type)) {
            onReceiveMessage(context, new MiPushMessage(intent.getStringExtra("content")));
        } else if ("command".equals(type)) {
            onCommandResult(context, new MiPushCommandMessage(intent.getStringExtra("command"),
                    intent.getStringExtra("category")));
        }
    }

    public abstract void onReceiveMessage(Context context, MiPushMessage message);

    public abstract void onCommandResult(Context context, MiPushCommandMessage message);
}
