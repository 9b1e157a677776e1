/*
 * A mutable bean with no checks, Serializable so it can travel in an Intent; in the tests, details
 * carries picked light ids joined by "!#".
 */
package com.drasanex.common.models;

import java.io.Serializable;

/**
 * A stored beacon (wristband): its name, address and details.
 */
public class BeaconModel implements Serializable {

	/**
	 * A fixed serialVersionUID keeps serialized copies readable while the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;
	private int id;
	private String name;
	private String address;
	private String details;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getDetails() {
		return details;
	}

	public void setDetails(String details) {
		this.details = details;
	}
}
