/*
 * An immutable pair of colour temperature and brightness, set once by the constructor with no
 * range checks.
 */
package com.drasanex.common.models;

public class SunshineAttrs {
	private int temperature;
	private int brightness;

	public SunshineAttrs(int temperature, int brightness) {
		this.temperature = temperature;
		this.brightness = brightness;
	}

	public int getTemperature() {
		return temperature;
	}

	public int getBrightness() {
		return brightness;
	}
}
