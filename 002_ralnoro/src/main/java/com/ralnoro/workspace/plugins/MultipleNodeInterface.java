package com.ralnoro.workspace.plugins;

import java.util.ArrayList;

/**
 * This interface will allow you to add a plugin item that provides more than one metadata node at a time in a tree.
 * 
 *
 */
public interface MultipleNodeInterface {
    
    /**
     * Get the names of your TreeNodes for this c-meta type.
     * @return an ArrayList containing a String for each tree node name.
     */
    public ArrayList getNames();
    
    /**
     * Get the descriptions of your TreeNodes for this c-meta type.
     * @return an ArrayList containing a String for each tree node description.
     */
    public ArrayList getDescriptions();
    
    /**
     * Get the tooltip texts of your TreeNodes for this c-meta type.
     * @return an ArrayList containing a String for each tree node tooltip.
     */
    public ArrayList getToolTips();
    
    /**
     * Get the icons of your TreeNodes for this c-meta type.
     * @return an ArrayList containing the icons of the tree nodes.
     */
    public ArrayList getIcons();
    
}
