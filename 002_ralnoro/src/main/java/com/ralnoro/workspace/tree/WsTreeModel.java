package com.ralnoro.workspace.tree;

import com.ralnoro.workspace.WsTreeNode;

import java.util.Enumeration;

import javax.swing.tree.DefaultTreeModel;

/**
 * Tree model of workspace nodes. A node added through the model learns the model, and the
 * children of a sorted parent are kept in name order (case-insensitive).
 */
public class WsTreeModel extends DefaultTreeModel {
	private static final long serialVersionUID = 1L;

	public WsTreeModel(WsTreeNode nodeRoot) {
		super(nodeRoot);
		attach(nodeRoot);
	}

	/** Sets this model on the node and its subtree. */
	protected void attach(WsTreeNode node) {
		node.setTreeModel(this);
		for (Enumeration e = node.children(); e.hasMoreElements();) {
			Object child = e.nextElement();
			if (child instanceof WsTreeNode)
				attach((WsTreeNode) child);
		}
	}

	public void addChild(WsTreeNode nodeChild, WsTreeNode nodeParent) {
		// Attach before inserting, so the node and its subtree already know this model when the
		// insert event fires.
		attach(nodeChild);
		insertNodeInto(nodeChild, nodeParent, insertIndex(nodeChild, nodeParent));
	}

	/** Where the child goes: its name order under a sorted parent, else the end. */
	protected int insertIndex(WsTreeNode nodeChild, WsTreeNode nodeParent) {
		int nCount = nodeParent.getChildCount();
		if (!nodeParent.isSorted())
			return nCount;
		// String.valueOf turns a null name into the text "null" instead of throwing.
		String sName = String.valueOf(nodeChild.getName());
		for (int i = 0; i < nCount; i++) {
			WsTreeNode node = (WsTreeNode) nodeParent.getChildAt(i);
			// Strictly less, so a new child goes after existing children whose names are equal
			// ignoring case: adding "B" to A,b,c gives index 2. The identity check skips the node
			// itself if it is still listed.
			if (node != nodeChild && sName.compareToIgnoreCase(String.valueOf(node.getName())) < 0)
				return i;
		}
		return nCount;
	}

	public void removeChild(WsTreeNode nodeChild) {
		if (nodeChild.getParent() != null)
			removeNodeFromParent(nodeChild);
		// The model is cleared even for a node that had no parent.
		nodeChild.setTreeModel(null);
	}

	public void removeAllChildren(WsTreeNode nodeParent) {
		// Removing from the end keeps the indices of the remaining children unchanged.
		while (nodeParent.getChildCount() > 0)
			removeChild((WsTreeNode) nodeParent.getChildAt(nodeParent.getChildCount() - 1));
	}

	/** Moves a renamed child to its place under its sorted parent. */
	public void resortChild(WsTreeNode nodeChild) {
		WsTreeNode nodeParent = (WsTreeNode) nodeChild.getParent();
		if (nodeParent == null)
			return;
		// Remove first, so insertIndex counts the siblings without this node.
		removeNodeFromParent(nodeChild);
		insertNodeInto(nodeChild, nodeParent, insertIndex(nodeChild, nodeParent));
	}
}
