// Stand-in for com.ralnoro.swing.visuals.tableview.DefaultRowHeaderRenderer of the maker's table-view
// library: draws a header cell; colors set from outside are kept as the unselected colors.
package com.ralnoro.swing.visuals.tableview;

import java.awt.Color;
import java.awt.Component;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.TableCellRenderer;

public class DefaultRowHeaderRenderer extends JLabel implements TableCellRenderer {
    private static final long serialVersionUID = 1L;

    /** True while the renderer sets its own colors, so they are not taken as the unselected colors. */
    protected boolean gettingRenderer;

    protected Color unselectedBackground;

    protected Color unselectedForeground;

    public DefaultRowHeaderRenderer() {
        setOpaque(true);
        setHorizontalAlignment(CENTER);
        setBorder(UIManager.getBorder("TableHeader.cellBorder"));
        setForeground(UIManager.getColor("TableHeader.foreground"));
        setBackground(UIManager.getColor("TableHeader.background"));
    }

    public void setForeground(Color c) {
        super.setForeground(c);
        if (!gettingRenderer)
            unselectedForeground = c;
    }

    public void setBackground(Color c) {
        super.setBackground(c);
        if (!gettingRenderer)
            unselectedBackground = c;
    }

    public Component getTableCellRendererComponent(JTable tbl, Object value, boolean bSelected, boolean bFocus, int iRow, int iColumn) {
        gettingRenderer = true;
        try {
            super.setForeground(bSelected && tbl != null ? tbl.getSelectionForeground() : unselectedForeground);
            super.setBackground(bSelected && tbl != null ? tbl.getSelectionBackground() : unselectedBackground);
        } finally {
            gettingRenderer = false;
        }
        if (tbl != null && tbl.getTableHeader() != null)
            setFont(tbl.getTableHeader().getFont());
        setText(value == null ? "" : value.toString());
        return this;
    }
}
