/*
 * Renders workspace tree cells with the workspace folder and leaf icons as defaults, then lets
 * each WsTreeNode supply its own icon, or drops icons entirely when a WsTree reports them hidden.
 */
package com.ralnoro.workspace;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Tree cell renderer that uses the workspace folder icons and the icons
 * supplied by the tree nodes.
 */
public class WsDefaultTreeCellRenderer extends DefaultTreeCellRenderer {
    private static final long serialVersionUID = 1L;

    public WsDefaultTreeCellRenderer() {
        // Set the icons.
        setOpenIcon(WorkspaceTree.getOpenedFolderIcon());
        setClosedIcon(WorkspaceTree.getClosedFolderIcon());
        setLeafIcon(WorkspaceTree.getDefaultLeafIcon());
    }
    
    /**
     * Use the appropriate icon for the node.
     */
    @Override
    public Component getTreeCellRendererComponent(JTree tree, 
                                                  Object value, 
                                                  boolean bSelected, 
                                                  boolean bExpanded, 
                                                  boolean bLeaf, 
                                                  int iRow, 
                                                  boolean bFocused) {
        // The superclass call must come first: it sets the text, the colours and the default open,
        // closed or leaf icon, which the steps below then clear or override.
        super.getTreeCellRendererComponent(tree, value, bSelected, bExpanded, 
            bLeaf, iRow, bFocused);
        
        if (tree instanceof WsTree && !((WsTree)tree).areIconsVisible()) {
            setIcon(null);
            return this;
        }
        if (value instanceof WsTreeNode) {
            Icon icon = ((WsTreeNode)value).getIcon(bExpanded);
            // A null node icon keeps the default chosen by the superclass, so nodes need not
            // supply one.
            if (icon != null) {
                setIcon(icon);
            }
        }

        return this;
    }
}
