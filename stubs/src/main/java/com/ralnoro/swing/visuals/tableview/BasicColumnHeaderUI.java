// Stand-in for com.ralnoro.swing.visuals.tableview.BasicColumnHeaderUI of the maker's table-view library:
// the Swing table header UI, with a mouse handler that knows its ColumnHeader.
package com.ralnoro.swing.visuals.tableview;

import java.awt.Cursor;
import java.awt.event.MouseEvent;
import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicTableHeaderUI;

public class BasicColumnHeaderUI extends BasicTableHeaderUI {
    public static ComponentUI createUI(JComponent c) {
        return new BasicColumnHeaderUI();
    }

    /** The Swing header mouse handling (resize, drag, ...) of one BasicColumnHeaderUI. */
    public static class MouseInputHandler extends BasicTableHeaderUI.MouseInputHandler {
        private final BasicColumnHeaderUI m_ui;

        public MouseInputHandler(BasicColumnHeaderUI ui) {
            ui.super();
            m_ui = ui;
        }

        protected ColumnHeader getHeader() {
            return (ColumnHeader) m_ui.header;
        }

        protected boolean shouldIgnore(MouseEvent e) {
            return e.isConsumed() || !m_ui.header.isEnabled();
        }

        /** True while the mouse is over a column border, where a press resizes the column. */
        protected boolean isResizingHeader() {
            return m_ui.header.getCursor().getType() == Cursor.E_RESIZE_CURSOR;
        }
    }
}
