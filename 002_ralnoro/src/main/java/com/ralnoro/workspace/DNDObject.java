/*
 * Wraps a list of dragged objects as a Transferable. The object flavor returns the internal Vector
 * itself, and the string flavor returns that Vector's toString. Each instance also advertises a
 * DNDObjectFlavor whose getData returns the DNDObject that created it.
 */
package com.ralnoro.workspace;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.util.List;
import java.util.Vector;

public class DNDObject implements Transferable
{
	/**
	 * The live Vector is handed out by getTransferData, whereas getObjects returns a copy.
	 */
	Vector dnd_data = null;
	private DataFlavor[] m_supportedFlavors;

	public DNDObject()
	{
		this( null );
	}

	public DNDObject(Object initObj)
	{
		dnd_data = new Vector();
		if( initObj != null )
			dnd_data.add(initObj);
		// Built per instance because the DNDObjectFlavor is an inner class that holds a reference
		// to this object.
		m_supportedFlavors = new DataFlavor[] { dndObjectDataFlavor, DataFlavor.stringFlavor, new DNDObjectFlavor()};
	}

	public void add( Object obj )
	{
		dnd_data.add(obj);
	}

	public Object get(int index)
	{
		// Out-of-range indexes give null instead of an exception: with two items, get(2) returns
		// null.
		if (index < dnd_data.size() && index >= 0)
		{
			try
			{
				return (dnd_data.get(index));
			}
			catch (ArrayIndexOutOfBoundsException e)
			{
				return null;
			}
		}
		else
		{
			return null;
		}
	}

	public Object remove(int index)
	{
		if (index >= 0 && index < dnd_data.size())
		{
			try
			{
				return (dnd_data.remove(index));
			}
			catch (ArrayIndexOutOfBoundsException e)
			{
				return null;
			}
		}
		else
		{
			return null;
		}
	}

	public int size()
	{
		return (dnd_data.size());
	}

//  static stuff to declare everything i support
	public static DataFlavor dndObjectDataFlavor =
	   new DataFlavor(DNDObject.class, "DNDObject");

	public static DataFlavor[] supportedFlavors =
	{ dndObjectDataFlavor, DataFlavor.stringFlavor };

//  Transferable Interface implementation
	public Object getTransferData(DataFlavor flavor)
	{
		// A receiver gets the same Vector, so any change it makes also changes this object.
		if (flavor.equals(dndObjectDataFlavor))
			return dnd_data;
		else if (flavor.equals(DataFlavor.stringFlavor))
			return dnd_data.toString();
		return null;
	}

	public DataFlavor[] getTransferDataFlavors()
	{
		// A clone is returned so that callers cannot alter the flavor array used by
		// isDataFlavorSupported.
		return m_supportedFlavors.clone();
	}

	public boolean isDataFlavorSupported(DataFlavor flavor)
	{
		for( int iFlavor = 0; iFlavor < m_supportedFlavors.length; iFlavor++ )
			if( flavor.equals(m_supportedFlavors[iFlavor]) )
				return true;
		return false;
	}

	public List getObjects()
	{
		// Shallow copy: the list is new, but the elements are shared.
		return (List)dnd_data.clone();
	}

	public class DNDObjectFlavor extends DataFlavor
	{
		private static final long serialVersionUID = 1L;

		public DNDObjectFlavor()
		{
			super (DNDObject.class, "DNDObjectAccess");
		}

		public DNDObject getData()
		{
			// Returns the enclosing DNDObject instance.
			return DNDObject.this;
		}
	};
}
