package com.ralnoro.workspace;

import com.ralnoro.swing.visuals.tableview.HoldInterface;
import com.ralnoro.swing.visuals.tableview.OriginComponent;
import com.ralnoro.swing.visuals.tableview.RowHeader;
import com.ralnoro.swing.visuals.tableview.TableRowModel;
import com.ralnoro.swing.visuals.tableview.TableRowModelEvent;
import com.ralnoro.swing.visuals.tableview.TableView;

import java.awt.Color;
import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.TableModelEvent;
import javax.swing.plaf.TableUI;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CompoundEdit;
import javax.swing.undo.UndoManager;
import javax.swing.undo.UndoableEdit;

/**
 * A table view that supports sorting, column hiding and holding, row holding, popup menus and undoable edits.
 */
public class WsTable extends TableView {
    private static final long serialVersionUID = 1L;
    public static final int ASCENDING = 1;
    public static final int DESCENDING = -1;


    /**
     * The resource bundle used by application
     */
    private static WAdminResource bundle = WAdminResource.getBundle(WsTable.class);

    /**
     * True if the WsTable allows editing, false otherwise.
     */
    protected boolean m_bEditable;

    /**
     * True if the WsTable allows sorting, false otherwise.
     */
    protected boolean m_bSortingEnabled;

    /**
     * True if the rows should be kept sorted, false otherwise.
     */
    private boolean m_bKeepSortedEnabled;

    /**
     * True if the WsTable allows column hiding, false otherwise.
     */
    protected boolean m_bColumnHidingEnabled;

    /**
     * True if the WsTable allows column holding, false otherwise.
     */
    protected boolean m_bColumnHoldingEnabled;

    /**
     * True if the WsTable allows row holding, false otherwise.
     */
    protected boolean m_bRowHoldingEnabled;

    /**
     * The color for the background of non-editable cells.
     */
    protected Color m_clrNonEditableCellBackground;

    /**
     * The color for the background of editable cells.
     */
    protected Color m_clrEditableCellBackground;

    /**
     * The color for the background of non-focused selection
     */
    private Color m_clrNonFocusSelectionBackground;

    /**
     * The color for the foreground of non-focused selection
     */
    private Color m_clrNonFocusSelectionForeground;

    /**
     * True if the WsTable allows Origin popup menu, false otherwise.
     */
    protected boolean m_bOriginPopupMenuEnabled;

    /**
     * True if the WsTable allows Column Header popup menu, false otherwise.
     */
    protected boolean m_bColumnHeaderPopupMenuEnabled;

    /**
     * True if the WsTable allows a Row Header popup menu, false otherwise.
     */
    protected boolean m_bRowHeaderPopupMenuEnabled;

    /**
     * True if the WsTable allows a Table popup menu, false otherwise.
     */
    protected boolean m_bTablePopupMenuEnabled;

    /**
     * True if the WsTable allows a Viewport popup menu, false otherwise.
     */
    protected boolean m_bViewportPopupMenuEnabled;

    /**
     * True if the WsTable allows tooltips on the header, false otherwise.
     */
    protected boolean m_bHeaderTooltipsEnabled;

    /**
     * The listener that listens for popup menu requests on the origin component.
     */
    protected WsPopupMenuRequestListener m_lsnrOriginPopupMenuRequest;

    /**
     * The listener that listens for popup menu requests on the column header.
     */
    protected WsPopupMenuRequestListener m_lsnrColumnHeaderPopupMenuRequest;

    /**
     * The listener that listens for popup menu requests on the row header.
     */
    protected WsPopupMenuRequestListener m_lsnrRowHeaderPopupMenuRequest;

    /**
     * The listener that listens for popup menu requests on the table.
     */
    protected WsPopupMenuRequestListener m_lsnrTablePopupMenuRequest;

    /**
     * The listener that listens for popup menu requests on the viewport.
     */
    protected WsPopupMenuRequestListener m_lsnrViewportPopupMenuRequest;

    /**
     * The undo manager for this table.
     */
    protected UndoManager m_mgrUndo;

    /**
     * Action invoked when a row is to be deleted.
     */
    private Action m_actDelete;

    /**
     * Action invoked by default (similar to double-click).
     */
    private Action m_actDefault;

    /**
     * The mouse listener for the viewport.
     */
    protected MouseListener m_lsnrViewportMouse;

    /**
     * The table row model listener.
     */
    protected WsTableRowModelListener m_lsnrRowModel;
    
    /**
     * The object for performing the sorting.
     */
    private WsSorterInterface m_sorter;

    /**
     * The Action used to hide a column.
     */
    protected WsAbstractAction m_actHideColumn;

    /**
     * The Action used to show hidden columns.
     */
    protected WsAbstractAction m_actShowColumns;

    /**
     * The Action used to show all hidden columns.
     */
    protected WsAbstractAction m_actShowAllColumns;

    /**
     * The Action used to sort the table in ascending order.
     */
    protected WsAbstractAction m_actSortAscending;

    /**
     * The Action used to sort the table in descending order.
     */
    protected WsAbstractAction m_actSortDescending;

    /**
     * The Action used to restore the original order of the table.
     */
    protected WsAbstractAction m_actSortOriginal;

    /**
     * The Action used to hold a column to the left.
     */
    protected WsAbstractAction m_actHoldColumnLeft;

    /**
     * The Action used to hold a column to the right.
     */
    protected WsAbstractAction m_actHoldColumnRight;

    /**
     * The Action used to release held columns.
     */
    protected WsAbstractAction m_actReleaseColumns;

    /**
     * The Action used to release all held columns.
     */
    protected WsAbstractAction m_actReleaseAllColumns;

    /**
     * The Action used to hold a row to the top.
     */
    protected WsAbstractAction m_actHoldRowTop;

    /**
     * The Action used to hold a row to the bottom.
     */
    protected WsAbstractAction m_actHoldRowBottom;

    /**
     * The Action used to release held rows.
     */
    protected WsAbstractAction m_actReleaseRows;

    /**
     * The Action used to release all held rows.
     */
    protected WsAbstractAction m_actReleaseAllRows;

    /**
     * The row at which a popup menu has most recently been requested.
     */
    protected int m_iPopupMenuRow;

    /**
     * The column at which a popup menu has most recently been requested.
     */
    protected int m_iPopupMenuColumn;

    /**
     * The model column(s) by which the table is currently sorted.
     */
    protected int[] m_aSortColumns;

    /**
     * The sort direction(s) for the column(s) by which the table is currently sorted.
     */
    protected int[] m_aSortDirections;
    
    /** Selects the PEER class to use when the UI needs to be initialised.
     * @return the name of the peer class for rendering/managing this component.
     */
    public String getUIClassID() {
	// The UI class key is registered with UIManager on first use, so the WsTableUI class is found
	// without look-and-feel setup.
	String sUIClassID = "WsTableUI";

	// Register the UI class the first time it is requested.
	if(!UIManager.getDefaults().containsKey(sUIClassID))
	    UIManager.put(sUIClassID, WsTableUI.class.getName());
	return sUIClassID;
    }

    /**
     * Returns the L&F object that renders this component.
     * 
     * @return the WsTableUI object that renders this component
     */
    protected TableUI createUI() {
	return new WsTableUI();
    }

    /**
     * Creates a default table with a default model.
     *
     * @param mdl           the <code>TableModel</code> to use
     *
     * @see JTable#JTable(TableModel)
     */
    public WsTable(WsAbstractTableModel mdl) {
	super(mdl);
    }

    /**
     * Sets the editable flag.
     * 
     * @param bEditable
     *            true if the table should allow editing, false otherwise.
     */
    public void setEditable(boolean bEditable) {
	m_bEditable = bEditable;
    }

    /**
     * Gets the editable flag.
     *
     * @return the editable flag.
     */
    public boolean isEditable() {
        return m_bEditable;    
    }
    
    /**
     * Sets the sorting enabled flag.
     * 
     * @param bEnabled
     *            true if sorting enabled, false otherwise.
     */
    public void setSortingEnabled(boolean bEnabled) {
	m_bSortingEnabled = bEnabled;
    }

    /**
     * Gets the sorting enabled flag.
     *
     * @return the sorting enabled flag.
     */
    public boolean isSortingEnabled() {
        return m_bSortingEnabled;    
    } 
    
    /**
     * Sets the keep sorted enabled flag.
     * 
     * @param bEnabled
     *            true if the rows should be kept sorted, false otherwise.
     */
    public void setKeepSortedEnabled(boolean bEnabled) {
	m_bKeepSortedEnabled = bEnabled;
    }

    /**
     * Gets the keep sorted enabled flag.
     *
     * @return the keep sorted enabled flag.
     */
    public boolean isKeepSortedEnabled() {
    		return m_bKeepSortedEnabled;    
    } 

    /**
     * Sets the column hiding enabled flag.
     * 
     * @param bEnabled
     *            true if column hiding enabled, false otherwise.
     */
    public void setColumnHidingEnabled(boolean bEnabled) {
        m_bColumnHidingEnabled = bEnabled;
    }

    /**
     * Gets the column hiding enabled flag.
     *
     * @return the column hiding enabled flag.
     */
    public boolean isColumnHidingEnabled() {
        return m_bColumnHidingEnabled;    
    }

    /**
     * Sets the column holding enabled flag.
     * 
     * @param bEnabled
     *            true if column holding enabled, false otherwise.
     */
    public void setColumnHoldingEnabled(boolean bEnabled) {
        m_bColumnHoldingEnabled = bEnabled;
    }

    /**
     * Gets the column holding enabled flag.
     *
     * @return the column holding enabled flag.
     */
    public boolean isColumnHoldingEnabled() {
        return m_bColumnHoldingEnabled;    
    }

    /**
     * Sets the row holding enabled flag.
     * 
     * @param bEnabled
     *            true if row holding enabled, false otherwise.
     */
    public void setRowHoldingEnabled(boolean bEnabled) {
        m_bRowHoldingEnabled = bEnabled;
    }

    /**
     * Gets the row holding enabled flag.
     *
     * @return the row holding enabled flag.
     */
    public boolean isRowHoldingEnabled() {
        return m_bRowHoldingEnabled;    
    }

    /**
     * Sets the columns reorderable flag.
     * 
     * @param bReorderable
     *            true if the columns are reorderable by user.
     */
    public void setColumnsReorderable(boolean bReorderable) {
        getColumnHeader().setReorderingAllowed(bReorderable);
    }

    /**
     * Gets the columns reorderable flag.
     *
     * @return the columns reorderable flag.
     */
    public boolean isColumnsReorderable() {
        return getColumnHeader().getReorderingAllowed();
    }

    /**
     * Sets the header tool tips enabled flag.
     * 
     * @param bTooltipsEnabled
     *            true if the header tool tips are enabled
     */
    public void setColumnHeaderToolTipsEnabled(boolean bTooltipsEnabled) {
        m_bHeaderTooltipsEnabled = bTooltipsEnabled;
    }

    /**
     * Gets the header tool tips enabled flag.
     *
     * @return the header tool tips enabled flag.
     */
    public boolean isColumnHeaderToolTipsEnabled() {
        return m_bHeaderTooltipsEnabled;
    }

    /**
     * Sets the background for non-editable cells.
     * 
     * @param clrNonEditableCellBackground
     *            the new background color for non-editable cells.
     */
    public void setNonEditableCellBackground(Color clrNonEditableCellBackground) {
        m_clrNonEditableCellBackground = clrNonEditableCellBackground;
        repaint();
    }

    /**
     * Gets the non-editable cell background, or the table background if none is set.
     * 
     * @return the non-editable cell background.
     */
    public Color getNonEditableCellBackground() {
        // An unset color follows the table background, including later changes to it.
        if ( m_clrNonEditableCellBackground == null ) {
            return getBackground();
        }
        return m_clrNonEditableCellBackground;
    }

    /**
     * Sets the background for editable cells.
     * 
     * @param clrEditableCellBackground
     *            the new background color for editable cells.
     */
    public void setEditableCellBackground(Color clrEditableCellBackground) {
        m_clrEditableCellBackground = clrEditableCellBackground;
        repaint();
    }

    /**
     * Gets the editable cell background, or the table background if none is set.
     * 
     * @return the editable cell background.
     */
    public Color getEditableCellBackground() {
        if ( m_clrEditableCellBackground == null ) {
            return getBackground();
        }
        return m_clrEditableCellBackground;
    }

    /**
     * Sets the non-focus selection background.  The selection has a another color when the table does not have
     * the focus.  If null, then it defaults to the midpoint between the Table.background and the system control
     * shadow color.
     * 
     * @param clrNonFocusSelectionBackground
     *            the new non-focus selection background color.
     */
    public void setNonFocusSelectionBackground(Color clrNonFocusSelectionBackground) {
        if (clrNonFocusSelectionBackground == null) {
            // Averages each channel of the control shadow color and the table background. Channels
            // of 160 and 255 give 207.
            Color clrBackground = UIManager.getColor("Table.background");
            int red = (SystemColor.controlShadow.getRed()   + clrBackground.getRed()  ) / 2;
            int green = (SystemColor.controlShadow.getGreen() + clrBackground.getGreen()) / 2;
            int blue = (SystemColor.controlShadow.getBlue()  + clrBackground.getBlue() ) / 2;
            clrNonFocusSelectionBackground = new Color(red, green, blue);
        }
        m_clrNonFocusSelectionBackground = clrNonFocusSelectionBackground;
        repaint();
    }

    /**
     * Gets the non-focus selection background.
     * 
     * @return the non-focus selection background.
     */
    public Color getNonFocusSelectionBackground() {
        return m_clrNonFocusSelectionBackground;
    }

    /**
     * Sets the non-focus selection foreground.  The selection has another color when the table does not have
     * the focus.  If null, then it defaults to the foreground.
     * 
     * @param clrNonFocusSelectionForeground
     *            the new non-focus selection foreground color.
     */
    public void setNonFocusSelectionForeground(Color clrNonFocusSelectionForeground) {
        if (clrNonFocusSelectionForeground == null) {
            // A null foreground falls back to the table foreground as it is when this is called.
            clrNonFocusSelectionForeground = getForeground();
        }
        m_clrNonFocusSelectionForeground = clrNonFocusSelectionForeground;
        repaint();
    }

    /**
     * Gets the non-focus selection foreground.
     * 
     * @return the non-focus selection foreground.
     */
    public Color getNonFocusSelectionForeground() {
        return m_clrNonFocusSelectionForeground;
    }

    /**
     * Sets the Column Header popup menu enabled flag.
     * 
     * @param bEnabled
     *            true if the Column Header popup menu is enabled, false otherwise.
     */
    public void setColumnHeaderPopupMenuEnabled(boolean bEnabled) {
        m_bColumnHeaderPopupMenuEnabled = bEnabled;
    }

    /**
     * Gets the Column Header popup menu enabled flag.
     *
     * @return the Column Header popup menu enabled flag.
     */
    public boolean isColumnHeaderPopupMenuEnabled() {
        return m_bColumnHeaderPopupMenuEnabled;
    }

    /**
     * Sets the Row Header popup menu enabled flag.
     * 
     * @param bEnabled
     *            true if the Row Header popup menu is enabled, false otherwise.
     */
    public void setRowHeaderPopupMenuEnabled(boolean bEnabled) {
        m_bRowHeaderPopupMenuEnabled = bEnabled;
    }

    /**
     * Gets the Row Header popup menu enabled flag.
     *
     * @return the Row Header popup menu enabled flag.
     */
    public boolean isRowHeaderPopupMenuEnabled() {
        return m_bRowHeaderPopupMenuEnabled;
    }

    /**
     * Sets the Table popup menu enabled flag.
     * 
     * @param bEnabled
     *            true if the Table popup menu is enabled, false otherwise.
     */
    public void setTablePopupMenuEnabled(boolean bEnabled) {
        m_bTablePopupMenuEnabled = bEnabled;
    }

    /**
     * Gets the Table popup menu enabled flag.
     *
     * @return the Table popup menu enabled flag.
     */
    public boolean isTablePopupMenuEnabled() {
        return m_bTablePopupMenuEnabled;
    }

    /**
     * Sets the Origin popup menu enabled flag.
     * 
     * @param bEnabled
     *            true if the Origin popup menu is enabled, false otherwise.
     */
    public void setOriginPopupMenuEnabled(boolean bEnabled) {
        m_bOriginPopupMenuEnabled = bEnabled;
    }

    /**
     * Gets the Origin popup menu enabled flag.
     *
     * @return the Origin popup menu enabled flag.
     */
    public boolean isOriginPopupMenuEnabled() {
        return m_bOriginPopupMenuEnabled;
    }

    /**
     * Sets the Viewport popup menu enabled flag.
     * 
     * @param bEnabled
     *            true if the Viewport popup menu is enabled, false otherwise.
     */
    public void setViewportPopupMenuEnabled(boolean bEnabled) {
        m_bViewportPopupMenuEnabled = bEnabled;
    }

    /**
     * Gets the Viewport popup menu enabled flag.
     *
     * @return the Viewport popup menu enabled flag.
     */
    public boolean isViewportPopupMenuEnabled() {
        return m_bViewportPopupMenuEnabled;
    }

    /**
     * Sets the listener that will be notified whenever the user requests a popup menu on the column header.
     * 
     * @param lsnrPopupMenuRequest
     *            the new listener.
     */
    public void setColumnHeaderPopupMenuRequestListener(WsPopupMenuRequestListener lsnrPopupMenuRequest) {
        m_lsnrColumnHeaderPopupMenuRequest = lsnrPopupMenuRequest;
    }

