package com.ralnoro.ep.sascoder.utilities.pool;

import com.ralnoro.ep.sascoder.utilities.Delegate;
import com.ralnoro.ep.sascoder.utilities.Event;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.log4j.Logger;

/*
Pool
===========================================================================
Description
	Implements structure to provide access to a pool of objects
*/
public class Pool
{
	/**
	 * These static limits are read only when a Pool is constructed; changing them later does not
	 * resize pools that already exist.
	 */
	public static int PoolSize = 5;
    public static int PoolLowLimit = 0;
    public static int PoolNormalLimit = 5;
    
	public final Event Created;
	public final Event InUse;
	public final Event Returned;
	public final Event Discarded;

/*
Pool (constructor)
===========================================================================
Description
	Initializes semaphores based on the configured limits and creates the
	pool events
Parameters
	factory - factory delegate used to create objects for this pool
*/
	public Pool(Delegate factory)
	{
		m_Factory = factory;
		// Low and Normal callers must take a permit here first, so at most PoolLowLimit Low and
		// PoolNormalLimit Normal objects are out at once. High skips this step and is bound only
		// by PoolSize.
		m_LowSem = new Semaphore(PoolLowLimit);
		m_NormalSem = new Semaphore(PoolNormalLimit);
		m_PoolSem = new Semaphore(PoolSize);
		// A single permit, so only one caller holds the reserved object at a time. It is counted
		// apart from PoolSize.
		m_ReservedSem = new Semaphore(1);
		Created = new Event(PoolListener.class.getName());
		InUse = new Event(PoolListener.class.getName());
		Returned = new Event(PoolListener.class.getName());
		Discarded = new Event(PoolListener.class.getName());
	}

/*
getPoolable
===========================================================================
Description
	Retrieves first available pooled object based on the given priority; a 
	delegate is called to create a new object if one is not already available
Parameters
	priority - task priority limit
*/
	public IPoolable getPoolable(IPoolable.Priority priority) throws Exception
	{
		_logger.debug("getPoolable:\t" + priority.toString());

		// use semaphores to limit access based on the given priority
		switch (priority)
		{
			case Low:
				m_LowSem.acquire();
				break;

			case Normal:
				m_NormalSem.acquire();
				break;

			// High takes no priority permit and competes only for the shared pool permit below.
			case High:
				break;

			case Reserved:
				// acquire reserved semaphore and return the reserved object
				m_ReservedSem.acquire();

				// The reserved object never takes a pool permit and is never pushed onto m_Pool.
				return this.getReserved();

			default:
				throw new IllegalArgumentException(
						"Invalid priority specified for Pool.getPoolable");
		}

		// acquire pool semaphore to control pooling
		m_PoolSem.acquire();

		// From here the caller holds a pool permit. Every exit below either hands out the object
		// or gives the permits back.
		IPoolable pooledObject = null;

		// lock pool; grab first element if available
		m_PoolLock.lock();
		// The lock guards only the deque. The factory runs outside it, so a slow factory does not
		// block returns.
		if (! m_Pool.isEmpty())
		{
			pooledObject = m_Pool.pop();
		}

		// unlock pool
		m_PoolLock.unlock();

		// An empty deque means the pool grows through the factory. m_Count counts creations only
		// and is never decremented, so after discards it can exceed PoolSize.
		if (pooledObject == null)
		{
			try
			{
				// get new object from factory
				pooledObject = (IPoolable)m_Factory.invoke(priority);
			}
			catch (Exception ex)
			{
				// release pool and priority-based semaphores if we fail to create the object
				m_PoolSem.release();

				// High took no priority permit, so only Low and Normal give one back here.
				switch (priority)
				{
					case Low:
						m_LowSem.release();
						break;

					case Normal:
						m_NormalSem.release();
						break;
				}

				// rethrow exception
				throw ex;
			}

			// keep track of pool size
			int CurrentCount = m_Count.addAndGet(1);
			
			// fire created event
			this.Created.fireEvent(new PoolEventData(
					this, pooledObject));

			// log created event
			_logger.debug(String.format("pool expand:\tsize [%s]",
					CurrentCount));
		}

		// mark object in use
		pooledObject.setStatus(IPoolable.Status.InUse);

		// persist given priority to pooled object
		pooledObject.setPriority(priority);
		
		// fire inuse event
		this.InUse.fireEvent(new PoolEventData(this,
				pooledObject));
		
		return pooledObject;
	}

/*
removePoolable
===========================================================================
Description
	Removes an expired pooled object from the pool 
Exceptions
	NullPointerException - If specified pooled object is null
Parameters
	pooledObject - object to return to pool
*/
	public void removePoolable(IPoolable pooledObject)
	{
		// Permits are released even if removal throws. Which permits are released depends on the
		// priority stored on the object by getPoolable.
		try
		{
			// lock pool; remove first instance of pooled object
			m_PoolLock.lock();
			m_Pool.removeFirstOccurrence(pooledObject);
		}
		finally
		{
			// release pooled object semaphores
			release(pooledObject.getPriority());

			// unlock pool
			m_PoolLock.unlock();
		}
	}

/*
returnPoolable
===========================================================================
Description
	Returns a pooled object back to the pool; releases priority and pool
	semaphores
Exceptions
	IllegalArgumentException - If specified pooled object is null
Parameters
	pooledObject - object to return to pool
*/
	public void returnPoolable(IPoolable pooledObject)
	{
		if (pooledObject == null)
		{
			throw new IllegalArgumentException("Pooled object cannot be null");
		}

		// Expired objects are dropped instead of pooled. Clearing m_Reserved makes the next
		// Reserved request create a fresh object.
		if (pooledObject.getStatus() == IPoolable.Status.Expired)
		{
			// if expired, don't return to pool
			if (pooledObject.getPriority() ==
					IPoolable.Priority.Reserved)
			{
				m_Reserved = null;
			}

			// release pooled object semaphores
			release(pooledObject.getPriority());

			// fire discarded event
			this.Discarded.fireEvent(new PoolEventData(
					this, pooledObject));

			return;
		}

		// mark object idle
		pooledObject.setStatus(IPoolable.Status.Idle);

		// return non-reserved pooled object to pool
		if (pooledObject.getPriority() != IPoolable.Priority.Reserved)
		{
			// lock pool; re-add object only if not already in pool
			m_PoolLock.lock();
			// Returning an object already in the deque leaves the deque unchanged. The permits
			// below are still released.
			if (! m_Pool.contains(pooledObject))
			{
				// push puts the object at the front and pop takes from the front, so the most
				// recently returned object is reused first.
				m_Pool.push(pooledObject);
			}
			else
			{
				_logger.debug(String.format(
						"Returned object already in pool [%s]",
						pooledObject.getID()));
			}
			m_PoolLock.unlock();
		}

		// notify that object is now available in pool
		release(pooledObject.getPriority());
			
		// fire returned event
		this.Returned.fireEvent(new PoolEventData(
				this, pooledObject));
	}

/*
close
===========================================================================
Description
	Closes each object in pool as well as the persistent reserved object
*/
	public void close()
	{
		try
		{
			// lock pool
			m_PoolLock.lock();

			// close all objects in pool
			for (IPoolable iP : m_Pool)
			{
				iP.close();
			}

			// clear pool
			m_Pool.clear();

			// close the reserved object
			if (m_Reserved != null)
			{
				m_Reserved.close();
			}
		}
		finally
		{
			// unlock pool
			m_PoolLock.unlock();
		}
	}

/*
release
===========================================================================
Description
	Private helper method for releasing semaphores after using or returning
	a pooled object
Parameters
	priority - priority of the released pooled object
*/
	private void release(IPoolable.Priority priority)
	{
		_logger.debug("release:\t" + priority.toString());

		// release pooled object semaphore before the priority semaphores
		if (priority != IPoolable.Priority.Reserved)
		{
			// Reserved never took a pool permit. Releasing one here would raise the cap above
			// PoolSize.
			m_PoolSem.release();
		}

		// release priority based semaphore
		switch (priority)
		{
			case Low:
				m_LowSem.release();
				break;

			case Normal:
				m_NormalSem.release();
				break;

			case High:
				break;

			case Reserved:
				m_ReservedSem.release();
				break;

			default:
				throw new IllegalArgumentException(
					"Invalid priority specified for released pooled object");
		}
	}

/*
getReserved
===========================================================================
Description
	Private helper method used to retrieve the reserved pooled object; crea-
	tes object if it is null
*/
	private IPoolable getReserved() throws Exception
	{
		// Created on the first Reserved request and reused until it is returned Expired. On
		// failure the reserved permit is given back so later Reserved callers are not blocked.
		if (m_Reserved == null)
		{
			try
			{
				// create new reserved pooled object
				m_Reserved = (IPoolable)m_Factory.invoke(IPoolable.Priority.Reserved);
			}
			catch (Exception ex)
			{
				// release reserved semaphore
				m_ReservedSem.release();

				// rethrow error
				throw ex;
			}
		}

		// mark reserved object as in use
		m_Reserved.setStatus(IPoolable.Status.InUse);

		return m_Reserved;
	}

/*
External Delegates
===========================================================================
Description
	Delegate used to invoke external method when object can't be retrieved
	from the pool
*/

	// reference to pool object factory
	private Delegate m_Factory;

/*
Private Properties
===========================================================================
Description
	Properties used to represent pool state
*/

	// pool count
	private AtomicInteger m_Count = new AtomicInteger();

	// pool list
	private Deque<IPoolable> m_Pool = new ArrayDeque<>();

	// synchronizes pool
	private Lock m_PoolLock = new ReentrantLock();

	// semaphores that control access based on priority
	private Semaphore m_LowSem;
	private Semaphore m_NormalSem;

	// total pooled object semaphore
	private Semaphore m_PoolSem;

	// reserved object semaphore; permits only one thread at a time
	private Semaphore m_ReservedSem;

	// reserved pooled object
	private IPoolable m_Reserved;

	// system logger instance
	private static final Logger _logger = Logger.getLogger(
			Pool.class.getName());

}
