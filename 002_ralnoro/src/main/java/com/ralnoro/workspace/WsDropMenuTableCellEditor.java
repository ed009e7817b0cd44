/*
 * Edits a table cell with a text field plus a button that drops down a popup menu of values. The
 * button and the Down arrow in the field both show the menu under the button. Tab and Shift-Tab
 * move focus between field and button, and focus sent to the panel goes to the field or, when it
 * is read-only, to the button. The delegate records the table, row and column of the current edit,
 * and setMultiLineEdit switches the field's document between single-line and multi-line input.
 */
package com.ralnoro.workspace;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.text.Document;

/**
 * A text cell editor with a drop-down menu for selecting a value.
 */
public class WsDropMenuTableCellEditor extends WsDefaultCellEditor {

    protected JTable m_tbl;
    protected int m_iRow;
    protected int m_iColumn;
    protected JPanel m_pnl;
    protected JButton m_btn;
    protected WATextField m_txt;
    protected JPopupMenu m_mnu;
    protected boolean m_bStopEditingOnMenuClose;
    private boolean m_bMultiLineEdit;
    private boolean m_bTextEditable = true;

    public WsDropMenuTableCellEditor() {
        m_btn = WsUIUtilities.createDropMenuButton();
        m_btn.addActionListener(new cShowDropMenuAction());

        Action actBackTab = new cBackTabAction();

        m_btn.getActionMap().put(actBackTab, actBackTab);
        m_btn.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_TAB,
                java.awt.event.InputEvent.SHIFT_MASK), actBackTab);

        m_txt = new WATextField();
        initialize(m_txt, new cDelegate(m_txt));

        Action actTab = new cTabAction();

        m_txt.getActionMap().put(actTab, actTab);
        m_txt.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0),
                actTab);

        // A second instance of the menu action is bound to the Down arrow, so the keyboard opens
        // the same menu as the button.
        Action actDown = new cShowDropMenuAction();

        m_txt.getActionMap().put(actDown, actDown);
        m_txt.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0),
                actDown);

        m_pnl = new JPanel(new BorderLayout()) {
			public void requestFocus() {
                if (m_bTextEditable) {
                    m_txt.requestFocus();
                } else {
                    m_btn.requestFocus();
                }
            }
        };
        m_pnl.add(m_txt, BorderLayout.CENTER);
        m_pnl.add(m_btn, BorderLayout.EAST);
        WsForwardInputMap.install(m_pnl, m_txt);
        // The combined panel is stored as the base editor's component, while getComponent returns
        // just the text field.
        m_cmpEditor = m_pnl;
    }

    public JComponent getComponent() {
        return m_txt;
    }

    public void setDropMenu(JPopupMenu mnu) {
        m_mnu = mnu;
    }

    public JPopupMenu getDropMenu() {
        return m_mnu;
    }

    public void setMaxCharacters(int nMaxCharacters) {
        m_txt.setMaxCharacters(nMaxCharacters);
    }

    public int getMaxCharacters() {
        return m_txt.getMaxCharacters();
    }

    public void setStopEditingOnMenuClose(boolean bStopEditingOnMenuClose) {
        m_bStopEditingOnMenuClose = bStopEditingOnMenuClose;
    }

    public boolean isStopEditingOnMenuClose() {
        return m_bStopEditingOnMenuClose;
    }

    public void setMultiLineEdit(boolean bMultiLineEdit) {
        m_bMultiLineEdit = bMultiLineEdit;

        Document doc = m_txt.getDocument();

        // The Swing document property filterNewlines makes a plain document turn inserted newlines
        // into spaces, so it is set to true when multi-line editing is off. A
        // WsLimitedPlainDocument gets the same choice through setSingleLine.
        doc.putProperty("filterNewlines", new Boolean(!bMultiLineEdit));
        if (doc instanceof WsLimitedPlainDocument) {
            ((WsLimitedPlainDocument)doc).setSingleLine(!bMultiLineEdit);
        }
    }

    public boolean isMultiLineEdit() {
        return m_bMultiLineEdit;
    }

    public void setTextEditable(boolean bEditable) {
        m_bTextEditable = bEditable;
        m_txt.setEditable(bEditable);
    }

    public boolean isTextEditable() {
        return m_bTextEditable;
    }

    protected class cDelegate extends WsDefaultCellEditor.cTextFieldDelegate {
        public cDelegate(JTextField txtEditor) {
            super(txtEditor);
        }

        /**
         * Keeps the coordinates of the edited cell on the outer editor.
         */
        public void layout(JTable table, int iRow, int iColumn) {
            WsDropMenuTableCellEditor.this.m_tbl = table;
            WsDropMenuTableCellEditor.this.m_iRow = iRow;
            WsDropMenuTableCellEditor.this.m_iColumn = iColumn;
        }
    }

    protected class cBackTabAction extends AbstractAction {
		public void actionPerformed(ActionEvent e) {
            m_txt.requestFocus();
        }
    }

    protected class cTabAction extends AbstractAction {
		public void actionPerformed(ActionEvent e) {
            m_btn.requestFocus();
        }
    }

    protected class cShowDropMenuAction extends AbstractAction {
		public void actionPerformed(ActionEvent e) {
            if (m_mnu != null) {
                Point btnLocation = m_btn.getLocation();
                Dimension btnSize = m_btn.getSize();

                // Places the menu at the button's bottom-left in the parent panel's coordinates.
                // For a button at (120, 0) that is 18 pixels high, the menu opens at (120, 18).
                // With no menu set, nothing happens.
                btnLocation.y += btnSize.height; 
                m_mnu.show(m_btn.getParent(), btnLocation.x, btnLocation.y);
            }
        }
    }
}
