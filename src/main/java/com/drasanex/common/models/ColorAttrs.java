/*
 * An immutable colour value: the constructor sets red, green, blue and brightness once, with no
 * range checks, and there are no setters.
 */
package com.drasanex.common.models;

public class ColorAttrs {
	private int red;
	private int green;
	private int blue;
	private int brightness;

	public ColorAttrs(int red, int green, int blue, int brightness) {
		this.red = red;
		this.green = green;
		this.blue = blue;
		this.brightness = brightness;
	}

	public int getRed() {
		return red;
	}

	public int getGreen() {
		return green;
	}

	public int getBlue() {
		return blue;
	}

	public int getBrightness() {
		return brightness;
	}
}
