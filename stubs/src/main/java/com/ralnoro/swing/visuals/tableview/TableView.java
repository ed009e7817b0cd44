// Stand-in for com.ralnoro.swing.visuals.tableview.TableView of the maker's library, with only the members this project calls.
package com.ralnoro.swing.visuals.tableview;

import java.awt.Component;
import java.util.List;
import javax.swing.JScrollPane;
import javax.swing.JTable;

public class TableView extends JTable {
    public TableView(Object a0) {
    }

    public RowHeader getRowHeader() {
        throw new UnsupportedOperationException("getRowHeader");
    }

    public Object getColumnHeader() {
        throw new UnsupportedOperationException("getColumnHeader");
    }

    public int getSelectedCellCount() {
        throw new UnsupportedOperationException("getSelectedCellCount");
    }

    public int getCurrentRow() {
        throw new UnsupportedOperationException("getCurrentRow");
    }

    public int getCurrentColumn() {
        throw new UnsupportedOperationException("getCurrentColumn");
    }

    public TableRowModel getRowModel() {
        throw new UnsupportedOperationException("getRowModel");
    }

    public JScrollPane getScrollPane() {
        throw new UnsupportedOperationException("getScrollPane");
    }

    public int getCellAreaWidth() {
        throw new UnsupportedOperationException("getCellAreaWidth");
    }

    public int getCellAreaHeight() {
        throw new UnsupportedOperationException("getCellAreaHeight");
    }

    public boolean isPopupMenuEnabled() {
        throw new UnsupportedOperationException("isPopupMenuEnabled");
    }

    public Component getOriginComponent() {
        throw new UnsupportedOperationException("getOriginComponent");
    }

    public List getHiddenColumns() {
        throw new UnsupportedOperationException("getHiddenColumns");
    }

    public void changeCurrentCell(int a0, int a1) {
        throw new UnsupportedOperationException("changeCurrentCell");
    }

    public void removeCellSelectionInterval(int a0, int a1, int a2, int a3) {
        throw new UnsupportedOperationException("removeCellSelectionInterval");
    }

    public Object setRowHeaderVisible(boolean a0) {
        throw new UnsupportedOperationException("setRowHeaderVisible");
    }

    public Object setRowsReorderable(boolean a0) {
        throw new UnsupportedOperationException("setRowsReorderable");
    }

    public void setColumnAutoResizeMode(int a0) {
        throw new UnsupportedOperationException("setColumnAutoResizeMode");
    }
}
