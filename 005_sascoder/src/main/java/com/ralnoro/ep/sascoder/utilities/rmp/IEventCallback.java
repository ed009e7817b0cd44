/*
 * Callback that receives the Message built for a remote event.
 */
package com.ralnoro.ep.sascoder.utilities.rmp;

import java.util.EventListener;

public interface IEventCallback extends EventListener
{
	public void call(Message msg) throws Exception;
	
}
