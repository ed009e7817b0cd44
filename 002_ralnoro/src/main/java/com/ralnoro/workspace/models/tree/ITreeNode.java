package com.ralnoro.workspace.models.tree;

import javax.swing.Icon;
import javax.swing.tree.MutableTreeNode;

/**
 * <p>
 * Represents a node in a workspace tree.
 */
public interface ITreeNode extends MutableTreeNode {
	/** Gets the name of the tree node. */
	public String getName();
	
	/** Gets the icon corresponding to the tree node. */
	public Icon getIcon();
	
	/** Indicates if the tree node can be edited. */
	public boolean isEditable();
	
	/** Determines whether or not the tree node can be edited. */
	public void setEditable(boolean bCanEdit);
	
	/**
	 * Indicates whether the tree node represents an object that is similar to a
	 * folder.
	 */
	public boolean isFolder();

	/** Sets whether or not the node is allowed to have children. */
	public void setAllowsChildren(boolean bAllowsChildren);
	
	/** Gets whether or not the node is allowed to have children. */
	public boolean getAllowsChildren();
	
	/** Indicates if the node can be a valid drag source. */
	public boolean isValidDragSource();
	
	/** Indicates if the node can be a valid drop target. */
	public boolean isValidDropTarget();

	/**
	 * Indicates if the node can be a valid drop target for the specified
	 * user objects.
	 * @param mixedUserObjects
	 * @return <code>true</code> if a drop will be performed, <code>false</code> if not
	 */
	public boolean isValidDropTarget(Object[] mixedUserObjects);

	/**
	 * Indicates if a node is a valid drop target for specific objects.  If it is
	 * not, the reason is returned.
	 * @param mixedUserObjects
	 * @return a DropTargetResult instance
	 */
	public abstract DropTargetResult getIsValidDropTargetResult(Object[] mixedUserObjects);
	
	/**
	 * Drops the specified objects on this drop target.
	 * @param aDroppedObjects an array of dropped objects
	 */
	public void drop(Object[] aDroppedObjects);
	
		
	/** Indicates if node is sorted.*/
	public boolean isSorted();
	
	/** Sets if node is sorted.*/
	public void setSorted(boolean isSorted);
	
	/**
	 * Whether this node's children have already been loaded into the model, so expansion can avoid
	 * querying the server again.
	 */
	public boolean isPopulated();
	
	/**
	 * Clear this flag to make the next expansion load the children again.
	 */
	public void setPopulated(boolean isPopulated);
	
	/** Indicates if node is expanded.*/
	public boolean isExpanded();
	
	/** Sets if node is expanded.*/
	public void setExpanded(boolean isExpanded);
	
	/** Expands the node by adding all its children*/
	public void expand();

	/** Sets the model managing the node */
	public void setTreeModel(ITreeModel treeModel);
	
	/** Cleans up any resources used by the node. */
	public void dispose();
	
	/** Creates a shallow clone of a node */
	public Object clone();
	
	/**
	 * Overload taking an ITreeNode; it does not override Object.equals, so hash-based collections
	 * and calls made through an Object reference use the other method.
	 */
	public boolean equals(ITreeNode node);
}
