/*
 * One immutable step of a colour flow: a number, a colour with brightness and a time, all set once
 * by the constructor with no checks.
 */
package com.drasanex.common.models;

public class ColorFlowAttrs {
	/**
	 * Stored as given; nothing here orders steps by it or checks that numbers are distinct.
	 */
	private int number;
	private int red;
	private int green;
	private int blue;
	private int brightness;
	private int time;

	public ColorFlowAttrs(int number, int red, int green, int blue, int brightness, int time) {
		this.number = number;
		this.red = red;
		this.green = green;
		this.blue = blue;
		this.brightness = brightness;
		this.time = time;
	}

	public int getNumber() {
		return number;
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

	public int getTime() {
		return time;
	}
}
