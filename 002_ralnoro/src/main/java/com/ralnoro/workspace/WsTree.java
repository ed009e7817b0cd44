package com.ralnoro.workspace;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * <p>Title: WsTree</p>
 * <p>Description:
 * Tree class.  The same functionality as a JTree, but with added ability
 * to control the presentation.
 * </p>
 */
public class WsTree extends JTree {
	private static final long serialVersionUID = 1L;
	
	private static WAdminResource bundle = WAdminResource.getBundle(WsTree.class);

	private static final String s_sUIClassID = "WsTreeUI";

	protected boolean m_bActive;
	protected boolean m_bPopupMenuEnabled;
	protected boolean m_bDefaultActionEnabled;
	protected WsPopupMenuRequestListener m_lsnrPopupMenuRequest;
	private boolean m_bIconsVisible;
	private boolean m_bExpandControlsVisible;
	private boolean m_bExpandActionEnabled;
	private boolean m_bDraggingEnabled;
	private boolean m_bDrawLines;

	protected WsTreeNode m_nodeActive;

	protected WsAbstractAction m_actDelete;
	protected WsAbstractAction m_actRename;
	protected AbstractAction m_actDefault;
	private AbstractAction m_actUserDefault;

	protected AbstractAction m_actShowPopupMenu;
	/**
	 * Create an empty <code>WsTree</code> to be filled in later.
	 */
	public WsTree() {
		super();
		initialize();
	}

	/**
	 * Create a <code>WsTree</code> using the specific <code>DefaultTreeModel</code>.
	 * @param mdl the model to be used for the <code>WsTree</code>
	 */
	public WsTree(DefaultTreeModel mdl) {
		super(mdl);
		initialize();
	}

	/**
	 * Get the <code>UIClassID</code>
	 * @return the identifier for the UI
	 */
	public String getUIClassID() {
		// The UI class is registered lazily, only when no entry exists, so a look and feel that
		// already maps this ID keeps its own UI delegate.
		if(UIManager.get(s_sUIClassID)==null)
			UIManager.put(s_sUIClassID, WsTreeUI.class.getName());

		return s_sUIClassID;
	}

