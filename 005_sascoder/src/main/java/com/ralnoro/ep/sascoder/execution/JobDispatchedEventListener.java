package com.ralnoro.ep.sascoder.execution;

import java.util.EventListener;

/**
 * Interface signature for handling event raised when a job dispatched.
 * @see Invoice
 */
public interface JobDispatchedEventListener extends EventListener
{
	/**
	 * Callback for handling event raised when a job is dispatched.
	 * @param invoice Invoice for the dispatched job.
	 */
    public void onJobDispatched(Invoice invoice);
}
