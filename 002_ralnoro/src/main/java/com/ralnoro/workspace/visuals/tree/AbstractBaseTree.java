/*
 * Extends a Swing tree over an ITreeModel with workspace behaviour: it tracks the selected data
 * objects, enables the expand, collapse, new folder, rename, delete and default actions, binds
 * keys, shows a context menu, renames in place, accepts drag and drop, creates folders, runs
 * confirmed deletes and decorates icons on background threads. The constructor wires renderer,
 * editor, listeners, actions and drag and drop in a fixed order, and a subclass supplies the
 * action context through createActionContext. A selection change flows from cSelectionListener
 * through setSelectedObjects, updateActions, updateStatusBar and fireSelectionChangedEvent. An
 * expansion flows from cExpansionListener into expandNode, which populates the node and starts a
 * decorator thread for newly loaded children. dispose detaches the app-defaults listener, stops
 * decorator threads and disposes the model.
 */
package com.ralnoro.workspace.visuals.tree;

import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.metadata.remote.Root;
import com.ralnoro.metadata.remote.SoftwareComponent;
import com.ralnoro.metadata.remote.Tree;
import com.ralnoro.services.ServiceException;
import com.ralnoro.services.information.ServerInterface;
import com.ralnoro.services.information.metadata.Folder;
import com.ralnoro.services.information.publicobject.TypeDescriptorInterface;
import com.ralnoro.workspace.DNDObject;
import com.ralnoro.workspace.MessageUtil;
import com.ralnoro.workspace.OpRequestUI;
import com.ralnoro.workspace.OpRequestUICancellableRunnable;
import com.ralnoro.workspace.ProjectUtil;
import com.ralnoro.workspace.WATextField;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.Workspace;
import com.ralnoro.workspace.WorkspaceFile;
import com.ralnoro.workspace.WsAbstractAction;
import com.ralnoro.workspace.WsAbstractApplicationActionsManager;
import com.ralnoro.workspace.WsAbstractApplicationFrameworkManager;
import com.ralnoro.workspace.WsAbstractIconFactory;
import com.ralnoro.workspace.WsAbstractOperation;
import com.ralnoro.workspace.WsActionContextInterface;
import com.ralnoro.workspace.WsLockManager;
import com.ralnoro.workspace.WsSelectionChangedEvent;
import com.ralnoro.workspace.WsSelectionChangedListener;
import com.ralnoro.workspace.WsUIUtilities;
import com.ralnoro.workspace.metadata.WsMetadataNameUtil;
import com.ralnoro.workspace.metadata.WsMetadataUtil;
import com.ralnoro.workspace.models.DecoratableIcon;
import com.ralnoro.workspace.models.ISimpleObjectDecorator;
import com.ralnoro.workspace.models.SimpleBrowseObject;
import com.ralnoro.workspace.models.SimpleObject;
import com.ralnoro.workspace.models.tree.CategoryTreeNode;
import com.ralnoro.workspace.models.tree.DropTargetResult;
import com.ralnoro.workspace.models.tree.IDataTreeNode;
import com.ralnoro.workspace.models.tree.IDataTreeNode2;
import com.ralnoro.workspace.models.tree.ITreeModel;
import com.ralnoro.workspace.models.tree.ITreeNode;
import com.ralnoro.workspace.models.tree.SimpleBrowseObjectTreeNode;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.SystemColor;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EventObject;
import java.util.List;

import javax.swing.Action;
import javax.swing.DefaultCellEditor;
import javax.swing.Icon;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellEditor;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellEditor;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * This class is intended to be subclassed, not used directly.
 *Each subclass must provide the implementation of the following abstract methods:
 *<ul>
 *<li>createActionContext
 *</ul>
 */
