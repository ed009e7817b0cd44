/*
 * Builds a property tab where the user picks metadata objects from a tabbed tree on the source
 * side and copies them into an ordered target list, limited to one kind of object chosen by a
 * selection-type constant. configureSelectionType turns that constant into three filters: which
 * objects may be selected, which tree nodes are shown, and which inventory types are shown. For
 * table and column selection it also adds a Library/Table/Column hierarchy. Every transfer goes
 * through cPanelListSelector, which rejects wrong-typed batches, drops duplicates using per-type
 * comparators and enforces the maximum count. doDataExchange, moveDataToView and moveDataToStore
 * move the selection between m_aSelectedObjects and the target list, and cTargetListListener marks
 * user edits as data changes.
 */
package com.ralnoro.workspace.visuals.objectselector;

import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.services.ServiceException;
import com.ralnoro.services.information.Filter;
import com.ralnoro.services.information.browse.BrowseMetadataInterface;
import com.ralnoro.services.user.UserContextInterface;
import com.ralnoro.swing.visuals.dualselector.DualSelectorInterface;
import com.ralnoro.workspace.MessageUtil;
import com.ralnoro.workspace.WAPropertyTab;
import com.ralnoro.workspace.WATextArea;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.Workspace;
import com.ralnoro.workspace.WsAbstractIconFactory;
import com.ralnoro.workspace.models.IPublicTypeFilter;
import com.ralnoro.workspace.models.ISimpleObjectFilter;
import com.ralnoro.workspace.models.ISimpleObjectHierarchyModel;
import com.ralnoro.workspace.models.SimpleBrowseObject;
import com.ralnoro.workspace.models.SimpleObject;
import com.ralnoro.workspace.models.impl.SimpleBrowseObjectImpl;
import com.ralnoro.workspace.models.impl.SimpleObjectHierarchyModel;
import com.ralnoro.workspace.models.tree.inventory.ColumnElement;
import com.ralnoro.workspace.models.tree.inventory.LibraryElement;
import com.ralnoro.workspace.models.tree.inventory.TableElement;
import com.ralnoro.workspace.visuals.dualselector.PanelListSelector;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.ListModel;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/**
 * A WAPropertyTab whose target list holds the chosen SimpleObjects; the constructor argument picks
 * one of the type constants below, and callers can adjust filters, comparators, labels and count
 * limits through the public setters.
 */
public class ObjectsSelectorPanel extends WAPropertyTab
{

    private static final WAdminResource bundle = WAdminResource.getBundle(ObjectsSelectorPanel.class);

      /**
       * CUSTOM, like any value not listed here, falls to the default branch of
       * configureSelectionType, which installs no type filters.
       */
      public static final int CUSTOM                     = -1;
      public static final int FOLDER                     = 0;
      public static final int JOB                        = 1;
      public static final int LIBRARY                    = 2;
      public static final int TABLE                      = 3;
      public static final int COLUMN                     = 4;
      public static final int NOTE                       = 5;
      public static final int DOCUMENT                   = 6;
      /**
       * Column selection limited to columns of "Table" parents, without the "ExternalFile" parents
       * that COLUMN also accepts.
       */
      public static final int COLUMN_PHYSICAL_TABLES_ONLY= 7;

    private UserContextInterface                     m_userContext;
    private TabbedTreePanel                          m_treePanel;
    private PanelListSelector                        m_selectorPanel;

    /**
     * One of the constants above; read once by initialize to configure the tree and filters.
     */
    private int                                      m_iSelectionType;
    /**
     * Lower bound checked only by validateData; the upper bound is kept in the selector panel as
     * its target maximum count.
     */
    private int                                      m_iMinSelectionCount;
    private String                                   m_sDescription;
    /**
     * Store-side copy of the selection. moveDataToView loads it into the target list and
     * moveDataToStore rebuilds it from that list.
     */
    private SimpleObject[]                           m_aSelectedObjects;
    private boolean                                  m_bUpdateDataChanged;

    /**
     * Checked by filterObjects on every source-to-target transfer; set through setSelectableTypes
     * or setSelectableObjectsFilter.
     */
    private ISimpleObjectFilter                      m_selectableObjectsFilter;
   
    /**
     * Used by objectsAreDuplicates for any public type that has no entry in m_mapComparators; it
     * starts as IDComparator.
     */
    private Comparator                               m_defaultComparator;
    /**
     * Maps a public type string to the Comparator that decides duplicates for objects of that
     * type.
     */
    private Map                                      m_mapComparators;

    public ObjectsSelectorPanel(UserContextInterface userContext, int  iSelectionType)
    {
      this(userContext, iSelectionType, null);
    }

