package com.ralnoro.workspace;

import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.Root;
import com.ralnoro.swing.visuals.tableview.TableRowModelEvent;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.rmi.RemoteException;

import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

/**
 * Abstract property tab that displays tabular data.
 *
 * <p>Notes:</p>
 * <ul>
 *   <li>The default arrangement of the tab is a table in the
 *       center surrounded in the south by buttons to invoke actions that operate
 *       on rows in the table.  The default table implementation has support for
 *       sorting rows and has table row reorder support.  The buttons include New
 *       and Delete, and, when reordering components are visible, Move Up and
 *       Move Down, which move selected rows up or down in the table.<br>&nbsp;</li>
 *   <li>When prompting to save the new order is enabled and the order of the
 *       rows in the table has been changed from the original order, the tab
 *       prompts the user to save the new order when validating data.</li>
 * </ul>
 *
 * <p>To use this class:</p>
 * <ul>
 *   <li>Use methods provided to configure the table appropriately.  If further
 *       configuration is required, override the createTable() method to access the
 *       m_tbl instance variable and perform any additional configuration.</li>
 *   <li>Use methods provided to configure the table's tool tip and the tool tips of
 *       the various action buttons.</li>
 *   <li>Use the methods provided for filling the table with data from the server,
 *       pulling data from the server on demand, flushing data to the server as
 *       needed, and synchronizing changes in the user interface with other changes
 *       in the user interface.</li>
 * </ul>
 */

public abstract class WsAbstractTablePropertyTab extends WAPropertyTab
{
  /**
   * Shared by all instances; both the nested actions and the order prompt read their text from it.
   */
  private static WAdminResource bundle =
    WAdminResource.getBundle(WsAbstractTablePropertyTab.class);

  //
  // Instance variables.
  //

  protected Root                        m_oData;
  protected WsAbstractTableModel       m_mdl;
  protected WsTable                    m_tbl;
  protected JScrollPane                 m_scr;
  protected JButton                     m_btnNew;
  protected JButton                     m_btnDelete;
  protected JButton                     m_btnMoveUp;
  protected JButton                     m_btnMoveDown;
  protected JPanel                      m_pnlButtons;
  protected WsAbstractAction           m_actNew;
  protected WsAbstractAction           m_actDelete;
  protected WsAbstractAction           m_actMoveUp;
  protected WsAbstractAction           m_actMoveDown;
  /**
   * Set by any reorder (move actions, drag, remap). Cleared only after moveDataToStore() succeeds.
   */
  protected boolean                     m_bOrderChanged;
  protected boolean                     m_bReorderingComponentsVisible;
  /**
   * Defaults to the constructor's reorder-visibility flag. setWillPromptToSaveNewOrder() can
   * override it.
   */
  protected boolean                     m_bWillPromptToSaveNewOrder;

  //
  // Constructors and initializers.
  //

  /**
   * Constructor.
   */
  public WsAbstractTablePropertyTab()
  {
    this(null);
  }

  /**
   * Constructor.
   *
   * @param oData metadata object the tab manages.
   */
  public WsAbstractTablePropertyTab(Root oData)
  {
    this(oData, false);
  }
  
  /**
   * Constructor.
   *
   * @param oData metadata object the tab manages.
   * @param bReorderingComponentsVisible boolean value indicating
   * whether a tab should display the ordering buttons. If true, then so too
   * will the save order prompt be enabled. This second aspect can however
   * be overridden via setWillPromptToSaveNewOrder().
   */
  public WsAbstractTablePropertyTab(Root oData, boolean bReorderingComponentsVisible)
  {
    // Must be assigned before initialize(), because initialize() passes m_oData to
    // createTableModel().
    m_oData = oData;
    m_bReorderingComponentsVisible = bReorderingComponentsVisible;
    setWillPromptToSaveNewOrder(bReorderingComponentsVisible);
    
    // initialize() runs before layoutWidgets() because layoutWidgets() adds m_scr and
    // m_pnlButtons, which initialize() creates.
    initialize();
    layoutWidgets();
    setHelpProduct("shared");
    setHelpTopic("columns_tab");
  }

