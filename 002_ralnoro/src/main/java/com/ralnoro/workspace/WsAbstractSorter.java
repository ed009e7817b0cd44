/*
 * Keeps the column, direction and comparator arrays that a subclass's sort works from; each setter
 * stores the caller's array itself without copying, so later changes to that array show here.
 */
package com.ralnoro.workspace;

import java.util.Comparator;

public abstract class WsAbstractSorter implements WsSorterInterface
{
	// Interface members
	protected int[]					m_aColumns;
	protected int[]					m_aDirections;
	protected Comparator[]			m_aComparators;

	// Class overrides
	public void setColumns(int[] aColumns)
	{
		m_aColumns = aColumns;
	} // setColumns
	
	public int[] getColumns()
	{
		return m_aColumns;
	} // getColumns
	
	public void setDirections(int[] aDirections)
	{
		m_aDirections = aDirections;
	} // setDirections
	
	public int[] getDirections()
	{
		return m_aDirections;
	} // getDirections
	
	public void setComparators(Comparator[] aComparators)
	{
		m_aComparators = aComparators;
	} // setComparators
	
	public Comparator[] getComparators()
	{
		return m_aComparators;
	} // getComparators
	
	/**
	 * Subclasses decide how the stored settings order the rows and what the returned int array
	 * holds.
	 */
	public abstract int[] sort(Object[][] aRows);
	
} // WsAbstractSorter
