/*
 * Holds property tabs in a tabbed pane and sends the data exchange, validation, close checks and
 * OK, Apply and Cancel down to each tab in index order. addTab registers one shared listener on
 * each tab's "dataChanged" property, so an edit in any tab marks this panel as changed. When a tab
 * fails its exchange or validation, that tab is selected and the loop stops there. Tab access goes
 * through the WsTabbedInterface returned by createTabbedPane.
 */
package com.ralnoro.workspace;

import com.ralnoro.metadata.remote.MdException;

import java.awt.BorderLayout;
import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.rmi.RemoteException;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeListener;

/**
 * Panel holding property tabs in a tabbed pane. The data exchange, validation and close requests
 * go to every tab; a tab's change marks the panel changed.
 */
public class WATabbedPanel extends WAPanel {
    private static final long serialVersionUID = 1L;

    /**
     * Set in the constructor by the overridable createTabbedPane, so a subclass override runs
     * before that subclass's own fields are initialized.
     */
    protected WsTabbedInterface m_Tabs;

    /**
     * Created on the first addTab and reused for every tab, so that removal can detach the same
     * instance.
     */
    private PropertyChangeListener m_lsnrDataChanged;

    public WATabbedPanel() {
        setLayout(new BorderLayout());
        m_Tabs = createTabbedPane();
        add(m_Tabs.getComponent(), BorderLayout.CENTER);
    }

    /** Hook for subclasses that build their tabs once their own fields are set. */
    protected void initialize() {
    }

    protected WsTabbedInterface createTabbedPane() {
        return new cTabbedPane();
    }

    protected PropertyChangeListener createDataChangedListener() {
        return new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent e) {
                // Only a change to true is passed on, so a tab that resets its flag to false
                // leaves this panel's flag as it is.
                if (Boolean.TRUE.equals(e.getNewValue())) setDataChanged(true);
            }
        };
    }

    public void addTab(WAPropertyTab tab) {
        // The tab's component name serves as its title.
        addTab(tab.getName(), null, tab, null);
    }

    public void addTab(String sTitle, WAPropertyTab tab) {
        addTab(sTitle, null, tab, null);
    }

    public void addTab(String sTitle, Icon icon, WAPropertyTab tab, String sToolTip) {
        if (m_lsnrDataChanged == null) m_lsnrDataChanged = createDataChangedListener();
        tab.addPropertyChangeListener("dataChanged", m_lsnrDataChanged);
        m_Tabs.addTab(sTitle, icon, tab, sToolTip);
    }

    public WAPropertyTab getSelectedTab() { return (WAPropertyTab) m_Tabs.getSelectedTab(); }
    public void setSelectedTab(WAPropertyTab tab) { m_Tabs.setSelectedTab(tab); }
    public WAPropertyTab getTabAt(int iTab) { return (WAPropertyTab) m_Tabs.getTabAt(iTab); }
    public int getTabCount() { return m_Tabs.getTabCount(); }

    public void removeTabAt(int iTab) {
        // Detaches the listener before the tab leaves the pane, so a tab that has been removed no
        // longer affects this panel.
        getTabAt(iTab).removePropertyChangeListener("dataChanged", m_lsnrDataChanged);
        m_Tabs.removeTabAt(iTab);
    }

    public void removeTab(WAPropertyTab tab) {
        tab.removePropertyChangeListener("dataChanged", m_lsnrDataChanged);
        m_Tabs.removeTab(tab);
    }

    public void removeAllTabs() {
        // Runs from the last index down so that each removal does not shift the indices still to
        // be visited.
        for (int iTab = getTabCount() - 1; iTab >= 0; iTab--) removeTabAt(iTab);
    }

    public void setEditable(boolean bEditable) {
        super.setEditable(bEditable);
        for (int iTab = 0; iTab < getTabCount(); iTab++) getTabAt(iTab).setEditable(bEditable);
    }

    /**
     * Each tab validates and exchanges its own data. If tab 2 of 4 fails, tabs 0 and 1 have
     * already been exchanged, tab 2 is selected and false is returned. After every tab succeeds, a
     * save clears this panel's flag and a load fills this panel's own view.
     */
    public boolean doDataExchange(boolean bSave) throws MdException, RemoteException {
        for (int iTab = 0; iTab < getTabCount(); iTab++) {
            if (!getTabAt(iTab).doDataExchange(bSave)) {
                setSelectedTab(getTabAt(iTab));
                return false;
            }
        }
        if (bSave) setDataChanged(false);
        else moveDataToView();
        return true;
    }

    public boolean validateData() {
        for (int iTab = 0; iTab < getTabCount(); iTab++) {
            if (!getTabAt(iTab).validateData()) {
                setSelectedTab(getTabAt(iTab));
                return false;
            }
        }
        return true;
    }

    /**
     * Stops at the first tab that refuses, without selecting it.
     */
    public boolean canClose() {
        for (int iTab = 0; iTab < getTabCount(); iTab++)
            if (!getTabAt(iTab).canClose()) return false;
        return true;
    }

    /**
     * Each tab applies only when its own flag is set and then cleans up; this panel's own flag is
     * not touched.
     */
    public void onParentOK() {
        for (int iTab = 0; iTab < getTabCount(); iTab++) getTabAt(iTab).onParentOK();
    }

    public void onParentApply() {
        for (int iTab = 0; iTab < getTabCount(); iTab++) getTabAt(iTab).onParentApply();
    }

    public void onParentCancel() {
        for (int iTab = 0; iTab < getTabCount(); iTab++) getTabAt(iTab).onParentCancel();
    }

    public void saveSettingsAndCleanUp() {
        for (int iTab = 0; iTab < getTabCount(); iTab++) getTabAt(iTab).saveSettingsAndCleanUp();
    }

    /** The plain tabbed pane of a property dialog. */
    protected static class cTabbedPane extends JTabbedPane implements WsTabbedInterface {
        /**
         * Adapts JTabbedPane to WsTabbedInterface; addTab, removeTabAt and getTabCount come from
         * JTabbedPane itself.
         */
        private static final long serialVersionUID = 1L;

        public JComponent getComponent() { return this; }
        public Component getSelectedTab() { return getSelectedComponent(); }
        public void setSelectedTab(Component com) { setSelectedComponent(com); }
        public Component getTabAt(int iTab) { return getComponentAt(iTab); }
        public void removeTab(Component com) { remove(com); }
        public void addChangeListener(ChangeListener l) { super.addChangeListener(l); }
    }
}
