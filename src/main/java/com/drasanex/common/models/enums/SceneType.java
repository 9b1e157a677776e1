/*
 * Declares two scene kinds, LOCAL and SYNC, as bare constants.
 */
package com.drasanex.common.models.enums;

/**
 * Scene type.
 */
public enum SceneType {
    LOCAL,
    SYNC
}
