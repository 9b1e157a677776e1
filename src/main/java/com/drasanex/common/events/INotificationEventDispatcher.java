/*
 * Registers and unregisters notification event handlers; add and remove each return a boolean.
 */
package com.drasanex.common.events;

public interface INotificationEventDispatcher {
	public boolean addNotificationEventHandler(INotificationEventHandler handler);

	public boolean removeNotificationEventHandler(
			INotificationEventHandler handler);
}
