package com.ralnoro.workspace;

/**
 * The WsNewView is a view to manage the creation of a new metadata object.
 * <p>
 * Views of objects must implement this interface before the Workspace will be able to handle them properly.
 */
public interface WsNewView extends WsBaseView
{
	/**
	 * Shows the dialog.
	 */
	public void show();

	/**
	 * Saves the current properties. This will first check that all the data is valid and if it is, then process it.
	 *
	 * @return true if the data is valid, false if there is invalid data. Note that this will be false when the user clicks 'cancel'.
	 */
	public boolean save();

	/**
	 * Returns the main frame for this view.
	 *
	 * @return The WAInternalFrame used by this view
	 */
	public WAInternalFrame getFrame();

}
