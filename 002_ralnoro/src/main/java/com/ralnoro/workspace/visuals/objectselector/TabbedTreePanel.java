package com.ralnoro.workspace.visuals.objectselector;

import com.ralnoro.services.ServiceException;
import com.ralnoro.services.user.UserContextInterface;
import com.ralnoro.workspace.WAPropertyTab;
import com.ralnoro.workspace.WATabbedPanel;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.Workspace;
import com.ralnoro.workspace.WsAbstractIconFactory;
import com.ralnoro.workspace.WsSelectionChangedListener;
import com.ralnoro.workspace.WsUIUtilities;
import com.ralnoro.workspace.models.IPublicTypeFilter;
import com.ralnoro.workspace.models.ISimpleObjectFilter;
import com.ralnoro.workspace.models.ISimpleObjectHierarchyModel;
import com.ralnoro.workspace.models.SimpleObject;
import com.ralnoro.workspace.models.tree.CheckoutsTreeModel;
import com.ralnoro.workspace.models.tree.FoldersTreeModel;
import com.ralnoro.workspace.models.tree.IDataTreeNode;
import com.ralnoro.workspace.models.tree.ITreeModel;
import com.ralnoro.workspace.models.tree.InventoryTreeModel;
import com.ralnoro.workspace.models.tree.TreeNodeComparator;
import com.ralnoro.workspace.visuals.dualselector.SelectorPanel;
import com.ralnoro.workspace.visuals.tree.CheckoutsTree;
import com.ralnoro.workspace.visuals.tree.FoldersTree;
import com.ralnoro.workspace.visuals.tree.IBaseTree;
import com.ralnoro.workspace.visuals.tree.InventoryTree;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.List;

import javax.swing.Action;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeSelectionModel;

/**
 * Provides a default implementation of SelectorPanel using a multilevel tabbed panel. It provides
 * for display of the Folders, Inventory, and Checkouts (if change management is on) trees; and
 * enables typical selection management.
 */
public class TabbedTreePanel extends JPanel implements SelectorPanel {
  private static final WAdminResource bundle = WAdminResource.getBundle(TabbedTreePanel.class);

  private UserContextInterface m_userContext;

  private cMultiTreeTabbedPanel m_tabbedPanel;

  private IBaseTree[] m_aTrees;

  private boolean m_bShowColumnSortOption;

  private boolean m_bAllowMultiSelection;

  private List m_lSelectableParentTypes;

  private cSpecialColumnComparator m_columnComparator;

  private FoldersTree m_foldersTree;

  private InventoryTree m_inventoryTree;

  private CheckoutsTree m_checkoutsTree;

  /**
   * Constructs a TabbedTreePanel.
   * 
   * @param userContext Logon context of the user.
   * @param bShowColumnSortOption A boolean indicating whether the column sort option is shown.
   * @param bAllowMultiSelection A boolean indicating whether multiselect is allowed.
   */
  public TabbedTreePanel(UserContextInterface userContext, boolean bShowColumnSortOption,
      boolean bAllowMultiSelection) {
    m_userContext = userContext;
    m_bShowColumnSortOption = bShowColumnSortOption;
    m_bAllowMultiSelection = bAllowMultiSelection;
    initialize();
  }

  protected WATabbedPanel getTabbedPanel() {
    return m_tabbedPanel;
  }

