/*
 * An immutable wrapper for a single name; null is accepted and returned as given.
 */
package com.drasanex.common.models;

public class NameAttrs {
	private String name;

	public NameAttrs(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
