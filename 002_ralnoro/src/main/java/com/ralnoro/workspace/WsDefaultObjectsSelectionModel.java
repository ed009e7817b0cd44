package com.ralnoro.workspace;

import java.util.ArrayList;

import javax.swing.event.EventListenerList;

/**
 * Simple in-memory object selection model which should work well
 * as the default behavior for most implementations of ObjectsView,
 * allowing for single or multiple selection.
 */
public class WsDefaultObjectsSelectionModel
	implements WsObjectsSelectionModel {
	/**
	 * Collection of WsObjectSelectionListener objects which are
	 * listeners to the selection model.
	 */
	protected javax.swing.event.EventListenerList m_listListeners =
		new javax.swing.event.EventListenerList();

	/**
	 * The selection mode.  0 for single selection, 1 for multiple selection.
	 */
	protected int m_eSelectionMode = 1;

	/**
	 * The list of objects which have been selected.
	 */
	protected ArrayList m_alSelectedObjects = new ArrayList();

	/**
	 * The resource bundle used by the selection model. 
	 */
	private static WAdminResource bundle =
		WAdminResource.getBundle(WsDefaultObjectsSelectionModel.class);

	/**
	 * Default Constructor
	 */
	public WsDefaultObjectsSelectionModel() {
	}

	/**
	 * Gets the selection mode of the model: e.g. SINGLE or MULTIPLE
	 *
	 * @return 0 for single selection or 1 for multiple selection
	 */
	public int getSelectionMode() {
		// Stays 0 or 1 only while set through setSelectionMode; subclasses can write the protected
		// field directly.
		return m_eSelectionMode;
	}

	/**
	 * Sets the selection mode of the model to either single (0) or multiple (1) selection.
	 *
	 * @param eSelectionMode 0 for single selection or 1 for multiple selection
	 * @throws IllegalArgumentException If eSelectionMode is neither 0 nor 1
	 */
	public void setSelectionMode(int eSelectionMode) {
		// Validate the input.
		if ((eSelectionMode != 0)
			&& (eSelectionMode != 1)) {
			// Nothing changes on a bad mode; the current mode and selection stay as they were.
			throw new IllegalArgumentException(
				bundle.getString("WsDefaultOpbjectsSelectionModel.InvalidSelection.txt"));
		}

		// Take care of switching between SINGLE and MULTIPLE modes.
		m_eSelectionMode = eSelectionMode;
	}

	/**
	 * Checks if the passed object is selected, and returns true if it is.
	 *
	 * @param obj The object in question.
	 * @return True if the object is selected, false otherwise.
	 */
	public boolean isObjectSelected(Object obj) {
		// Uses equals(), so an object equal to a selected one counts as selected, and null can be
		// selected like any other value.
		return m_alSelectedObjects.contains(obj);
	}

	/**
	 * True if the list of selected objects is empty, false otherwise.
	 *
	 * @return True if selection is empty.  False if there are objects currently selected.
	 */
	public boolean isSelectionEmpty() {
		return m_alSelectedObjects.isEmpty();
	}

	/**
	 * Selects the specified object.
	 *
	 * @param obj The object which should be selected.
	 */
	public void selectObject(Object obj) {
		// If the object is already selected, there's nothing to do.
		if (isObjectSelected(obj)) {
			// No event is fired for a repeat selection, so listeners only hear about real changes.
			return;
		}

		// If selection mode is only for a single object, make sure to deselect everything before
		// we add the object to the selected list.
		if (m_eSelectionMode == 0
			&& !isSelectionEmpty()) {
			// Going through deselectObject rather than clearing the list makes listeners get a
			// deselect event for the old object before the select event for the new one.
			deselectObject(m_alSelectedObjects.get(0));
		}

		// Switching from multiple to single mode does not trim an existing selection; only the
		// next selectObject drops one item, so more than one can stay selected until then.
		m_alSelectedObjects.add(obj);

		// Fired after the list is updated, so a listener calling isObjectSelected(obj) already
		// sees true.
		fireObjectChangedSelection(obj, true);
	}

	/**
	 * Deselects the specified object.
	 *
	 * @param obj The object which should be deselected.
	 */
	public void deselectObject(Object obj) {
		// If the object is not selected, there's nothing to do.
		if (!isObjectSelected(obj)) {
			// Returning here means no deselect event for objects that were never selected.
			return;
		}

		// Removes the first equal element; duplicates never get in because selectObject checks
		// first.
		m_alSelectedObjects.remove(obj);
		fireObjectChangedSelection(obj, false);
	}

	/**
	 * Deselects all selected objects.
	 */
	public void deselectAllObjects() {
		// Keeps the old list only for sending events; the field is replaced before any listener
		// runs.
		ArrayList alSelectedObjects = m_alSelectedObjects;

		// Create a new arraylist to replace our old selection.  This way, if our
		// notification of the change results in a new selection occurring, we won't
		// have messed up an iteration later in this method.
		m_alSelectedObjects = new ArrayList();
		// Size is read from the detached list, so selections made by listeners during this loop
		// land in the new list and are not counted here.
		int nObjects = alSelectedObjects.size();
		for (int iObject = 0; iObject < nObjects; iObject++) {
			// Events go out in selection order, each one after the whole selection is already
			// empty.
			fireObjectChangedSelection(alSelectedObjects.get(iObject), false);
		}
	}

	/**
	 * Return an ArrayList of the objects which have been selected.
	 * The returned list is a copy of our selected objects list, so the
	 * WsDefaultObjectsSelectionModel will operate properly regardless of
	 * any changes made to it.
	 *
	 * @return An ArrayList containing the currently selected objects.
	 */
	public ArrayList getSelectedObjects() {
		// Return a copy of the objects which are currently selected.
		return (ArrayList) m_alSelectedObjects.clone();
	}

	/**
	 * Adds the passed WsObjectSelectionListener to the list of listeners, which
	 * will be notified of selection changes.
	 *
	 * @param listener The listener which wishes to find out about selection changes.
	 */
	public void addObjectSelectionListener(
		WsObjectSelectionListener listener) {
		// Listeners are stored under the listener class, which is the key
		// fireObjectChangedSelection looks for.
		m_listListeners.add(WsObjectSelectionListener.class, listener);
	}

	/**
	 * Removes the passed WsObjectSelectionListener from the list of listeners.
	 *
	 * @param listener The listener which wishes to unregister.
	 */
	public void removeObjectSelectionListener(
		WsObjectSelectionListener listener) {
		m_listListeners.remove(WsObjectSelectionListener.class, listener);
	}

	// Start of private and protected methods /////////////////////////////////

	/**
	 * Fires a WsObjectSelectionEvent to all WsObjectSelectionListeners who are
	 * currently listening to us.  Selection state of the specified object has changed.
	 *
	 * @param oChangedObject The object whose selection state has just changed.
	 * @param bSelected True if the object was selected, false if it was deselected.
	 */
	protected void fireObjectChangedSelection(
		Object oChangedObject,
		boolean bSelected) {
		// The listener list is a flat array of (class, listener) pairs: [cls0, l0, cls1, l1, ...].
		Object[] alListeners = m_listListeners.getListenerList();
		WsObjectSelectionEvent e = null;

		// Walks pairs from last to first, so the listener added most recently is told first;
		// starting at length - 2 lands on the class slot of the last pair.
		for (int iListener = alListeners.length - 2;
			iListener >= 0;
			iListener -= 2) {
			if (alListeners[iListener] == WsObjectSelectionListener.class) {
				// One event object is built lazily and shared by every listener; none is built if
				// no one listens.
				if (e == null) {
					e =
						new WsObjectSelectionEvent(
							this,
							oChangedObject,
							bSelected);
				}
				((WsObjectSelectionListener) alListeners[iListener + 1])
					.objectChangedSelection(
					e);
			}
		}
	}
}