  protected void initialize() {
    // The icon factory is process-wide and is installed only when none exists yet. If the auth
    // server lookup fails, no instance is set and construction carries on without one.
    if (WsAbstractIconFactory.getInstance() == null) {
      try {
        // The empty anonymous body is needed only because WsAbstractIconFactory is abstract. It
        // adds no behaviour.
        WsAbstractIconFactory iconFactory = new WsAbstractIconFactory() {
          // abstract class
        };
        iconFactory.setServer(m_userContext.getAuthServer());
        WsAbstractIconFactory.setInstance(iconFactory);
      } catch (ServiceException ex) {
        // ignore
      } catch (RemoteException ex) {
        // ignore
      }
    }

    int iSelectionMode;
    if (m_bAllowMultiSelection) {
      iSelectionMode = TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION;
    } else {
      iSelectionMode = TreeSelectionModel.SINGLE_TREE_SELECTION;
    }

    // Folders Tree
    cDefaultFilter defaultFilter = new cDefaultFilter();
    FoldersTreeModel foldersTreeModel = new FoldersTreeModel(m_userContext);
    foldersTreeModel.setNodeFilter(defaultFilter); // filter out all objects

    m_foldersTree = new FoldersTree(foldersTreeModel);
    m_foldersTree.setContextMenusEnabled(false);
    m_foldersTree.setDraggingEnabled(false);
    m_foldersTree.getSelectionModel().setSelectionMode(iSelectionMode);

    // Inventory Tree
    InventoryTreeModel inventoryTreeModel = new InventoryTreeModel(m_userContext);
    inventoryTreeModel.setCategoryFilter(defaultFilter); // filter out all categories

    m_inventoryTree = new InventoryTree(inventoryTreeModel);
    m_inventoryTree.setContextMenusEnabled(false);
    m_inventoryTree.setDraggingEnabled(false);
    m_inventoryTree.getSelectionModel().setSelectionMode(iSelectionMode);

    // Checkouts tree
    Workspace workspace = Workspace.getWorkspace();
    // The checkouts tree exists only when a workspace is present and change management is on.
    // Otherwise m_checkoutsTree stays null, and every direct use of it is guarded. m_aTrees then
    // holds two trees instead of three, so loops over it never touch checkouts.
    if (workspace != null && workspace.isChangeManagementOn()) {
      CheckoutsTreeModel checkoutsTreeModel = new CheckoutsTreeModel(m_userContext);
      checkoutsTreeModel.setNodeFilter(defaultFilter);

      m_checkoutsTree = new CheckoutsTree(checkoutsTreeModel);
      m_checkoutsTree.setContextMenusEnabled(false);
      m_checkoutsTree.setDraggingEnabled(false);
      m_checkoutsTree.getSelectionModel().setSelectionMode(iSelectionMode);

      // The order of this array is the tab order: Folders, Inventory, then Checkouts.
      m_aTrees = new IBaseTree[] { m_foldersTree, m_inventoryTree, m_checkoutsTree };
    } else {
      m_aTrees = new IBaseTree[] { m_foldersTree, m_inventoryTree };
    }

    m_tabbedPanel = new cMultiTreeTabbedPanel(m_aTrees);

    setPreferredSize(new Dimension(450, 300));
    setLayout(new BorderLayout());
    add(m_tabbedPanel, BorderLayout.CENTER);

    if (m_bShowColumnSortOption) {
      JCheckBox ckbSortColumns =
          WsUIUtilities.createCheckBox(bundle, "TabbedTreePanel.SortColumns", 0x05);
      ckbSortColumns.addActionListener(new cSortColumnsListener());

      m_columnComparator = new cSpecialColumnComparator();

      // The comparator is installed on every tree in m_aTrees. So m_aTrees must be built before
      // this point. m_columnComparator stays null when the sort option is hidden, and its checkbox
      // listener is never created in that case.
      setTreeModelComparator(m_columnComparator);
      add(ckbSortColumns, BorderLayout.SOUTH);
    }
  }

  /**
   * Sets the node filter.
   * 
   * @param filter Specifies which SimpleObjects should be displayed in the trees.
   */
  public void setNodeFilter(ISimpleObjectFilter filter) {
    for (int i = 0; i < m_aTrees.length; i++) {
      ((ITreeModel) m_aTrees[i].getModel()).setNodeFilter(filter);
    }
  }

  /**
   * Sets the inventory types filter.
   * 
   * @param filter Specifies which public category nodes should be displayed within the inventory
   *        and checkouts trees.
   */
  public void setInventoryTypesFilter(IPublicTypeFilter filter) {
    ((InventoryTreeModel) m_inventoryTree.getModel()).setCategoryFilter(filter);
    if (m_checkoutsTree != null) {
      ((CheckoutsTreeModel) m_checkoutsTree.getModel()).setTopLevelTypeFilter(filter);
    }
  }

  /**
   * Sets the hierarchy model used to add child types to the default tree hierarchy of the
   * folders, inventory and checkouts trees.
   * 
   * @param model A hierarchy model with child type/filter pairs mapped under parentName keys.
   */
  public void setAdditionalHierarchyModel(ISimpleObjectHierarchyModel model) {
    // This hierarchy model needs to be set into inventory and checkouts as well.
    ((FoldersTreeModel) m_foldersTree.getModel()).setAdditionalHierarchyModel(model);
    ((InventoryTreeModel) m_inventoryTree.getModel()).setHierarchyModel(model);
    if (m_checkoutsTree != null) {
      ((CheckoutsTreeModel) m_checkoutsTree.getModel()).setHierarchyModel(model);
    }
  }

  /**
   * By default, only leaf level objects are selectable/returned in this tree. This enables
   * extracting all leaves of an intermediate level.
   * 
   * @param aSelectableParentTypes An array of the parent simple object types allowed.
   */
  public void setSelectableParentTypes(String[] aSelectableParentTypes) {
    // This takes a fixed-size view of the caller's array, so later changes to that array show
    // through. A null argument throws NullPointerException. An empty array behaves like never
    // calling this method.
    m_lSelectableParentTypes = Arrays.asList(aSelectableParentTypes);
  }

