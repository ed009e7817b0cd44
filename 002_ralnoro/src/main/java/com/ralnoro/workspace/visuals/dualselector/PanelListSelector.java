package com.ralnoro.workspace.visuals.dualselector;

import com.ralnoro.beans.Util;
import com.ralnoro.swing.models.CollectionToListModelAdapter;
import com.ralnoro.swing.visuals.dualselector.BaseDualSelector;
import com.ralnoro.swing.visuals.dualselector.JListDualSelectorAdapter;
import com.ralnoro.workspace.WsSelectionChangedEvent;
import com.ralnoro.workspace.WsSelectionChangedListener;
import com.ralnoro.workspace.WsSelectionProvider;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;
import javax.swing.ListModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * The <code>PanelListSelector</code> class is a dual list selector with a panel source selector and a list target selector.
 * <p>See {@link BaseDualSelector BaseDualSelector} for additional details about a dual list selector.</p>
 * @see JPanelDualSelectorAdapter JPanelDualSelectorAdapter
 * @see SelectorPanel SelectorPanel
 * @see JListDualSelectorAdapter JListDualSelectorAdapter
 * @see ListModel ListModel
 */
public class PanelListSelector extends BaseDualSelector implements WsSelectionChangedListener, ListSelectionListener
{
    /**
     * Guard flag: while one side clears the other side's selection, the resulting event must not
     * clear back and loop.
     */
    private boolean clearSelection; // true while the other side's selection is being cleared
    private transient ListModel targetListModel; // the model used by the JList

    protected JPanel m_sourceJPanel; // the Panel that is to select items
    protected SelectorPanel m_sourceSelectorPanel; // the SelectorPanel interface for the Panel
    protected JList m_targetJList; // the target list

    /**
     * Creates an instance of the PanelListSelector.
     * @param source the source panel
     * @throws IllegalArgumentException if there is no interface match
     */
    public PanelListSelector(JPanel source) throws IllegalArgumentException
    {
        if (!(source instanceof SelectorPanel))
        {
            throw new IllegalArgumentException("The JPanel must implement the SelectorPanel interface.");
        }
        // Base-class defaults: -1 for targetMaximumCount and drag and drop turned on for this
        // selector.
        setDesignTime(Util.isDesignTime());
        targetMaximumCount = -1;
        dragAndDropEnabled = true;
        
        sourceAdapter = new JPanelDualSelectorAdapter(source, this);
        targetAdapter = new JListDualSelectorAdapter(this);
        
        m_sourceJPanel = source;
        m_sourceSelectorPanel = (SelectorPanel)source;
        // The JList is taken from the target adapter, so the adapter must exist before this point.
        m_targetJList = (JList)targetAdapter.getComponent();
        
        // Base initialization runs after both adapters and component fields are set, because it
        // may use them.
        initializeBaseDualSelector();
        
        // Add listeners to the panels
        m_sourceJPanel.addMouseListener(sourceMouseListener);
        // The mouse listeners are inherited from the base class, which sets them up in
        // initializeBaseDualSelector.
        m_targetJList.addMouseListener(targetMouseListener);

        // Only installs a default model if base initialization did not already set one, so an
        // existing model is kept.
        if (getTargetModel() == null) // if the target model has not been set
        {
            setTargetModel(new DefaultListModel()); // construct an empty DefaultListModel
        }
        
        // ensureButtonsEnabled relies on this flag, so it must be set before the call that
        // follows.
        initialized = true; // now fully initialized so buttons can properly change states as selections change
        ensureButtonsEnabled(); // make sure buttons are properly states
        addListeners();
        updateUI();        
    }
        
    /**
     * Adds the base listeners, then removes and re-adds the selection listeners
     * on the source panel and the target list.
     * @see BaseDualSelector#addListeners() BaseDualSelector.addListeners()
     */
   protected void addListeners()
    {
        // Remove and then re-add the listeners for this component
        super.addListeners();
        
        // Removing before adding keeps each listener registered once even if addListeners is
        // called again.
        m_sourceSelectorPanel.removeSelectionChangedListener(this);
        m_sourceSelectorPanel.addSelectionChangedListener(this);
        m_targetJList.removeListSelectionListener(this);
        m_targetJList.addListSelectionListener(this);
    }
    
    /**
     * The ListCellRenderer for the target List.
     * @return the ListCellRenderer
     * @see JList#getCellRenderer() JList.getCellRenderer()
     */
    public ListCellRenderer getTargetCellRenderer ()
    {
        return m_targetJList.getCellRenderer ();
    }

    /**
     * The ListCellRenderer for the target List.
     * @param newValue  the ListCellRenderer
     * @see JList#getCellRenderer() JList.getCellRenderer()
     * @see JList#setCellRenderer(ListCellRenderer) JList.setCellRenderer(ListCellRenderer)
     */
    public void setTargetCellRenderer (ListCellRenderer newValue)
    {
        ListCellRenderer oldValue = m_targetJList.getCellRenderer ();
        // Setting the same renderer again is a no-op and fires no property change.
        if (newValue == oldValue)
            return;

        m_targetJList.setCellRenderer (newValue);
        firePropertyChange ("targetListCellRenderer", oldValue, newValue);
    }

    /**
     * The ListModel for the target List. The model must be either an instance of <code>DefaultListModel</code>
     * or <code>CollectionToListModelAdapter</code>.
     * @return the ListModel for the target list
     * @see ListModel ListModel
     * @see DefaultListModel DefaultListModel
     * @see CollectionToListModelAdapter CollectionToListModelAdapter
     */
    public ListModel getTargetModel ()
    {
        return targetListModel;
    }

