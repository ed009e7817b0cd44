package com.ralnoro.workspace;

import java.awt.Component;
import java.awt.event.FocusListener;

/**
 * Specialized listener propagator to distribute focus listeners through a component tree.
 */
public class WsFocusListenerPropagator extends WsListenerPropagator {

	/**
	 * The same instance is added and removed, so removal matches only by this reference.
	 */
	FocusListener m_listener;

	public WsFocusListenerPropagator(final FocusListener listener) {
		
		m_listener = listener;
	}

	protected void addListener(final Component cmp) {
		
		cmp.addFocusListener(m_listener);
	}

	protected void removeListener(final Component cmp) {
		
		cmp.removeFocusListener(m_listener);
	}
}