  /**
   * Selects nodes in the folders and checkouts trees as represented by the list of SimpleObjects.
   * 
   * @param aSelectedObjects An array of SimpleObjects which should be reflected as selected in the
   *        trees.
   */
  public void setSelectedObjects(SimpleObject[] aSelectedObjects) {
    // The inventory tree is not updated here. Only the folders tree, and the checkouts tree when
    // present, receive the selection.
    m_foldersTree.selectObjects(aSelectedObjects);
    if (m_checkoutsTree != null) {
      m_checkoutsTree.selectObjects(aSelectedObjects);
    }
  }

  /**
   * Returns the currently selected simple objects in the selected tree.
   * 
   * @return The array of selected simple objects.
   */
  @Override
  public Object[] getSelectedObjects() {
    // Parent expansion applies only when selectable parent types were set. Otherwise the selected
    // tree's own selection is returned unchanged.
    if (m_lSelectableParentTypes != null && !m_lSelectableParentTypes.isEmpty()) {
      List lSelectedObjects = new ArrayList();

      IDataTreeNode[] nodes = m_tabbedPanel.getSelectedTree().getSelectedDataNodes();

      for (int iNode = 0; iNode < nodes.length; iNode++) {
        IDataTreeNode node = nodes[iNode];

        // A selected container whose type is listed is replaced by its direct children. It is
        // expanded first so its children are loaded. Grandchildren are not included. Example: one
        // selected listed folder with three children yields three objects, and not the folder
        // itself.
        if (node.getAllowsChildren() && m_lSelectableParentTypes.contains(node.getType())) {
          node.expand();
          Enumeration childNodes = node.children();

          while (childNodes.hasMoreElements()) {
            IDataTreeNode childNode = (IDataTreeNode) childNodes.nextElement();
            lSelectedObjects.add(childNode.getData());
          }
        } else {
          lSelectedObjects.add(node.getData());
        }
      }

      return lSelectedObjects.toArray();
    } else {
      return m_tabbedPanel.getSelectedTree().getSelectedObjects();
    }
  }

  /**
   * Assigns the cmp comparator as the comparator for all trees managed by this panel.
   * 
   * @param cmp An instance of java.util.Comparator
   */
  public void setTreeModelComparator(Comparator cmp) {
    for (int i = 0; i < m_aTrees.length; i++) {
      ((ITreeModel) m_aTrees[i].getModel()).setNodeComparator(cmp);
    }
  }

  /**
   * Sets whether or not the embedded trees are enabled.
   * 
   * @param bEditable A boolean indicating whether the panel is editable.
   */
  public void setEditable(boolean bEditable) {
    for (int i = 0; i < m_aTrees.length; i++) {
      ((JTree) m_aTrees[i]).setEnabled(bEditable);
    }
  }

  /**
   * Sets the default user action for all embedded trees.
   * 
   * @param actDefault A javax.swing.Action.
   */
  public void setDefaultAction(Action actDefault) {
    for (int i = 0; i < m_aTrees.length; i++) {
      m_aTrees[i].setUserDefaultAction(actDefault);
    }
  }

  public IBaseTree getSelectedTree() {
    return m_tabbedPanel.getSelectedTree();
  }

  /**
   * Refreshes all of the trees embedded in this panel.
   */
  public void refreshTrees() {
    for (int i = 0; i < m_aTrees.length; i++) {
      m_aTrees[i].refresh();
    }
  }

  @Override
  public void clearSelection() {
    for (int i = 0; i < m_aTrees.length; i++) {
      m_aTrees[i].clearSelection();
    }
  }

  @Override
  public int getItemCount() {
    // Counts and indexes refer to visible rows of the current tab only. Rows inside collapsed
    // nodes are not counted.
    return ((JTree) getSelectedTree()).getRowCount();
  }

  @Override
  public int getSelectedItemsCount() {
    // This reads the tree's selection directly, so parent-type expansion is not applied. The count
    // can differ from getSelectedObjects().length.
    return getSelectedTree().getSelectedObjects().length;
  }

  @Override
  public int getLastSelectedIndex() {
    int[] aRows = ((JTree) getSelectedTree()).getSelectionRows();

    // Returns -1 when nothing is selected. JTree may return null or an empty array for an empty
    // selection. Otherwise it returns the last entry of the selection rows.
    return (aRows == null || aRows.length == 0) ? -1 : aRows[aRows.length - 1];
  }

  /**
   * Sets the selection to the given (row) index.
   */
  @Override
  public void setSelectedIndex(int index) {
    ((JTree) getSelectedTree()).setSelectionRow(index);
  }

  @Override
  public List getSelectedItems() {
    // This copies into a mutable list, because Arrays.asList alone would be fixed-size.
    return new ArrayList(Arrays.asList(getSelectedObjects()));
  }

