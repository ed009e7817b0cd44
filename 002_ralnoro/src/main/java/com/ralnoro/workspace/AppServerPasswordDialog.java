package com.ralnoro.workspace;

import java.awt.Frame;

/**
 * Modal dialog with its own button layout.
 */
public class AppServerPasswordDialog extends WAStandardDialog
{
    private static final long serialVersionUID = 1L;

    public AppServerPasswordDialog(Frame frmOwner, String sTitle, boolean bModal)
    {
        // The bModal argument is ignored, so the dialog is always modal and the Apply button below
        // is never added.
        super(frmOwner, sTitle, true);
    }

    //===============================
    //  Button behavior
    //===============================

    protected void updateButtonsPanel()
    {
        m_pnlButtons.removeAll();

        m_pnlButtons.setLayout(new WsButtonsLayout());

        // Put the OK button in position #0
        if (!isEditable()) // if not editable then show Cancel button as OK
            m_pnlButtons.add(m_btnCancel);
        else
            m_pnlButtons.add(m_btnOk);

        if (isEditable())
        {
            // Put the Cancel button in position #1
            m_pnlButtons.add(m_btnCancel);
        }

        // Add an Apply button
        if (!isModal() && isEditable())
            m_pnlButtons.add(m_btnApply);

        // set default button on the root pane to use the OK button
        if (isEditable())
            ((WARootPane) getRootPane()).setRealDefaultButton(m_btnOk);
        else
            ((WARootPane) getRootPane()).setRealDefaultButton(m_btnCancel);
    }

}
