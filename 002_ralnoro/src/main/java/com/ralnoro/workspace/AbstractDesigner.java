package com.ralnoro.workspace;

import com.ralnoro.metadata.remote.CMetadata;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.metadata.remote.Tree;
import com.ralnoro.nls.collator.SASCollatorFactory;
import com.ralnoro.plugins.PluginInterface;
import com.ralnoro.visuals.Resources;
import com.ralnoro.workspace.plugins.MultipleNodeInterface;

import java.awt.Component;
import java.awt.Frame;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Enumeration;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.ToolTipManager;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeSelectionModel;

/**
 * Wizard dialog that shows plug-ins in a tree grouped by dotted category paths; the nested tree
 * and node classes are inner classes because they read the static bundle.
 */
public abstract class AbstractDesigner extends WAWizardDialog {

	private static WAdminResource  bundle = WAdminResource.getBundle(AbstractDesigner.class);

	protected WATransitionWizardModel m_wizardModel;
	protected cAbstractDesignerTreeModel m_treeModel;
	protected cAbstractDesignerTree m_tree;
	
	//Help
	public static String DEFAULT_HELP_PRODUCT = "sourcedesigner";

	/**
	 * Constructs a modal <code>AbstractDesigner</code> dialog owned by the
	 * specified frame with the given title.
	 * 
	 * @param owner a parent frame dialog belongs to
	 * @param sTitle a dialog title
	 * @param mdLookIn the metadata object store to use
	 */
	public AbstractDesigner(Frame owner, String sTitle, MdObjectStore mdLookIn)
	{
		super(owner, sTitle, true, mdLookIn);
	}
	/**
	 * This creates the Dialog for importers that do not require a Login.
	 * 
	 * @param owner
	 * @param sTitle
	 */
	public AbstractDesigner(Frame owner, String sTitle)
	{
		super(owner, sTitle, true);
	}

	public class cAbstractDesignerTree extends JTree {
		private static final long serialVersionUID = 1L;

		public cAbstractDesignerTree(cAbstractDesignerTreeModel model) {

			// The model is set here and again at the end; the second call comes after the renderer
			// and the tooltip registration.
			setModel(model);

			DefaultTreeCellRenderer tcr = new cTreeCellRenderer();
			setCellRenderer(tcr);

			getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);

			setShowsRootHandles(true);
			setEditable(false);

			// Needed so node tooltips set by the renderer are actually shown.
			ToolTipManager.sharedInstance().registerComponent(this);

			// Call TreeModel.setModel() once all the node components(icon, tooltip)
			// have been set. JTree only calls getToolTipText or
			// getTreeCellRendererComponent when the node is initially displayed.
			setModel(model);

		}

		public class cTreeCellRenderer extends DefaultTreeCellRenderer {
			private static final long serialVersionUID = 1L;

			public cTreeCellRenderer() {
				setOpenIcon(Resources.getImageIcon(bundle.getString("Common.OpenedTree.image"), 16));
				setClosedIcon(Resources.getImageIcon(bundle.getString("Common.ClosedTree.image"), 16));
				setLeafIcon(bundle.getImageIcon("Common.DefaultLeaf.image"));
			}

			@Override
			public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel,
					boolean expanded, boolean leaf, int row, boolean hasFocus) {
				super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row,
						hasFocus);

				// Verify if it's our custom class otherwise return default
				if (value instanceof cAbstractDesignerTreeNode == false)
					return this;

				// Cast node to our class
				cAbstractDesignerTreeNode node = (cAbstractDesignerTreeNode) value;

				// Set Icon
				Icon icon = node.getIcon();
				if (icon != null) {
					setIcon(icon);
				}

				// Set tooltip
				String sToolTip = node.getToolTip();
				if (sToolTip != null) {
					setToolTipText(sToolTip);
				}

