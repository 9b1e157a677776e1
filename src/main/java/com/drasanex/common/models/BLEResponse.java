/*
 * Immutable notification result: service type, sender MAC address and value text.
 * BLEDevice.onCharacteristicChanged builds it, with hex text for beacon notifications.
 */
package com.drasanex.common.models;

import com.drasanex.common.models.enums.BLEServiceType;

public class BLEResponse {
	private BLEServiceType type;
	private String macAddress,value;
	public BLEResponse(BLEServiceType type, String macAddress, String value) {
		this.type = type;
		this.macAddress = macAddress;
		this.value =value;
	}
	public BLEServiceType getType() {
		return type;
	}

	public String getMacAddress() {
		return macAddress;
	}
	public String getValue() {
		return value;
	}

}
