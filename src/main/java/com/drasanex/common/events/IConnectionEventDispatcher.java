/*
 * Registers and unregisters connection event handlers; each method returns a boolean.
 */
package com.drasanex.common.events;

public interface IConnectionEventDispatcher {
	public boolean addConnectionEventHandler(IConnectionEventHandler handler);

	public boolean removeConnectionEventHandler(IConnectionEventHandler handler);
}
