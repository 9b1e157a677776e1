package com.drasanex.common.models.enums;

/**
 * Support Network Type.
 */
public enum NetworkType {
    /**
     * Reordering these constants changes ordinal() values for every caller.
     */
    BLUETOOTH_SPP,
    BLUETOOTH_LE
}
