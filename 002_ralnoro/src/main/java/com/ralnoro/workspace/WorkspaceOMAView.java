package com.ralnoro.workspace;

/**
 * A view shown in a property frame: its content is a group of property tabs, built by createView
 * and added to the frame, which may gain or lose tabs later.
 */
public class WorkspaceOMAView extends WsOMAView
{
	/**
	 * Builds the view's tab group; this base view has no tabs, subclasses add theirs.
	 *
	 * @return the tab group to add to the view's frame
	 */
	public WAPropertyTabGroup createView()
	{
		return new WAPropertyTabGroup();
	}

	/**
	 * Returns the view's frame as the property frame it is.
	 */
	public WAPropertyFrame getPropertyFrame()
	{
		// The cast throws ClassCastException if the view was placed in a frame that is not a
		// WAPropertyFrame.
		return (WAPropertyFrame) getFrame();
	}
}
