/*
 * A mutable bean in which every field has a getter and a setter with no checks, so any mode can be
 * stored with any value and status.
 */
package com.drasanex.common.models;

/**
 * A stored scene: its mode and the command value that applies it.
 */
public class SceneModel {
	private int id;
	private String name;
	private int status;
	private int mode;
	/**
	 * Kept as a String and not parsed here, so the command value passes through in whatever form
	 * it was set.
	 */
	private String value;
	private int syncId;
	/**
	 * A plain flag held next to the stored fields; nothing here links it to status or mode.
	 */
	private boolean selected;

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

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public int getSyncId() {
		return syncId;
	}

	public void setSyncId(int syncId) {
		this.syncId = syncId;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
