/*
 * Event naming a set of rows from a TableRowModel source; the array is copied in and out, so
 * neither the sender nor listeners can change the stored rows.
 */
package com.ralnoro.workspace;

import com.ralnoro.swing.visuals.tableview.TableRowModel;

import java.util.EventObject;

public class WsTableRowModelEvent extends EventObject {
    private static final long serialVersionUID = 1L;
    int[] m_aRows;
    
    public WsTableRowModelEvent(TableRowModel mdlSource, int[] aRows) {
        super(mdlSource);
        
        m_aRows = aRows.clone();
    }
    
    public int[] getRows() {
        return m_aRows.clone();
    }
}
