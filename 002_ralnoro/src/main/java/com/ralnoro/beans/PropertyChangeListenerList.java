package com.ralnoro.beans;

import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;

/**
 * This class sends property change events to listeners added
 * to the list.  This may be used in place of the 
 * PropertyChangeSupport class.  Listeners are kept in a small
 * array which grows by an increment when it is full; the
 * increment is doubled once the list is already large.
 * A listener is added only once, compared by identity.
 *
 */

public final class PropertyChangeListenerList 
    implements Serializable, PropertyChangeListener 
{
  /** serial version ID */
  static final long serialVersionUID = -4659371781248063852L;
  
  /**
   * number of listeners
   */
  private int numberOfListeners;
  
  /**
   * array of listeners
   */
  private PropertyChangeListener[] listenerList;

  /**
   * this is a static reference to an empty listener 
   * list for the case when no listeners are added to the
   * structure and the caller asks for a list.
   */
  private static PropertyChangeListener[] emptyListenerList = null;
  
  /**
   * this is an array of listeners which is a copy of the
   * listener list.  When an add or remove occurs, this
   * variable is set to null, and when a call to getListeners
   * occurs this list is set to a copy of the numberOfListeners
   * entries of listenerList.  Otherwise, a call to getListener
   * will return the previous copy.  This handles re-entrant
   * requests where a new listener is added by a listener and
   * lets other listeners field the current event without the
   * new listener being called.  This prevents a new listener
   * from receiving a message it did not ask for.
   */
  private PropertyChangeListener[] listeners;
  
  /**
   * the increment when adding to a listener's list
   */
  private int increment;
  
  /** default increment */
  private static final int DEFAULT_INCREMENT = 8;
  
  /**
   * true if exceptions are re-thrown (default is false)
   */
  private boolean reThrowExceptions;
  
  /**
   * true if exceptions are logged (default is true)
   */
  private boolean logExceptions;

  /**
   * constructor with default increment
   * @see #PropertyChangeListenerList(int)
   */
  public PropertyChangeListenerList()
  {
    this(DEFAULT_INCREMENT, true, false);
  }
  
  /**
   * constructor with increment, flag for exception logging, and flag for
   * exception rethrow
   * @param initialIncrement if less then or equal zero, the default is used
   * @param logExceptions true if exceptions should be logged
   * @param reThrowExceptions true if exceptions should be re-thrown
   */
  public PropertyChangeListenerList(int initialIncrement, 
      boolean logExceptions, boolean reThrowExceptions)
  {
    if(initialIncrement <= 0)
      increment = DEFAULT_INCREMENT;
    else
      increment = initialIncrement;
    this.logExceptions = logExceptions;
    this.reThrowExceptions = reThrowExceptions;
  }
  
  /**
   * constructor with increment
   * @see #PropertyChangeListenerList()
   */
  public PropertyChangeListenerList(int initialIncrement)
  {
    this(initialIncrement, true, false);
  }
  
  /**
   * gets number of listeners.
   * @return number of listeners
   */
  public int count() {
    return numberOfListeners;
  }
  
  /**
   * set flag enabling exception logging
   * @param logExceptions
   */
  public void setExceptionLoggingEnabled(boolean logExceptions)
  {
    this.logExceptions = logExceptions;
  }
  
  /**
   * get flag enabling exception logging
   * @return flag
   */
  public boolean isExceptionLoggingEnabled()
  {
    return logExceptions;
  }
  
  /**
   * logs the exception if exception logging is enabled and re-throws it
   * if re-throwing is enabled.
   * @param exception
   */
  protected void handleException(RuntimeException exception)
  {
    if (this.isExceptionLoggingEnabled())
    {
      System.err.println(exception.getMessage());
      exception.printStackTrace(System.err);
    }
    if (this.isExceptionReThrown())
    {
      throw  exception;
    }
  }
  
  /**
   * set the flag which causes fired exceptions to be re-thrown
   * @param reThrow if true, re-throw exceptions upon listener fire
   */
  public void setExceptionReThrown(boolean reThrow)
  {
    reThrowExceptions = reThrow;
  }
  
  /**
   * is the flag set which causes exceptions on listener fire to be 
   * re-thrown
   * @return true if the flag is set.
   */
  public boolean isExceptionReThrown()
  {
    return reThrowExceptions;
  }
  
  /** 
   * finds index of listener.
   * @param listener 
   * @return index of listener
   */
  private int indexOf(PropertyChangeListener listener)
  {
    if (listenerList != null)
    {
      for(int i=0;i<numberOfListeners;++i)
      {
        if (listenerList[i] == listener)
          return i;
      }
    }
    return -1;
  }

  /**
   * sets listener into list
   * @param listener
   */
  synchronized public void add(PropertyChangeListener listener)
  {
    if (listener == null) return;
    
    // A listener already present is ignored, so adding it twice still needs only one remove() to
    // take it off.
    if(indexOf(listener) != -1) return;

    // invalidate active listener list
    listeners = null;

    // create new list if current list is not large enough
    if((listenerList == null) || (numberOfListeners >= listenerList.length))
    {
      // if we're already big enough, bump up the increment.  this
      // just makes the list get bigger faster when it's already big
      if(numberOfListeners > 4*increment)
        increment *= 2;
      // Growth example: with increment 8 the capacity goes 8, 16, 24, 32, 40; when a full list
      // holds more than 32, the increment doubles to 16 before the next allocation.
      PropertyChangeListener[] newListenerList = new 
          PropertyChangeListener[numberOfListeners+increment];
      if(listenerList != null)
        System.arraycopy(listenerList, 0, newListenerList, 0,  numberOfListeners);
      listenerList = newListenerList;
    }
    // Listeners are stored contiguously in indexes 0 to numberOfListeners-1; remove() shifts
    // entries down to keep that order.
    listenerList[numberOfListeners++] = listener;
  }

  /*
   * gets all listeners in structure.  A reference is kept.  Listeners
   * added do not appear in this list.
   */
  synchronized public PropertyChangeListener[] getListeners()
  {
    // The snapshot is rebuilt only after add or remove clears it, so repeated firing with no
    // changes reuses one array. Callers must not write into the returned array, because later
    // callers get the same instance.
    if(listeners == null)
    {
      // An empty list returns the shared zero-length array and leaves the snapshot null, so every
      // instance hands back the same object.
      if(numberOfListeners <= 0)
      {
        if(emptyListenerList == null)
          emptyListenerList = new PropertyChangeListener[0];
        return emptyListenerList;
      }
      listeners = new PropertyChangeListener[numberOfListeners];
      System.arraycopy(listenerList, 0, listeners, 0, numberOfListeners);
    }
    return listeners;
  }

  /**
   * removes listener from list
   * @param listener
   */
  synchronized public void remove(PropertyChangeListener listener) 
  {
    int index = indexOf(listener);
    if(index == -1) return;
    
    // invalidate active listener list
    listeners = null;
    
    // When the last listener goes, the backing array is dropped, and the next add() allocates a
    // fresh one of numberOfListeners+increment slots.
    --numberOfListeners;
    if(numberOfListeners == 0)
    {
      if(emptyListenerList == null)
        emptyListenerList = new PropertyChangeListener[0];
      listenerList = null;
      return;
    }
    listenerList[index] = null;
    // Shifts the entries after index one slot left. The last copied slot is index
    // numberOfListeners (already decremented), which is still inside the array, and it keeps a
    // stale reference to what was the last listener.
    for(;index<numberOfListeners;++index)
      listenerList[index] = listenerList[index+1];
    
    
  }

  /**
   * sends change event to all listeners
   * @see java.beans.PropertyChangeListener#propertyChange(java.beans.PropertyChangeEvent)
   */
  public void propertyChange(java.beans.PropertyChangeEvent event)
  {
    // This check reads the count without synchronization; the snapshot itself is taken under the
    // lock by getListeners().
    if (numberOfListeners == 0) return;
    
    // Fires to a snapshot taken before the loop, so a listener added or removed during delivery
    // does not change which listeners receive this event.
    PropertyChangeListener[] listenerList = getListeners();
    int n = listenerList.length;
    for(int i=0;i<n;++i)
    {
      PropertyChangeListener listener = listenerList[i];
      try
      {
        listener.propertyChange(event);
      }
      catch(RuntimeException exception)
      {
        // By default the exception is only logged and the loop goes on to the rest. With re-throw
        // enabled, the first failing listener ends delivery and the later listeners are not
        // called.
        handleException(exception);
      }
    }
  }

  /**
   * reads serialized object
   */
  private void readObject(ObjectInputStream stream) 
      throws IOException, ClassNotFoundException
  {    
    stream.defaultReadObject();
    // With no listeners, the backing array is reset to null, matching the state remove() leaves
    // when the list empties.
    if (numberOfListeners == 0) {
      listenerList = null;
    }
  }
}
