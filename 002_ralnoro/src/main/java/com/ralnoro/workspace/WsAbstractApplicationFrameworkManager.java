package com.ralnoro.workspace;

import com.ralnoro.workspace.models.SimpleObject;

/**
 * Acts as the glue between the user-defined application framework,
 * and common components such as the Tree and the Slider Bar. 
 */
public abstract class WsAbstractApplicationFrameworkManager
{
	/**
	 * Holds the most recently constructed framework manager unless replaced; it is null until one
	 * exists.
	 */
	private static WsAbstractApplicationFrameworkManager s_instance;

	public static void setInstance( WsAbstractApplicationFrameworkManager instance )
	{
		s_instance = instance;
	}
	public static WsAbstractApplicationFrameworkManager getInstance()
	{
		return s_instance;
	}

	/**
	 * This abstract class sets a static variable to maintain a reference for future references.
	 * An instance of the currently running application is used as the static reference.
	 */
	protected WsAbstractApplicationFrameworkManager()
	{
		// Every new instance replaces the previous global reference.
		s_instance = this;
	}

	/**
	 * Report current Selection Provider Implementation.  The implementation
	 * is up to the implementing Workspace project.
	 * @param provider the current selection provider
	 */
	public abstract void setSelectionProvider( WsSelectionProvider provider );

	/**
	 * Finds the provided Object in Repositories
	 * @param obj Object to locate in Repositories
	 */
	public abstract void findInFolders( SimpleObject obj );
	/**
	 * The flag selects whether the search is recursive; the single-argument form leaves that
	 * choice to the implementation.
	 */
	public abstract void findInFolders( SimpleObject obj, boolean bRecursive );

	public abstract void findInFolders( SimpleObject[] objs );
	public abstract void findInFolders( SimpleObject[] objs, boolean bRecursive );

	/**
	 * To be used when framework needs to save its position to a layout,
	 * and load its position from a layout.
	 */
	public abstract void saveLayout();
	public abstract void restoreLayout();

	/**
	 * Called from an action to toggle the visibility of the requested panel.
	 * Implemented by the framework to know which component to toggle
	 * @param sClassName The name of a visible component.
	 * @param bVisible true to show the component, false to hide it
	 */
	public abstract void setVisible( String sClassName, boolean bVisible );

}
