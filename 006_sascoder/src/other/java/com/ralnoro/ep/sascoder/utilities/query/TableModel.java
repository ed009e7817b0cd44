/*
 * Holds a table's id, libref, name and alias, plus a mutable list of column models that getColumn
 * searches by name.
 */
package com.ralnoro.ep.sascoder.utilities.query;

import java.util.ArrayList;
import java.util.List;

public class TableModel {
	private String _id;
	private String _libref;
	private String _name;
	private String _alias;
	private List<ColumnModel> _columnList = new ArrayList<ColumnModel>();
	
	public TableModel(String id, String libref, String name, String alias) {
		_id = id;
		_libref = libref;
		_name = name;
		_alias = alias;
	}

	public String getId() {
		return _id;
	}
	
	public String getLibref() {
		return _libref;
	}
	
	public String getName() {
		return _name;
	}
	
	public String getAlias() {
		return _alias;
	}
	
	/**
	 * Returns the live list, so callers add or remove columns through it.
	 */
	public List<ColumnModel> getColumnList() {
		return _columnList;
	}
	
	/**
	 * Linear scan with case-sensitive equals; the first match wins, and null means no column has
	 * that name.
	 */
	public ColumnModel getColumn(String columnName) {
		ColumnModel columnModel = null;
		for (ColumnModel cantidate : _columnList) {
			if (cantidate.getName().equals(columnName)) {
				columnModel = cantidate;
				break;
			}
		}
		return columnModel;
	}
}
