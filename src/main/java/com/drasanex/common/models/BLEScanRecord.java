/*
 * Immutable pair of an advertised local name and a service UUID string, kept exactly as passed,
 * nulls included.
 */
package com.drasanex.common.models;

public class BLEScanRecord {
	
	private String localName,serviceUuid;
	public BLEScanRecord(String localName, String serviceUuid) {
		this.localName=localName;
		this.serviceUuid=serviceUuid;
	}
	public String getLocalName() {
		return localName;
	}
	public String getServiceUuid() {
		return serviceUuid;
	}

}
