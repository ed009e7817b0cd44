package com.ralnoro.workspace;

import javax.swing.CellEditor;
import javax.swing.JTable;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;

/* This class is used to provide the behavior of column moving same as in other WA tables. */
public class WAColumnModelListener implements TableColumnModelListener {
    /**
     * Keeps column selection steady while columns are dragged, using flags set during the
     * zero-distance move events that Swing fires when a header is pressed.
     */
    JTable table = null;
    /**
     * Set when a column is added and cleared on the next selection change, so moves fired while
     * columns are being auto-created do not touch selection.
     */
    boolean justAdded = false;
    boolean dontSel = false;
    boolean allSel = false;

    public WAColumnModelListener(JTable t) {
        table = t;
    }
    public void columnAdded(TableColumnModelEvent e) {
        justAdded = true; //this is just to prevent selection on the column
        //added to the table when autoCreateColumn is true,
        //We don't have access to the event that create the
        //column so this is just an approximation.
    }
    public void columnMarginChanged(ChangeEvent e){}
    public void columnMoved(TableColumnModelEvent e) {
        //need to stop editing on column we are moving from
        CellEditor ce = table.getCellEditor();
        // Editing is stopped before the move so the open editor is not left on a column that has
        // shifted position.
        if ((ce != null) && (table.isEditing()))
            ce.stopCellEditing();
        int index = e.getToIndex();
        int findex = e.getFromIndex();
        //this variable stores the current columns selection.
        int[] co = table.getSelectedColumns();
        //If index == findex we are just changing selection.
        if (findex == index) {
            //If something is selected...
            if (co.length > 0) {
                //and it is not the column we want to move, then dont select it
                //this is to prevent selection of all the columns on a click when
                //some are already selected
                if (findex != co[0])
                    dontSel = true;
                else
                    dontSel = false;
            } else
                dontSel = false;

            //selection - if all columns are selected then reset selection
            if (co.length == table.getColumnCount())
                allSel = true;
            else
                allSel = false;

        }

        //If index != findex then we are moving a column.
        if ((index != findex) && !justAdded) {
            //if allSel, then select the whole table again
            if (allSel) {
                // If every column was selected before the drag, the full selection is restored
                // after the move.
                table.setColumnSelectionInterval(0, table.getColumnCount() - 1);
                allSel = false;

            } else if (dontSel) {
                //If dontSel is true and we are moving to the column that is
                //the first column selected then select the column moved from,
                //otherwise don't select anything.
                if (index == co[0])
                    table.setColumnSelectionInterval(findex, findex);
                dontSel = false;
            }
            // The flag is cleared after every real move whatever branch ran, so it applies to one
            // drag only.
            dontSel = false; //reset this here because we are not changing selection anyway.

        }

    }
    public void columnRemoved(TableColumnModelEvent e){}
    public void columnSelectionChanged(ListSelectionEvent e){
        justAdded = false;
    }
}
