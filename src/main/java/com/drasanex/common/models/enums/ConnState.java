package com.drasanex.common.models.enums;

/**
 * Bulb connection state.
 */
public enum ConnState {
    /**
     * Offline
     */
    OFFLINE,
    /**
     * Connected but not auth successfully
     */
    DISCONNECTED,
    /**
     * Connecting
     */
    CONNECTING,
    /**
     * Connected and auth successfully
     */
    CONNECTED
}
