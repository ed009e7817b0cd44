package com.ralnoro.workspace;

import java.util.EventListener;

/**
 * A WsObjectSelectionListener listens for changes in which objects are selected in a model and lets a class know that
 * the selection has changed.
 */
public interface WsObjectSelectionListener extends EventListener
{
	/**
	 * The selection state of an object has changed. The new state is available in the event object
	 *
	 * @param ev The information about the selected object
	 */
	public void objectChangedSelection(WsObjectSelectionEvent ev);
}
