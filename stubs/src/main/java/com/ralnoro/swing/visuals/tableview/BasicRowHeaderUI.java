// Stand-in for com.ralnoro.swing.visuals.tableview.BasicRowHeaderUI of the maker's table-view library:
// paints a RowHeader (one numbered cell per view row, as tall as the table's rows), selects rows on a
// press when the table selects rows, and drags rows when the table's rows are reorderable.
package com.ralnoro.swing.visuals.tableview;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import javax.swing.CellRendererPane;
import javax.swing.JComponent;
import javax.swing.LookAndFeel;
import javax.swing.SwingUtilities;
import javax.swing.event.MouseInputAdapter;
import javax.swing.event.MouseInputListener;
import javax.swing.plaf.ComponentUI;

public class BasicRowHeaderUI extends ComponentUI {
    protected RowHeader header;
    protected CellRendererPane rendererPane;
    protected MouseInputListener mouseInputListener;

    public static ComponentUI createUI(JComponent c) {
        return new BasicRowHeaderUI();
    }

    public void installUI(JComponent c) {
        header = (RowHeader) c;
        rendererPane = new CellRendererPane();
        header.add(rendererPane);
        LookAndFeel.installColorsAndFont(header, "TableHeader.background", "TableHeader.foreground", "TableHeader.font");
        mouseInputListener = createMouseInputListener();
        header.addMouseListener(mouseInputListener);
        header.addMouseMotionListener(mouseInputListener);
    }

    public void uninstallUI(JComponent c) {
        header.remove(rendererPane);
        header.removeMouseListener(mouseInputListener);
        header.removeMouseMotionListener(mouseInputListener);
        header = null;
    }

    protected MouseInputListener createMouseInputListener() {
        return new MouseInputHandler();
    }

    public Dimension getPreferredSize(JComponent c) {
        TableView tbl = header.getTable();
        if (tbl == null)
            return new Dimension(0, 0);
        int nRows = tbl.getRowCount();
        int cx = header.getDefaultRenderer().getTableCellRendererComponent(tbl, Integer.toString(Math.max(nRows, 99)), false, false, 0, -1)
                .getPreferredSize().width;
        return new Dimension(cx + 8, tbl.getPreferredSize().height);
    }

    public void paint(Graphics g, JComponent c) {
        TableView tbl = header.getTable();
        if (tbl == null)
            return;
        Rectangle rClip = g.getClipBounds();
        for (int iRow = 0; iRow < tbl.getRowCount(); iRow++) {
            Rectangle r = tbl.getCellRect(iRow, 0, true);
            if (rClip != null && (r.y > rClip.y + rClip.height || r.y + r.height < rClip.y))
                continue;
            boolean bSelected = tbl.isRowSelected(iRow) || iRow == header.getDraggedRow();
            JComponent cmp = (JComponent) header.getDefaultRenderer().getTableCellRendererComponent(tbl, Integer.toString(iRow + 1),
                    bSelected, false, iRow, -1);
            rendererPane.paintComponent(g, cmp, header, 0, r.y, header.getWidth(), r.height, true);
        }
        rendererPane.removeAll();
    }

    /** Selects on a press and drags rows. */
    public class MouseInputHandler extends MouseInputAdapter {
        private int m_iPressedRow = -1;

        public MouseInputHandler() {
        }

        protected RowHeader getHeader() {
            return header;
        }

        protected boolean shouldIgnore(MouseEvent e) {
            return e.isConsumed() || !header.isEnabled() || header.getTable() == null || !header.getTable().isEnabled();
        }

        public void mousePressed(MouseEvent e) {
            m_iPressedRow = -1;
            if (shouldIgnore(e))
                return;
            int iRow = header.rowAtPoint(e.getPoint());
            if (iRow == -1)
                return;
            TableView tbl = header.getTable();
            tbl.requestFocusInWindow();
            if (tbl.getRowSelectionAllowed() && SwingUtilities.isLeftMouseButton(e)) {
                tbl.changeSelection(iRow, 0, e.isControlDown(), e.isShiftDown());
            }
            if (SwingUtilities.isLeftMouseButton(e))
                m_iPressedRow = iRow;
        }

        public void mouseDragged(MouseEvent e) {
            TableView tbl = header.getTable();
            if (m_iPressedRow == -1 || shouldIgnore(e) || !tbl.isRowsReorderable())
                return;
            int iRow = header.rowAtPoint(e.getPoint());
            if (iRow == -1)
                return;
            if (header.getDraggedRow() == -1)
                header.setDraggedRow(m_iPressedRow);
            int iFrom = header.getDraggedRow();
            if (iRow != iFrom) {
                tbl.moveRow(iFrom, iRow);
                header.setDraggedRow(iRow);
            }
        }

        public void mouseReleased(MouseEvent e) {
            m_iPressedRow = -1;
            if (header.getDraggedRow() != -1)
                header.setDraggedRow(-1);
        }
    }
}
