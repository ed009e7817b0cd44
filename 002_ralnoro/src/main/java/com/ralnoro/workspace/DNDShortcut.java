package com.ralnoro.workspace;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;

/**
 * Transferable carrying only the name of a shortcut.
 */
public class DNDShortcut implements Transferable
{
	/**
	 * This field holds the name of the shortcut which is transfered.
	 */
	String strName = null;

	public DNDShortcut(String temp)
	{
		strName = temp;
	}

	public String getName()
	{
		return strName;
	}

	/**
	 * Build a class static reference to expose this DataFlavor to others
	 */
	static public DataFlavor dndShortcutDataFlavor =
	   new DataFlavor(com.ralnoro.workspace.DNDShortcut.class, "DNDShortcut");

	static public DataFlavor[] supportedFlavors =
	{ dndShortcutDataFlavor, DataFlavor.stringFlavor };

	/**
	 * Method for Transferable interface, returns the shortcut
	 */
	public Object getTransferData(DataFlavor flavor)
	{
		// The shortcut flavor yields this object and the string flavor yields the name; any other
		// flavor gives null.
		if ( flavor.equals(dndShortcutDataFlavor) )
			return this;
		else if ( flavor.equals(DataFlavor.stringFlavor) )
			return strName;

		return null;
	}

	/**
	 * Method for the Transferable interface,
	 * returns an array of DataFlavors
	 */
	public DataFlavor[] getTransferDataFlavors()
	{
		// Cloned so callers cannot alter the shared static array.
		return supportedFlavors.clone();
	}

	/**
	 * Method for the Transferable interface,
	 * identifies data flavor support
	 */
	public boolean isDataFlavorSupported(DataFlavor flavor)
	{
		return flavor.equals(dndShortcutDataFlavor) ||
		       flavor.equals(DataFlavor.stringFlavor);
	}
}
