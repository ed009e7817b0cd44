/*
 * Holds an ordered group of property tabs and their titles in two parallel vectors, changed
 * together so that index i in one matches index i in the other. WAPropertyFrame.addTabGroup reads
 * the tabs and titles back by index to fill its panel.
 */
package com.ralnoro.workspace;

import java.awt.Component;
import java.util.Vector;

/*****************************************************
 * WAPropertyTabGroup: manages a group of tabs.
 *****************************************************/
public class WAPropertyTabGroup  
{
    //---------------------------------------------------------------
    // data: child objects
    //---------------------------------------------------------------

    protected Vector m_vTabs;
    /**
     * Titles parallel to m_vTabs: the title for the tab at index i is at index i.
     */
    protected Vector m_vTitles;
    
    //---------------------------------------------------------------
    public WAPropertyTabGroup()
    {
        m_vTabs = new Vector();
        m_vTitles = new Vector();
    } //WAPropertyTabGroup(ctor)

    //---------------------------------------------------------------
    public void addTab(String sTitle, WAPropertyTab tab)
    {
        // The tab and its title are appended in the same call, which keeps the two vectors the
        // same length.
        m_vTabs.addElement(tab);
        m_vTitles.addElement(sTitle);
    } //addTab(method)

    //---------------------------------------------------------------
    public void removeTabAt(int iTab)
    {
        m_vTabs.removeElementAt(iTab);
        m_vTitles.removeElementAt(iTab);
    } //removeTabAt(method)

    //---------------------------------------------------------------
    public int getIndexOfComponent(WAPropertyTab tab) 
    {
        // Returns -1 when the tab is absent; the match follows Vector.indexOf, which uses equals.
        return m_vTabs.indexOf(tab);
    } //getIndexOfComponent(method)

    //---------------------------------------------------------------
    public void removeTab(Component tab)
    {
        int iTab = m_vTabs.indexOf(tab);
        
        // An unknown tab throws instead of being ignored, so callers must pass a tab that is in
        // the group.
        if (iTab == -1)
            throw new IllegalArgumentException("tab not found");

        removeTabAt(iTab);
    } //removeTab(method)
    
    //---------------------------------------------------------------
    public void removeAllTabs()
    {
        m_vTabs.removeAllElements();
        m_vTitles.removeAllElements();
    } //removeAllTabs(method)

    //---------------------------------------------------------------
    public int getTabCount()
    {
        return m_vTabs.size();
    } //getTabCount(method)

    //---------------------------------------------------------------
    public WAPropertyTab getTabAt(int iTab)
    {
        return (WAPropertyTab)m_vTabs.elementAt(iTab);
    } //getTabAt(method)

    //---------------------------------------------------------------
    public String getTitleAt(int iTab)
    {
        return (String)m_vTitles.elementAt(iTab);
    } //getTitleAt(method)

    //---------------------------------------------------------------
    public String toString()
    {
        // Example: titles General and Security give "TabGroup: General, Security". The prefix
        // alone is 10 characters, so the trailing ", " is cut only once at least one title was
        // added. An empty group returns the prefix unchanged.
        String s = "TabGroup: ";
        
        for (int iTitle = 0; iTitle < m_vTitles.size(); iTitle++)
            s += m_vTitles.get(iTitle) + ", ";

        if (s.length() > 10)
            s = s.substring(0, s.length() - 2);

        return s;
    } //toString(method)
} //WAPropertyTabGroup(class)
