/*
 * Callback contract that receives the Invoice of a canceled job.
 */
package com.ralnoro.ep.sascoder.execution;

public interface JobCanceledEventListener
{
    void onJobCanceled (Invoice invoice);
}
