package com.ralnoro.workspace.visuals.pfd;

import com.ralnoro.graphics.components.pfd.PFDAbstractNode;
import com.ralnoro.graphics.components.pfd.PFDLink;
import com.ralnoro.graphics.components.pfd.PFDPrimitive;
import com.ralnoro.graphics.components.pfd.PFDSelectionList;
import com.ralnoro.graphics.components.pfd.PFDView;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.List;

/**
 * Implementation of the WsPFDSelectionModel interface.
 */
public class WsPFDDefaultSelectionModel
    implements
    WsPFDSelectionModel
    {
    /** The PFDView that implements the selection */
    private PFDView m_view;

    /** The selection mode */
    private int m_eMode;

    /** The primitive types that are selectable */
    private int m_fTypes;

    /** The list of listeners */
    private List m_lListeners;

    /** The item listener that listens to selections of primitives */
    private ItemListener m_lsnr;

    /**
     * Set while this model changes the view itself, so the item listener skips the events those
     * changes raise and listeners get one batched event per call.
     */
    private boolean m_bIgnoreEvents;

    /**
     * Construct a new WsPFDDefaultSelectionModel.
     *
     * @param view The PFDView that implements the selection
     */
    public WsPFDDefaultSelectionModel(PFDView view)
	{
        // Save the view
        m_view = view;

        // Create and add the item listener
        m_lsnr = createItemListener();
        // The listener is registered here and removed in dispose; without dispose the view keeps a
        // reference to this model.
        m_view.addItemListener(m_lsnr);

        // Set the defaults: single selection, nodes (1) and links (2) selectable
        m_eMode = 0;
        // Bit flags: bit 1 allows nodes and bit 2 allows links, so 3 allows both and 0 allows
        // neither.
        m_fTypes = 3;

        // Create the list for the listeners
        m_lListeners = new ArrayList();
	}

    /*
     * (non-Javadoc)
     *
     * @see com.ralnoro.workspace.visuals.pfd.WsPFDSelectionModel#dispose()
     */
    public void dispose()
    {
        // After this, m_view is null, so any further call on this model throws a
        // NullPointerException.
        m_view.removeItemListener(m_lsnr);
        m_view = null;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ralnoro.workspace.visuals.pfd.WsPFDSelectionModel#addPrimitive(com.ralnoro.graphics.components.pfd.PFDPrimitive)
     */
    public void addPrimitive(PFDPrimitive prim)
	{
        addPrimitives(new PFDPrimitive[]{ prim });
	}

    /*
     * (non-Javadoc)
     *
     * @see com.ralnoro.workspace.visuals.pfd.WsPFDSelectionModel#removePrimitive(com.ralnoro.graphics.components.pfd.PFDPrimitive)
     */
    public void removePrimitive(PFDPrimitive prim)
	{
        removePrimitives(new PFDPrimitive[]{ prim });
	}

    /*
     * (non-Javadoc)
     *
     * @see com.ralnoro.workspace.visuals.pfd.WsPFDSelectionModel#addPrimitives(com.ralnoro.graphics.components.pfd.PFDPrimitive[])
     */
    public void addPrimitives(PFDPrimitive[] aPrimitives)
	{
		// Prevent multiple primitives in SINGLE_SELECT mode
		if (m_eMode == 0)
		{
			// An empty array passes this check and still clears the current selection.
			if (aPrimitives.length > 1)
            {
                throw new java.lang.UnsupportedOperationException("Can not add more than one primitive in SINGLE_SELECT mode");
            }
			// Clearing happens before events are ignored, so a deselect event for the old
			// selection fires before the select event for the new one.
			removeAllPrimitives();
		}

        // The finally block resets the flag and releases the display hold even if selecting or a
        // listener throws; the flag is not nested, so a call made inside a listener clears it
        // early.
        try
        {
            // Add the primitives to the selection
            m_bIgnoreEvents = true;
            m_view.setHoldDisplay(true);

            // Select each primitive
            for (int iPrimitive = 0; iPrimitive < aPrimitives.length; iPrimitive++)
            {
                // The mode and type flags are not checked here; only selections that arrive
                // through the item listener are filtered.
                m_view.selectPrimitive(aPrimitives[iPrimitive]);
            }

            // Send the select (1) change event
            fireSelectionChanged(1, aPrimitives);
        }
        finally
        {
            m_bIgnoreEvents = false;
            m_view.setHoldDisplay(false);
        }
	}

    /*
     * (non-Javadoc)
     *
     * @see com.ralnoro.workspace.visuals.pfd.WsPFDSelectionModel#removePrimitives(com.ralnoro.graphics.components.pfd.PFDPrimitive[])
     */
    public void removePrimitives(PFDPrimitive[] aPrimitives)
	{
	    // Listeners get a deselect event for every array passed in, including an empty one or
	    // primitives that were not selected.
	    try
	    {
            // Remove the primitives from the selection
            m_bIgnoreEvents = true;
            m_view.setHoldDisplay(true);

            // Deselect each primitive
            for (int iPrimitive = 0; iPrimitive < aPrimitives.length; iPrimitive++)
            {
                m_view.deselectPrimitive(aPrimitives[iPrimitive]);
            }

            // Send the deselect (2) change event
            fireSelectionChanged(2, aPrimitives);
	    }
        finally
        {
            m_bIgnoreEvents = false;
            m_view.setHoldDisplay(false);
        }
	}

    /*
     * (non-Javadoc)
     *
     * @see com.ralnoro.workspace.visuals.pfd.WsPFDSelectionModel#removeAllPrimitives()
     */
    public void removeAllPrimitives()
	{
        // The current selection is read first, so deselecting does not change the array while it
        // is being walked.
        removePrimitives(getPrimitives());
	}

    /*
     * (non-Javadoc)
     *
     * @see com.ralnoro.workspace.visuals.pfd.WsPFDSelectionModel#getSelectionCount()
     */
    public int getSelectionCount()
	{
		return (m_view.getSelectionList().getNumPrimitives());
	}

    /*
     * (non-Javadoc)
     *
     * @see com.ralnoro.workspace.visuals.pfd.WsPFDSelectionModel#getPrimitives()
     */
    public PFDPrimitive[] getPrimitives()
	{
		return (m_view.getSelectedPrimitives());
	}

    /*
     * (non-Javadoc)
     *
     * @see com.ralnoro.workspace.visuals.pfd.WsPFDSelectionModel#isPrimitiveSelected(com.ralnoro.graphics.components.pfd.PFDPrimitive)
     */
    public boolean isPrimitiveSelected(PFDPrimitive prim)
	{
		return (m_view.isSelected(prim));
	}

    /*
     * (non-Javadoc)
     *
     * @see com.ralnoro.workspace.visuals.pfd.WsPFDSelectionModel#setPrimaryPrimitive(com.ralnoro.graphics.components.pfd.PFDPrimitive)
     */
    public void setPrimaryPrimitive(PFDPrimitive prim)
	{
        try
        {
            m_view.setHoldDisplay(true);

            // Deselecting and then selecting again makes the primitive the last one in the
            // selection list, which getPrimaryPrimitive returns.
            if (isPrimitiveSelected(prim))
            {
                removePrimitive(prim);
            }
            
            addPrimitive(prim);
        }
        finally
        {
            m_view.setHoldDisplay(false);
        }
	}

    /*
     * (non-Javadoc)
     *
     * @see com.ralnoro.workspace.visuals.pfd.WsPFDSelectionModel#getPrimaryPrimitive()
     */
    public PFDPrimitive getPrimaryPrimitive()
	{
		// The primary primitive is the last one selected.
		return (m_view.getSelectionList().getLastPrimitive());
	}

    /*
     * (non-Javadoc)
     *
     * @see com.ralnoro.workspace.visuals.pfd.WsPFDSelectionModel#setSelectionMode(int)
     */
    public void setSelectionMode(int eMode)
	{
        // Check mode: 0 is single selection, 1 is multiple selection
        if ((eMode != 0) && (eMode != 1))
        {
            throw new java.lang.IllegalArgumentException("Selection mode must be SINGLE_SELECT or MULTIPLE_SELECT");
        }

        // Same mode?
        if (eMode == m_eMode)
        {
            return;
        }

        // Record mode
        m_eMode = eMode;

        // Prune selections to one
        if (m_eMode == 0)
        {
			// In single mode the last selected primitive is kept and all earlier ones are
			// deselected; for example, with five selected, the first four are removed.
			PFDPrimitive[] aSelected = m_view.getSelectedPrimitives();
			if (aSelected.length > 1)
			{
				PFDPrimitive[] aDeselect = new PFDPrimitive[aSelected.length - 1];
				System.arraycopy(aSelected, 0, aDeselect, 0, aSelected.length - 1);
				removePrimitives(aDeselect);
			}
        }
	}

    /*
     * (non-Javadoc)
     *
     * @see com.ralnoro.workspace.visuals.pfd.WsPFDSelectionModel#getSelectionMode()
     */
    public int getSelectionMode()
	{
		return (m_eMode);
	}

    /*
     * (non-Javadoc)
     *
     * @see com.ralnoro.workspace.visuals.pfd.WsPFDSelectionModel#setSelectablePrimitives(int)
     */
    public void setSelectablePrimitives(int fPrimitives)
	{
        // There is no range check, so any int is accepted; only bits 1 and 2 have an effect.
        if (m_fTypes == fPrimitives)
        {
            return;
        }
        
		m_fTypes = fPrimitives;

		// Deselect all primitives that may have been already selected but now not allowed
        if (m_fTypes != 3)
        {
            // Each disallowed primitive is removed on its own, so listeners get one deselect event
            // per primitive.
            PFDPrimitive[] aSelected = m_view.getSelectedPrimitives();
            for (int iSelected = 0; iSelected < aSelected.length; iSelected++)
            {
                if ((((m_fTypes & 1) == 0) && (aSelected[iSelected] instanceof PFDAbstractNode))
                    || (((m_fTypes & 2) == 0) && (aSelected[iSelected] instanceof PFDLink)))
                {
                    removePrimitive(aSelected[iSelected]);
                }
            }
        }
	}

    /*
     * (non-Javadoc)
     *
     * @see com.ralnoro.workspace.visuals.pfd.WsPFDSelectionModel#getSelectablePrimitives()
     */
    public int getSelectablePrimitives()
	{
		return (m_fTypes);
	}

    /*
     * (non-Javadoc)
     *
     * @see com.ralnoro.workspace.visuals.pfd.WsPFDSelectionModel#addSelectionListener(com.ralnoro.workspace.visuals.pfd.WsPFDSelectionListener)
     */
    public void addSelectionListener(WsPFDSelectionListener lsnr)
	{
		m_lListeners.add(lsnr);
	}

    /*
     * (non-Javadoc)
     *
     * @see com.ralnoro.workspace.visuals.pfd.WsPFDSelectionModel#removeSelectionListener(com.ralnoro.workspace.visuals.pfd.WsPFDSelectionListener)
     */
    public void removeSelectionListener(WsPFDSelectionListener lsnr)
	{
		m_lListeners.remove(lsnr);
	}

    /**
     * Send the selection changed event to all listeners.
     *
     * @param eAction 1 for a selection, 2 for a deselection
     * @param aPrimitives The primitives whose selection state changed
     */
    protected void fireSelectionChanged(int eAction, PFDPrimitive[] aPrimitives)
	{
		WsPFDSelectionEvent ev = new WsPFDSelectionEvent(this, eAction, aPrimitives);

		// Send the event back to front so that listeners can add/remove themselves in their callback routine
		for (int iListener = m_lListeners.size() - 1; iListener >= 0; iListener--)
		{
			WsPFDSelectionListener lsnr = (WsPFDSelectionListener)m_lListeners.get(iListener);
			lsnr.selectionChanged(ev);
		}
	}

	/**
	 * Create the item listener that listens for selections in the PFD view.
	 *
	 * @return The ItemListener
	 */
	protected ItemListener createItemListener()
	{
		return (new PFDItemListener());
	}

	/**
	 * Item listener that keeps selections made in the view in line with the
	 * selection mode and the selectable primitive types.
	 */
    protected class PFDItemListener
        implements
        ItemListener
        {
        /**
         * This handles selection changes made directly in the view, such as by the user, rather
         * than through this model.
         */
        public void itemStateChanged(ItemEvent ev)
		{
            // Ignore item events caused by this model's own changes
            if (m_bIgnoreEvents)
            {
                return;
            }
            
			PFDPrimitive prim = (PFDPrimitive)ev.getItem();

			// Unselect any primitive types not allowed to be selected
            if (((m_fTypes & 1) == 0)
                && (prim instanceof PFDAbstractNode))
            {
                // This undoes a selection of a disallowed type, and the event is not passed on to
                // listeners.
                removePrimitive(prim);
                return;
            }
            if (((m_fTypes & 2) == 0)
                && (prim instanceof PFDLink))
            {
                removePrimitive(prim);
                return;
            }

			// Remove existing selection
        	if ((m_eMode == 0) && (ev.getStateChange() == ItemEvent.SELECTED))
        	{
        		PFDSelectionList list = m_view.getSelectionList();
        		// Primitives are removed from the front until one is left; the new one is kept
        		// because it was selected last.
        		while (list.getNumPrimitives() > 1)
        		{
        			removePrimitive(list.getPrimitive(0));
        		}
        	}

            // Fire single event for this primitive
            PFDPrimitive[] aPrimitives = new PFDPrimitive[] { prim };
			// ItemEvent.SELECTED is 1 and DESELECTED is 2, which match the action codes used by
			// fireSelectionChanged.
			fireSelectionChanged(ev.getStateChange(), aPrimitives);
		}
	}
}
