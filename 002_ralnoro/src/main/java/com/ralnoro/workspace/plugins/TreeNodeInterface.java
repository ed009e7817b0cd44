package com.ralnoro.workspace.plugins;

import com.ralnoro.metadata.remote.CMetadata;
import com.ralnoro.plugins.PluginInterface;
import com.ralnoro.workspace.WsDataTreeNode;

/**
 * Interface for the TreeNode class.
 * 
 */
public interface TreeNodeInterface extends PluginInterface {
    /**
     * Get the CMetadata string that your tree node will represent.
     * 
     * @return The CMetadata string
     */
    public String getCMetadataType();

    /**
     * Get the label of the DataTreeNode that will show up in the tree.
     * 
     * @return The label of the DataTreeNode
     */
    public String getTreeNodeLabel();

    /**
     * Function to get your DataTreeNode.
     * 
     * @param cmetadata
     *            is the CMetadata object for your tree node.
     * @return The WsDataTreeNode you would like in the tree.
     */
    public WsDataTreeNode getDataTreeNode(CMetadata cmetadata);
}
