package com.ralnoro.workspace;

import java.util.EventObject;

/**
 * The WsObjectSelectionEvent is fired when an object is selected or deselected.
 */
public class WsObjectSelectionEvent extends EventObject
{
	private static final long serialVersionUID=1L;

	protected Object m_obj;
	/**
	 * Both values are fixed at construction. The event carries only the new state, not the
	 * previous one.
	 */
	protected boolean m_bSelected;

	/**
	 * Creates a new WsObjectSelectionEvent
	 *
	 * @param src The source of the selection event. This is not required to be a metadata object but generally will be
	 * @param obj The object that is being selected or deselected
	 * @param bSelected true if the object is being selected, false if it is being deselected
	 */
	public WsObjectSelectionEvent(Object src,Object obj,boolean bSelected)
	{
		// EventObject rejects a null src with IllegalArgumentException. obj may be null.
		super(src);

		m_obj=obj;
		m_bSelected=bSelected;
	}

	/**
	 * Returns the object that is affected by this event.
	 *
	 * @return the object that the event targets
	 */
	public Object getObject()
	{
		return m_obj;
	}

	/**
	 * Returns true if the object is being selected, false if it is being deselected.
	 *
	 * @return true if the current state of the object is 'selected', false otherwise
	 */
	public boolean isObjectSelected()
	{
		return m_bSelected;
	}

	/**
	 * Returns a useful string description of the event
	 *
	 * @return the object as a string
	 */
	public String toString()
	{
		return super.toString()+", object="+m_obj+", selected="+m_bSelected;
	}
}