    /**
     * The ListModel for the target List. The model must be either an instance of <code>DefaultListModel</code>
     * or <code>CollectionToListModelAdapter</code>.
     * @param listModel  the ListModel
     * @throws IllegalArgumentException if the listModel is not an instance of <code>DefaultListModel</code>
     * or <code>CollectionToListModelAdapter</code>.
     * @see ListModel ListModel
     * @see DefaultListModel DefaultListModel
     * @see CollectionToListModelAdapter CollectionToListModelAdapter
     */
    public void setTargetModel (ListModel listModel) throws IllegalArgumentException
    {
        // null fails this check as well, so passing null throws rather than falling back to a
        // default model.
        if(!(listModel instanceof DefaultListModel) && !(listModel instanceof CollectionToListModelAdapter))
            throw new IllegalArgumentException();
        ListModel oldModel = targetListModel;
        if (listModel != null)
            targetListModel = listModel;
        // In the constructor m_targetJList is already set before setTargetModel runs, so the given
        // model is normally installed here.
        if (m_targetJList != null) // only attempt if component constructor has completed
        {
            m_targetJList.setModel(targetListModel);
        }
        else // else use a new ListModel
        {
            // Reached only when the JList is not yet set; the stored model is replaced with an
            // empty DefaultListModel.
            targetListModel = new DefaultListModel(); // construct an empty DefaultListModel
            if (m_targetJList != null) // only attempt if component constructor has completed
            {
                m_targetJList.setModel(targetListModel); // initialize JList with empty ListModel
            }
        }
        firePropertyChange("targetListModel", oldModel, targetListModel);
    }
        
    /**
     * Called when the selection in the SelectorPanel changes. Clear the target list selection.
     * @see WsSelectionChangedListener WsSelectionChangedListener
     * @see WsSelectionChangedEvent WsSelectionChangedEvent
     * @see #valueChanged(ListSelectionEvent) valueChanged(ListSelectionEvent)
     */
    public void selectionChanged(WsSelectionChangedEvent ev)
    {
        WsSelectionProvider source = (WsSelectionProvider)ev.getSource();
        Object[] aObjects = source.getSelectedObjects();
        // A selection in the source panel means the next transfer goes from source to target.
        if (aObjects != null && aObjects.length > 0)
            direction = false; // move selected items from source panel to target list
        else
            direction = true;  // direction is meaningless if there are no selected items anyway
        if(aObjects != null && aObjects.length > 0) // only change the icon to an arrow pointing right or down if appropriate
        {
            if(alternatingMultipleButtonStyle)
                alternatingMultipleButton.setIcon(getAlternatingButtonIcon("alternatingMultipleButton", false));
            if(alternatingSingleButtonStyle)
                alternatingSingleButton.setIcon(getAlternatingButtonIcon("alternatingSingleButton", false));
            ensureButtonsEnabled(); // make sure that buttons are properly enabled/disabled
            
            // Clearing the JList selection fires valueChanged; the flag makes that call skip
            // clearing the panel back.
            clearSelection = true; // allow clearing one partner
            try
            {
                m_targetJList.getSelectionModel().clearSelection(); // clear the selection in the target list
                                                                                                 // so it looks like only one JList has a selection at any time
                direction = false; // after clearing the target, its selection no longer exists, so move from source panel to target list
            }
            finally
            {
                // Reset in finally so an exception while clearing cannot leave events from the
                // list ignored for good.
                clearSelection = false; // stop allowing clearing one partner                                                                                                  
            }
        }
    }

    /**
     * Called when the selected item in the JList changes. Clear the selection in the SelectorPanel.
     * @param ie the ListSelectionEvent
     * @see javax.swing.JList JList
     * @see javax.swing.ListSelectionModel#addListSelectionListener(ListSelectionListener) ListSelectionModel.addListSelectionListener(ListSelectionListener)
     * @see javax.swing.event.ListSelectionEvent ListSelectionEvent
     */
    public void valueChanged(ListSelectionEvent ie)
    {
        // getFirstIndex is the start of the changed range, not proof that something is still
        // selected, so a deselect can also set direction to true.
        int limit = ie.getFirstIndex();
        if(limit >= 0)
            direction = true; // move selected items from target list to source panel
        else
            direction = false;  // direction is meaningless if there are no selected items anyway
        Object source = ie.getSource();
        if(clearSelection == false) // allowed to clear the other partner
        {
            // Only a change in the target list itself triggers the panel clear; the source check
            // ignores other list sources.
            if(ie.getFirstIndex() >= 0 && source == m_targetJList) // only change icon and clear selection, if the target list has been selected
            {
                if(alternatingMultipleButtonStyle)
                    alternatingMultipleButton.setIcon(getAlternatingButtonIcon("alternatingMultipleButton", true));
                if(alternatingSingleButtonStyle)
                    alternatingSingleButton.setIcon(getAlternatingButtonIcon("alternatingSingleButton", true));
                ensureButtonsEnabled(); // make sure that buttons are properly enabled/disabled
                
                clearSelection = true; // allow clearing one partner
                try
                {
                    // This panel clear fires selectionChanged with an empty selection, which sets
                    // direction to true and stops there, so no clear comes back to the list.
                    m_sourceSelectorPanel.clearSelection(); // clear the panel selection so it looks like that only one has a selection at any time
                    direction = true; // after clearing the panel, its selection no longer exists, so move from target list to source panel
                }
                finally
                {
                    clearSelection = false; // stop allowing clearing one partner
                }
            }
        }
    }
}