    public ObjectsSelectorPanel(UserContextInterface userContext, int iSelectionType, String sDescription)
    {
      m_userContext = userContext;
      m_iSelectionType = iSelectionType;
      m_sDescription = sDescription;
      // initialize builds the components and reads m_iSelectionType, so every field it uses must
      // be assigned before this call.
      initialize();
    }

    protected void initialize()
    {
      // Created before configureSelectionType runs, because the column cases add an entry to this
      // map.
      m_defaultComparator = new IDComparator();
      m_mapComparators = new HashMap();

      JPanel pnlDescription = null;
      // The description header is built only when a description was passed, so the
      // one-argument-shorter constructor gives a panel with no header.
      if (m_sDescription!=null)
      {
        WATextArea txtDescription = new WATextArea(m_sDescription);
        txtDescription.setColumns(30);
        txtDescription.setBehavior(1);
        txtDescription.setAutosize(true);
        txtDescription.setBorder(new EmptyBorder(0,0,5,0));

        pnlDescription = new JPanel(new BorderLayout());
        pnlDescription.setBorder(new EmptyBorder(0,0,10,0));
        pnlDescription.add(txtDescription, BorderLayout.CENTER);
        pnlDescription.add(new JSeparator(), BorderLayout.SOUTH);
      }

      // The second argument is true only for the two column selection types.
      m_treePanel = new TabbedTreePanel(m_userContext, (m_iSelectionType == COLUMN || m_iSelectionType == COLUMN_PHYSICAL_TABLES_ONLY), true);
      // The tree panel becomes the source side of the dual selector, and all transfers go through
      // the overridden transferItems.
      m_selectorPanel = new cPanelListSelector(m_treePanel);
      m_selectorPanel.setTargetCellRenderer(new cListCellRenderer());
      // Any add, remove or change in the target list, including reorders, marks the tab's data as
      // changed unless listening is switched off.
      m_selectorPanel.getTargetModel().addListDataListener(new cTargetListListener());
      // In copy mode transferItems leaves the moved objects in the source tree, so the same object
      // can be offered again; the duplicate filtering catches it.
      m_selectorPanel.setCopyModeEnabled(true);
      m_selectorPanel.setCopyModeDuplicatesAllowed(false);
      m_selectorPanel.setDragAndDropEnabled(false);
      m_selectorPanel.setTransferAllControlsVisible(false);

      // The tree's default action moves the currently selected tree items into the target list.
      m_treePanel.setDefaultAction(new AbstractAction()
      {
        public void actionPerformed(ActionEvent e)
        {
          m_selectorPanel.transferSourceItems();
        }
      });

      // Maximum must be set before minimum, because setMinSelectionCount compares against
      // getMaxSelectionCount.
      setMaxSelectionCount(Integer.MAX_VALUE);
      setMinSelectionCount(0);

      // Runs after the selector is built because it calls m_treePanel and selector-panel setters.
      configureSelectionType();

      setPreferredSize(new Dimension(450,300));
      setLayout(new BorderLayout());
      // The header goes above the selector only when a description was given.
      if (pnlDescription!=null) add(pnlDescription, BorderLayout.NORTH);
      add(m_selectorPanel, BorderLayout.CENTER);
    }
    
