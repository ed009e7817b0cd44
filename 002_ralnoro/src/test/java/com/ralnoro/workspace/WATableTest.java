package com.ralnoro.workspace;

import static org.junit.jupiter.api.Assertions.assertEquals;

import javax.swing.table.DefaultTableModel;

import org.junit.jupiter.api.Test;

class WATableTest {

    @Test
    void hiddenColumnComesBackAndSortFollowsTheColumn() {
        DefaultTableModel mdl = new DefaultTableModel(new Object[][] { { "b", "2" }, { "a", "1" } }, new Object[] { "N", "V" });
        WATable tbl = new WATable(mdl);
        tbl.hideColumn(0);
        assertEquals(1, tbl.getColumnCount());
        assertEquals("V", tbl.getColumnName(0));
        tbl.unhideColumn(0, 0);
        assertEquals("N", tbl.getColumnName(0));
        tbl.sort(1, true);
        assertEquals("a", tbl.getValueAt(0, 0));
        tbl.revert();
        assertEquals("b", tbl.getValueAt(0, 0));
    }
}
