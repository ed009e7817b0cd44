/*
 * Callbacks for row changes in a table row model: a row dragged, rows hidden, rows shown, and rows
 * remapped, each with its own event type.
 */
package com.ralnoro.workspace;

import com.ralnoro.swing.visuals.tableview.TableRowModelEvent;

import java.util.EventListener;

import javax.swing.event.ChangeEvent;

public interface WsTableRowModelListener extends EventListener {
    void rowDragged(TableRowModelEvent evt);
    
    void rowsHidden(WsTableRowModelEvent evt);
    
    void rowsShown(WsTableRowModelEvent evt);
    
    void rowsRemapped(ChangeEvent evt);
}
