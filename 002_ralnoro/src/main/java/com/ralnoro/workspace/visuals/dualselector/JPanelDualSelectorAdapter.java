package com.ralnoro.workspace.visuals.dualselector;

import com.ralnoro.swing.visuals.dualselector.DualSelectorInterface;

import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Wrap a <code>JPanel</code> that implements the {@link SelectorPanel} interface for use in the <code>DualSelector</code>.
 * Adapts the <code>JPanel</code> component to the {@link DualSelectorInterface}.
 * This allows the <code>JPanel</code> component used as a source selector to work with target selectors.
 * @see DualSelectorInterface DualSelectorInterface
 * @see SelectorPanel SelectorPanel
 */
public class JPanelDualSelectorAdapter implements DualSelectorInterface
{
    /**
     * m_component and m_panel hold the same object, one typed as JPanel and one as SelectorPanel.
     */
    protected JPanel m_component;
    protected SelectorPanel m_panel;
    protected JComponent parentSelector;

    /**
     * Creates an instance of the JPanelSelector adapter.
     * @param panel  the selectable panel
     * @param parent  the dual selector that owns this adapter
     * @throws IllegalArgumentException if there is no interface match
     */
    public JPanelDualSelectorAdapter(JPanel panel, JComponent parent) throws IllegalArgumentException
    {
        // The check runs before any field is set, so a rejected panel leaves no partly built
        // adapter.
        if (!(panel instanceof SelectorPanel))
        {
            throw new IllegalArgumentException("The JPanel must implement the SelectorPanel interface.");
        }
        m_component = panel;
        m_panel = (SelectorPanel)panel;
        
        // The parent is stored but never read by this adapter.
        this.parentSelector = parent;
    }
    
    /**
     * Returns the panel component.
     * @return the component
     */
    public JComponent getComponent()
    {
        // The panel is its own container, so getComponent and getContainerComponent return the
        // same object.
        return m_component;
    }
    
    /**
     * Returns the panel component.
     * @return the component
     */
    public JComponent getContainerComponent()
    {
        return m_component;
    }
    
    /**
     * Clears any selected items in the panel.
     */
    public void clearSelections()
    {
        // Every DualSelectorInterface call below is a direct pass-through to the SelectorPanel, so
        // counts, indices and ordering follow that panel's rules.
        m_panel.clearSelection();
    }
 
    /**
     * Returns the number of elements in the source panel.
     * @return the count
     */
    public int getCount()
    {
        return m_panel.getItemCount();
    }
    
    /**
     * Returns the number of selected elements in the source panel.
     * @return the selected count
     */
    public int getSelectedCount()
    {
        return m_panel.getSelectedItemsCount(); 
    }

    /**
     * Returns the last selected element index in the source panel.
     * @return the last index or -1 if there is no item selected
     */
    public int getLastSelectedIndex()
    {
        return m_panel.getLastSelectedIndex(); 
    }

    /**
     * Selects an element in the source panel by index.
     * @param index  the selected index in the source panel
     */
    public void setSelectedIndex(int index)
    {
        m_panel.setSelectedIndex(index); 
    }
    
    /**
     * Returns all selected items of the panel in preserved order.
     * @return the selected objects
     */
    public List getSelectedItems()
    {
        return m_panel.getSelectedItems();
    }
    
    /**
     * Returns all items of the panel in preserved order.
     * @return the objects
     */
    public List getAllItems()
    {
        return m_panel.getAllItems();
    }

    /**
     * Returns a list of all moveable items otherwise the same as {@link #getAllItems getAllItems()}.
     * <p>For example, if the panel has items "red", "green", "blue", "yellow", "purple", "orange", "chartreuse",
     * "puce" and "peach", and "red" and "purple" are locked and moveable items are allowed by the panel, this
     * method will return a list that includes "green", "blue", "yellow", "orange", "chartreuse",
     * "puce" and "peach".</p>
     * @return the objects
     */
    public List getAllMoveableItems()
    {
        return m_panel.getAllMoveableItems();
    }
    
    /**
     * Appends the specified items to the end of this panel.
     * @param newItems the items to add to the panel
     */
    public void addItems(List newItems)
    {
        m_panel.addItems(newItems);
    }
    
    /**
     * Removes the specified items from this panel.
     * @param removeItems the items to remove
     */
    public void removeItems(List removeItems)
    {
        m_panel.removeItems(removeItems);
    }
    
    /**
     * Determines if a specified item is already in the panel.
     * @param item  the object
     * @return true if the item is already in the source panel
     */
    public boolean isInAdapter(Object item)
    {
        return m_panel.containsItem(item);
    }

}
