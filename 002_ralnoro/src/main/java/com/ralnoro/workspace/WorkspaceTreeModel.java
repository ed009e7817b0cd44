package com.ralnoro.workspace;

import com.ralnoro.metadata.remote.CMetadata;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.Tree;
import com.ralnoro.workspace.tree.WsTreeModel;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Enumeration;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Tree model of the workspace tree: workspace nodes found by the metadata object they show.
 */
public class WorkspaceTreeModel extends WsTreeModel {
	private static final long serialVersionUID = 1L;

	/**
	 * True from construction; dispose clears it before removing the nodes.
	 */
	protected boolean m_bListenForChanges = true;

	public WorkspaceTreeModel(WsTreeNode nodeRoot) {
		super(nodeRoot);
	}

	public void setListenForChanges(boolean bListenForChanges) {
		m_bListenForChanges = bListenForChanges;
	}

	public boolean isListenForChanges() {
		return m_bListenForChanges;
	}

	/** Every node (below the root, in tree order) showing the object with the object's FQID. */
	public ArrayList findNodes(CMetadata mdo) throws MdException, RemoteException {
		ArrayList alNodes = new ArrayList();
		// A null FQID matches no node, so the list is then empty. Nodes that are not WsTreeNodes
		// are skipped.
		String sFQID = mdo.getFQID();
		for (Enumeration e = ((DefaultMutableTreeNode) getRoot()).preorderEnumeration(); e.hasMoreElements();) {
			Object node = e.nextElement();
			if (node instanceof WsTreeNode && sFQID != null && sFQID.equals(((WsTreeNode) node).getFQID()))
				alNodes.add(node);
		}
		return alNodes;
	}

	/** The first node showing the object, or null. */
	public WsTreeNode find(CMetadata mdo) throws MdException, RemoteException {
		ArrayList alNodes = findNodes(mdo);
		return alNodes.isEmpty() ? null : (WsTreeNode) alNodes.get(0);
	}

	public WsTreeNode getNodebyNameAndFQID(String sName, String sFQID) {
		for (Enumeration e = ((DefaultMutableTreeNode) getRoot()).preorderEnumeration(); e.hasMoreElements();) {
			Object o = e.nextElement();
			if (o instanceof WsTreeNode) {
				WsTreeNode node = (WsTreeNode) o;
				// A null name matches any name, but a null FQID matches nothing.
				if (sFQID != null && sFQID.equals(node.getFQID()) && (sName == null || sName.equals(node.getName())))
					return node;
			}
		}
		return null;
	}

	/** The repositories are the root's children; this gives the first, or null. */
	public WsTreeNode getFirstRepository() {
		DefaultMutableTreeNode nodeRoot = (DefaultMutableTreeNode) getRoot();
		// The cast assumes every child of the root is a WsTreeNode.
		return nodeRoot.getChildCount() == 0 ? null : (WsTreeNode) nodeRoot.getChildAt(0);
	}

	/** The first node (in tree order) showing a folder whose tree type is the role, or null. */
	public WsTreeNode getTreeNodebyRole(String sRole) throws MdException, RemoteException {
		for (Enumeration e = ((DefaultMutableTreeNode) getRoot()).preorderEnumeration(); e.hasMoreElements();) {
			Object o = e.nextElement();
			// sRole must not be null. Only folders (Tree metadata) are tested, and the tree type
			// is compared without case.
			if (o instanceof WsTreeNode && ((WsTreeNode) o).getMetadata() instanceof Tree
					&& sRole.equalsIgnoreCase(((Tree) ((WsTreeNode) o).getMetadata()).getTreeType()))
				return (WsTreeNode) o;
		}
		return null;
	}

	/** Detaches the nodes from this model. */
	public void dispose() {
		// Listening is switched off before the children are removed, not after.
		m_bListenForChanges = false;
		WsTreeNode nodeRoot = (WsTreeNode) getRoot();
		removeAllChildren(nodeRoot);
		// Unlinks the root from this model too, so the root no longer refers back to it.
		nodeRoot.setTreeModel(null);
	}
}
