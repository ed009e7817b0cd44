/*
 * A tree node that carries a display name, an optional icon, flags for renaming, deleting,
 * dragging, dropping and child sorting, and a reference to the tree model it belongs to. Name and
 * icon changes are reported to that model so the tree re-sorts or repaints the node. Adding and
 * removing children also goes through the model, so a tree model must be set before setName can
 * notify it or addChild, removeChild or removeChildren can work. Most content hooks, such as
 * metadata, tool tip, popup items, delete and default action, return empty, null or false here.
 */
package com.ralnoro.workspace;

import com.ralnoro.metadata.remote.CMetadata;
import com.ralnoro.workspace.tree.WsTreeModel;

import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * <p>Title: WsTreeNode</p>
 * <p>Description:
 * This is a generic TreeNode that can be used in the workspace.  It supports
 * the bare functionality needed for Workspace-based programming
 * </p>
 */
public class WsTreeNode extends DefaultMutableTreeNode {
	private static final long serialVersionUID = 1L;
	
	private static WAdminResource bundle = WAdminResource.getBundle(WsTreeNode.class);


	protected boolean m_bDropTarget = false;
	protected boolean m_bDragSource = true;
	private Object m_oDrag;

	protected boolean m_bRenameable = false;
	protected boolean m_bDeleteable = false;

	protected boolean m_bIsExpanded = false;			// shows whether or not it is actually expanded
	protected boolean m_bHasExpanded = false;			// shows whether or not it has been expanded once
	protected String m_sName;
	/**
	 * m_Model and m_mdlTree usually hold the same object; m_Model is only the WorkspaceTreeModel
	 * view of it.
	 */
	protected WorkspaceTreeModel m_Model;
	private WsTreeModel m_mdlTree;
	protected boolean m_bSorted = true;
	protected Icon m_icon;
	public WsTreeNode(String sName) {
		this(sName, null);
	}

	public WsTreeNode(String sName, Icon icon) {
		super(sName);
		m_icon = icon;
		m_sName = sName;
	}

	public void setModel(WorkspaceTreeModel model) {
		m_Model = model;

		m_mdlTree = model;
	}

	public WorkspaceTreeModel getModel() {
		return m_Model;
	}

	/**
	 * A plain WsTreeModel that is not a WorkspaceTreeModel updates only m_mdlTree, so m_Model
	 * keeps its previous value; null clears both.
	 */
	public void setTreeModel(WsTreeModel mdl) {
		m_mdlTree = mdl;

		if (mdl == null || mdl instanceof WorkspaceTreeModel)
			m_Model = (WorkspaceTreeModel)mdl;
	}

	public WsTreeModel getTreeModel() {
		return m_mdlTree;
	}

	public String getName() {
		return m_sName;
	}

	public void updateName(String sName) {
		setName(sName);
	}

	public void rename(String sName) {
		updateName(sName);
	}

	/**
	 * The name is trimmed before the check, so "   " counts as empty, shows the error message and
	 * returns false; a null name throws from trim.
	 */
	public boolean isValidName(String sName) {
		if (sName.trim().length() == 0) {
			MessageUtil.displayMessage(bundle.getString("WsTreeNode.Error.NoName.txt"), JOptionPane.ERROR_MESSAGE);
			return false;
		}

		return true;
	}

	/**
	 * The name is stored even when no model is set. With a model, the parent must be a WsTreeNode
	 * and must not be null. A sorted parent asks the model to move this child to its new place;
	 * otherwise only the node is redrawn. toString returns m_sName, so the new name is what the
	 * tree shows.
	 */
	public void setName(String sName) {
		if (m_sName.equals(sName))
			return;
		m_sName = sName;

		if (m_mdlTree == null)
			return;

		WsTreeNode nodeParent = (WsTreeNode)getParent();
		if (nodeParent.isSorted()) {
			m_mdlTree.resortChild(this);
		} else {
			m_mdlTree.nodeChanged(this);
		}
	}

	public void addPopupMenuItems(JPopupMenu mnuPopup) {
	}

	public Icon getIcon(boolean bExpanded) {
		return getIcon();
	}

	public Icon getIcon() {
		return m_icon;
	}

	public void setIcon(Icon icon) {
		m_icon = icon;
		if (m_mdlTree != null)
			m_mdlTree.nodeChanged(this);
	}

	public String getToolTip() {
		return null;
	}

	public CMetadata getMetadata() {
		return null;
	}

	public void updateMetadata(CMetadata oMetadata) {

	}

	public String getFQID() {
		return null;
	}

