/*
 * Exercises the view-to-model row mapping of a table: sorting, inserting while sorted, hiding and
 * showing rows, resetting to model order, refusing bad mappings, editing rows through the undoable
 * methods, and saving and restoring sort settings. Each helper model has fixed string columns and
 * empty store methods, so the only rows that exist are the ones the test inserts.
 */
package com.ralnoro.workspace;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class WsTableRowModelTest {

    private static WsAbstractTableModel model(String... aNames) {
        WsAbstractTableModel mdl = new WsAbstractTableModel() {
            private static final long serialVersionUID = 1L;
            { m_aColumns = new WsAbstractTableColumn[] { new WsStringTableColumn(0, "Name", 50) }; }
            public int getColumnCount() { return 1; }
            public void populateStore() { }
            public void moveDataToModel() { }
            public void moveDataToStore() { }
        };
        // insertRow(i - 1, ...) puts each row after the one before it, starting with -1 for the
        // front, so the model rows follow the argument order.
        for (int i = 0; i < aNames.length; i++)
            mdl.insertRow(i - 1, Arrays.asList(aNames[i]));
        return mdl;
    }

    private static String rows(WsTable tbl) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < tbl.getRowCount(); i++)
            sb.append(tbl.getValueAt(i, 0));
        return sb.toString();
    }

    @Test
    void sortMapsViewRowsToModelRowsAndFollowsInsertsAndHiddenRows() {
        WsAbstractTableModel mdl = model("b", "c", "a");
        WsTable tbl = new WsTable(mdl);
        tbl.sort(0);
        assertEquals("abc", rows(tbl));
        assertFalse(tbl.isOriginalOrder());
        // Model row 0 holds b, which the sort placed at view row 1.
        assertEquals(1, tbl.convertRowIndexToView(0));

        mdl.insertRow(-1, Arrays.asList("d"));
        // A row inserted at the front while the table is sorted shows at view row 0 instead of
        // taking its sorted place.
        assertEquals("dabc", rows(tbl));

        tbl.hideRows(new int[] { 0 });
        assertEquals("abc", rows(tbl));
        // Resetting restores model order for the visible rows, yet the order still counts as
        // changed while d is hidden.
        tbl.resetToOriginalOrder();
        assertEquals("bca", rows(tbl));
        assertFalse(tbl.isOriginalOrder());
        tbl.showRows(new int[] { 0 });
        tbl.resetToOriginalOrder();
        assertEquals("dbca", rows(tbl));
        assertTrue(tbl.isOriginalOrder());
    }

    @Test
    void mappingsOfTheWrongLengthOrHalfASortAreRefused() {
        WsTable tbl = new WsTable(model("b", "a"));
        WsDefaultTableRowModel mdlRows = (WsDefaultTableRowModel) tbl.getRowModel();
        // A mapping shorter than the row count, or a sort given only one of its two arrays, is
        // refused and leaves the view as it was.
        assertThrows(IllegalArgumentException.class, () -> mdlRows.setRowMappings(new int[] { 0 }));
        assertThrows(IllegalArgumentException.class, () -> mdlRows.sort(new int[] { 0 }, null));
        assertEquals("ba", rows(tbl));
    }

    @Test
    void sortKeepsHiddenRowsHidden() {
        WsTable tbl = new WsTable(model("b", "c", "a", "d"));
        tbl.hideRows(new int[] { 0 });
        tbl.sort(0);
        // Hiding b before the sort keeps it out of the sorted view.
        assertEquals("acd", rows(tbl));
    }

    @Test
    void rowsAreInsertedAndDeletedWithoutAnUndoManager() {
        WsTable tbl = new WsTable(model("b", "c", "a"));
        tbl.selectRow(0);
        tbl.undoableDeleteSelectedRows();
        assertEquals("ca", rows(tbl));
        tbl.undoableInsertNewRow(0);
        assertEquals(3, tbl.getRowCount());
        // The new row went to view row 1, after the row given, so deleting row 1 brings back "ca".
        tbl.undoableDeleteRow(1);
        assertEquals("ca", rows(tbl));
    }

    @Test
    void restoredSortSettingsSortTheSavedModelColumn() {
        WsAbstractTableModel mdl = new WsAbstractTableModel() {
            private static final long serialVersionUID = 1L;
            { m_aColumns = new WsAbstractTableColumn[] { new WsStringTableColumn(0, "Name", 50), new WsStringTableColumn(1, "Code", 50) }; }
            public int getColumnCount() { return 2; }
            public void populateStore() { }
            public void moveDataToModel() { }
            public void moveDataToStore() { }
        };
        mdl.insertRow(-1, Arrays.asList("a", "2"));
        mdl.insertRow(0, Arrays.asList("b", "1"));
        WsTable tbl = new WsTable(mdl);
        // After the move, view column 0 shows the Code column, so sorting it gives 1 then 2. The
        // restore must sort that same model column to give "12" again.
        tbl.moveColumn(1, 0);
        tbl.sort(0);
        assertEquals("12", rows(tbl));
        WorkspaceFile settings = new WorkspaceFile();
        tbl.saveSortSettings(settings, "t");
        tbl.resetToOriginalOrder();
        tbl.restoreSortSettings(settings, "t");
        assertEquals("12", rows(tbl));
    }
}
