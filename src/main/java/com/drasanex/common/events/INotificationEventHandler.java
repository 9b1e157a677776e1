/*
 * Callback that receives each decoded device notification as a BLEResponse.
 */
package com.drasanex.common.events;

import com.drasanex.common.models.BLEResponse;

public interface INotificationEventHandler {
	public void onNotify(BLEResponse response);
}
