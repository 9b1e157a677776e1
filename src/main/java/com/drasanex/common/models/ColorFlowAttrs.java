package com.drasanex.common.models;

public class ColorFlowAttrs {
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

	public void setNumber(int number) {
		this.number = number;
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

	public int getTime() {
		return time;
	}

	public void setTime(int time) {
		this.time = time;
	}
}
