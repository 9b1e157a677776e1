/*
 * Declares five gradual modes as bare constants, with no fields or behavior.
 */
package com.drasanex.common.models.enums;

/**
 * Gradual mode
 **/
public enum GradualMode {
    TS,
    TH,
    TE,
    DF,
    UP
}
