package com.ralnoro.workspace;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

/**
 * A special InputMap that allows all InputMap and ActionMap keystrokes to be forwarded
 * from a given component to a <dfn>target component</dfn>.  The results that are attached
 * to the <dfn>target</dfn> are not copied, but are visible through this InputMap and
 * ActionMap.<p> 
 * 
 * Bindings of the source component itself are consulted first; only keystrokes and
 * actions it does not know are looked up on the target.  Delegation of bindings means
 * that there is no duplication.<p> 
 * 
 * Typical usage is to delegate bindings from a modal dialog to a major editor frame.
 * This allows you to eliminate duplicate code for menus and other controls that are
 * duplicated across both components.  Usage is simple -- it uses a static method
 * <code>install</code> to delegate all actions at once:<p>
 * 
 * <pre>
 *     class MyDialog extends JDialog {
 *         ...
 *         // Delegate selected actions to the main frame parent
 *         final JComponent cmp = this.getRootPane();  // rootPane is workable keyboard focus
 *         WsForwardInputMap.install(cmp, myFrame.getRootPane());
 *     }
 * </pre>
 */
public class WsForwardInputMap extends InputMap {
	
	private static final long serialVersionUID = 1L;

	private JComponent m_cmpTarget;


	/**
	 * Replaces only the WHEN_FOCUSED maps of the source, so bindings of other conditions are not
	 * forwarded.
	 */
	public static void install(final JComponent cmpSource, final JComponent cmpTarget) {
		
		final InputMap mapInput = new WsForwardInputMap(cmpTarget);
		
		// Keep the source's own InputMap as parent; it is consulted first
		mapInput.setParent(cmpSource.getInputMap(JComponent.WHEN_FOCUSED));
		// Attach the forwarding InputMap
		cmpSource.setInputMap(JComponent.WHEN_FOCUSED, mapInput);

		// Forwarding ActionMap for actions the source does not know
		final ActionMap mapAction = new cForwardActionMap(cmpTarget);
		// Keep the source's own ActionMap as parent; it is consulted first
		mapAction.setParent(cmpSource.getActionMap());
		cmpSource.setActionMap(mapAction);
	}

	private WsForwardInputMap(final JComponent cmpTarget) {
		
		m_cmpTarget = cmpTarget;
	}

	/**
	 * The target is looked up on every call, so later changes to its bindings are seen without
	 * reinstalling.
	 */
	public Object get(final KeyStroke keyStroke) {
		
		// Return any keystrokes attached to this component instance
		final Object obj = this.getParent().get(keyStroke);
		if (obj != null) {
			
			return (obj);
		}

		// Hook straight up to target locator for keystrokes attached to the target
		return (m_cmpTarget.getInputMap(JComponent.WHEN_FOCUSED).get(keyStroke));
	}

	private static class cForwardActionMap extends ActionMap {

		private static final long serialVersionUID = 1L;
		
		protected JComponent m_cmpTarget;

		public cForwardActionMap(final JComponent cmpTarget) {
			
			m_cmpTarget = cmpTarget;
		}

		/**
		 * Target actions are not returned directly but wrapped, and a new wrapper is built on each
		 * lookup.
		 */
		public Action get(final Object key) {

			// Return any actions attached to this component instance
			Action act = this.getParent().get(key);
			if (act != null) {
				
				return (act);
			}

			// Delegate through to the target system for a forwarding wrapper on its action
			act = m_cmpTarget.getActionMap().get(key);
			// Returns null when neither map knows the key, so the keystroke goes unhandled.
			return (act == null ? null : new cForwardAction(m_cmpTarget, act));
		}
	}

	private static class cForwardAction extends AbstractAction {
		
		private static final long serialVersionUID = 1L;

		protected Action m_actTarget;
		protected JComponent m_cmpTarget;

		public cForwardAction(final JComponent cmpTarget, final Action actTarget) {
			
			m_cmpTarget = cmpTarget;
			m_actTarget = actTarget;
		}

		public boolean isEnabled() {
			
			return (m_actTarget.isEnabled());
		}

		/**
		 * Target actions that read the event source then act on the target, not on the source
		 * component.
		 */
		public void actionPerformed(final ActionEvent e) {
			
			// Construct an equivalent action event which has the target component as the source
			final ActionEvent e2 = new ActionEvent(m_cmpTarget, e.getID(), 
				e.getActionCommand(), e.getWhen(), e.getModifiers());
			
			// Invoke the target action but with the above redirected event 
			m_actTarget.actionPerformed(e2);
		}
	}
}
