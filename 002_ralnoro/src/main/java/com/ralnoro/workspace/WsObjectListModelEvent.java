package com.ralnoro.workspace;

import java.util.EventObject;

/**
 * The WsObjectListModelEvent is fired by object list models when they change. Objects can be either added or removed from the model.
 */
public class WsObjectListModelEvent extends EventObject
{
	private static final long serialVersionUID=1L;

	protected Object m_obj;

	/**
	 * EventObject rejects a null src with IllegalArgumentException. obj may be null and then
	 * prints as "null" in toString.
	 */
	public WsObjectListModelEvent(Object src,Object obj)
	{
		super(src);
		m_obj=obj;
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
	 * Returns a useful string description of the event
	 *
	 * @return the object as a string
	 */
	public String toString()
	{
		return super.toString()+", object="+m_obj;
	}
}
