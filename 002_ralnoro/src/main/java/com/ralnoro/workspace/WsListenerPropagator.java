package com.ralnoro.workspace;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;

/**
 * Propagate a listener through a component hierarchy, starting from the
 * component to which it is added, and every one of its sub-components.
 *
 *
 */
public abstract class WsListenerPropagator implements ContainerListener {
    /**
	 * Add the listener to a component. For example, if the listener is a
	 * <code>KeyListener</code>, a method called like this can be implemented:
	 * 
	 * <pre>
	 * 	protected void addListener(Component cmp)
	 * 	{
	 * 	    cmp.addKeyListener(this);
	 * 	}
	 * </pre>
	 * 
	 * @param cmp
	 *            Component Component to which to add the listener
	 */
	protected abstract void addListener(Component cmp);

	/**
	 * Remove the listener from a component.
	 * 
	 * @param cmp
	 *            Component Component from which to remove the listener
	 */
	protected abstract void removeListener(Component cmp);

	/**
	 * Convenience method to apply the listener to the component passed, and
	 * its children, if applicable.
	 * 
	 * @param cmp
	 *            Component The component to add the listener to
	 */
	public void startListeningTo(Component cmp) {
		addListener(cmp);

		// Leaf components get the listener only. Containers also get this object as a container
		// listener, so children added later are picked up.
		if (!(cmp instanceof Container))
			return;
		((Container) cmp).addContainerListener(this);

		Component[] aCmps = ((Container) cmp).getComponents();
		int nCmps = aCmps.length;
		// Recursive, so the depth equals the depth of the component tree. Each existing child is
		// covered once per call.
		for (int iCmp = 0; iCmp < nCmps; iCmp++)
			startListeningTo(aCmps[iCmp]);
	}

	/**
	 * Convenience method to stop applying the listener to the component
	 * referenced, and its children, if applicable.
	 * 
	 * @param cmp
	 *            Component The component to remove the listener from
	 */
	public void stopListeningTo(Component cmp) {
		removeListener(cmp);

		if (!(cmp instanceof Container))
			return;
		((Container) cmp).removeContainerListener(this);

		// Mirrors startListeningTo, so listeners are removed from the whole subtree that was
		// added.
		Component[] aCmps = ((Container) cmp).getComponents();
		int nCmps = aCmps.length;
		for (int iCmp = 0; iCmp < nCmps; iCmp++)
			stopListeningTo(aCmps[iCmp]);
	}

	/**
	 * Starts listening to a child added to a container.
	 * 
	 * @param e ContainerEvent
	 */
	public void componentAdded(ContainerEvent e) {
		// Only added children are handled, which keeps the listener on the live hierarchy as it
		// changes.
		startListeningTo(e.getChild());
	}

	/**
	 * Stops listening for the removed children.
	 * 
	 * @param e ContainerEvent
	 */
	public void componentRemoved(ContainerEvent e) {
		stopListeningTo(e.getChild());
	}
}
