/*
 * Immutable pair of a target service type and command text. BLEDevice.write picks the
 * characteristic by the type's UUID, and for BEACON it sends the text as hex bytes.
 */
package com.drasanex.common.models;

import com.drasanex.common.models.enums.BLEServiceType;

public class BLECommand {
	private BLEServiceType type;
	private String value;

	public BLECommand(BLEServiceType type, String value) {
		this.type = type;
		this.value = value;
	}

	public BLEServiceType getType() {
		return type;
	}

	public String getValue() {
		return value;
	}

}
