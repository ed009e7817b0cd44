/*
 * Provides a base bean property editor that holds one edited value, relays that value's changes to
 * its own listeners, and finds a customizer component for it. setValue moves this editor's
 * registration as a change listener from the old value to the new one and then fires. Any later
 * change the value reports comes back through propertyChange and is re-fired to the editor's
 * listeners. The customizer class is looked up first from the value, then from the editor's class
 * name, and supportsCustomEditor and getCustomEditor each repeat that lookup. Text, tags and
 * painting keep inert defaults for subclasses.
 */
package com.ralnoro.beans;

import com.ralnoro.GlobalInfoTable;
import com.ralnoro.InitializeInterface;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * An implementation of the java.beans.PropertyEditor and
 * java.beans.PropertyChangeListener interfaces.
 * 
 */
public abstract class PropertyEditor
    implements java.beans.PropertyEditor, java.beans.PropertyChangeListener,
    ParentWindowRequestor
{
  /**
   * Every fire sends these listeners an event whose source is this editor and whose name and
   * values are null.
   */
  protected PropertyChangeListenerList propertyChangeListeners;

  protected Object value;

  protected java.awt.Window parentWindow;

  public PropertyEditor()
  {
    propertyChangeListeners = new PropertyChangeListenerList();
  }

  /**
   * @see java.beans.PropertyEditor#setValue(Object)
   */
  public void setValue(Object value)
  {
    // Unregisters from the old value before replacing it, so changes to a value no longer edited
    // are not relayed.
    if (this.value != null)
      Util.removePropertyChangeListener(this.value, this);
  
    this.value = value;
  
    if (value != null)
      Util.addPropertyChangeListener(this.value, this);
  
    // Fires even when the same value is set again or when the new value is null.
    firePropertyChange();
  }

  public Object getValue()
  {
    return value;
  }

  public boolean isPaintable()
  {
    return false;
  }

  public void paintValue(Graphics g, Rectangle rect)
  {
    return;
  }

  public String getJavaInitializationString()
  {
    return "";
  }

  public String getAsText()
  {
    return null;
  }

  public void setAsText(String text)
  {
    return;
  }

  public String[] getTags()
  {
    return null;
  }

  protected Class findCustomEditorClass()
  {
    java.lang.Class customizerClass = null;
    if (value != null)
    {
      // does the class of the edited value have a customizer
      customizerClass = BaseCustomizerUtil.getCustomizerClass(value);
    }
    if (customizerClass == null)
    {
      // does this editor class have a customizer
      String className = getClass().getName();
      // Naming fallback: for com.example.ColorEditor, dropping the last 6 characters gives
      // com.example.Color, and com.example.ColorCustomizer is then loaded.
      if (className.endsWith("Editor"))
      {
        String baseName = className.substring(0, className.length()-6);
        String customName = baseName + "Customizer";
        // Any load failure is swallowed, which leaves customizerClass null so callers report no
        // custom editor.
        try
        {
          Class customizerInterface = java.beans.Customizer.class;
          customizerClass = GlobalInfoTable.loadClass(customName);
          if (customizerInterface.isAssignableFrom(customizerClass))
            ;
        }
        catch(Exception e)
        {
        }
      }
    }
    return customizerClass;
  }

  public static Component createCustomEditor(Class customizerClass,
      Object value)
  {
    try
    {
      // Needs an accessible no-argument constructor; instantiation or access failures fall through
      // to return null.
      Component editor = (Component)(customizerClass.newInstance());
      // initialize runs before setObject, so the component is set up before it receives the value.
      if (editor instanceof InitializeInterface)
        ((InitializeInterface)editor).initialize();
      if (editor instanceof java.beans.Customizer)
        ((java.beans.Customizer)editor).setObject(value);
      return editor;
    }
    catch(InstantiationException ie)
    {
    }
    catch(IllegalAccessException iae)
    {
    }
    return null;
  }

  /**
   * @see java.beans.PropertyEditor#getCustomEditor()
   */
  public Component getCustomEditor()
  {
    Class customizerClass = findCustomEditorClass();
    if (customizerClass != null)
    {
      // create the editor
      return createCustomEditor(customizerClass, getValue());
    }
    return null;
  }

  /**
   * the editor's dialog parent.
   */
  public java.awt.Window getParentWindow()
  {
    return parentWindow;
  }

  public void setParentWindow(java.awt.Window w)
  {
    parentWindow = w;
  }

  /**
   * @see java.beans.PropertyEditor#supportsCustomEditor()
   */
  public boolean supportsCustomEditor()
  {
    // Runs the full lookup on every call, including loading a class by name.
    Class customizerClass = findCustomEditorClass();
    if (customizerClass != null)
      return true;
    return false;
  }

  /**
   * @see
   * java.beans.PropertyEditor#addPropertyChangeListener(java.beans.PropertyChangeListener)
   */
  public void addPropertyChangeListener(PropertyChangeListener listener)
  {
    propertyChangeListeners.add(listener);
  }

  /**
   * @see
   * java.beans.PropertyEditor#removePropertyChangeListener(java.beans.PropertyChangeListener)
   */
  public void removePropertyChangeListener(PropertyChangeListener listener)
  {
    propertyChangeListeners.remove(listener);
  }

  /**
   * Fire a property change to the listeners added.
   */
  public void firePropertyChange()
  {
    // The null property name and null values mean the whole value may have changed.
    PropertyChangeEvent event = new PropertyChangeEvent(this, null, null, null);
    propertyChangeListeners.propertyChange(event);
  }

  /**
   * this updates the editor when the underlying source property is changed
   * 
   * @param e the change event
   * @see java.beans.PropertyChangeListener#propertyChange(java.beans.PropertyChangeEvent)
   */
  public void propertyChange(java.beans.PropertyChangeEvent e)
  {
    firePropertyChange();
  }

}
