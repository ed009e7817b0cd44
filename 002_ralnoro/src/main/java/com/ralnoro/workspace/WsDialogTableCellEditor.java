/*
 * Edits a table cell with a text field plus a browse button that opens a pluggable dialog for
 * choosing the value. The delegate records the table, row and column when the editor is laid out.
 * The button action passes them, with the current text, to the dialog set by setDialog and copies
 * back any non-null result. Tab and Shift-Tab move focus between the field and the button, and the
 * panel's focus requests go to whichever of the two is usable.
 */
package com.ralnoro.workspace;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

public class WsDialogTableCellEditor extends WsDefaultCellEditor {
    
	private static final long serialVersionUID = 1L;
	protected JTable m_tbl;
    protected int m_iRow;
    protected int m_iColumn;
    protected JPanel m_pnl;
    protected JButton m_btn;
    protected WATextField m_txt;
    protected WsDialogTableCellEditorInterface m_dlg;
    protected boolean m_bStopEditingOnDialogClose;
    protected boolean m_bTextEditable = true;

    public WsDialogTableCellEditor() {
        m_btn = WsUIUtilities.createBrowseButton();
        m_btn.addActionListener(new cShowDialogAction());

        Action actBackTab = new cBackTabAction();

        // Shift-Tab on the button returns focus to the text field, and Tab on the field (below)
        // moves it to the button, so keyboard users can reach both parts of the editor.
        m_btn.getActionMap().put(actBackTab, actBackTab);
        m_btn.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_TAB,
                java.awt.event.InputEvent.SHIFT_MASK), actBackTab);

        m_txt = new WATextField();
        initialize(m_txt, new cDelegate(m_txt));

        Action actTab = new cTabAction();

        m_txt.getActionMap().put(actTab, actTab);
        m_txt.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0),
                actTab);

        m_pnl = new JPanel(new BorderLayout()) {
			private static final long serialVersionUID = 1L;

			// Focus sent to the editor panel lands on the text field, or on the button when
			// setTextEditable(false) has made the field read-only.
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
        // The panel with both parts is what the base editor keeps as its component, while
        // getComponent returns only the text field.
        m_cmpEditor = m_pnl;
    }

    public JComponent getComponent() {
        return m_txt;
    }

    public void setDialog(WsDialogTableCellEditorInterface dlg) {
        m_dlg = dlg;
    }

    public WsDialogTableCellEditorInterface getDialog() {
        return m_dlg;
    }

    public void setMaxCharacters(int nMaxCharacters) {
        m_txt.setMaxCharacters(nMaxCharacters);
    }

    public int getMaxCharacters() {
        return m_txt.getMaxCharacters();
    }

    public void setStopEditingOnDialogClose(boolean bStopEditingOnDialogClose) {
        m_bStopEditingOnDialogClose = bStopEditingOnDialogClose;
    }

    public boolean isStopEditingOnDialogClose() {
        return m_bStopEditingOnDialogClose;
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
         * Saves the cell coordinates so cShowDialogAction can pass them to the dialog later.
         */
        public void layout(JTable table, int iRow, int iColumn) {
            WsDialogTableCellEditor.this.m_tbl = table;
            WsDialogTableCellEditor.this.m_iRow = iRow;
            WsDialogTableCellEditor.this.m_iColumn = iColumn;
        }
    }

    protected class cBackTabAction extends AbstractAction {
		private static final long serialVersionUID = 1L;

		public void actionPerformed(ActionEvent e) {
            m_txt.requestFocus();
        }
    }

    protected class cTabAction extends AbstractAction {
		private static final long serialVersionUID = 1L;

		public void actionPerformed(ActionEvent e) {
            m_btn.requestFocus();
        }
    }

    protected class cShowDialogAction extends AbstractAction {
		private static final long serialVersionUID = 1L;

		public void actionPerformed(ActionEvent e) {
            if (m_dlg != null) {
                String sValue = m_dlg.showDialog(m_tbl, m_iRow, m_iColumn,
                        m_txt.getText());

                if (sValue != null) {
                    m_txt.setText(sValue);
                }
            }
            // Runs even when no dialog is set or the dialog returned null, so with the flag on, a
            // button press always ends editing with whatever text the field holds.
            if (m_bStopEditingOnDialogClose) {
                stopCellEditing();
            } else {
                // Return focus to the text field
                m_txt.requestFocus();
            }
        }
    }
}