    private void configureSelectionType()
    {
      // Each case sets selectable types (what may enter the target list), visible types (tree node
      // filter) and inventory types (type filter for the tree inventory). The table and column
      // cases also install a custom hierarchy model.
      switch (m_iSelectionType)
      {
        // The simple cases use one public type for all three filters, so only that type appears
        // and can be chosen.
        case FOLDER:
        {
          String[] aSelectableTypes = new String[]{ "Folder" };
          setSelectableTypes(aSelectableTypes);
          setVisibleTypes(aSelectableTypes);
          setInventoryTypes(aSelectableTypes);
          break;
        }
        case LIBRARY:
        {
          String[] aSelectableTypes = new String[]{ "Library" };
          setSelectableTypes(aSelectableTypes);
          setVisibleTypes(aSelectableTypes);
          setInventoryTypes(aSelectableTypes);

          // Clears any additional hierarchy model, so the tree panel uses its own default
          // hierarchy.
          setAdditionalHierarchyModel(null);
          break;
        }
        case JOB:
        {
          String[] aSelectableTypes = new String[]{ "Job" };
          setSelectableTypes(aSelectableTypes);
          setVisibleTypes(aSelectableTypes);
          setInventoryTypes(aSelectableTypes);
          break;
        }
        // Library nodes stay visible so tables can be reached under them, but only "Table" passes
        // the selectable filter.
        case TABLE:
        {
          String[] aSelectableTypes = new String[]{ "Table" };
          String[] aVisibleTypes = new String[]{ "Table", "Library" };

          setSelectableTypes(aSelectableTypes);
          setVisibleTypes(aVisibleTypes);
          setInventoryTypes(aVisibleTypes);

          // If the hierarchy model cannot be built, the error is reported and no additional
          // hierarchy is installed; the type filters above still apply.
          try
          {
            // This works as long as the selectable type is Table
            // and the visible types are Libraries and Tables;
            // otherwise ask for the default hierarchy model
            SimpleObjectHierarchyModel hierarchyModel = new SimpleObjectHierarchyModel(m_userContext.getAuthServer());
            // Each element is registered under a public type string, giving a Library then Table
            // hierarchy for the tree.
            hierarchyModel.addElement(new LibraryElement(), "Library");
            hierarchyModel.addElement(new TableElement(false), "Table");
            setAdditionalHierarchyModel(hierarchyModel);
          }
          catch (RemoteException ex)
          {
            Workspace.handleRemoteException(ex);
          }
          catch (ServiceException ex)
          {
            MessageUtil.displayServiceExceptionMessage(ex);
          }
          break;
        }
        // Columns are the only selectable objects, but tables, external files and libraries stay
        // visible so the user can drill down to columns.
        case COLUMN:
        {
          String[] aSelectableTypes = new String[]{ "Column" };
          String[] aSelectableParentTypes = new String[]{ "Table", "ExternalFile" };

          String[] aVisibleTypes = new String[]{ "Column",
                                                 "Table",
                                                 "ExternalFile",
                                                 "Library" };
          String[] aInventoryTypes = new String[] { "Table",
                                                    "ExternalFile",
                                                    "Library" };

          // Selectable parent types are passed straight to the tree panel; only the column cases
          // set them.
          setSelectableTypes(aSelectableTypes);
          // Here both "Table" and "ExternalFile" parents are allowed.
          setSelectableParentTypes( aSelectableParentTypes );
          setVisibleTypes(aVisibleTypes);
          setInventoryTypes(aInventoryTypes);

          try
          {
            SimpleObjectHierarchyModel hierarchyModel = new SimpleObjectHierarchyModel(m_userContext.getAuthServer());
            hierarchyModel.addElement(new LibraryElement(), "Library");
            // One TableElement instance serves both "Table" and "ExternalFile" nodes, so both get
            // the same element under libraries.
            TableElement tableElement = new TableElement(true);
            hierarchyModel.addElement(tableElement, "Table");
            hierarchyModel.addElement(tableElement, "ExternalFile");
            hierarchyModel.addElement(new ColumnElement(), "Column");
            setAdditionalHierarchyModel(hierarchyModel);
          }
          catch (RemoteException ex)
          {
            Workspace.handleRemoteException(ex);
          }
          catch (ServiceException ex)
          {
            com.ralnoro.workspace.MessageUtil.displayServiceExceptionMessage(ex);
          }

          // Columns are treated as duplicates when their SAS column names match
          addDuplicateComparatorForType( new ColumnComparator(m_userContext), "Column" );
          // Reorder controls are shown so the user can order the chosen columns; a later
          // setMaxSelectionCount(1) hides them again.
          setReorderControlsVisible(true);
          break;
        }
        // Same setup as COLUMN except that external files are left out of the parent, visible,
        // inventory and hierarchy types.
        case COLUMN_PHYSICAL_TABLES_ONLY:
        {
          String[] aSelectableTypes = new String[]{ "Column" };
          String[] aSelectableParentTypes = new String[]{ "Table" };

          String[] aVisibleTypes = new String[]{ "Column",
                                                 "Table",
                                                 "Library" };
          String[] aInventoryTypes = new String[] { "Table",
                                                    "Library" };

          setSelectableTypes(aSelectableTypes);
          setSelectableParentTypes( aSelectableParentTypes );
          setVisibleTypes(aVisibleTypes);
          setInventoryTypes(aInventoryTypes);

          try
          {
            SimpleObjectHierarchyModel hierarchyModel = new SimpleObjectHierarchyModel(m_userContext.getAuthServer());
            hierarchyModel.addElement(new LibraryElement(), "Library");
            TableElement tableElement = new TableElement(true);
            hierarchyModel.addElement(tableElement, "Table");
            hierarchyModel.addElement(new ColumnElement(), "Column");
            setAdditionalHierarchyModel(hierarchyModel);
          }
          catch (RemoteException ex)
          {
            Workspace.handleRemoteException(ex);
          }
          catch (ServiceException ex)
          {
            com.ralnoro.workspace.MessageUtil.displayServiceExceptionMessage(ex);
          }

          // Columns are treated as duplicates when their SAS column names match
          addDuplicateComparatorForType( new ColumnComparator(m_userContext), "Column" );
          // Columns use ColumnComparator here too, so two columns with the same SAS column name
          // count as duplicates.
          setReorderControlsVisible(true);
          break;
        }
        case NOTE:
        {
          String[] aSelectableTypes = new String[]{ "Note" };
          setSelectableTypes(aSelectableTypes);
          setVisibleTypes(aSelectableTypes);
          setInventoryTypes(aSelectableTypes);
          break;
        }
        case DOCUMENT:
        {
          String[] aSelectableTypes = new String[]{ "Document" };
          setSelectableTypes(aSelectableTypes);
          setVisibleTypes(aSelectableTypes);
          setInventoryTypes(aSelectableTypes);
          break;
        }
        // Covers CUSTOM and any other value. No type filters are set, so callers must configure
        // them through the public setters.
        default:
          setAdditionalHierarchyModel(null);
          break;
      }
    }

