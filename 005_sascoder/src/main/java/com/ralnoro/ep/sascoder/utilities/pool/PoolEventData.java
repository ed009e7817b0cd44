/*
 * Event object that carries the pooled object a pool event concerns, along with the sender.
 */
package com.ralnoro.ep.sascoder.utilities.pool;

import com.ralnoro.ep.sascoder.utilities.rmp.Remoting;

import java.util.EventObject;

@Remoting(Remoting.Level.CREATE)
public class PoolEventData extends EventObject
{
	/**
	 * Public, so listeners read it directly.
	 */
	public IPoolable PooledObject;
	
	public PoolEventData(Object sender, IPoolable pooledObject)
	{
		super(sender);
		this.PooledObject = pooledObject;
	}
}
