/*
 * Stand-in for the Xiaomi push SDK's LoggerInterface (com.xiaomi.channel.commonutils.logger), which
 * no registry serves here: a small working replacement with only the members this app calls.
 */
package com.xiaomi.channel.commonutils.logger;

/** Receives the push SDK's log lines. */
public interface LoggerInterface {
    void setTag(String tag);

    void log(String content);

    void log(String content, Throwable t);
}
