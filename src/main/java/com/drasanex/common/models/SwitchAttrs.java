/*
 * An immutable holder of one int status, taken as given with no checks.
 */
package com.drasanex.common.models;

public class SwitchAttrs {
	private int status;

	public SwitchAttrs(int status) {
		this.status = status;
	}

	public int getStatus() {
		return status;
	}
}
