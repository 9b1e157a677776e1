/*
 * A mutable bean of a light's address, name, product type, network type and selection flag, with
 * no checks in any setter.
 */
package com.drasanex.common.models;

/**
 * A stored light: one row per light, id given by the database.
 */
public class DeviceModel {
	private int id;
	private String address;
	private String name;
	/**
	 * Holds a ProductType ordinal, as Drive.store sets it, so reordering that enum changes what
	 * stored values mean.
	 */
	private int productType;
	private int networkType;
	/**
	 * Kept in the model only; nothing in this class ties it to the stored row.
	 */
	private boolean selected;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getProductType() {
		return productType;
	}

	public void setProductType(int productType) {
		this.productType = productType;
	}

	public void setNetworkType(int networkType) {
		this.networkType = networkType;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
