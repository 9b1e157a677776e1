/*
 * Serializable bean that links a beacon model, a device model and an event to the modes and
 * properties for click and long-press actions. Each field is a plain value with a getter and a
 * setter and no checks, so ids default to 0 and strings to null until set.
 */
package com.drasanex.common.models;

import java.io.Serializable;

public class BeaconLightModel implements Serializable{

	/**
	 * Fixed, so saved instances still deserialize after compatible field changes; changing it
	 * makes older data fail with InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;
	private int id;
	private int beaconModelId;        //关联的beaconModel中的id
	private int deviceModelId;        //关联的DeviceModel 中的id
	private String event;             //关联的具体的事件
	private String clickMode;
	private String clickProp; 
	private String longPressMode;
	private String longPressProp;
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getBeaconModelId() {
		return beaconModelId;
	}
	public void setBeaconModelId(int beaconModelId) {
		this.beaconModelId = beaconModelId;
	}
	public int getDeviceModelId() {
		return deviceModelId;
	}
	public void setDeviceModelId(int deviceModelId) {
		this.deviceModelId = deviceModelId;
	}
	public String getEvent() {
		return event;
	}
	public void setEvent(String event) {
		this.event = event;
	}
	public String getClickMode() {
		return clickMode;
	}
	public void setClickMode(String clickMode) {
		this.clickMode = clickMode;
	}
	public String getClickProp() {
		return clickProp;
	}
	public void setClickProp(String clickProp) {
		this.clickProp = clickProp;
	}
	public String getLongPressMode() {
		return longPressMode;
	}
	public void setLongPressMode(String longPressMode) {
		this.longPressMode = longPressMode;
	}
	public String getLongPressProp() {
		return longPressProp;
	}
	public void setLongPressProp(String longPressProp) {
		this.longPressProp = longPressProp;
	}
	
	
	
}
