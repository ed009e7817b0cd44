package com.ralnoro.workspace;

import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * A class to represent a metadata table column
 */
public class WsMetadataTableColumn extends WsAbstractTableColumn
{
	/**
	 * Returns null for default value, editor and renderer, so this column defines none of its own.
	 */
	public Object createDefaultValue()
	{
		return null;
	}

	protected TableCellEditor createCellEditor()
	{
		return null;
	}

	protected TableCellRenderer createCellRenderer()
	{
		return null;
	}
}
