/*
 * Callback contract that receives the Invoice when work completes.
 */
package com.ralnoro.ep.sascoder.execution;

import java.util.EventListener;

public interface JobCompletedEventListener extends EventListener
{
    void onJobCompleted (Invoice invoice);
}
