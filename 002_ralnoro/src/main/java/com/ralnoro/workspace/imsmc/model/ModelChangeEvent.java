/*
 * Collects the structure and data changes that matched one listener into a single event. It also
 * keeps bit masks that OR together the area and type flags of every change added.
 * PropertyChangeHandler fills a fresh event through the add methods and hands it to the listener,
 * which queries it by index or by flag. Index getters read the lists in insertion order, and an
 * out-of-range index throws from Vector.elementAt.
 */
package com.ralnoro.workspace.imsmc.model;

import java.util.Vector;

public class ModelChangeEvent
{
	/**
	 * Union of the area bits of all added structure changes; stays zero until one is added.
	 */
	private int m_structureAreasChanged;
	private int m_structureTypesChanged;
	private int m_dataAreasChanged;

	private transient Vector m_structureChangeList;
	private transient Vector m_dataChangeList;

	/**
	 * Holds the new value of the most recently added structure change, which getObject returns.
	 */
	protected Object m_value;

	public ModelChangeEvent()
	{
		m_structureAreasChanged = 0;
		m_structureTypesChanged = 0;
		m_dataAreasChanged = 0;

		m_structureChangeList = new Vector();
		m_dataChangeList = new Vector();
	}

	public void addDataChanges(PropertyChangeHandler.DataChangeInfo dataChange)
	{
		m_dataChangeList.addElement(dataChange);
		// Areas accumulate by OR, so adding a change never clears a bit set by an earlier one.
		m_dataAreasChanged |= dataChange.area;
	}

	public void addStructureChanges(PropertyChangeHandler.StructureChangeInfo structureChange)
	{
		m_structureChangeList.addElement(structureChange);
		m_structureAreasChanged |= structureChange.area;
		m_structureTypesChanged |= structureChange.type;
		m_value = structureChange.newValue;
	}

	public boolean isDataChange()
	{
		return m_dataChangeList.size() > 0;
	}

	public int getNumberOfDataChanges()
	{
		return m_dataChangeList.size();
	}

	public Object getDataChangedObject(int changeNumber)
	{
		PropertyChangeHandler.DataChangeInfo dataChangeInfo = (PropertyChangeHandler.DataChangeInfo)m_dataChangeList.elementAt(changeNumber);
		// Returns the recorded old value, not the source object.
		return dataChangeInfo.oldValue;
	}

	public Object getDataChangedSource(int changeNumber)
	{
		PropertyChangeHandler.DataChangeInfo dataChangeInfo = (PropertyChangeHandler.DataChangeInfo)m_dataChangeList.elementAt(changeNumber);
		return dataChangeInfo.source;
	}

	public boolean isStructureChange()
	{
		return m_structureChangeList.size() > 0;
	}

	public int getNumberOfStructureChanges()
	{
		return m_structureChangeList.size();
	}

	public Object getStructureChangeObject(int changeNumber)
	{
		PropertyChangeHandler.StructureChangeInfo changeInfo = (PropertyChangeHandler.StructureChangeInfo)m_structureChangeList.elementAt(changeNumber);
		return changeInfo.newValue;
	}

	public Object getStructureChangeSource(int changeNumber)
	{
		PropertyChangeHandler.StructureChangeInfo changeInfo = (PropertyChangeHandler.StructureChangeInfo)m_structureChangeList.elementAt(changeNumber);
		return changeInfo.source;
	}

	public boolean didThisStructureAreaChange(int area)
	{
		return ((m_structureAreasChanged & area) != 0);
	}

	public boolean didThisDataAreaChange(int area)
	{
		return ((m_dataAreasChanged & area) != 0);
	}

	public boolean didOnlyThisStructureAreaChange(int area)
	{
		// Exact match on the combined mask: after changes in PCA_TABLES (0x8) and PCA_JOINS (0x10)
		// the mask is 0x18, so asking about 0x8 gives false here while
		// didThisStructureAreaChange(0x8) gives true.
		return (m_structureAreasChanged == area);
	}

	public boolean didOnlyThisDataAreaChange(int area)
	{
		return (m_dataAreasChanged == area);
	}

	public boolean didThisStructureTypeChange(int type)
	{
		return ((m_structureTypesChanged & type) != 0);
	}

	public boolean didOnlyThisStructureTypeChange(int type)
	{
		return (m_structureTypesChanged == type);
	}

	public Object getObject(int area, int type)
	{
		return m_value;
	}

	// returns the old value of the first data change whose source is the given object
	public Object getOldValueForDataChangeObject(Object oldObject)
	{
		// Compares sources by reference, not equals, and returns the first match in queue order,
		// or null when none matches.
		for (int i=0; i<m_dataChangeList.size(); i++)
		{
			PropertyChangeHandler.DataChangeInfo dataChange = (PropertyChangeHandler.DataChangeInfo)m_dataChangeList.elementAt(i);
			if (dataChange.source == oldObject)
				return dataChange.oldValue;
		}
		return null;
	}
}
