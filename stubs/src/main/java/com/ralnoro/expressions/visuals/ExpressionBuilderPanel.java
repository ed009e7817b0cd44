// Stand-in for com.ralnoro.expressions.visuals.ExpressionBuilderPanel of the maker's library, with only the members this project calls.
package com.ralnoro.expressions.visuals;

import javax.swing.JPanel;

public class ExpressionBuilderPanel extends JPanel {
    protected Object _functionsTabLabel;

    protected Object _functionsTabToolTip;

    public ExpressionBuilderPanel(int a0) {
    }

    public void setValidationButtonVisible(boolean a0) {
        throw new UnsupportedOperationException("setValidationButtonVisible");
    }

    public void setSingleButtonInsertMode(boolean a0) {
        throw new UnsupportedOperationException("setSingleButtonInsertMode");
    }

    public Object addCustomTab(JPanel a0, Object a1, Object a2) {
        throw new UnsupportedOperationException("addCustomTab");
    }
}
