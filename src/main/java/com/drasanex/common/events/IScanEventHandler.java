/*
 * Callback that receives a device reported by a scan.
 */
package com.drasanex.common.events;

import com.drasanex.common.models.DrasanexDevice;

public interface IScanEventHandler {
	public void onDeviceFounded(DrasanexDevice device);
}
