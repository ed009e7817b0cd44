package com.ralnoro.workspace;

import java.util.EventListener;

/**
 * An object list model listener handles changes in object list models.
 */
public interface WsObjectListModelListener extends EventListener
{
	/**
	 * The specified object has been added to a model.
	 *
	 * @param ev The ObjectListModelEvent associated with this message.
	 */
	public void objectAdded(WsObjectListModelEvent ev);

	/**
	 * The specified object has been removed from a model.
	 *
	 * @param ev The ObjectListModelEvent associated with this message
	 */
	public void objectRemoved(WsObjectListModelEvent ev);
}
