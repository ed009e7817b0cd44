/*
 * Shows one remote metadata object as a node in the workspace tree, and builds and refreshes its
 * children from an OMI template. The constructor caches the object's name, type and FQID.
 * getAssociations wraps the template in a request keyed by that type and FQID, sends it to the
 * metadata server, and flattens the reply into a list that alternates association name and list of
 * objects. addChildren turns that list into one association node per name with one data node per
 * object. updateMetadata reuses the list to reconcile existing children by FQID. Rename, delete
 * and properties go through the metadata factory and report errors in the UI instead of throwing
 * them.
 */
package com.ralnoro.workspace;

import com.ralnoro.metadata.remote.CMetadata;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.MdFactory;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.metadata.remote.Root;
import com.ralnoro.plugins.PluginLoader;
import com.ralnoro.workspace.metadata.WsMetadataUtil;
import com.ralnoro.workspace.plugins.MetadataVisualsPluginInterface;

import java.awt.event.ActionEvent;
import java.rmi.RemoteException;
import java.util.ArrayList;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class WsDataTreeNode extends WsTreeNode {
	private static final long serialVersionUID = 1L;

	private static WAdminResource bundle = WAdminResource
			.getBundle(WsDataTreeNode.class);

	/**
	 * A null template means the node has no children; setTemplate keeps allowsChildren in step
	 * with it.
	 */
	protected String m_sTemplate;
	/**
	 * View class names for onProperties are formed from this prefix, the object type and this
	 * postfix.
	 */
	protected String m_sViewPrefix;
	protected String m_sViewPostfix;
	protected WsAbstractAction m_actProperties;
	protected CMetadata m_oMetadata;
	private String m_sType;
	private String m_sFQID;
	/**
	 * When this is set, onProperties opens this class directly and skips the naming lookup.
	 */
	private Class m_clsPropertiewView;

	/**
	 * A RemoteException while reading name, type or FQID is only printed, so the cached type and
	 * FQID can stay null while the node is still built.
	 */
	public WsDataTreeNode(CMetadata oMetadata) {
		super("");
		try {
			m_sName = oMetadata.getName();
			m_sType = oMetadata.getCMetadataType();
			m_sFQID = oMetadata.getFQID();
		} catch (RemoteException ex) {
			ex.printStackTrace();
		}
		m_oMetadata = oMetadata;
		m_sTemplate = null; /* no children by default */
		this.setRenameable(true);
		this.setDeleteable(true);
		this.setDragObject(oMetadata);
		this.setIcon(WAdminResource.getTypeIcon(oMetadata, false));

		/* search for views in our package */
		String sClass = this.getClass().getName();
		// Keeps the package name including the trailing dot, so a node class in com.ralnoro.workspace
		// looks for views named com.ralnoro.workspace.<Type>View.
		m_sViewPrefix = sClass.substring(0, sClass.lastIndexOf('.') + 1);
		m_sViewPostfix = "View";

		// Called from the constructor, so an override in a subclass runs before that subclass's
		// own field initializers.
		m_actProperties = createPropertiesAction();

	}

	public void setTemplate(String sTemplate) {
		m_sTemplate = sTemplate;
		setAllowsChildren(m_sTemplate != null);
	}

	public String getTemplate() {
		return m_sTemplate;
	}

	public void setPropertiesViewClass(Class clsPropertiesView) {
		m_clsPropertiewView = clsPropertiesView;
	}

	public Class getPropertiesViewClass() {
		return m_clsPropertiewView;
	}

	public String getToolTip() {
		try {
			return (m_oMetadata.getCMetadataType() + ", FQID:" + m_oMetadata
					.getFQID());
		} catch (RemoteException ex) {
			Workspace.handleRemoteException(ex);
			return null;
		}
	}

	/**
	 * Loads a full Root detail into a fresh object store, renames it, stamps modified-by and
	 * writes everything back. It does not change the name on m_oMetadata or on this node;
	 * updateMetadata does that when the new state comes in. Nothing is written if the name is
	 * unchanged.
	 */
	public void updateName(String sName) {
		try {
			if (m_oMetadata.getName().equals(sName))
				return;

			MdFactory factory = Workspace.getWorkspace().getMdObjectFactory();
			MdObjectStore store = factory.createObjectStore();
			try {
				Root oDetail = (Root) factory.createComplexMetadataObject(
						store, m_oMetadata.getName(),
						m_oMetadata.getCMetadataType(), m_oMetadata.getId());
				oDetail.setName(sName);

				WsMetadataUtil.updateModifiedByFor(oDetail);

				oDetail.updateMetadataAll();
			} catch (MdException ex) {
				MessageUtil.displayMetadataExceptionMessage(ex, "Writing");
			} finally {
				// Runs on success and on MdException alike, so the store and the factory's detail
				// map are released either way.
				store.dispose();
				factory.dumpDetailHashMap();
			}
		} catch (RemoteException ex) {
			Workspace.handleRemoteException(ex);
		}
	}

	public void rename(String sName) {
		updateName(sName);
	}

	public CMetadata getMetadata() {
		return m_oMetadata;
	}

	/**
	 * The resource key is built from the type, so type "Table" looks up
	 * "RemoveTemplate.Table.notrans.txt". With no such entry only this object is deleted;
	 * otherwise the template is passed along to the multi-object delete.
	 */
	public void delete() {
		try {
			CMetadata object = this.getMetadata();
			WAdminResource metabundle = new WAdminResource(MdFactory.class);
			String sRemoveTemplate = metabundle
					.getRawString("RemoveTemplate." +
							object.getCMetadataType() +
							".notrans.txt");
			if (sRemoveTemplate == null) {
				com.ralnoro.workspace.Workspace.getMdFactory()
						.deleteMetadataObject(object);
			} else {
				com.ralnoro.workspace.Workspace.getMdFactory()
						.deleteMetadataObjects(object, sRemoveTemplate);
			}
		} catch (MdException e) {
			MessageUtil.displayMetadataExceptionMessage(e, "Deleting");
		} catch (RemoteException re) {
			com.ralnoro.workspace.Workspace.handleRemoteException(re);
		}
	}

	/**
	 * Casts m_oMetadata to Root. An equal value returns early so no redundant repaint is fired,
	 * and the model is notified only when the node is attached to one.
	 */
	private void setChangeState(String sChangeState) throws RemoteException {
		Root mdo = (Root) m_oMetadata;
		if (mdo.getChangeState().equals(sChangeState))
			return;

		mdo.setChangeState(sChangeState);
		if (this.getTreeModel() != null) {
			this.getTreeModel().nodeChanged(this);
		}
	}

	private void setLockedBy(String sLockedBy) throws RemoteException {
		Root mdo = (Root) m_oMetadata;
		if (mdo.getLockedBy().equals(sLockedBy))
			return;

		mdo.setLockedBy(sLockedBy);
		if (this.getTreeModel() != null) {
			this.getTreeModel().nodeChanged(this);
		}
	}

	/**
	 * The incoming object must be a Root, because change state and lock owner are read through
	 * that cast.
	 */
	public void updateMetadata(CMetadata oMetadata) {
		try {
			String sName = oMetadata.getName();
			m_oMetadata.setName(sName);
			this.setName(sName);

			setChangeState(((Root) oMetadata).getChangeState());
			setLockedBy(((Root) oMetadata).getLockedBy());

			/*
			 * if this node uses a OMI template and has children (if the node
			 * hasn't been expanded yet, its children may exist on the server
			 * but they don't exist here), look through the node's children for
			 * interesting asssociations and update them
			 */
			if (m_sTemplate == null || !hasExpanded() && children != null)
				return;

			// Reached when a template exists and either the node has expanded or children is null;
			// && binds tighter than ||, so an unexpanded node that already has a children list
			// returns above.
			ArrayList alAssociations = getAssociations();
			int nAssociations = alAssociations.size();
			// Steps by two because even slots hold association names and odd slots hold the
			// matching object lists; only the first child with a matching name is updated.
			for (int iAssociation = 0; iAssociation < nAssociations; iAssociation += 2) {
				String sAssociation = (String) alAssociations
						.get(iAssociation);
				int nChildren = getChildCount();
				for (int iChild = 0; iChild < nChildren; iChild++) {
					WsTreeNode nodeAssociation = (WsTreeNode) getChildAt(iChild);
					if (nodeAssociation.getName().equals(sAssociation)) {
						updateAssociatedObjects(nodeAssociation, (ArrayList) alAssociations
								.get(iAssociation + 1));
						break;
					}
				}
			}
		} catch (RemoteException ex) {
			Workspace.handleRemoteException(ex);
		}
	}

	/*
	 * we are given a subtree to affect and a list of objects that ought to be the
	 * children of the root of that tree - add nodes where objects are new and
	 * remove nodes where objects are missing
	 */
	protected void updateAssociatedObjects(WsTreeNode nodeAssociation,
			ArrayList alObjects) throws RemoteException {
		// Reconciles by FQID. For example, children A and B against objects B and C removes A,
		// keeps B and adds a node for C.
		int nObjects = alObjects.size();

		/* trivial case - no objects */
		if (nObjects == 0) {
			// With no objects the association node is emptied and stops allowing children,
			// mirroring addChildren.
			this.getTreeModel().removeAllChildren(nodeAssociation);
			nodeAssociation.setAllowsChildren(false);
			return;
		}

		/* some objects - make sure node allows them */
		nodeAssociation.setAllowsChildren(true);

		/*
		 * put all children exist in both source list and current tree in a bit vector and record those that ought to be deleted
		 */
		ArrayList alNodesToRemove = new ArrayList();
		// One flag per object; true means no existing child matched it, so a node must be created.
		boolean[] baCreateNodeForObjects = new boolean[nObjects];

		/* assume that source list of objects ought to all have nodes */
		int iObject;
		for (iObject = 0; iObject < nObjects; iObject++) {
			baCreateNodeForObjects[iObject] = true;
		}

		/*
		 * check each child in current subtree, marking it for removal (if we
		 * don't find it in the source set) or for creation (if we do find it in
		 * the source set)
		 */
		int nChildren = nodeAssociation.getChildCount();
		for (int iChild = 0; iChild < nChildren; iChild++) {
			WsTreeNode nodeChild = (WsTreeNode) nodeAssociation.getChildAt(iChild);
			String sChildFQID = nodeChild.getFQID();
			for (iObject = 0; iObject < nObjects; iObject++) {
				// Stops at the first object with the same FQID. With duplicate FQIDs in the list,
				// later copies stay flagged and get nodes of their own.
				if (sChildFQID.equals(((CMetadata) alObjects.get(iObject)).getFQID()))
					break;
			}
			// iObject is below nObjects only if the inner loop broke on a match.
			if (iObject < nObjects) {
				baCreateNodeForObjects[iObject] = false;
			} else {
				alNodesToRemove.add(nodeChild);
			}
		}

		/* delete all nodes marked for deletion */
		nChildren = alNodesToRemove.size();
		for (int iChild = 0; iChild < nChildren; iChild++) {
			this.getTreeModel().removeChild((WsTreeNode) alNodesToRemove.get(iChild));
		}

		/* add all nodes marked for creation */
		for (iObject = 0; iObject < nObjects; iObject++) {
			if (baCreateNodeForObjects[iObject]) {
				WsTreeNode nodeObject = createAssociatedObjectNode((CMetadata) alObjects
						.get(iObject));
				// New nodes are added after the kept ones, so kept children keep their relative
				// order.
				this.getTreeModel().addChild(nodeObject, nodeAssociation);
			}
		}
	}

	public String getFQID() {
		return m_sFQID;
	}

	public String getType() {
		return m_sType;
	}

	/**
	 * The parameter type is WsTreeNode, so this overloads rather than overrides Object.equals;
	 * collections calling equals(Object) do not use it.
	 */
	public boolean equals(WsTreeNode oNode) {
		return m_sFQID.equals(oNode.getFQID());
	}

	/*--- Implementation of WsTreeNode methods ---*/

	public void updateWorkspaceUIComponents(boolean bActive) {
		/* adjust menu/toolbar items */
		m_actProperties.setActive(bActive);

	}

	/**
	 * The properties action is appended after the superclass's items.
	 */
	public JPopupMenu getPopupMenu(WAdminResource bundle) {
		JPopupMenu menuPopup = super.getPopupMenu(bundle);
		menuPopup.add(m_actProperties);

		return menuPopup;
	}

	/**
	 * A separator is added once, before the first item of the first plugin that returns any items,
	 * so nothing is added when no plugin contributes. Items without an icon get the bundle's empty
	 * icon.
	 */
	public void addPluginMenuItems(JPopupMenu menuPopup) {
		PluginLoader pluginLoader = Workspace.getWorkspace().getPluginLoader();
		if (pluginLoader == null)
			return;

		boolean bFirst = true;
		ArrayList alPlugins = pluginLoader.getPlugins(
				"com.ralnoro.workspace.plugins.MetadataVisualsPluginInterface", true);
		int nPlugins = alPlugins.size();
		for (int iPlugin = 0; iPlugin < nPlugins; iPlugin++) {
			MetadataVisualsPluginInterface plugin = (MetadataVisualsPluginInterface) alPlugins
					.get(iPlugin);
			ArrayList alMenuItems = plugin.getMenuItems(m_oMetadata);
			if (alMenuItems == null)
				continue;

			int nMenuItems = alMenuItems.size();
			for (int iMenuItem = 0; iMenuItem < nMenuItems; iMenuItem++) {
				if (bFirst) {
					menuPopup.addSeparator();
					bFirst = false;
				}
				JMenuItem pluginItem = (JMenuItem) alMenuItems.get(iMenuItem);
				if (pluginItem.getIcon() == null) {
					pluginItem.setIcon(bundle.getImageIcon("Common.EmptyIcon.image"));
				}
				menuPopup.add(pluginItem);
			}
		}
	}

	public void doDefaultAction() {
		onProperties();
	}

	/**
	 * A fixed view class gets the cached simple object. Otherwise a complex detail is loaded into
	 * a new store, and the factory looks up a view from the prefix, postfix and this class's class
	 * loader. Returns null after a RemoteException.
	 */
	public WsOMAView onProperties() {
		if (m_clsPropertiewView != null) {
			return WsViewFactory.showView(m_oMetadata, m_clsPropertiewView);
		}

		try {
			MdFactory factory = Workspace.getWorkspace().getMdObjectFactory();
			MdObjectStore store = factory.createObjectStore();
			CMetadata oDetail = factory.createComplexMetadataObject(store, null,
					m_oMetadata.getName(), m_oMetadata.getCMetadataType(),
					m_oMetadata.getId(), null);
			return WsViewFactory.showPropertyView(oDetail, m_sViewPrefix,
					m_sViewPostfix, this.getClass().getClassLoader());
		} catch (RemoteException ex) {
			Workspace.handleRemoteException(ex);
			return null;
		}
	}

	/**
	 * Each association node is added under this node before its objects are added under it; an
	 * empty association is marked as not allowing children.
	 */
	public void addChildren() {
		if (m_sTemplate == null)
			return; /* no OMI template - leave it alone */

		/*
		 * we are told to use an OMI template - find the associated objects and
		 * add them to the tree
		 */
		ArrayList alAssociations = getAssociations();
		int nAssociations = alAssociations.size();
		for (int iAssociation = 0; iAssociation < nAssociations; iAssociation += 2) {
			WsTreeNode nodeAssociation = createAssociationNode((String) alAssociations
					.get(iAssociation));
			this.getTreeModel().addChild(nodeAssociation, this);

			ArrayList alObjects = (ArrayList) alAssociations
					.get(iAssociation + 1);
			int nObjects = alObjects.size();
			if (nObjects == 0) {
				nodeAssociation.setAllowsChildren(false);
			}

			for (int iObject = 0; iObject < nObjects; iObject++) {
				WsTreeNode nodeObject = createAssociatedObjectNode((CMetadata) alObjects
						.get(iObject));
				this.getTreeModel().addChild(nodeObject, nodeAssociation);
			}
		}
	}

	/**
	 * Overridable so subclasses can supply their own node types for associations and objects.
	 */
	protected WsTreeNode createAssociationNode(String sAssociation) {
		return new WsTreeNode(sAssociation);
	}

	protected WsDataTreeNode createAssociatedObjectNode(CMetadata oObject) {
		return new WsDataTreeNode(oObject);
	}

	/**
	 * For type "Table", FQID "A.B" and template "<Columns/>", the request is <Table
	 * ID="A.B"><Columns/></Table>. The reply's first child is read as the object, each of its
	 * children as an association, and each grandchild as an object carrying Id and Name
	 * attributes. Any error yields an empty list, which callers treat as having no associations.
	 */
	protected ArrayList getAssociations() {
		Document doc = null;
		try {
			String sFQID = m_oMetadata.getFQID();
			String sType = m_oMetadata.getCMetadataType();
			String sInXML = "<" + sType + " ID=\"" + sFQID + "\">" + m_sTemplate +
					"</" + sType + ">";
			doc = Workspace.getMdFactory().getOMIUtil().getMetadata(sInXML, 0);
			Node domDataObject = doc.getFirstChild();
			NodeList lAssociations = domDataObject.getChildNodes();

			int nAssociations = lAssociations.getLength();
			// Capacity is doubled because each association takes two slots, its name followed by
			// its object list.
			ArrayList alAssociations = new ArrayList(nAssociations * 2);

			for (int iAssociation = 0; iAssociation < nAssociations; iAssociation++) {
				Node domAssociation = lAssociations.item(iAssociation);
				alAssociations.add(domAssociation.getNodeName());

				NodeList lObjects = domAssociation.getChildNodes();
				int nObjects = lObjects.getLength();
				ArrayList alObjects = new ArrayList(nObjects);
				alAssociations.add(alObjects);

				for (int iObject = 0; iObject < nObjects; iObject++) {
					Node domObject = lObjects.item(iObject);
					String sObjectType = domObject.getNodeName();
					NamedNodeMap mapObject = domObject.getAttributes();
					String sObjectFQID = mapObject.getNamedItem("Id").getNodeValue();
					String sObjectName = mapObject.getNamedItem("Name").getNodeValue();
					// Only name, type and id are known here, so simple objects are built rather
					// than full details.
					CMetadata oObject = Workspace.getMdFactory()
							.createSimpleMetadataObject(sObjectName,
									sObjectType, sObjectFQID);
					alObjects.add(oObject);
				}
			}

			return alAssociations;
		} catch (MdException ex) {
			MessageUtil.displayMetadataExceptionMessage(ex, "Reading");
			return new ArrayList();
		} catch (RemoteException ex) {
			Workspace.handleRemoteException(ex);
			return new ArrayList();
		}
	}

	protected WsAbstractAction createPropertiesAction() {
		return new cPropertiesAction();
	}

	/**
	 * Popup and properties action that opens the same view as the default action.
	 */
	protected class cPropertiesAction extends WsAbstractAction {
		private static final long serialVersionUID = 1L;

		public cPropertiesAction() {
			super(bundle, "Tree.PopupMenu.Properties", true);
			this.setMenuSupportId("properties");
		}

		public void actionPerformed(ActionEvent e) {
			onProperties();
		}
	}
}
