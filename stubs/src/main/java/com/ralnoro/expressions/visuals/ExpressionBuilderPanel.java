// Stand-in for com.ralnoro.expressions.visuals.ExpressionBuilderPanel of the maker's expression library: the
// expression text above a row of tabs that offer things to insert into it. The insert button puts the selected tab's
// text in place of the expression's selection; the validate button checks that parentheses and quotes pair up. The
// maker's panel builds tabs of its own for the bits of fTabsShown; the stand-in builds none, callers add theirs
// through addCustomTab.
package com.ralnoro.expressions.visuals;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextPane;

public class ExpressionBuilderPanel extends JPanel implements ExpressionBuilderInterface {
    private static final long serialVersionUID = 1L;

    protected String _functionsTabLabel = "Functions";

    protected String _functionsTabToolTip = "Functions to insert into the expression";

    protected JTextPane _expressionTextPane = new JTextPane();

    protected JLabel JLabel_Expression = new JLabel("Expression:");

    protected JPanel JPanel_LabelAndExpression = new JPanel(new GridBagLayout());

    protected JPanel JPanel_ExpressionAndOkCancel = new JPanel(new BorderLayout());

    protected JButton JButton_Insert_BeforeTabs = new JButton("Insert");

    protected JTabbedPane JTabbedPane_Chooser = new JTabbedPane();

    protected JPanel JPanel_Helpers = new JPanel(new BorderLayout());

    protected JSplitPane JSplitPane_ExpressionAndTools;

    private final JButton m_btnValidate = new JButton("Validate");

    public ExpressionBuilderPanel(int fTabsShown) {
        super(new BorderLayout());
        JLabel_Expression.setLabelFor(_expressionTextPane);
        JPanel_LabelAndExpression.add(JLabel_Expression, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST,
                                      GridBagConstraints.NONE, new Insets(0, 0, 4, 0), 0, 0));
        JPanel_LabelAndExpression.add(new JScrollPane(_expressionTextPane), new GridBagConstraints(0, 1, 1, 1, 1, 1,
                                      GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        JPanel pnlValidate = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        pnlValidate.add(m_btnValidate);
        m_btnValidate.setVisible(false);
        m_btnValidate.addActionListener(ev -> validateExpression());
        JPanel_ExpressionAndOkCancel.add(JPanel_LabelAndExpression, BorderLayout.CENTER);
        JPanel_ExpressionAndOkCancel.add(pnlValidate, BorderLayout.SOUTH);

        JPanel pnlInsert = new JPanel(new FlowLayout(FlowLayout.LEFT));
        pnlInsert.add(JButton_Insert_BeforeTabs);
        JButton_Insert_BeforeTabs.addActionListener(ev -> {
            CustomTabInterface tab = getSelectedCustomTab();
            if (tab != null) insertExpressionText(tab.getInsertText());
        });
        JTabbedPane_Chooser.addChangeListener(ev -> insertExpressionTextChanged());
        JPanel_Helpers.add(pnlInsert, BorderLayout.NORTH);
        JPanel_Helpers.add(JTabbedPane_Chooser, BorderLayout.CENTER);

        JSplitPane_ExpressionAndTools = new JSplitPane(JSplitPane.VERTICAL_SPLIT, JPanel_ExpressionAndOkCancel, JPanel_Helpers);
        add(JSplitPane_ExpressionAndTools, BorderLayout.CENTER);
        insertExpressionTextChanged();
    }

    public void setValidationButtonVisible(boolean bVisible) {
        m_btnValidate.setVisible(bVisible);
    }

    /** In single button mode one insert button before the tabs serves them all; else the tabs insert on their own. */
    public void setSingleButtonInsertMode(boolean bSingle) {
        JButton_Insert_BeforeTabs.setVisible(bSingle);
    }

    public void addCustomTab(JPanel pnlTab, String sLabel, String sToolTip) {
        JTabbedPane_Chooser.addTab(sLabel, null, pnlTab, sToolTip);
        if (pnlTab instanceof CustomTabInterface) ((CustomTabInterface)pnlTab).setExpressionBuilder(this);
        insertExpressionTextChanged();
    }

    private CustomTabInterface getSelectedCustomTab() {
        Object tab = JTabbedPane_Chooser.getSelectedComponent();
        return (tab instanceof CustomTabInterface) ? (CustomTabInterface)tab : null;
    }

    public void insertExpressionTextChanged() {
        CustomTabInterface tab = getSelectedCustomTab();
        JButton_Insert_BeforeTabs.setEnabled(tab != null && tab.isInsertButtonEnabled());
    }

    public void insertExpressionText(String sText) {
        _expressionTextPane.replaceSelection(sText);
        _expressionTextPane.requestFocusInWindow();
    }

    public String getExpressionText() {
        return _expressionTextPane.getText();
    }

    public void setExpressionText(String sExpression) {
        _expressionTextPane.setText(sExpression);
    }

    private void validateExpression() {
        String sExpression = getExpressionText();
        int iDepth = 0;
        char cQuote = 0;
        for (int i = 0; i < sExpression.length() && iDepth >= 0; i++) {
            char c = sExpression.charAt(i);
            if (cQuote != 0) {
                if (c == cQuote) cQuote = 0;
            } else if (c == '\'' || c == '"') {
                cQuote = c;
            } else if (c == '(') {
                iDepth++;
            } else if (c == ')') {
                iDepth--;
            }
        }
        boolean bValid = iDepth == 0 && cQuote == 0;
        JOptionPane.showMessageDialog(this, bValid ? "Parentheses and quotes pair up." : "Parentheses or quotes do not pair up.",
                                      m_btnValidate.getText(), bValid ? JOptionPane.INFORMATION_MESSAGE : JOptionPane.ERROR_MESSAGE);
    }
}
