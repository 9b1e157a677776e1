package com.drasanex.common.models;

/**
 * A packet of a type and its values: Command is sent, Response is received.
 */
public abstract class DataPackage {
	public String type;
	public Object[] value;

	public abstract String getValue();
}
