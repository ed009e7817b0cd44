/*
 * Event a selection model sends to its listeners, carrying the model as source, whether primitives
 * were SELECTED (1) or DESELECTED (2), and the affected primitives.
 */
package com.ralnoro.workspace.visuals.pfd;

import com.ralnoro.graphics.components.pfd.PFDPrimitive;

import java.util.EventObject;

public class WsPFDSelectionEvent extends EventObject 
{
	private static final long serialVersionUID = 1L;

	public static final int SELECTED   = 1;
    public static final int DESELECTED = 2;

    private int              m_eAction;
    private PFDPrimitive[]  m_aPrimitives;

	public WsPFDSelectionEvent(WsPFDSelectionModel mdl, int eAction, PFDPrimitive[] aPrimitives)
	{
		super(mdl);

        m_eAction     = eAction;
        // The array is kept as passed, not copied.
        m_aPrimitives = aPrimitives;
	}
	
	public int getAction()
	{
        return(m_eAction);
	}
	
	public PFDPrimitive[] getPrimitives()
	{
		return(m_aPrimitives);
	}
	
}
