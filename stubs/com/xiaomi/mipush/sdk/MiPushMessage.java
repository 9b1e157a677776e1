/*
 * Stand-in for the Xiaomi push SDK's MiPushMessage (com.xiaomi.mipush.sdk), which no registry
 * serves here: a small working replacement with only the members this app calls.
 */
package com.xiaomi.mipush.sdk;

/** A pushed message; its content is the text the sender pushed. */
public class MiPushMessage {
    private final String mContent;

    MiPushMessage(String content) {
        mContent = content;
    }

    public String getContent() {
        return mContent;
    }
}
