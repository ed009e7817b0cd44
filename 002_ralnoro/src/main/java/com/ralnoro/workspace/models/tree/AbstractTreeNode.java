/*
 * Base class for tree nodes. It holds the per-node flags the model reads (editable, sorted,
 * populated, expanded) and the model reference used to load children lazily. Nodes start sorted
 * and editable, refuse drops, and compare equal by display name.
 */
package com.ralnoro.workspace.models.tree;

import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;

public abstract class AbstractTreeNode extends DefaultMutableTreeNode implements
	ITreeNode {

    protected boolean m_bEditable = true;
    protected boolean m_bSorted = true;
    /**
     * Starts false; expand sets it after loading children once, and the model's addChild checks it
     * before looking for duplicates.
     */
    protected boolean m_bPopulated = false;
    protected boolean m_bExpanded = false;
    protected boolean m_bDisposed = false;
    /**
     * Set by the model before the node is inserted and cleared by dispose.
     */
    protected ITreeModel m_model;

    public AbstractTreeNode(Object userObject) {
	this(userObject, true);
    }

    public AbstractTreeNode(Object userObject, boolean bAllowsChildren) {
	super(userObject, bAllowsChildren);
    }

    // ITreeNode Interface Methods
    // Returns the string that is seen in the tree
    @Override
    public String getName() {
	// Falls back to toString, which for DefaultMutableTreeNode gives the user object's string, or
	// null when there is no user object.
	return toString();
    }

    @Override
    public boolean isEditable() {
	return m_bEditable;
    }

    @Override
    public void setEditable(boolean bEditable) {
	m_bEditable = bEditable;
    }

    @Override
    public boolean isValidDragSource() {
	return true;
    }

    @Override
    public boolean isValidDropTarget() {
	return false;
    }

    @Override
    public boolean isValidDropTarget(Object[] aDraggedObjects) {
	return false;
    }

    @Override
    public DropTargetResult getIsValidDropTargetResult(Object[] aDraggedObjects) {
	// Goes through isValidDropTarget(Object[]), so a subclass that overrides only that method also
	// changes this result.
	return isValidDropTarget(aDraggedObjects) ? DropTargetResult.VALID
		: DropTargetResult.INVALID;
    }

    @Override
    public void drop(Object[] aDroppedObjects) {
	throw new UnsupportedOperationException(
		"This node does not support drop.");
    }

    @Override
    public boolean isSorted() {
	return m_bSorted;
    }

    @Override
    public void setSorted(boolean bSorted) {
	m_bSorted = bSorted;
    }

    @Override
    public boolean isPopulated() {
	return m_bPopulated;
    }

    @Override
    public void setPopulated(boolean bPopulated) {
	m_bPopulated = bPopulated;
    }

    @Override
    public boolean isExpanded() {
	return m_bExpanded;
    }

    @Override
    public void setExpanded(boolean bExpanded) {
	m_bExpanded = bExpanded;
    }

    @Override
    public void expand() {
	// Children are loaded only once, and only when a model is attached, so a node that was never
	// inserted or was disposed stays unpopulated. The flag is set after addChildren returns, so an
	// exception there leaves it false.
	if (!isPopulated() && m_model != null) {
	    m_model.addChildren(this);
	    setPopulated(true);
	}
    }

    @Override
    public void setTreeModel(ITreeModel model) {
	m_model = model;
    }

    @Override
    public void dispose() {
	m_model = null;
	m_bDisposed = true;
    }

    @Override
    public Object clone() {
	// Vector.clone is shallow: the clone gets its own list but shares the child node objects,
	// whose parent is still this node.
	AbstractTreeNode nodeClone = (AbstractTreeNode) super.clone();
	if (children != null) {
	    // super.clone() doesn't copy the children, so copy the list
	    // manually.
	    nodeClone.children = (Vector) children.clone();
	}

	return nodeClone;
    }

    /**
     * Compares the two nodes by name; if this node has no name, falls back
     * to the inherited equality check.
     * 
     * @return true if the two nodes are equal, false otherwise
     */
    @Override
    public boolean equals(ITreeNode node) {
	// Example: two nodes both named "Sales" under different folders compare equal here.
	String sName = getName();
	if (sName != null) {
	    return sName.equals(node.getName());
	} else {
	    return super.equals(node);
	}
    }
}
