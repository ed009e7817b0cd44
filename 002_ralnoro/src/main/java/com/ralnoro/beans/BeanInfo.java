package com.ralnoro.beans;

/**
 * A java.beans.BeanInfo that also describes the bean's static properties and its default input
 * and output properties.
 */
public interface BeanInfo extends java.beans.BeanInfo {

  /**
   * Descriptors of the bean's static properties, which this interface describes in addition to the
   * java.beans ones.
   */
  public java.beans.PropertyDescriptor[] getStaticPropertyDescriptors();

  /** @return index of the default input property in the PropertyDescriptor array */
  public int getDefaultInputPropertyIndex();

  /** @return index of the default output property in the PropertyDescriptor array */
  public int getDefaultOutputPropertyIndex();
}