    /**
     * Converts public type names to a filter through ObjectSelectorFilterFactory. The filter is
     * applied only when items are transferred, not to what the tree shows.
     */
    public void setSelectableTypes(String[] aSelectableTypes)
    {
      setSelectableObjectsFilter(ObjectSelectorFilterFactory.createObjectFilter(aSelectableTypes));
    }

    /**
     * Passed through to the tree panel; used only by the column cases in configureSelectionType.
     */
    public void setSelectableParentTypes(String[] aSelectableParentTypes)
    {
      m_treePanel.setSelectableParentTypes(aSelectableParentTypes);
    }

    public void setSelectableObjectsFilter(ISimpleObjectFilter filter)
    {
      m_selectableObjectsFilter = filter;
    }

    public void setVisibleTypes(String[] aPublicTypes)
    {
      setVisibleObjectsFilter(ObjectSelectorFilterFactory.createObjectFilter(aPublicTypes));
    }

    /**
     * The trees are refreshed right away only if the tab has already been shown; before that,
     * moveDataToView refreshes them.
     */
    public void setVisibleObjectsFilter(ISimpleObjectFilter filter)
    {
      m_treePanel.setNodeFilter(filter);
      if (m_bHasBeenShown) m_treePanel.refreshTrees();
    }

    /**
     * The parameter is named aVisibleTypes but is turned into a type filter (createTypeFilter),
     * not an object filter.
     */
    public void setInventoryTypes(String[] aVisibleTypes)
    {
      setInventoryTypesFilter(ObjectSelectorFilterFactory.createTypeFilter(aVisibleTypes));
    }

    public void setInventoryTypesFilter(IPublicTypeFilter filter)
    {
      m_treePanel.setInventoryTypesFilter(filter);
      if (m_bHasBeenShown) m_treePanel.refreshTrees();
    }

    /**
     * Passing null clears the additional model. Like the other tree setters, this refreshes at
     * once only after the tab has been shown.
     */
    public void setAdditionalHierarchyModel(ISimpleObjectHierarchyModel model)
    {
      m_treePanel.setAdditionalHierarchyModel(model);
      if (m_bHasBeenShown) m_treePanel.refreshTrees();
    }

    /**
     * Replaces the fallback comparator for all types without a per-type entry; a comparator result
     * of 0 means duplicate.
     */
    public void setDefaultDuplicateComparator( Comparator cmp )
    {
      m_defaultComparator = cmp;
    }

    /**
     * A later call for the same public type replaces the earlier comparator because the map keys
     * on the type string.
     */
    public void addDuplicateComparatorForType( Comparator cmp, String sPublicType )
    {
      m_mapComparators.put(sPublicType, cmp);
    }

    /**
     * Takes effect only when moveDataToView next runs; it does not change the target list
     * directly.
     */
    public void setSelectedObjects(SimpleObject[] aSelectedObjects)
    {
      m_aSelectedObjects = aSelectedObjects;
    }

    /**
     * Returns what the last moveDataToStore call captured (or what setSelectedObjects set), not
     * the live target list.
     */
    public SimpleObject[] getSelectedObjects()
    {
      return m_aSelectedObjects;
    }

    public void setTreeModelComparator(Comparator cmp)
    {
      m_treePanel.setTreeModelComparator(cmp);
      if (m_bHasBeenShown) m_treePanel.refreshTrees();
    }

