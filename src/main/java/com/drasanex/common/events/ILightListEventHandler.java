/*
 * Callbacks for a device joining or leaving the light list.
 */
package com.drasanex.common.events;

import com.drasanex.common.models.DrasanexDevice;

public interface ILightListEventHandler {
	public void onLightAdded(DrasanexDevice device);

	public void onLightRemoved(DrasanexDevice device);
}
