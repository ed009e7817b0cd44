package com.ralnoro.workspace;

import java.util.Vector;

/** 
 * An interface that adds descriptions to the list items
 *
 */
public interface ListDescriptionInterface {
	/**
	 * the title of the tab
	 * @return string title
	 */
	public String getTabTitle();
	/**
	 * the title of the item
	 */
	public String getListTitle();
	/**
	 * the data vector to be displayed
	 * @return vector to show
	 */
	public Vector getDataList();
	/**
	 * The vector of descriptions associated with each item
	 */
	public Vector getDescriptionList();
		
	/**
	 * a way to pass and tag a specific piece of data to the wizard
	 * @return string tag to pass to the wizard
	 */
	public String getWizardDataTag();
	
}