    public void setSourceLabel(String sLabel, char cMnem)
    {
      // The label components are cast to JLabel, so the selector must supply JLabel instances.
      JLabel lbl = (JLabel) m_selectorPanel.getSourceLabelComponent();
                lbl.setText(sLabel);
                lbl.setDisplayedMnemonic(cMnem);
    }

    public void setTargetLabel(String sLabel, char cMnem)
    {
      JLabel lbl = (JLabel) m_selectorPanel.getTargetLabelComponent();
                lbl.setText(sLabel);
                lbl.setDisplayedMnemonic(cMnem);
    }

    public void setReorderControlsVisible(boolean bVisible)
    {
      m_selectorPanel.setTargetControlsVisible(bVisible);
    }

    public boolean isReorderControlsVisible()
    {
      return m_selectorPanel.isTargetControlsVisible();
    }

    /**
     * Sets the target list capacity checked in transferItems; a limit of exactly 1 also hides the
     * reorder controls, since one item cannot be reordered.
     */
    public void setMaxSelectionCount(int maxSelectionCount)
    {
      m_selectorPanel.setTargetMaximumCount(maxSelectionCount);
      if (maxSelectionCount == 1) m_selectorPanel.setTargetControlsVisible(false);
    }

    public int getMaxSelectionCount()
    {
      return m_selectorPanel.getTargetMaximumCount();
    }

    /**
     * Rejects a minimum above the current maximum; for example, with a maximum of 1,
     * setMinSelectionCount(2) throws IllegalArgumentException and leaves the old value.
     */
    public void setMinSelectionCount(int iMinSelectionCount)
    {
      // check to make sure the min value doesn't exceed the max value
      if (iMinSelectionCount > getMaxSelectionCount())
                throw new IllegalArgumentException("Minimum selection count is greater than maximum selection count.");
            m_iMinSelectionCount = iMinSelectionCount;
    }

    public int getMinSelectionCount()
    {
      return m_iMinSelectionCount;
    }

    /**
     * Only stores the flag for callers; nothing else in this class reads it.
     */
    public void setUpdateDataChanged(boolean bUpdateDataChanged)
    {
      m_bUpdateDataChanged = bUpdateDataChanged;
    }

    public boolean isUpdatingDataChanged()
    {
      return m_bUpdateDataChanged;
    }

    /**
     * Also enables or disables the whole selector so a read-only tab cannot be edited.
     */
    public void setEditable(boolean bEditable)
    {
      super.setEditable(bEditable);
      m_selectorPanel.setEnabled(bEditable);
    }

    /**
     * Only the minimum is checked here; the maximum is enforced when items are transferred.
     */
    public boolean validateData()
    {
      ListModel mdlTarget = m_selectorPanel.getTargetModel();

      if (mdlTarget.getSize() < m_iMinSelectionCount)
      {
        String sMessage;
        // Picks the message by count. For example, a minimum of 2 with one item in the list shows
        // the plural message formatted with 2 and returns false.
        if (m_iMinSelectionCount == 1)
        {
          sMessage = bundle.getString("ObjectsSelectorPanel.NotEnoughSingular.txt");
        }
        else
        {
          sMessage = bundle.formatString("ObjectsSelectorPanel.NotEnoughPlural.fmt.txt", new Integer(m_iMinSelectionCount));
        }
        MessageUtil.displayMessage(sMessage, JOptionPane.ERROR_MESSAGE);
        return false;
      }
      else
      {
        return true;
      }
    }

    /**
     * Loads nothing; it only marks the store as populated, and later calls return at once.
     */
    public void populateStore() throws MdException, RemoteException
    {
      if (isStorePopulated()) return;
      setStorePopulated(true);
    }

    public void moveDataToView() throws MdException, RemoteException
    {
      // Refreshes the trees first so any filters or hierarchy set before the tab was shown take
      // effect.
      m_treePanel.refreshTrees();

      if (m_aSelectedObjects != null)
      {
        // Listening is switched off while the saved selection is loaded, so cTargetListListener
        // does not mark the tab as changed; finally restores it even if loading fails.
        setListeningForChanges(false);
        try
        {
          m_treePanel.setSelectedObjects(m_aSelectedObjects);

          for (int i = 0; i < m_aSelectedObjects.length; i++)
          {
            // The target model is cast to DefaultListModel; objects are added in array order,
            // which sets the initial list order.
            DefaultListModel model = (DefaultListModel) m_selectorPanel.getTargetModel();
            model.addElement(m_aSelectedObjects[i]);
          }
        }
        finally
        {
          setListeningForChanges(true);
        }
      }
    }

