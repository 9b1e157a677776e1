/*
 * Callbacks for a device's connection lifecycle, each passed the device concerned, from connecting
 * through disconnection or going offline.
 */
package com.drasanex.common.events;

import com.drasanex.common.models.DrasanexDevice;

public interface IConnectionEventHandler {
	public void onConnecting(DrasanexDevice device);

	public void onConnected(DrasanexDevice device);

	public void onDisconnected(DrasanexDevice device);

	public void onOffline(DrasanexDevice device);

	public void onConnectionStateChanged(DrasanexDevice device);
}
