/*
 * Shows a read-only description above a separator, with the tab itself placed below as the main
 * content, inside a separate panel returned by getRealPanel. The tab keeps the description string.
 * setDescription pushes it into the inner panel's text area and fires a "description" property
 * change from both the panel and the tab.
 */
package com.ralnoro.workspace;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

public class WsDescriptionWizardTab extends WAPropertyTab {
    private static final long serialVersionUID = 1L;

    /**
     * Built during field initialization, before any constructor body runs, so the description is
     * still null when its text area is first filled.
     */
    protected cRealPanel m_pnlReal = new cRealPanel();

    private String m_sDescription;

    protected WsDescriptionWizardTab() {
    }

    protected WsDescriptionWizardTab(String sDescription) {
        this();
        setDescription(sDescription);
    }

    //Property: description
    public void setDescription(String sDescription) {
        // The old value is read before the inner panel overwrites m_sDescription, so the tab's
        // event carries the real previous value.
        String sOld = m_sDescription;
        m_pnlReal.setDescription(sDescription);
        m_sDescription = sDescription;
        firePropertyChange("description", sOld, sDescription);
    }

    public String getDescription() {
        return m_sDescription;
    }

    public JPanel getRealPanel() {
        return m_pnlReal;
    }

    protected class cRealPanel extends JPanel {
		private static final long serialVersionUID = 1L;
		
		private WATextArea m_txtDescription;

        public cRealPanel() {
            initialize();
            layoutWidgets();
        }

        public void setDescription(String sDescription) {
            String sOld = m_sDescription;
            m_sDescription = sDescription;
            m_txtDescription.setText(sDescription);
            firePropertyChange("description", sOld, sDescription);
        }

        protected void initialize() {
            m_txtDescription = new WATextArea();
            m_txtDescription.setColumns(30);
            m_txtDescription.setBehavior(WATextArea.LABEL_BEHAVIOR);
            m_txtDescription.setText(m_sDescription);
            m_txtDescription.setAutosize(true);
        }

        protected void layoutWidgets() {
            JSeparator sep = new JSeparator(SwingConstants.HORIZONTAL);

            setLayout(new GridBagLayout());

            // Row 0 holds the description and row 1 a separator with 10 pixels above it. Row 2
            // holds the tab itself, which alone gets vertical weight and so takes all extra
            // height.
            add(m_txtDescription, new GridBagConstraints(0, 0, 1, 1, 1.0d,
                    0.0d, GridBagConstraints.WEST,
                    GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0,
                    0));
            add(sep, new GridBagConstraints(0, 1, 1, 1, 1.0d, 0.0d,
                    GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                    new Insets(10, 0, 0, 0), 0, 1));
            add(WsDescriptionWizardTab.this, new GridBagConstraints(0, 2, 1, 1,
                    1.0d, 1.0d, GridBagConstraints.NORTHWEST,
                    GridBagConstraints.BOTH, new Insets(10, 0, 0, 0), 0, 0));
        }
    }
}
