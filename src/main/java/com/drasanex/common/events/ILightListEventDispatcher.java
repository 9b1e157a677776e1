/*
 * Registers and unregisters light list event handlers; add and remove each return a boolean.
 */
package com.drasanex.common.events;

public interface ILightListEventDispatcher {
	public boolean addLightListEventHandler(ILightListEventHandler handler);

	public boolean removeLightListEventHandler(ILightListEventHandler handler);
}
