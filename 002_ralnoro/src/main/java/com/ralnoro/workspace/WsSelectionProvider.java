package com.ralnoro.workspace;

/** Allows tables/lists to interact within the Workspace.
  * <p>
  * The selection provider defines the API required for a class to act as a 
  * "selection provider" so that when the selection in the provider changes, components 
  * such as the status bar and menus use the selection as needed.
  */
public interface WsSelectionProvider
{
  /** Notify the listener when an item is selected or deselected.
    * @param o the listener that should be notified
    */
  public void addSelectionChangedListener(WsSelectionChangedListener o);

  /** Remove the listener when it is no longer active.
    * @param o the listener that should be removed.
    */
  public void removeSelectionChangedListener(WsSelectionChangedListener o);

  /** Returns an array containing the objects currently selected.
    */
  public Object[] getSelectedObjects();
}