	/**
	 * Initialize the tree.
	 */
	protected void initialize() {
		// Actions must exist before the action and input maps are filled below, and before
		// setEditable calls updateActions, which dereferences the delete and rename actions.
		createActions();
		// A subclass that overrides createListeners or createActions runs before its own field
		// initializers have executed, since this is called from the superclass constructor.
		createListeners();

		// Build up the input and action map
		// so the delete, rename, default actions, and the popup menu work
		getActionMap().put(m_actDelete, m_actDelete);
		getActionMap().put(m_actRename, m_actRename);
		getActionMap().put(m_actDefault, m_actDefault);
		getActionMap().put(m_actShowPopupMenu, m_actShowPopupMenu);

		// The action objects double as their own map keys, so replacing an action later also
		// requires re-registering it in both maps.
		getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), m_actDelete);
		getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, 0), m_actRename);
		getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), m_actDefault);
		getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_F10, InputEvent.SHIFT_MASK), m_actShowPopupMenu);

		// This override calls updateActions, which needs m_actDelete and m_actRename already
		// created.
		setEditable(true);
		setShowsRootHandles(true);
		setPopupMenuEnabled(true);
		setDefaultActionEnabled(true);
		setIconsVisible(true);
		setExpandControlsVisible(true);
		setExpandActionEnabled(true);
		setDrawLines(true);

		getSelectionModel().setSelectionMode(
			TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);

		// With an empty DefaultTreeModel the root may be null; the selection then stays empty.
		if(getModel().getRoot()!=null)
			setSelectionPath(new TreePath(getModel().getRoot()));
	}

	/**
	 * Set whether the tree is editable.  Editable trees allow users to
	 * change certain parts.  What parts exactly are editable is different
	 * for specific nodes in the tree.
	 * @param bEditable true if editable, false otherwise
	 */
	public void setEditable(boolean bEditable) {
		super.setEditable(bEditable);
		updateActions();
	}

	/**
	 * Set the <code>WsTreeNode</code> that is in context.  Useful for
	 * updating actions that are enabled based on the active node.
	 * @param nodeActive the node that is active
	 */
	public void setActiveNode(WsTreeNode nodeActive) {
		// The previous node is told it is inactive before the new one is stored, so at most one
		// node at a time reflects the tree's active state.
		if (m_nodeActive != null)
			m_nodeActive.updateWorkspaceUIComponents(false);

		m_nodeActive = nodeActive;

		if (m_nodeActive != null)
			m_nodeActive.updateWorkspaceUIComponents(m_bActive);
	}

	/**
	 * Get the <code>WsTreeNode</code> that is in context.
	 * @return the active node for this tree
	 */

	public WsTreeNode getActiveNode() {
		return m_nodeActive;
	}

	/**
	 * Enable the popup menu on this page.  Certain pages do not want to support
	 * a popup menu.
	 * @param bEnabled whether the popup menu should be shown
	 */

	public void setPopupMenuEnabled(boolean bEnabled) {
		m_bPopupMenuEnabled = bEnabled;
	}

	/**
	 * Is the popup menu for this tree enabled.
	 * @return true if the popup menu is enabled, false otherwise
	 */
	public boolean isPopupMenuEnabled() {
		return m_bPopupMenuEnabled;
	}

	/**
	 * Set the default action for this tree.  The default action is the keyboard
	 * equivalent to a double click.
	 * @param actDefault the user default action
	 */
	public void setUserDefaultAction(AbstractAction actDefault) {
		m_actUserDefault = actDefault;
	}

	/**
	 * Get the default action for this tree.
	 * @return the user default action
	 */
	public AbstractAction getUserDefaultAction() {
		return m_actUserDefault;
	}

	/**
	 * Set whether the icons should be drawn for each node
	 * @param bIconsVisible whether the icons should be visible
	 */
	public void setIconsVisible(boolean bIconsVisible) {
		m_bIconsVisible = bIconsVisible;
		invalidate();
		repaint();
	}

	/**
	 * Are the icons shown for each node?
	 * @return true if the icons are visible, false otherwise
	 */
	public boolean areIconsVisible() {
		return m_bIconsVisible;
	}

	/**
	 * Set whether the +/- controls should be drawn for each node
	 * @param bExpandControlsVisible whether the controls should be visible
	 */
	public void setExpandControlsVisible(boolean bExpandControlsVisible) {
		m_bExpandControlsVisible = bExpandControlsVisible;
		invalidate();
		repaint();
	}

	/**
	 * Are the expansion controls (+/-) shown for each node?
	 * @return true if the controls are visible, false otherwise
	 */
	public boolean areExpandControlsVisible() {
		return m_bExpandControlsVisible;
	}

	/**
	 * Are expand actions enabled for the tree?  If enabled,
	 * the tree will expand on a default action (e.g. double click).
	 * If the node is a leaf, and no expansion will happen,
	 * the default action will operate.
	 * @param bEnabled true if expand actions are enabled, false otherwise
	 */
	public void setExpandActionEnabled(boolean bEnabled) {
		m_bExpandActionEnabled = bEnabled;
	}

	/**
	 * Are expand actions enabled.
	 * @return true if expand actions are enabled, fasle otherwise
	 */
	public boolean isExpandActionEnabled() {
		return m_bExpandActionEnabled;
	}

	/**
	 * Set the listener that should be used to show the popup menu.  If there
	 * is a popup menu present, the listener that will be called when the
	 * popup menu is requested.
	 * @param lsnrPopupMenuRequest the listener to use
	 */
	public void setPopupMenuRequestListener(WsPopupMenuRequestListener lsnrPopupMenuRequest) {
		m_lsnrPopupMenuRequest = lsnrPopupMenuRequest;
	}

	/**
	 * Get the listener that will be called when the popup menu is requested.
	 * @return the popup menu request listener to call
	 */
	public WsPopupMenuRequestListener getPopupMenuRequestListener() {
		return m_lsnrPopupMenuRequest;
	}

	/**
	 * Set whether to show the default action.  If enabled, the default action
	 * is called on the selected node, when the ENTER key is pressed, or
	 * the user double clicks the node.
	 * @param bEnabled whether the default action should be called
	 */
	public void setDefaultActionEnabled(boolean bEnabled) {
		m_bDefaultActionEnabled = bEnabled;
	}

	/**
	 * Is the default action enabled?
	 * @return true if the default action is enabled, false otherwise
	 */
	public boolean isDefaultActionEnabled() {
		return m_bDefaultActionEnabled;
	}

	/**
	 * Set whether drag and drop should be allowed on this tree.
	 * @param bEnabled whether drag and drop is allowed
	 */
	public void setDraggingEnabled(boolean bEnabled) {
		m_bDraggingEnabled = bEnabled;
	}

	/**
	 * Is drag and drop allowed on this tree.
	 * @return true if the drag and drop is enabled, false otherwise
	 */

	public boolean isDraggingEnabled() {
		return m_bDraggingEnabled;
	}

	/**
	 * Set whether lines should be drawn connecting the child items to
	 * the parent items in the tree, or whether line indentation is sufficient.
	 * @param bDraw true if lines should be drawn, false otherwise
	 */
	public void setDrawLines(boolean bDraw) {
		m_bDrawLines = bDraw;
	}

	/**
	 * Should lines be drawn connecting the child items to the parent items?
	 * @return true if lines should be drawn, false if indentation is sufficient
	 */
	public boolean isDrawLines() {
		return m_bDrawLines;
	}

	/**
	 * Expand all the nodes in the tree.
	 */
	public void expand() {
		expand((TreeNode)getModel().getRoot());
	}

	/**
	 * Expand a specific node in the tree.
	 * @param node specifies the node to expand
	 */
	public void expand(TreeNode node) {
		// Leaves are skipped because JTree cannot expand a path that ends at a leaf.
		if (node.isLeaf())
			return;

		// Assumes the model is a DefaultTreeModel; another model type throws ClassCastException
		// here.
		TreeNode[] aNodes = ((DefaultTreeModel)getModel()).getPathToRoot(node);
								
		expandPath(new TreePath(aNodes));

		// Recursion is depth-first over every descendant, so a deep or very large tree expands all
		// of it at once.
		for(int iChild=0; iChild<node.getChildCount(); iChild++)
			expand(node.getChildAt(iChild));
	}

	/**
	 * Set the specified node as the selected node in the tree.
	 * @param nodeSelected the new selected node
	 */
	public void setSelectedNode(WsTreeNode nodeSelected) {
		if(nodeSelected==null) {
			clearSelection();
		} else {
			TreeNode[] aNodes = nodeSelected.getPath();
			TreePath path = new TreePath(aNodes);

			setSelectionPath(path);
		}
	}

	/**
	 * Get the selected node in the tree.
	 * @return the selected node, or null if nothing is selected
	 */
	public WsTreeNode getSelectedNode() {
		TreePath path = getSelectionPath();

		// With several paths selected, only the first one is considered.
		if(path!=null)
			return (WsTreeNode)path.getLastPathComponent();
			
		return null;
	}

	/**
	 * Set the array of selected nodes in the tree.
	 * @param aSelectedNodes the array of selected nodes
	 */
	public void setSelectedNodes(WsTreeNode[] aSelectedNodes) {
		// A null array throws NullPointerException; an empty array clears the selection.
		TreePath [] aSelectedPaths = new TreePath[aSelectedNodes.length];

		for(int iPath=0; iPath<aSelectedPaths.length; iPath++)
			aSelectedPaths[iPath] = new TreePath(aSelectedNodes[iPath].getPath());

		setSelectionPaths(aSelectedPaths);
	}

	/**
	 * Get the array of selected nodes in the tree.
	 * @return the array of nodes that are selected
	 */
	public WsTreeNode[] getSelectedNodes() {
		TreePath [] aPaths = getSelectionPaths();

		// An empty array is returned instead of null, so callers can loop without a null check.
		if(aPaths==null)
			return new WsTreeNode[0];

		WsTreeNode [] aNodes = new WsTreeNode[aPaths.length];
		
		for(int iPath=0; iPath<aPaths.length; iPath++)
				aNodes[iPath] = (WsTreeNode)aPaths[iPath].getLastPathComponent();
			
		return aNodes;
	}

	/**
	 * Show the popup menu that is appropriate for the menu, based
	 * on the mouse location in the event.
	 * @param e the mouse event
	 */
	public void showPopupMenu(MouseEvent e) {
		// Both the enabled flag and a non-null listener are required; otherwise the request is
		// ignored silently.
		if(m_bPopupMenuEnabled && m_lsnrPopupMenuRequest!=null)
			m_lsnrPopupMenuRequest.popupMenuRequested(e);
	}

	/**
	 * Add menu items to the specified popup menu.
	 * @param mnuPopup the popup menu
	 */
	protected void addPopupMenuItems(JPopupMenu mnuPopup) {
		if(isEditable())
		{
			// A separator is added only when the node already contributed items, so the menu never
			// starts with a separator.
			if(mnuPopup.getComponentCount()!=0)
				mnuPopup.addSeparator();

			mnuPopup.add(m_actRename);
			mnuPopup.add(m_actDelete);
		}
	}

	// ------------------------------------------------------------------------

	//------------------ Popup Menu Request Listener Code ---------------------

	// ------------------------------------------------------------------------

	/**
	 * Create the listeners that are used by the tree, by default, this
	 * is only the popup menu request listener.
	 */
	protected void createListeners() {
		setPopupMenuRequestListener(createDefaultPopupMenuRequestListener());
	}

	/**
	 * Create the default listener that will popup up the menu.  In this case,
	 * the active tree node will simply be asked to add any menu items it wants.
	 * Then, the popup menu for the tree will be asked to add any menu items it
	 * wants.  The coordinates specified in the mouse event will be the
	 * coordinates used to popup the menu.
	 * @return the listener that will be called when the popup menu is requested
	 */
	protected WsPopupMenuRequestListener createDefaultPopupMenuRequestListener() {
		return new cDefaultPopupMenuRequestListener();
	}

	/**
	 * <p>Title: cDefaultPopupMenuRequestListener</p>
	 * <p>Description:
	 * Default popup menu request listener that will query the tree for popup
	 * contents, and will show the menu if it has any items.
	 * </p>
	 */
	protected class cDefaultPopupMenuRequestListener implements WsPopupMenuRequestListener {
		/**
		 * Construct and show the popup menu for the tree, based on the coordinates
		 * specified in the mouse event.
		 * @param e the mouse event that is requesting a popup menu
		 */
		public void popupMenuRequested(MouseEvent e) {
			JPopupMenu mnuPopup = new JPopupMenu();

			WsTreeNode nodeActive = getActiveNode();

			// Node items come first and the tree's rename and delete items are appended after
			// them.
			if(nodeActive!=null)
				nodeActive.addPopupMenuItems(mnuPopup);

			addPopupMenuItems(mnuPopup);

			// An empty menu is never shown.
			if(mnuPopup.getComponentCount()!=0)
				mnuPopup.show((Component)e.getSource(), e.getX(), e.getY());
		}
	}

	/**
	 * Update the actions, specifically the editable actions
	 */
	public void updateActions() {
		boolean bDelete = true;

		WsTreeNode[] aNodes = getSelectedNodes();
		
		// Delete stays enabled for an empty selection, because the loop never clears bDelete; only
		// rename requires exactly one node.
		for(int iNode=0; iNode<aNodes.length; iNode++) {
			if(!aNodes[iNode].isDeleteable()) {
				bDelete = false;
				break;
			}
		}

		// For example, two renameable nodes selected gives false, since rename applies to a single
		// node.
		boolean bRename = (aNodes.length==1 && aNodes[0].isRenameable());

		m_actDelete.setEnabled(isEditable() && bDelete);
		m_actRename.setEnabled(isEditable() && bRename);
	}

	/**
	 * Create the actions for the tree.
	 */
	protected void createActions() {
		m_actDelete = createDeleteAction();
		m_actRename = createRenameAction();
		m_actDefault = createDefaultAction();
		m_actShowPopupMenu = createShowPopupMenuAction();
	}

	/**
	 * Update action states based on the active state of the workspace.  If the
	 * workspace is not active, all actions should be inactivated.
	 * @param bActive whether the workspace is active
	 */
	public void updateWorkspaceUIComponents(boolean bActive) {
		m_bActive = bActive;

		// Forwarding keeps the active node in step with the tree, matching what setActiveNode does
		// on a change.
		if (m_nodeActive != null)
			m_nodeActive.updateWorkspaceUIComponents(bActive);

		m_actDelete.setActive(bActive);
		m_actRename.setActive(bActive);
	}

	/**
	 * Create the action that users can use to delete.
	 * @return the action used to delete
	 */
	protected WsAbstractAction createDeleteAction() {
		return new cDeleteAction();
	}

	/**
	 * Create the action that is used to rename a node.
	 * @return the action used to rename a node
	 */
	protected WsAbstractAction createRenameAction() {
		return new cRenameAction();
	}

	/**
	 * Create the action that is used by default, as in a keyboard equivalent
	 * of a double-click on the mouse button.  Users can override this
	 * functionality to say that nothing should happen.
	 * @return the action that gets called on the default
	 */
	protected AbstractAction createDefaultAction() {
		return new cDefaultAction();
	}

	/**
	 * Create the action that is used to show the popup menu, if one is present
	 * and a keystroke is used to show the menu, rather than a right mouse
	 * button click.
	 * @return the action used to show the popup menu
	 */
	protected AbstractAction createShowPopupMenuAction() {
		return new cShowPopupMenuAction();
	}

	/**
	 * <p>Title: cDeleteAction</p>
	 * <p>Description:
	 * cDeleteAction implement the action that WorkspaceTree will use to delete a node.
	 *    This implementation does nothing.  Subclasses
	 *    may override this action as they see fit for doing the delete
	 * </p>
	 */
	protected class cDeleteAction extends WsAbstractAction {
		private static final long serialVersionUID = 1L;

		public cDeleteAction() {
			super(bundle, "Tree.PopupMenu.Delete", true);
			setMenuSupportId("delete");
		}

		/**
		 * Does nothing; subclasses delete the selected nodes.
		 * @param e the event generating the delete
		 */
		public void actionPerformed(ActionEvent e) {
		}
	}

	/**
	 * <p>Title: cRenameAction</p>
	 * <p>Description:
	 * cRenameAction implement the action that WorkspaceTree will use to rename a node.
	 *    This implemenation does nothing.  Subclasses that want to do something
	 *    when the rename action occurs should subclass this object, and
	 *    optionally call this implementation as well.
	 * </p>
	 */
	protected class cRenameAction extends WsAbstractAction {
		private static final long serialVersionUID = 1L;

		public cRenameAction() {
			super(bundle, "Tree.PopupMenu.Rename");
			setMenuSupportId("rename");
		}

		/**
		 * Does nothing; subclasses start the edit for the selected node.
		 * @param e the event initiating the edit
		 */

		public void actionPerformed(ActionEvent e) {
		}
	}

	/**
	 * <p>Title: cDefaultAction</p>
	 * <p>Description:
	 * Specifies the AbstractAction that will occur for a default action.  The
	 * class inspects if there is a default action registered for the tree,
	 * and if so, it grants control to the user to do what they deem appropriate
	 * </p>
	 */
	protected class cDefaultAction extends AbstractAction {
		private static final long serialVersionUID = 1L;

		/**
		 * Take action for the tree.
		 * @param e the event that occurred
		 */
		public void actionPerformed(ActionEvent e) {
			WsTreeNode[] aNodes = getSelectedNodes();

			// Multiple or empty selections do nothing, so Enter never acts on several nodes at
			// once.
			if(aNodes.length==1) {
				if(isExpandActionEnabled()) {
					TreePath path = getSelectionPath();

					// Toggles expansion; for a leaf this has no visible effect, and the leaf
					// branch below runs.
					if(isExpanded(path))
						collapsePath(getSelectionPath());
					else
						expandPath(getSelectionPath());
				}

				if(aNodes[0].isLeaf()) {
					// A user default action takes precedence; when it is set, the node's own
					// doDefaultAction is never called, even if that action is disabled.
					if(m_actUserDefault!=null) {
						if(m_actUserDefault.isEnabled())
							m_actUserDefault.actionPerformed(e);
					} else if(isDefaultActionEnabled()) { 
						aNodes[0].doDefaultAction();
					}
				}
			}
		}
	}

	/**
	 * Action that displays the popup menu for the tree.  This action
	 * occurs when the user presses a keystroke, other than the
	 * context menu key (to mimic a right-click).
	 */
	protected class cShowPopupMenuAction extends AbstractAction {
		private static final long serialVersionUID = 1L;

		public cShowPopupMenuAction() {
		}

		/**
		 * Show the popup menu for the node.
		 * @param e the event causing the request
		 */
		public void actionPerformed(ActionEvent e) {
			// Uses the lead selection so the menu appears at the node that has keyboard focus.
			Rectangle rcBounds = getPathBounds(getLeadSelectionPath());

			// nothing selected, so there is no place to show the menu
			if(rcBounds==null)
				return;

			Point pt = rcBounds.getLocation();

			// A synthetic press at the node's top-left corner lets keyboard requests reuse the
			// mouse-driven popup path; the final true marks it as a popup trigger.
			MouseEvent me =   new MouseEvent(
								(Component)e.getSource(),
								MouseEvent.MOUSE_PRESSED,
								0,
								0,
								pt.x,
								pt.y,
								1,
								true);

			showPopupMenu(me);
		}
	}
	
}
