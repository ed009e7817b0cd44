/*
 * Contract for objects that a pool hands out: an ID, a status, the priority it was taken with, and
 * close.
 */
package com.ralnoro.ep.sascoder.utilities.pool;

import com.ralnoro.ep.sascoder.utilities.rmp.Remoting;

public interface IPoolable
{
	/**
	 * Priority decides which semaphore limits access; Reserved maps to one shared object, and High
	 * has no priority semaphore.
	 */
	@Remoting(Remoting.Level.TRANSFER)
    public enum Priority 
	{
           Low, Normal, High, Reserved, NonPooled
    }

    /**
     * Expired objects are discarded rather than put back into the pool.
     */
    public enum Status
	{ Idle, InUse, Expired }
	
    String getID();
	void setID(String id);
    Status getStatus();
    void setStatus(Status status);
    Priority getPriority();
    void setPriority(Priority priority);
	void close();
}