    /**
     * Gets the listener that will be notified whenever the user requests a popup menu on the column header.
     *
     * @return the listener that will be notified whenever the user requests a popup menu on the column header.
     */
    public WsPopupMenuRequestListener getColumnHeaderPopupMenuRequestListener() {
        return m_lsnrColumnHeaderPopupMenuRequest;
    }

    /**
     * Sets the listener that will be notified whenever the user requests a popup menu on the row header.
     * 
     * @param lsnrPopupMenuRequest
     *            the new listener.
     */
    public void setRowHeaderPopupMenuRequestListener(WsPopupMenuRequestListener lsnrPopupMenuRequest) {
        m_lsnrRowHeaderPopupMenuRequest = lsnrPopupMenuRequest;
    }

    /**
     * Gets the listener that will be notified whenever the user requests a popup menu on the row header.
     *
     * @return the listener that will be notified whenever the user requests a popup menu on the row header.
     */
    public WsPopupMenuRequestListener getRowHeaderPopupMenuRequestListener() {
        return m_lsnrRowHeaderPopupMenuRequest;
    }

    /**
     * Sets the listener that will be notified whenever the user requests a popup menu on the table.
     * 
     * @param lsnrPopupMenuRequest
     *            the new listener.
     */
    public void setTablePopupMenuRequestListener(WsPopupMenuRequestListener lsnrPopupMenuRequest) {
        m_lsnrTablePopupMenuRequest = lsnrPopupMenuRequest;
    }

    /**
     * Gets the listener that will be notified whenever the user requests a popup menu on the table.
     *
     * @return the listener that will be notified whenever the user requests a popup menu on the table.
     */
    public WsPopupMenuRequestListener getTablePopupMenuRequestListener() {
        return m_lsnrTablePopupMenuRequest;
    }

    /**
     * Sets the listener that will be notified whenever the user requests a popup menu on the origin.
     * 
     * @param lsnrPopupMenuRequest
     *            the new listener.
     */
    public void setOriginPopupMenuRequestListener(WsPopupMenuRequestListener lsnrPopupMenuRequest) {
        m_lsnrOriginPopupMenuRequest = lsnrPopupMenuRequest;
    }

    /**
     * Gets the listener that will be notified whenever the user requests a popup menu on the origin.
     *
     * @return the listener that will be notified whenever the user requests a popup menu on the origin.
     */
    public WsPopupMenuRequestListener getOriginPopupMenuRequestListener() {
        return m_lsnrOriginPopupMenuRequest;
    }

    /**
     * Sets the listener that will be notified whenever the user requests a popup menu on the viewport.
     * 
     * @param lsnrPopupMenuRequest
     *            the new listener.
     */
    public void setViewportPopupMenuRequestListener(WsPopupMenuRequestListener lsnrPopupMenuRequest) {
        m_lsnrViewportPopupMenuRequest = lsnrPopupMenuRequest;
    }

    /**
     * Gets the listener that will be notified whenever the user requests a popup menu on the viewport.
     *
     * @return the listener that will be notified whenever the user requests a popup menu on the viewport.
     */
    public WsPopupMenuRequestListener getViewportPopupMenuRequestListener() {
        return m_lsnrViewportPopupMenuRequest;
    }

    /**
     * Sets the most recent row at which a pop up menu was requested.
     *
     * @param iRow the new pop up menu row.
     */
    public void setPopupMenuRow(int iRow) {
        m_iPopupMenuRow = iRow;
    }

    /**
     * Gets the most recent row at which a pop up menu was requested.
     *
     * @return the most recent row at which a pop up menu was requested.
     */
    public int getPopupMenuRow() {
        return m_iPopupMenuRow;
    }

    /**
     * Sets the most recent column at which a pop up menu was requested.
     *
     * @param iCol  the new pop up menu column.
     */
    public void setPopupMenuColumn(int iCol) {
        m_iPopupMenuColumn = iCol;
    }

    /**
     * Gets the most recent column at which a pop up menu was requested.
     *
     * @return the most recent column at which a pop up menu was requested.
     */
    public int getPopupMenuColumn() {
        return m_iPopupMenuColumn;
    }

    /**
     * Sets the undo manager for the table.
     *
     * @param mgrUndo           the new undo manager.
     */
    public void setUndoManager(UndoManager mgrUndo) {
        m_mgrUndo = mgrUndo;
    }

    /**
     * Gets the undo manager for the table.
     *
     * @return the undo manager for the table.
     */
    public UndoManager getUndoManager() {
        return m_mgrUndo;
    }

    /**
     * Sets the Delete key action, invoked when a row is to be deleted.
     *
     * @param actDelete the new delete key action.
     */
    public void setDeleteKeyAction(Action actDelete) {
        m_actDelete = actDelete;
    }

    /**
     * Gets the Delete key action, invoked when a row is to be deleted.
     *
     * @return  the delete key action.
     */
    public Action getDeleteKeyAction() {
        return m_actDelete;
    }

    /**
     * Sets the Default action, invoked by default (similar to double-click).
     *
     * @param actDefault the new default action.
     */
    public void setDefaultAction(Action actDefault) {
        m_actDefault = actDefault;
    }

    /**
     * Gets the Default action, invoked by default (similar to double-click).
     *
     * @return  the default action.
     */
    public Action getDefaultAction() {
        return m_actDefault;
    }
    /**
     * Sets whether mouse click/drag selection uses block selection.
     *  
     * @param bEnabled     <code>true</code> if Block Selection is enabled otherwise <code>false</code>
     * 
     * @see WsTableUI#setMouseBlockSelectionEnabled(boolean)
     */
    public void setMouseBlockSelectionEnabled(boolean bEnabled) {
        ((WsTableUI)getUI()).setMouseBlockSelectionEnabled(bEnabled);
    }

    /**
     * Returns whether mouse click/drag selection uses block selection.
     *  
     * @return     <code>true</code> if Block Selection is enabled otherwise <code>false</code>
     * 
     * @see WsTableUI#isMouseBlockSelectionEnabled()
     */
    public boolean isMouseBlockSelectionEnabled() {
        return ((WsTableUI)getUI()).isMouseBlockSelectionEnabled();
    }

    /**
     * Sets whether or not dragging a multiple selection will change the selection in this table.
     *  
     * @param bEnabled     <code>true</code> if multiple selection drag is enabled otherwise <code>false</code>
     * 
     * @see WsTableUI#setMultipleSelectionDragEnabled(boolean)
     */
    public void setMultipleSelectionDragEnabled(boolean bEnabled) {
        ((WsTableUI)getUI()).setMultipleSelectionDragEnabled(bEnabled);
    }

    /**
     * Returns whether or not dragging a multiple selection will change the selection in this table.
     *  
     * @return     <code>true</code> if multiple selection drag is enabled otherwise <code>false</code>
     * 
     * @see WsTableUI#isMultipleSelectionDragEnabled()
     */
    public boolean isMultipleSelectionDragEnabled() {
        return ((WsTableUI)getUI()).isMultipleSelectionDragEnabled();
    }
    
    /**
     * Sets the sorter to use for sorting rows.
     *
     * @param sorter    the sorter to use for sorting rows.
     */
    public void setSorter(WsSorterInterface sorter) {
        m_sorter = sorter;
    }

    /**
     * Gets the sorter for sorting the rows for this table.
     *
     * @return  the sorter for this table.
     */
    public WsSorterInterface getSorter() {
        return m_sorter;
    }

    /**
     * Gets whether or not the rows are currently in their original order.
     *
     * @return	<code>true</code> if the rows are in their original order, <code>false</code> if not.
     */
    public boolean isOriginalOrder() {
        return ((WsDefaultTableRowModel) getRowModel()). isOriginalOrder();
    }
    
    /**
     * Initializes internal variables of this object.
     */
    protected void initializeLocalVars() {

        setAutoResizeMode(AUTO_RESIZE_OFF);
        setColumnAutoResizeMode(AUTO_RESIZE_OFF);

        super.initializeLocalVars();

        setEditable(true);
        setSortingEnabled(true);
        setColumnHidingEnabled(true);
        setColumnHoldingEnabled(true);
        setRowHoldingEnabled(true);

        setNonFocusSelectionBackground(null);
        setNonFocusSelectionForeground(null);

        setTablePopupMenuEnabled(true);
        setOriginPopupMenuEnabled(true);
        setRowHeaderPopupMenuEnabled(true);
        setColumnHeaderPopupMenuEnabled(true);
        setViewportPopupMenuEnabled(true);
        
        // -1 means no popup has been requested yet. The menu actions validate these indexes before
        // use.
        setPopupMenuRow(-1);
        setPopupMenuColumn(-1);
        m_aSortColumns = null;
        m_aSortDirections = null;
        
        setCellSelectionEnabled(true);
        setRowSelectionAllowed(false);
        setColumnSelectionAllowed(false);
        getRowHeader().setResizingAllowed(false);

        // Actions and listeners are created before installListeners, which adds the row model
        // listener to the row model.
        createActions();
        createListeners();
        installListeners();
        
        // set up our own cell renderer
        setDefaultRenderer(Object.class, new WsDefaultTableCellRenderer());

        setSorter(new WsShuttleSorter());
        
    }

    /**
     * Creates and sets the table rows header.
     * @return the created table rows header.
     */
    protected RowHeader createDefaultRowHeader() {
        return new WsDefaultRowHeader(getRowModel());
    }

    /**
     * Creates and sets the table rows model.
     * @return the created row model.
     */
    protected TableRowModel createDefaultRowModel() {
        return new WsDefaultTableRowModel(this);
    }

    /**
     * Creates and sets the table header.
     * @return the table header component.
     */
    protected JTableHeader createDefaultTableHeader() {
        return new WsDefaultTableColumnHeader(getColumnModel());
    }

    /**
     * Creates and sets the origin.
     * @return the origin component.
     */
    protected JComponent createDefaultOriginComponent() {
        OriginComponent cmp = (OriginComponent) super.createDefaultOriginComponent();
        cmp.setHeaderValue(bundle.getString("WsDefaultTableHeader.Origin.txt"));
        cmp.setAction(createDefaultOriginAction());
        return cmp;
    }

    /**
     * Called by the UI when this table's ancestor is changed indicating that the enclosing scrollpane may have become
     * invisible. Note that this table's ancestor may be null.
     */
    protected void configureEnclosingScrollPane() {
        // Match the viewport background to the table and listen for mouse presses on the viewport area outside
        // the cells.
        JScrollPane scr = getScrollPane();
        if (scr == null) {
            return;
        }

        JViewport viewport = scr.getViewport();
        // The viewport is configured only when this table is its view. If the table sits elsewhere
        // in the scroll pane, nothing is changed.
        if (viewport != null && viewport.getView() == this) {
            viewport.setBackground(getBackground());
            viewport.addMouseListener(m_lsnrViewportMouse);
            super.configureEnclosingScrollPane();
            return;
        }
    }

    /**
     * Called by the UI when this table's ancestor is changed indicating that the enclosing scrollpane may have become
     * invisible. Note that this table's ancestor may be null.
     */
    protected void unconfigureEnclosingScrollPane() {
        JScrollPane scr = getScrollPane();
        if (scr == null) {
            return;
        }

        JViewport viewport = scr.getViewport();
        if (viewport != null && viewport.getView() == this) {
            // Restores the look-and-feel viewport color and detaches the listener that
            // configureEnclosingScrollPane added.
            viewport.setBackground(UIManager.getColor("Viewport.background"));
            viewport.removeMouseListener(m_lsnrViewportMouse);
            super.unconfigureEnclosingScrollPane();
            return;
        }
    }

    /**
     * Displays a pop up menu for a cell.
     *
     * @param iRow  the row at which to display the popup menu.
     * @param iCol  the column at which to display the popup menu.
     */
    public void showPopup(int iRow, int iCol) {

        // Get the location to show the popup menu.
        Rectangle rCell = getCellRect(iRow, iCol, true);
        Point ptCell = new Point(rCell.x, rCell.y);

        // Show the menu.
        showPopup(iRow, iCol, ptCell);
    }

    /**
     * Display a pop up menu at the specified location.  The column and row at which the location maps to is determined.
     *
     * @param pt    the point (in the table's coordinate system) at which the popup menu is requested.
     */
    public void showPopup(Point pt) {

        // Which column?  Handle LTR and RTL.
        int iCol;
        // A point past the cells on the trailing side maps to column getColumnCount(). That value
        // is never a real column and routes the request to the viewport branch of showPopup. In
        // right-to-left layout the trailing side is left of x = 0.
        if (getComponentOrientation().isLeftToRight() && pt.x > getCellAreaWidth()) {
            iCol = getColumnCount();
        }
        else if (!getComponentOrientation().isLeftToRight() && pt.x < 0) {
            iCol = getColumnCount();
        }
        else {
            iCol = columnAtPoint(pt);
        }

        // Which row?
        int iRow;
        // A point below the last row maps to getRowCount() for the same reason.
        if (pt.y > getCellAreaHeight()) {
            iRow = getRowCount();
        }
        else {
            iRow = rowAtPoint(pt);
        }

        // Show the menu.
        showPopup(iRow, iCol, pt);
    }

    /**
     * Displays a pop up menu for a cell at the specified location.
     *
     * @param iRow  the row at which to display the popup menu.
     * @param iCol  the column at which to display the popup menu.
     * @param pt    the point (in the table's coordinate system) at which to show the popup menu.
     */
    protected void showPopup(int iRow, int iCol, Point pt) {

        if ( !isPopupMenuEnabled() ) {
            return;
        }

        // Need to stop editing before requesting the popup to be shown.
        if ( !stopCellEditing() ) {
            return;
        }

        // -1 marks a header: both -1 is the origin, row -1 is the column header, and column -1 is
        // the row header.
        if ( iRow == -1 && iCol == -1 ) {
            firePopupMenuRequest(isOriginPopupMenuEnabled(),
                                 getOriginPopupMenuRequestListener(),
                                 getOriginComponent(), iRow, iCol, pt);            
        }
        else if ( iRow == -1 && iCol >= 0) {
            firePopupMenuRequest(isColumnHeaderPopupMenuEnabled(),
                                 getColumnHeaderPopupMenuRequestListener(),
                                 getTableHeader(), iRow, iCol, pt);
        }
        else if ( iRow >= 0 && iCol == -1 ) {
            firePopupMenuRequest(isRowHeaderPopupMenuEnabled(),
                                 getRowHeaderPopupMenuRequestListener(),
                                 getRowHeader(), iRow, iCol, pt);
        }
        else if ( iRow != getRowCount() && iCol != getColumnCount() ) {
            firePopupMenuRequest(isTablePopupMenuEnabled(),
                                 getTablePopupMenuRequestListener(),
                                 this, iRow, iCol, pt);
        }
        else {
            JScrollPane scr = getScrollPane();
            // Without an enclosing scroll pane there is no viewport to anchor the menu, so the
            // request is dropped.
            if ( scr == null ) {
                return;
            }
            firePopupMenuRequest(isViewportPopupMenuEnabled(),
                                 getViewportPopupMenuRequestListener(),
                                 scr.getViewport(), iRow, iCol, pt);
        }

    }

    /**
     * Instructs the listener to display the popup menu.
     * 
     * @param bEnabled
     *            true if popup menu is enabled for component, false otherwise.
     * @param lsnr
     *            the listener for the component.
     * @param cmp
     *            the component requesting the popup menu.
     * @param iRow
     *            the row in the viewport
     * @param iCol
     *            the column in the viewport
     * @param pt
     *            the location to display the popup menu expressed in the table's coordinate system
     */
    private void firePopupMenuRequest(boolean bEnabled, WsPopupMenuRequestListener lsnr, Component cmp, int iRow,
            int iCol, Point pt) {
        if (!bEnabled || lsnr == null) {
            return;
        }
        // Recorded before the listener runs. The menu actions read these values to know which row
        // or column the menu belongs to.
        setPopupMenuRow(iRow);
        setPopupMenuColumn(iCol);

        // Listeners receive the point in the coordinates of the component they are tied to, so it
        // is converted from table coordinates.
        pt = SwingUtilities.convertPoint(this, pt, cmp);
        // A synthetic press with popupTrigger set to true, so listeners can treat it like a real
        // popup click.
        MouseEvent e = new MouseEvent(cmp, MouseEvent.MOUSE_PRESSED, 0, 0, pt.x, pt.y, 1, true);
        lsnr.popupMenuRequested(e);
    }

    /**
     * Moves the row at row index iFrom to row index iTo.
     * @param iFrom     the index of the row to be moved in the table.
     * @param iTo       the index of the destination of the row selected
     */
    public void moveRow(int iFrom, int iTo) {
        if ( !stopCellEditing() ) {
            return;
        }
        super.moveRow(iFrom, iTo);
        clearSortMemory();
    }

    /**
     * Gets the number of rows that are displayed in this table.
     * 
     * @return the number of rows the table displays.
     */
    public int getRowCount() {
        // The row model may not exist yet while the table is being constructed.
        TableRowModel mdlRows = getRowModel();
        if (mdlRows instanceof WsDefaultTableRowModel) {
            return mdlRows.getRowCount();
        }
        return super.getRowCount();
    }

    /**
     * Returns true if the cell at row  and column  is editable. Otherwise, invoking setValueAt on the cell will have no
     * effect.
     * 
     * @param iRow
     *            the row being queried.
     * @param iCol
     *            the column being queried.
     * @return true if the cell is editable, false otherwise.
     */
    public boolean isCellEditable(int iRow, int iCol) {
        if (!m_bEditable) {
            return false;
        }
        return super.isCellEditable(iRow, iCol);
    }

