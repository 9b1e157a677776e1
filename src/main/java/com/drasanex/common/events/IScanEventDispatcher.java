/*
 * Registers and unregisters scan event handlers; add and remove each return a boolean.
 */
package com.drasanex.common.events;

public interface IScanEventDispatcher {
	public boolean addScanEventHandler(IScanEventHandler handler);

	public boolean removeScanEventHandler(IScanEventHandler handler);
}