    public void moveDataToStore() throws MdException, RemoteException
    {
      DefaultListModel model = (DefaultListModel) m_selectorPanel.getTargetModel();
      // Copies the target list in its shown order, including any reordering, into a new
      // SimpleObject array; the previous array is replaced, not changed in place.
      Object[] aSelectedObjects = model.toArray();
      m_aSelectedObjects = new SimpleObject[aSelectedObjects.length];
      System.arraycopy(aSelectedObjects, 0, m_aSelectedObjects, 0, aSelectedObjects.length);
      // After saving, the tab counts as unchanged until the next edit to the target list.
      setDataChanged(false);
    }

    /**
     * Makes sure the view is loaded only once, so later load requests do not add the saved objects
     * to the target list again.
     */
    private boolean m_bDoDataExchanged;
    /**
     * A load (false) runs moveDataToView and populateStore only the first time; a save (true)
     * always copies the target list into m_aSelectedObjects. Always returns true; exceptions from
     * the moves propagate.
     */
    public boolean doDataExchange(boolean bSaveToModel) throws MdException, RemoteException
    {
      if (!bSaveToModel)
      {
        if (!m_bDoDataExchanged)
        {
          m_bDoDataExchanged = true;

          moveDataToView();
          populateStore();
        }
      }
      else
      {
        moveDataToStore();
      }

      return true;
    }

    public void updateWorkspaceUIComponents(boolean bWillHaveNext)
    {
      // Nothing to do
    }

    /**
     * Saves the current target list when the user moves on; errors are shown to the user instead
     * of being thrown.
     */
    public void onNext()
    {
      try
      {
        moveDataToStore();
      }
      catch (MdException e)
      {
        MessageUtil.displayMetadataExceptionMessage(e, "Accessing");
      }
      catch (RemoteException re)
      {
        Workspace.handleRemoteException(re);
      }
    }

    /**
     * Disposes only the tree panel; the stored selection stays readable through
     * getSelectedObjects.
     */
    public void saveSettingsAndCleanUp()
    {
      m_treePanel.dispose();
    }

    // Filters the items transferred to the target list by type and duplicates
    protected class cPanelListSelector extends PanelListSelector
    {

      public cPanelListSelector(JPanel panel1)
      {
        super(panel1);
      }

      /**
       * Transfers from the source are filtered by type, duplicates and the maximum count before
       * anything moves; transfers back from the target are not filtered.
       */
      protected synchronized void transferItems(DualSelectorInterface fromAdapter, DualSelectorInterface toAdapter, List lItems)
      {
        // A null list means "transfer whatever is selected in the source adapter"; an empty list
        // does nothing.
        if (lItems == null) lItems = fromAdapter.getSelectedItems();
        if (lItems.size() <= 0) return;

        // Locks the source adapter, then the target adapter, so neither list changes while items
        // are checked and moved.
        synchronized (fromAdapter)
        {
          synchronized (toAdapter)
          {
            if (fromAdapter == sourceAdapter)
            {
              // The current target items are read once and used for the complex-filter check, the
              // duplicate check and the count check.
              List lTargets = toAdapter.getAllItems();
              // filterObjects clears the whole batch if any item fails, so a batch is
              // all-or-nothing for type checks.
              filterObjects( lItems, lTargets );
              if (lItems.isEmpty()) return;
              // Duplicates are removed one by one; the rest of the batch still proceeds.
              filterDuplicates( lItems, lTargets );

              // The check applies to the batch after duplicates are removed. For example, with a
              // maximum of 3, two targets and two new items, 4 > 3, so the whole batch is dropped
              // and a message is shown.
              if ( lItems.size() + lTargets.size() > m_selectorPanel.getTargetMaximumCount())
              {
                String sMessage = bundle.getString("ObjectsSelectorPanel.TooManySelected.txt");
                MessageUtil.displayMessage(sMessage, JOptionPane.ERROR_MESSAGE);
                lItems.clear();
              }

              if ( lItems.size() > 0 )
              {
                // In copy mode, which initialize turns on, source items stay where they are and
                // are only added to the target.
                if ( !copyModeEnabled )
                  fromAdapter.removeItems( lItems );

                toAdapter.addItems( lItems );
              }
            }
            else
            {
              // Moving items back out of the target list always removes them there; in copy mode
              // they are not added to the source again, because they were never taken from it.
              fromAdapter.removeItems( lItems );
              if ( !copyModeEnabled )
                toAdapter.addItems( lItems );
            }

            // Buttons and listeners are updated even when filtering emptied the batch, and the
            // selected-items cache is cleared.
            ensureButtonsEnabled();
            firePropertyChange( "sourceItems", null, null);
            firePropertyChange( "targetItems", null, null );
            selectedItems = null;
          }
        }
      }

