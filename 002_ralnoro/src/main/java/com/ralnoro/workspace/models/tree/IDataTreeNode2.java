package com.ralnoro.workspace.models.tree;

/**
 * Interface that all "specialized" data tree nodes must support, "specialized" nodes must always be leaf nodes.
 */
public interface IDataTreeNode2 extends ITreeNode
{
    /**
     * Do not perform rename operation of this object and shows a message on the status bar saying that
     * Object cannot be renamed.
     * 
     * @return whether to show message when renaming is not allowed
     */
    boolean isRenameAllowedMessage();
}
