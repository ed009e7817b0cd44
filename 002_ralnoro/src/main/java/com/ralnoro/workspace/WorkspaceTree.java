/*
 * A Swing tree that shows the workspace's repositories and their metadata as WsTreeNode objects
 * whose children load on first expansion, and that routes user actions to those nodes. The
 * constructor wires listeners, actions, key bindings, a renderer and an inline rename editor.
 * initialize must then install a WorkspaceTreeModel, because several methods cast the model to
 * that type. Selection changes drive updateActions, which enables rename and delete and tracks the
 * single active node, while drag and drop use the selection both as the payload and as hover
 * feedback. Deletion asks the user to confirm, then runs node by node as a cancellable operation
 * with progress messages.
 */
package com.ralnoro.workspace;

import com.ralnoro.metadata.remote.CMetadata;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.Root;
import com.ralnoro.metadata.remote.Tree;
import com.ralnoro.plugins.PluginLoader;
import com.ralnoro.visuals.Resources;
import com.ralnoro.workspace.plugins.TreeNodeInterface;
import com.ralnoro.workspace.plugins.WorkspaceTreeContextMenuPluginInterface;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.DefaultCellEditor;
import javax.swing.Icon;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeCellEditor;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellEditor;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public class WorkspaceTree extends JTree {
    private static final long serialVersionUID = 1L;

    /**
     * Resource bundle shared by every instance and by the inner classes for texts, message formats
     * and icons.
     */
    private static WAdminResource bundle =
        WAdminResource.getBundle(WorkspaceTree.class);

    /**
     * Name of the bound property that setActiveNode fires, carrying the old and new active node.
     */
    public static final String ACTIVE_NODE_PROPERTY = "activeNode";

    /**
     * Key under which getUIClassID registers the custom UI delegate with UIManager.
     */
    private static final String s_uiClassID = "WorkspaceTreeUI";

    /**
     * Scroll pane wrapping the tree, built in the constructor and returned by getTreeScrollPane;
     * removeAll sets it to null.
     */
    protected JScrollPane m_treeScrollPane;

    protected Workspace m_workspace;

    protected DragSource      m_dragSource;

    /**
     * Feature switches read by the popup, drag gesture, renderer and tool tip code. Tool tips
     * start off and reach ToolTipManager only through setToolTipsEnabled.
     */
    protected boolean         m_bPopupMenusEnabled = true;
    protected boolean         m_bAddingMemberNodes = true;
    protected boolean         m_bShowCheckout = false;
    protected boolean         m_bDraggingEnabled = false;
    protected boolean         m_bToolTipsEnabled = false;

    private boolean           m_bDefaultActionEnabled = true;
    /**
     * Cached repository list, filled lazily from the workspace by getVectorOfRepositories unless a
     * caller has set one.
     */
    protected List         m_vRepositories;
    /**
     * When set, Enter on a leaf runs this action in place of the node's own default action.
     */
    private Action            m_actUserDefault;

    /**
     * True from the start of a drag out of this tree until dragDropEnd. The cell editor refuses to
     * start editing while it is set.
     */
    protected boolean         m_bDragging;
    /**
     * True while a drag hovers over this tree; cleared when the drag exits or drops.
     */
    private boolean           m_bDraggingOver;
    /**
     * Whether the surrounding workspace UI is active. setActiveNode notifies nodes only while this
     * is true.
     */
    protected boolean         m_bActive;
    /**
     * The single selected node, or null when zero or several nodes are selected.
     */
    protected WsTreeNode      m_nodeActive;
    protected WsTreeNode[]    m_aNodes;

    protected DropTarget      m_dropTarget;

    protected WsAbstractAction  m_actCopy;
    protected WsAbstractAction  m_actPaste;
    protected WsAbstractAction  m_actPasteSpecial;
    protected WsAbstractAction  m_actExport;
    protected WsAbstractAction  m_actImport;
    protected WsAbstractAction  m_actDelete;
    protected WsAbstractAction  m_actRename;
    protected WsAbstractAction  m_actRefresh;
    protected WsAbstractAction  m_actPopup;
    protected WsAbstractAction  m_actDefault;

    /**
     * Indentation prefix for dump output. dumpNode adds three spaces per level and removes them
     * again on return.
     */
    protected String m_sPad = "";



    /**
     * These three static getters load the same folder and leaf images that cTreeCellRenderer uses
     * as fallbacks for nodes without their own icon.
     */
    public static Icon getOpenedFolderIcon() {
        return Resources.getImageIcon(bundle.getString("Common.OpenedTree.image"), 16);
    }

    public static Icon getClosedFolderIcon() {
        return Resources.getImageIcon(bundle.getString("Common.ClosedTree.image"), 16);
    }

    public static Icon getDefaultLeafIcon() {
        return bundle.getImageIcon("Common.DefaultLeaf.image");
    }

    /**
     * Registers WorkspaceTreeUI under this UI class ID the first time it is asked, so UIManager
     * can create the delegate when JTree installs its UI. Later calls find the entry already
     * present and only return the ID.
     */
    public String getUIClassID() {
        if (UIManager.get("WorkspaceTreeUI") == null) {
            UIManager.put("WorkspaceTreeUI", WorkspaceTreeUI.class.getName());
        }

        return s_uiClassID;
    }

    /**
     * Setup order matters. createActions must run before createKeyActionMappings, which stores the
     * action fields in the ActionMap. The renderer is created before the editor because
     * cCellEditor takes its icons to place the text field. The factory methods are called from
     * here, so subclass overrides run before the subclass's own fields are initialised. The model
     * is not installed yet; initialize must follow.
     */
    public WorkspaceTree() {
        m_workspace = Workspace.getWorkspace();

        createListeners();
        createActions();
        createKeyActionMappings();

        DefaultTreeCellRenderer tcr = new cTreeCellRenderer();

        this.setCellRenderer(tcr);

        // single-select
        this.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);

        this.setShowsRootHandles(true);

        m_treeScrollPane = new JScrollPane(this);

        this.setEditable(true);

        DefaultTreeCellEditor tce = new cCellEditor(this, tcr);

        this.setCellEditor(tce);
        tce.addCellEditorListener(new cCellEditorListener());

        // When editing is interrupted, for example by a selection change, the edit is saved
        // through stopCellEditing, so the editor's name check still applies.
        this.setInvokesStopCellEditing(true);
    }

    /**
     * Installs every listener, then makes this tree both a drag source for copy or move gestures
     * and a drop target that accepts copy or move.
     */
    protected void createListeners() {
        this.addMouseListener(createMouseListener());
        this.addTreeSelectionListener(createSelectionListener());
        this.addTreeExpansionListener(createTreeExpansionListener());
        this.addKeyListener(createKeyListener());

        m_dragSource = new DragSource();
        m_dragSource.createDefaultDragGestureRecognizer(this,
                DnDConstants.ACTION_COPY_OR_MOVE, createDragGestureListener());
        m_dropTarget = new DropTarget(this, createDropTargetListener());
        m_dropTarget.setDefaultActions(
                DnDConstants.ACTION_COPY_OR_MOVE);
    }

    /**
     * The create*Listener and create*Action methods are protected factory hooks called by the
     * wiring code. A subclass can swap one piece of behaviour without repeating the setup.
     */
    protected MouseListener createMouseListener() {
        return new cMouseListener();
    }

    protected TreeSelectionListener createSelectionListener() {
        return new cSelectListener();
    }

    protected TreeExpansionListener createTreeExpansionListener() {
        return new cExpansionListener();
    }

    protected KeyListener createKeyListener() {
        return new cKeyListener();
    }

    protected DragGestureListener createDragGestureListener() {
        return new cDragGestureListener();
    }

    protected DragSourceListener createDragSourceListener() {
        return new cDragSourceListener();
    }

    protected DropTargetListener createDropTargetListener() {
        return new cDropTargetListener();
    }

    protected void createActions() {
        m_actCopy    = createCopyAction();
        m_actPaste   = createPasteAction();
        m_actPasteSpecial   = createPasteSpecialAction();
        m_actExport  = createExportAction();
        m_actImport  = createImportAction();
        m_actDelete  = createDeleteAction();
        m_actRename  = createRenameAction();
        m_actRefresh = createRefreshAction();
        m_actPopup   = createPopupAction();
        m_actDefault = createDefaultAction();
    }

    /**
     * Binds keys in the focused-component input map to action names. Shift+F10 opens the popup,
     * Ctrl+C and Ctrl+Insert copy, Ctrl+V and Shift+Insert paste, Insert renames, Delete deletes
     * and Enter runs the default action. Paste special, export and import are registered by name
     * only, with no keystroke, and refresh gets no binding here.
     */
    protected void createKeyActionMappings() {
        getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_F10, InputEvent.SHIFT_DOWN_MASK, false), "popup");
        getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_DOWN_MASK, false), "copy");
        getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.CTRL_DOWN_MASK, false), "paste");
        getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, InputEvent.CTRL_DOWN_MASK, false), "copy");
        getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, InputEvent.SHIFT_DOWN_MASK, false), "paste");
        getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, 0, false), "rename");
        getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0, false), "delete");
        getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, false), "default");

        getActionMap().put("popup", m_actPopup);
        getActionMap().put("copy", m_actCopy);
        getActionMap().put("paste", m_actPaste);
        getActionMap().put("pastespecial", m_actPasteSpecial);
        getActionMap().put("export", m_actExport);
        getActionMap().put("import", m_actImport);
        getActionMap().put("rename", m_actRename);
        getActionMap().put("delete", m_actDelete);
        getActionMap().put("default", m_actDefault);
    }

    protected WsAbstractAction createCopyAction() {
        return new cCopyAction();
    }

    protected WsAbstractAction createPasteAction() {
        return new cPasteAction();
    }

    protected WsAbstractAction createPasteSpecialAction() {
        return new cPasteSpecialAction();
    }

    protected WsAbstractAction createExportAction() {
        return new cExportAction();
    }

    protected WsAbstractAction createImportAction() {
        return new cImportAction();
    }

    protected WsAbstractAction createDeleteAction() {
        return new cDeleteAction();
    }

    protected WsAbstractAction createRenameAction() {
        return new cRenameAction();
    }

    protected WsAbstractAction createRefreshAction() {
        return new cRefreshAction();
    }

    protected WsAbstractAction createPopupAction() {
        return new cPopupAction();
    }

    protected WsAbstractAction createDefaultAction() {
        return new cDefaultAction();
    }

    /**
     * Builds the model around a new root, then loads the root's children and marks it expanded
     * before installing the model. The tree therefore shows the repositories at once, and
     * refreshNode later sees the root as expanded. Selecting the root fires the selection
     * listener, which runs updateActions.
     */
    public void initialize() {
        WorkspaceTreeModel model = createModel(createRootNode());

        WsTreeNode nodeRoot = (WsTreeNode)model.getRoot();

        nodeRoot.expand();
        nodeRoot.setIsExpanded(true);

        setModel(model);
        setSelectionPath(new TreePath(nodeRoot));
    }

    /**
     * Releases the model's resources. Before initialize the model is JTree's default one, and
     * nothing is done.
     */
    public void dispose() {
        TreeModel model = getModel();

        if ( model instanceof WorkspaceTreeModel ) {
            ((WorkspaceTreeModel)model).dispose();
        }
    }

    protected WorkspaceTreeModel createModel(WsTreeNode nodeRoot) {
        return new WorkspaceTreeModel(nodeRoot);
    }

    protected WsTreeNode createRootNode() {
        return new cRootNode();
    }

    /**
     * Rebuilds the tree while keeping which nodes were loaded and expanded. The clone holds the
     * old state. The live root loses its children and is marked not yet loaded, and refreshNode
     * then replays the old state onto the freshly loaded nodes. The wait cursor is cleared in
     * finally even if loading throws.
     */
    public void refresh() {
        try {
            Workspace.getWorkspace().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

            WorkspaceTreeModel model = (WorkspaceTreeModel)getModel();
            WsTreeNode nodeNewRoot = (WsTreeNode)model.getRoot();
            // refreshNode reads this snapshot's children and flags after the live children are
            // removed, so the walk depends on the clone still holding them.
            WsTreeNode nodeOldRoot = (WsTreeNode)nodeNewRoot.clone();

            model.removeAllChildren(nodeNewRoot);
            nodeNewRoot.setHasExpanded(false);

            refreshNode(nodeNewRoot, nodeOldRoot);
        } finally {
            Workspace.getWorkspace().setCursor(null);
        }
    }

    /**
     * Walks the old subtree alongside the rebuilt one. Only nodes that had been loaded are loaded
     * again. Each old child is matched to the first new child that equals it and is recursed into;
     * old children with no match are dropped along with their state. A node's path is expanded in
     * the view after its children are handled. Example: if repositories A and B had been loaded
     * but only A was open, both reload and only A's path is expanded again.
     */
    protected void refreshNode(WsTreeNode nodeNew, WsTreeNode nodeOld) {
        int iOldChild;
        int iNewChild;
        int nOldChildren;
        int nNewChildren;
        WsTreeNode nodeOldChild;

        if ( nodeOld.hasExpanded() ) {
            nodeNew.expand();
            nOldChildren = nodeOld.getChildCount();
            // The new child count is read after expand, which is the step that fills the rebuilt
            // node.
            nNewChildren = nodeNew.getChildCount();

            for (iOldChild = 0; iOldChild < nOldChildren; iOldChild++) {
                WsTreeNode nodeNewChild;
                nodeOldChild = (WsTreeNode)nodeOld.getChildAt(iOldChild);

                for (iNewChild = 0; iNewChild < nNewChildren; iNewChild++) {
                    nodeNewChild = (WsTreeNode)nodeNew.getChildAt(iNewChild);

                    if ( nodeOldChild.equals(nodeNewChild) ) {
                        refreshNode(nodeNewChild, nodeOldChild);
                        break;
                    }
                }
            }
        }

        if ( nodeOld.isExpanded() )
            expandPath(new TreePath(nodeNew.getPath()));
    }

    /* This for debugging only. */
    public void dump() {
        dumpNode((WsTreeNode)getModel().getRoot());
    }

    /**
     * Logs one line per node with its name and its loaded and expanded flags, indented three
     * spaces per depth. It then trims the indent so that siblings print at the same level.
     */
    protected void dumpNode(WsTreeNode node) {
        int iChild;
        int nChildren;
        String sNode =node.getName();

        if ( node.hasExpanded() )
            sNode += ", hasExpanded";

        if ( node.isExpanded() )
            sNode += ", isExpanded";

        Workspace.getDefaultLogger().debug(m_sPad + sNode);
        nChildren = node.getChildCount();
        m_sPad += "   ";

        for (iChild = 0; iChild < nChildren; iChild++) {
            dumpNode((WsTreeNode)node.getChildAt(iChild));
        }

        m_sPad = m_sPad.substring(3);
    }

    /**
     * Picks the tree node class for a metadata object by its type string. Tree-node plugins that
     * declare that type win; if several match, the last one in the list is used, because the loop
     * does not stop. Otherwise the class named prefix + type + postfix is loaded and built through
     * a constructor found for the metadata's runtime class. A null prefix or postfix counts as
     * empty. Example: prefix "p.", type "Table" and postfix "Node" give p.TableNode.
     */
    public static WsDataTreeNode createDataTreeNode(CMetadata oMetadata, String sClassPrefix, String sClassPostfix) {
        if ( sClassPrefix == null )
            sClassPrefix = "";

        if ( sClassPostfix == null )
            sClassPostfix = "";

        WsDataTreeNode node = null;
        Class[] aClasses = new Class[1];
        aClasses[0] = oMetadata.getClass();

        Object[] aObjects = new Object[1];
        aObjects[0] = oMetadata;

        try {
            String sType = oMetadata.getCMetadataType();
            boolean fFound = false;

            ArrayList plugins = Workspace.getWorkspace().getPluginLoader().getPlugins("com.ralnoro.workspace.plugins.TreeNodeInterface");

            for ( int i=0; i<plugins.size(); i++ ){
                TreeNodeInterface plugin = (TreeNodeInterface) plugins.get(i);

                String type = plugin.getCMetadataType();
                if ( sType.equals(type) ) {
                    fFound = true;
                    node = plugin.getDataTreeNode(oMetadata);
                }
            }

            if ( !fFound ) {
                Class clsNode = Class.forName(sClassPrefix + sType + sClassPostfix);
                node = (WsDataTreeNode) Workspace.getMdFactory().getUtil().findValidConstructor(clsNode, aClasses).newInstance(aObjects);
            }
        } catch (Exception e) {
            // Any exception in the lookup above, including a missing class or a failing plugin
            // call, falls back to the General class with the same prefix and postfix. If that also
            // fails, the error is logged and a plain WsDataTreeNode is built.
            try {
                Class clsNode = Class.forName(sClassPrefix + "General" + sClassPostfix);
                node = (WsDataTreeNode) Workspace.getMdFactory().getUtil().findValidConstructor(clsNode, aClasses).newInstance(aObjects);
            } catch (Exception ex) {
                Workspace.getDefaultLogger().error("Unable to create general tree node: " + sClassPrefix + "General" + sClassPostfix);
                node = new WsDataTreeNode(oMetadata);
            }
        }

        return node;
    }

    /**
     * Clears the scroll pane's children and drops the reference, after which getTreeScrollPane
     * returns null. The tree's own children are left alone.
     */
    public void removeAll() {
        m_treeScrollPane.removeAll();
        m_treeScrollPane = null;
    }

    public void enablePopupMenus(boolean bPopupMenusEnabled) {
        setPopupMenusEnabled(bPopupMenusEnabled);
    }

    public void setPopupMenusEnabled(boolean bPopupMenusEnabled) {
        m_bPopupMenusEnabled = bPopupMenusEnabled;
    }

    public boolean isPopupMenusEnabled() {
        return m_bPopupMenusEnabled;
    }

    public void setDefaultActionEnabled(boolean bEnabled) {
        m_bDefaultActionEnabled = bEnabled;
    }

    public boolean isDefaultActionEnabled() {
        return m_bDefaultActionEnabled;
    }

    public void setUserDefaultAction(Action actDefault) {
        m_actUserDefault = actDefault;
    }

    public Action getUserDefaultAction() {
        return m_actUserDefault;
    }

    public void setAddingMemberNodes(boolean bAddingMemberNodes) {
        m_bAddingMemberNodes = bAddingMemberNodes;
    }

    public boolean isAddingMemberNodes() {
        return m_bAddingMemberNodes;
    }

    public void setShowCheckout(boolean bShowCheckout) {
        m_bShowCheckout = bShowCheckout;
    }

    public boolean isShowingCheckout() {
        return m_bShowCheckout;
    }

    public void enableDragging(boolean bEnabled) {
        setDraggingEnabled(bEnabled);
    }

    public void setDraggingEnabled(boolean bEnabled) {
        m_bDraggingEnabled = bEnabled;
    }

    public boolean isDraggingEnabled() {
        return m_bDraggingEnabled;
    }

    public void enableDropping(boolean bEnabled) {
        setDroppingEnabled(bEnabled);
    }

    /**
     * Dropping has no field of its own. The DropTarget's active flag holds the state, and an
     * inactive target receives no drag events.
     */
    public void setDroppingEnabled(boolean bEnabled) {
        m_dropTarget.setActive(bEnabled);
    }

    public boolean isDroppingEnabled() {
        return m_dropTarget.isActive();
    }

    public void enableToolTips(boolean bEnabled) {
        setToolTipsEnabled(bEnabled);
    }

    /**
     * Registers with, or unregisters from, the shared ToolTipManager only when the flag changes,
     * so repeated calls with the same value do nothing. The tips shown are the texts the renderer
     * sets for each node.
     */
    public void setToolTipsEnabled(boolean bEnabled) {
        if ( m_bToolTipsEnabled != bEnabled ) {
            m_bToolTipsEnabled = bEnabled;

            if ( bEnabled ) {
                ToolTipManager.sharedInstance().registerComponent(this);
            } else {
                ToolTipManager.sharedInstance().unregisterComponent(this);
            }
        }
    }

    public boolean isToolTipsEnabled() {
        return m_bToolTipsEnabled;
    }

    /**
     * Both listen-for-changes methods cast the model, so they require initialize to have run.
     */
    public void setListenForChanges(boolean bListenForChanges) {
        ((WorkspaceTreeModel)getModel()).setListenForChanges(bListenForChanges);
    }

    public boolean isListenForChanges() {
        return ((WorkspaceTreeModel)getModel()).isListenForChanges();
    }

    /**
     * Records whether the workspace UI is active and passes that to the active node and to eight
     * menu actions. The popup and default actions are left unchanged.
     */
    public void updateWorkspaceUIComponents(boolean bActive) {
        m_bActive = bActive;

        if (m_nodeActive != null) {
            m_nodeActive.updateWorkspaceUIComponents(bActive);
        }

        m_actCopy.setActive(bActive);
        m_actPaste.setActive(bActive);
        m_actPasteSpecial.setActive(bActive);
        m_actExport.setActive(bActive);
        m_actImport.setActive(bActive);
        m_actDelete.setActive(bActive);
        m_actRename.setActive(bActive);
        m_actRefresh.setActive(bActive);
    }

    /**
     * Recomputes action state from the current selection on every selection change. Delete needs
     * at least one node, and every one of them must be deleteable. Rename needs exactly one
     * renameable node. Both also need an editable tree. Copy, paste, paste special, export and
     * import are always disabled here. Example: selecting two nodes, one of them not deleteable,
     * leaves delete disabled and clears the active node.
     */
    protected void updateActions() {
        int iNode;
        int nNodes;
        boolean bAllDeleteable;
        boolean bRenameable;
        WsTreeNode[] aNodes;

        bAllDeleteable = true;
        bRenameable = false;

        aNodes = getSelectedNodes();

        nNodes = aNodes.length;

        for (iNode = 0; iNode < nNodes; iNode++) {
            if ( !aNodes[iNode].isDeleteable() )
                bAllDeleteable = false;
        }

        if (nNodes == 0)
            bAllDeleteable = false;

        if (nNodes == 1) {
            setActiveNode(aNodes[0]);
            bRenameable = aNodes[0].isRenameable();
        } else {
            setActiveNode(null);
        }

        m_actCopy.setEnabled(false);
        m_actPaste.setEnabled(false);
        m_actPasteSpecial.setEnabled(false);
        m_actExport.setEnabled(false);
        m_actImport.setEnabled(false);
        m_actRename.setEnabled(bRenameable && isEditable());
        m_actDelete.setEnabled(bAllDeleteable && isEditable());
    }

    /**
     * Acts only when the active node actually changes. The old node is told to deactivate before
     * the new one activates, and both calls happen only while the tree is active. Listeners then
     * receive an activeNode property change with the old and new values.
     */
    protected void setActiveNode(WsTreeNode nodeActive) {
        if ( m_nodeActive != nodeActive ) {
            if ( (m_nodeActive != null) && m_bActive )
                m_nodeActive.updateWorkspaceUIComponents(false);

            WsTreeNode nodeOldActive = m_nodeActive;

            m_nodeActive = nodeActive;

            if ( m_nodeActive != null && m_bActive )
                m_nodeActive.updateWorkspaceUIComponents(true);

            firePropertyChange(ACTIVE_NODE_PROPERTY, nodeOldActive, nodeActive);
        }
    }

    protected WsTreeNode getActiveNode() {
        return m_nodeActive;
    }

    /**
     * The base version returns a new empty list on each call.
     */
    public ArrayList getAncestorTrees(Tree oTreeObject) {
        return new ArrayList();
    }

    public JScrollPane getTreeScrollPane() {
        return m_treeScrollPane;
    }

    /**
     * Finds the metadata's node in the model and, if there is one, makes it the only selection and
     * scrolls it into view. An object with no node leaves the selection unchanged.
     */
    public void setSelectedData(Root mdo) throws MdException, RemoteException {
        WsTreeNode node = ((WorkspaceTreeModel)getModel()).find(mdo);

        if ( node != null ) {
            TreePath path = new TreePath(node.getPath());
            setSelectionPath(path);
            scrollPathToVisible(path);
        }
    }

    /**
     * Same as setSelectedData, except that the path is added to the existing selection.
     */
    public void addSelectedData(Root mdo) throws MdException, RemoteException {
        WsTreeNode node = ((WorkspaceTreeModel)getModel()).find(mdo);

        if ( node != null ) {
            TreePath path = new TreePath(node.getPath());
            addSelectionPath(path);
            scrollPathToVisible(path);
        }
    }

    /**
     * Returns metadata only when exactly one node is selected and it is a data node; otherwise
     * returns null.
     */
    public Root getSelectedData() throws MdException, RemoteException {
        WsTreeNode[] aNodes = getSelectedNodes();

        if ( aNodes.length == 1 && aNodes[0] instanceof WsDataTreeNode)
            return (Root)((WsDataTreeNode)aNodes[0]).getMetadata();

        return null;
    }

    public WsTreeNode getSelectedNode() {
        return (WsTreeNode)getLastSelectedPathComponent();
    }

    /**
     * Returns an empty array rather than null when nothing is selected, so callers can loop
     * without a check. The order follows JTree's selection paths.
     */
    public WsTreeNode[] getSelectedNodes() {
        WsTreeNode[] aSelectedNodes;

        TreePath[] aSelectedPaths = super.getSelectionPaths();

        int nSelectedPaths = ( aSelectedPaths == null ) ? 0 : aSelectedPaths.length;

        aSelectedNodes = new WsTreeNode[nSelectedPaths];

        for (int iSelectedPath = 0; iSelectedPath < nSelectedPaths; iSelectedPath++) {
            aSelectedNodes[iSelectedPath] = (WsTreeNode)aSelectedPaths[iSelectedPath].getLastPathComponent();
        }

        return aSelectedNodes;
    }

    /**
     * Fetched from the workspace once and cached. setVectorOfRepositories replaces the cache, and
     * setting it to null makes the next call fetch again.
     */
    public List getVectorOfRepositories() {
        if (m_vRepositories == null) {
            m_vRepositories = Workspace.getWorkspace().getSelectedRepositories();
        }

        return m_vRepositories;
    }

    public void setVectorOfRepositories(Vector vRepositories) {
        m_vRepositories = vRepositories;
    }

    /**
     * Builds the context menu in a fixed order. A single selected node supplies its own menu plus
     * its plugin items; otherwise the menu starts empty. Tree plugin items come next, then the
     * tree's own edit and refresh items. The menu is shown at the event position only if it ends
     * up with at least one component.
     */
    public void showPopupMenu(MouseEvent e) {
        if ( !m_bPopupMenusEnabled )
            return;

        JPopupMenu menuPopup;
        WsTreeNode[] aSelectedNodes = getSelectedNodes();

        if ( aSelectedNodes.length == 1 ) {
            menuPopup = aSelectedNodes[0].getPopupMenu(bundle);
            if ( aSelectedNodes[0] instanceof WsDataTreeNode ) {
                ((WsDataTreeNode)aSelectedNodes[0]).addPluginMenuItems(menuPopup);
            }
        } else {
            menuPopup = new JPopupMenu();
        }

        addPluginMenuItems(menuPopup, aSelectedNodes);
        addPopupMenuItems(menuPopup, aSelectedNodes);

        WsUIUtilities.preparePopupMenuForCleanUp(menuPopup);

        if ( menuPopup.getComponentCount() != 0 )
            menuPopup.show(e.getComponent(), e.getX(), e.getY());
    }

    /**
     * Edit items appear only when the tree is editable and something is selected, preceded by a
     * separator if the menu already has items. Refresh is added in every case, last, after a
     * separator whenever the menu is not empty.
     */
    protected void addPopupMenuItems(JPopupMenu menuPopup, WsTreeNode[] aNodes) {
        if ( this.isEditable() && aNodes.length >= 1 ) {
            if ( menuPopup.getComponentCount() != 0 )
                menuPopup.add(new JSeparator());

            menuPopup.add(new JMenuItem(m_actCopy));
            menuPopup.add(new JMenuItem(m_actPaste));
            menuPopup.add(new JMenuItem(m_actPasteSpecial));
            menuPopup.add(new JMenuItem(m_actRename));
            menuPopup.add(new JMenuItem(m_actDelete));
            menuPopup.add(new JSeparator());
            menuPopup.add(new JMenuItem(m_actExport));
            menuPopup.add(new JMenuItem(m_actImport));
        }

        if ( menuPopup.getComponentCount() != 0 )
            menuPopup.add(new JSeparator());

        menuPopup.add(new JMenuItem(m_actRefresh));
    }

    /**
     * Asks each context-menu plugin for items for the selected nodes. One separator goes in before
     * the first plugin item, and only if the menu already had entries. A plugin that returns null
     * adds nothing. Items without an icon receive the empty filler icon from the bundle.
     */
    protected void addPluginMenuItems(JPopupMenu menuPopup, WsTreeNode[] aNodes) {
        PluginLoader pluginLoader = Workspace.getWorkspace().getPluginLoader();

        if ( pluginLoader == null )
            return;

        boolean bAddSeparator = menuPopup.getComponentCount() > 0;

        ArrayList alPlugins =
            pluginLoader.getPlugins("com.ralnoro.workspace.plugins.WorkspaceTreeContextMenuPluginInterface", true);
        int nPlugins = alPlugins.size();

        for (int iPlugin = 0; iPlugin < nPlugins; iPlugin++) {
            WorkspaceTreeContextMenuPluginInterface plugin;

            plugin = (WorkspaceTreeContextMenuPluginInterface)alPlugins.get(iPlugin);
            JMenuItem[] aMenuItems = plugin.getMenuItems(aNodes);

            if ( aMenuItems != null ) {
                int nMenuItems = aMenuItems.length;

                for (int iMenuItem = 0; iMenuItem < nMenuItems; iMenuItem++) {
                    if ( bAddSeparator ) {
                        menuPopup.addSeparator();
                        bAddSeparator = false;
                    }

                    if ( aMenuItems[iMenuItem].getIcon() == null )
                        aMenuItems[iMenuItem].setIcon(bundle.getImageIcon("Common.EmptyIcon.image"));

                    menuPopup.add(aMenuItems[iMenuItem]);
                }
            }
        }
    }

    /**
     * Starts inline editing on the selected path. The cell editor then checks the new name before
     * it is accepted.
     */
    public void onRename() {
        this.startEditingAtPath(getSelectionPath());
    }

    /**
     * The base versions of copy, paste, paste special, export and import do nothing; the matching
     * actions call these methods.
     */
    public void onCopy() {
    }

    public void onPaste() {
    }

    public void onPasteSpecial() {
    }

    public void onExport() {
    }

    public void onImport() {
    }

    /**
     * Deletes the selected nodes only after three checks pass. No node may be locked, every node
     * must pass isReallyDeleteable, and the user must answer yes. The work then runs as a
     * cancellable DeleteOperation reporting progress through OpRequestUI.
     */
    public void onDelete() {
        int iNode;
        int eAnswer;
        int nNodes;
        String sNames;
        OpRequestUI opUI;
        WsTreeNode[] aNodes = getSelectedNodes();
        String sMessage;

        // Check for checked out objects.
        if ( isAnyObjectInUse(aNodes, "Common.ObjectInUseNoDelete.Text.fmt") )
            return;

        // Check for deleteable dependencies.

        if ( !areNodesReallyDeleteable(aNodes) ) {
            return;
        }

        // Builds the list of names for the confirmation text. For three nodes, the loop joins the
        // first two, leaving iNode at 2, and the last-name format adds the third. For exactly 20
        // nodes, the loop joins 19 and the last-name format adds the twentieth. For 25 nodes only
        // 20 count: the loop joins 19 names, and the and-others format stands for the rest.
        if (aNodes.length == 1) {
            sNames = aNodes[0].getName();
        } else if (aNodes.length == 2) {
            sNames = bundle.formatString("Common.TwoNames.fmt", aNodes[0].getName(), aNodes[1].getName());
        } else {
            sNames = "";
            nNodes = Math.min(aNodes.length, 20);

            for (iNode = 0; iNode < nNodes - 1; iNode++) {
                sNames = bundle.formatString("Common.ConcatenateNames.fmt", sNames, aNodes[iNode].getName());
            }

            if (nNodes < aNodes.length) {
                sNames = bundle.formatString("Common.AndOthers.fmt", sNames);
            } else {
                sNames = bundle.formatString("Common.LastName.fmt", sNames, aNodes[iNode].getName());
            }
        }

        sMessage = bundle.formatString("Common.ConfirmDelete.Text.txt", sNames);
        eAnswer = MessageUtil.displayMessage(sMessage,
                bundle.getString("Common.ConfirmDelete.Title.txt"),
                JOptionPane.INFORMATION_MESSAGE, JOptionPane.YES_NO_OPTION);

        // Yes is the confirming answer. Any other answer leaves the nodes untouched.
        if ( eAnswer == JOptionPane.YES_OPTION ) {
            sMessage = bundle.getString("WorkspaceTree.DeleteProgressIndicator.MessagePrototype.txt");
            opUI = new OpRequestUI(Workspace.getWorkspace(), sMessage,
                    bundle.getString("WorkspaceTree.DeleteProgressIndicator.Title.txt"));

            opUI.setDelayBeforeProgressCancelDialog(200);
            opUI.executeWithCancel(createDeleteOperation(aNodes, opUI));
            Workspace.getDefaultLogger().debug("Finished waiting on delete");
        }
    }

    protected OpRequestUICancellableRunnable createDeleteOperation(WsTreeNode[] aNodes, OpRequestUI opUI) {
        return new DeleteOperation(aNodes, opUI);
    }

    /**
     * Stops at the first node whose FQID the lock manager reports as locked. It shows a warning
     * built from the given message key and that node's name, then returns true. Null entries are
     * skipped.
     */
    protected boolean isAnyObjectInUse(WsTreeNode[] aNodes, String sMessageKey) {
        int nNodes = aNodes.length;
        String sMessage;

        for (int iNode = 0; iNode < nNodes; iNode++) {
            if ( (aNodes[iNode] != null) &&
                 WsLockManager.getInstance().isLocked(aNodes[iNode].getFQID()) ) {
                sMessage = bundle.formatString(sMessageKey, aNodes[iNode].getName());
                MessageUtil.displayMessage(sMessage, JOptionPane.WARNING_MESSAGE);
                return true;
            }
        }

        return false;
    }

    /**
     * Returns true when every node allows real deletion, which includes an empty array. It stops
     * at the first node that refuses.
     */
    public boolean areNodesReallyDeleteable(WsTreeNode[] aNodes) {
        int nNodes = aNodes.length;

        for (int iNode = 0; iNode < nNodes; iNode++) {
            if ( !aNodes[iNode].isReallyDeleteable() ) {
                return false;
            }
        }

        return true;
    }

    public void onRefresh() {
        refresh();
    }

    public boolean isObjectEditable(CMetadata object ) {
        return true;
    }

    public boolean isDraggingOver() {
        return m_bDraggingOver;
    }

    /**
     * Starts a drag only when dragging is enabled, no edit is in progress, something is selected
     * and every selected node is a drag source; a single node that is not aborts the whole
     * gesture. Each node's metadata goes into the payload, and nodes without metadata are left
     * out. The null cursor makes DragSource use its default cursor handling.
     */
    protected class cDragGestureListener implements DragGestureListener {
        public void dragGestureRecognized(DragGestureEvent event) {

            if ( !m_bDraggingEnabled ) {
                return;
            }

            if ( isEditing() ) {
                return;
            }

            WsTreeNode[] aSelectedNodes = getSelectedNodes();

            if (aSelectedNodes.length == 0) {
                return;
            }

            DNDObject oDrag = new DNDObject();
            int iSelectedNode;
            int nSelectedNodes = aSelectedNodes.length;

            for (iSelectedNode = 0; iSelectedNode < nSelectedNodes; iSelectedNode++) {
                if ( !aSelectedNodes[iSelectedNode].isDragSource() ) {
                    return;
                }

                CMetadata oMetadata = aSelectedNodes[iSelectedNode].getMetadata();

                if ( oMetadata != null ) {
                    oDrag.add(oMetadata);
                }

            }

            m_dragSource.startDrag(event, null, oDrag, createDragSourceListener());
            m_bDragging = true;
        }
    }

    protected class cDragSourceListener implements DragSourceListener {
        public void dragDropEnd(DragSourceDropEvent e) {
            m_bDragging = false;
        }

        public void dragEnter(DragSourceDragEvent e) {
        }

        public void dragExit(DragSourceEvent e) {
        }

        public void dragOver(DragSourceDragEvent e) {
        }

        public void dropActionChanged(DragSourceDragEvent e) {
        }
    }

    /**
     * Uses the selection as drop feedback. The row under the pointer is selected, so
     * getSelectedNode names the candidate target, and that node's isDropTarget decides whether to
     * accept. The selection held when the drag entered is restored on exit, but not after a drop.
     */
    protected class cDropTargetListener implements DropTargetListener {
        protected boolean m_bFirstDragOver;
        protected TreePath[] m_aOriginalSelectedPaths;

        public void dragEnter(DropTargetDragEvent e) {
            TreePath path;
            WsTreeNode node;

            m_bDraggingOver = true;

            if ( !isEditable() ) {
                e.rejectDrag();
                return;
            }

            m_aOriginalSelectedPaths = WorkspaceTree.this.getSelectionPaths();
            Point pt = e.getLocation();
            path = WorkspaceTree.this.getPathForLocation(pt.x, pt.y);

            // A point over no row gives a null path, which is never selected. The selection is
            // therefore cleared, and the drag is rejected below.
            if ( !WorkspaceTree.this.isPathSelected(path) )
                WorkspaceTree.this.setSelectionPath(path);

            if (path == null) {
                e.rejectDrag();
            } else {
                node = getSelectedNode();

                if ( node.isDropTarget(e) ) {
                    e.acceptDrag(e.getSourceActions());
                } else {
                    e.rejectDrag();
                }
            }
        }

        public void dragExit(DropTargetEvent e) {
            m_bDraggingOver = false;
            WorkspaceTree.this.setSelectionPaths(m_aOriginalSelectedPaths);
        }

        public void dragOver(DropTargetDragEvent e) {
            TreePath path;
            WsTreeNode node;

            if ( !isEditable() ) {
                e.rejectDrag();
                return;
            }

            WsUIUtilities.autoscrollForDragEvent(e);

            Point pt = e.getLocation();
            path = WorkspaceTree.this.getPathForLocation(pt.x, pt.y);

            if ( !WorkspaceTree.this.isPathSelected(path) )
                WorkspaceTree.this.setSelectionPath(path);

            if (path == null) {
                e.rejectDrag();
            } else {
                node = getSelectedNode();

                if ( node.isDropTarget(e) ) {
                    e.acceptDrag(e.getSourceActions());
                } else {
                    e.rejectDrag();
                }
            }
        }

        /**
         * A drop repeats the hover checks. If they pass, it accepts with the source's actions,
         * lets the target node carry out the drop and reports success. The dragging-over flag is
         * cleared both on rejection and after the drop.
         */
        public void drop(DropTargetDropEvent e) {
            TreePath path;
            WsTreeNode node;

            if ( !isEditable() ) {
                e.rejectDrop();
                m_bDraggingOver = false;
                return;
            }

            Point pt = e.getLocation();
            path = WorkspaceTree.this.getPathForLocation(pt.x, pt.y);

            if ( !WorkspaceTree.this.isPathSelected(path) )
                WorkspaceTree.this.setSelectionPath(path);

            if (path == null) {
                e.rejectDrop();
            } else {
                node = getSelectedNode();

                if ( node.isDropTarget(e) ) {
                    e.acceptDrop(e.getSourceActions());
                    node.drop(e);
                    e.dropComplete(true);
                } else {
                    e.rejectDrop();
                }
            }

            m_bDraggingOver = false;
        }

        public void dropActionChanged(DropTargetDragEvent e) {
        }
    }

    /**
     * Renders each WsTreeNode with the icon chosen by getNodeIcon and with the node's tool tip.
     * The fallback and overlay icons are loaded once for each renderer.
     */
    protected class cTreeCellRenderer extends DefaultTreeCellRenderer {
        private static final long serialVersionUID = 1L;

        protected Icon m_iconCheckedOut;
        protected Icon m_iconEmptyFiller;
        protected Icon m_iconFetched;
        protected Icon m_iconOpen;
        protected Icon m_iconClosed;
        protected Icon m_iconLeaf;
        protected Icon[] m_aIcons = new Icon[2];

        public cTreeCellRenderer() {
            super();

            m_iconCheckedOut = bundle.getImageIcon("Common.CheckedOutCheck.image");
            m_iconEmptyFiller = bundle.getImageIcon("Common.EmptyIcon.image");
            m_iconFetched = bundle.getImageIcon("Common.Fetched.image");
            m_iconOpen = Resources.getImageIcon(bundle.getString("Common.OpenedTree.image"), 16);
            m_iconClosed = Resources.getImageIcon(bundle.getString("Common.ClosedTree.image"), 16);
            m_iconLeaf = bundle.getImageIcon("Common.DefaultLeaf.image");
        }

        /**
         * Refills the shared two-slot array on each call and builds a reversed compound icon from
         * it, using the negative gap set below.
         */
        protected Icon createCompoundIcon(Icon icon1, Icon icon2) {
            m_aIcons[0] = icon1;
            m_aIcons[1] = icon2;

            WsCompoundIcon iconCompound = new WsCompoundIcon(m_aIcons);

            iconCompound.setIconGap(-8);
            iconCompound.setReverseOrder(true);

            return iconCompound;
        }

        /**
         * If the node has no icon for its expanded state, falls back to the leaf, open-folder or
         * closed-folder icon. When checkout display is on, the result is passed with the node's
         * metadata to WAdminResource.getCMTypeIcon, whose return value is used.
         */
        protected Icon getNodeIcon(WsTreeNode node) {
            // The custom icon always gets the preference
            Icon icon = node.getIcon(node.isExpanded());

            if (icon == null) {
                if ( node.isLeaf() )
                    icon = m_iconLeaf;
                else if ( node.isExpanded() )
                    icon = m_iconOpen;
                else
                    icon = m_iconClosed;
            }

            if ( m_bShowCheckout ) {
                CMetadata oData = node.getMetadata();

                icon = WAdminResource.getCMTypeIcon(oData, icon, true);
            }

            return icon;
        }

        /**
         * The default renderer first sets the text, colours and default icon. Only WsTreeNode
         * values then receive the custom icon and tool tip. A null icon keeps the default, and a
         * null tip leaves the tool tip text untouched.
         */
        public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf,
                int row, boolean bHasFocus) {
            super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, bHasFocus);

            if ( !(value instanceof WsTreeNode) )
                return this;

            WsTreeNode node = (WsTreeNode)value;
            Icon icon = getNodeIcon(node);

            if (icon != null)
                this.setIcon(icon);

            String sToolTip = node.getToolTip();

            if (sToolTip != null)
                setToolTipText(sToolTip);

            return this;
        }
    }

    /**
     * Inline rename editor that lines its text field up with the custom icons and refuses invalid
     * names.
     */
    protected class cCellEditor extends DefaultTreeCellEditor {
        private WATextField m_txtEditor;

        public cCellEditor(JTree atree, DefaultTreeCellRenderer arenderer) {
            super(atree, arenderer);
        }

        /**
         * Takes the icon from the renderer, so the editing row shows the same icon as when it is
         * rendered, and places the text field right after it. Example: an icon 16 pixels wide and
         * an icon-text gap of 4 give an offset of 20.
         */
        protected void determineOffset(JTree atree, Object value, boolean isSelected, boolean expanded, boolean leaf, int row) {
            if ( (renderer instanceof cTreeCellRenderer) && (value instanceof WsTreeNode) ) {
                editingIcon = ((cTreeCellRenderer)renderer).getNodeIcon((WsTreeNode)value);
                offset = renderer.getIconTextGap() + editingIcon.getIconWidth();
            } else {
                super.determineOffset(atree, value, isSelected, expanded, leaf, row);
            }
        }

        /**
         * Editing is refused during a drag, on a read-only tree, and whenever the rename action is
         * disabled; updateActions enables rename only for one renameable node.
         */
        public boolean isCellEditable(EventObject e) {
            if ( m_bDragging )
                return false;

            if ( !isEditable() )
                return false;

            if ( !m_actRename.isEnabled() )
                return false;

            return super.isCellEditable(e);
        }

        /**
         * Builds a text field limited to 60 characters with the tree's editor border. One click is
         * enough to start this inner editor.
         */
        protected TreeCellEditor createTreeCellEditor() {
            m_txtEditor = new WATextField();

            m_txtEditor.setMaxCharacters(60);
            m_txtEditor.setBorder(UIManager.getBorder("Tree.editorBorder"));

            DefaultCellEditor editor = new DefaultCellEditor(m_txtEditor) {
                private static final long serialVersionUID = 1L;

                // Asks the node being edited whether the text is a valid name. If it is not,
                // returns false so that editing does not stop and the field stays open.
                public boolean stopCellEditing() {
                    WsTreeNode node;
                    TreePath path = WorkspaceTree.this.getEditingPath();

                    node = (WsTreeNode)path.getLastPathComponent();

                    if ( !node.isValidName(m_txtEditor.getText()) ) {
                        return false;
                    }

                    return super.stopCellEditing();
                }
            };

            editor.setClickCountToStart(1);

            return editor;
        }
    }

    /**
     * Both callbacks are empty in the base version.
     */
    protected class cCellEditorListener implements CellEditorListener {
        public void editingCanceled(ChangeEvent e) {
        }

        public void editingStopped(ChangeEvent e) {
        }
    }

    public class cMouseListener extends MouseAdapter {
        public void mousePressed(MouseEvent e) {
        }

        public void mouseReleased(MouseEvent e) {
        }

        /**
         * Without Shift or Ctrl, a popup click on a row outside the selection selects only that
         * row, and a click on empty space clears the selection. With either key held, the
         * selection is kept. The menu is then built for whatever is selected.
         */
        protected void handlePopupTriggers(MouseEvent e) {
            if ( !e.isShiftDown() && !e.isControlDown() ) {
                TreePath path = WorkspaceTree.this.getPathForLocation(e.getX(), e.getY());

                if ( !isPathSelected(path) )
                    WorkspaceTree.this.setSelectionPath(path);
            }

            showPopupMenu(e);
        }
    }

    public class cKeyListener extends KeyAdapter {
        public void keyPressed(KeyEvent e) {
        }
    }

    /**
     * Keeps each node's expanded flag in step with the view, since refreshNode and the renderer
     * read it. Children load only on a node's first expansion, under a wait cursor that is reset
     * to the default in finally.
     */
    public class cExpansionListener implements TreeExpansionListener {
        public void treeExpanded(TreeExpansionEvent e) {
            WsTreeNode nodeCurrent = (WsTreeNode)e.getPath().getLastPathComponent();

            nodeCurrent.setIsExpanded(true);

            if ( nodeCurrent.hasExpanded() ){
                return;
            }

            Workspace.getWorkspace().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

            try {
                nodeCurrent.expand();
            }
            finally {
                Workspace.getWorkspace().setCursor(Cursor.getDefaultCursor());
            }
        }

        public void treeCollapsed(TreeExpansionEvent e) {
            WsTreeNode nodeCurrent = (WsTreeNode)e.getPath().getLastPathComponent();

            nodeCurrent.setIsExpanded(false);
        }
    }

    public class cSelectListener implements TreeSelectionListener {
        public void valueChanged(TreeSelectionEvent e) {
            updateActions();
        }
    }

    /**
     * Root labelled from the bundle. Its children are the repositories from
     * getVectorOfRepositories, filtered through isRepositoryIncluded, which accepts all of them in
     * this version.
     */
    protected class cRootNode extends WsTreeNode {
        private static final long serialVersionUID = 1L;

        public cRootNode() {
            super(bundle.getString("Common.Repositories.txt"));
            // The root node cannot be dragged
            setDragSource(false);
        }

        public void addChildren() {
            int iRepository;
            int nRepositories;
            CMetadata oRepository;
            List vRepositories = getVectorOfRepositories();

            nRepositories = vRepositories.size();

            for (iRepository = 0; iRepository < nRepositories; iRepository++) {
                oRepository = (CMetadata)vRepositories.get(iRepository);

                if ( isRepositoryIncluded(oRepository) ){
                    // Allowed to be called since addChild is overriden
                    addChild(createChild(oRepository));
                }

            }
        }

        protected boolean isRepositoryIncluded(CMetadata oRepository) {
            return true;
        }

        /**
         * Adds the child through the tree model, then loads its children at once and marks it
         * loaded. When a repository is first opened, the expansion listener finds it already
         * loaded and skips loading.
         */
        public void addChild(WsTreeNode nodeChild) {
            getTreeModel().addChild(nodeChild, this);
            nodeChild.addChildren();
            nodeChild.setHasExpanded(true);
        }

        public WsTreeNode createChild(CMetadata oMetadata) {
            return new cRepositoryNode(oMetadata);
        }

        /**
         * Any metadata may sit below the root.
         */
        public boolean isValidAncestorFor(CMetadata oMetadata) {
            return true;
        }
    }

    protected class cRepositoryNode extends WsDataTreeNode {
        private static final long serialVersionUID = 1L;

        public cRepositoryNode(CMetadata oRepository) {
            super(oRepository);
            // Repository nodes cannot be dragged
            setDragSource(false);
        }

        /**
         * Matches metadata to this repository by comparing its repository ID with the part of the
         * FQID after the prefix. A remote failure is passed to the workspace handler and counts as
         * no match.
         */
        public boolean isValidAncestorFor(CMetadata oMetadata) {
            try {
                // the repository id follows a 9-character prefix in the FQID
                return getFQID().substring(9).equals(oMetadata.getRepositoryID());
            } catch (RemoteException ex) {
                Workspace.handleRemoteException(ex);
                return false;
            }
        }
    }

    /**
     * Enter on one selected node toggles its expansion. For a leaf, a user default action takes
     * precedence and runs only if it is enabled; when it is set but disabled, nothing else runs.
     * Without a user default action, the node's own default action runs if the tree allows it.
     * With zero or several nodes selected, nothing happens.
     */
    protected class cDefaultAction extends WsAbstractAction {
        private static final long serialVersionUID = 1L;

        public void actionPerformed(ActionEvent e) {
            WsTreeNode[] aNodes = getSelectedNodes();

            if ( aNodes.length == 1 ) {
                if ( aNodes[0].isExpanded() )
                    collapsePath(new TreePath(aNodes[0].getPath()));
                else
                    expandPath(new TreePath(aNodes[0].getPath()));

                if ( aNodes[0].isLeaf() ) {
                    if ( m_actUserDefault != null ) {
                        if ( m_actUserDefault.isEnabled() )
                            m_actUserDefault.actionPerformed(e);
                    } else if ( isDefaultActionEnabled() ) {
                        aNodes[0].doDefaultAction();
                    }
                }
            }
        }
    }

    protected class cCopyAction extends WsAbstractAction {
        private static final long serialVersionUID = 1L;

        public cCopyAction() {
            // Each menu action below is built from the bundle and its key, and its actionPerformed
            // forwards to the matching on* method. Overriding that method therefore changes the
            // behaviour without replacing the action.
            super(bundle, "Tree.PopupMenu.Copy", true);
            setMenuSupportId("copy");
        }

        public void actionPerformed(ActionEvent e) {
            onCopy();
        }
    }

    protected class cPasteAction extends WsAbstractAction {
        private static final long serialVersionUID = 1L;

        public cPasteAction() {
            super(bundle, "Tree.PopupMenu.Paste", true);
            setMenuSupportId("paste");
        }

        public void actionPerformed(ActionEvent e) {
            onPaste();
        }
    }

    protected class cPasteSpecialAction extends WsAbstractAction {
        private static final long serialVersionUID = 1L;

        public cPasteSpecialAction() {
            super(bundle, "Tree.PopupMenu.PasteSpecial", false);
            setMenuSupportId("pastespecial");
        }

        public void actionPerformed(ActionEvent e) {
            onPasteSpecial();
        }
    }

    protected class cExportAction extends WsAbstractAction {
        private static final long serialVersionUID = 1L;

        public cExportAction() {
            super(bundle, "Tree.PopupMenu.Export", true);
            setMenuSupportId("export");
        }

        public void actionPerformed(ActionEvent e) {
            onExport();
        }
    }

    protected class cImportAction extends WsAbstractAction {
        private static final long serialVersionUID = 1L;

        public cImportAction() {
            super(bundle, "Tree.PopupMenu.Import", true);
            setMenuSupportId("import");
        }

        public void actionPerformed(ActionEvent e) {
            onImport();
        }
    }

    protected class cDeleteAction extends WsAbstractAction {
        private static final long serialVersionUID = 1L;

        public cDeleteAction() {
            super(bundle, "Tree.PopupMenu.Delete", true);
            setMenuSupportId("delete");
        }

        public void actionPerformed(ActionEvent e) {
            onDelete();
        }
    }

    protected class cRenameAction extends WsAbstractAction {
        private static final long serialVersionUID = 1L;

        public cRenameAction() {
            super(bundle, "Tree.PopupMenu.Rename");
            setMenuSupportId("rename");
        }

        public void actionPerformed(ActionEvent e) {
            onRename();
        }
    }

    protected class cRefreshAction extends WsAbstractAction {
        private static final long serialVersionUID = 1L;

        public cRefreshAction() {
            super(bundle, "Tree.PopupMenu.Refresh", true);
            setMenuSupportId("refresh");
        }

        public void actionPerformed(ActionEvent e) {
            onRefresh();
        }
    }

    protected class cPopupAction extends WsAbstractAction {
        private static final long serialVersionUID = 1L;

        /**
         * Opens the context menu from the keyboard. It builds a pressed mouse event flagged as a
         * popup trigger at the top-left corner of the lead selected row's bounds, so the menu
         * appears at that row.
         */
        public void actionPerformed(ActionEvent e) {
            Point pt = getPathBounds(getLeadSelectionPath()).getLocation();
            MouseEvent me = new MouseEvent(WorkspaceTree.this, MouseEvent.MOUSE_PRESSED, 0L, 0, pt.x, pt.y, 1, true);

            showPopupMenu(me);
        }
    }

    /**
     * Deletes the nodes in the order given and checks for cancellation before each one. After a
     * cancel, nodes already deleted stay deleted and the rest are skipped.
     */
    private class DeleteOperation extends WsAbstractOperation {
        private OpRequestUI m_opUI;
        private WsTreeNode[] m_aDeleteNodes;

        public DeleteOperation(WsTreeNode[] aNodes, OpRequestUI opUI) {
            super(opUI);
            m_aDeleteNodes = aNodes;
            m_opUI = opUI;
        }

        public void run() {
            Integer nNodes = new Integer(m_aDeleteNodes.length);
            int iNode = 0;

            for ( ; iNode < m_aDeleteNodes.length && !isOperationCancelled(); iNode++) {
                // The progress text receives the 1-based position and the total; for example, the
                // second of three nodes passes 2 and 3.
                m_opUI.setMessage(bundle.formatString(
                        "WorkspaceTree.DeleteProgressIndicator.Message.fmt.txt",
                        new Integer(iNode + 1), nNodes));
                m_aDeleteNodes[iNode].delete();
            }
        }
    }
}
