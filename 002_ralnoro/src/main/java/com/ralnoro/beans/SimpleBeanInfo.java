package com.ralnoro.beans;

import java.awt.Image;
import java.beans.EventSetDescriptor;
import java.beans.MethodDescriptor;

/**
 * A simple base implementation of the java.beans.BeanInfo interface.
 *
 */
public class SimpleBeanInfo
    extends java.beans.SimpleBeanInfo
    implements BeanInfo
{
  /**
   * All descriptor arrays are stored and returned as given, without copies, so changes made
   * through a getter are seen by every later caller.
   */
  private java.beans.BeanInfo[] additionalBeanInfo;
  private java.beans.BeanDescriptor beanDescriptor; 
  private EventSetDescriptor[] events;
  /**
   * The default indexes index into the arrays given to the constructor; they are kept without
   * range checks, and a caller reading them must check the range itself.
   */
  private int defaultEvent;
  private java.beans.PropertyDescriptor[] properties;
  private int defaultProperty; 
  private MethodDescriptor[] methods;
  private java.beans.PropertyDescriptor[] staticProperties;
  private int defaultInputPropertyIndex; 
  private int defaultOutputPropertyIndex;
  private Image icon;

  /**
   * Constructs a SimpleBeanInfo object.
   * @param beanDescriptor The BeanDescriptor object describing the bean.
   * @param events The array of EventSetDescriptor objects describing the
   *               events that the bean notifies.
   * @param defaultEvent The default event descriptor.
   * @param properties The array of PropertyDescriptor objects describing
   *                   the properties of the bean.
   * @param defaultProperty The default property.
   * @param methods The array of MethodDescriptor objects describing the
   *                methods available on the bean.
   * @param staticProperties The array of PropertyDescriptor objects describing
   *                         the static properties of the bean.
   * @param defaultInputPropertyIndex The index of the default input property.
   * @param defaultOutputPropertyIndex The index of the default output property.
   * @param icon The bean icon.
   */
  protected SimpleBeanInfo(
      java.beans.BeanDescriptor beanDescriptor,
      EventSetDescriptor[] events,
      int defaultEvent,
      java.beans.PropertyDescriptor[] properties,
      int defaultProperty,
      MethodDescriptor[] methods,
      java.beans.PropertyDescriptor[] staticProperties,
      int defaultInputPropertyIndex,
      int defaultOutputPropertyIndex,
      Image icon)
  {
    this.beanDescriptor = beanDescriptor;
    this.events = events;
    this.defaultEvent = defaultEvent;
    this.properties = properties;
    this.defaultProperty = defaultProperty;
    this.methods = methods;
    this.staticProperties = staticProperties;
    this.defaultInputPropertyIndex = defaultInputPropertyIndex;
    this.defaultOutputPropertyIndex = defaultOutputPropertyIndex;
    this.icon = icon;
  }

  /**
   * Gets the array of PropertyDescriptor objects describing the properties of
   * the bean.
   * @return An array of PropertyDescriptors describing the bean properties.
   */
  public java.beans.PropertyDescriptor[] getPropertyDescriptors()
  { 
    return properties; 
  }

  /**
   * Gets the default property.
   * A bean may have a default property that is the property that will
   * mostly commonly be initially chosen for update by human's who are
   * customizing the bean.
   * @return  Index of default property in the PropertyDescriptor array
   *          returned by getPropertyDescriptors.
   * No exceptions thrown
   */
  public int getDefaultPropertyIndex()
  {
    return defaultProperty;
  }
  
  /**
   * Gets the array of EventSetDescriptor objects describing events the bean
   * notifies.
   * @return An array of EventSetDescriptors describing the events the bean
   *         notifies.
   */
  public EventSetDescriptor[] getEventSetDescriptors()
  { 
    return events; 
  }

  /**
   * Gets the default event.
   * A bean may have a default event that is the event that will
   * mostly commonly be used by human's when using the bean.
   * @return Index of default event in the EventSetDescriptor array
   *         returned by getEventSetDescriptors.
   * No exceptions thrown
   */
  public int getDefaultEventIndex()
  {
    return defaultEvent;
  }
  
  /**
   * Gets the array of MethodDescriptor objects describing the methodes available
   * on the bean.
   * @return An array of MethodDescriptors describing the methodes available
   *         on the bean.
   */
  public MethodDescriptor[] getMethodDescriptors()
  {
    return methods;
  }

  /**
   * Gets the BeanDescriptor object for the bean.
   * @return The BeanDescriptor object for the bean
   */
  public java.beans.BeanDescriptor getBeanDescriptor()
  { 
    return beanDescriptor; 
  }

  /**
   * This method returns an image object that can be used to identify the Bean.
   * @param iconSize The kind of icon requested. This should be one of the 
   *						constant values ICON_COLOR_16x16, ICON_COLOR_32x32, 
   *						ICON_MONO_16x16 or ICON_MONO_32x32.
   * @return An object that can used to represent the bean in a palette.
   */
  public Image getIcon(int iconSize)
  {
    // The same icon is returned for every requested size and kind, including null if none was
    // given.
    return icon;
  }

  /**
   * Gets the array of PropertyDescriptor objects describing the static
   * properties of the bean.
   * @return An array of PropertyDescriptors describing the bean static properties.
   * No exceptions thrown
   */
  public java.beans.PropertyDescriptor[] getStaticPropertyDescriptors()
  {
    return staticProperties;
  }

  /**
   * Gets the default input property.
   * @return Index of the default input property in the PropertyDescriptor
   *         array.
   * No exceptions thrown
   */
  public int getDefaultInputPropertyIndex()
  {
    return defaultInputPropertyIndex;
  }

  /**
   * Gets the default output property.
   * @return Index of the default output property in the PropertyDescriptor
   *         array.
   * No exceptions thrown
   */
  public int getDefaultOutputPropertyIndex()
  {
    return defaultOutputPropertyIndex;
  }

  public void dump()
  {
    System.out.println("SimpleBeanInfo dump() starting");
    System.out.println("");
    System.out.println("    BeanDescriptor.getName = " + beanDescriptor.getName());
    System.out.println("    default property index = " + defaultProperty);
    System.out.println("    default event index = " + defaultEvent);
    System.out.println("    default input property index = " + defaultInputPropertyIndex);
    System.out.println("    default output property index = " + defaultOutputPropertyIndex);
    System.out.println("    icon = " + icon);
    System.out.println("");
    // properties is dereferenced without a null check, unlike staticProperties and events below,
    // so dump() needs a non-null property array and a non-null bean descriptor.
    for (int i = 0; i < properties.length; i++)
    {
      System.out.println("    Property["+new Integer(i)+"] = " + properties[i].getName());
      System.out.println("        Type = " + properties[i].getPropertyType().toString());
      System.out.println("        Read Method = " + properties[i].getReadMethod());
      System.out.println("        Write Method = " + properties[i].getWriteMethod());
      System.out.println("        PropertyEditorClass = " + properties[i].getPropertyEditorClass());
      // Only descriptors of this package's PropertyDescriptor subclass carry a default value;
      // plain java.beans descriptors skip that line.
      if (properties[i] instanceof PropertyDescriptor)
      {
        PropertyDescriptor pd = (PropertyDescriptor)properties[i];
        System.out.println("        DefaultValue = " + pd.getDefaultValue());
      }
    }
    if (staticProperties != null)
    {
      for (int i = 0; i < staticProperties.length; i++)
      {
        System.out.println("    Static Property["+new Integer(i)+"] = " + staticProperties[i].getName());
        System.out.println("        Type = " + staticProperties[i].getPropertyType().toString());
        System.out.println("        Read Method = " + staticProperties[i].getReadMethod());
        System.out.println("        Write Method = " + staticProperties[i].getWriteMethod());
        System.out.println("        PropertyEditorClass = " + staticProperties[i].getPropertyEditorClass());
        if (staticProperties[i] instanceof PropertyDescriptor)
        {
          PropertyDescriptor pd = (PropertyDescriptor)staticProperties[i];
          System.out.println("        DefaultValue = " + pd.getDefaultValue());
        }
      }
    }
    if (events != null)
    {
      for (int i = 0; i < events.length; i++)
      {
        System.out.println("    Event["+new Integer(i)+"] = " + events[i].getName());
        System.out.println("        Listener Type = " + events[i].getListenerType().toString());
      }
    }
    System.out.println("SimpleBeanInfo dump() done");
  }
}
