/*
 * Listener contract for pool events: an object was created, handed out for use, or returned.
 */
package com.ralnoro.ep.sascoder.utilities.pool;

import java.util.EventListener;

public interface PoolListener extends EventListener
{
	public void created(PoolEventData eventData);
	public void inUse(PoolEventData eventData);
	public void returned(PoolEventData eventData);
}
