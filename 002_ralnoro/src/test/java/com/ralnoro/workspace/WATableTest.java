/*
 * Tests WATable column hiding, sorting and reverting, WATableModel.sync, and how JDBCTableModel
 * reads rows from a cursor. The cursor helper builds a fake ResultSet from dynamic proxies so each
 * test sets the row count and per-row delay. The JDBC tests run under a preemptive timeout, so a
 * load that never finishes fails instead of hanging.
 */
package com.ralnoro.workspace;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import java.lang.reflect.Proxy;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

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
        // Sorting on column 1 ascending puts the "1" row first, whose column 0 is "a"; revert
        // brings back model order with "b" first.
        tbl.sort(1, true);
        assertEquals("a", tbl.getValueAt(0, 0));
        tbl.revert();
        assertEquals("b", tbl.getValueAt(0, 0));
    }

    @Test
    void syncReplacesTheRowsTheTableShows() {
        WATableModel mdl = new WATableModel() { { columnNames.add("N"); } };
        WATable tbl = new WATable(mdl);
        // Each row is given as a list of cell values, one per column; a sync with an empty array
        // leaves no rows.
        mdl.sync(new Object[] { new ArrayList(Arrays.asList("b")), new ArrayList(Arrays.asList("a")) });
        tbl.sort(0, true);
        assertEquals("a", tbl.getValueAt(0, 0));
        mdl.sync(new Object[0]);
        assertEquals(0, tbl.getRowCount());
    }

    /** A one-column cursor over the numbers 1..nRows; each next() takes msPerRow. */
    private static ResultSet cursor(int nRows, long msPerRow) {
        // The metadata proxy reports one column; other String-returning calls give "N",
        // int-returning calls give 4, and everything else gives null.
        ResultSetMetaData md = (ResultSetMetaData) Proxy.newProxyInstance(ResultSetMetaData.class.getClassLoader(),
            new Class[] { ResultSetMetaData.class }, (p, m, a) -> m.getName().equals("getColumnCount") ? 1
                : m.getReturnType() == String.class ? "N" : m.getReturnType() == int.class ? 4 : null);
        int[] at = { 0 };
        return (ResultSet) Proxy.newProxyInstance(ResultSet.class.getClassLoader(), new Class[] { ResultSet.class },
            (p, m, a) -> {
                switch (m.getName()) {
                case "getMetaData": return md;
                // next sleeps, then advances the position held in the array, and returns false
                // once it passes nRows; getObject returns the current position.
                case "next": Thread.sleep(msPerRow); return ++at[0] <= nRows;
                case "getObject": return at[0];
                default: return m.getReturnType() == boolean.class ? false : null;
                }
            });
    }

    @Test
    void jdbcModelReadsEmptySlowAndCappedCursorsToTheEnd() {
        assertTimeoutPreemptively(Duration.ofSeconds(20), () -> {
            assertEquals(0, new JDBCTableModel(cursor(0, 0)).getRowCount());
            assertEquals(40, Collections.list(new JDBCTableModel(cursor(40, 5)).elements()).size());
            // An empty cursor gives zero rows, all 40 rows at 5 ms each are read, and the
            // two-argument constructor stops after 3 of 5 rows.
            assertEquals(3, Collections.list(new JDBCTableModel(cursor(5, 0), 3).elements()).size());
        });
    }

    @Test
    void jdbcRowCountWaitsForTheLoadWhileNoCountIsPublished() {
        assertTimeoutPreemptively(Duration.ofSeconds(20), () -> {
            // skips the constructor's wait for the first rows
            JDBCTableModel mdl = new JDBCTableModel(cursor(10, 20)) {
                // Because the constructor does not wait here, getRowCount must itself wait until
                // the cursor is read to the end to report all 10 rows.
                protected void ensureRowIndex(int rowIndex) { if (rowIndex != InitialRowRead) super.ensureRowIndex(rowIndex); }
            };
            assertEquals(10, mdl.getRowCount());
        });
    }
}
