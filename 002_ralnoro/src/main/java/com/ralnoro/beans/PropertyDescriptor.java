/*
 * Extends the standard property descriptor with a default value, fixed at construction and
 * returned by getDefaultValue.
 */
package com.ralnoro.beans;

import java.beans.IntrospectionException;

/**
 * A java.beans.PropertyDescriptor that carries the property's default value.
 */
public class PropertyDescriptor extends java.beans.PropertyDescriptor
{
  private final Object defaultValue;

  public PropertyDescriptor(String propertyName, Class beanClass, Object defaultValue)
      throws IntrospectionException
  {
    // Looks up the getter and setter by bean naming rules and throws IntrospectionException if
    // they are missing, so no descriptor is made.
    super(propertyName, beanClass);
    this.defaultValue = defaultValue;
  }

  public Object getDefaultValue()
  {
    return defaultValue;
  }
}
