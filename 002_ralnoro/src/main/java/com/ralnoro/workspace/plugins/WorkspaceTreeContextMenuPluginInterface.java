package com.ralnoro.workspace.plugins;

import com.ralnoro.plugins.PluginInterface;

import javax.swing.JMenuItem;
import javax.swing.tree.TreeNode;

/**
 * Interface for the WorkspaceTreeContextMenuPlugin class.
 */
public interface WorkspaceTreeContextMenuPluginInterface extends PluginInterface {
    /**
     * Use this API to add your menu on the context menu.
     * @param tNode
     *            the selected tree nodes
     * @return the menu items to add 
     */
    public JMenuItem[] getMenuItems(TreeNode[] tNode);

}
