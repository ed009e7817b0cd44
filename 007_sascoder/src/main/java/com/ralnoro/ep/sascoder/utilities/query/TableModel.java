/*
 * Holds a table's id, libref, name and alias, plus a mutable list of its columns. getColumnList
 * returns the live list, so callers fill it directly. getColumn searches that same list.
 */
package com.ralnoro.ep.sascoder.utilities.query;

import java.util.ArrayList;
import java.util.List;

public class TableModel
{
	private String _id;
	private String _libref;
	private String _name;
	private String _alias;
	private List<ColumnModel> _columnList;
	
	public TableModel(String id, String libref, String name, String alias)
	{
		_columnList = new ArrayList<ColumnModel>();
		_id = id;
		_libref = libref;
		_name = name;
		_alias = alias;
	}
	
	public String getId()
	{
		return _id;
	}
	
	public String getLibref()
	{
		return _libref;
	}
	
	public String getName()
	{
		return _name;
	}	

	public String getAlias()
	{
		return _alias;
	}	

	public List<ColumnModel> getColumnList()
	{
		return _columnList;
	}	

	/**
	 * Matches the column name without regard to case. Returns the first match in list order, or
	 * null if none matches.
	 */
	public ColumnModel getColumn(String columnName)
	{
		ColumnModel columnModel = null;
		
		for (ColumnModel cantidate : _columnList)
		{
			if (cantidate.getName().equalsIgnoreCase(columnName))
			{
				columnModel = cantidate;
				break;
			}
		}
		
		return columnModel;
	}	
}
