package com.ralnoro.ep.sascoder.utilities.pool;

import com.ralnoro.ep.sascoder.utilities.rmp.Remoting;

/**
 * An interface for Poolable objects.
 */
public interface IPoolable
{
    /**
     * The Status of the connection.
     */
    public static enum Status
    {
        /**
         * Idle, InUse, Expired give the life cycle state that the pool reads through getStatus and
         * setStatus.
         */
        Idle,
        InUse,
        Expired,
    }

    /**
     * The connection's priority.
     */
    @Remoting( Remoting.Level.TRANSFER )
    public static enum Priority
    {
        /**
         * Normal pooled session priority
         */
        Normal,
        /**
         * Pooled session  priority
         */
        Reserved,
        /**
         * Blocking session priority
         */
        ReservedBlocking,
        /**
         * Reserved non-blocking session priority
         */
        ReservedNoExecution,
        /**
         * Non Pooled session prioritiy
         */
        NonPooled,
        /**
         * Batch mode session priority
         */
        Batch,
        /**
         * Interactive mode session priority
         */
        Interactive
    }

    /**
     * Returns the ID of the item.
     */
    public String getID();

    /**
     * Sets the id for the ipoolable.
     *
     * @param id
     *                  ID externally set for the poolable object.
     */
    public void setID(String id);

    /**
     * Returns the Status of the object.
     */
    public Status getStatus();

    /**
     * Sets the status for this ipoolable object.
     *
     * @param status
     *                  Status value.
     */
    public void setStatus( Status status );

    /**
     * Returns the Priority of the object.
     */
    public Priority getPriority();

    /**
     * Tells an item to close itself.
     */
    public void close();

    /**
     * Tells the item to kill itself.
     */
    public void kill();

    /**
     * Determines whether the connection has been idle since the last execution of the
     * timeout thread.
     */
    public boolean getIdleSinceLastTimeout();

    /**
     * Sets the value indicating whether this connection has been idle since the timeout
     * thread executed.
     */
    public void setIdleSinceLastTimeout(boolean idleSinceLastTimeout);
}
