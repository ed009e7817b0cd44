// Stand-in for com.ralnoro.swing.visuals.tableview.BasicTableViewUI of the maker's table-view library:
// the Swing table UI, with arrow and tab keys moving a TableView's current cell and F2 editing it.
package com.ralnoro.swing.visuals.tableview;

import java.awt.event.ActionEvent;
import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicTableUI;

public class BasicTableViewUI extends BasicTableUI {
    /** The table, as a TableView. */
    protected TableView table;

    public static ComponentUI createUI(JComponent c) {
        return new BasicTableViewUI();
    }

    public void installUI(JComponent c) {
        table = (TableView) c;
        super.installUI(c);
    }

    protected void installKeyboardActions() {
        super.installKeyboardActions();
        ActionMap map = table.getActionMap();
        String[] aNames = { "selectNextColumn", "selectPreviousColumn", "selectNextRow", "selectPreviousRow" };
        int[][] aMoves = { { 1, 0 }, { -1, 0 }, { 0, 1 }, { 0, -1 } };
        for (int i = 0; i < aNames.length; i++) {
            map.put(aNames[i], new NavigationalAction(aMoves[i][0], aMoves[i][1], false, false, false));
            map.put(aNames[i] + "ExtendSelection", new NavigationalAction(aMoves[i][0], aMoves[i][1], false, true, false));
            map.put(aNames[i] + "Cell", new NavigationalAction(aMoves[i][0], aMoves[i][1], true, false, true));
        }
        // F2 edits the current cell (the selection model's lead is a cell index in cell selection).
        map.put("startEditing", new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                if (!table.isEditing() && table.editCellAt(table.getCurrentRow(), table.getCurrentColumn()))
                    table.getEditorComponent().requestFocusInWindow();
            }
        });
    }
}
