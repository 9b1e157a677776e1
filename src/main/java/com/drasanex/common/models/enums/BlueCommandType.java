/*
 * Lists the kinds of Bluetooth command, several of them paired with a NOTIFICATION counterpart.
 */
package com.drasanex.common.models.enums;

/**
 * BlueToothCommand type
 **/
public enum BlueCommandType {
    CONTROL,
    STATUS,
    STATUSNOTIFICATION,
    DELAY,
    DELAYNOTIFICATION,
    COLORFLOW,
    COLORFLOWNOTIFICATION,
    NAME,
    NAMENOTIFICATION,
    BEACON,
    GRADUAL
}
