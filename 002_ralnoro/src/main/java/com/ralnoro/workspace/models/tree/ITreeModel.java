package com.ralnoro.workspace.models.tree;

import com.ralnoro.services.user.UserContextInterface;
import com.ralnoro.workspace.models.IMetadataTypeFilter;
import com.ralnoro.workspace.models.ISimpleObjectFilter;
import com.ralnoro.workspace.models.SimpleBrowseObject;

import java.util.Comparator;
import java.util.EventListener;
import java.util.List;

import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;

/* <p>
 * Note: a tree model can be shared by one or more trees (in which case all trees will show the same expanded/collapsed
 * nodes).
 */
public interface ITreeModel extends TreeModel {
	/**
	 * Returns the user context the model was built with; implementations use it to reach the
	 * metadata server.
	 */
	public UserContextInterface getUserContext();

	/**
	 * The factory that turns simple browse objects into tree nodes, so the kind of node created
	 * can be swapped without changing the model.
	 */
	public ITreeNodeFactory getNodeFactory();

	/**
	 * Replacing the factory affects only nodes created after the call; nodes already in the tree
	 * keep their class.
	 */
	public void setNodeFactory(ITreeNodeFactory nodeFactory);

	/** Gets the filter used to determine which objects are displayed in the tree. */
	public ISimpleObjectFilter getNodeFilter();

	/** Sets the filter used to determine which objects are displayed in the tree. */
	public void setNodeFilter(ISimpleObjectFilter nodeFilter);

	/** Gets the filter used to determine if the model should fire events when objects are created/deleted/modified. */
	public IMetadataTypeFilter getEventFilter();

	/** Sets the filter used to determine if the model should fire events when objects are created/deleted/modified. */
	public void setEventFilter(IMetadataTypeFilter eventFilter);

	/**
	 * Comparator used to order sibling nodes; a TreeNodeComparator accepts only ITreeNode
	 * arguments and throws IllegalArgumentException for anything else.
	 */
	public Comparator getNodeComparator();

	/**
	 * Changing the comparator does not by itself reorder nodes already in the tree.
	 */
	public void setNodeComparator(Comparator nodeComparator);

	/**
	 * Listeners are asked to update icons for batches of nodes, so one call can cover many nodes.
	 */
	public void addIconDecoratorListener(IconDecoratorListener listener);

	/**
	 * Removing a listener that was never added is expected to have no effect.
	 */
	public void removeIconDecoratorListener(IconDecoratorListener listener);
	
	/**
	 * Creates a new tree node.
	 * @param userObject the object represented by the new tree node
	 */
	public abstract ITreeNode createNode(Object userObject);
	
	/**
	 * Adds the specified node's children to the model.
	 * @param parentNode a parent node
	 */
	public abstract void addChildren(ITreeNode parentNode);
	
	/**
	 * Adds the specified node to the model.  The node will be added as a child of
	 * the appropriate parent in the model.
	 * @param nodeNew a new tree node
	 */
	public abstract void addChild(IDataTreeNode nodeNew);

	/**
	 * Adds the specified child node to the specified parent node.
	 * @param childNode a child node
	 * @param parentNode a parent node
	 */
	public abstract void addChild(ITreeNode childNode, ITreeNode parentNode);
	
	/**
	 * Removes the specified child node from its parent node.
	 * @param childNode a child node
	 */
	public abstract void removeChild(ITreeNode childNode);

	/**
	 * Removes all of the child nodes from the specified parent node.
	 * @param parentNode a parent node
	 */
	public abstract void removeAllChildren(ITreeNode parentNode);

	/**
	 * Determines if the specified nodes are valid in a parent-child relationship.
	 * @param nodeParent a parent node
	 * @param nodeChild a child node
	 */
	public abstract boolean isValidParent(ITreeNode nodeParent, ITreeNode nodeChild);
	
	/**
	 * Indicates if the specified browse object belongs in the model.  This method
	 * relies upon some criteria (specific to the tree implementation) to determine
	 * if the object is valid.
	 * @param object a browse object
	 * @return <code>true</code> if the object is valid; otherwise, <code>false</code>
	 */
	public abstract boolean isValidObject(SimpleBrowseObject object);

	/** Determines if the model is currently being updated based on persistence events. */
	public boolean isUpdateInProgress();
	
	/**
	 * Finds all occurrences of a node that represents the specified object.
	 * @param sID object ID
	 */
	public List findNodes(String sID);
	
	/**
	 * Finds all occurrences of a node that represents the parent of the 
	 * specified object.
	 * @param object object whose parent node is to be found
	 */
	public List findParentNodes(SimpleBrowseObject object);

	/**
	 * Notifies all listeners that the specified node in the model has changed.
	 * @param node a node that has changed
	 */
	public void nodeChanged(TreeNode node);
	
	/** Cleans up any resources used by the tree model. */
	public void dispose();

	/** Represents a class that will update the icons corresponding to the specified nodes. */
	public interface IconDecoratorListener extends EventListener {
		/**
		 * Updates the icons corresponding to the specified nodes.
		 * @param nodes an array of tree nodes
		 */
		public abstract void decorateIcons(ITreeNode[] nodes);
	}
}
