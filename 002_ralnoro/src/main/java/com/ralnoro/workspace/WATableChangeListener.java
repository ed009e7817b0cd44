package com.ralnoro.workspace;

import java.awt.Point;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Listener on the viewport of JScrollPane that contains the
 * WATable and the ViewportHeader (contains the column headers).
 * When the user is scrolling using the mouse or wishes to 
 * view the remaining cells of the table that are out of view,
 * this listener synchronizes the ViewportHeader with the 
 * top row of the visible table. It also restores the row
 * selection after a row was inserted or deleted.
 */
public class WATableChangeListener implements ChangeListener {
		
	JTable table = null;
    
	public WATableChangeListener(JTable t) {
    	table = t;
    }
    
    /* (non-Javadoc)
     * @see javax.swing.event.ChangeListener#stateChanged(javax.swing.event.ChangeEvent)
     */
    @Override
    public void stateChanged(ChangeEvent ce) {
    	// get the changed tables's current view port location
        Object src = ce.getSource(); 
        if (src instanceof JViewport) {
        	JViewport jvp = (JViewport)src;
        	Point p = jvp.getViewPosition();
        	
        	// get the current location of the ViewportHeader
        	JScrollPane jsp = (JScrollPane)jvp.getParent();
        	// The scroll pane's row header viewport holds the ViewportHeader.
        	JViewport jvp2 = jsp.getRowHeader();
        	Point q = (jvp2 == null) ? p : jvp2.getViewPosition();
        	
        	// if the ViewportHeader is out of sync with the table
        	// update the location of the ViewportHeader).
	    	if (p.y != q.y) {
	    		// Only the vertical offset is copied; the header keeps its own horizontal
	    		// position.
	    		Point pq = new Point(q.x, p.y);
	    		jvp2.setViewPosition(pq);
	    	}
        }
        // update the selection after a pending insert or delete
        if (table instanceof WATable) {
        	// Each pending flag is handled once and then reset, so later scroll events do not
        	// select the row again.
        	if (((WATable)table).getChangeInsert()) {      		
        		// convert the row number in the table model to that of the view
        		int ir = ((WATable)table).getInsRow();
        		// The stored insert row is a model index. A result of -1 (row filtered out) or one
        		// past the row count skips the selection, but the pending flag is still cleared.
        		ir = ((WATable)table).convertRowIndexToView(ir);
        		if (ir > -1 && ir < table.getRowCount()) {
        			// set the inserted row and column to the selected row/column
        			table.setRowSelectionInterval(ir, ir);
        			table.setColumnSelectionInterval(0, table.getColumnCount() - 1);
        		}
        		((WATable)table).setChangeInsert(false);
        		((WATable)table).setInsRow(-1);
        	}
        	if (((WATable)table).getChangeDelete()) {
        		int delRow = ((WATable)table).getDelRow();
        		if (delRow > -1) {
        			// clear the selection and select the row at the deleted position
        			table.clearSelection();
        			table.setColumnSelectionInterval(0, table.getColumnCount() - 1);
        			// delRow is used as a view row with no bounds check, so it must already lie
        			// within the table's current rows.
        			table.setRowSelectionInterval(delRow, delRow);
	        	} else { // reset the selection anchor point
	        		// A delRow of -1 means no row to select; only the anchor is cleared, and the
	        		// existing selection stays.
	        		table.getSelectionModel().setAnchorSelectionIndex(-1);
	        	}
	        	((WATable)table).setChangeDelete(false);
	        	((WATable)table).setDelRow(-1);
        	} 
        }
    }

}
