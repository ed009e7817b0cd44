package com.ralnoro.workspace;

import java.util.Vector;

import javax.swing.event.ChangeEvent;

/**
 * The <code>ProjectEventListener2</code> interface defines the operations that notify the appropriate listening classes that a given project has been closed
 *
 */
public interface ProjectEventListener2
	extends ProjectEventListener
{
	/**
	 * Called to notify listeners that a specific project has been closed/removed
	 * 
	 * @param e the event caused by this action
	 * @param vClosedProjects a Vector of Object[] arrays
	 */
	public abstract void objectsClearProject(ChangeEvent e,
																					 Vector vClosedProjects);
}
