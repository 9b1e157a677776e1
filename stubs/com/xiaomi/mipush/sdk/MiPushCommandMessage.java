/*
 * Stand-in for the Xiaomi push SDK's MiPushCommandMessage (com.xiaomi.mipush.sdk), which no
 * registry serves here: a small working replacement with only the members this app calls.
 */
package com.xiaomi.mipush.sdk;

/** The result of a command sent to the push service (e.g. "register"). */
public class MiPushCommandMessage {
    private final String mCommand;
    private final String mCategory;

    MiPushCommandMessage(String command, String category) {
        mCommand = command;
        mCategory = category;
    }

    public String getCommand() {
        return mCommand;
    }

    public String getCategory() {
        return mCategory;
    }
}
