package com.ralnoro.beans;

import java.beans.PropertyChangeListener;
import java.lang.reflect.Method;

/**
 * Bean helpers.
 */
public final class Util
{
  private Util()
  {
  }

  /**
   * Adds the listener to the bean through its public addPropertyChangeListener method; a bean
   * without one is left alone.
   */
  public static void addPropertyChangeListener(Object bean, PropertyChangeListener listener)
  {
    invoke(bean, "addPropertyChangeListener", listener);
  }

  /**
   * Removes the listener from the bean through its public removePropertyChangeListener method; a
   * bean without one is left alone.
   */
  public static void removePropertyChangeListener(Object bean, PropertyChangeListener listener)
  {
    invoke(bean, "removePropertyChangeListener", listener);
  }

  /**
   * True while beans run inside a builder tool rather than in the program (java.beans.Beans).
   */
  public static boolean isDesignTime()
  {
    return java.beans.Beans.isDesignTime();
  }

  private static void invoke(Object bean, String name, PropertyChangeListener listener)
  {
    Method method;
    try
    {
      method = bean.getClass().getMethod(name, PropertyChangeListener.class);
    }
    catch (NoSuchMethodException e)
    {
      return;
    }
    try
    {
      method.invoke(bean, listener);
    }
    catch (ReflectiveOperationException e)
    {
      throw new IllegalStateException(e);
    }
  }
}
