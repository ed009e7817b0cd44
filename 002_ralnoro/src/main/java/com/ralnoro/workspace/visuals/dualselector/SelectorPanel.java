package com.ralnoro.workspace.visuals.dualselector;

import com.ralnoro.workspace.WsSelectionProvider;

import java.util.List;

/**
 * Defines the API for the selector panel passing items of data in a selection.
 * <p>For example,</p>
 * 
 * public class PanelModel implements SelectorPanel
 * {
 * }
 * 
 * @see WsSelectionProvider WsSelectionProvider
 */
public interface SelectorPanel extends WsSelectionProvider
{
    /**
     * Clears current selection in this <code>SelectorPanel</code>.
     */
    void clearSelection();

    /**
     * Returns count of all items in the this <code>SelectorPanel</code>.
     * @see #getAllItems getAllItems()
     * @see #clearSelection clearSelection()
     */
    int getItemCount();
    
    /**
     * Returns count of all selected items in the this <code>SelectorPanel</code>.
     * @see #getSelectedItems getSelectedItems()
     * @see #clearSelection clearSelection()
     */
    int getSelectedItemsCount();
    
    /**
     * The index of the last selected element in the panel. 
     * @return the last selected index in the panel
     */
    int getLastSelectedIndex();

    /**
     * Selects an element in the panel by index.
     * @param index the selected index in the panel
     */
    void setSelectedIndex(int index);
     
    /**
     * Returns all selected items of this <code>SelectorPanel</code> in the same order that they exist in the panel
     * or list, etc.
     * @return the selected objects
     * @see #clearSelection clearSelection()
     */
    List getSelectedItems();
    
    /**
     * Returns all items of this <code>SelectorPanel</code> in the same order that they exist in panel or list, etc.
     * @return the objects
     */
    List getAllItems();
    
    /**
     * Returns a list of all moveable items otherwise the same as {@link #getAllItems getAllItems()}.
     * <p>For example, if the panel has items "red", "green", "blue", "yellow", "purple", "orange", "chartreuse",
     * "puce" and "peach", and "red" and "purple" are locked and moveable items are allowed by the panel, this
     * method will return a list that includes "green", "blue", "yellow", "orange", "chartreuse",
     * "puce" and "peach".</p>
     * @return the objects
     */
    List getAllMoveableItems();
     
    /**
     * Appends the specified items to the end of the panel.
     * @param newItems the items to add to the panel
     */
    void addItems(List newItems);
    
    /**
     * Removes the specified items from the panel.
     * @param removeItems the items to remove
     */
    void removeItems(List removeItems);
    
    /**
     * Determines if a specified item is already in the panel.
     * @param item the object
     */
    boolean containsItem(Object item);
    
}
