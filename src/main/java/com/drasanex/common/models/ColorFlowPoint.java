/*
 * One colour flow step: brightness defaults to 100, time to 2 and color to 0.
 */
package com.drasanex.common.models;

public class ColorFlowPoint {
	public ColorFlowPoint(){
		brightness = 100;
		time = 2;
	}
	public int time;
	public int color;
	public int brightness;
}
