/*
 * Abstract base that pairs a platform BluetoothDevice with a DeviceModel and a connection state.
 * Connecting, writing and notification handling are left to subclasses such as BLEDevice. Identity
 * comes from the model's address alone.
 */
package com.drasanex.common.models;

import android.bluetooth.BluetoothDevice;

import com.drasanex.common.models.enums.BLEServiceType;
import com.drasanex.common.models.enums.ConnState;

import java.util.Objects;

public abstract class DrasanexDevice {
    /**
     * Intent action and extra keys; senders and receivers must use the same strings.
     */
    public static final String ACTION_DEVICE_FOUND = "com.drasanex.DEVICE_FOUND";
    public static final String EXTRA_DEVICE = "device";
    public static final String EXTRA_MAC = "macaddress";
    
	private BluetoothDevice bluetoothDevice;
	private DeviceModel deviceModel=new DeviceModel();
	private ConnState connState;
	/**
	 * A new device starts DISCONNECTED, with its model not selected.
	 */
	public DrasanexDevice() {
		deviceModel.setSelected(false);
		connState=ConnState.DISCONNECTED;
    }
	@Override
	public boolean equals(Object o) {
		boolean result = false;
		if (o != null) {
			if (o == this) {
				result = true;
			} else if (o instanceof DrasanexDevice){
				DrasanexDevice d = null;
				d = (DrasanexDevice) o;
				// Two devices with the same model address are equal whatever their BluetoothDevice
				// or state. A null address on the argument throws NullPointerException.
				result = d.getDeviceModel().getAddress().equals(
						this.getDeviceModel().getAddress());
			}
		}
		return result;
	}

	/** Follows equals: the address alone. */
	@Override
	public int hashCode() {
		// Objects.hashCode gives 0 for a null address.
		return Objects.hashCode(getDeviceModel().getAddress());
	}

	public DeviceModel getDeviceModel() {
		return deviceModel;
	}
	/**
	 * Swapping the model changes the address and so the hash; don't do it while the device is in a
	 * hash-based collection.
	 */
	public void setDeviceModel(DeviceModel deviceModel) {
		this.deviceModel = deviceModel;
	}
	public BluetoothDevice getBluetoothDevice() {
		return bluetoothDevice;
	}
	public void setBluetoothDevice(BluetoothDevice bluetoothDevice) {
		this.bluetoothDevice = bluetoothDevice;
	}
	
	public ConnState getConnState() {
		return connState;
	}
	public void setConnState(ConnState connState) {
		this.connState = connState;
	}
	
	
	public abstract void write(BLECommand command);
	public abstract void notify(BLEResponse response);
	public abstract void enableNotification(BLEServiceType bleServiceType);
	public abstract void connect();	
	public abstract void disconnect();
	
}
