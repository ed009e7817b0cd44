package com.ralnoro.workspace;

/**
 * An object list model is a list of Objects. These objects do not need to be metadata objects but could be properties, associations or
 * even simple Strings.
 */
public interface WsObjectListModel
{
	/**
	 * Returns true if this list contains the specified object
	 *
	 * @param obj The object to search for
	 * @return true if the object is in this model, false otherwise.
	 */
	public boolean contains(Object obj);

	/**
	 * Adds an object to this list
	 *
	 * @param obj The object to add
	 */
	public void add(Object obj);

	/**
	 * Removes an object from this list
	 *
	 * @param obj The object to be removed
	 */
	public void remove(Object obj);

	/**
	 * Removes an object from this list
	 *
	 * @param nIndex the index to remove
	 */
	public void remove(int nIndex);

	/**
	 * Removes all of the objects from this list
	 */
	public void removeAll();

	/**
	 * Returns the number of items in this model
	 *
	 * @return the number of items in the model
	 */
	public int size();

	/**
	 * Returns the object at the specified item.
	 *
	 * @param nIndex the index of the object to fetch
	 * @return the object at nIndex
	 */
	public Object get(int nIndex);

	/**
	 * Finds the index of an object in the model.
	 *
	 * @param obj The object to find
	 * @return The index of the object or -1 if it is not found
	 */
	public int indexOf(Object obj);

	/**
	 * Adds an object list model listener to receive notifications when objects are added or removed from this model.
	 *
	 * @param listener The listener to add
	 */
	public void addObjectListModelListener(WsObjectListModelListener listener);

	/**
	 * Removes an object list model listener so it no longer receives notifications from this model.
	 *
	 * @param listener The listener to remove
	 */
	public void removeObjectListModelListener(WsObjectListModelListener listener);
}
