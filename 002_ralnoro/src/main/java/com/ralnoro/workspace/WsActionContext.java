package com.ralnoro.workspace;

import javax.swing.JPopupMenu;

/**
 * Action context that pairs a type string with a selection provider. The provider is read on every
 * call, so selections are always current rather than captured at construction.
 */
public class WsActionContext implements WsActionContextInterface {
    private String            m_sType     = null;
    private WsSelectionProvider m_provider = null;


    /**
     * Constructs a new WsActionContext.
     * @param sType The type of this action context.
     * @param provider The selectionProvider provides access to the currently selected objects in the application's views.
     */
    public WsActionContext(String sType, WsSelectionProvider provider) {
        this.m_sType = sType;
        this.m_provider = provider;
    }


    /* (non-Javadoc)
     * @see com.ralnoro.workspace.WsActionContextInterface#getType()
     */
    public String getType() {
        return m_sType;
    }


    public String toString() {
        return m_sType;
    }


    /* (non-Javadoc)
     * @see com.ralnoro.workspace.WsActionContextInterface#getSelectedObjects()
     */
    public Object[] getSelectedObjects()
    {
    	// The provider must be non-null here. The array comes straight from the provider, so its
    	// contents reflect the selection at the time of this call.
    	return m_provider.getSelectedObjects(); 
    }
	
    /**
     * No additions are made in base class, but derived classes can override this
     * method.
     */
    public void addContextMenuItems( javax.swing.JPopupMenu mnuPopup )
    {
        // No additions in base action context.
    }
}