    /**
     * Creates default columns from the model.
     */
    public void createDefaultColumnsFromModel() {

        WsAbstractTableModel mdl = (WsAbstractTableModel)getModel();
        if (mdl == null) {
            return;
        }

        // Remove any current columns.
        TableColumnModel mdlColumns = getColumnModel();
        int nColumns = mdlColumns.getColumnCount();
        // Always removes index 0, because each removal shifts the remaining columns down.
        for (int iColumn = 0; iColumn < nColumns; iColumn++) {
            mdlColumns.removeColumn(mdlColumns.getColumn(0));
        }

        // Create new columns from the data model info.
        nColumns = mdl.getColumnCount();
        for (int iColumn = 0; iColumn < nColumns; iColumn++) {
            // The model supplies the TableColumn for each index, so width and header settings come
            // from the model.
            mdlColumns.addColumn( mdl.getColumn(iColumn).getTableColumn());
        }

    }

    /**
     * Programmatically starts editing the cell at <code>iRow</code> and <code>iCol</code>, if those indices are in the
     * valid range, and the cell at those indices is editable. The editor component receives the focus.
     * 
     * @param iRow
     *            the row to be edited.
     * @param iCol
     *            the column to be edited.
     * @return false if for any reason the cell cannot be edited, or if the indices are invalid.
     */
    public boolean editCellAt(int iRow, int iCol) {

        // Focus moves to the editor only when editing actually started, because the editor
        // component exists only then.
        boolean brc = super.editCellAt(iRow, iCol);
        
        if (brc) {
	        Component cmpEditor = getEditorComponent();
	        cmpEditor.requestFocus();
        }

        return brc;
    }

    /**
     * Invoked when editing is finished. The changes are saved, the editor object is discarded, and the cell is
     * rendered once again.
     * 
     * @param e  <code>ChangeEvent</code>
     */
    public void editingStopped(ChangeEvent e) {
        TableCellEditor editor = getCellEditor();
        if (editor != null) {
            Object oNewValue = editor.getCellEditorValue();
            Object oOldValue = getValueAt(editingRow, editingColumn);
            if (oOldValue == null ? oNewValue != null : !oOldValue.equals(oNewValue)) {
                // If values are not the same, then we need to validate it.
                if (validateValueAt(oNewValue, editingRow, editingColumn)) {
                    undoableSetValueAt(oNewValue, editingRow, editingColumn);
                    removeEditor();

                } else {
                    // The value is invalid, so restart editing the same cell.
                    int iRow = editingRow;
                    int iCol = editingColumn;
                    // removeEditor resets editingRow and editingColumn, so they are copied before
                    // it runs and then used to reopen the editor on the same cell.
                    removeEditor();
                    editCellAt(iRow, iCol);
                }
            } else {
            	removeEditor();
            }
        }
    }

