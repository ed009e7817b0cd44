package com.ralnoro.beans;

/**
 * Implemented by objects that open dialogs and need the window to parent them to.
 */
public interface ParentWindowRequestor
{
  public java.awt.Window getParentWindow();

  /**
   * Takes the window that dialogs opened by this object use as their parent.
   */
  public void setParentWindow(java.awt.Window w);
}