  //
  // Overriding of WAPropertyTab methods.  See WAPropertyTab for more
  // information.
  //
  // Some methods have protected method hooks that can be overridden to
  // perform additional processing.
  //

  /**
   * Initializes contents.  Calls createActions(), createTableModel(),
   * createTable(), and createButtonsPanel().
   */
  protected void initialize()
  {
    // Actions come first. createTable() binds m_actDelete to the Delete key, and
    // createButtonsPanel() builds buttons from all four actions.
    createActions();
    m_mdl = createTableModel(m_oData);
    // The listener is attached before the table exists, so edits made through the table mark the
    // tab changed from the start.
    m_mdl.addTableModelListener(createTableModelListener());
    createTable();
    createButtonsPanel();
  }

  /**
   * Returns the created table model instance.
   *
   * @return table model instance
   */
  protected abstract WsAbstractTableModel createTableModel(Root oData);

  /**
   * Creates the table and scroll pane instances.  Subclasses
   * can override this method to perform any additional setup required for
   * special handling.  For example, you can override this method to initialize
   * any special renderers or editors that can't be handled automatically.
   */
  protected void createTable()
  {
    m_tbl = new WsTable(m_mdl);
    m_scr = new JScrollPane(m_tbl);
    m_scr.setPreferredSize(new Dimension(400, 300));
    // A non-null tool tip registers the table with the tool tip manager, so a tool tip can be
    // shown later.
    m_tbl.setToolTipText("");
    // waum is the undo manager inherited at construction time. setWAUndoManager() replaces it on
    // the table later.
    m_tbl.setUndoManager(waum);
    m_tbl.setRowHeaderPopupMenuRequestListener(
      createRowHeaderPopupMenuRequestListener());
    m_tbl.setTablePopupMenuRequestListener(createTablePopupMenuRequestListener());
    m_tbl.setViewportPopupMenuRequestListener(
      createViewportPopupMenuRequestListener());
    m_tbl.getSelectionModel().addListSelectionListener(
      createTableSelectionListener());
    ((WsDefaultTableRowModel)m_tbl.getRowModel()).addRowModelListener(
      createTableRowModelListener());
    // The action object serves as its own key, linking the input map entry below to this action
    // map entry.
    m_tbl.getActionMap().put(m_actDelete, m_actDelete);
    // Delete with no modifiers triggers the same action as the Delete button, so it follows that
    // action's enabled state.
    m_tbl.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), m_actDelete);
  }

  /**
   * Creates the panel containing buttons.  Subclasses can override this method
   * to change the buttons or add additional buttons as necessary for special
   * handling.
   */
  protected void createButtonsPanel()
  {
    JPanel pnlLeft;
    JPanel pnlRight;

    m_btnNew = WsUIUtilities.createTextButton(m_actNew);
    m_btnDelete = WsUIUtilities.createTextButton(m_actDelete);
    // The move buttons are always created and added to pnlLeft. The panel is shown only when
    // reordering components are visible.
    m_btnMoveUp = WsUIUtilities.createToolButton(m_actMoveUp);
    m_btnMoveDown = WsUIUtilities.createToolButton(m_actMoveDown);
    
    pnlLeft = new JPanel(new WsButtonsLayout());
    pnlRight = new JPanel(new WsButtonsLayout());
   
    pnlLeft.add(m_btnMoveUp);
    pnlLeft.add(m_btnMoveDown);
    
    pnlRight.add(m_btnNew);
    pnlRight.add(m_btnDelete);
    
    m_pnlButtons = new JPanel(new BorderLayout(10, 0));
    // When reordering is hidden, pnlLeft is never added. Its buttons exist but are not displayed,
    // while their actions are still enabled by updateActions().
    if (m_bReorderingComponentsVisible) {
      m_pnlButtons.add(pnlLeft, BorderLayout.WEST);
    }
    m_pnlButtons.add(pnlRight, BorderLayout.EAST);
  }

  /**
   * Defines the way widgets are laid out into the panel.  You can override this
   * method if additional widgets need to be laid out into the panel.
   */
  protected void layoutWidgets()
  {
    setLayout(new BorderLayout(0, 5));
    add(m_scr, BorderLayout.CENTER);
    add(m_pnlButtons, BorderLayout.SOUTH);
  }

  //
  // Accessor methods for working with metadata objects in a model.
  //

  /**
   * Sets metadata object to work with.  You need to modify metadata objects
   * only before filling the tab with content.  Changing the metadata object
   * when a tab is already filled with data will produce unpredictable
   * results.
   *
   * @param oData metadata object to work with.
   */
  public void setMetadata(Root oData)
  {
    m_oData = oData;
  }

  /**
   * Returns metadata object the model is associated with.
   *
   * @return metadata object the model is associated with.
   */
  public Root getMetadata()
  {
    return m_oData;
  }

  /**
   * Sets whether the user will be prompted to save the new order when the order
   * in the table has changed.
   * 
   * @param bWillPrompt boolean indicating whether to prompt to save order.
   */
  public void setWillPromptToSaveNewOrder(boolean bWillPrompt)
  {
    m_bWillPromptToSaveNewOrder = bWillPrompt;
  }
  
  /**
   * Returns whether the user will be prompted to save the new order when the
   * order in the table has changed
   * 
   * @return boolean indicating whether to prompt to save order.
   */
  public boolean willPromptToSaveNewOrder()
  {
    return m_bWillPromptToSaveNewOrder;
  }
  
  /**
   * Sets the table widget's tool tip.
   *
   * @param sToolTip string to use as the table widget's tool tip.
   */
  public void setTableToolTip(String sToolTip)
  {
    m_tbl.setToolTipText(sToolTip);
  }

  /**
   * Sets the New button's tool tip.
   *
   * @param sToolTip string to use as the New button's tool tip.
   */
  public void setNewToolTip(String sToolTip)
  {
    m_actNew.putValue(WsAbstractAction.SHORT_DESCRIPTION, sToolTip);
  }

  /**
   * Sets the Delete button's tool tip.
   *
   * @param sToolTip string to use as the Delete button's tool tip.
   */
  public void setDeleteToolTip(String sToolTip)
  {
    m_actDelete.putValue(WsAbstractAction.SHORT_DESCRIPTION, sToolTip);
  }

  /**
   * Sets the Move Up button's tool tip.
   *
   * @param sToolTip string to use as the Move Up button's tool tip.
   */
  public void setMoveUpToolTip(String sToolTip)
  {
    m_actMoveUp.putValue(WsAbstractAction.SHORT_DESCRIPTION, sToolTip);
  }

  /**
   * Sets the Move Down button's tool tip.
   *
   * @param sToolTip string to use as the Move Down button's tool tip.
   */
  public void setMoveDownToolTip(String sToolTip)
  {
    m_actMoveDown.putValue(WsAbstractAction.SHORT_DESCRIPTION, sToolTip);
  }

  //
  // Implementation of remaining methods in WAPropertyTab.  See
  // WAPropertyTab for more information.
  //

  /**
   * Returns true if all data in the model is valid.  You can override this
   * method as necessary to perform additional validation.
   *
   * @return true if all data in the model is valid.
   */
  public boolean validateData()
  {
    int eAnswer;
    WsDefaultTableRowModel mdlRows;
    
    // An editor that refuses to stop, for example because of an invalid value, fails validation
    // before any order check.
    if (!m_tbl.stopCellEditing()) {
      return false;
    }
    // The rest of the method is only relevant if the prompt to save new 
    // order is enabled.
    if (!m_bWillPromptToSaveNewOrder) {
      return true;
    }
    
    // If the order has changed, prompt the user as to whether they want
    // to save the new order.
    if (m_bOrderChanged && !m_tbl.isOriginalOrder()) {
      eAnswer =
        MessageUtil.displayMessage(
          bundle.getString("WsAbstractTablePropertyTab.SaveOrderMessage.txt"), // NOI18N
          bundle.getString("WsAbstractTablePropertyTab.SaveOrderTitle.txt"), // NOI18N
          JOptionPane.WARNING_MESSAGE,
          JOptionPane.YES_NO_CANCEL_OPTION);
      // Only Yes falls through and copies the new row order into the model. No validates
      // without copying it. Every other answer, including a closed dialog, fails validation.
      switch (eAnswer) {
        case JOptionPane.CLOSED_OPTION:
          return false;

        case JOptionPane.YES_OPTION:
          break;

        case JOptionPane.NO_OPTION:
          return true;

        case JOptionPane.CANCEL_OPTION:
          return false;

        default:
          return false;
      }
    }
    // Reached when there is no prompt to show, or when the answer is 0. The table's current row
    // order is then handed to the model for the next store.
    mdlRows = (WsDefaultTableRowModel)m_tbl.getRowModel();
    m_mdl.setRowMappings(mdlRows.getRowMappings());

    return true;
  }

  /**
   * Sets a value indicating whether the model has been filled with data from
   * the server.  When the value is false, this method also calls
   * setStorePopulated() on the model.
   *
   * @param bStorePopulated true if the model has been filled.
   */
  public void setStorePopulated(boolean bStorePopulated)
  {
    super.setStorePopulated(bStorePopulated);
    // Only a reset is forwarded to the model. After the model has populated itself,
    // populateStore() sets the tab's flag to true on its own.
    if (!bStorePopulated) {
      m_mdl.setStorePopulated(bStorePopulated);
    }
  }

  /**
   * Fills the model with data.  Calls populateStore() in the model.
   *
   * @exception MdException if the server reports an error.
   * @exception RemoteException if there is a communication failure.
   */
  public void populateStore()
      throws MdException, RemoteException
  {
    // Repeated exchanges read from the server only once, until setStorePopulated(false) resets the
    // flag.
    if (isStorePopulated()) {
      return;
    }
    m_mdl.populateStore();
    setStorePopulated(true);
  }

  /**
   * Updates the user interface from the data provided to the tab.   Calls
   * moveDataToModel() in the model.
   *
   * @exception MdException if the server reports an error.
   * @exception RemoteException if there is a communication failure.
   */
  public void moveDataToView()
      throws MdException, RemoteException
  {
    // Loading rows fires table model events. Listening is paused so that filling the view does not
    // mark the tab as changed.
    setListeningForChanges(false);
    m_mdl.moveDataToModel();
    // An empty model gets no selection, because selecting cell 0,0 needs at least one row.
    if (m_mdl.getRowCount() > 0) {
      m_tbl.selectCell(0, 0);
    }
    setListeningForChanges(true);
  }

  /**
   * Updates the data store from the user interface.  Changes to data in the
   * user interface are not discarded.  Calls moveDataToStore() in the
   * model.
   *
   * @exception MdException if the server reports an error.
   * @exception RemoteException if there is a communication failure.
   */
  public void moveDataToStore()
      throws MdException, RemoteException
  {
    // Nothing is written when the tab is unchanged. This includes a reorder that validateData()
    // accepted without copying mappings, because that reorder still set the changed flag.
    if (!hasDataChanged()) {
      return;
    }
    m_mdl.moveDataToStore();
    // The mappings were applied by the store, so they are cleared to keep the next store from
    // applying them again.
    m_mdl.setRowMappings(null);
    setDataChanged(false);
    
    // If order is changed and persisted, reset field so changes will not be
    // persisted again. 
    m_bOrderChanged = false;
  }

  /**
   * Performs data exchange.  If <code>bSaveToModel</code> is true, the method
   * calls populateStore() and moveDataToView().  If
   * <code>bSaveToModel</code> is false, the method calls moveDataToStore().
   * Always returns true.
   *
   * @param bSaveToModel true to fill the view from the store, false to move
   *   data from the view to the store.
   *
   * @return always true.
   * @exception MdException if the server reports an error.
   * @exception RemoteException if there is a communication failure.
   */
  public boolean doDataExchange(boolean bSaveToModel)
      throws MdException, RemoteException
  {
    if (bSaveToModel) {
      populateStore();
      moveDataToView();
    } else {
      moveDataToStore();
    }

    return true;
  }

  /**
   * Updates the state of user interface components for the tab when the
   * workspace becomes active or inactive.  Calls the superclass implementation
   * and sets the active state of the New and Delete actions.
   *
   * @param bActive true if the workspace is active.
   */
  public void updateWorkspaceUIComponents(boolean bActive)
  {
    super.updateWorkspaceUIComponents(bActive);
    // Only New and Delete follow the workspace's active state. The move actions are left
    // unchanged.
    m_actNew.setActive(bActive);
    m_actDelete.setActive(bActive);
  }

  /**
   * Sets the enabled state of user interface components in the tab.  By
   * default, sets the table's editable, row reordering and sorting state, and
   * calls updateActions() to update the state of the action buttons.
   *
   * @param bEditable true to allow changes in the user interface.
   */
  public void setEditable(boolean bEditable)
  {
    super.setEditable(bEditable);
    m_tbl.setEditable(bEditable);
    // Row reordering and sorting are tied to editability, so a read-only tab cannot change the row
    // order.
    m_tbl.setRowsReorderable(bEditable);
    m_tbl.setSortingEnabled(bEditable);
    updateActions();
  }

  /**
   * Presents an option to store state information and perform clean-up of
   * resources allocated while the tab is displayed.  Does nothing.
   */
  public void saveSettingsAndCleanUp()  {
  }

  /**
   * Sets the undo manager to use with the tab.  Passes the undo manager to
   * the table for use with editing operations.
   *
   * @param mgrUndo undo manager instance the tab uses.
   */
  public void setWAUndoManager(WAUndoManager mgrUndo)
  {
    super.setWAUndoManager(mgrUndo);
    m_tbl.setUndoManager(mgrUndo);
  }

  //
  // Methods for handling button actions.
  //

  /**
   * Inserts new row in table.
   */
  protected void doNew()
  {
    // Undoable through the table's undo manager, which was set in createTable() or
    // setWAUndoManager().
    m_tbl.undoableInsertNewRowAfterLastSelectedRow();
  }

  /**
   * Deletes selected rows.
   */
  protected void doDelete()
  {
    m_tbl.undoableDeleteSelectedRows();
  }

  //
  // Table selection listener class.
  //

  /**
   * Listener for updating actions when the selection changes in the table.
   */
  protected class cTableSelectionListener implements ListSelectionListener
  {
    /**
     * Called by table when table's selection changes.
     *
     * @param ev list selection event.
     */
    public void valueChanged(ListSelectionEvent ev)
    {
      // Also runs for intermediate adjusting events, so the button states follow the selection as
      // it is dragged out.
      updateActions();
    }
  }

  /**
   * Constructs a table selection listener.
   *
   * @return table selection listener instance.
   */
  protected ListSelectionListener createTableSelectionListener()
  {
    return new cTableSelectionListener();
  }

  /**
   * Listener for changes to the table's row model.  Marks data and order as
   * changed when rows are dragged or remapped.
   */
  protected class cTableRowModelListener implements WsTableRowModelListener
  {
    /**
     * Called when a row is hidden.
     * 
     * @param ev row model event containing relevant information.
     */
    public void rowsHidden(WsTableRowModelEvent ev) {
    }

    /**
     * Called when a row is shown.
     * 
     * @param ev row model event containing relevant information.
     */
    public void rowsShown(WsTableRowModelEvent ev) {
    }

    /**
     * Called when the row model is remapped.
     * 
     * @param ev change event containing relevant information.
     */
    public void rowsRemapped(ChangeEvent ev) {
      // Both a remap and a drag count as a data change and as an order change. Hide and show
      // events change neither.
      setDataChanged(true);
      m_bOrderChanged = true;
    }
    
    /**
     * Called when a row is dragged.
     * 
     * @param ev table row model event containing relevant information.
     */
    public void rowDragged(TableRowModelEvent ev) {      
      setDataChanged(true);
      m_bOrderChanged = true;
    }
  }

  /**
   * Constructs a table row model listener.
   *
   * @return table row model listener instance.
   */
  protected WsTableRowModelListener createTableRowModelListener()
  {
    return new cTableRowModelListener();
  }

  //
  // Table model listener class.
  //

  /**
   * Listener for monitoring changes to the table model.  Marks data as having changed
   * when the table model is changed.
   */
  protected class cTableModelListener implements TableModelListener
  {
    /**
     * Called when the table model changes.
     *
     * @param ev table model event.
     */
    public void tableChanged(TableModelEvent ev)
    {
      // False while moveDataToView() is loading rows, so only edits made by the user set the
      // changed flag.
      if (isListeningForChanges()) {
        setDataChanged(true);
      }
    }
  }

  /**
   * Constructs a table model listener.
   *
   * @return table model listener instance
   */
  protected TableModelListener createTableModelListener()
  {
    return new cTableModelListener();
  }

  //
  // Table popup menu request listener classes.
  //

  /**
   * Request listener that allows users to generate a popup menu from
   * right-clicking on the table's row header.
   */
  public class cRowHeaderPopupMenuRequestListener
    implements WsPopupMenuRequestListener
  {
    /**
     * Called by popup menu action listener to process menu requests.
     *
     * @param ev mouse event.
     */
    public void popupMenuRequested(MouseEvent ev)
    {
      JPopupMenu mnuPopup;

      mnuPopup = m_tbl.createRowHeaderPopupMenu();
      WsUIUtilities.addSpaceIconToPopupMenu(mnuPopup);
      // The separator is added only when the table's own row header items exist, to divide them
      // from New and Delete.
      if (mnuPopup.getComponentCount() != 0) {
        mnuPopup.addSeparator();
      }
      mnuPopup.add(new JMenuItem(m_actNew));
      mnuPopup.add(new JMenuItem(m_actDelete));
      mnuPopup.show((Component)ev.getSource(), ev.getX(), ev.getY());
    }
  }

  /**
   * Request listener that allows users to generate a popup menu from
   * right-clicking on the table.
   */
  public class cTablePopupMenuRequestListener implements WsPopupMenuRequestListener
  {
    /**
     * Called by popup menu action listener to process menu requests.
     *
     * @param ev mouse event.
     */
    public void popupMenuRequested(MouseEvent ev)
    {
      JPopupMenu mnuPopup;

      mnuPopup = new JPopupMenu();
      mnuPopup.add(new JMenuItem(m_actNew));
      mnuPopup.add(new JMenuItem(m_actDelete));
      mnuPopup.show((Component)ev.getSource(), ev.getX(), ev.getY());
    }
  }

  /**
   * Constructs the popup menu action listener used when requesting a
   * popup menu on the table's row header.
   *
   * @return menu listener instance.
   */
  protected WsPopupMenuRequestListener createRowHeaderPopupMenuRequestListener()
  {
    return new cRowHeaderPopupMenuRequestListener();
  }

  /**
   * Constructs the popup menu action listener used when requesting a
   * popup menu on the table.
   *
   * @return menu listener instance.
   */
  protected WsPopupMenuRequestListener createTablePopupMenuRequestListener()
  {
    return new cTablePopupMenuRequestListener();
  }

  /**
   * Constructs the popup menu action listener used when requesting a
   * popup menu on the table's viewport.
   *
   * @return menu listener instance.
   */
  protected WsPopupMenuRequestListener createViewportPopupMenuRequestListener()
  {
    // The viewport, meaning the empty area below the rows, uses the same New/Delete menu as the
    // table body.
    return new cTablePopupMenuRequestListener();
  }

  //
  // Action handling.
  //

  /**
   * Creates actions.
   */
  protected void createActions()
  {
    m_actNew = createNewAction();
    m_actDelete = createDeleteAction();
    m_actMoveUp = createMoveUpAction();
    m_actMoveDown = createMoveDownAction();
  }

  /**
   * Updates the state of action buttons based on widget states.  Called
   * automatically from setEditable() and the selection listener.
   */
  protected void updateActions()
  {
    int[] aSelectedRows;
    boolean bEditable;
    boolean bSelected;
    boolean bNotFirst;
    boolean bNotLast;
    int iLastRow;
    int iSelectedRow;
    int nSelectedRows;

    // Rows are derived from selected cells, so a single selected cell counts as a selected row.
    aSelectedRows = m_tbl.getSelectedRowsFromSelectedCells();
    bEditable = isEditable();
    bSelected = aSelectedRows.length > 0;
    // Both flags start false when nothing is selected, which disables the move actions.
    bNotFirst = bSelected;
    bNotLast = bSelected;
    iLastRow = m_tbl.getRowCount() - 1;
    // Example: with 3 rows (iLastRow 2) and rows {0,2} selected, Move Up and Move Down are both
    // disabled. With {1} selected, both stay enabled.
    for (iSelectedRow = 0, nSelectedRows = aSelectedRows.length;
         iSelectedRow < nSelectedRows;
         iSelectedRow++)
    {
      if (aSelectedRows[iSelectedRow] == 0) {
        bNotFirst = false;
      }
      if (aSelectedRows[iSelectedRow] == iLastRow) {
        bNotLast = false;
      }
    }

    // New needs only editability. It inserts after the last selected row, or with no selection as
    // the table decides.
    m_actNew.setEnabled(bEditable);
    m_actDelete.setEnabled(bEditable && bSelected);
    m_actMoveUp.setEnabled(bEditable && bNotFirst);
    m_actMoveDown.setEnabled(bEditable && bNotLast);
  }

  // Create action methods.

  /**
   * Creates new action.  Override this if you want to perform create
   * your own special action.
   *
   * @return new action instance.
   */
  protected WsAbstractAction createNewAction()
  {
    return new cNewAction();
  }

  /**
   * Creates delete action.  Override if you want to perform create your
   * own special action.
   *
   * @return delete action instance.
   */
  protected WsAbstractAction createDeleteAction()
  {
    return new cDeleteAction();
  }

  /**
   * Creates move up action.  Override if you want to perform create your
   * own special action.
   *
   * @return move up action instance.
   */
  protected WsAbstractAction createMoveUpAction()
  {
    return new cMoveUpAction();
  }

  /**
   * Creates move down action.  Override if you want to perform create
   * your own special action.
   *
   * @return move down action instance.
   */
  protected WsAbstractAction createMoveDownAction()
  {
    return new cMoveDownAction();
  }

  /**
   * Action to handle creation of new rows.
   */
  protected class cNewAction extends WsAbstractAction
  {
    private static final long serialVersionUID = 1L;
    /**
     * Constructor.
     */
    public cNewAction() {
      super(bundle, "WsAbstractTablePropertyTab.New", true); // NOI18N
      setMenuSupportId("new"); // NOI18N
    }

    /**
     * Handles the action.
     *
     * @param ev action event.
     */
    public void actionPerformed(ActionEvent ev) {
      doNew();
    }
  }

  /**
   * Action to handle the deletion of rows.
   */
  protected class cDeleteAction extends WsAbstractAction
  {
    private static final long serialVersionUID = 1L;
    /**
     * Constructor.
     */
    public cDeleteAction() {
      super(bundle, "WsAbstractTablePropertyTab.Delete", true); // NOI18N
      setMenuSupportId("delete"); // NOI18N
    }

    /**
     * Handles the action.
     *
     * @param ev action event.
     */
    public void actionPerformed(ActionEvent ev) {
      doDelete();
    }
  }

  /**
   * Action to handle the moving of a row up in the table.
   */
  protected class cMoveUpAction extends WsAbstractAction
  {
    private static final long serialVersionUID = 1L;
    /**
     * Constructor.
     */
    public cMoveUpAction() {
      super(bundle, "WsAbstractTablePropertyTab.MoveUp", true); // NOI18N
    }

    /**
     * Handles the action.
     *
     * @param ev action event.
     */
    public void actionPerformed(ActionEvent ev) {
      // A delta of -1 moves rows up and +1 moves them down. The order flag is set here directly,
      // besides any row model events that fire.
      m_tbl.undoableMoveSelectedRows(-1);
      setDataChanged(true);
      m_bOrderChanged = true;
    }
  }

  /**
   * Action to handle the moving of a row down in the table.
   */
  protected class cMoveDownAction extends WsAbstractAction
  {
    private static final long serialVersionUID = 1L;
    /**
     * Constructor.
     */
    public cMoveDownAction() {
      super(bundle, "WsAbstractTablePropertyTab.MoveDown", true); // NOI18N
    }

    /**
     * Handles the action.
     *
     * @param ev action event.
     */
    public void actionPerformed(ActionEvent ev) {
      m_tbl.undoableMoveSelectedRows(1);
      setDataChanged(true);
      m_bOrderChanged = true;
    }
  }
}