    /**
     * Discards the editor object.  Assumes that the value has been validated already.  This invokes the 
     * request focus after the removal is performed so focus does not get lost.
     */
    public void removeEditor() {
    		super.removeEditor();
		// issue a request focus on the table
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				requestFocus();
			}
		});
	}
    
    /**
     * Creates the menu to be used for popups on the column header.
     *
     * @return the popup menu to display; it may be empty.
     */
    public JPopupMenu createColumnHeaderPopupMenu() {

        JPopupMenu mnuPopup = new JPopupMenu();

        addColumnHeaderMenuItems(mnuPopup);

        return mnuPopup;
    }
    
    /**
     * Adds the menu items to the pop up menu to be used for popups on the column header.
     * 
     * @param mnuPopup    the popup menu to which to add menu items.
     */
    public void addColumnHeaderMenuItems(JPopupMenu mnuPopup) {

        // Get the column info.
        int iColumn = getPopupMenuColumn();
        int nColumns = getColumnCount();
        boolean bValidColumn = (0 <= iColumn) && iColumn < nColumns;
        boolean bHeldColumn = false;
        if (bValidColumn) {
            HoldInterface mgrHold = (HoldInterface)getColumnHeader();
            bHeldColumn = mgrHold.isHeld(convertColumnIndexToModel(iColumn));
        }

        if (m_bColumnHidingEnabled) {
	    
    		    // Initialize the column hiding actions.
            m_actHideColumn.setEnabled(bValidColumn && !bHeldColumn && nColumns > 1);

        		// Add the column hiding menu items.
            mnuPopup.add(m_actHideColumn);
            mnuPopup.add(createShowColumnsSubmenu());
        }

        if (m_bColumnHoldingEnabled) {
        		    
            // Initialize the column holding actions.
            m_actHoldColumnLeft.setEnabled(bValidColumn && !bHeldColumn && nColumns > 1);
            m_actHoldColumnRight.setEnabled(bValidColumn && !bHeldColumn && nColumns > 1);

            // Add the column menu items.
            addSeparatorIfNeeded(mnuPopup);
            mnuPopup.add(m_actHoldColumnLeft);
            mnuPopup.add(m_actHoldColumnRight);
            mnuPopup.add(createReleaseColumnsSubmenu());
        }

        if (m_bSortingEnabled) {

            // Initialize the sort actions.
            m_actSortAscending.setEnabled(bValidColumn);
            m_actSortDescending.setEnabled(bValidColumn);

            addSeparatorIfNeeded(mnuPopup);
            mnuPopup.add(m_actSortAscending);
            mnuPopup.add(m_actSortDescending);
            mnuPopup.add(m_actSortOriginal);
        }    
    }

    /**
     * Creates the menu to be used for showing the hidden columns.
     *
     * @return the menu with one item per hidden column; disabled if no columns are hidden.
     */
    protected JMenu createShowColumnsSubmenu() {

        JMenu mnuShow = new JMenu(m_actShowColumns);
        List lHiddenColumns = getHiddenColumns();
        int nHiddenColumns = lHiddenColumns.size();
        if (nHiddenColumns == 0) {
            
            // If no columns are hidden, then disable the menu.
            mnuShow.setEnabled(false);
            
        }  else {
            
            // Add a menu item for each hidden column.
            for (int iHiddenColumn = 0; iHiddenColumn < nHiddenColumns; iHiddenColumn++) {
                TableColumn col = (TableColumn) lHiddenColumns.get(iHiddenColumn);
		            // The header value is cast to String and used as the label of the menu item.
		            mnuShow.add(createShowColumnAction((String)col.getHeaderValue(), col.getModelIndex()));
            }
            mnuShow.addSeparator();
            
            // Add an option to show all columns.
            mnuShow.add(m_actShowAllColumns);
        }

        // Return the menu.
        return mnuShow;
    }

    /**
     * Creates the menu to be used for releasing the held columns.
     *
     * @return  the menu with one item per held column; disabled if no columns are held.
     */
    protected JMenu createReleaseColumnsSubmenu() {

        JMenu mnuRelease = new JMenu(m_actReleaseColumns);

        HoldInterface mgrHold = (HoldInterface)getTableHeader();
        List lHeldColumns = mgrHold.getHeldIndices();
        int nHeldColumns = lHeldColumns.size();
        
        if (nHeldColumns == 0) {

            // If no columns are held, then disable the menu.
            mnuRelease.setEnabled(false);
            
        }  else {
            
            // Add a menu item for each held column.
            for (int iHeldColumn = 0; iHeldColumn < nHeldColumns; iHeldColumn++) {
                int iModelColumnIndex = ((Integer)lHeldColumns.get(iHeldColumn)).intValue();
                // Held columns are stored as model indexes, and the matching column is looked up
                // to get its header text.
                TableColumn col = findColumn(getColumnModel(), iModelColumnIndex);
                mnuRelease.add(createReleaseColumnAction((String)col.getHeaderValue(), iModelColumnIndex));
            }
            mnuRelease.addSeparator();
            
            // Add an option to release all columns.
            mnuRelease.add(m_actReleaseAllColumns);
        }
    
        // Return the menu.
        return mnuRelease;
    
    }
    
    /**
     * Creates the menu to be used for popups on the row header.
     *
     * @return the popup menu to display; it may be empty.
     */
    public JPopupMenu createRowHeaderPopupMenu() {

        JPopupMenu mnuPopup = new JPopupMenu();

        addRowHeaderMenuItems(mnuPopup);

        return mnuPopup;

    }
    
    /**
     * Adds the menu items to the menu to be used for popups on the row header.
     *
     * @param mnuPopup    the menu to which to add menu items.
     */
    public void addRowHeaderMenuItems(JPopupMenu mnuPopup) {

        // Get the row info.
        int iRow = getPopupMenuRow();
        boolean bEnable = (0 <= iRow) && iRow < getRowCount();
        
        if (m_bRowHoldingEnabled) {
	
            // Initialize the row holding actions.
            boolean bEnableHold = bEnable;
            if (bEnable) {
                HoldInterface mgrHold = (HoldInterface)getRowHeader();
                // Hold state is tracked by model row, so the view row is converted first.
                bEnableHold = !mgrHold.isHeld(convertRowIndexToModel(iRow));
            }
            m_actHoldRowTop.setEnabled(bEnableHold);
            m_actHoldRowBottom.setEnabled(bEnableHold);

        		// Add the menu items.
            addSeparatorIfNeeded(mnuPopup);
            mnuPopup.add(m_actHoldRowTop);
            mnuPopup.add(m_actHoldRowBottom);
            mnuPopup.add(createReleaseRowsSubmenu());
        }
    }

    /**
     * Creates the menu to be used for releasing the held rows.
     *
     * @return the menu with one item per held row; disabled if no rows are held.
     */
    protected JMenu createReleaseRowsSubmenu() {

        JMenu mnuRelease = new JMenu(m_actReleaseRows);

        HoldInterface mgrHold = (HoldInterface)getRowHeader();
        List lHeldRows = mgrHold.getHeldIndices();
        int nHeldRows = lHeldRows.size();

        if (nHeldRows == 0) {

            // If no rows are held, then disable the menu.
            mnuRelease.setEnabled(false);
            
        }  else {

            // Add a menu item for each held row.
            for (int iHeldRow = 0; iHeldRow < nHeldRows; iHeldRow++) {
                int iModelRowIndex = ((Integer)lHeldRows.get(iHeldRow)).intValue();
                mnuRelease.add(createReleaseRowAction(iModelRowIndex));
            }
            mnuRelease.addSeparator();

            // Add an option to release all rows.
            mnuRelease.add(m_actReleaseAllRows);
        }

        // Return the menu.
        return mnuRelease;

    }

    /**
     * Adds a separator if one is needed at the end of the menu.
     *
     * @param mnuPopup    the menu to which to possibly add the separator at the end.
     */
    protected void addSeparatorIfNeeded(JPopupMenu mnuPopup) {
        // A separator is added only between groups, never at the top of an empty menu.
        if (mnuPopup.getComponentCount() != 0) {
            mnuPopup.addSeparator();
        }
    }

    /**
     * Validates the value at the specified coordinate in the table model. The return the value is true if the value is
     * valid, otherwise false.
     * 
     * @param oValue
     *            the new value.
     * @param iRow
     *            the view row index.
     * @param iCol
     *            the view column index.
     */
    public boolean validateValueAt(Object oValue, int iRow, int iCol) {
        WsAbstractTableModel mdl = (WsAbstractTableModel)getModel();
        return mdl.validateValueAt(oValue, convertRowIndexToModel(iRow), convertColumnIndexToModel(iCol));
    }

    /**
     * Sets the value for the cell in the table model at row iRow and column iCol to oValue. This calls setValueAt of the
     * model and then records the information in an undoable action. Does not update the selection.
     * 
     * @param oValue
     *            is the new value.
     * @param iRow
     *            the view row index.
     * @param iCol
     *            the view column index.
     */
    public void undoableSetValueAt(Object oValue, int iRow, int iCol) {

        Object oOldValue = getValueAt(iRow, iCol);

        setValueAt(oValue, iRow, iCol);

        if (m_mgrUndo != null) {
            m_mgrUndo.addEdit(createSetValueUndoable(iRow, iCol, oValue, oOldValue));
        }
    }
    
    /**
     * Inserts a new row after the row with the last one in the selection.  The cell editor, if it was visible, will be hidden.
     */
    public void undoableInsertNewRowAfterLastSelectedRow() {
        undoableInsertNewRow(getLastSelectedRow());
    }

    /**
     * Inserts a new row after the specified row and starts editing it in the model's default edit column.
     * 
     * @param iRow  the index of the row, in view coordinates, after which to insert the new row.
     */
    public void undoableInsertNewRow(int iRow) {

        // Stop any editing in process.
        if ( !stopCellEditing() ) {
            return;
        }

        UndoableEdit undoInsert = undoableInsertNewRowImpl(iRow);
        if (m_mgrUndo != null) {
            m_mgrUndo.addEdit(undoInsert);
        }

        // After the row is inserted, start editing the default edit column.
        WsAbstractTableModel mdl = (WsAbstractTableModel)getModel();
        // The model's default edit column is in model coordinates. If that column is hidden the
        // conversion gives -1, and editing starts at column 0.
        int iCol = convertColumnIndexToView(mdl.getDefaultEditColumnIndex());
        if (iCol == -1) {
            iCol = 0;
        }
        // The new row sits just below iRow. With iRow = -1 it is inserted as row 0.
        editCellAt(iRow + 1, iCol);
    }
    
    /**
     * Inserts a row of default values after the specified row and selects it.
     *
     * @param iRow  the row after which to insert the new row.
     * @return a new <code>AbstractUndoableEdit</code>
     */
    public UndoableEdit undoableInsertNewRowImpl(int iRow) {

        WsAbstractTableModel mdl = (WsAbstractTableModel) getModel();
        List lRowValues = mdl.createDefaultRowValues();

        insertRowImpl(iRow, lRowValues);
        // The new row is at iRow + 1 because it is inserted after iRow.
        selectRow(iRow + 1);

        return createInsertNewRowUndoable(iRow, lRowValues);
    }

    /**
     * Inserts a new row after the last selected row using the values in lRowValues.
     *
     * @param lRowValues  the list of column values with one entry for each column.
     */
    public void undoableInsertRowAfterLastSelectedRow(List lRowValues) {
        undoableInsertRow(getLastSelectedRow(), lRowValues);
    }

    /**
     * Inserts a row after the specified row using the values in lRowValues.
     *
     * @param iAfterRow     the row after which to insert the new row.
     * @param lRowValues    the list of column values with one entry for each column.
     */
    public void undoableInsertRow(int iAfterRow, List lRowValues) {

        // Stop any editing in process.
        if ( !stopCellEditing() ) {
            return;
        }

        clearSelection();
        
        // Groups clearing the selection with the insert, so one undo removes the row and clears
        // the selection together.
        CompoundEdit undo = new CompoundEdit();
        undo.addEdit(createClearSelectionUndoable(false, true));
        undo.addEdit(undoableInsertRowImpl(iAfterRow, lRowValues));
        undo.end();

        if (m_mgrUndo != null)
            m_mgrUndo.addEdit(undo);
    }

    /**
     * Inserts a set of rows after the last selected row using the specified values.
     * 
     * @param lRowValueLists  the list of rows, each entry being a list of column values.
     */
    public void undoableInsertRowsAfterLastSelectedRow(List lRowValueLists) {
        undoableInsertRows(getLastSelectedRow(), lRowValueLists);
    }
    
    /**
     * Inserts a set of rows after the specified row using the specified values.
     * 
     * @param iAfterRow            the row after which the insertion is to be performed.
     * @param lRowValueLists    the list of rows, each entry being a list of column values.
     */
    public void undoableInsertRows(int iAfterRow, List lRowValueLists) {

        // Stop editing so we don't have a out-of-date edited value.
        if ( !stopCellEditing() ) {
            return;
        }

        CompoundEdit undo = new CompoundEdit();
        undo.addEdit(createClearSelectionUndoable(false,true));
        clearSelection();
        for (int i = 0; i < lRowValueLists.size(); i++) {
            // Each row goes after the previous inserted one: iAfterRow + i puts the i-th list just
            // below row i - 1 of the batch.
            undo.addEdit(undoableInsertRowImpl(iAfterRow + i, (List) lRowValueLists.get(i)));
        }
        // The first inserted row is at iAfterRow + 1, and the current cell is set to its first
        // column.
        changeCurrentCell(iAfterRow + 1, 0);
        undo.end();

        if (m_mgrUndo != null)
            m_mgrUndo.addEdit(undo);
    }

    /**
     * Inserts the rows into the table.
     *
     * @param iAfterRow        the row after which to insert the new rows.
     * @param lRowValueLists   the list of rows, each entry being a list of column values.
     * @param undo         the undoable edit in which to add all undo actions
     */
    public void undoableInsertRows(int iAfterRow, List lRowValueLists, UndoableEdit undo) {

        // Stop editing so we don't have a out-of-date edited value.
        if ( !stopCellEditing() ) {
            return;
        }

        undo.addEdit(createClearSelectionUndoable(false,true));
        clearSelection();
        for (int i = 0; i < lRowValueLists.size(); i++) {
            undo.addEdit(undoableInsertRowImpl(iAfterRow + i, (List) lRowValueLists.get(i)));
        }
    }
    
    /**
     * Inserts the row into the table.
     *
     * @param iRow          the row after which to insert the new row.
     * @param lRowValues    the list of column values with one entry for each column.
     * @return An undoable edit that will undo the insert.
     */
    private UndoableEdit undoableInsertRowImpl(int iRow, List lRowValues) {

        insertRowImpl(iRow, lRowValues);

        // Adds the new row to the selection rather than replacing it, so a batch insert ends with
        // every inserted row selected.
        addRowToSelection(iRow + 1);

        return createInsertRowUndoable(iRow, lRowValues);

    }

    /**
     * Inserts a row of values at the specified index in the table model.
     *
     * @param iRow          the row index passed to the table model.
     * @param lRowValues    the list of column values with one entry for each column.
     */
    protected void insertRowImpl(int iRow, List lRowValues) {

        // Cancel any editing (a redo/undo needs to work even if the user has started editing).
        cancelCellEditing();

        WsAbstractTableModel mdl = (WsAbstractTableModel)getModel();
        mdl.insertRow(iRow, lRowValues);
    }

    /**
     * The last row in the selection, or the last row of the table if nothing is selected.  Works properly in Cell or
     * Row selection mode.
     *
     * @return the index of the last selected row.
     */
    public int getLastSelectedRow() {
        int[] aSelectedRows;
        if (getCellSelectionEnabled()) {
            aSelectedRows = getSelectedRowsFromSelectedCells();
        } else {
            aSelectedRows = getSelectedRows();
        }

        if (aSelectedRows.length == 0) {
            // With nothing selected, inserts go after the last row. On an empty table this returns
            // -1, so the row is inserted at index 0.
            return getRowCount() - 1;
        }

        // The array is already sorted, so just return the last one.
        return aSelectedRows[aSelectedRows.length - 1];
    }

    /**
     * Deletes the selected rows.  Any cell editor is cancelled and the selected rows are removed from the table model.
     */
    public void undoableDeleteSelectedRows() {
        // Rows are deleted in descending order so that the remaining selected row indices stay valid.
        int[] aSelectedRows;
        if (getCellSelectionEnabled()) {
            aSelectedRows = getSelectedRowsFromSelectedCells();
        } else {
            aSelectedRows = getSelectedRows();
        }
        if (aSelectedRows.length == 0) {
            // Throws UnsupportedOperationException when nothing is selected.
            throw new UnsupportedOperationException("Delete of selected rows when no rows are selected");
        }

        CompoundEdit undoMultiDelete = new CompoundEdit();
        // Deletes from the highest index down, so the lower indices still in the array keep
        // pointing at the same rows.
        for (int iSelectedRow = aSelectedRows.length - 1; iSelectedRow >= 0; iSelectedRow--) {
            undoMultiDelete.addEdit(undoableDeleteRowImpl(aSelectedRows[iSelectedRow]));
        }

        // Picks the row that followed the last deleted row. With rows 3, 5 and 7 deleted, 7 - 2 =
        // 5, which is where the old row 8 now sits.
        int iRow = aSelectedRows[aSelectedRows.length - 1] - (aSelectedRows.length - 1);
        // If the deleted rows were at the end, fall back to the new last row. Nothing is selected
        // once the table is empty.
        if (iRow < getRowCount()) {
            selectRow(iRow);
        } else if (getRowCount() > 0) {
            selectRow(iRow - 1);
        }
        undoMultiDelete.addEdit(createClearSelectionUndoable());
        undoMultiDelete.end();

        if (m_mgrUndo != null) {
            m_mgrUndo.addEdit(undoMultiDelete);
        }
    }

    /**
     * Deletes the selected rows.  Any cell editor is cancelled and the selected rows are removed from the table model.
     *
     * @param undo          the undoable edit to which to add each contained undoable edit
     */
    public void undoableDeleteSelectedRows(UndoableEdit undo) {
        // Rows are deleted in descending order so that the remaining selected row indices stay valid.
        int[] aSelectedRows;
        if (getCellSelectionEnabled()) {
            aSelectedRows = getSelectedRowsFromSelectedCells();
        } else {
            aSelectedRows = getSelectedRows();
        }
        if (aSelectedRows.length == 0) {
            throw new UnsupportedOperationException("Delete of selected rows when no rows are selected");
        }

        // Same descending order as the other delete method, for the same reason.
        for (int iSelectedRow = aSelectedRows.length - 1; iSelectedRow >= 0; iSelectedRow--) {
            undo.addEdit(undoableDeleteRowImpl(aSelectedRows[iSelectedRow]));
        }

        // Same choice of row to select after the delete: the row that followed the last deleted
        // row, or the new last row.
        int iRow = aSelectedRows[aSelectedRows.length - 1] - (aSelectedRows.length - 1);
        if (iRow < getRowCount()) {
            selectRow(iRow);
        } else if (getRowCount() > 0) {
            selectRow(iRow - 1);
        }

        undo.addEdit(createClearSelectionUndoable());
    }

    /**
     * Deletes a row from the table.
     * 
     * @param iRow  the row in the view to be deleted.
     */
    public void undoableDeleteRow(int iRow) {
        UndoableEdit undo = undoableDeleteRowImpl(iRow);
        if (m_mgrUndo != null)
            m_mgrUndo.addEdit(undo);
    }

    /**
     * Deletes a row from the table.
     * 
     * @param iRow  the row in the view to be deleted.
     * @return An undoable edit that will undo the delete.
     */
    protected UndoableEdit undoableDeleteRowImpl(int iRow) {
    
        // The undo edit stores the model index, and undo and redo reinsert and delete at model
        // positions.
        iRow = convertRowIndexToModel(iRow);
    
        WsAbstractTableModel mdl = (WsAbstractTableModel) getModel();
        List lRowValues = mdl.getRowValues(iRow);
    
        deleteRowImpl(iRow);
    
        return createDeleteRowUndoable(iRow, lRowValues);
    }

    /**
     * Deletes a row from the table without making an UndoableEdit.
     * 
     * @param iRow  the row to be deleted, expressed in model coordinates.
     */
    protected void deleteRowImpl(int iRow) {
        // Cancel editing if in progress, (a redo/undo could happen while the user is in the middle of an edit).
        cancelCellEditing();
        WsAbstractTableModel mdl = (WsAbstractTableModel) getModel();
        mdl.deleteRow(iRow);
    }

    /**
     * Move all the selected rows up or down one row within the table. To move multiple rows, we need to move from the
     * bottom to the top (or vice-versa), since the positions of the other rows change as we move.
     *
     * @param eDir  the offset by which to move each selected row: -1 moves the rows up, 1 moves them down.
     */
    public void undoableMoveSelectedRows(int eDir) {
        int[] aSelectedRows;

        // Stop any editing in process.
        if (!stopCellEditing()) {
            return;
        }

        if (getCellSelectionEnabled()) {
            aSelectedRows = getSelectedRowsFromSelectedCells();
        } else {
            aSelectedRows = getSelectedRows();
        }
        if (aSelectedRows.length == 0) {
            // Throws UnsupportedOperationException when nothing is selected.
            throw new UnsupportedOperationException("Move of selected rows when no rows are selected");
        }

        CompoundEdit undoMultiMove = new CompoundEdit();
        // On undo the move edits run in reverse and each re-adds its row, so the selection is
        // cleared first on redo only. The edit added after the loop clears it on undo.
        undoMultiMove.addEdit(createClearSelectionUndoable(false, true));
        
        // DESCENDING is -1, so this moves rows up by one. Going from the top row down keeps a
        // moved row from landing on a selected row that has not moved yet. For rows 2 and 3, row 2
        // goes to 1 and then row 3 goes to 2.
        if (eDir == DESCENDING) {
            for (int iSelectedRow = 0; iSelectedRow < aSelectedRows.length; iSelectedRow++) {
                int iRow = aSelectedRows[iSelectedRow];
                undoMultiMove.addEdit(undoableMoveRowImpl(iRow, iRow + eDir, true));
            }
        } else {
            // Moving down goes from the bottom row up, for the same reason.
            for (int iSelectedRow = aSelectedRows.length - 1; iSelectedRow >= 0; iSelectedRow--) {
                int iRow = aSelectedRows[iSelectedRow];
                undoMultiMove.addEdit(undoableMoveRowImpl(iRow, iRow + eDir, true));
            }
        }
        // Runs first on undo and clears the selection before the reversed moves re-add their rows
        // to it.
        undoMultiMove.addEdit(createClearSelectionUndoable(true, false));
        undoMultiMove.end();

        if (m_mgrUndo != null)
            m_mgrUndo.addEdit(undoMultiMove);
    }

    /**
     * Move the row at row index iFrom to row index iTo (both expressed in view coordinates).
     * 
     * @param iFrom     the index of the row to be moved in the table.
     * @param iTo       the index of the destination of the row selected
     */
    public void undoableMoveRow(int iFrom, int iTo) {
        if ( !stopCellEditing() ) {
            return;
        }
        UndoableEdit undo = undoableMoveRowImpl(iFrom, iTo, true);
        if (m_mgrUndo != null)
            m_mgrUndo.addEdit(undo);
    }

    /**
     * Move the row at row index iFrom to row index iTo (both expressed in view coordinates).
     *
     * @param iFrom             the index of the row to be moved in the table.
     * @param iTo               the index of the destination of the row selected
     * @param bClearSelection   if true, the returned edit clears the selection on undo and redo before selecting
     *                          the moved row
     */
    protected UndoableEdit undoableMoveRowImpl(int iFrom, int iTo, boolean bClearSelection) {

        moveRowImpl(iFrom, iTo);

        return createMoveRowUndoable(iFrom, iTo, bClearSelection);
    }

    /**
     * Moves the row at row index iFrom to row index iTo.  Any cell editor is cancelled.
     *
     * @param iFrom     the index of the row to be moved in the table.
     * @param iTo       the index of the destination of the row selected
     */
    protected void moveRowImpl(int iFrom, int iTo) {
        cancelCellEditing();
        super.moveRow(iFrom, iTo);
    }

    /**
     * Sets the values for the specified row.
     * 
     * @param iRow          the row whose value is to be set.
     * @param lRowValues       the list of row values.
     */
    public void undoableSetRowValues(int iRow, List lRowValues) {
        
        // Stop editing so we don't have a out-of-date edited value.
        if ( !stopCellEditing() ) {
            return;
        }

        CompoundEdit undo = new CompoundEdit();
        // Clears the selection on both undo and redo. Each row edit then re-adds its own row to
        // the selection.
        undo.addEdit(createClearSelectionUndoable(true, true));
        clearSelection();
        undo.addEdit(undoableSetRowValuesImpl(iRow, lRowValues));
        undo.end();

        if (m_mgrUndo != null)
            m_mgrUndo.addEdit(undo);
    }

    /**
     * Sets the values for the specified rows.
     * 
     * @param iaRows        the rows whose values are to be set.
     * @param laRowValues   the lists of row values, one to each row.
     */
    public void undoableSetRowsValues(int[] iaRows, List[] laRowValues) {
        
        // Stop editing so we don't have a out-of-date edited value.
        if ( !stopCellEditing() ) {
            return;
        }

        CompoundEdit undo = new CompoundEdit();
        // Clears the selection on both undo and redo so only the rows touched by these edits end
        // up selected.
        undo.addEdit(createClearSelectionUndoable(true, true));
        clearSelection();
        for (int i = 0; i < iaRows.length; i++) {
            undo.addEdit(undoableSetRowValuesImpl(iaRows[i], laRowValues[i]));
        }
        undo.end();

        if (m_mgrUndo != null)
            m_mgrUndo.addEdit(undo);
    }

    /**
     * Sets the values for the specified row (in view coordinates) and adds the row to the selection.
     * 
     * @param iRow          the row whose values are to be set.
     * @param lRowValues    the list of row values to be set.
     * 
     * @return An undoable edit that can undo the setting of the row values.
     */
    protected UndoableEdit undoableSetRowValuesImpl(int iRow, List lRowValues) {
    
        // Old values are read before the write, so undo can restore them.
        List lOldRowValues = getRowValues(iRow);
        setRowValues(iRow, lRowValues);
        addRowToSelection(iRow);
    
        return createSetRowValuesUndoable(iRow, lRowValues, lOldRowValues);
    }

    /**
     * Sets the values for the specified row to those provided.  Any cell editor is cancelled before the update occurs.
     * 
     * @param iRow          the row in view coordinates.
     * @param lRowValues    the list of values to set.
     */
    private void setRowValues(int iRow, List lRowValues) {
        cancelCellEditing();
        iRow = convertRowIndexToModel(iRow);
        WsAbstractTableModel mdl = (WsAbstractTableModel)getModel();
        mdl.setRowValues(iRow, lRowValues);
    }

    /**
     * Gets the list of values for the specified row.
     * 
     * @param iRow  the row in view coordinates from which to fetch the values.
     * @return the list of values.
     */
    private List getRowValues(int iRow) {
        iRow = convertRowIndexToModel(iRow);
        WsAbstractTableModel mdl = (WsAbstractTableModel)getModel();
        return mdl.getRowValues(iRow);
    }

    /**
     * Sorts the table by the specified column.  If the table is already sorted ascending by only that column, it is
     * sorted descending; otherwise it is sorted ascending.
     * 
     * @param iColumn   the column by which the table should be sorted.
     */
    public void sort(int iColumn) {
        int eDirection;
        int iModelColumn = convertColumnIndexToModel(iColumn);
        // Clicking the column the table is already sorted by alone flips the direction. Any other
        // state, including a multi-column sort, starts at ascending.
        if ( m_aSortColumns != null && m_aSortColumns.length == 1 && m_aSortColumns[0] == iModelColumn) {
            // A stored direction of ASCENDING means the next click on the same column sorts
            // descending.
            if (m_aSortDirections[0] == ASCENDING) {
                eDirection = DESCENDING;
            } else {
                eDirection = ASCENDING;
            }
        } else {
            eDirection = ASCENDING;
        }
        sort(iColumn, eDirection);
    }

    /**
     * Sorts the table by the specified column and direction.
     * 
     * @param iColumn       the column by which the table should be sorted.
     * @param eDirection    the direction in which to sort the table.
     */
    public void sort(int iColumn, int eDirection) {
        int[] aColumns = new int[1];
        int[] aDirections = new int[1];
        aColumns[0] = iColumn;
        aDirections[0] = eDirection;
        sort(aColumns, aDirections);
    }

    /**
     * Sorts the table by the specified columns.  The first column is sorted on, and then for each succeeding column
     * the rows for that order are sorted by that value.
     * 
     * @param aColumns      what order to sort the columns.
     * @param aDirections   the direction in which to sort the table.
     */
    public void sort(int[] aColumns, int[] aDirections) {
    
        // Only a WsDefaultTableRowModel can sort the rows.
        if (getRowModel() instanceof WsDefaultTableRowModel) {
    
            if (!stopCellEditing()) {
                return;
            }
    
            // Convert the column indices to model indices.
            int[] aModelColumns;
            if (aColumns == null) {
                aModelColumns = null;
            } else {
                int nColumns = aColumns.length;
                aModelColumns = new int[nColumns];
                for (int iColumn = 0; iColumn < nColumns; iColumn++) {
                    // Sort columns arrive as view indexes but are stored and sorted as model
                    // indexes, so later column moves do not change the sort.
                    aModelColumns[iColumn] = convertColumnIndexToModel(aColumns[iColumn]);
                }
            }
    
            if (m_mgrUndo != null) {
                WsDefaultTableRowModel mdl = (WsDefaultTableRowModel)getRowModel();
                // The current row mappings are captured before sortImpl runs so that undo can
                // restore the exact prior order, including an unsorted one.
                UndoableEdit undo = createSortUndoable(mdl.getRowMappings(), aModelColumns, aDirections);
                m_mgrUndo.addEdit(undo);
            }
    
            // Sort the table.
            sortImpl(aModelColumns, aDirections);
    
        }
    }

    /**
     * Resorts the rows by their previous sort order, used primarily to keep the table sorted if keep sorted is enabled.
     */
    public void resort() {
        // Used to keep table sorted if keep sorted is enabled
        if ((m_aSortColumns != null) && (m_aSortDirections != null))
            sortImpl(m_aSortColumns, m_aSortDirections);
    }

    /**
     * Sets the order that the rows are to be displayed in the table to their original order.
     */
    public void resetToOriginalOrder() {
        sort(null, null);
    }

    /**
     * Sorts the table by the specified columns.  The first column is sorted on, and then for each succeeding column
     * the rows for that order are sorted by that value.  All cell editing is cancelled, and all selected state
     * of the rows is lost.
     *
     * @param aColumns      what order to sort the columns.
     * @param aDirections   the direction in which to sort the columns
     */
    protected void sortImpl(int[] aColumns, int[] aDirections) {
    
        cancelCellEditing();
        // The selection and the cell editor are tied to view rows, which the sort reorders.
        clearSelection();

        // Kept as model indexes. getSortColumns converts them back to view indexes, and resort
        // reuses them as they are.
        m_aSortColumns = aColumns;
        m_aSortDirections = aDirections;

        WsDefaultTableRowModel mdl = (WsDefaultTableRowModel)getRowModel();
        mdl.sort(aColumns, aDirections);
    }

    /**
     * Gets the sort columns being used to sort the table.
     *
     * @return the view indexes of the columns being used for sorting, or null if the table is not sorted.
     */
    public int[] getSortColumns() {
        int[] aViewColumns;
    
        if (m_aSortColumns == null) {
            aViewColumns = null;
        } else {
            int nColumns = m_aSortColumns.length;
            aViewColumns = new int[nColumns];
            for (int iColumn = 0; iColumn < nColumns; iColumn++) {
                aViewColumns[iColumn] = convertColumnIndexToView(m_aSortColumns[iColumn]);
            }
        }
        return aViewColumns;
    }
    
    /**
     * Gets the sort directions being used to sort the table.
     *
     * @return the directions being used for sorting: <code>ascending</code> (1) or <code>descending</code> (-1).
     */
    public int[] getSortDirections() {
        return m_aSortDirections;    
    }

    /**
     * Clears the memory of the sort order.
     */
    public void clearSortMemory() {
        m_aSortColumns = null;
        m_aSortDirections = null;
 
 	   // The header is repainted so it reflects that the table is no longer sorted.
 	   getColumnHeader().repaint();
 
    }

    /**
     * Gets the flag indicating if the table is currently sorted.
     * 
     * @return  <code>true</code> if the table is currently sorted, <code>false</code> otherwise.
     */
    public boolean isSorted() {
        return m_aSortColumns != null;
    }

    /**
     * Hide the specified model rows.  Does not update the selection model.
     *
     * @param aModelRows     the list of rows to hide, expressed in model coordinates. 
     */
    public void hideRows(int[] aModelRows) {
        ((WsDefaultTableRowModel) getRowModel()).hideRows(aModelRows);
    }
    
    /**
     * Hide all rows.  Does not update the selection model.
     */
    public void hideAllRows() {
        int nRows = getRowCount();
        int[] aRows = new int[nRows];
        for (int iRow = 0; iRow < nRows; iRow++) {
            // hideRows takes model indexes, so each view row is converted first.
            aRows[iRow] = convertRowIndexToModel(iRow);
        }
        hideRows(aRows);
    }

    /**
     * Shows the specified hidden model rows.
     *
     * @param aModelRows     the model rows to show, expressed in model coordinates. 
     */
    public void showRows(int[] aModelRows) {
        ((WsDefaultTableRowModel) getRowModel()).showRows(aModelRows);
    }
    
    /**
     * Find the TableColumn in a column model based on modelIndex.
     */
    protected TableColumn findColumn(TableColumnModel mdlColumns, int iModelIndex) {
        int nColumns = mdlColumns.getColumnCount();
        for (int iColumn = 0; iColumn < nColumns; iColumn++) {
            TableColumn col = mdlColumns.getColumn(iColumn);
            // Returns the first column with the model index, or null if there is none.
            // removeColumn relies on null to ignore unknown indexes.
            if (col.getModelIndex() == iModelIndex) {
                return col;
            }
        }
        return null;
    }
    
    /**
     * Find the TableColumn in a column list based on modelIndex.
     */
    protected TableColumn findColumn(List lColumns, int iModelIndex) {
        int nColumns = lColumns.size();
        for (int iColumn = 0; iColumn < nColumns; iColumn++) {
            TableColumn col = (TableColumn) lColumns.get(iColumn);
            if (col.getModelIndex() == iModelIndex) {
                return col;
            }
        }
        return null;
    }
    
    /**
     * Removes the specified column.
     *
     * @param iModelColumn  the model index of the column to remove.
     */
    public void removeColumn(int iModelColumn) {
        // An index with no visible column is ignored.
        TableColumn col = findColumn(getColumnModel(), iModelColumn);
        if (col != null) {
            removeColumn(col);
        }
    }
    
    /**
     * Sizes all columns to fit, as done by the column header.
     */
    public void sizeColumnsToFit() {
        getColumnHeader().sizeColumnsToFit();
    }

    /**
     * Saves the column order, widths and visibility.
     *
     * @param sSettingsPrefix   the prefix of the settings keys.
     */
    public void saveSettings(String sSettingsPrefix) {

        // Get access to the user defaults file.
        WorkspaceFile fileAppDefaults = Workspace.getWorkspace().getAppDefaultsFile();

        // Save the visible columns.
        TableColumnModel mdlVisibleColumns = getColumnModel();
        int nVisibleColumns = mdlVisibleColumns.getColumnCount();
        for (int iColumn = 0; iColumn < nVisibleColumns; iColumn++) {
        
            // Save the visible column.
            StringBuffer sbSettings = new StringBuffer();
            sbSettings.append(sSettingsPrefix);
            sbSettings.append(".Column.");
            sbSettings.append(Integer.toString(iColumn));
            sbSettings.append(".");
            String sColumnSettingsPrefix = sbSettings.toString();
        
            TableColumn mdlColumn = mdlVisibleColumns.getColumn(iColumn);
            fileAppDefaults.setPropertyInt(sColumnSettingsPrefix + "index", mdlColumn.getModelIndex());
            fileAppDefaults.setPropertyInt(sColumnSettingsPrefix + "width", mdlColumn.getWidth());
            fileAppDefaults.setPropertyBoolean(sColumnSettingsPrefix + "visible", true);
        }
        
        // Save the hidden columns.
        List lHiddenColumns = getHiddenColumns();
        int nHiddenColumns = lHiddenColumns.size();
        for (int iColumn = 0; iColumn < nHiddenColumns; iColumn++) {
            
            // Save the hidden column.
            StringBuffer sbSettings = new StringBuffer();
            sbSettings.append(sSettingsPrefix);
            sbSettings.append(".Column.");
            // Hidden columns are numbered after the visible ones. With 3 visible and 2 hidden
            // columns, the hidden ones are saved as Column.3 and Column.4.
            sbSettings.append(Integer.toString(nVisibleColumns + iColumn));
            sbSettings.append(".");
            String sColumnSettingsPrefix = sbSettings.toString();
            
            TableColumn mdlColumn = (TableColumn) lHiddenColumns.get(iColumn);
            fileAppDefaults.setPropertyInt(sColumnSettingsPrefix + "index", mdlColumn.getModelIndex());
            fileAppDefaults.setPropertyInt(sColumnSettingsPrefix + "width", mdlColumn.getWidth());
            fileAppDefaults.setPropertyBoolean(sColumnSettingsPrefix + "visible", false);
        }
        
        // ColumnCount covers visible and hidden columns together, and restoreSettings reads
        // exactly that many positions.
        int nColumns = nVisibleColumns + nHiddenColumns;
        fileAppDefaults.setPropertyInt(sSettingsPrefix + ".ColumnCount", nColumns);
        
        // Remove any column settings left over after the saved columns, stopping at the first column without an
        // index setting.
        for (int iColumn = nColumns; true; iColumn++) {
            
            StringBuffer sbSettings = new StringBuffer();
            sbSettings.append(sSettingsPrefix);
            sbSettings.append(".Column.");
            sbSettings.append(Integer.toString(iColumn));
            sbSettings.append(".");
            String sColumnSettingsPrefix = sbSettings.toString();
            
            int iModelColumn = fileAppDefaults.getPropertyInt(sColumnSettingsPrefix + "index", -1);
            if (iModelColumn == -1) {
                // An index of -1 is read back both when the key is missing and when -1 is stored,
                // so the key is removed either way before stopping.
                fileAppDefaults.removeProperty(sColumnSettingsPrefix + "index");
                return;
            }
            
            fileAppDefaults.removeProperty(sColumnSettingsPrefix + "index");
            fileAppDefaults.removeProperty(sColumnSettingsPrefix + "width");
            fileAppDefaults.removeProperty(sColumnSettingsPrefix + "visible");
        }
        
    }
    
    /**
     * Restores the column order, widths and visibility.
     *
     * @param sSettingsPrefix   the prefix of the settings keys.
     */
    public void restoreSettings(String sSettingsPrefix) {

        // Get access to the user defaults file.
        WorkspaceFile fileAppDefaults = Workspace.getWorkspace().getAppDefaultsFile();
        
        // First copy all the columns into temporary lists, and remove them from the column model.
        TableColumnModel mdlVisibleColumns = getColumnModel();
        int nVisibleColumns = mdlVisibleColumns.getColumnCount();
        List lHiddenColumns = getHiddenColumns();
        int nHiddenColumns = lHiddenColumns.size();
        int nColumns = nVisibleColumns + nHiddenColumns;
        
        TableColumn[] aKeptColumns = new TableColumn[nColumns];
        int[] iaAddedColumns = new int[nColumns];
        
        for (int iColumn = 0; iColumn < nVisibleColumns; iColumn++) {
            // Always takes index 0, because each removal shifts the remaining columns down.
            TableColumn col = mdlVisibleColumns.getColumn(0);
            mdlVisibleColumns.removeColumn(col);
            aKeptColumns[iColumn] = col;
            iaAddedColumns[iColumn] = -1;
        }
        for (int iColumn = 0; iColumn < nHiddenColumns; iColumn++) {
            // Always takes the head of the list for the same reason.
            TableColumn col = (TableColumn) lHiddenColumns.get(0);
            lHiddenColumns.remove(0);
            aKeptColumns[nVisibleColumns + iColumn] = col;
            iaAddedColumns[nVisibleColumns + iColumn] = -1;
        }

        // Restore the column settings.
        int nSavedColumns = fileAppDefaults.getPropertyInt(sSettingsPrefix + ".ColumnCount", nColumns);

        for (int iSavedColumn = 0; iSavedColumn < nSavedColumns; iSavedColumn++) {
        
            // Restore the column's settings.
            StringBuffer sbSettings = new StringBuffer();
            sbSettings.append(sSettingsPrefix);
            sbSettings.append(".Column.");
            sbSettings.append(Integer.toString(iSavedColumn));
            sbSettings.append(".");
            String sColumnSettingsPrefix = sbSettings.toString();
        
            int iModelColumn = -1;
            // If more columns were saved than exist now, there is no column at this position to
            // use as a default.
            if (iSavedColumn < nColumns) {
                iModelColumn = aKeptColumns[iSavedColumn].getModelIndex();
            }
            iModelColumn = fileAppDefaults.getPropertyInt(sColumnSettingsPrefix + "index", iModelColumn);

            // If no index is saved, the column at the same position is used.  If there is none, then the index stays
            // -1 and the setting is skipped.
            if (iModelColumn != -1) {
                int iKeptColumn = 0;
                while (iKeptColumn < nColumns && aKeptColumns[iKeptColumn].getModelIndex() != iModelColumn) {
                    // Finds the kept column with the saved model index. If none has it,
                    // iKeptColumn ends at nColumns and the setting is ignored.
                    iKeptColumn++;
                }
                // A model index that appears twice in the settings is applied only the first time,
                // so a column is never added twice.
                if (iKeptColumn < nColumns && iaAddedColumns[iKeptColumn] == -1) {
                    TableColumn col = aKeptColumns[iKeptColumn];
                    
                    col.setPreferredWidth(fileAppDefaults.getPropertyInt(sColumnSettingsPrefix + "width",col.getWidth()));
                    
                    // When no visibility is saved, the column keeps the visibility it had before
                    // the restore.
                    if (fileAppDefaults.getPropertyBoolean(sColumnSettingsPrefix + "visible",iKeptColumn < nVisibleColumns)) {
                        // Records where the column went. Values below nVisibleColumns mean
                        // visible, values at or above it mean hidden, and -1 means not yet placed.
                        // The fallback loop below relies on this split.
                        iaAddedColumns[iKeptColumn] = mdlVisibleColumns.getColumnCount();
                        mdlVisibleColumns.addColumn(col);
                    } else {
                        iaAddedColumns[iKeptColumn] = nVisibleColumns + lHiddenColumns.size();
                        lHiddenColumns.add(col);
                    }
                }
            }
        }
        
        // If any columns weren't restored, then restore them (visible columns to visible list, hidden columns to 
        // hidden list).
        int nVisibleColumnsSoFar = 0;
        int nHiddenColumnsSoFar = 0;
        for (int iKeptColumn = 0; iKeptColumn < nColumns; iKeptColumn++) {
            // Counts the columns already placed in each list, so that each column not placed is
            // put back in its original order relative to the columns counted before it.
            if (iaAddedColumns[iKeptColumn] >= nVisibleColumns) {
                nHiddenColumnsSoFar++;
            } else if (iaAddedColumns[iKeptColumn] >= 0) {
                nVisibleColumnsSoFar++;
            } else {
                TableColumn col = aKeptColumns[iKeptColumn];
                if (iKeptColumn >= nVisibleColumns) {
                    // A hidden column that was not restored is inserted at its original relative
                    // place in the hidden list.
                    lHiddenColumns.add(nHiddenColumnsSoFar, col);
                    nHiddenColumnsSoFar++;
                } else {
                    int iNewColumn = mdlVisibleColumns.getColumnCount();
                    mdlVisibleColumns.addColumn(col);
                    // A column that was not restored goes back among the visible columns at the
                    // position matching its count so far, not at the end.
                    mdlVisibleColumns.moveColumn(iNewColumn, nVisibleColumnsSoFar);
                    nVisibleColumnsSoFar++;
                }
            }
        }

    }
        
    /**
     * Save sort information.
     *
     * @param appDefaults       The workspace settings to save values into.
     * @param sSettingsPrefix   The workspace prefix used for writing these settings.
     */
    public void saveSortSettings(WorkspaceFile appDefaults, String sSettingsPrefix) {
        sSettingsPrefix += ".Sort";
        // Sort columns are written as stored, as model indexes. A table that is not sorted writes
        // a count of 0.
        int nSortColumns = ((m_aSortColumns !=null) ? m_aSortColumns.length : 0);
        appDefaults.setPropertyInt(sSettingsPrefix + ".ColumnCount", nSortColumns);
        for (int iColumn = 0; iColumn < nSortColumns; iColumn++) {
            appDefaults.setPropertyInt(sSettingsPrefix + ".Column" + iColumn + ".index", m_aSortColumns[iColumn]);
            appDefaults.setPropertyInt(sSettingsPrefix + ".Column" + iColumn + ".direction", m_aSortDirections[iColumn]);
        }
    }
        
    /**
     * Restore sort information.
     *
     * @param appDefaults       The workspace settings to read values from.
     * @param sSettingsPrefix   The workspace prefix used for reading these settings.
     */
    public void restoreSortSettings(WorkspaceFile appDefaults, String sSettingsPrefix) {
        sSettingsPrefix += ".Sort";
        int nColumns = appDefaults.getPropertyInt(sSettingsPrefix + ".ColumnCount", 0);
        // A count of 0 restores the original row order through the normal sort path, which also
        // records an undo edit when an undo manager is set.
        if (nColumns == 0) {
            sort(null, null);
        }
        else {
            int[] aIndexes = new int[nColumns];
            int[] aDirections = new int[nColumns];
            for (int iColumn = 0; iColumn < nColumns; iColumn++) {
                // A missing index defaults to the column at the same position, and a missing
                // direction defaults to ascending.
                aIndexes[iColumn] = appDefaults.getPropertyInt(sSettingsPrefix + ".Column" + iColumn + ".index", iColumn);
                aDirections[iColumn] = appDefaults.getPropertyInt(sSettingsPrefix + ".Column" + iColumn + ".direction", ASCENDING);
            }
            // The saved indexes are model indexes already, so they are sorted on without a view
            // conversion.
            if (getRowModel() instanceof WsDefaultTableRowModel && stopCellEditing()) {
                if (m_mgrUndo != null) {
                    WsDefaultTableRowModel mdl = (WsDefaultTableRowModel)getRowModel();
                    m_mgrUndo.addEdit(createSortUndoable(mdl.getRowMappings(), aIndexes, aDirections));
                }
                sortImpl(aIndexes, aDirections);
            }
        }
    }
        
    /**
     * Show the specified hidden column, specified in model coordinates. Inserts the column at the specified position,
     * which is expressed in view coordinates.  If the position is -1, then the column is inserted after any
     * previously visible columns.  The position is clipped to lie between the held columns.
     *
     * @param iModelIndex   the index of the hidden column to show, expressed in model coordinates.
     * @param iPosition     the position, expressed in view coordinates, in which to insert the column, or -1 to insert
     *                      it at the end of the list.
     */
    public void showColumn(int iModelIndex, int iPosition) {

        // Find the column in the list of hidden columns.
        List lHiddenColumns = getHiddenColumns();
        TableColumn col = findColumn(lHiddenColumns, iModelIndex);
        // An index that is not in the hidden list throws IllegalArgumentException.
        if (col != null) {

            // Move the column from the hidden to the visible columns, keeping a pointer.
            TableColumnModel mdlVisibleColumns = getColumnModel();
            lHiddenColumns.remove(col);
            mdlVisibleColumns.addColumn(col);

            // Determine where to insert it in the visible list.
            int nColumns = mdlVisibleColumns.getColumnCount();
            if (iPosition == -1) {
                // -1 means the end. The column has just been appended, so the last index is where
                // it already is.
                iPosition = nColumns - 1;
            }

            HoldInterface hiColumns = (HoldInterface)getTableHeader();
            
            // Keep the position out of the columns held to the left and to the right.
            int nHeldLeft = hiColumns.getHeldIndices(10).size();
            int nHeldRight = hiColumns.getHeldIndices(11).size();
            // Clamps the position between the held blocks. With 6 visible columns, 1 held left and
            // 1 held right, any position is forced into the range 1 to 4.
            iPosition = Math.min(Math.max(nHeldLeft, iPosition),nColumns - 1 - nHeldRight);
         
            // Move the newly shown column to its new position.
            mdlVisibleColumns.moveColumn(nColumns - 1, iPosition);
        }
        else
            throw new IllegalArgumentException("Column not hidden (" + iModelIndex + ")");
    }

    /**
     * Show all hidden columns.  Inserts the first one a iPosition (expressed in view coordinates) and the remaining
     * ones following it in their current ordering in the list of hidden columns.  If the position iPosition is -1,
     * then the columns are simply added to the end of the view which has the same effect as if they were inserted
     * one at a time.
     *
     * @param iPosition     the position, expressed in view coordinates, in which to insert the first column, or -1 to
     *                      append it to the list.
     */
    public void showAllColumns(int iPosition) {
        List lHiddenColumns = getHiddenColumns();
        int nColumns = lHiddenColumns.size();
        for (int iColumn = 0; iColumn < nColumns; iColumn++) {
            // Always the head of the list, because showColumn removes each shown column from the
            // hidden list.
            TableColumn col = (TableColumn)lHiddenColumns.get(0);
            showColumn(col.getModelIndex(), iPosition);
            // Keeps the shown columns in their hidden-list order by placing each one right after
            // the previous one. A position of -1 appends each in turn.
            if (iPosition != -1) {
                iPosition++;
            }
        }
    }

    /**
     * Selects a cell, if cell selection is enabled.
     * 
     * @param iRow
     *            the row index to select
     * @param iCol
     *            the column index to select
     */
    public void selectCell(int iRow, int iCol) {
        if (!getCellSelectionEnabled()) {
            return;
        }
        changeSelection(iRow, iCol, false, false);
    }

    /**
     * Selects the entire row.
     * 
     * @param iRow  the row index to select
     */
    public void selectRow(int iRow) {
        // Select from the last column back to the first so that the current cell ends up in the first column of
        // the row, then make that cell the current cell.
        changeSelection(iRow, getColumnCount() - 1, false, false);
        changeSelection(iRow, 0, false, true);
        changeCurrentCell(iRow, 0);
    }

    /**
     * Selects the entire rows.
     *
     * @param iaRows    the row indexes to select
     */
    public void selectRows(int[] iaRows) {
        clearSelection();
        // Added in reverse, so the current cell ends at the first entry of the array.
        for (int iRow = iaRows.length - 1; iRow >= 0; iRow--) {
            addRowToSelection(iaRows[iRow]);
        }
    }

    /**
     * Selects the entire rows of a contiguous range.
     * 
     * @param iStartRow
     *            the first row of a contiguous selection
     * @param iEndRow
     *            the last row of a contiguous selection
     */
    public void selectRows(int iStartRow, int iEndRow) {
        // Anchor at the last cell of the end row. Extending to the first cell of the start row
        // covers the whole range.
        changeSelection(iEndRow, getColumnCount() - 1, false, false);
        changeSelection(iStartRow, 0, false, true);
        changeCurrentCell(iStartRow, 0);
    }

    /**
     * Adds the cell to the current selection.
     * 
     * @param iRow      the row index to add to the current selection
     * @param iColumn   the column index to add to the current selection
     */
    public void addCellToSelection(int iRow, int iColumn) {
        // Toggle mode would unselect a cell that is already selected, so the change is applied
        // only to an unselected cell.
        if (!isCellSelected(iRow, iColumn))
            changeSelection(iRow, iColumn, true, false);
        changeCurrentCell(iRow, iColumn);
    }

    /**
     * Adds the entire row to the current selection.
     * 
     * @param iRow  the row index to add to the current selection
     */
    public void addRowToSelection(int iRow) {

        // If the last cell is already selected, toggle it off first so that the following toggle selects it again.
        // Then extend the selection back to the first column and make that cell the current cell.
        int iLastCol = getColumnCount() - 1;
        // changeSelection with toggle true flips a cell. If the last cell is already selected it
        // is flipped off here, so the next toggle selects it and makes it the anchor.
        if (isCellSelected(iRow, iLastCol)) {
            changeSelection(iRow, iLastCol, true, false);
        }
        changeSelection(iRow, iLastCol, true, false);

        // Extends from that anchor to column 0, so the whole row is added and the lead ends at the
        // first column.
        changeSelection(iRow, 0, false, true);
        changeCurrentCell(iRow, 0);
    }

    /**
     * Removes the row from the current selection.
     * 
     * @param iRow  the row index to remove from the current selection
     */
    public void removeRowFromSelection(int iRow) {
        if (getCellSelectionEnabled()) {
            removeCellSelectionInterval(iRow, 0, iRow, getColumnCount() - 1);
        } else {
            removeRowSelectionInterval(iRow, iRow);
        }
    }

    /**
     * Checks whether any cell in a row is selected.
     * 
     * @param iRow  the row index to query
     */
    public boolean isCellSelectedInRow(int iRow) {
        if (getCellSelectionEnabled()) {
            ListSelectionModel mdlSelection = getSelectionModel();
            int nCols = getColumnCount();
            // Same cell indexing as the selection model: row 2 of a 4 column table spans indices 8
            // to 11.
            int iStart = iRow * nCols;
            int iNext = iStart + nCols;
            for (int iCell = iStart; iCell < iNext; iCell++) {
                if (mdlSelection.isSelectedIndex(iCell)) {
                    return true;
                }
            }
            return false;
        }
        return isRowSelected(iRow);
    }

    /**
     * Checks whether the entire row is selected.
     * 
     * @param iRow  the row index to query
     */
    public boolean isEntireRowSelected(int iRow) {

        if (getCellSelectionEnabled()) {

            ListSelectionModel mdlSelection = getSelectionModel();
            int nCols = getColumnCount();
            // Every cell index of the row must be selected. A single unselected cell makes the
            // answer false.
            int iStart = iRow * nCols;
            int iNext = iStart + nCols;
            for (int iCell = iStart; iCell < iNext; iCell++) {
                if (!mdlSelection.isSelectedIndex(iCell)) {
                    return false;
                }
            }
            return true;
        }
        return isRowSelected(iRow);
    }

    /**
     * Returns an array of the views rows that are currently selected either by selected row or by selected cells.  This
     * only looks at the selected cells if cell selections are enabled.  Otherwise, it is the same call as
     * getSelectedRows.
     * 
     * @return all of the views rows that are currently selected.
     */
    public int[] getSelectedRowsFromSelectedCells() {
        // In cell selection mode each cell has its own index in the selection model, so a row is selected if any
        // of its cells is selected.
        if (getCellSelectionEnabled()) {
            ListSelectionModel mdlSelection = getSelectionModel();
            int iMin = mdlSelection.getMinSelectionIndex();
            int iMax = mdlSelection.getMaxSelectionIndex();
            if (iMin != -1 && iMax != -1) {
                int nCols = getColumnCount();
                // In cell selection mode each cell has its own selection index, row * nCols +
                // column. Dividing by nCols gives the row. With 4 columns, index 9 is row 2 and
                // index 14 is row 3.
                int iMinRow = iMin / nCols;
                int iMaxRow = iMax / nCols;
                int iStart = iMinRow * nCols;
                int iStartNext = iStart + nCols;
                // Sized for every row between the first and last selected row. Rows with no
                // selected cell are skipped, so the array is trimmed after the loop.
                int[] aSelectedRows = new int[1 + (iMaxRow - iMinRow)];
                int nSelectedRows = 0;

                for (int iRow = iMinRow; iRow <= iMaxRow; iRow++) {                
                    // Scans only the cells of the current row and stops at the first selected one,
                    // so each row is reported once, in ascending order.
                    for (int i = iStart; i < iStartNext; i++) {
                        if (mdlSelection.isSelectedIndex(i)) {
                            aSelectedRows[nSelectedRows++] = iRow;
                            break;
                        }
                    }
                    iStart = iStartNext;
                    iStartNext += nCols;
                }
                // Now the array to be returned is only of what we need
                int[] aReturnSelectedRows = new int[nSelectedRows];
                System.arraycopy(aSelectedRows, 0, aReturnSelectedRows, 0, nSelectedRows);
                return aReturnSelectedRows;
            }
            return new int[0];
        }
        return getSelectedRows();
    }

    /**
     * Transforms the rows expressed in view coordinates into their corresponding model coordinates.
     *
     * @param aRows the rows to convert, changed in place.
     */
    public void convertRowIndexesToModel(int[] aRows) {
        int nRows = aRows.length;
        for (int iRow = 0; iRow < nRows; iRow++) {
            aRows[iRow] = convertRowIndexToModel(aRows[iRow]);
        }
    }
    
    /**
     * Transforms the rows expressed in model coordinates into their corresponding row view coordinates.
     *
     * @param aRows the rows to convert, changed in place.
     */
    public void convertRowIndexesToView(int[] aRows) {
        int nRows = aRows.length;
        for (int iRow = 0; iRow < nRows; iRow++) {
            aRows[iRow] = convertRowIndexToView(aRows[iRow]);
        }
    }

    /**
     * Stops the cell editing.
     * 
     * @return true if the cell editing was stopped.
     */
    public boolean stopCellEditing() {
        if (isEditing()) {
            getCellEditor().stopCellEditing();
        }
        // The editor can refuse to stop, for example when its value does not validate. Callers
        // test the result and abort while editing is still active.
        return !isEditing();
    }

    /**
     * Cancels the cell editing.
     */
    public void cancelCellEditing() {
        if (isEditing()) {
            getCellEditor().cancelCellEditing();
        }
    }

    /**
     * Creates the actions used to perform actions.
     */
    public void createActions() {
        m_actHideColumn = createHideColumnAction();
        m_actShowColumns = createShowColumnsAction();
        m_actShowAllColumns = createShowAllColumnsAction();
        m_actSortAscending = createSortAscendingAction();
        m_actSortDescending = createSortDescendingAction();
        m_actSortOriginal = createSortOriginalAction();
        m_actHoldColumnLeft = createHoldColumnLeftAction();
        m_actHoldColumnRight = createHoldColumnRightAction();
        m_actReleaseColumns = createReleaseColumnsAction();
        m_actReleaseAllColumns = createReleaseAllColumnsAction();
        m_actHoldRowTop = createHoldRowTopAction();
        m_actHoldRowBottom = createHoldRowBottomAction();
        m_actReleaseRows = createReleaseRowsAction();
        m_actReleaseAllRows = createReleaseAllRowsAction();
    }

    /**
     * Creates and returns an action to be used for hiding the column in the column header that was just clicked on.
     *
     * @return the action to be invoked to hide the column that was just clicked on.
     */
    protected WsAbstractAction createHideColumnAction() {
        return new cHideColumnAction();
    }

    /**
     * Creates an action used for the submenu that shows columns that are hidden in the table.
     *
     * @return  the action used for the submenu that shows columns that are hidden in the table.
     *
     * @see #showColumn(int, int)
     */
    protected WsAbstractAction createShowColumnsAction() {
        return new cShowColumnsAction();
    }

    /**
     * Creates and returns an action to be used for showing the given hidden column.
     *
     * @param sColumn   a description of the hidden column to show.
     * @param iModelIndex   the index, in model coordinates, of the column to show.
     *
     * @return the action to be invoked to show the given column.
     *
     * @see #showColumn(int, int)
     */
    protected AbstractAction createShowColumnAction(String sColumn, int iModelIndex) {
        return (new cShowColumnAction(sColumn, iModelIndex));
    }

    /**
     * Creates and returns an action to be used for showing all the hidden columns.
     *
     * @return the action to be invoked to show all the hidden columns.
     *
     * @see #showAllColumns(int)
     */
    protected WsAbstractAction createShowAllColumnsAction() {
        return new cShowAllColumnsAction();
    }

    /**
     * Creates and returns an action to be used for holding the column in the column header that was just clicked on
     * to the left.
     *
     * @return the action to be invoked to hold the column that was just clicked on.
     */
    protected WsAbstractAction createHoldColumnLeftAction() {
        return new cHoldColumnLeftAction();
    }

    /**
     * Creates and returns an action to be used for holding the column in the column header that was just clicked on
     * to the right.
     *
     * @return the action to be invoked to hold the column that was just clicked on.
     */
    protected WsAbstractAction createHoldColumnRightAction() {
        return new cHoldColumnRightAction();
    }

    /**
     * Creates an action to be used for showing a menu of the held columns that could be released.
     *
     * @return the action to be used for showing a menu of the held columns that could be released.
     */
    protected WsAbstractAction createReleaseColumnsAction() {
        return new cReleaseColumnsAction();
    }

    /**
     * Creates and returns an action to be used for releasing the given column.
     *
     * @param sColumn   a description of the column to release.
     * @param iModelIndex   the index, in model coordinates of the column to release.
     *
     * @return the action to be invoked to release the given column.
     */
    protected AbstractAction createReleaseColumnAction(String sColumn, int iModelIndex) {
        return new cReleaseColumnAction(sColumn, iModelIndex);
    }

    /**
     * Creates an action to be used for releasing all held columns.
     *
     * @return the action to be used for releasing all held columns.
     */
    protected WsAbstractAction createReleaseAllColumnsAction() {
        return new cReleaseAllColumnsAction();
    }

    /**
     * Creates and returns an action to be used for holding the row that the mouse popup was requested on to the top.
     *
     * @return the action to be invoked to hold the row in the row header that was just clicked on.
     */
    protected WsAbstractAction createHoldRowTopAction() {
        return new cHoldRowTopAction();
    }

    /**
     * Creates and returns an action to be used for holding the row that the mouse popup was requested on to the
     * bottom.
     *
     * @return the action to be invoked to hold the row in the row header that was just clicked on.
     */
    protected WsAbstractAction createHoldRowBottomAction() {
        return new cHoldRowBottomAction();
    }

    /**
     * Creates an action to be used for showing a menu of the held rows that could be released.
     *
     * @return the action to be used for showing a menu of the held rows that could be released.
     */
    protected WsAbstractAction createReleaseRowsAction() {
        return new cReleaseRowsAction();
    }

    /**
     * Creates and returns an action to be used for releasing the given row.
     *
     * @param iModelIndex   the index in model coordinates of the row.
     *
     * @return the action to be invoked to release the given row.
     */
    protected AbstractAction createReleaseRowAction(int iModelIndex) {
        return new cReleaseRowAction(iModelIndex);
    }

    /**
     * Creates an action to be used for releasing all held rows.
     *
     * @return the action to be used for releasing all held rows.
     */
    protected WsAbstractAction createReleaseAllRowsAction() {
        return new cReleaseAllRowsAction();
    }

    /**
     * Creates and returns an action to be used for sorting the column in ascending order.
     *
     * @return the action to be invoked to sort the given column in ascending order.
     */
    protected WsAbstractAction createSortAscendingAction() {
        return new cSortAscendingAction();
    }

    /**
     * Creates and returns an action to be used for sorting the column in descending order.
     *
     * @return the action to be invoked to sort the given column in descending order.
     */
    protected WsAbstractAction createSortDescendingAction() {
        return new cSortDescendingAction();
    }

    /**
     * Creates and returns an action to restore the rows to their original table order.
     *
     * @return the action to restore the rows to their original table order.
     */
    protected WsAbstractAction createSortOriginalAction() {
        return new cSortOriginalAction();
    }

    //
    // Action classes.
    //
    
    /**
     * Creates and returns the action of the origin component, which restores the original row order.
     *
     * @return the action of the origin component.
     */
    protected Action createDefaultOriginAction() {
        return new WsTable.cDefaultOriginAction();
    }

    /**
     * An action to hide the column in the column header that was just clicked on.
     */
    protected class cHideColumnAction extends WsAbstractAction {
	private static final long serialVersionUID = 1L;

	/**
         * Creates the action to hide a column.
         *
         */
        public cHideColumnAction() {
            super(bundle, "WsTable.HideColumn", false, false);
        }

        /**
         * Invoked when an action occurs.
         * 
         * @param e
         */
        public void actionPerformed(ActionEvent e) {
            hideColumn(convertColumnIndexToModel(getPopupMenuColumn()));
        }
    }
    
    /**
     * The submenu action listing the hidden columns that can be shown.
     */
    protected class cShowColumnsAction extends WsAbstractAction {
	private static final long serialVersionUID = 1L;

	/**
         * Creates the action for the show columns submenu.
         *
         */
        public cShowColumnsAction() {
            super(bundle, "WsTable.ShowColumns", false, false);
        }

        /**
         * Invoked when an action occurs.
         * 
         * @param e
         */
        public void actionPerformed(ActionEvent e) { }
    }

    /**
     * An action to show one hidden column.
     */
    protected class cShowColumnAction extends AbstractAction {
	private static final long serialVersionUID = 1L;
	
	int m_iModelIndex;
	
        /**
         * Creates the action to show a column.
         *
         * @param sColumn   the name of the column to show in the menu.
         * @param iModelIndex   the column's index in the model.
         */
        public cShowColumnAction(String sColumn, int iModelIndex) {
            super(sColumn);
            m_iModelIndex = iModelIndex;
        }

        /**
         * Invoked when an action occurs.
         * 
         * @param e
         */
        public void actionPerformed(ActionEvent e) {
            // A hidden column is shown at the column where the menu was requested, clamped by
            // showColumn.
            int iPosition = getPopupMenuColumn();
            showColumn(m_iModelIndex, iPosition);
        }
    }
    
    /**
     * Shows all the columns that are hidden.
     */
    protected class cShowAllColumnsAction extends WsAbstractAction {
	private static final long serialVersionUID = 1L;
	
        /**
         * Creates the action to show all hidden columns.
         *
         */
        public cShowAllColumnsAction() {
            super(bundle, "WsTable.ShowAllColumns", false, false);
        }

        /**
         * Invoked when an action occurs.
         * 
         * @param e
         */
        public void actionPerformed(ActionEvent e) {
            int iPosition = getPopupMenuColumn();
            showAllColumns(iPosition);
        }
    }
    
    /**
     * An action to hold the column in the column header that was just clicked on to the left.
     */
    protected class cHoldColumnLeftAction extends WsAbstractAction {
	private static final long serialVersionUID = 1L;

	/**
         * Creates the action to hold a column to the left.
         *
         */
        public cHoldColumnLeftAction() {
            super(bundle, "WsTable.HoldColumnLeft", false, false);
        }

        /**
         * Invoked when an action occurs.
         * 
         * @param e
         */
        public void actionPerformed(ActionEvent e) {
            HoldInterface mgrHold = (HoldInterface)getTableHeader();
            mgrHold.hold(convertColumnIndexToModel(getPopupMenuColumn()), 2);
        }
    }

    /**
     * An action to hold the column in the column header that was just clicked on to the right.
     */
    protected class cHoldColumnRightAction extends WsAbstractAction {
	private static final long serialVersionUID = 1L;

	/**
         * Creates the action to hold a column to the right.
         *
         */
        public cHoldColumnRightAction() {
            super(bundle, "WsTable.HoldColumnRight", false, false);
        }

        /**
         * Invoked when an action occurs.
         * 
         * @param e
         */
        public void actionPerformed(ActionEvent e) {
            HoldInterface mgrHold = (HoldInterface)getTableHeader();
            mgrHold.hold(convertColumnIndexToModel(getPopupMenuColumn()), 4);
        }
    }

    /**
     * The submenu action listing the held columns that can be released.
     */
    protected class cReleaseColumnsAction extends WsAbstractAction {
	private static final long serialVersionUID = 1L;
	
	/**
         * Creates the action for the release columns submenu.
         *
         */
        public cReleaseColumnsAction() {
            super(bundle, "WsTable.ReleaseColumns", false, false);
        }

        /**
         * Invoked when an action occurs.
         * 
         * @param e
         */
        public void actionPerformed(ActionEvent e) { }
    }

    /**
     * An action to release held column.
     */
    protected class cReleaseColumnAction extends AbstractAction {
	private static final long serialVersionUID = 1L;
	
	int m_iModelIndex;

        /**
         * Creates the action to release a column.
         *
         * @param sColumn   the name of the column to show in the menu.
         * @param iModelIndex   the column's index in the model.
         */
        public cReleaseColumnAction(String sColumn, int iModelIndex) {
            super(sColumn);
            m_iModelIndex = iModelIndex;
        }

        /**
         * Invoked when an action occurs.
         * 
         * @param e
         */
        public void actionPerformed(ActionEvent e) {
            HoldInterface mgrHold = (HoldInterface)getTableHeader();
            mgrHold.release(m_iModelIndex);
            // Held columns change the layout, so the table and its header are revalidated and
            // repainted.
            revalidate();
            getTableHeader().repaint();
            repaint();
        }
    }

    /**
     * An action to release all held columns.
     */
    protected class cReleaseAllColumnsAction extends WsAbstractAction {
	private static final long serialVersionUID = 1L;
	
	/**
         * Creates the action to release all held columns.
         *
         */
        public cReleaseAllColumnsAction() {
            super(bundle, "WsTable.ReleaseAllColumns", false, false);
        }

        /**
         * Invoked when an action occurs.
         * 
         * @param e
         */
        public void actionPerformed(ActionEvent e) {
            HoldInterface mgrHold = (HoldInterface)getTableHeader();
            mgrHold.releaseAll();
            revalidate();
            getTableHeader().repaint();
            repaint();
        }
    }

    /**
     * An action to hold the row that the popup menu was requested on to the top.
     */
    protected class cHoldRowTopAction extends WsAbstractAction {
	private static final long serialVersionUID = 1L;
	
	/**
         * Creates the action to hold a row to the top.
         *
         */
        public cHoldRowTopAction() {
            super(bundle, "WsTable.HoldRowTop", false, false);
        }

        /**
         * Invoked when an action occurs.
         * 
         * @param e
         */
        public void actionPerformed(ActionEvent e) {
            HoldInterface mgrHold = (HoldInterface)getRowHeader();
            mgrHold.hold(convertRowIndexToModel(getPopupMenuRow()), 1);
        }
    }

    /**
     * An action to hold the row that the popup menu was requested on to the bottom.
     */
    protected class cHoldRowBottomAction extends WsAbstractAction {
	private static final long serialVersionUID = 1L;
	
	/**
         * Creates the action to hold a row to the bottom.
         *
         */
        public cHoldRowBottomAction() {
            super(bundle, "WsTable.HoldRowBottom", false, false);
        }

        /**
         * Invoked when an action occurs.
         * 
         * @param e
         */
        public void actionPerformed(ActionEvent e) {
            HoldInterface mgrHold = (HoldInterface)getRowHeader();
            mgrHold.hold(convertRowIndexToModel(getPopupMenuRow()), 3);
        }
    }

    /**
     * The submenu action listing the held rows that can be released.
     */
    protected class cReleaseRowsAction extends WsAbstractAction {
	private static final long serialVersionUID = 1L;
	
	/**
         * Creates the action for the release rows submenu.
         *
         */
        public cReleaseRowsAction() {
            super(bundle, "WsTable.ReleaseRows", false, false);
        }

        /**
         * Invoked when an action occurs.
         * 
         * @param e
         */
        public void actionPerformed(ActionEvent e) { }
    }

    /**
     * An action to release a held row.
     */
    protected class cReleaseRowAction extends AbstractAction {
	private static final long serialVersionUID = 1L;
	
	int m_iModelIndex;

        /**
         * Creates the action to release a row.
         *
         * @param iModelIndex   the row's index in the model.
         */
        public cReleaseRowAction(int iModelIndex) {
            // The menu label is one-based: model row 0 is shown as row 1.
            super(bundle.formatString("WsTable.RowMenuItem.fmt", new Integer(iModelIndex + 1)));
            m_iModelIndex = iModelIndex;
        }

        /**
         * Invoked when an action occurs.
         * 
         * @param e
         */
        public void actionPerformed(ActionEvent e) {
            HoldInterface mgrHold = (HoldInterface)getRowHeader();
            mgrHold.release(m_iModelIndex);
            revalidate();
            getTableHeader().repaint();
            repaint();
        }
    }
    
    /**
     * An action to release all held rows.
     */
    protected class cReleaseAllRowsAction extends WsAbstractAction {
	private static final long serialVersionUID = 1L;
	
	/**
         * Creates the action to release all held rows.
         *
         */
        public cReleaseAllRowsAction() {
            super(bundle, "WsTable.ReleaseAllRows", false, false);
        }

        /**
         * Invoked when an action occurs.
         * 
         * @param e
         */
        public void actionPerformed(ActionEvent e) {
            HoldInterface mgrHold = (HoldInterface)getRowHeader();
            mgrHold.releaseAll();
            revalidate();
            getTableHeader().repaint();
            repaint();
        }
    }

    /**
     * An action to sort the table ascending by the column where the popup menu was requested.
     */
    protected class cSortAscendingAction extends WsAbstractAction {
	private static final long serialVersionUID = 1L;
	
	/**
         * Creates the action to sort a column.
         *
         */
        public cSortAscendingAction() {
            super(bundle, "WsTable.SortAscending", false, false);
        }

        /**
         * Invoked when an action occurs.
         * 
         * @param e
         */
        public void actionPerformed(ActionEvent e) {
            sort(getPopupMenuColumn(), 1);
        }
    }

    /**
     * An action to sort the table descending by the column where the popup menu was requested.
     */
    protected class cSortDescendingAction extends WsAbstractAction {
	private static final long serialVersionUID = 1L;
	
	/**
         * Creates the action to sort a column.
         *
         */
        public cSortDescendingAction() {
            super(bundle, "WsTable.SortDescending", false, false);
        }

        /**
         * Invoked when an action occurs.
         * 
         * @param e
         */
        public void actionPerformed(ActionEvent e) {
            sort(getPopupMenuColumn(), -1);
        }
    }

    /**
     * An action to restore the original row order.
     */
    protected class cSortOriginalAction extends WsAbstractAction {
	private static final long serialVersionUID = 1L;
	
	/**
         * Creates the action to restore the original order.
         *
         */
        public cSortOriginalAction() {
            super(bundle, "WsTable.SortOriginal", false, false);
        }

        /**
         * Invoked when an action occurs.
         * 
         * @param e
         */
        public void actionPerformed(ActionEvent e) {
            sort(null, null);
        }
    }
    
    /**
     * The action of the origin component, which restores the original row order.
     */
    protected class cDefaultOriginAction extends AbstractAction {
	private static final long serialVersionUID = 1L;
	
	/**
         * Invoked when an action occurs.
         * 
         * @param e
         */
        public void actionPerformed(ActionEvent e) {
            sort(null, null);
        }
    }
    
    /**
     * Creates the listeners and sets the default popup menu request listeners.
     */
    protected void createListeners() {
        m_lsnrViewportMouse = createViewportMouseListener();
        m_lsnrRowModel = createTableRowModelListener();
        setTablePopupMenuRequestListener(createDefaultTablePopupMenuRequestListener());
        setOriginPopupMenuRequestListener(createDefaultOriginPopupMenuRequestListener());
        setRowHeaderPopupMenuRequestListener(createDefaultRowHeaderPopupMenuRequestListener());
        setColumnHeaderPopupMenuRequestListener(createDefaultColumnHeaderPopupMenuRequestListener());
        setViewportPopupMenuRequestListener(createDefaultViewportPopupMenuRequestListener());
    }

    /**
     * Installs listeners.
     */
    protected void installListeners() {
        WsDefaultTableRowModel mdl = (WsDefaultTableRowModel) getRowModel();
        mdl.addRowModelListener(m_lsnrRowModel);
    }

    /**
     * Uninstalls listeners.
     */
    protected void uninstallListeners() {
        WsDefaultTableRowModel mdl = (WsDefaultTableRowModel) getRowModel();
        mdl.removeRowModelListener(m_lsnrRowModel);
    }

    /**
     * Creates a mouse listener for viewport events to handle viewport popup menu requests.
     * @return a mouse listener for viewport events to handle viewport popup menu requests
     */
    protected MouseListener createViewportMouseListener() {
        return(new cViewportMouseListener());
    }

    /**
     * Creates the listener for row model changes.
     * @return WsTableRowModelListener
     */
    protected WsTableRowModelListener createTableRowModelListener() {
        return(new cTableRowModelListener());
    }

    /**
     * Creates the default popup menu request listener for the column header.
     * @return WsPopupMenuRequestListener
     */
    protected WsPopupMenuRequestListener createDefaultColumnHeaderPopupMenuRequestListener() {
        return(new cDefaultColumnHeaderPopupMenuRequestListener());
    }

    /**
     * Creates the default popup menu request listener for the row header.
     * @return WsPopupMenuRequestListener
     */
    protected WsPopupMenuRequestListener createDefaultRowHeaderPopupMenuRequestListener() {
        return(new cDefaultRowHeaderPopupMenuRequestListener());
    }

    /**
     * Creates the default popup menu request listener for the table.
     * @return WsPopupMenuRequestListener
     */
    protected WsPopupMenuRequestListener createDefaultTablePopupMenuRequestListener() {
        return(new cDefaultTablePopupMenuRequestListener());
    }

    /**
     * Creates the default popup menu request listener for the origin.
     * @return WsPopupMenuRequestListener
     */
    protected WsPopupMenuRequestListener createDefaultOriginPopupMenuRequestListener() {
        return(new cDefaultOriginPopupMenuRequestListener());
    }

    /**
     * Creates the default popup menu request listener for the viewport.
     * @return WsPopupMenuRequestListener
     */
    protected WsPopupMenuRequestListener createDefaultViewportPopupMenuRequestListener() {
        return(new cDefaultViewportPopupMenuRequestListener());
    }

    //
    // Listeners
    // 

    /**
     * cViewportMouseListener
     */
    protected class cViewportMouseListener extends MouseAdapter {
     /* 
     * (non-Javadoc)
     * 
     * @see java.awt.event.MouseListener#mousePressed(java.awt.event.MouseEvent)
     */
    public void mousePressed(MouseEvent e) {
	// A press in the empty viewport area commits any edit and clears the selection. If the edit
	// cannot be stopped, nothing else happens.
	if (!stopCellEditing()) {
	    return;
	}
	clearSelection();
	// The popup trigger is checked on both press and release because platforms differ on which
	// event carries it.
	if (e.isPopupTrigger()) {
	    triggerPopupMenu(e);
	}
    }

    /* 
     * (non-Javadoc)
     * 
     * @see java.awt.event.MouseListener#mouseReleased(java.awt.event.MouseEvent)
     */
    public void mouseReleased(MouseEvent e) {
	if (e.isPopupTrigger()) {
	    triggerPopupMenu(e);
	}
    }

    /**
	 * Shows the popup menu at the location of the mouse event.
	 */
	protected void triggerPopupMenu(MouseEvent e) {
	    // Converted to table coordinates, where showPopup(Point) maps points past the cells to the
	    // viewport branch.
	    Point pt = SwingUtilities.convertPoint((Component) e.getSource(), e.getPoint(), WsTable.this);
	    showPopup(pt);
	}
    }

    /**
     * cTableRowModelListener
     */
    protected class cTableRowModelListener implements WsTableRowModelListener {

        /**
         * Row dragged.
         * 
         * @param e
         *            table row model event
         */
        public void rowDragged(TableRowModelEvent e) {
            // A drag in the row header moves the row directly, so only the undo edit is recorded
            // here.
            if (m_mgrUndo != null) {
                m_mgrUndo.addEdit(createMoveRowUndoable(e.getFromIndex(), e.getToIndex(), true));
            }
        }

        /**
         * Rows hidden.
         * 
         * @param e
         *            table model event
         */
        public void rowsHidden(WsTableRowModelEvent e) {

            // Rows are removed from 'table' so create deleted events for them.
            int[] aRows = e.getRows();
            // Delete events go out from the highest row down, so each index is still correct when
            // its event is handled.
            Arrays.sort(aRows);
            int nRows = aRows.length;
            for (int iRow = nRows - 1; iRow >= 0; iRow--) {
                TableModelEvent evt = new TableModelEvent(getModel(), aRows[iRow], aRows[iRow], TableModelEvent.ALL_COLUMNS,
				TableModelEvent.DELETE);
                tableChanged(evt);
            }
        }

        /**
         * Rows shown.
         * 
         * @param e
         *            table model event
         */
        public void rowsShown(WsTableRowModelEvent e) {

            int[] aRows = e.getRows();
            int nRows = aRows.length;
            int nModelRows = getRowCount();

            // Rows are added to the table so create insert events for them.

            for (int iRow = nModelRows - nRows; iRow < nModelRows; iRow++) {
                TableModelEvent evt = new TableModelEvent(getModel(), iRow, iRow, TableModelEvent.ALL_COLUMNS, TableModelEvent.INSERT);
                tableChanged(evt);
            }
        }

        /*
         * (non-Javadoc)
         * 
         * @see com.ralnoro.workspace.WsTableRowModelListener#rowsRemapped(javax.swing.event.ChangeEvent)
         */
        public void rowsRemapped(ChangeEvent e) {
            // Every row may have moved, so the whole range is repainted. With no rows the range is
            // 0 to -1.
            TableModelEvent evt = new TableModelEvent(getModel(), 0, getRowCount() - 1, TableModelEvent.ALL_COLUMNS,
                    TableModelEvent.UPDATE);
            tableChanged(evt);
        }
    }

    /**
	 * cDefaultColumnHeaderPopupMenuRequestListener
	 */
	protected class cDefaultColumnHeaderPopupMenuRequestListener implements WsPopupMenuRequestListener {

	/* 
	 * (non-Javadoc)
	 * 
	 * @see com.ralnoro.workspace.WsPopupMenuRequestListener#popupMenuRequested(java.awt.event.MouseEvent)
	 */
	public void popupMenuRequested(MouseEvent e) {

	    JPopupMenu mnuPopup = createColumnHeaderPopupMenu();
	    // A menu with no items is not shown, for example when hiding, holding and sorting are all
	    // disabled.
	    if (mnuPopup.getComponentCount() == 0) {
	        return;
	    }
	
	    // Show the menu.
	    mnuPopup.show((Component) e.getSource(), e.getX(), e.getY());
	}
    }

    /**
	 * cDefaultRowHeaderPopupMenuRequestListener
	 */
	protected class cDefaultRowHeaderPopupMenuRequestListener implements WsPopupMenuRequestListener {

	/* 
	 * (non-Javadoc)
	 * 
	 * @see com.ralnoro.workspace.WsPopupMenuRequestListener#popupMenuRequested(java.awt.event.MouseEvent)
	 */
	public void popupMenuRequested(MouseEvent e) {

	    JPopupMenu mnuPopup = createRowHeaderPopupMenu();
	    if (mnuPopup.getComponentCount() == 0) {
	        return;
	    }
	
	    // Show the menu.
	    mnuPopup.show((Component) e.getSource(), e.getX(), e.getY());
	}
    }

    /**
	 * cDefaultTablePopupMenuRequestListener
	 */
	protected class cDefaultTablePopupMenuRequestListener implements WsPopupMenuRequestListener {

	/* 
	 * (non-Javadoc)
	 * 
	 * @see com.ralnoro.workspace.WsPopupMenuRequestListener#popupMenuRequested(java.awt.event.MouseEvent)
	 */
	public void popupMenuRequested(MouseEvent e) {
	    Workspace.getDefaultLogger().debug("table popup");
	}
    }

    /**
	 * cDefaultOriginPopupMenuRequestListener
	 */
	protected class cDefaultOriginPopupMenuRequestListener implements WsPopupMenuRequestListener {

	/* 
	 * (non-Javadoc)
	 * 
	 * @see com.ralnoro.workspace.WsPopupMenuRequestListener#popupMenuRequested(java.awt.event.MouseEvent)
	 */
	public void popupMenuRequested(MouseEvent e) {
	    Workspace.getDefaultLogger().debug("origin popup");
	}
    }

    /**
	 * cDefaultViewportPopupMenuRequestListener
	 */
	protected class cDefaultViewportPopupMenuRequestListener implements WsPopupMenuRequestListener {

	/* 
	 * (non-Javadoc)
	 * 
	 * @see com.ralnoro.workspace.WsPopupMenuRequestListener#popupMenuRequested(java.awt.event.MouseEvent)
	 */
	public void popupMenuRequested(MouseEvent e) {
	    Workspace.getDefaultLogger().debug("viewport popup");
	}
    }

    /*-----------------------------------------------------------
     * Undoables
     */

    /**
     * Creates and returns an un-doable action for the insertion of a new row.
     *
     * @return the un-doable action that removes the row on undo.
     */
    protected UndoableEdit createInsertNewRowUndoable(int iRow, List lRowValues) {
        return (new cInsertNewRowUndoable(iRow, lRowValues));
    }

    /**
     * Creates and returns an un-doable action for the insertion of a row.
     *
     * @return the un-doable action that removes the row on undo.
     */
    protected UndoableEdit createInsertRowUndoable(int iRow, List lRowValues) {
        return (new cInsertRowUndoable(iRow, lRowValues));
    }

    /**
     * Creates and returns an action to be used to reinsert a previously deleted row.
     *
     * @return the action to be invoked to reinsert a previously deleted row.
     */
    protected UndoableEdit createDeleteRowUndoable(int iRow, List lRowValues) {
        return (new cDeleteRowUndoable(iRow, lRowValues));
    }

    /**
     * Creates and returns an action to be used to restore the previous values of a row.
     *
     * @return the action to be invoked to restore the previous values of a row.
     */
    protected UndoableEdit createSetRowValuesUndoable(int iRow, List lNewValues, List lOldValues) {
        return (new cSetRowValuesUndoable(iRow, lNewValues, lOldValues));
    }

    /**
     * Creates and returns an un-doable action that clears the selection on undo.
     *
     * @return the un-doable action to clear the selection.
     */
    public UndoableEdit createClearSelectionUndoable() {
        return (new cClearSelectionUndoable());
    }

    /**
     * Creates and returns an un-doable action to clear the selection.
     *
     * @param bClearOnUndo      if true, then an undo clears the selection
     * @param bClearOnRedo      if true, then an redo clears the selection
     *
     * @return the un-doable action to clear the selection.
     */
    public UndoableEdit createClearSelectionUndoable(boolean bClearOnUndo, boolean bClearOnRedo) {
        return (new cClearSelectionUndoable(bClearOnUndo, bClearOnRedo));
    }

    /**
     * Creates and returns an un-doable action to select the rows.
     * 
     * @param iStartRow
     *            the first row of a contiguous selection
     * @param iEndRow
     *            the last row of a contiguous selection
     *
     * @return the un-doable action to select the given rows.
     */
    public UndoableEdit createSelectRowsUndoable(int iStartRow, int iEndRow) {
        return (new cSelectRowsUndoable(iStartRow, iEndRow));
    }

    /**
     * Creates and returns an un-doable action to select the given row.
     *
     * @param iRow              the row to select.
     * @param bSelectOnUndo     if true, then undo and redo select the row; otherwise they do nothing.
     *
     * @return the action to be invoked to select the given row.
     */
    public UndoableEdit createSelectRowUndoable(int iRow, boolean bSelectOnUndo) {
        return createSelectRowsUndoable(new int[]{iRow}, bSelectOnUndo);
    }

    /**
     * Creates and returns an un-doable action to select the given rows.
     * 
     * @param aRows             the rows to select on undo and redo.
     * @param bSelectOnUndo     if true, then undo and redo select the rows; otherwise they do nothing.
     * 
     * @return the un-doable action to select the given rows.
     */
    public UndoableEdit createSelectRowsUndoable(int[] aRows, boolean bSelectOnUndo) {
        return new SelectRowsUndoable(aRows, bSelectOnUndo);
    }

    /**
     * Creates and returns an un-doable action for a row move.
     * 
     * @param iFrom   the row in the table to be moved.
     * @param iTo     the destination for the row in the table being moved. 
     * @param bClearSelection     if true, then the selection is cleared around the move.
     * 
     * @return the un-doable action for the row move.
     */
    public UndoableEdit createMoveRowUndoable(int iFrom, int iTo, boolean bClearSelection) {
        return (new cMoveRowUndoable(iFrom, iTo, bClearSelection));
    }

    /**
     * Creates and returns an un-doable action for setting a cell value.
     * 
     * @param iRow     the row in the view.
     * @param iCol     the column in the view.
     * @param oNew     the new value at row, column.
     * @param oOld     the old value at row, column.
     * 
     * @return the un-doable action for setting the cell value.
     */
    public UndoableEdit createSetValueUndoable(int iRow, int iCol, Object oNew, Object oOld) {
        return (new cSetValueUndoable(iRow, iCol, oNew, oOld));
    }

    /**
     * Creates and returns an un-doable action for a sort.
     *
     * @param aPreviousRowIndexes   The previous row order, expressed as model indexes.
     * @param aSortColumns          the sort columns to be used to sort the table, expressed as model column indexes.
     * @param aSortDirections       the sort directions to be used when sorting the table.
     *
     * @return the action to undo the sort action.
     */
    public UndoableEdit createSortUndoable(int[] aPreviousRowIndexes, int[] aSortColumns, int[] aSortDirections) {
        return (new cSortUndoable(aPreviousRowIndexes, aSortColumns, aSortDirections));
    }

    //---------------------------------------------------------------------
    //
    // Inner classes
    //

    /**
     * An undoable action to undo the insertion of a row in the table model.
     */
    protected class cInsertNewRowUndoable extends AbstractUndoableEdit {
	private static final long serialVersionUID = 1L;
	
	List m_lRowValues;
        int m_iRow;

        /**
         * Constructor.
         *
         * @param iRow          the row after which the row was inserted.
         * @param lRowValues    the list of row values of the inserted row.
         */
        public cInsertNewRowUndoable(int iRow, List lRowValues) {
            m_iRow = iRow;
            m_lRowValues = lRowValues;
        }

        /**
         * Undoes the insertion of the row.
         */
        public void undo() {
            super.undo();
            // The row was inserted after m_iRow, so it sits at m_iRow + 1.
            deleteRowImpl(m_iRow + 1);
        }

        /**
         * Redoes the insertion of the row.
         */
        public void redo() {
            super.redo();
            insertRowImpl(m_iRow, m_lRowValues);
            selectRow(m_iRow + 1);
        }
    }

    /**
     * An undoable action to undo the insertion of a row in the table model.
     */
    protected class cInsertRowUndoable extends AbstractUndoableEdit {
	private static final long serialVersionUID = 1L;
	
	List m_lRowValues;
        int m_iRow;

        /**
         * Creates the action to undo inserting a row.
         *
         * @param iRow          the row after which the row was inserted.
         * @param lRowValues    the list of row values of the inserted row.
         */
        public cInsertRowUndoable(int iRow, List lRowValues) {
            m_iRow = iRow;
            m_lRowValues = lRowValues;
        }

        /**
         * Undoes the insertion of the row.
         */
        public void undo() {
            super.undo();
            // The row was inserted after m_iRow, so undo deletes the row at m_iRow + 1.
            deleteRowImpl(m_iRow + 1);
        }

        /**
         * Redoes the insertion of the row.
         */
        public void redo() {
            super.redo();
            insertRowImpl(m_iRow, m_lRowValues);
            addRowToSelection(m_iRow + 1);
        }
    }

    /**
     * An undoable action to reinsert a deleted row in the table model.
     */
    protected class cDeleteRowUndoable extends AbstractUndoableEdit {
	private static final long serialVersionUID = 1L;
	
	List m_lRowValues;
        int m_iRow;

        /**
         * Creates the action to undo the deletion of a row.
         *
         * @param iRow      the row that was deleted.
         * @param lRowValues    the previous row values.
         */
        public cDeleteRowUndoable(int iRow, List lRowValues) {
            m_iRow = iRow;
            m_lRowValues = lRowValues;
        }

        /**
         * Undoes the deletion of the row.
         */
        public void undo() {
            super.undo();
            // Inserting after row m_iRow - 1 puts the row back at m_iRow, so deleting row 0 is
            // undone by inserting after -1.
            insertRowImpl(m_iRow - 1, m_lRowValues);
            addRowToSelection(m_iRow);
        }

        /**
         * Redoes the deletion of the row.
         */
        public void redo() {
            super.redo();
            deleteRowImpl(m_iRow);
        }
    }

    /**
     * An undoable action to undo the setting of the specified row.
     */
    protected class cSetRowValuesUndoable extends AbstractUndoableEdit {
	private static final long serialVersionUID = 1L;
	
	int m_iRow;
        List m_lNewValues;
        List m_lOldValues;

        /**
         * Creates the action to undo setting the row values.
         *
         * @param iRow          the row whose values were set.
         * @param lNewValues    the new list of row values.
         * @param lOldValues    the old list of row values.
         */
        public cSetRowValuesUndoable(int iRow, List lNewValues, List lOldValues) {
            m_iRow = iRow;
            m_lNewValues = lNewValues;
            m_lOldValues = lOldValues;
        }

        /**
         * Undoes the setting of the row values.
         */
        public void undo() {
            super.undo();
            setRowValues(m_iRow, m_lOldValues);
            addRowToSelection(m_iRow);
        }

        /**
         * Redoes the setting of the row values.
         */
        public void redo() {
            super.redo();
            setRowValues(m_iRow, m_lNewValues);
            addRowToSelection(m_iRow);
        }
    }

    /**
     * cClearSelectionUndoable
     */
    protected class cClearSelectionUndoable extends AbstractUndoableEdit {
	private static final long serialVersionUID = 1L;
	
	boolean m_bClearOnUndo;
        boolean m_bClearOnRedo;

        /**
         * Creates the action that clears the selection on undo only.
         */
        public cClearSelectionUndoable() {
            this(true, false);
        }

        /**
         * cClearSelectionUndoable
         * 
         * @param bClearOnUndo
         *            true if clear on undo
         * @param bClearOnRedo
         *            true if clear on redo
         */
        public cClearSelectionUndoable(boolean bClearOnUndo, boolean bClearOnRedo) {
            m_bClearOnUndo = bClearOnUndo;
            m_bClearOnRedo = bClearOnRedo;
        }

        /*
         * (non-Javadoc)
         * 
         * @see javax.swing.undo.AbstractUndoableEdit
         */
        public void undo() {
            super.undo();
            // Which of undo and redo clears the selection is set in the constructor. The
            // no-argument form clears on undo only.
            if (m_bClearOnUndo)
                clearSelection();
        }

        /*
         * (non-Javadoc)
         * 
         * @see javax.swing.undo.AbstractUndoableEdit
         */
        public void redo() {
            super.redo();
            if (m_bClearOnRedo)
                clearSelection();
        }
    }

    /**
     * cSelectRowsUndoable
     */
    protected class cSelectRowsUndoable extends AbstractUndoableEdit {
	private static final long serialVersionUID = 1L;
	
	int m_iStartRow;
        int m_iEndRow;

        /**
         * Creates the action that clears the selection on undo and selects the rows on redo.
         * 
         * @param iStartRow
         *            the first row
         * @param iEndRow
         *            the last row of a contiguous selection
         */
        public cSelectRowsUndoable(int iStartRow, int iEndRow) {
            m_iStartRow = iStartRow;
            m_iEndRow = iEndRow;
        }

        /*
         * (non-Javadoc)
         * 
         * @see javax.swing.undo.AbstractUndoableEdit
         */
        public void undo() {
            super.undo();
            clearSelection();
        }

        /*
         * (non-Javadoc)
         * 
         * @see javax.swing.undo.AbstractUndoableEdit
         */
        public void redo() {
            super.redo();
            selectRows(m_iStartRow, m_iEndRow);
        }
    }

    /**
     * An undoable action that selects a set of rows on undo and redo, if enabled.
     * It is up to the client to clear the selection as necessary.
     */
    private class SelectRowsUndoable extends AbstractUndoableEdit {

    		private static final long serialVersionUID = 1L;
	private int[] m_aRows;
        private boolean m_bSelectOnUndo;

        /**
         * Creates the action to select rows.
         *
         * @param aRows             the rows to select.
         * @param bSelectOnUndo     if true, then undo and redo perform the select.
         */
        public SelectRowsUndoable(int[] aRows, boolean bSelectOnUndo) {
            // The array is cloned so that later changes to the caller's array do not alter what
            // undo and redo select.
            m_aRows = aRows.clone();
            m_bSelectOnUndo = bSelectOnUndo;
        }

        /**
         * Selects the rows.
         */
        public void undo() {
            super.undo();
            if (m_bSelectOnUndo) {
                selectRows(m_aRows);
            }
        }

        /**
         * Selects the rows.
         */
        public void redo() {
            super.redo();
            if (m_bSelectOnUndo) {
                selectRows(m_aRows);
            }
        }
    }

    /**
     * An undoable action to undo a row move in the table model.
     */
    protected class cMoveRowUndoable extends AbstractUndoableEdit {
	private static final long serialVersionUID = 1L;
	
	int m_iFrom;
        int m_iTo;
        boolean m_bClearSelection;

        /**
         * Creates an undoable action to undo the row move.
         * 
         * @param iFrom
         *            the row that moved
         * @param iTo
         *            the row being moved to for the row being moved
         * @param bClearSelection
         *            true if clear selection around move
         */
        public cMoveRowUndoable(int iFrom, int iTo, boolean bClearSelection) {
            m_iFrom = iFrom;
            m_iTo = iTo;
            m_bClearSelection = bClearSelection;
        }

        /*
         * (non-Javadoc)
         * 
         * @see javax.swing.undo.AbstractUndoableEdit
         */
        public void undo() {
            super.undo();
            // Undo runs the same move in reverse, from the destination back to the source, and
            // then reselects the row at its source.
            moveRowImpl(m_iTo, m_iFrom);
            if (m_bClearSelection) {
                clearSelection();
            }
            addRowToSelection(m_iFrom);
        }

        /*
         * (non-Javadoc)
         * 
         * @see javax.swing.undo.AbstractUndoableEdit
         */
        public void redo() {
            super.redo();
            // Redo repeats the original move and selects the row at its destination.
            moveRowImpl(m_iFrom, m_iTo);
            if (m_bClearSelection) {
                clearSelection();
            }
            addRowToSelection(m_iTo);
        }
    }

    /**
     * An undoable set value action to undo the value set in the table.
     */
    protected class cSetValueUndoable extends AbstractUndoableEdit {
	private static final long serialVersionUID = 1L;
	
	int m_iRow;
        int m_iCol;
        Object m_oNew;
        Object m_oOld;

        /**
         * Creates the SetValueUndoable
         * 
         * @param iRow
         *            the row changed.
         * @param iCol
         *            the column changed.
         * @param oNew
         *            the new value
         * @param oOld
         *            the old value
         */
        public cSetValueUndoable(int iRow, int iCol, Object oNew, Object oOld) {
            m_iRow = iRow;
            m_iCol = iCol;
            m_oNew = oNew;
            m_oOld = oOld;
        }

        /*
         * (non-Javadoc)
         * 
         * @see javax.swing.undo.AbstractUndoableEdit
         */
        public void undo() {
            super.undo();
            setValueAt(m_oOld, m_iRow, m_iCol);
            selectCell(m_iRow, m_iCol);
        }

        /*
         * (non-Javadoc)
         * 
         * @see javax.swing.undo.AbstractUndoableEdit
         */
        public void redo() {
            super.redo();
            setValueAt(m_oNew, m_iRow, m_iCol);
            selectCell(m_iRow, m_iCol);
        }
    }

    /**
     * An undoable action to undo the sorting.
     */
    protected class cSortUndoable extends AbstractUndoableEdit {
	private static final long serialVersionUID = 1L;
	
	private int[] m_aPreviousRowIndexes;
        private int[] m_aUndoSortColumns;
        private int[] m_aUndoSortDirections;

        /**
         * Creates the action to undo a sort.
         *
         * @param aPreviousRowIndexes   The previous row order, expressed as model indexes.
         * @param aSortColumns          the sort columns to be used to sort the table, expressed as model column indexes.
         * @param aSortDirections       the sort directions to be used when sorting the table. 
         */
        public cSortUndoable(int[] aPreviousRowIndexes, int[] aSortColumns, int[] aSortDirections) {
            m_aPreviousRowIndexes = aPreviousRowIndexes;
            m_aUndoSortColumns = aSortColumns;
            m_aUndoSortDirections = aSortDirections;
        }

        /**
         * Undoes the last sort.
         */
        public void undo() {
            super.undo();
            cancelCellEditing();
            clearSelection();
            ((WsDefaultTableRowModel) getRowModel()).setRowMappings(m_aPreviousRowIndexes);
            // After undo the table is no longer known to be sorted, so the stored sort columns are
            // cleared.
            clearSortMemory();
        }

        /**
         * Redoes the last sort.
         */
        public void redo() {
            super.redo();
            clearSelection();
            // Redo re-runs the sort with the model column indexes captured when the edit was made.
            sortImpl(m_aUndoSortColumns, m_aUndoSortDirections);
        }
    }

}
