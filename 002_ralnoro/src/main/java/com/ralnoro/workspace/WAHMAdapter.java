package com.ralnoro.workspace;

import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.table.TableColumnModel;

/** 
 * Mouse listener for the WATable component that add behavior specific to 
 * the header of the component.
 */
public class WAHMAdapter extends MouseAdapter
{
	WATable table = null;

	public WAHMAdapter(WATable t) 
    {
		table = t;
	}

    public void mouseClicked(MouseEvent e)
    {
		// Only clicks of the primary button change the selection, and drag-free single clicks as
		// checked below.
		if((e.getModifiers() & InputEvent.BUTTON1_MASK) > 0)
        {
			// Shift and Cntrl behave just the same as with row selection
	        boolean shift = e.isShiftDown();
	        boolean ctrl  = e.isControlDown();

			// Work out which column we're in
			TableColumnModel columnModel = table.getColumnModel();
			int viewColumn = columnModel.getColumnIndexAtX(e.getX());
			
			// Only do something for single clicks
			if (e.getClickCount() == 1 && viewColumn != -1)
            {
                // Go into column selection mode, and select all the rows
				table.setColumnSelectionAllowed(true);
                // Every row is selected first, so the column change that follows highlights the
                // whole column. An empty table skips this, since an interval of 0 to -1 would be
                // invalid.
                if (table.getRowCount() > 0)
                    table.setRowSelectionInterval(0, table.getRowCount() - 1);
                
            		// Select the clicked column, honouring ctrl+click or shift+click
            		table.changeSelection(-1, viewColumn, ctrl, shift);
            }
       }
    }
}
