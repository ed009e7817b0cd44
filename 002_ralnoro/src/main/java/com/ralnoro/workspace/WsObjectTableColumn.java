/*
 * Supplies no column defaults of its own: each of its three factory overrides returns null, so it
 * gives no default value, cell editor or cell renderer.
 */
package com.ralnoro.workspace;

import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * This class represents a column displayed by a WsObjectTable.
 */
public class WsObjectTableColumn extends WsAbstractTableColumn
{
    @Override
    public Object createDefaultValue()
    {
        return null;
    }

    @Override
    protected TableCellEditor createCellEditor()
    {
        return null;
    }

    @Override
    protected TableCellRenderer createCellRenderer()
    {
        return null;
    }
}