public abstract class AbstractBaseTree extends JTree
    implements IBaseTree, ITreeModel.IconDecoratorListener
{
    /**
     * Localized resource bundle; every user-visible string in this class is looked up here by key
     * through getString or formatString.
     */
    private static WAdminResource bundle = WAdminResource.getBundle(AbstractBaseTree.class);
    /**
     * UI delegate key returned by getUIClassID, which maps it to BaseTreeUI in UIManager on first
     * use.
     */
    private static final String UICLASSID = "BaseTreeUI";
    /**
     * Property name in the workspace app-defaults file; the constructor reads it with a default of
     * true, and cAppDefaultsListener reacts to later changes.
     */
    private static final String ICON_DECORATION_OPTION_KEY = "Workspace.ShowIconDecorations";

    /**
     * Data objects behind the current selection, rebuilt by cSelectionListener on each handled
     * change. It starts as an empty array rather than null so onDefault and getSelectedObjects can
     * test its length directly. Entries can be null when a data node holds no data.
     */
    private Object[] m_aSelectedObjects = new Object[] {};

    private boolean m_bContextMenusEnabled;
    private boolean m_bDraggingEnabled;
    /**
     * Starts false and is never set inside this class, so icon decoration stays off until a
     * subclass or caller enables support; decorateIcons and expandNode need both this flag and
     * m_bIconDecorationsEnabled.
     */
    private boolean m_bIconDecorationsSupported;
    private boolean m_bIconDecorationsEnabled;
    /**
     * Gate for cSelectionListener. DeleteOperation clears it while nodes are deleted, so the
     * intermediate selection events are ignored, and restores it when the loop ends.
     */
    private boolean m_bListeningForSelectionChanges;
    /**
     * When set and enabled, cDefaultAction runs this action instead of onDefault.
     */
    private Action m_userDefaultAction;
    /**
     * Created lazily by the first decorateIcons call, so it stays null until decoration actually
     * runs; dispose checks for that.
     */
    private cIconDecoratorThreadGroup m_decoratorGroup;
    /**
     * Kept so that dispose can remove exactly the listener that the constructor added to the
     * app-defaults file.
     */
    private cAppDefaultsListener m_appDefaultsListener;
    private DragSource m_dragSource;
    /**
     * Drop target for this tree; its active flag is the state behind isDroppingEnabled and
     * setDroppingEnabled.
     */
    private DropTarget m_dropTarget;
    /**
     * Selection colours always hold a resolved value: the setters substitute a look-and-feel
     * default when given null, and the constructor passes null to all four.
     */
    private Color m_clrSelectionBackground;
    private Color m_clrSelectionForeground;
    private Color m_clrNonFocusSelectionBackground;
    private Color m_clrNonFocusSelectionForeground;

    /**
     * Action context built by the subclass in the constructor; it is handed to popup menus and
     * default actions, and its getType() names the decorator threads and thread group.
     */
    protected WsActionContextInterface m_context;
    /**
     * Tree actions created by createActions. The properties and run actions come from the
     * application actions manager and remain null when no manager instance exists.
     */
    protected WsAbstractAction m_expandAction;
    protected WsAbstractAction m_collapseAction;
    protected WsAbstractAction m_expandAllAction;
    protected WsAbstractAction m_newFolderAction;
    protected WsAbstractAction m_renameAction;
    protected WsAbstractAction m_deleteAction;
    protected WsAbstractAction m_refreshAction;
    protected WsAbstractAction m_popupAction;
    protected WsAbstractAction m_defaultAction;
    protected WsAbstractAction m_propertiesAction;
    protected WsAbstractAction m_runAction;

    /**
     * Constructs an initially empty tree.
     */
    public AbstractBaseTree()
    {
        // The cast gives null the ITreeModel type, so this delegates to the model constructor and
        // builds a tree with no model.
        this((ITreeModel)null);
    }

    /**
     * Constructs a tree for the specified model.
     */
    public AbstractBaseTree(ITreeModel model)
    {
        // super(TreeModel) runs before any field of this class is set, and JTree's constructor
        // calls setModel, so the override here sees null as the old model. A null model from the
        // no-argument constructor is accepted there and leaves the tree empty.
        super((TreeModel)model);
        // Editing is enabled so nodes can be renamed in place. With invokesStopCellEditing true,
        // an interrupted edit goes through stopCellEditing, which validates the typed name,
        // instead of being cancelled.
        setEditable(true);
        setInvokesStopCellEditing(true);

        // createActions must run before createKeyActionMappings, because the mappings put the
        // action fields into the action map and would otherwise store null.
        createActions();
        createKeyActionMappings();

        setContextMenusEnabled(true);
        setDraggingEnabled(true);

        m_appDefaultsListener = new cAppDefaultsListener();
        // The decoration option is read once here with a default of true; later changes arrive
        // through m_appDefaultsListener.
        WorkspaceFile appDefaults = Workspace.getWorkspace().getAppDefaultsFile();
        appDefaults.addPropertyChangeListener(m_appDefaultsListener);
        setIconDecorationsEnabled(appDefaults.getPropertyBoolean(ICON_DECORATION_OPTION_KEY, true));

        // Passing null makes each setter compute its look-and-feel default, so all four colour
        // fields are filled before the first paint.
        setSelectionBackground(null);
        setSelectionForeground(null);
        setNonFocusSelectionBackground(null);
        setNonFocusSelectionForeground(null);

        // The subclass hook runs during this base constructor, before the subclass constructor
        // body, so an implementation cannot depend on fields that the subclass initializes itself.
        m_context = createActionContext();
        addTreeExpansionListener(createExpansionListener());
        addTreeSelectionListener(createSelectionListener());
        // Listening is switched on only after both listeners are installed.
        m_bListeningForSelectionChanges = true;

        // The same renderer instance goes to the editor because cTreeCellEditor casts it to
        // DefaultTreeCellRenderer; an overriding createTreeCellRenderer must therefore return that
        // type when the default editor is kept.
        TreeCellRenderer renderer = createTreeCellRenderer();
        setCellRenderer(renderer);
        setCellEditor(createTreeCellEditor(renderer));

        // Drag gestures are recognized for copy or move on this component; whether a drag actually
        // starts is decided later by m_bDraggingEnabled and the selection, inside the gesture
        // listener.
        m_dragSource = new DragSource();
        m_dragSource.createDefaultDragGestureRecognizer(
            this, DnDConstants.ACTION_COPY_OR_MOVE, createDragGestureListener());

        // The drop target is active from construction; setDroppingEnabled turns it off or on
        // again.
        m_dropTarget = new DropTarget(this, createDropTargetListener());
        m_dropTarget.setDefaultActions(DnDConstants.ACTION_COPY_OR_MOVE);
    }

    // overridden from JTree
    public String getUIClassID()
    {
        // The mapping is registered only when the key is absent, so a look and feel that already
        // maps this key keeps its own delegate.
        if (UIManager.get(UICLASSID) == null)
        {
            UIManager.put(UICLASSID, BaseTreeUI.class.getName());
        }
        return UICLASSID;
    }

    // overridden from JTree
    public void setModel(TreeModel model)
    {
        // assert
        if (model != null && !(model instanceof ITreeModel))
        {
            // Every model must be an ITreeModel because the tree casts it for icon decoration,
            // node lookup and disposal; null is allowed and leaves the tree empty.
            throw new IllegalArgumentException("The tree model must be an ITreeModel.");
        }
        // While JTree's constructor runs, getModel still returns null, so the cleanup below is
        // skipped for the first model.
        ITreeModel oldModel = (ITreeModel)getModel();
        if (oldModel != null)
        {
            // The old model is detached and then disposed, so a model must not be handed to
            // another tree or reused once it has been replaced here.
            oldModel.removeIconDecoratorListener(this);
            oldModel.dispose();          
        }
        super.setModel(model);
        if (model != null)
        {
            ((ITreeModel)model).addIconDecoratorListener(this);
        }
    }

    /**
     * Overridable hook that fills the protected action fields; an override that skips any of the
     * fields used by createKeyActionMappings or updateWorkspaceUIComponents leaves them null.
     */
    protected void createActions()
    {
        m_expandAction = new cExpandAction();
        m_collapseAction = new cCollapseAction();
        m_expandAllAction = new cExpandAllAction();
        m_newFolderAction = new cNewFolderAction();
        m_renameAction = new cRenameAction();
        m_deleteAction = new cDeleteAction();
        m_refreshAction = new cRefreshAction();
        m_popupAction = new cPopupAction();
        m_defaultAction = new cDefaultAction();
        // The following actions are implemented by the app.
        WsAbstractApplicationActionsManager actionsMgr =
            WsAbstractApplicationActionsManager.getInstance();
        if (actionsMgr != null)
        {
            // Properties and run are looked up by ID in the shared manager, so the manager decides
            // whether they exist.
            m_propertiesAction = actionsMgr.getAction("Application:Properties");
            m_runAction = actionsMgr.getAction("Application:Run");
        }
    }

    /**
     * Must return the context used for menus, default actions and thread naming; it is called
     * once, from the constructor.
     */
    protected abstract WsActionContextInterface createActionContext();

    /**
     * Binds key strokes to action names in the input map, then names to actions in the action map.
     * Copy, paste and paste special get actions only when an actions manager exists. No key stroke
     * is bound to the pastespecial name here.
     */
    protected void createKeyActionMappings()
    {
        // Shift+F10 and the context-menu key both open the popup through onPopup, which places it
        // at the lead selected row.
        getInputMap().put(
            KeyStroke.getKeyStroke(KeyEvent.VK_F10, InputEvent.SHIFT_DOWN_MASK, false),
            "popup");
        getInputMap().put(
            KeyStroke.getKeyStroke(KeyEvent.VK_CONTEXT_MENU, 0, false),
            "popup");
        getInputMap().put(
            KeyStroke.getKeyStroke(KeyEvent.VK_F5, 0, false),
            "refresh");
        getInputMap().put(
            KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_DOWN_MASK, false),
            "copy");
        // Ctrl+Insert and Shift+Insert below are alternate bindings to the same copy and paste
        // names.
        getInputMap().put(
            KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.CTRL_DOWN_MASK, false),
            "paste");
        getInputMap().put(
            KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, InputEvent.CTRL_DOWN_MASK, false),
            "copy");
        getInputMap().put(
            KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, InputEvent.SHIFT_DOWN_MASK, false),
            "paste");
        // Plain Insert starts renaming rather than inserting, and Delete asks for confirmation in
        // onDelete.
        getInputMap().put(
            KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, 0, false),
            "rename");
        getInputMap().put(
            KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0, false),
            "delete");
        getInputMap().put(
            KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, false),
            "default");
        // The keypad multiply key expands everything under the selected folders, or the whole tree
        // when nothing is selected.
        getInputMap().put(
            KeyStroke.getKeyStroke(KeyEvent.VK_MULTIPLY, 0, false),
            "expandall");

        getActionMap().put("popup", m_popupAction);
        getActionMap().put("refresh", m_refreshAction);
        getActionMap().put("rename", m_renameAction);
        getActionMap().put("delete", m_deleteAction);
        getActionMap().put("default", m_defaultAction);
        getActionMap().put("expandall", m_expandAllAction);
        // The following actions are implemented by the app.
        WsAbstractApplicationActionsManager actionsMgr =
            WsAbstractApplicationActionsManager.getInstance();
        if (actionsMgr != null)
        {
            Action copyAction = actionsMgr.getAction("Common:Copy");
            Action pasteAction = actionsMgr.getAction("Common:Paste");
            Action pasteSpecialAction = actionsMgr.getAction("Common:PasteSpecial");
            getActionMap().put("copy", copyAction);
            getActionMap().put("paste", pasteAction);
            getActionMap().put("pastespecial", pasteSpecialAction);
        }
    }

    /**
     * Protected factories below let a subclass swap any listener, renderer, editor or delete
     * operation without changing the constructor.
     */
    protected TreeExpansionListener createExpansionListener()
    {
        return new cExpansionListener();
    }

    protected TreeSelectionListener createSelectionListener()
    {
        return new cSelectionListener();
    }

    protected DragGestureListener createDragGestureListener()
    {
        return new cDragGestureListener();
    }

    /**
     * Returns null, so startDrag receives no drag-source listener unless a subclass overrides
     * this.
     */
    protected DragSourceListener createDragSourceListener()
    {
        return null;
    }

    protected DropTargetListener createDropTargetListener()
    {
        return new cDropTargetListener();
    }

    protected TreeCellRenderer createTreeCellRenderer()
    {
        return new cTreeCellRenderer();
    }

    protected TreeCellEditor createTreeCellEditor(TreeCellRenderer renderer)
    {
        return new cTreeCellEditor(this, renderer);
    }

    /**
     * Overrides JTree's hook, so the tree model listener JTree installs is a cTreeModelHandler.
     */
    protected TreeModelListener createTreeModelListener()
    {
        return new cTreeModelHandler();
    }

    /**
     * Builds the cancellable work run by onDelete; the operation and the progress UI share the
     * same OpRequestUI so progress messages and cancellation reach the dialog.
     */
    protected OpRequestUICancellableRunnable createDeleteOperation(
        IDataTreeNode[] aNodes, OpRequestUI opUI)
    {
        return new DeleteOperation(aNodes, opUI);
    }

    // overridden from IBaseTree
    public void dispose()
    {
        // Cleanup order: stop listening to app defaults, stop and destroy decorator threads, then
        // detach from and dispose the model; a tree without a model skips the last step.
        Workspace.getWorkspace().getAppDefaultsFile().removePropertyChangeListener(
            m_appDefaultsListener);
        if (m_decoratorGroup != null)
        {
            m_decoratorGroup.dispose();
        }
        // An empty tree has no model to release.
        if (getModel() != null)
        {
            ((ITreeModel)getModel()).removeIconDecoratorListener(this);
            ((ITreeModel)getModel()).dispose();
        }
    }

    // overridden from IBaseTree
    public void updateWorkspaceUIComponents(boolean bActive)
    {
        // An active tree becomes the selection provider of the actions and framework managers and
        // an inactive one clears it, so application actions follow whichever tree is active.
        WsAbstractApplicationActionsManager actionsMgr =
            WsAbstractApplicationActionsManager.getInstance();
        if (actionsMgr != null)
        {
            actionsMgr.setSelectionProvider(bActive ? this : null);
        }
        WsAbstractApplicationFrameworkManager frameworkMgr =
            WsAbstractApplicationFrameworkManager.getInstance();
        if (frameworkMgr != null)
        {
            frameworkMgr.setSelectionProvider(bActive ? this : null);
        }
        // Each action is activated or deactivated together with the tree; the app-supplied
        // properties and run actions are skipped when absent.
        m_expandAction.setActive(bActive);
        m_collapseAction.setActive(bActive);
        m_expandAllAction.setActive(bActive);
        m_newFolderAction.setActive(bActive);
        m_renameAction.setActive(bActive);
        m_deleteAction.setActive(bActive);
        m_refreshAction.setActive(bActive);
        m_popupAction.setActive(bActive);
        m_defaultAction.setActive(bActive);
        if (m_propertiesAction != null) m_propertiesAction.setActive(bActive);
        if (m_runAction != null) m_runAction.setActive(bActive);
    }

    protected void updateActions()
    {
        // Derives enable states from the selection. Example: two collapsed data folders, both
        // renameable and deleteable, enable expand and delete; collapse fails on all-expanded, new
        // folder and default fail on the count, rename needs one node. With nothing selected, only
        // new folder is enabled.
        ITreeNode[] aSelectedNodes = getSelectedNodes();
        int iSelectedNodes = aSelectedNodes.length;
        boolean bNodesSelected = (iSelectedNodes > 0);
        boolean bSingleNodeSelected = (iSelectedNodes == 1);
        // These start true only if something is selected, so an empty selection leaves them false
        // and disables expand, collapse, rename, delete and default.
        boolean bOnlyDataNodesSelected = bNodesSelected;
        boolean bOnlyFoldersSelected = bNodesSelected;
        // These start true and are AND-ed per node; with no folder selected they stay true, but
        // every use also requires bOnlyFoldersSelected.
        boolean bFolderNodesAllExpanded = true;
        boolean bFolderNodesAllCollapsed = true;
        boolean bAllDataNodesRenameable = true;
        boolean bAllDataNodesDeleteable = true;
        for (int i = 0; i < iSelectedNodes; i++)
        {
            ITreeNode node = aSelectedNodes[i];
            if (node instanceof IDataTreeNode)
            {
                // Only data nodes influence renameability and deleteability; any other node
                // instead makes bOnlyDataNodesSelected false.
                bAllDataNodesRenameable &= ((IDataTreeNode)node).isRenameAllowed();
                bAllDataNodesDeleteable &= ((IDataTreeNode)node).isDeleteAllowed();
            }
            else
            {
                bOnlyDataNodesSelected = false;
            }
            if (node.isFolder())
            {
                boolean bExpanded = isExpanded(getPathFor(node));
                bFolderNodesAllExpanded &= bExpanded;
                bFolderNodesAllCollapsed &= !bExpanded;
            }
            else
            {
                bOnlyFoldersSelected = false;
            }
        }
        m_expandAction.setEnabled(bOnlyFoldersSelected && bFolderNodesAllCollapsed);
        m_collapseAction.setEnabled(bOnlyFoldersSelected && bFolderNodesAllExpanded);
        // New folder works with no selection, where onNewFolder creates it under the server root
        // folder, or with exactly one folder node as parent.
        m_newFolderAction.setEnabled(!bNodesSelected || (bSingleNodeSelected && bOnlyFoldersSelected));
        m_renameAction.setEnabled(bSingleNodeSelected && bOnlyDataNodesSelected && bAllDataNodesRenameable);
        m_deleteAction.setEnabled(bOnlyDataNodesSelected && bAllDataNodesDeleteable);
        m_defaultAction.setEnabled(bSingleNodeSelected && (bOnlyFoldersSelected || bOnlyDataNodesSelected));
    }

    // overridden from IBaseTree
    public Action getUserDefaultAction()
    {
        return m_userDefaultAction;
    }

    // overridden from IBaseTree
    public void setUserDefaultAction(Action userDefaultAction)
    {
        m_userDefaultAction = userDefaultAction;
    }

    // overridden from IBaseTree
    public boolean isContextMenusEnabled()
    {
        return m_bContextMenusEnabled;
    }

    // overridden from IBaseTree
    public void setContextMenusEnabled(boolean bContextMenusEnabled)
    {
        m_bContextMenusEnabled = bContextMenusEnabled;
    }

    // overridden from IBaseTree
    public boolean isDraggingEnabled()
    {
        return m_bDraggingEnabled;
    }

    // overridden from IBaseTree
    public void setDraggingEnabled(boolean bDraggingEnabled)
    {
        m_bDraggingEnabled = bDraggingEnabled;
    }

    // overridden from IBaseTree
    public boolean isDroppingEnabled()
    {
        // Both drop accessors read and write the DropTarget's active flag instead of a field of
        // this class.
        return m_dropTarget.isActive();
    }

    // overridden from IBaseTree
    public void setDroppingEnabled(boolean bDroppingEnabled)
    {
        m_dropTarget.setActive(bDroppingEnabled);
    }

    /**
     * Support is separate from the user preference: decoration needs both, and
     * cAppDefaultsListener ignores option changes while support is off.
     */
    public boolean isIconDecorationsSupported()
    {
        return m_bIconDecorationsSupported;
    }

    public void setIconDecorationsSupported(boolean bIconDecorationsSupported)
    {
        m_bIconDecorationsSupported = bIconDecorationsSupported;
    }

    // overridden from IBaseTree
    public boolean isIconDecorationsEnabled()
    {
        return m_bIconDecorationsEnabled;
    }

    // overridden from IBaseTree
    public void setIconDecorationsEnabled(boolean bIconDecorationsEnabled)
    {
        m_bIconDecorationsEnabled = bIconDecorationsEnabled;
    }

    public void setSelectionBackground(Color clrSelectionBackground)
    {
        if (clrSelectionBackground == null)
        {
            // Null restores the look-and-feel selection background; the same pattern is used by
            // the other three colour setters.
            m_clrSelectionBackground = UIManager.getColor("Tree.selectionBackground");
        }
        else
        {
            m_clrSelectionBackground = clrSelectionBackground;
        }
        repaint();
    }

    public Color getSelectionBackground()
    {
        return m_clrSelectionBackground;
    }

    public void setSelectionForeground(Color clrSelectionForeground)
    {
        if (clrSelectionForeground == null)
        {
            m_clrSelectionForeground = UIManager.getColor("Tree.selectionForeground");
        }
        else
        {
            m_clrSelectionForeground = clrSelectionForeground;
        }
        repaint();
    }

    public Color getSelectionForeground()
    {
        return m_clrSelectionForeground;
    }

    public void setNonFocusSelectionBackground(Color clrNonFocusSelectionBackground)
    {
        if (clrNonFocusSelectionBackground == null)
        {
            // Null blends the control-shadow system colour with the tree background, channel by
            // channel with integer division. Example: a shadow of 128,128,128 and a background of
            // 255,255,255 give (128+255)/2 = 191 for each channel.
            Color clrBackground = UIManager.getColor("Tree.background");
            int red = (SystemColor.controlShadow.getRed() + clrBackground.getRed()) / 2;
            int green = (SystemColor.controlShadow.getGreen() + clrBackground.getGreen()) / 2;
            int blue = (SystemColor.controlShadow.getBlue() + clrBackground.getBlue()) / 2;
            m_clrNonFocusSelectionBackground = new Color(red, green, blue);
        }
        else
        {
            m_clrNonFocusSelectionBackground = clrNonFocusSelectionBackground;
        }
        repaint();
    }

    public Color getNonFocusSelectionBackground()
    {
        return m_clrNonFocusSelectionBackground;
    }

    public void setNonFocusSelectionForeground(Color clrNonFocusSelectionForeground)
    {
        if (clrNonFocusSelectionForeground == null)
        {
            // Null copies the foreground current at this call; a later setForeground does not
            // update this value.
            m_clrNonFocusSelectionForeground = getForeground();
        }
        else
        {
            m_clrNonFocusSelectionForeground = clrNonFocusSelectionForeground;
        }
        repaint();
    }

    public Color getNonFocusSelectionForeground()
    {
        return m_clrNonFocusSelectionForeground;
    }

    // overridden from IBaseTree
    public void addSelectionChangedListener(WsSelectionChangedListener lsnr)
    {
        // Uses JComponent's inherited listenerList, keyed by WsSelectionChangedListener so these
        // entries do not mix with other listener types.
        listenerList.add(WsSelectionChangedListener.class, lsnr);
    }

    // overridden from IBaseTree
    public void removeSelectionChangedListener(WsSelectionChangedListener lsnr)
    {
        listenerList.remove(WsSelectionChangedListener.class, lsnr);
    }

    protected void updateStatusBar()
    {
        // Builds status text from the selection. Exactly one SimpleBrowseObjectTreeNode gives its
        // name and type, with the user name added when the object is checked out. One node of
        // another kind gives empty text. Zero or several nodes give the count, e.g. "0" or "3".
        String sStatusText = "";
        ITreeNode[] aSelectedNodes = getSelectedNodes();
        int iSelectedNodes = aSelectedNodes.length;
        if (iSelectedNodes == 1)
        {
            if (aSelectedNodes[0] instanceof SimpleBrowseObjectTreeNode)
            {
                try
                {
                    SimpleBrowseObject oObject =
                        ((SimpleBrowseObjectTreeNode)aSelectedNodes[0]).getSimpleBrowseObject();
                    String sObjectName = oObject.getName();
                    String sPublicType = oObject.getPublicType();
                    // The raw public type is replaced by the auth server's type descriptor text
                    // when a descriptor exists; otherwise the raw value is shown.
                    TypeDescriptorInterface typeInterface =
                        Workspace.getWorkspace().getUserContext().getAuthServer().getTypeDescriptor(
                            sPublicType);
                    String sPublicTypeForStatusText = sPublicType;
                    if (typeInterface != null)
                    {
                        sPublicTypeForStatusText = typeInterface.getType();
                    }
                    // A non-null name means the object is checked out, which selects the
                    // checked-out message format.
                    String sUserName =
                        ProjectUtil.getLockedByName(oObject.getMetadataType(), oObject.getID());
                    if (sUserName != null)
                    {
                        sStatusText = bundle.formatString("AbstractBaseTree.ObjectCheckedOutBy.fmt",
                            sObjectName, sPublicTypeForStatusText, sUserName);
                    }
                    else
                    {
                        sStatusText = bundle.formatString("AbstractBaseTree.ObjectNameAndPublicType.fmt",
                            sObjectName, sPublicTypeForStatusText);
                    }
                }
                catch (MdException ex)
                {
                    // Do nothing.  No status text in this case.
                }
                catch (RemoteException ex)
                {
                    Workspace.handleRemoteException(ex);
                }
                catch (ServiceException e)
                {
                    Workspace.handleServiceException(e);
                }
            }
        }
        else
        {
            sStatusText = bundle.formatString("AbstractBaseTree.NumberSelected.fmt",
                Integer.toString(iSelectedNodes));
        }
        // The status text is set in every case, so a failure or an unsupported node still
        // overwrites the old text.
        Workspace.getWorkspace().setStatusText(sStatusText);
    }

    // overridden from IBaseTree
    public void selectObjects(SimpleObject[] aSimpleObjects)
    {
        // Clears the selection, then adds every node whose ID matches, since one object can appear
        // in several places; the lead path, the last added, is scrolled into view.
        clearSelection();
        for (int i = 0; i < aSimpleObjects.length; i++)
        {
            String sFQID = aSimpleObjects[i].getID();
            List lNodes = ((ITreeModel)getModel()).findNodes(sFQID);
            for (int j = 0; j < lNodes.size(); j++)
            {
               addSelectionPath(getPathFor((ITreeNode)lNodes.get(j)));
            }
        }
        scrollPathToVisible(getLeadSelectionPath());
    }

    public Object[] getSelectedObjects()
    {
        return m_aSelectedObjects;
    }

    /**
     * Called by cSelectionListener before actions and listeners are updated, so they read the new
     * objects.
     */
    protected void setSelectedObjects(Object[] selectedObjects)
    {
        m_aSelectedObjects = selectedObjects;
    }

    // overridden from IBaseTree
    public ITreeNode getSelectedNode()
    {
        // Returns the last selected node, or null when nothing is selected.
        return (ITreeNode)getLastSelectedPathComponent();
    }

    // overridden from IBaseTree
    public ITreeNode[] getSelectedNodes()
    {
        TreePath[] aSelectedPaths = getSelectionPaths();
        // JTree returns null instead of an empty array for an empty selection; that case becomes a
        // zero-length result.
        int nSelectedPaths = aSelectedPaths == null ? 0 : aSelectedPaths.length;
        ITreeNode[] aSelectedNodes = new ITreeNode[nSelectedPaths];
        for (int iSelectedPath = 0; iSelectedPath < nSelectedPaths; iSelectedPath++)
        {
            aSelectedNodes[iSelectedPath] =
                (ITreeNode)aSelectedPaths[iSelectedPath].getLastPathComponent();
        }
        return aSelectedNodes;
    }

    // overridden from IBaseTree
    public IDataTreeNode getSelectedDataNode()
    {
        ITreeNode node = getSelectedNode();
        return (node instanceof IDataTreeNode) ? (IDataTreeNode)node : null;
    }

    // overridden from IBaseTree
    public IDataTreeNode[] getSelectedDataNodes()
    {
        // Keeps only data nodes, in selection order; category and other nodes are dropped, so the
        // result can be shorter than getSelectedNodes.
        ITreeNode[] aNodes = getSelectedNodes();
        List lDataNodes = new ArrayList();
        for (int i = 0; i < aNodes.length; i++)
        {
            if (aNodes[i] instanceof IDataTreeNode)
            {
                lDataNodes.add(aNodes[i]);
            }
        }
        return (IDataTreeNode[])lDataNodes.toArray(new IDataTreeNode[lDataNodes.size()]);
    }

    // overridden from IBaseTree
    public boolean isListeningForSelectionChanges()
    {
        return m_bListeningForSelectionChanges;
    }

    // overridden from IBaseTree
    public void setListeningForSelectionChanges(boolean bListening)
    {
        m_bListeningForSelectionChanges = bListening;
    }

    protected void fireSelectionChangedEvent()
    {
        WsSelectionChangedListener[] aListeners =
            listenerList.getListeners(
                WsSelectionChangedListener.class);
        // The event object is built only when at least one listener is registered.
        if (aListeners.length == 0)
        {
            return;
        }
        WsSelectionChangedEvent ev = new WsSelectionChangedEvent(this);
        for (int iListener = 0; iListener < aListeners.length; iListener++)
        {
            aListeners[iListener].selectionChanged(ev);
        }
    }

    // overridden from ITreeModel.IconDecoratorListener
    public void decorateIcons(ITreeNode[] aNodes)
    {
        // Runs only when decoration is both supported and enabled. Each call starts one new
        // low-priority thread in the shared group for the given nodes, and dispose stops them all.
        if (!m_bIconDecorationsSupported || !m_bIconDecorationsEnabled)
        {
            return;
        }
        if (m_decoratorGroup == null)
        {
            m_decoratorGroup = new cIconDecoratorThreadGroup();
        }
        new cIconDecoratorThread(m_decoratorGroup, aNodes).start();
    }

    /**
     * Forces a refresh of all nodes in the tree.
     */
    public void refresh()
    {
        // Reloads the whole tree under a wait cursor and restores expansion: it clears the
        // optional ObjectConverter cache, empties the root, marks it unpopulated, replays the
        // saved expansion through refreshNode and finally fires an expansion event for the root.
        Window parent = SwingUtilities.getWindowAncestor(this);
        if (parent != null)
        {
            parent.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        }
        try
        {
            // Clear the ObjectConverter cache, if that class is available.
            try {
                // The converter is reached by reflection, so this class compiles and runs without
                // it; an absent class or method is ignored and only a failure thrown inside
                // getInstance or clearObjectCache is logged.
                Class cObjectConverter = Class.forName("com.ralnoro.wadmin.app.ObjectConverter");
                Method mGetInstance = cObjectConverter.getDeclaredMethod("getInstance", null);
                Object oInstance = mGetInstance.invoke(null, null);
                Method mClearCache = cObjectConverter.getDeclaredMethod("clearObjectCache", null);
                mClearCache.invoke(oInstance, null);
            } catch (ClassNotFoundException ex) {
                /* do nothing */
            } catch (NoSuchMethodException ex) {
                /* do nothing */
            } catch (IllegalAccessException ex) {
                /* do nothing */
            } catch (InvocationTargetException ex) {
                Workspace.getDefaultLogger().error("Error clearing ObjectConverter cache on tree refresh:", ex.getCause());
            }

            ITreeModel model = (ITreeModel)getModel();
            ITreeNode nodeNewRoot = (ITreeNode)model.getRoot();
            // The clone is taken before removeAllChildren, because refreshNode reads expansion
            // state and children from it while the root itself is emptied.
            ITreeNode nodeOldRoot = (ITreeNode)nodeNewRoot.clone();
            model.removeAllChildren(nodeNewRoot);
            // Marking the root unpopulated makes the next expand load its children again instead
            // of treating it as already loaded.
            nodeNewRoot.setPopulated(false);
            refreshNode(nodeNewRoot, nodeOldRoot);
            // Firing the expansion event for the root runs cExpansionListener, which calls
            // expandNode and updates the actions.
            fireTreeExpanded(getPathFor(nodeNewRoot));
        }
        finally
        {
            // The finally block restores the default cursor even when reloading throws.
            if (parent != null)
            {
                parent.setCursor(Cursor.getDefaultCursor());
            }
        }
    }

    /**
     * Reapplies old expansion state recursively: an expanded old node expands its new counterpart,
     * then each old child is matched by equals against the new children and recursed into.
     * Example: old A expanded and B collapsed, new A, B and C loaded; A recurses, B does nothing,
     * new C stays collapsed.
     */
    protected void refreshNode(ITreeNode nodeNew, ITreeNode nodeOld)
    {
        if (nodeOld.isExpanded())
        {
            // Expand the new node.
            expandNode(nodeNew);
            
            // Traverse the children of the old node, looking for
            // their equivalents in the children of the new node.
            // Then invoke this method recursively on the children
            // that are found in both nodes.
            int nOldChildren = nodeOld.getChildCount();
            // Counted after expandNode, so the new node's freshly loaded children are included.
            int nNewChildren = nodeNew.getChildCount();
            for (int iOldChild = 0; iOldChild < nOldChildren; iOldChild++)
            {
                ITreeNode nodeOldChild = (ITreeNode)nodeOld.getChildAt(iOldChild);
                for (int iNewChild = 0; iNewChild < nNewChildren; iNewChild++)
                {
                    ITreeNode nodeNewChild = (ITreeNode)nodeNew.getChildAt(iNewChild);
                    if (nodeOldChild.equals(nodeNewChild))
                    {
                        refreshNode(nodeNewChild, nodeOldChild);
                        break;
                    }
                }
            }
            // Expanding the path makes JTree show the node as expanded after its children were
            // reloaded and walked.
            expandPath(getPathFor(nodeNew));
        }
    }

    /**
     * Causes the root node to be expanded.
     */
    public void expandRoot()
    {
        // Fires the expansion event instead of calling expandPath, so cExpansionListener populates
        // the root; nothing happens without a model or root.
        if ((treeModel != null) && (treeModel.getRoot() != null))
        {
            fireTreeExpanded(new TreePath(treeModel.getRoot()));
        }
    }

    protected void expandNode(ITreeNode node)
    {
        // Read before expand, which can populate the node, so decoration runs only for children
        // loaded by this call and not on every re-expansion.
        boolean bNodePreviouslyPopulated = node.isPopulated();
        node.expand();
        node.setExpanded(true);
        if (m_bIconDecorationsSupported && m_bIconDecorationsEnabled && !bNodePreviouslyPopulated)
        {
            // The child enumeration is copied into an array before it is handed to the decorator
            // thread.
            List lChildren = Collections.list(node.children());
            ITreeNode[] aChildren = new ITreeNode[lChildren.size()];
            aChildren = (ITreeNode[])lChildren.toArray(aChildren);
            decorateIcons(aChildren);
        }
    }

    /**
     * Expands the complete tree.
     */
    public void expandAll()
    {
        if ((treeModel != null) && (treeModel.getRoot() != null))
        {
            expandAllUnderNode((ITreeNode)treeModel.getRoot());
        }
    }

    // overridden from IBaseTree
    public void expandAllUnderNode(ITreeNode node)
    {
        // Expanding first lets cExpansionListener populate the node, so getChildCount then counts
        // the loaded children. Only children that allow children are recursed into, which loads
        // the entire subtree below the node.
        expandPath(getPathFor(node));
        for (int i = 0, iChildren = node.getChildCount(); i < iChildren; i++)
        {
            ITreeNode child = (ITreeNode)node.getChildAt(i);
            if (child.getAllowsChildren())
            {
                expandAllUnderNode(child);
            }
        }
    }

    protected void onExpand()
    {
        // Expand and collapse act on every selected node; updateActions enables them only when all
        // selected nodes are folders.
        ITreeNode[] nodes = getSelectedNodes();
        for (int i = 0; i < nodes.length; i++)
        {
            expandPath(getPathFor(nodes[i]));
        }
    }

    protected void onCollapse()
    {
        ITreeNode[] nodes = getSelectedNodes();
        for (int i = 0; i < nodes.length; i++)
        {
            collapsePath(getPathFor(nodes[i]));
        }
    }

    protected void onExpandAll()
    {
        // With no selection the whole tree is expanded; otherwise only selected folders, and other
        // nodes are skipped.
        ITreeNode[] nodes = getSelectedNodes();
        if (nodes.length == 0)
        {
            expandAll();
        }
        else
        {
            for (int i = 0; i < nodes.length; i++)
            {
                if (nodes[i].isFolder())
                {
                    expandAllUnderNode(nodes[i]);
                }
            }
        }
    }

    /**
     * Creates a folder under the selected data node, or under the server root folder when nothing
     * is selected, then selects it and starts renaming. A selected non-data node, or a data node
     * without data, stops without creating anything.
     */
    protected void onNewFolder()
    {
        try
        {
            // The object store is disposed in the inner finally, including the early returns
            // below; a RemoteException while creating it goes straight to the outer handler.
            MdObjectStore store =
                Workspace.getMdFactory().createObjectStore(null, "AbstractBaseTree:onNewFolder");
            try
            {
                Root mdParent;
                ITreeNode parentNode = getSelectedNode();
                if (parentNode != null && !(parentNode instanceof IDataTreeNode))
                {
                    return;
                }
                // The selected parent is expanded before the folder is created; expandPath accepts
                // the null path of an empty selection.
                expandPath(getSelectionPath());
                if (parentNode == null)
                {
                    parentNode = (ITreeNode)getModel().getRoot();
                    ServerInterface server =
                        Workspace.getWorkspace().getUserContext().getAuthServer();
                    mdParent = (Root)server.getRootFolder().getRepositoryEntity();
                }
                else
                {
                    SimpleObject simpleObject = (SimpleObject)((IDataTreeNode)parentNode).getData();
                    if (simpleObject == null)
                    {
                        return;
                    }
                    mdParent = (Root)Workspace.getMdFactory().createComplexMetadataObject(
                        store, simpleObject.getName(),
                        simpleObject.getMetadataType(), simpleObject.getID());
                }
                Tree mdNewFolder = createNewFolder(mdParent, store);
                String sNewFolderID = mdNewFolder.getFQID();
                // Every node with the new folder's ID becomes the sole selection in turn, so the
                // last match ends up selected and is put into editing.
                List lNodes = ((ITreeModel)getModel()).findNodes(sNewFolderID);
                for (int j = 0; j < lNodes.size(); j++)
                {
                    setSelectionPath(getPathFor((ITreeNode)lNodes.get(j)));
                }
                startEditingAtPath(getLeadSelectionPath());
            }
            catch (MdException ex)
            {
                MessageUtil.displayMetadataExceptionMessage(ex, "Creating");
            }
            catch (ServiceException ex)
            {
                MessageUtil.displayServiceExceptionMessage(ex);
            }
            finally
            {
                store.dispose();
            }
        }
        catch (RemoteException ex)
        {
            Workspace.handleRemoteException(ex);
        }
    }

    protected void onRename()
    {
        startEditingAtPath(getSelectionPath());
    }

    protected void onDelete()
    {
        // Any edit in progress is cancelled first so a pending rename does not commit while nodes
        // are being deleted.
        cancelEditing();

        IDataTreeNode[] aNodes = getSelectedDataNodes();
        String sNames;
        // Singleton
        if (aNodes.length == 1)
        {
            sNames = aNodes[0].getName();
        }
        // Pair
        else if (aNodes.length == 2)
        {
            sNames = bundle.formatString("Common.TwoNames.fmt",
                aNodes[0].getName(), aNodes[1].getName());
        }
        // Greater than 2
        else
        {
            sNames = "";
            // At most 20 nodes are looked at when building the name list, however many are
            // selected.
            int nNodes = Math.min(aNodes.length, 20);
            int iNode;
            for (iNode = 0; iNode < nNodes - 1; iNode++)
            {
                sNames = bundle.formatString("Common.ConcatenateNames.fmt",
                    sNames, aNodes[iNode].getName());
            }
            if (nNodes < aNodes.length)
            {
                sNames = bundle.formatString("Common.AndOthers.fmt", sNames);
            }
            else
            {
                sNames = bundle.formatString("Common.LastName.fmt",
                    sNames, aNodes[iNode].getName());
            }
        }

        String text = bundle.formatString("Common.ConfirmDelete.Text.txt", sNames);
        // The recursive-delete warning is appended once if any selected node is a folder.
        for (int i = 0; i < aNodes.length; i++)
        {
            if (aNodes[i].isFolder())
            {
                text += "  " + bundle.getString("Common.RecursiveDelete.txt");
                break;
            }
        }
        int eAnswer = MessageUtil.displayMessage(
            text, bundle.getString("Common.ConfirmDelete.Title.txt"),
            JOptionPane.INFORMATION_MESSAGE, JOptionPane.YES_NO_OPTION);
        // Yes is the confirming answer.
        if (eAnswer == JOptionPane.YES_OPTION)
        {
            // Locks are checked only after the user confirms; the first locked object, or locked
            // descendant, shows a warning and cancels the whole delete.
            if (isAnyObjectInUse(aNodes, "Common.ObjectInUseNoDelete.Text.fmt"))
            {
                return;
            }
            // Delete the objects in an operation thread.
            OpRequestUI request = new OpRequestUI(
                Workspace.getWorkspace(),
                bundle.getString("AbstractBaseTree.DeleteProgressIndicator.MessagePrototype.txt"),
                bundle.getString("AbstractBaseTree.DeleteProgressIndicator.Title.txt"));
            request.setDelayBeforeProgressCancelDialog(200);
            // The deletion runs as a cancellable operation under the progress request, with the
            // request's cancel dialog delayed by the value set just above.
            request.executeWithCancel(createDeleteOperation(aNodes, request));
            Workspace.getDefaultLogger().debug("Finished waiting on delete");
        }
    }

    protected void onRefresh()
    {
        refresh();
    }

    /**
     * Keyboard-triggered popup: with no selection it uses the tree's own location; otherwise the
     * top-left corner of the lead selected row's bounds.
     */
    protected void onPopup()
    {
        Point pt;
        if (isSelectionEmpty())
        {
            pt = getLocation();
        }
        else
        {
            pt = getPathBounds(getLeadSelectionPath()).getLocation();
        }
        onPopup(AbstractBaseTree.this, pt.x, pt.y);
    }

    /**
     * Shows the manager's menu for this tree's context at the given point. Disabled context menus
     * do nothing, a missing manager throws IllegalStateException, and a null or empty menu is not
     * shown.
     */
    protected void onPopup(Component component, int x, int y)
    {
        if (m_bContextMenusEnabled)
        {
            WsAbstractApplicationActionsManager actionsMgr =
                WsAbstractApplicationActionsManager.getInstance();
            if (actionsMgr == null)
            {
                throw new IllegalStateException(
                    "An instance of WsAbstractApplicationActionsManager is required for context " +
                    "menu support.");
            }
            JPopupMenu popupMenu = actionsMgr.createPopupMenuFor(m_context);
            if (popupMenu != null && popupMenu.getComponentCount() > 0)
            {
                popupMenu.show(component, x, y);
            }
        }
    }

    protected void onDefault()
    {
        // A selected folder that is no data node contributes no object; it is toggled below. The
        // first entry can be null when a data node holds no data, and then nothing is done.
        Object selectedObject = m_aSelectedObjects.length > 0 ? m_aSelectedObjects[0] : null;
        if (selectedObject == null && m_aSelectedObjects.length > 0)
        {
            return;
        }
        // A browse object goes to the application's default action with this tree and context; any
        // other case toggles a selected folder between expanded and collapsed.
        if (selectedObject instanceof SimpleBrowseObject)
        {
            WsAbstractApplicationActionsManager actionsMgr =
                WsAbstractApplicationActionsManager.getInstance();
            if (actionsMgr != null)
            {
                actionsMgr.performDefaultActionFor(this, selectedObject, m_context);
            }
        }
        else
        {
            if (getSelectedNode().isFolder())
            {
                TreePath path = getSelectionPath();
                if (isExpanded(path))
                {
                    collapsePath(path);
                }
                else
                {
                    expandPath(path);
                }
            }
        }
    }

    /**
     * Hook for subclasses; by default the target node handles the dropped objects itself.
     */
    protected void onDrop(Object[] aDroppedObjects, ITreeNode targetNode)
    {
        targetNode.drop(aDroppedObjects);
    }

    /**
     * Returns the objects carried by the first DNDObjectFlavor of the drag, or an empty array when
     * no such flavor is offered, for instance a drag from outside the workspace.
     */
    private Object[] getDraggedObjects(DropTargetDragEvent e)
    {
        DataFlavor[] aFlavors = e.getCurrentDataFlavors();
        for (int i = 0; i < aFlavors.length; i++)
        {
            if (aFlavors[i] instanceof DNDObject.DNDObjectFlavor)
            {
                return ((DNDObject.DNDObjectFlavor)aFlavors[i]).getData().getObjects().toArray();
            }
        }

        return new Object[0];
    }

    /**
     * Same lookup as getDraggedObjects for the drop event, which has its own type.
     */
    private Object[] getDroppedObjects(DropTargetDropEvent e)
    {
        DataFlavor[] aFlavors = e.getCurrentDataFlavors();
        for (int i = 0; i < aFlavors.length; i++)
        {
            if (aFlavors[i] instanceof DNDObject.DNDObjectFlavor)
            {
                return ((DNDObject.DNDObjectFlavor)aFlavors[i]).getData().getObjects().toArray();
            }
        }

        return new Object[0];
    }

    /**
     * Depth-first check for locks. Null entries are skipped; a locked node shows the message
     * formatted with its name and returns true at once; an unlocked folder is expanded to load its
     * children, which are checked recursively. Example: folder F unlocked, child G locked gives
     * true with G's name.
     */
    protected boolean isAnyObjectInUse(IDataTreeNode[] aNodes, String sMessageKey)
    {
        int nNodes = aNodes.length;
        for (int iNode = 0; iNode < nNodes; iNode++)
        {
            if (aNodes[iNode] == null)
            {
                continue;
            }
            IDataTreeNode node = aNodes[iNode];
            if (WsLockManager.getInstance().isLocked(node.getID()))
            {
                String message = bundle.formatString(sMessageKey, aNodes[iNode].getName());
                MessageUtil.displayMessage(message, JOptionPane.WARNING_MESSAGE);
                return true;
            }
            else if (node.isFolder())
            {
                node.expand();
                List lChildren = Collections.list(node.children());
                IDataTreeNode[] aChildren = new IDataTreeNode[lChildren.size()];
                aChildren = (IDataTreeNode[])lChildren.toArray(aChildren);
                if (isAnyObjectInUse(aChildren, sMessageKey))
                {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Builds the path from the node's ancestors, so every node in the model must be a
     * DefaultMutableTreeNode.
     */
    protected TreePath getPathFor(ITreeNode node)
    {
        return new TreePath(((DefaultMutableTreeNode)node).getPath());
    }

    /**
     * The parent must be a SoftwareComponent or a Tree, otherwise IllegalArgumentException. The
     * repository is the project repository under change management, or else the parent's. The name
     * is made unique among folders in the parent, and every attribute and the parent link are set
     * before updateMetadataAll.
     */
    private Tree createNewFolder(Root mdParent, MdObjectStore store)
        throws MdException, RemoteException
    {
        if (!(mdParent instanceof SoftwareComponent) && !(mdParent instanceof Tree))
        {
            throw new IllegalArgumentException(
                "Argument must be of type SoftwareComponent or Tree");
        }
        String sRepositoryID;
        if (Workspace.getWorkspace().isChangeManagementOn())
        {
            sRepositoryID = Workspace.getWorkspace().getProjectRepositoryId();
        }
        else
        {
            sRepositoryID = mdParent.getRepositoryID();
        }
        String sName = WsMetadataNameUtil.getUniqueNameForTypeInFolder(
            bundle.getString("AbstractBaseTree.Untitled.txt"), "Folder", mdParent);

        Tree mdNewFolder = (Tree)Workspace.getMdFactory().
            createComplexMetadataObject(store, sName, "Tree", sRepositoryID);
        mdNewFolder.setTreeType("BIP Folder");
        mdNewFolder.setPublicType("Folder");
        mdNewFolder.setUsageVersion(Folder.CURRENT_VERSION.encode());
        WsMetadataUtil.updateModifiedByFor(mdNewFolder);
        // A component parent is linked through the folder's software components; a tree parent
        // becomes its parent tree.
        if (mdParent instanceof SoftwareComponent)
        {
            mdNewFolder.getSoftwareComponents().add(mdParent);
        }
        else
        {
            mdNewFolder.setParentTree((Tree)mdParent);
        }
        mdNewFolder.updateMetadataAll();
        return mdNewFolder;
    }

    /**
     * Text and icon come from the ITreeNode, not from toString; the disabled icon is the same
     * image so a disabled tree keeps the node icons.
     */
    private class cTreeCellRenderer extends DefaultTreeCellRenderer
    {
        public Component getTreeCellRendererComponent(
            JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row,
            boolean bHasFocus)
        {
            super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, bHasFocus);

            setText(((ITreeNode)value).getName());
            setIcon(((ITreeNode)value).getIcon());
            setDisabledIcon(((ITreeNode)value).getIcon());
            return this;
        }
    }

    /**
     * In-place name editor whose icon offset follows the node's own icon and which refuses names
     * the node rejects.
     */
    private class cTreeCellEditor extends DefaultTreeCellEditor
    {
        private WATextField m_txtEditor;

        public cTreeCellEditor(JTree atree, TreeCellRenderer arenderer)
        {
            super(atree, (DefaultTreeCellRenderer)arenderer);
        }

        // overridden from DefaultTreeCellEditor
        protected void determineOffset(
            JTree atree, Object value, boolean isSelected, boolean expanded, boolean leaf, int row)
        {
            // For ITreeNode values the editor is shifted by the node's icon width plus the
            // renderer gap. Example: gap 4 and a 16-pixel icon give an offset of 20.
            if (value instanceof ITreeNode)
            {
                editingIcon = ((ITreeNode)value).getIcon();
                offset = renderer.getIconTextGap();
                if (editingIcon != null)
                {
                    offset += editingIcon.getIconWidth();
                }
            }
            else
            {
                super.determineOffset(atree, value, isSelected, expanded, leaf, row);
            }
        }

        // overridden from DefaultTreeCellEditor
        public boolean isCellEditable(EventObject e)
        {
            // Checks in order: tree editable, a selected node that is editable, the base editor's
            // event rules, then the data node's rename permission; an IDataTreeNode2 must also
            // pass isRenameAllowedMessage.
            if (!isEditable())
            {
                return false;
            }
            ITreeNode node = (ITreeNode)getLastSelectedPathComponent();
            if (node == null || !node.isEditable())
            {
                return false;
            }
            if (!super.isCellEditable(e))
            {
                return false;
            }
            if (node instanceof IDataTreeNode)
            {
                if (!((IDataTreeNode)node).isRenameAllowed())
                {
                    return false;
                }
                if (node instanceof IDataTreeNode2)
                {
                    if (!((IDataTreeNode2)node).isRenameAllowedMessage())
                    {
                        return false;
                    }
                }
            }
            return true;
        }

        // overridden from DefaultTreeCellEditor
        protected TreeCellEditor createTreeCellEditor()
        {
            m_txtEditor = new WATextField();
            // Names typed in place are limited to 60 characters by the text field.
            m_txtEditor.setMaxCharacters(60);
            m_txtEditor.setBorder(UIManager.getBorder("Tree.editorBorder"));
            DefaultCellEditor editor = new DefaultCellEditor(m_txtEditor)
            {
                // overridden from DefaultCellEditor
                public boolean stopCellEditing()
                {
                    TreePath path = getEditingPath();
                    ITreeNode node = (ITreeNode)path.getLastPathComponent();
                    if (node instanceof IDataTreeNode)
                    {
                        // Returning false keeps the editor open when the data node rejects the
                        // typed name, so an invalid name is never committed.
                        if (!((IDataTreeNode)node).isValidName(m_txtEditor.getText()))
                        {
                            return false;
                        }
                    }
                    boolean bEditingStopped = super.stopCellEditing();
                    if (bEditingStopped)
                    {
                        // After a successful commit the edited node is selected again and scrolled
                        // into view.
                        setSelectionPath(path);
                        scrollPathToVisible(path);
                    }
                    return bEditingStopped;
                }
            };
            editor.setClickCountToStart(1);
            return editor;
        }
    }

    protected class cTreeModelHandler extends TreeModelHandler
    {
        protected cTreeModelHandler()
        {
        }

        // overridden from TreeModelHandler
        public void treeNodesRemoved(TreeModelEvent e)
        {
            // A removal event with neither indices nor children triggers valueChanged(null) before
            // the normal handling, so the selection listeners recompute objects, actions and
            // status.
            if (e.getChildIndices().length == 0 && e.getChildren().length == 0)
            {
                fireValueChanged(null);
            }
            super.treeNodesRemoved(e);
        }
    }

    private class cExpansionListener implements TreeExpansionListener
    {
        // overridden from TreeExpansionListener
        public void treeExpanded(TreeExpansionEvent e)
        {
            // Expanding can load children, so a wait cursor covers expandNode; the finally block
            // restores the cursor even when loading fails.
            Window parent = SwingUtilities.getWindowAncestor(AbstractBaseTree.this);
            if (parent != null)
            {
                parent.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            }
            try
            {
                ITreeNode node = (ITreeNode)e.getPath().getLastPathComponent();
                expandNode(node);
                updateActions();
            }
            finally
            {
                if (parent != null)
                {
                    parent.setCursor(Cursor.getDefaultCursor());
                }
            }
        }

        // overridden from TreeExpansionListener
        public void treeCollapsed(TreeExpansionEvent e)
        {
            ITreeNode node = (ITreeNode)e.getPath().getLastPathComponent();
            // Collapsing only records the state on the node; its children stay loaded.
            node.setExpanded(false);
            updateActions();
        }
    }

    private class cSelectionListener implements TreeSelectionListener
    {
        // overridden from TreeSelectionListener
        public void valueChanged(TreeSelectionEvent e)
        {
            // Selection changes are skipped while listening is off and while the model reports an
            // update in progress.
            if (!isListeningForSelectionChanges())
            {
                return;
            }
            if (((ITreeModel)getModel()).isUpdateInProgress())
            {
                return;
            }
            scrollPathToVisible(getSelectionPath());
            Window parent = SwingUtilities.getWindowAncestor(AbstractBaseTree.this);
            if (parent != null)
            {
                parent.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            }
            try
            {
                ITreeNode[] aNodes = getSelectedNodes();
                List lObjects = new ArrayList(aNodes.length);
                // Data nodes add their data, which may be null; category nodes add their category
                // object only when it is non-null; other nodes add nothing. The array is stored
                // before updateActions, updateStatusBar and the event, which read it.
                for (int iNode = 0; iNode < aNodes.length; iNode++)
                {
                    if (aNodes[iNode] instanceof IDataTreeNode)
                    {
                        lObjects.add(((IDataTreeNode)aNodes[iNode]).getData());
                    }
                    else if (aNodes[iNode] instanceof CategoryTreeNode)
                    {
                        Object object = ((CategoryTreeNode)aNodes[iNode]).getCategoryObject();
                        if (object != null)
                        {
                            lObjects.add(object);
                        }
                    }
                }
                setSelectedObjects(lObjects.toArray(new Object[lObjects.size()]));
                updateActions();
                updateStatusBar();
                fireSelectionChangedEvent();
            }
            finally
            {
                if (parent != null)
                {
                    parent.setCursor(Cursor.getDefaultCursor());
                }
            }
        }
    }

    protected class cDragGestureListener implements DragGestureListener
    {
        // overridden from DragGestureListener
        public void dragGestureRecognized(DragGestureEvent event)
        {
            // A drag starts only if dragging is enabled, no edit is active and something is
            // selected.
            if (!m_bDraggingEnabled)
            {
                return;
            }
            if (isEditing())
            {
                return;
            }
            ITreeNode[] aSelectedNodes = getSelectedNodes();
            if (aSelectedNodes.length == 0)
            {
                return; // return gracefully if nothing selected
            }
            // Create a DNDObject using the selected object(s).
            DNDObject oDrag = new DNDObject();
            for (int i = 0; i < aSelectedNodes.length; i++)
            {
                // The drag is all or nothing: one selected node that is not a data node or is not
                // a valid drag source aborts it. Nodes with null data are left out of the payload.
                if (!(aSelectedNodes[i] instanceof IDataTreeNode) ||
                    !aSelectedNodes[i].isValidDragSource())
                {
                    return;
                }
                Object data = ((IDataTreeNode)aSelectedNodes[i]).getData();
                if (data != null) oDrag.add(data);
            }
            m_dragSource.startDrag(event, null, oDrag, createDragSourceListener());
        }
    }

    protected class cDropTargetListener implements DropTargetListener
    {
        /**
         * Selection before the drag entered the tree; dragExit restores it because hovering moves
         * the selection.
         */
        protected TreePath[] m_aOriginalSelectedPaths;
        /**
         * Last path evaluated in dragOver, so validity is recomputed only when the pointer reaches
         * a different row.
         */
        protected TreePath m_currentDragOverPath;

        // overridden from DropTargetListener
        public void dragEnter(DropTargetDragEvent e)
        {
            // Every callback rejects when the tree is not editable.
            if (!isEditable())
            {
                e.rejectDrag();
                return;
            }
            m_aOriginalSelectedPaths = getSelectionPaths();
            Point pt = e.getLocation();
            TreePath path = getPathForLocation(pt.x, pt.y);
            // The selection follows the pointer; over empty space the path is null, the selection
            // is cleared and the drag is rejected.
            if (!isPathSelected(path))
            {
                setSelectionPath(path);
            }
            if (path == null)
            {
                e.rejectDrag();
            }
            else
            {
                ITreeNode node = getSelectedNode();
                DropTargetResult result = node.getIsValidDropTargetResult(getDraggedObjects(e));
                if (result.isValid())
                {
                    e.acceptDrag(e.getSourceActions());
                }
                else
                {
                    // A non-empty rejection reason from the node is shown in the status bar.
                    String sReason = result.getReason();
                    if (sReason != null && sReason.length() > 0)
                    {
                        Workspace.getWorkspace().setStatusText(sReason);
                    }
                    e.rejectDrag();
                }
            }
        }

        // overridden from DropTargetListener
        public void dragExit(DropTargetEvent e)
        {
            setSelectionPaths(m_aOriginalSelectedPaths);
        }

        // overridden from DropTargetListener
        public void dragOver(DropTargetDragEvent e)
        {
            if (!isEditable())
            {
                e.rejectDrag();
                return;
            }
            // Scrolls the tree when the pointer nears its edge so off-screen rows can be reached.
            WsUIUtilities.autoscrollForDragEvent(e);
            Point pt = e.getLocation();
            TreePath path = getPathForLocation(pt.x, pt.y);
            if (!isPathSelected(path))
            {
                setSelectionPath(path);
            }
            if (path == null)
            {
                e.rejectDrag();
                return;
            }
            // On the same row as the previous event nothing is re-evaluated, and the earlier
            // accept or reject stays in effect.
            if (path.equals(m_currentDragOverPath))
            {
                return;
            }
            m_currentDragOverPath = path;
            ITreeNode node = getSelectedNode();
            DropTargetResult result = node.getIsValidDropTargetResult(getDraggedObjects(e));
            if (result.isValid())
            {
                e.acceptDrag(e.getSourceActions());
            }
            else
            {
                String sReason = result.getReason();
                if (sReason != null && sReason.length() > 0)
                {
                    Workspace.getWorkspace().setStatusText(sReason);
                }
                e.rejectDrag();
            }
            
        }

        // overridden from DropTargetListener
        public void drop(DropTargetDropEvent e)
        {
            // The drop validates the target node, asks for confirmation if any dropped object is a
            // folder, then accepts, calls onDrop and reports completion; a NO answer or an invalid
            // target rejects the drop.
            if (!isEditable())
            {
                e.rejectDrop();
                return;
            }
            Point pt = e.getLocation();
            TreePath path = getPathForLocation(pt.x, pt.y);
            if (!isPathSelected(path))
            {
                setSelectionPath(path);
            }
            if (path == null)
            {
                e.rejectDrop();
            }
            else
            {
                ITreeNode node = getSelectedNode();
                if (node.isValidDropTarget())
                {
                    Object[] aDroppedObjects = getDroppedObjects(e);

                    boolean bhasFolder = false;
                    for (int i = 0; i < aDroppedObjects.length; i++)
                    {
                        SimpleBrowseObject item = (SimpleBrowseObject)aDroppedObjects[i];
                        if (item.isAFolder())
                        {
                            bhasFolder = true;
                            break;
                        }
                    }
                    if (bhasFolder)
                    {
                        String sMessage =
                            bundle.getString("AbstractBaseTree.DragToConfirm.Msg.txt");

                        String sTitle =
                            bundle.getString("AbstractBaseTree.DragToConfirm.Title.txt");

                        int eAnswer =
                            JOptionPane.showConfirmDialog(
                                Workspace.getWorkspace(), sMessage, sTitle, JOptionPane.YES_NO_OPTION,
                                JOptionPane.WARNING_MESSAGE);
                        if (eAnswer == JOptionPane.NO_OPTION)
                        {
                            e.rejectDrop();
                            return;
                        }
                    }
                    e.acceptDrop(e.getSourceActions());
                    onDrop(aDroppedObjects, node);
                    e.dropComplete(true);
                }
                else
                {
                    e.rejectDrop();
                }
            }
        }

        // overridden from DropTargetListener
        public void dropActionChanged(DropTargetDragEvent e)
        {
        }
    }

    /**
     * For the contextual actions below, validity for a context is the enabled state that
     * updateActions set.
     */
    protected class cExpandAction extends WsAbstractAction
        implements WsAbstractApplicationActionsManager.ContextualAction
    {
        public cExpandAction()
        {
            setMenuSupportId("Common:Expand");
        }

        // overridden from AbstractAction
        public void actionPerformed(ActionEvent e)
        {
            onExpand();
        }

        // overridden from WsAbstractApplicationActionsManager.ContextualAction
        public boolean isValidForContext(WsActionContextInterface context)
        {
            return isEnabled();
        }
    }

    protected class cCollapseAction extends WsAbstractAction
        implements WsAbstractApplicationActionsManager.ContextualAction
    {
        public cCollapseAction()
        {
            setMenuSupportId("Common:Collapse");
        }

        // overridden from AbstractAction
        public void actionPerformed(ActionEvent e)
        {
            onCollapse();
        }

        // overridden from WsAbstractApplicationActionsManager.ContextualAction
        public boolean isValidForContext(WsActionContextInterface context)
        {
            return isEnabled();
        }
    }

    protected class cExpandAllAction extends WsAbstractAction
    {
        public cExpandAllAction()
        {
        }

        // overridden from AbstractAction
        public void actionPerformed(ActionEvent e)
        {
            onExpandAll();
        }
    }

    protected class cNewFolderAction extends WsAbstractAction
        implements WsAbstractApplicationActionsManager.ContextualAction
    {
        public cNewFolderAction()
        {
            setMenuSupportId("Common:NewFolder");
        }

        // overridden from AbstractAction
        public void actionPerformed(ActionEvent e)
        {
            onNewFolder();
        }

        // overridden from WsAbstractApplicationActionsManager.ContextualAction
        public boolean isValidForContext(WsActionContextInterface context)
        {
            return isEnabled();
        }
    }

    protected class cRenameAction extends WsAbstractAction
        implements WsAbstractApplicationActionsManager.ContextualAction
    {
        public cRenameAction()
        {
            setMenuSupportId("Common:Rename");
        }

        // overridden from AbstractAction
        public void actionPerformed(ActionEvent e)
        {
            onRename();
        }

        // overridden from WsAbstractApplicationActionsManager.ContextualAction
        public boolean isValidForContext(WsActionContextInterface context)
        {
            // Rename and delete are valid for a context only when it has at least one selected
            // object and every object is a SimpleObject.
            Object[] aSelectedObjects = context.getSelectedObjects();
            if (aSelectedObjects.length == 0)
            {
                return false;
            }
            for (int i = 0; i < aSelectedObjects.length; i++)
            {
                if (!(aSelectedObjects[i] instanceof SimpleObject))
                {
                    return false;
                }
            }
            return true;
        }
    }

    protected class cDeleteAction extends WsAbstractAction
        implements WsAbstractApplicationActionsManager.ContextualAction
    {
        public cDeleteAction()
        {
            setMenuSupportId("Common:Delete");
        }

        // overridden from AbstractAction
        public void actionPerformed(ActionEvent e)
        {
            onDelete();
        }

        // overridden from WsAbstractApplicationActionsManager.ContextualAction
        public boolean isValidForContext(WsActionContextInterface context)
        {
            Object[] aSelectedObjects = context.getSelectedObjects();
            if (aSelectedObjects.length == 0)
            {
                return false;
            }
            for (int i = 0; i < aSelectedObjects.length; i++)
            {
                if (!(aSelectedObjects[i] instanceof SimpleObject))
                {
                    return false;
                }
            }
            return true;
        }
    }

    protected class cRefreshAction extends WsAbstractAction
        implements WsAbstractApplicationActionsManager.ContextualAction
    {
        public cRefreshAction()
        {
            setMenuSupportId("Common:Refresh");
        }

        // overridden from AbstractAction
        public void actionPerformed(ActionEvent e)
        {
            onRefresh();
        }

        // overridden from WsAbstractApplicationActionsManager.ContextualAction
        public boolean isValidForContext(WsActionContextInterface context)
        {
            return isEnabled();
        }
    }

    protected class cPopupAction extends WsAbstractAction
    {
        public cPopupAction()
        {
        }

        // overridden from AbstractAction
        public void actionPerformed(ActionEvent e)
        {
            onPopup();
        }
    }

    protected class cDefaultAction extends WsAbstractAction
    {
        public cDefaultAction()
        {
        }

        // overridden from AbstractAction
        public void actionPerformed(ActionEvent e)
        {
            // A user-supplied default action takes precedence while it is enabled; otherwise
            // onDefault runs.
            if (m_userDefaultAction != null && m_userDefaultAction.isEnabled())
            {
                m_userDefaultAction.actionPerformed(e);
            }
            else
            {
                onDefault();
            }
        }
    }

    /**
     * Cancellable deletion of the given nodes, one by one, under the progress request.
     */
    private class DeleteOperation extends WsAbstractOperation
    {
        private OpRequestUI m_opUI;
        private IDataTreeNode[] m_aDeleteNodes;
        
        public DeleteOperation(IDataTreeNode[] aNodes, OpRequestUI opUI)
        {
            super(opUI);
            m_aDeleteNodes = aNodes;
            m_opUI = opUI;
        }

        public void run()
        {
            // Selection listening is switched off during the loop and restored in finally, and
            // valueChanged(null) then refreshes objects, actions and status once.
            AbstractBaseTree.this.cancelEditing();
            m_bListeningForSelectionChanges = false;
            try 
            {
                Integer nNodes = new Integer(m_aDeleteNodes.length);
                // Cancellation is checked before each node, so a node being deleted finishes and
                // the rest are skipped. The progress message gets a 1-based index and the total,
                // e.g. 3 and 7 for the third of seven.
                for (int iNode = 0;
                     iNode < m_aDeleteNodes.length && !isOperationCancelled(); iNode++)
                {
                    m_opUI.setMessage(bundle.formatString(
                        "AbstractBaseTree.DeleteProgressIndicator.Message.fmt.txt",
                        new Integer(iNode+1), nNodes));
                    m_aDeleteNodes[iNode].delete();
                }
            }
            finally
            {
                m_bListeningForSelectionChanges = true;
                fireValueChanged(null);
            }
        }
    }

    /**
     * Decorates the icons of one batch of nodes. Only data nodes whose data is a SimpleObject and
     * whose icon is a DecoratableIcon are handled; a decorator reporting a change triggers
     * nodeChanged so the row repaints. kill stops the loop before its next node.
     */
    private class cIconDecoratorThread extends Thread
    {
        private ITreeNode[] m_aNodes;
        private boolean m_bKilled = false;

        public cIconDecoratorThread(ThreadGroup group, ITreeNode[] aNodes)
        {
            super(group, m_context.getType() + "IconDecorator");
            m_aNodes = aNodes;
        }

        // overridden from Thread
        public void run()
        {
            for (int i = 0; i < m_aNodes.length; i++)
            {
                if (m_bKilled)
                {
                    return;
                }
                if (!(m_aNodes[i] instanceof IDataTreeNode))
                {
                    continue;
                }
                final IDataTreeNode node = (IDataTreeNode)m_aNodes[i];
                Object data = node.getData();
                Icon icon = node.getIcon();
                if (data instanceof SimpleObject && icon instanceof DecoratableIcon)
                {
                    ISimpleObjectDecorator decorator =
                        WsAbstractIconFactory.getInstance().getIconDecorator();
                    try
                    {
                        if (decorator.decorateIcon((DecoratableIcon)icon, (SimpleObject)data))
                        {
                            try
                            {
                                // invokeAndWait blocks this worker until the model update has run
                                // on the event thread, because Swing models must be changed there.
                                // Calling dispose from the event thread interrupts a worker
                                // waiting here, so it stops instead of waiting.
                                SwingUtilities.invokeAndWait(new Runnable()
                                    {
                                        public void run() {
                                            ((ITreeModel)getModel()).nodeChanged(node);
                                        }
                                    });
                            }
                            catch (InterruptedException e) { /* do nothing */ }
                            catch (InvocationTargetException e) { /* do nothing */ }
                        }
                    }
                    catch (ServiceException ex)
                    {
                        // A ServiceException affects only this node's icon; it is logged at debug
                        // level and the loop continues.
                        Workspace.getDefaultLogger().debug(
                            "Error decorating icon for " + data, ex);
                    }
                    catch (RemoteException ex)
                    {
                        Workspace.handleRemoteException(ex);
                    }
                }
            }
        }

        public void kill()
        {
            m_bKilled = true;
        }
    }

    /**
     * Groups all decorator threads of this tree and caps them at minimum priority so they yield to
     * the UI.
     */
    private class cIconDecoratorThreadGroup extends ThreadGroup
    {
        public cIconDecoratorThreadGroup()
        {
            super(m_context.getType() + "IconDecoratorGroup");
            setMaxPriority(Thread.MIN_PRIORITY);
        }

        public void dispose()
        {
            // Repeats until no thread is active, since more can start while earlier ones are
            // joined. Each live thread is flagged, interrupted to end a pending invokeAndWait, and
            // joined; the group is then destroyed.
            while (activeCount() > 0)
            {
                Thread[] aThreads = new Thread[activeCount()];
                enumerate(aThreads);
                for (int iThread = 0; iThread < aThreads.length; iThread++)
                {
                    // The cast holds because decorateIcons is the only place that adds threads to
                    // this group.
                    cIconDecoratorThread thread = (cIconDecoratorThread)aThreads[iThread];
                    if (thread.isAlive())
                    {
                        try
                        {
                            thread.kill();
                            thread.interrupt();
                            thread.join();
                        }
                        catch (InterruptedException e)
                        {
                            /* do nothing */
                        }
                    }
                }
            }
            destroy();
        }
    }

    private class cAppDefaultsListener implements PropertyChangeListener
    {
        // overridden from PropertyChangeListener
        public void propertyChange(PropertyChangeEvent ev)
        {
            // Option changes are ignored unless decoration is supported.
            if (!isIconDecorationsSupported())
            {
                return;
            }
            if (ICON_DECORATION_OPTION_KEY.equals(ev.getPropertyName()))
            {
                boolean bNewValue = ((Boolean)ev.getNewValue()).booleanValue();
                // Only a real change of the option is applied; refresh then reloads the tree so
                // icons are decorated, or no longer decorated, as nodes are populated again.
                if (isIconDecorationsEnabled() != bNewValue)
                {
                    setIconDecorationsEnabled(bNewValue);
                    refresh();
                }
            }
        }
    }
}
