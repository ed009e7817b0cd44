package com.ralnoro.workspace;

import com.ralnoro.visuals.util.XMLCommandEvent;
import com.ralnoro.visuals.util.XMLCommandListener;

/**
 * Basic menu action processor to ensure that all menu actions get processed 
 */
public class MenuCommandListener implements XMLCommandListener {
	/**
	 * Passes every menu command to processActionCommand, so subclasses deal only with the command
	 * string.
	 */
	public void processCommand(XMLCommandEvent e)
	{
		String cmd =e.getActionCommand();
		processActionCommand(cmd);
	}
	/**
	 * sub classes implement this 
	 * @param cmd the string of the command being processed
	 */
	public void processActionCommand(String cmd)
	{
	}
}
