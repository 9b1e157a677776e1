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

	public void setRed(int red) {
		this.red = red;
	}

	public int getGreen() {
		return green;
	}

	public void setGreen(int green) {
		this.green = green;
	}

	public int getBlue() {
		return blue;
	}

	public void setBlue(int blue) {
		this.blue = blue;
	}

	public int getBrightness() {
		return brightness;
	}

	public void setBrightness(int brightness) {
		this.brightness = brightness;
	}
}
