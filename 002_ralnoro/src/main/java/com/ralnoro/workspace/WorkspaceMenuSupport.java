/*
 * Passes listener registration and item state changes, keyed by menu-support id, to a menu bar
 * and, when one exists, a tool bar. Each constructor call replaces the static instance, so
 * getWorkspaceMenuSupport returns the most recently built object, or null before any is built.
 */
package com.ralnoro.workspace;

import java.awt.event.ActionListener;
import java.awt.event.ItemListener;

import com.ralnoro.visuals.util.XMLMenuBar;
import com.ralnoro.visuals.util.XMLToolBar;

/**
 * The application's menu bar and tool bar, whose items are addressed by their menu-support id.
 * The last one made is the one actions attach to.
 */
public class WorkspaceMenuSupport {
    private static WorkspaceMenuSupport m_instance;

    private final XMLMenuBar m_menuBar;
    /**
     * The tool bar may be null: each method checks it before use, while the menu bar is used
     * without a check.
     */
    private final XMLToolBar m_toolBar;

    public WorkspaceMenuSupport(XMLMenuBar menuBar, XMLToolBar toolBar) {
        m_menuBar = menuBar;
        m_toolBar = toolBar;
        m_instance = this;
    }

    /**
     * Returns null until a constructor has run.
     */
    public static WorkspaceMenuSupport getWorkspaceMenuSupport() { return m_instance; }

    public XMLMenuBar getMenuBar() { return m_menuBar; }
    public XMLToolBar getToolBar() { return m_toolBar; }

    public void addActionListener(String sId, ActionListener l) {
        m_menuBar.addActionListener(sId, l);
        if (m_toolBar != null) m_toolBar.addActionListener(sId, l);
    }

    public void removeActionListener(String sId, ActionListener l) {
        m_menuBar.removeActionListener(sId, l);
        if (m_toolBar != null) m_toolBar.removeActionListener(sId, l);
    }

    /**
     * Item listeners are registered on the menu bar only, never the tool bar;
     * setSelectedItemsState likewise reaches only the menu bar.
     */
    public void addItemListener(String sId, ItemListener l) { m_menuBar.addItemListener(sId, l); }
    public void removeItemListener(String sId, ItemListener l) { m_menuBar.removeItemListener(sId, l); }

    public void setItemsState(String sId, boolean bEnabled) {
        m_menuBar.setItemsState(sId, bEnabled);
        if (m_toolBar != null) m_toolBar.setItemsState(sId, bEnabled);
    }

    public void setItemsVisible(String sId, boolean bVisible) {
        m_menuBar.setItemsVisible(sId, bVisible);
        if (m_toolBar != null) m_toolBar.setItemsVisible(sId, bVisible);
    }

    public void setSelectedItemsState(String sId, boolean bSelected) {
        m_menuBar.setSelectedItemsState(sId, bSelected);
    }
}
