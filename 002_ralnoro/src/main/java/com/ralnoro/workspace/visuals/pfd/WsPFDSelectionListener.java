package com.ralnoro.workspace.visuals.pfd;

/**
 * Callback interface for receiving selection changes from a WsPFDSelectionModel.
 */
public interface WsPFDSelectionListener {
	
	/**
	 * Raised when the selection in the selection model has been modified.
	 * 
	 * @param evtChanged	a {@link WsPFDSelectionEvent} containing information about the event.
	 */
	public void selectionChanged(WsPFDSelectionEvent evtChanged);
	
}