      /**
       * Clears lSources entirely on the first item that is not a SimpleObject (silently) or that
       * the selectable filter rejects (with a message). If every item passes, a complex filter can
       * still reject the batch as a whole against the current targets.
       */
      protected void filterObjects( List lSources, List lTargets )
      {
        for ( int iSource=0; iSource<lSources.size(); iSource++)
        {
          if (!(lSources.get(iSource) instanceof SimpleObject))
          {
              lSources.clear();
              return;
          }

          SimpleObject simpleObj = (SimpleObject) lSources.get(iSource);
          if (!m_selectableObjectsFilter.accept(simpleObj))
          {
            lSources.clear();

            String sMessage = null;
            // A feedback filter's non-empty reason takes priority; otherwise the generic
            // incorrect-type message naming the object is used.
            if (m_selectableObjectsFilter instanceof ISelectorFeedbackFilter)
            {
              String sReason = ((ISelectorFeedbackFilter)m_selectableObjectsFilter).getReasonForRejection(simpleObj);
              if (sReason!=null && sReason.length()>0)
              {
                sMessage = bundle.formatString("ObjectsSelectorPanel.Rejected.fmt.txt",simpleObj.getName(),sReason);
              }
            }
            if (sMessage==null) sMessage = bundle.formatString("ObjectsSelectorPanel.IncorrectType.fmt.txt",simpleObj.getName());

            MessageUtil.displayMessage(sMessage, JOptionPane.ERROR_MESSAGE);
            return;
          }
        }
        // Runs only after every item passed one by one, and judges the batch together with what is
        // already in the target list.
        if (m_selectableObjectsFilter instanceof ISelectorComplexFilter)
        {
          ISelectorComplexFilter complexFilter = (ISelectorComplexFilter) m_selectableObjectsFilter;
          if (! complexFilter.accept(lSources, lTargets))
          {
            String sMessage = complexFilter.getReasonForRejection(lSources, lTargets);
            MessageUtil.displayMessage(sMessage, JOptionPane.ERROR_MESSAGE);
            lSources.clear();
          }
        }
      }

      /**
       * First removes items that duplicate another item in the same batch, then items that
       * duplicate something already in the target list, and lists all dropped names in one
       * message.
       */
      protected void filterDuplicates( List lSources, List lTargets )
      {
        // Slightly sneaky approach, but assumes that duplicates are of same public type

        // Check that don't have any duplicates already in the the selected sources
        List lDuplicates = new ArrayList();
        for ( int iSource=0; iSource<lSources.size(); iSource++)
        {
          SimpleObject oSource = (SimpleObject) lSources.get(iSource);
          // Each item is compared with every other; a match removes the current one and steps the
          // index back. For example, in [A, A2, B] with A and A2 duplicates, A is removed and A2
          // kept, so the later copy of a group survives.
          for ( int iOtherSource=0; iOtherSource<lSources.size(); iOtherSource++)
          {
            if (iSource==iOtherSource) continue;
            SimpleObject oOtherSource = (SimpleObject) lSources.get(iOtherSource);
            if (objectsAreDuplicates( oSource, oOtherSource) )
            {
                lDuplicates.add(oSource.getName() );
                lSources.remove(iSource--);
                break;
            }
          }
        }

        // Check that none of the sources selected are duplicates of the items in the target list control
        Iterator iterSources = lSources.iterator();
        // The iterator's remove is used here so items can be dropped safely while scanning.
        while( iterSources.hasNext() )
        {
          SimpleObject oSource = (SimpleObject) iterSources.next();
          for ( int iTarget=0; iTarget<lTargets.size(); iTarget++)
          {
            SimpleObject oTarget = (SimpleObject) lTargets.get(iTarget);
            if (objectsAreDuplicates( oSource, oTarget ) )
            {
                lDuplicates.add(oSource.getName() );
                iterSources.remove();
                break;
            }
          }
        }

        // A name can appear once for each removal, and the message is shown only if something was
        // dropped.
        if (lDuplicates.size()>0)
        {
          MessageUtil.displayListMessage(
                          bundle.getString("ObjectsSelectorPanel.DuplicatesError.txt"),lDuplicates, JOptionPane.ERROR_MESSAGE);
        }
      }

