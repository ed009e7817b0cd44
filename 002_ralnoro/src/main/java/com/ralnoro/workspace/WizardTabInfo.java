/*
 * Holds the fixed settings of one wizard page; every field is final, and each getter returns its
 * field exactly as it was passed in.
 */
package com.ralnoro.workspace;

import javax.swing.Icon;

/** A wizard page: its tab, title, name, image and whether the wizard may finish on it. */
public class WizardTabInfo {
    private final String m_sTitle;
    private final String m_sTabName;
    private final WAPropertyTab m_tab;
    private final String m_sImageName;
    private final Icon m_image;
    private final boolean m_bCanFinish;

    public WizardTabInfo(String sTitle, String sTabName, WAPropertyTab tab, String sImageName, Icon image, boolean bCanFinish) {
        m_sTitle = sTitle;
        m_sTabName = sTabName;
        m_tab = tab;
        m_sImageName = sImageName;
        m_image = image;
        m_bCanFinish = bCanFinish;
    }

    /**
     * This short form leaves the tab name, image name and image null and sets canFinish to false,
     * so callers of those getters must allow for null.
     */
    public WizardTabInfo(String sTitle, WAPropertyTab tab) {
        this(sTitle, null, tab, null, null, false);
    }

    public String getTitle() { return m_sTitle; }
    public String getTabName() { return m_sTabName; }
    public WAPropertyTab getTab() { return m_tab; }
    public String getImageName() { return m_sImageName; }
    public Icon getImage() { return m_image; }
    public boolean canFinish() { return m_bCanFinish; }
}
