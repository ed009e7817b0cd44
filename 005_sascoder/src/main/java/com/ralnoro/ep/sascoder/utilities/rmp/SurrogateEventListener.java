/*
 * Listener that the remoting surrogate registers on an Event field to receive each raised event.
 */
package com.ralnoro.ep.sascoder.utilities.rmp;

import java.util.EventListener;
import java.util.EventObject;

public interface SurrogateEventListener extends EventListener
{
	public void OnEvent(EventObject args) throws Exception;
}
