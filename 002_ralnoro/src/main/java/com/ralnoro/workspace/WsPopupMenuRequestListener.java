package com.ralnoro.workspace;

import java.awt.event.MouseEvent;
import java.util.EventListener;

/**
 * This listener is notified when a popup menu is requested on a component.
 */
public interface WsPopupMenuRequestListener extends EventListener
{
	/**
	 * This is called by any object using the popup menu request listener. The MouseEvent is the event that triggered
	 * the popup request.
	 *
	 * @param ev The mouse event
	 */
	public void popupMenuRequested(MouseEvent ev);
}