				return this;
			}
		}
	}
	public class cAbstractDesignerRootNode extends cAbstractDesignerTreeNode
	{
		private static final long serialVersionUID = 1L;

		//=========================
		//  Constructors
		//=========================

		public cAbstractDesignerRootNode(String sName, String sToolTip)
		{
			super(sName, sToolTip);

			m_icon = Resources.getImageIcon(bundle.getString("Common.ClosedTree.image"), 16);

		}

	}
	public class cAbstractDesignerFolderNode extends cAbstractDesignerTreeNode {
		private static final long serialVersionUID = 1L;

		public cAbstractDesignerFolderNode(String sName, String sToolTip) {
			super(sName, sToolTip);

			m_icon = Resources.getImageIcon(bundle.getString("Common.ClosedTree.image"), 16);
		}
	}

	public class cAbstractDesignerPluginNode extends cAbstractDesignerTreeNode {
		private static final long serialVersionUID = 1L;

		PluginInterface m_plugin;
		protected boolean		allowsChildren = false;
		protected String m_nodeName;
		protected String m_description;
		protected String m_sToolTip;


		public cAbstractDesignerPluginNode(String name, PluginInterface plugin) {
			super(name, plugin.getDescription());

			m_icon = plugin.getIcon();
			m_sToolTip = plugin.getDescription();
			m_description = plugin.getDescription();
			m_bIsEditable = false;

			m_plugin = plugin;
			m_nodeName = name;
		}

		public cAbstractDesignerPluginNode(String name, PluginInterface plugin, int index) {
			super(name, "");

			m_description=bundle.getString("DBMSImporter.description.txt");
			setToolTip(m_description);
			
			// The index chooses entries from parallel lists of icons and tooltips, so it must be
			// in range for both or a get() throws.
			m_icon = (ImageIcon) ((MultipleNodeInterface) plugin).getIcons().get(index);
			m_sToolTip = (String) ((MultipleNodeInterface) plugin).getToolTips().get(index);
			m_bIsEditable = false;

			m_plugin = plugin;
			m_nodeName = name;
		}

		@Override
		public boolean isLeaf() {
			return true;
		}

		@Override
		public Icon getIcon() {
			return m_icon;
		}

		@Override
		public String getName() {
			return m_plugin.getName();
		}

		public String getNodeName() {
			return m_nodeName;
		}

		public String getDescription() {
			return m_description;
		}

		@Override
		public String getToolTip() {
			return m_sToolTip;
		}

		public PluginInterface getPlugin() {
			return m_plugin;
		}

	}

	public class cAbstractDesignerTreeNode extends DefaultMutableTreeNode {
		private static final long serialVersionUID = 1L;
		protected boolean m_bIsEditable = false;
		protected boolean m_bIsExpanded = false;
		protected boolean m_bHasExpanded = false;
		protected String m_sName;
		protected Icon m_icon;
		protected String m_toolTip;

		public cAbstractDesignerTreeNode(String sName, String sToolTip) {
			super(sName);

			m_sName = sName;
			m_toolTip = sToolTip;

			m_icon = Resources.getImageIcon(bundle.getString("Common.ClosedTree.image"), 16);

		}

		public String getName() {
			return m_sName;
		}

		public Icon getIcon() {
			return m_icon;
		}

		public String getToolTip() {
			return m_toolTip;
		}

		public void setToolTip(String toolTip) {
			m_toolTip = toolTip;
		}

		public boolean hasExpanded() {
			return m_bHasExpanded;
		}

		public void setHasExpanded(boolean bHasExpanded) {
			m_bHasExpanded = bHasExpanded;
		}

		public boolean isExpanded() {
			return m_bIsExpanded;
		}

		public void setIsExpanded(boolean bIsExpanded) {
			m_bIsExpanded = bIsExpanded;
		}

		public boolean isEditable() {
			return m_bIsEditable;
		}

		public void setIsEditable(boolean bIsEditable) {
			m_bIsEditable = bIsEditable;
		}

		public void addChildren() {
			System.out.println("AddChildren: " + m_sName);
		}

		@Override
		public String toString() {
			return m_sName;
		}

		public cAbstractDesignerTreeNode createChild(String sName) {
			return new cAbstractDesignerTreeNode(sName, m_toolTip);
		}
	}

	public class cAbstractDesignerTreeModel extends DefaultTreeModel {
		private static final long serialVersionUID = 1L;

		cAbstractDesignerTreeNode m_nodeRoot;
		private Comparator m_comparator;

		public cAbstractDesignerTreeModel(cAbstractDesignerTreeNode nodeRoot) {
			super(nodeRoot, true);

			m_nodeRoot = nodeRoot;

			// Create Comparator
			m_comparator = SASCollatorFactory.createCollator();

		}

		/**
		 * Inserts the new node among the parent's children, sorted by name.
		 *
		 * @param nodeNew
		 * @param nodeParent
		 */
		public void addChild(cAbstractDesignerTreeNode nodeNew, cAbstractDesignerTreeNode nodeParent) {
			String
				sNew = nodeNew.getName();

			// Retrieve children
			int
			nChildren = nodeParent.getChildCount();

			int
			iChild;
			cAbstractDesignerTreeNode
				nodeChild;

			// Stops at the first child whose name sorts after the new one, so equal names go after
			// the existing ones and the children stay in collator order.
			for (iChild = 0; iChild < nChildren; iChild++) {
				nodeChild = (cAbstractDesignerTreeNode) nodeParent.getChildAt(iChild);

				// See if the new name sorts before the current child
				if (m_comparator.compare(nodeChild.getName(), sNew) > 0)
					break;
			}

			insertNodeInto(nodeNew, nodeParent, iChild);
		}

		/**
		 * Returns the first direct child of nodeTop whose name equals sFQID.
		 *
		 * @param nodeTop
		 * @param sFQID
		 * @return
		 */
		public ArrayList findNodes(cAbstractDesignerTreeNode nodeTop, String sFQID) {
			ArrayList
			alNodes = new ArrayList();
			String
			sFQIDCurr;
			cAbstractDesignerTreeNode
				nodeCurr;
			Enumeration
			enumNodes;

			// Only the direct children of nodeTop are searched, not nodeTop itself or deeper levels.
			enumNodes = nodeTop.children();
			while (enumNodes.hasMoreElements()) {
				nodeCurr = (cAbstractDesignerTreeNode) enumNodes.nextElement();
				sFQIDCurr = nodeCurr.getName();
				if (sFQID.equals(sFQIDCurr)) {
					alNodes.add(nodeCurr);
					// At most one node is returned, so callers only ever read index 0.
					break;
				}
			}

			return alNodes;
		}

		public cAbstractDesignerTreeNode getNodeRoot() {
			return m_nodeRoot;
		}

		@Override
		public boolean isLeaf(Object node) {
			return ((cAbstractDesignerTreeNode) node).isLeaf();
		}

	}

	public void buildTree(cAbstractDesignerTreeModel model, String sCategory,
			cAbstractDesignerTreeNode parentnode, PluginInterface source, boolean fDone, boolean fMultiple) {
		buildTree(model, sCategory, parentnode, source, fDone, fMultiple, 0);
	}

	public void buildTree(cAbstractDesignerTreeModel model, String sCategory,
			cAbstractDesignerTreeNode parentnode, PluginInterface source, boolean fDone, boolean fMultiple, int index) {

		cAbstractDesignerFolderNode
			foldernode;

		String
			sToolTip = "";

		// Takes one dotted segment per call: for "A.B.C" it handles folder A, then recurses with
		// "B.C", then "C", where the leaf is added.
		int iNewIndex = sCategory.indexOf('.');
		String sSubCategory = null;

		if (iNewIndex > -1) {
			sSubCategory = sCategory.substring(0, iNewIndex);
		} else {
			sSubCategory = sCategory;
		}

		if (iNewIndex == -1) {
			String name = sSubCategory;
			// In single mode the last segment is also a folder and the leaf is named after the
			// plug-in; in multiple mode the last segment is the leaf's name.
			if (!fMultiple) {
				if (sSubCategory.length() > 0) {
					ArrayList nodeList = model.findNodes(parentnode, sSubCategory);
					if (nodeList.size() == 0) {
						foldernode = new cAbstractDesignerFolderNode(sSubCategory, parentnode.getToolTip());
						model.addChild(foldernode, parentnode);
						parentnode = foldernode;
					} else {
						// This cast assumes the matching node is a folder node; a plug-in node
						// with the same name would throw ClassCastException.
						parentnode = (cAbstractDesignerFolderNode) nodeList.get(0);
					}
				}
				name = source.getName();
			}
			cAbstractDesignerPluginNode newnode = null;

			if (!fMultiple) {
				newnode = new cAbstractDesignerPluginNode(name, source);
			} else {
				newnode = new cAbstractDesignerPluginNode(name, source, index);
			}

			model.addChild(newnode, parentnode);

			// Only changes the local copy, so callers never see it.
			fDone = true;

			return;
		} else if (fDone) {
			return;
		} else {
			ArrayList nodeList = model.findNodes(parentnode, sSubCategory);
			if (nodeList.size() == 0) {
				foldernode = null;
				try {
					Class cls = source.getClass();
					// The tooltip method is optional and found by reflection; when it is absent
					// the folder inherits its parent's tooltip without logging.
					Method mthd = cls.getMethod("getToolTip", null);
					sToolTip = (String) mthd.invoke(source, null);
					foldernode = new cAbstractDesignerFolderNode(sSubCategory, sToolTip);
				}
				catch (Exception e) {
					if (!(e instanceof NoSuchMethodException)) {
						Workspace.getDefaultLogger().error("", e);							
					}
					foldernode = new cAbstractDesignerFolderNode(sSubCategory, parentnode.getToolTip());
				}
				model.addChild(foldernode, parentnode);
				parentnode = foldernode;
			} else {
				parentnode = (cAbstractDesignerFolderNode) nodeList.get(0);
			}

			String newSubString = sCategory.substring(iNewIndex+1);
			buildTree(model, newSubString, parentnode, source, fDone, fMultiple, index);
		}

	}
	/**
	 * Returns a default group ID for the given repository and role.
	 * The default implementation returns null; designers that need
	 * this functionality override it.
	 *
	 * @param reposToLookIn  The Repository to look in
	 * @param roleToLookFor
	 * @return The default group ID, null if one doesn't exist.
	 */
	public String getDefaultGroupID(CMetadata reposToLookIn,
			String roleToLookFor)
	{
		// we don't have a default implementation, designers that want to use this functionality will override
		return null;
	} // getDefaultGroupID

	/**
	 * Returns a default group object for the given role.
	 * The default implementation returns null.
	 * @param store MdObjectStore to look in
	 * @param reposToLookIn Repository to look in
	 * @param roleToLookFor
	 * @return Group
	 */
	public static Tree getDefaultGroup(MdObjectStore store, CMetadata reposToLookIn,
			String roleToLookFor)
	{
		// we don't have a default implementation, designers that want to use this functionality will override
		return null;
	} // getDefaultGroup
}
