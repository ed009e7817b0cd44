package com.ralnoro.workspace;

import javax.swing.JPopupMenu;

public interface WsActionContextInterface {

	/**
	 * This will return the type of ActionContext this interface represents.
	 * @return The string type of the current ActionContext
	 */
	public abstract String getType();

	/**
	 * Returns the objects currently selected in the application's views.
	 */
	public abstract Object[] getSelectedObjects();

	/**
	 * Lets a context add its own items to a popup menu that is about to be shown.
	 */
	public abstract void addContextMenuItems(JPopupMenu mnuPopup);

}
