package com.ralnoro.workspace.models.tree;

/**
 * Interface that all data tree nodes must support.
 */
public interface IDataTreeNode extends ITreeNode
{
    /**
     * Returns the type of the data node.  Must be a non-localized string.
     * @return Type of the data node.
     */
    String getType();
    
    /**
     * Returns the ID of the node.
     * 
     * @return ID of the node.
     */
    String getID();
    
    /**
     * Returns the underlying data associated with this node.
     * @return Data associated with this tree node.
     */
    Object getData();

    /**
     * Returns true if the name used to rename the object is valid.
     * @param sNewName Desired new name of the object to rename.
     * @return True if the name used to rename the object is valid.
     */
    boolean isValidName(String sNewName);
    
    /**
     * Returns true if the renaming of metadata is allowed.
     * 
     * @return True if the renaming of metadata is allowed.
     */
    boolean isRenameAllowed();

    /**
     * Renames the metadata object with the specified name.
     * @param sNewName The new unique name of the object.
     */
    void rename(String sNewName);   
    
    /**
     * Returns true if the deletion of this object is allowed.
     * 
     * @return True if deletion is allowed, false if not.
     */
    boolean isDeleteAllowed();
    
    /**
     * Deletes the metadata object.
     * @return True if the object was deleted.
     */
    boolean delete();
    
    /**
     * Updates all the underlying data of this tree node.
     */
    void update();
}
