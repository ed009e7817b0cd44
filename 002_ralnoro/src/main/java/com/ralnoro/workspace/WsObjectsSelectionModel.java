package com.ralnoro.workspace;

import java.util.ArrayList;

/**
 * Provides an interface for classes that manage object selections. This interface is not tied to metadata.
 */
public interface WsObjectsSelectionModel
{
	/** Single object selection mode - only one object can be selected at any given time */
	public static final int SINGLE_SELECTION=0;
	/** Multiple object selection mode - several objects can be selected at the same time */
	public static final int MULTIPLE_SELECTION=1;

	/**
	 * @return The selection mode used by this model.
	 */
	public int getSelectionMode();

	/**
	 * Sets the new selection mode
	 * @param iMode The mode: either SINGLE_SELECTION or MULTIPLE_SELECTION
	 */
	public void setSelectionMode(int iMode);

	/**
	 * Checks whether the given object is selected.
	 * @param obj The object to check
	 * @return <code>true</code> if the object is selected
	 */
	public boolean isObjectSelected(Object obj);

	/**
	 * Returns whether the current selection is empty or not
	 * @return <code>true</code> if no objects are selected
	 */
	public boolean isSelectionEmpty();

	/**
	 * Selects a new object. In single-selection mode, will deselect any currently selected objects.
	 *
	 * @param obj The object to select
	 */
	public void selectObject(Object obj);

	/**
	 * Deselects the given object if it was selected. Does nothing if the object was not selected.
	 *
	 * @param obj The object to deselect
	 */
	public void deselectObject(Object obj);

	/**
	 * Deselects all objects
	 */
	public void deselectAllObjects();

	/**
	 * Returns an ArrayList of the objects that are currently selected.
	 *
	 * @return An ArrayList of Objects
	 */
	@SuppressWarnings("rawtypes")
	public ArrayList getSelectedObjects();

	/**
	 * Adds an object selection model listener to the list of listeners in this model
	 *
	 * @param listener The listener to add
	 */
	public void addObjectSelectionListener(WsObjectSelectionListener listener);

	/**
	 * Removes an object selection model listener from the list of listeners in this model
	 *
	 * @param listener The listener to remove
	 */
	public void removeObjectSelectionListener(WsObjectSelectionListener listener);
}
