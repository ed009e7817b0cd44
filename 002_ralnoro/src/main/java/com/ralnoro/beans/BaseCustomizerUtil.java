package com.ralnoro.beans;

import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.Introspector;

/**
 * Finds the customizer of a bean.
 */
public final class BaseCustomizerUtil
{
  private BaseCustomizerUtil()
  {
  }

  /**
   * @return the customizer class named by the BeanInfo of the value's class, or null
   */
  public static Class getCustomizerClass(Object value)
  {
    // A class the Introspector cannot analyse gives null, the same answer as a bean that names no
    // customizer.
    try
    {
      BeanDescriptor descriptor = Introspector.getBeanInfo(value.getClass()).getBeanDescriptor();
      return descriptor == null ? null : descriptor.getCustomizerClass();
    }
    catch (IntrospectionException e)
    {
      return null;
    }
  }
}