  @Override
  public List getAllItems() {
    TreeModel model = getSelectedTree().getModel();
    // Assumes the selected tree's root is a DefaultMutableTreeNode. Any other root type throws
    // ClassCastException.
    DefaultMutableTreeNode root = (DefaultMutableTreeNode) model.getRoot();

    // Breadth-first from the root, so the root node itself is the first element. Only nodes
    // already loaded into the model are included.
    return Collections.list(root.breadthFirstEnumeration());
  }

  @Override
  public List getAllMoveableItems() {
    return getAllItems();
  }

  @Override
  public void addItems(List newItems) {
    throw new UnsupportedOperationException("Adding items is not supported.");
  }

  @Override
  public void removeItems(List removeItems) {
    throw new UnsupportedOperationException("Removing items is not supported.");
  }

  @Override
  public boolean containsItem(Object item) {
    boolean bContains = false;

    if (item instanceof SimpleObject) {
      String sID = ((SimpleObject) item).getID();

      if (sID != null) {
        ITreeModel model = (ITreeModel) getSelectedTree().getModel();
        // Only the tree on the current tab is searched. Items without an ID, and objects that are
        // not SimpleObjects, always report false.
        List lNodes = model.findNodes(sID);

        bContains = (lNodes.size() > 0);
      }
    }

    return bContains;
  }

  @Override
  public void addSelectionChangedListener(WsSelectionChangedListener lsnr) {
    // Listeners are registered on every tree, not just the visible one, so a change on any tab is
    // reported.
    for (int i = 0; i < m_aTrees.length; i++) {
      m_aTrees[i].addSelectionChangedListener(lsnr);
    }
  }

  @Override
  public void removeSelectionChangedListener(WsSelectionChangedListener lsnr) {
    for (int i = 0; i < m_aTrees.length; i++) {
      m_aTrees[i].removeSelectionChangedListener(lsnr);
    }
  }

  public void dispose() {
    for (int i = 0; i < m_aTrees.length; i++) {
      m_aTrees[i].dispose();
    }
  }

  private class cMultiTreeTabbedPanel extends WATabbedPanel {
    private IBaseTree[] m_aTheTrees;

    /**
     * The trees must be stored before initialize runs, because initialize builds one tab per tree.
     */
    public cMultiTreeTabbedPanel(IBaseTree[] aTrees) {
      super();
      m_aTheTrees = aTrees;
      initialize();
    }

    @Override
    protected void initialize() {
      for (int i = 0; i < m_aTheTrees.length; i++) {
        cTreeTab tab = new cTreeTab(m_aTheTrees[i]);
        addTab(tab);
      }
    }

    public IBaseTree getSelectedTree() {
      // Assumes every tab is a cTreeTab. The cast fails if any other kind of tab is added.
      return ((cTreeTab) getSelectedTab()).m_tree;
    }

    private class cTreeTab extends WAPropertyTab {
      IBaseTree m_tree;

      public cTreeTab(IBaseTree tree) {
        m_tree = tree;
        setName(m_tree.getName());
        setLayout(new BorderLayout());
        // The tree is cast to Component for the scroll pane. Each IBaseTree used here must also be
        // a Swing component.
        add(new JScrollPane((Component) m_tree), BorderLayout.CENTER);
      }
    }
  }

  private class cDefaultFilter implements IPublicTypeFilter, ISimpleObjectFilter {
    @Override
    public boolean accept(String publicType) {
      return false;
    }

    @Override
    public boolean accept(SimpleObject simpleObject) {
      return false;
    }
  }

  private class cSortColumnsListener implements ActionListener {
    @Override
    public void actionPerformed(ActionEvent e) {
      // The flag alone does not reorder anything. The refresh that follows rebuilds the trees so
      // the comparator is applied again.
      m_columnComparator.setSortColumns(((JCheckBox) e.getSource()).isSelected());

      refreshTrees();
    }
  }

  /**
   * Comparator shared by every tree once the sort option is shown. While column sorting is off,
   * two Column nodes compare as equal, so a stable sort keeps them in model order. Any other pair,
   * or any pair once the box is checked, falls through to TreeNodeComparator.
   */
  private class cSpecialColumnComparator extends TreeNodeComparator {
    private boolean m_bSortColumns = false;

    public cSpecialColumnComparator() {
      super();
    }

    public void setSortColumns(boolean bSortColumns) {
      m_bSortColumns = bSortColumns;
    }

    @Override
    public int compare(Object o1, Object o2) {
      // Both operands must be IDataTreeNode of type "Column" to tie. A Column node compared with a
      // non-Column node still goes through the normal ordering.
      if (!m_bSortColumns) {
        if ((o1 instanceof IDataTreeNode) && ("Column".equals(((IDataTreeNode) o1).getType()))
            && (o2 instanceof IDataTreeNode) && ("Column".equals(((IDataTreeNode) o2).getType()))) {
          return 0;
        }
      }

      return super.compare(o1, o2);
    }
  }
}
