package com.ralnoro.workspace.visuals.pfd;

import com.ralnoro.graphics.components.pfd.PFDPrimitive;

/**
 * A model defining how primitives in a PFD are selected.
 * 
 */
public interface WsPFDSelectionModel {
	
	/** Selection mode that allows a single primitive to be selected at any given time. */
	public static final int SINGLE_SELECT = 0;
	/** Selection mode that allows multiple primitives to be selected at any given time. */
	public static final int MULTIPLE_SELECT = 1;
	
	/** Selection properties that specify that only nodes can be selected. */
	public static final int NODES = 1;
	/** Selection properties that specify that only links can be selected. */
	public static final int LINKS = 2;
	
	/**
	 * Destroys this selection model.
	 */
	public void dispose();
	
	/**
	 * Adds a new primitive to the selection model.
	 * 
	 * @param primSelected	The primitive selected.
	 */
	public void addPrimitive(PFDPrimitive primSelected);
	
	/**
	 * Removes the given primitive from the selection model.
	 * 
	 * @param primRemoved	The primitive removed.
	 */
	public void removePrimitive(PFDPrimitive primRemoved);
	
	/**
	 * Adds an array of primitives to the selection model.
	 * 
	 * @param aSelected	The array/list of primitives selected.
	 */
	public void addPrimitives(PFDPrimitive[] aSelected);
	
	/**
	 * Removes an array of primitives from the selection model.
	 * 
	 * @param aRemoved	The array/list of primitives selected.
	 */
	public void removePrimitives(PFDPrimitive[] aRemoved);
	
	/**
	 * Removes all selected primitives in the model.
	 */
	public void removeAllPrimitives();
	
	/**
	 * Returns the number of objects currently selected.
	 * 
	 * @return A count of selected objects.
	 */
	public int getSelectionCount();
	
	/**
	 * Returns a set of primitive instances currently selected.
	 * 
	 * @return A array of selected primitive.
	 */
	public PFDPrimitive[] getPrimitives();
	
	/**
	 * Returns true or false depending on if the given primitive is selected.
	 * 
	 * @param primTest	in. The primitive to check.
	 * @return true if given primitive is selected; otherwise, false.
	 */
	public boolean isPrimitiveSelected(PFDPrimitive primTest);
	
	/**
	 * Set the primary selection in the selection model.
	 * 
	 * @param primSelected	The primitive selected.
	 */
	public void setPrimaryPrimitive(PFDPrimitive primSelected);
	
	/**
	 * Returns the primary selected primitive.
	 * 
	 * @return The primary primitive.
	 */
	public PFDPrimitive getPrimaryPrimitive();
	
	/**
	 * Sets the selection mode of the selection model. This determines the number of primitives that can be selected at one time.
	 * 
	 * @param iSelectionMode	in. An integer corresponding to the selection mode.
	 */
	public void setSelectionMode(int iSelectionMode);
	
	/**
	 * Gets the selection mode of the selection model.
	 * 
	 * @return Returns an integer corresponding to the selection mode.
	 */
	public int getSelectionMode();
	
	/**
	 * Specifies what types of primitives can be selected.
	 * 
	 * @param iPrimitiveSelection	in. An integer value corresponding to the types of objects which are selectable.
	 */
	public void setSelectablePrimitives(int iPrimitiveSelection);
	
	/**
	 * Returns the type objects which are selectable.
	 * 
	 * @return An integer value correspond to the types of objects which are selectable.
	 */
	public int getSelectablePrimitives();
	
	/**
	 * Adds a new selection listener to the selection model to receive notifications when the selection changes.
	 * 
	 * @param listener	A listener to be notified if the selection changes.
	 */
	public void addSelectionListener(WsPFDSelectionListener listener);
	
	/**
	 * Removes an existing selection listener from the selection model.
	 * 
	 * @param listener A listener that is notified if the selection changes.
	 */
	public void removeSelectionListener(WsPFDSelectionListener listener);
	
}
