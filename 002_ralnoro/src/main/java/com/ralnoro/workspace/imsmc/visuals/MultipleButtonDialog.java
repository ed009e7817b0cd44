package com.ralnoro.workspace.imsmc.visuals;

import java.awt.Dialog;
import java.awt.Frame;

/**
 * A MessageBox with more than 2 buttons.
 *
 */
class MultipleButtonDialog
    extends MessageBox {

    private static final long serialVersionUID = 7175215254492483592L;

    /**
     * The initial -1 equals MessageBox.NONE_SELECTED and is kept when the dialog closes without a
     * button.
     */
    private int m_buttonHit = -1;

    /**
     * @param parent
     * @param title
     */
    public MultipleButtonDialog(Frame parent, String title) {
        super(parent, title);
    }

    /**
     * @param parent
     * @param title
     */
    public MultipleButtonDialog(Dialog parent, String title) {
        super(parent, title);
    }

    /**
     * @param parent
     * @param title
     * @param showCheckBox
     *        Add a checkbox so the user can indicate they do not wish to see this
     *        message anymore. (The checkBox includes appropriate text).
     */
    public MultipleButtonDialog(Frame parent, String title, boolean showCheckBox) {
        super(parent, title, showCheckBox);
    }

    /**
     * @param parent
     * @param title
     * @param showCheckBox
     *        Add a checkbox so the user can indicate they do not wish to see this
     *        message anymore. (The checkBox includes appropriate text).
     */
    public MultipleButtonDialog(Dialog parent, String title, boolean showCheckBox) {
        super(parent, title, showCheckBox);
    }

    /* (non-Javadoc)
     * @see com.ralnoro.workspace.imsmc.visuals.BaseDialog#onOK()
     */
    @Override
    public void onOK() {
        // These codes match the MessageBox constants: 1 YES, 2 YESALL, 3 NO.
        m_buttonHit = 1;
        super.onOK();
    }

    /* (non-Javadoc)
     * @see com.ralnoro.workspace.imsmc.visuals.BaseDialog#onCancel()
     */
    @Override
    public void onCancel() {
        m_buttonHit = 2;
        super.onCancel();
    }

    /* (non-Javadoc)
     * @see com.ralnoro.workspace.imsmc.visuals.BaseDialog#onCustomOne()
     */
    @Override
    public void onCustomOne() {
        // The custom buttons close the dialog themselves with dispose() rather than calling a
        // superclass handler. The hit code is recorded first so it is available after show()
        // returns.
        m_buttonHit = 3;
        dispose();
    }
    
    /* (non-Javadoc)
     * @see com.ralnoro.workspace.imsmc.visuals.BaseDialog#onCustomTwo()
     */
    @Override
    public void onCustomTwo() {
        m_buttonHit = 4;
        dispose();
    }
    
    /**
     * @return the button hit: 1 for OK, 2 for Cancel, 3 or 4 for the custom buttons,
     *         -1 if no button was hit.
     */
    public int getButtonHit() {
        return m_buttonHit;
    }
}
