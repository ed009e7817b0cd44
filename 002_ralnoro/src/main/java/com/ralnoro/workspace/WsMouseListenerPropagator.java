package com.ralnoro.workspace;

import java.awt.Component;
import java.awt.event.MouseListener;

/**
 * This class assumes that the object we're trying to propagate is a MouseListener. If you have to propagate other
 * types of events, subclass WsListenerPropagator and do the necessary casting...
 */
public class WsMouseListenerPropagator extends WsListenerPropagator
{
	/**
	 * The one listener instance that is added to and removed from every component passed in.
	 */
	MouseListener m_listener;

	public WsMouseListenerPropagator(MouseListener listener)
	{
		m_listener=listener;
	}

	protected void addListener(Component cmp)
	{
		cmp.addMouseListener(m_listener);
	}

	protected void removeListener(Component cmp)
	{
		cmp.removeMouseListener(m_listener);
	}
}