      /**
       * Objects with a null or differing public type are never duplicates; otherwise the type's
       * comparator, or the default comparator, must return 0.
       */
      private boolean objectsAreDuplicates( SimpleObject oSource, SimpleObject oTarget)
      {
        // Assumes that duplicates are all of same public type
        String sSourceType = oSource.getPublicType();
        if (sSourceType == null || !sSourceType.equals(oTarget.getPublicType()))
        {
            return false;
        }

        Comparator cmp = (Comparator) m_mapComparators.get(sSourceType);
        if (cmp==null) cmp = m_defaultComparator;

        return cmp.compare(oSource, oTarget)==0;
      }

    }

    /**
     * Calls the default renderer first for colours and borders, then for SimpleObjects replaces
     * the icon and text with the decorated icon and object name; other values keep the default
     * rendering.
     */
    public class cListCellRenderer extends DefaultListCellRenderer
    {
      public Component getListCellRendererComponent( JList list, Object value, int iRow, boolean bSelected, boolean bHasFocus )
      {
        super.getListCellRendererComponent( list, value, iRow, bSelected, bHasFocus );

        if ( value instanceof SimpleObject )
        {
          SimpleObject simpleObj = (SimpleObject) value;
          setIcon( WsAbstractIconFactory.getInstance().getDecoratedIconForSimpleObject( simpleObj ) );
          setText(simpleObj.getName());
        }
        return this;
      }
    }

    /**
     * Every kind of list change marks the tab as changed, but only while isListeningForChanges is
     * true; moveDataToView turns it off while loading.
     */
    protected class cTargetListListener implements ListDataListener
    {
      public void intervalAdded(ListDataEvent e)
      {
        if (isListeningForChanges()) setDataChanged(true);
      }

      public void intervalRemoved(ListDataEvent e)
      {
        if (isListeningForChanges()) setDataChanged(true);
      }

      public void contentsChanged(ListDataEvent e)
      {
        if (isListeningForChanges()) setDataChanged(true);
      }
    }

  /**
   * Objects count as the same when their IDs compare equal; this is the default duplicate test for
   * every type without its own comparator.
   */
  public static class IDComparator implements Comparator
  {
    public int compare(Object o1, Object o2)
    {
      SimpleObject s1 = (SimpleObject) o1;
      SimpleObject s2 = (SimpleObject) o2;

      return s1.getID().compareTo( s2.getID() );
    }
  }

  /**
   * Compares columns by their SASColumnName, ignoring case, so "Amount" and "AMOUNT" compare as 0
   * and count as duplicates.
   */
  public static class ColumnComparator implements Comparator
  {
    UserContextInterface m_userContext;

    public ColumnComparator( UserContextInterface userContext)
    {
        m_userContext = userContext;
    }

    public int compare(Object o1, Object o2)
    {
      // Objects that are already SimpleBrowseObjects are used as they are; others are fetched from
      // the auth server, which makes one remote call per compare.
      SimpleBrowseObject c1 = o1 instanceof SimpleBrowseObject ? (SimpleBrowseObject) o1 : getSimpleBrowseObject((SimpleObject) o1);
      SimpleBrowseObject c2 = o2 instanceof SimpleBrowseObject ? (SimpleBrowseObject) o2 : getSimpleBrowseObject((SimpleObject) o2);

      // This test does mean that you cannot select two columns of the same name!
      String c1Name = (String) c1.getBrowseObject().get("SASColumnName"); //$NON-NLS-1$
      String c2Name = (String) c2.getBrowseObject().get("SASColumnName"); //$NON-NLS-1$

      return c1Name.compareToIgnoreCase(c2Name);
    }

    /**
     * Builds a key of the form "id/metadataType" and fetches the object through browseFetch with a
     * filter whose template asks for the Column SASColumnName attribute. Service and remote errors
     * are reported to the user, and null is returned for them and for a missing object.
     */
    private SimpleBrowseObject getSimpleBrowseObject(SimpleObject simpleObject)
    {
      try
      {
        Filter filter = new Filter();
        filter.setOMRTemplate("<Templates><Column SASColumnName=" + '"' + "\"/></Templates>"); //$NON-NLS-1$ //$NON-NLS-2$
        filter.setOMRFlags(-2147483644);

        String sKey = simpleObject.getID() + "/" + simpleObject.getMetadataType(); //$NON-NLS-1$
        BrowseMetadataInterface browseObject = m_userContext.getAuthServer().browseFetch(sKey, filter);

        if (browseObject == null) return null;

        return new SimpleBrowseObjectImpl(browseObject);
      }
      catch (ServiceException ex)
      {
        MessageUtil.displayServiceExceptionMessage(ex);
      }
      catch (RemoteException ex)
      {
        Workspace.handleRemoteException(ex);
      }
      return null;
    }
  }

}
