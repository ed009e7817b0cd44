package com.ralnoro.workspace;

/**
 * OpRequestUICancellableRunnable is a Runnable that, when run in an 
 *  OpRequestUI that allow the client to cancel an operation, can be 
 * cancelled.
 */
public interface OpRequestUICancellableRunnable extends Runnable 
{

  /**
   * Puts this runnable in the state where its operation has been
   * cancelled. This will be done from an event handler.
   *
   */
  public void cancel();

  /**
   * Returns whether event processing be suspended until the
   * cancelled operation has returned.  Not blocking input avoids
   * possible deadlock and speeds processing, but sometimes it makes
   * sense to disable input until a potentially long cancel operation
   * has succeeded.
   *
   */
  public boolean blockEventThreadUntilComplete();
}
