/*
 * Declares five light-setting modes as bare constants, with no fields or behavior.
 */
package com.drasanex.common.models.enums;

/**
 * LightSetting mode
 **/
public enum LightSettingMode {
    TS,
    TH,
    TE,
    DF,
    UP
}