	public void setDragObject(Object oDrag) {
		m_oDrag = oDrag;
	}

	public Object getDragObject() {
		return m_oDrag;
	}

	public boolean hasExpanded() {
		return m_bHasExpanded;
	}

	public void setHasExpanded(boolean bHasExpanded) {
		m_bHasExpanded = bHasExpanded;
	}

	/**
	 * Children are loaded lazily, once: the first call runs addChildren and sets the flag. Later
	 * calls do nothing until setHasExpanded(false) is called.
	 */
	public void expand() {
		if (!hasExpanded()) {
			addChildren();
			setHasExpanded(true);
		}
	}

	public boolean isExpanded() {
		return m_bIsExpanded;
	}

	public void setIsExpanded(boolean bIsExpanded) {
		m_bIsExpanded = bIsExpanded;
	}

	/**
	 * Returns true only when both the rename and delete flags are set, whereas setIsEditable sets
	 * both flags together.
	 */
	public boolean isEditable() {
		return (m_bDeleteable && m_bRenameable);
	}

	public void setIsEditable(boolean bIsEditable) {
		m_bRenameable = bIsEditable;
		m_bDeleteable = bIsEditable;
	}

	public boolean isDeleteable() {
		return m_bDeleteable;
	}

	/**
	 * isReallyDeleteable, isReallyDestroyable and isReallyCMDeleteable all return the same flag as
	 * isDeleteable.
	 */
	public boolean isReallyDeleteable() {
		return m_bDeleteable;
	}

	public boolean isReallyDestroyable() {
		return m_bDeleteable;
	}

	public boolean isReallyCMDeleteable() {
		return m_bDeleteable;
	}

	public void setDeleteable(boolean bDeleteable) {
		m_bDeleteable = bDeleteable;
	}

	public boolean isRenameable() {
		return m_bRenameable;
	}

	public void setRenameable(boolean bRenameable) {
		m_bRenameable = bRenameable;
	}

	public boolean isDropTarget() {
		return m_bDropTarget;
	}

	public boolean isDropTarget(DropTargetDragEvent e) {
		return m_bDropTarget;
	}

	public boolean isDropTarget(DropTargetDropEvent e) {
		return m_bDropTarget;
	}

	public void setDropTarget(boolean bDropTarget) {
		m_bDropTarget = bDropTarget;
	}

	public void drop(DropTargetDropEvent e) {
		Workspace.getDefaultLogger().debug("dropped on " + m_sName);
	}

	public boolean isDragSource() {
		return m_bDragSource;
	}

	public void setDragSource(boolean bDragSource) {
		m_bDragSource = bDragSource;
	}

	public void setSorted(boolean bSorted) {
		m_bSorted = bSorted;
	}

	public boolean isSorted() {
		return m_bSorted;
	}

	/**
	 * The default adds no children and only prints the name to standard output.
	 */
	public void addChildren() {
		System.out.println("AddChildren: " + m_sName);
	}

	public void removeChildren() {
		m_mdlTree.removeAllChildren(this);
	}

	/**
	 * This overloads rather than overrides Object.equals. Calls typed as Object still compare
	 * identity; this version compares names only.
	 */
	public boolean equals(WsTreeNode node) {
		return this.m_sName.equals(node.m_sName);
	}

	public void updateWorkspaceUIComponents(boolean bActive) {
	}

	public JPopupMenu getPopupMenu(WAdminResource aBundle) {
		return new JPopupMenu();
	}

	public void doDefaultAction() {

	}

	public void delete() {

	}

	public String toString() {
		return m_sName;
	}

	public boolean isValidAncestorFor(CMetadata oMetadata) {
		return false;
	}

	public boolean isValidParentFor(CMetadata oMetadata) {
		return false;
	}

	public void addChild(WsTreeNode nodeChild) {
		m_mdlTree.addChild(nodeChild, this);
	}

	public WsTreeNode createChild(CMetadata oMetadata) {
		return new WsDataTreeNode(oMetadata);
	}

	public WsTreeNode createChild(String sName) {
		return new WsTreeNode(sName);
	}

	public void removeChild(WsTreeNode nodeChild) {
		m_mdlTree.removeChild(nodeChild);
	}
	/**
	 * DefaultMutableTreeNode.clone returns a node with no parent or children. The clone then gets
	 * its own copy of the child Vector holding the same child nodes, and those children still name
	 * this node as their parent.
	 */
	public Object clone() {
		WsTreeNode nodeClone = (WsTreeNode)super.clone();

		if(children!=null) {
			nodeClone.children = (Vector)children.clone();
		}

		return nodeClone;
	}
}
