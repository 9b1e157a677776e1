package com.drasanex.common.models.enums;

/**
 * Mode of shine.
 */
public enum ShineMode {
    /**
     * Reordering these constants changes ordinal() values for every caller.
     */
    RGB, SUNSHINE, FLOWING_COLOR, TURN_OFF
}
