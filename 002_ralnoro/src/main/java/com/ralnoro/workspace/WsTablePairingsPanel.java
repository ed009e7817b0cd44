package com.ralnoro.workspace;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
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
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.EventListener;

import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.RowSorterEvent;
import javax.swing.event.RowSorterListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.plaf.UIResource;
import javax.swing.table.JTableHeader;

/**
 * Widget for pairing rows between WATables.  The source tables and the
 * target tables are shown in two slider panes.  The pair of tables
 * currently selected in the slider panes specifies the pair of tables
 * between which row pairings are edited.  Row pairings are displayed by
 * lines (pairing lines) drawn in a panel between the two slider panes.
 * <p>
 * Each pair of source and target tables has its own pairings model and
 * pairings selection model.  A pairing is an ordered pair of integers
 * that specifies a row in the source table and the corresponding row in
 * the target table.
 * <p>
 * When auto-selection is enabled, the row selections in the tables and
 * the pairings selection are kept in sync: if a pairing exists between
 * source and target rows that are both selected, then this pairing is
 * also selected.
 * <p>
 * The user can also select pairings by clicking on the corresponding
 * pairing lines.  Unless the CTRL or SHIFT key is down, all pairings
 * are deselected first.
 * <p>
 * A popup trigger on a table or on the pairing lines fires a popup menu
 * request event.  cPairingEvent objects notify listeners of pairings
 * added by dragging.  cTableSelectionEvent objects notify listeners of
 * changes to the selected source or target table.
 * <p>
 * The pairings panel also supports dragging and dropping between source
 * and target tables.  While dragging from a table, a rubberband line is
 * drawn on the pairing lines panel and a temporary pairing to the row
 * under the cursor is shown in the other table.  Dropping the cursor on
 * a row keeps the corresponding pairing.  Leaving the table removes the
 * temporary pairing.  <code>isDragging</code> returns true while a drag
 * is in progress.  <code>m_bDraggingFromTargetTableEnabled</code>
 * and <code>m_bDraggingFromSourceTableEnabled</code> specify whether
 * dragging is enabled from a given table.
 */
public class WsTablePairingsPanel extends JPanel {

  //=== Constants ===\\

  private static final long serialVersionUID=1L;

  //=== Color Globals ===\\

  /**Pairing lines color*/
  protected Color m_clrLines;

  /**Pairing lines color when selected*/
  protected Color m_clrSelectedLines;

  //=== Arrow Properties ===\\

  /**Shaft length of pairing lines*/
  protected int m_cxShaftLength        = 6;

  /**Arrow head size of pairing lines*/
  protected int m_cxArrowHeadSize      = 4;

  //=== Selection Property ===\\

  /**Auto-selection enabled flag*/
  protected boolean m_bAutoSelect      = true;

  //=== Drag and Drop ===\\

  /**Dragging from source table enabled flag*/
  protected boolean m_bDraggingFromSourceTableEnabled=true;
  
  /**Dragging from target table enabled flag*/
  protected boolean m_bDraggingFromTargetTableEnabled=true;
  
  /**Set when dragging*/
  protected boolean m_bDragging;

  
  //=== Event Listeners ===\\

  /**Listener for when the user right-clicks on a table or pairing line*/
  protected WsPopupMenuRequestListener m_lsnrPopupMenuRequest=null;

  //=== Widgets ===\\

  /**Slider pane for the source tables*/
  protected WsSliderPane m_sldrSource;

  /**Slider pane for the target tables*/
  protected WsSliderPane m_sldrTarget;

  /**Panel for drawing the pairing lines*/
  protected cPairingLinesPanel m_pnlPairingLines;

  /**Inner split pane separating the source slider pane and the pairing lines panel*/
  protected JSplitPane m_splInner;

  /**Outer split pane separating the inner split pane and the target slider pane*/
  protected JSplitPane m_splOuter;

  //=== Current Tables ===\\

  /**Index of the current source table (-1 for none)*/
  protected int m_iSourceTable;

  /**Index of the current target table (-1 for none)*/
  protected int m_iTargetTable;

  /**Current source table*/
  protected WATable m_tblSource;

  /**Current target table*/
  protected WATable m_tblTarget;

  //=== Current Models ===\\

  /**Current pairings model*/
  protected WsObjectListModel m_mdlPairings;

  /**Current selection model*/
  protected WsObjectsSelectionModel m_mdlSelection;

  //=== Table Links ===\\

  /**List of all table links (source and target table pairs)*/
  protected ArrayList m_alTableLinks;

  //=== Dragging Information ===\\

  /**Slider pane for the source table of the drag currently in process*/
  protected WsSliderPane m_sldrDragSource;

  /**Source table for the drag currently in process*/
  protected WATable m_tblDragSource;

  /**Index of the source table for the drag currently in process*/
  protected int m_iDragSource;

  /**Target table for the drag currently in process*/
  protected WATable m_tblDragTarget;

  /**Index the target table for the drag currently in process*/
  protected int m_iDragTarget;

  /**Set when dragging from the source to the target table*/
  protected boolean m_bDragFromSourceToTarget;

  //=== Listeners ===\\

  /**Listener for when the source or target table scrolls*/
  protected AdjustmentListener m_lsnrScrollAdjustment;

  /**Listener for when a table model changes*/
  protected TableModelListener m_lsnrTableModel;

  /**Listener for when the user right-clicks on a table*/
  protected MouseListener m_lsnrTableMouse;

  /**Listener for when the user drags over a table*/
  protected DragSourceListener m_lsnrDragSource;

  /**Listener for when the user drops over a valid table position*/
  protected DropTargetListener m_lsnrDropTarget;

  /**Listener for when the user initiates a drag*/
  protected DragGestureListener m_lsnrDragGesture;

  /**Listener for when the source table row selection changes*/
  protected ListSelectionListener m_lsnrSourceTableRowSelection;

  /**Listener for when the target table row selection changes*/
  protected ListSelectionListener m_lsnrTargetTableRowSelection;

  /**Listener for when the pairings selection model changes*/
  protected WsObjectSelectionListener m_lsnrPairingSelection;

  //=== Selection Synchronization ===\\

  /**Set when ignoring selection events (the selection listeners set and reset
     it on entrance and exit so that events are processed just once)*/
  protected boolean m_bIgnoreSelectionEvents;

  /**Resource bundle for localization*/
  private static WAdminResource bundle = WAdminResource.getBundle(WsTablePairingsPanel.class);
  
  //=== Construction Methods ===\\

  /**
   * Default constructor.
   */
  public WsTablePairingsPanel() {
    super();
    initialize();
    layoutWidgets();
  }

  //=== Modifiers ===\\

  /**
   * Adds a source table to the pairing panel.
   * <p>
   * The order in which source tables are added determines their
   * panel ordering in the slider pane.  The first table added
   * displays in the first panel.
   *
   * @param  sTitle        Title of the table's tab
   * @param  tblSource     Source table for this tab
   */
  public void addSourceTable(String sTitle, WATable tblSource) {
    // Reads the panel count before addPanel, so it equals the index the new table will get. One
    // link is created for each target that already exists. If no target has been added yet, none
    // are created here, and addTargetTable adds them later. Either way every source/target pair
    // ends up with exactly one link.
    int iSource=m_sldrSource.getPanelCount();
    int nTargets=m_sldrTarget.getPanelCount();
    for (int iTarget=0;iTarget<nTargets;iTarget++) {
      // Each link owns a fresh pairings model and a fresh selection model, created by cTableLink's
      // constructor.
      m_alTableLinks.add(new cTableLink(iSource,iTarget));
    }
    tblSource.getSelectionModel().addListSelectionListener(m_lsnrSourceTableRowSelection);
    // Autoscrolling is turned off so that a drag from the table does not scroll it under the
    // rubberband line and move the row the line starts from.
    tblSource.setAutoscrolls(false);
    m_sldrSource.addPanel(sTitle,initializeTable(tblSource));
  }

  /**
   * Adds a target table to the pairing panel.
   * <p>
   * The order in which target tables are added determines their
   * panel ordering in the slider pane.  The first table added
   * displays in the first panel.
   *
   * @param  sTitle        Title of the table's tab
   * @param  tblTarget     Target table for this tab
   */
  public void addTargetTable(String sTitle, WATable tblTarget) {
    // Mirrors addSourceTable. The new target index is the current panel count, and one link is
    // added for each existing source.
    int iTarget=m_sldrTarget.getPanelCount();
    int nSources=m_sldrSource.getPanelCount();
    for (int iSource=0;iSource<nSources;iSource++) {
      m_alTableLinks.add(new cTableLink(iSource,iTarget));
    }
    tblTarget.getSelectionModel().addListSelectionListener(m_lsnrTargetTableRowSelection);
    tblTarget.setAutoscrolls(false);
    m_sldrTarget.addPanel(sTitle,initializeTable(tblTarget));
  }

  /**
   * Returns the number of source tables currently managed by the
   * pairings panel.
   *
   * @return             Number of source tables
   */
  public int getSourceTablesCount() {
    return m_sldrSource.getPanelCount();
  }

  /**
   * Returns the number of target tables currently managed by the
   * pairings panel.
   *
   * @return             Number of target tables
   */
  public int getTargetTablesCount() {
    return m_sldrTarget.getPanelCount();
  }

  /**
   * Returns the index of table that is currently the source of a
   * set of pairings.
   *
   * @return                Index of the current source table
   *                        (-1 if none)
   *
   * @see                   setSourceTableIndex
   */
  public int getSourceTableIndex() {
    return m_iSourceTable;
  }

  /**
   * Sets the index of the current source table.
   *
   * @param  iSourceTable   Index of the new source table
   *
   * @see                   getSourceTableIndex
   */
  public void setSourceTableIndex(int iSourceTable) {
    m_sldrSource.setSelectedIndex(iSourceTable);
  }

  /**
   * Returns the source table that is currently the source of a
   * set of pairings.
   *
   * @return                The current source table (or null if none)
   */
  public WATable getSourceTable() {
    return m_tblSource;
  }

  /**
   * Returns the source table at a particular index.
   *
   * @param  iSourceTable   Index of the source table
   *
   * @return                The requested source table
   */
  public WATable getSourceTable(int iSourceTable) {
    JScrollPane scrSource=(JScrollPane)m_sldrSource.getPanelAt(iSourceTable);
    return (WATable)scrSource.getViewport().getView();
  }

  /**
   * Returns the index of the table that is currently the
   * target of a set of pairings.
   *
   * @return                Index of the current target table
   *                        (-1 if none)
   *
   * @see                   setTargetTableIndex
   */
  public int getTargetTableIndex() {
    return m_iTargetTable;
  }

  /**
   * Sets the index of the current target table.
   *
   * @param  iTargetTable   Index of the new target table
   *
   * @see                   getTargetTableIndex
   */
  public void setTargetTableIndex(int iTargetTable) {
    m_sldrTarget.setSelectedIndex(iTargetTable);
  }

  /**
   * Returns the target table that is currently the target of a
   * set of pairings.
   *
   * @return                Current target table
   *                        (null if none)
   */
  public WATable getTargetTable() {
    return m_tblTarget;
  }

  /**
   * Returns the target table at a particular index.
   *
   * @param  iTargetTable   Index of the target table
   *
   * @return                The requested target table
   */
  public WATable getTargetTable(int iTargetTable) {
    JScrollPane scrTarget=(JScrollPane)m_sldrTarget.getPanelAt(iTargetTable);
    return (WATable)scrTarget.getViewport().getView();
  }

  /**
   * Removes a source table from the pairings panel.
   * <p>
   * This method also removes the table links (and thus the pairings)
   * between this source table and the pairing panel's target tables.
   * <p>
   * This method does not automatically refresh the display:
   * you have to do that yourself.
   *
   * @param  iSource      Index of the source table to remove
   *
   * @see                 removeAllTables
   */
  public void removeSourceTable(int iSource) {
    JScrollPane scrSource=(JScrollPane)m_sldrSource.getPanelAt(iSource);
    WATable tblSource=(WATable)scrSource.getViewport().getView();
    // Listeners are removed before the panel goes away, so a removed table no longer relays out or
    // repaints the pairing lines.
    removeTableListeners(scrSource,tblSource);
    tblSource.getSelectionModel().removeListSelectionListener(m_lsnrSourceTableRowSelection);
    // The slider panel is removed before the links. The target count read next does not depend on
    // the source panel, so the loop still visits every target of the removed source.
    m_sldrSource.removePanelAt(iSource);
    int nTargets=m_sldrTarget.getPanelCount();
    for (int iTarget=0;iTarget<nTargets;iTarget++) {
      int iLink=indexOfTableLink(iSource,iTarget);
      m_alTableLinks.remove(iLink);
    }
    for (int iLink=0;iLink<m_alTableLinks.size();iLink++) {
      cTableLink link=(cTableLink)m_alTableLinks.get(iLink);
      if (link.m_iSource>iSource) link.m_iSource--;
    }
  }

  /**
   * Removes a target table from the pairings panel.
   * <p>
   * This method also removes the table links (and thus the pairings)
   * between this target table and the pairing panel's source tables.
   * <p>
   * This method does not automatically refresh the display:
   * you have to do that yourself.
   *
   * @param  iTarget      Index of the target table to remove
   *
   * @see                 removeAllTables
   */
  public void removeTargetTable(int iTarget) {
    JScrollPane scrTarget=(JScrollPane)m_sldrTarget.getPanelAt(iTarget);
    WATable tblTarget=(WATable)scrTarget.getViewport().getView();
    removeTableListeners(scrTarget,tblTarget);
    tblTarget.getSelectionModel().removeListSelectionListener(m_lsnrTargetTableRowSelection);
    m_sldrTarget.removePanelAt(iTarget);
    int nSources=m_sldrSource.getPanelCount();
    for (int iSource=0;iSource<nSources;iSource++) {
      int iLink=indexOfTableLink(iSource,iTarget);
      m_alTableLinks.remove(iLink);
    }
    for (int iLink=0;iLink<m_alTableLinks.size();iLink++) {
      cTableLink link=(cTableLink)m_alTableLinks.get(iLink);
      if (link.m_iTarget>iTarget) link.m_iTarget--;
    }
  }

  /**
   * Removes all source and target tables from the pairings panel.
   * <p>
   * This method does not automatically refresh the display:
   * you have to do that yourself.
   *
   * @see                   removeSourceTable
   */
  public void removeAllTables() {
    m_sldrSource.removeAllPanels();
    m_sldrTarget.removeAllPanels();
    m_alTableLinks.clear();
  }

  /**
   * Removes listeners from the various components contained by a tab.
   *
   * @param  scr          Scroll pane of the table
   * @param  tbl          Table
   */
  protected void removeTableListeners(JScrollPane scr, WATable tbl) {
    // This must stay symmetric with initializeTable. Every listener added there is removed here,
    // except the drag gesture recognizer and the drop target.
    scr.getVerticalScrollBar().removeAdjustmentListener(m_lsnrScrollAdjustment);
    tbl.getModel().removeTableModelListener(m_lsnrTableModel);
    tbl.getRowSorter().removeRowSorterListener((RowSorterListener) m_lsnrTableModel);
    tbl.removeMouseListener(m_lsnrTableMouse);
  }

  /**
   * Initializes a table.  This method attaches listeners to different
   * components contained by a table and returns its scroll pane.
   *
   * @param  tbl          Table to initialize
   *
   * @return              The new scroll pane
   */
  protected JScrollPane initializeTable(WATable tbl) {
    // Listens both to the model and to the sorter. A sort only changes the view order, yet the
    // lines must follow the rows to their new positions.
    tbl.getModel().addTableModelListener(m_lsnrTableModel);
    tbl.getRowSorter().addRowSorterListener((RowSorterListener) m_lsnrTableModel);
    tbl.addMouseListener(m_lsnrTableMouse);
    // The recognizer reports drag gestures to m_lsnrDragGesture, which decides whether the drag
    // may start.
    DragSource.getDefaultDragSource().createDefaultDragGestureRecognizer(tbl,DnDConstants.ACTION_MOVE,m_lsnrDragGesture);
    createTableDropTarget(tbl);
    JScrollPane scr=new JScrollPane(tbl);  //Allow scrolling
    // Only the vertical scroll bar affects where rows appear relative to the lines panel, so only
    // it triggers a relayout.
    scr.getVerticalScrollBar().addAdjustmentListener(m_lsnrScrollAdjustment);
    scr.setAutoscrolls(false);  //No autoscrolling for tables in the slider
    return scr;
  }

  //=== Initialization Methods ===\\

  /**
   * Initializes the widget.
   */
  protected void initialize() {
    //Load the default colors using the current look-and-feel's defaults.
    setBackground(UIManager.getColor("control"));
    m_clrLines         =UIManager.getColor("controlText");
    m_clrSelectedLines =UIManager.getColor("textHighlight");

    //Brighten the selection color until its brightness differs enough
    //from the lines color to ensure a strong contrast.
    float[] hsbLines        =Color.RGBtoHSB(m_clrLines.getRed(),
                                            m_clrLines.getGreen(),
                                            m_clrLines.getBlue(),
                                            null);
    float[] hsbSelectedLines=Color.RGBtoHSB(m_clrSelectedLines.getRed(),
                                            m_clrSelectedLines.getGreen(),
                                            m_clrSelectedLines.getBlue(),
                                            null);
    // Raises the selected colour's brightness until it differs from the plain line colour by at
    // least 0.6 on the 0..1 HSB scale, so selected lines stay distinguishable. For example, black
    // lines (brightness 0) need a selection colour with brightness of at least 0.6.
    while (Math.abs(hsbLines[2]-hsbSelectedLines[2])<0.6 ) {
      Color clr=m_clrSelectedLines.brighter();
      // brighter() stops changing a colour once its components can grow no further. Without this
      // check the loop would never end when the 0.6 gap cannot be reached.
      if (clr.equals(m_clrSelectedLines)) break;  //To prevent infinite loops
      m_clrSelectedLines=clr;
      // Reuses hsbSelectedLines as the output array, so the loop condition sees the new brightness
      // on the next test.
      Color.RGBtoHSB(m_clrSelectedLines.getRed(),
                     m_clrSelectedLines.getGreen(),
                     m_clrSelectedLines.getBlue(),
                     hsbSelectedLines);
    }
    
    //Create the sub-widgets.
    m_pnlPairingLines=new cPairingLinesPanel();
    m_sldrSource     =new WsSliderPane();
    m_sldrTarget     =new WsSliderPane();

    m_sldrSource.addChangeListener(createSourceChangeListener());
    m_sldrTarget.addChangeListener(createTargetChangeListener());

    //Create the listeners.
    m_lsnrScrollAdjustment       =createScrollAdjustmentListener();
    m_lsnrTableModel             =createTableModelListener();
    m_lsnrTableMouse             =createTableMouseListener();
    m_lsnrDragSource             =createTableDragSourceListener();
    m_lsnrDropTarget             =createTableDropTargetListener();
    m_lsnrSourceTableRowSelection=createSourceTableRowSelectionListener();
    m_lsnrTargetTableRowSelection=createTargetTableRowSelectionListener();
    m_lsnrPairingSelection       =createPairingSelectionListener();
    m_lsnrDragGesture            =createTableDragGestureListener();

    //Used for table links.
    m_alTableLinks    =new ArrayList();
    // -1 means "no table selected". Layout, painting and the slider change listeners skip their
    // model work until both indices are valid.
    m_iSourceTable=m_iTargetTable=-1;
  }

  /**
   * Layouts the pairings panel widgets.
   */
  protected void layoutWidgets() {
    m_sldrTarget     .setMinimumSize(new Dimension(0,100));
    m_pnlPairingLines.setMinimumSize(new Dimension(0,100));
    m_sldrSource     .setMinimumSize(new Dimension(0,100));
    m_sldrTarget     .setPreferredSize(new Dimension(200,100));
    m_pnlPairingLines.setPreferredSize(new Dimension(100,100));
    m_sldrSource     .setPreferredSize(new Dimension(200,100));

    m_splInner=new JSplitPane  (JSplitPane.HORIZONTAL_SPLIT,m_sldrSource        ,m_pnlPairingLines);
    m_splOuter=new JSplitPane  (JSplitPane.HORIZONTAL_SPLIT,m_splInner          ,m_sldrTarget);
    // The outer divider gives 60% of the width to the source and lines panes and 40% to the target
    // pane. The inner divider gives two thirds of that 60% to the source. For a width of 1000 this
    // is about 400 for the source, 200 for the lines and 400 for the target, before the dividers
    // are subtracted.
    m_splOuter.setDividerLocation(0.6);
    m_splInner.setDividerLocation(0.6667);

    // The resize weights match the divider ratios, so extra width is shared in the same 40/20/40
    // proportion and the lines panel keeps its relative size.
    m_splOuter.setResizeWeight(0.6);
    m_splInner.setResizeWeight(0.6667);

    m_splInner.setBorder(null);
    m_splOuter.setBorder(new cMultiPanelSplitPaneBorder
                             (UIManager.getColor("controlLtHighlight"),
                              UIManager.getColor("controlDkShadow"   )));
    // The outer border paints lines based on the bounds of the inner split pane's children. Moving
    // the inner divider shifts those bounds without repainting the outer pane, so the repaint is
    // forced here.
    m_splInner.addPropertyChangeListener(JSplitPane.DIVIDER_LOCATION_PROPERTY,
                                         new PropertyChangeListener() {
                                           public void propertyChange(PropertyChangeEvent e) {
                                             m_splOuter.repaint();
                                           }
                                         });

    setLayout(new BorderLayout());
    add(m_splOuter,BorderLayout.CENTER);
  }

  //=== Listener Factories ===\\

  /**
   * Creates a pairings model (concrete model class).
   */
  protected static WsObjectListModel createPairingsModel() {
    return new WsDefaultObjectListModel();
  }

  /**
   * Creates a selection model (concrete model class).
   */
  protected static WsObjectsSelectionModel createSelectionModel() {
    WsObjectsSelectionModel mdlSelection=new WsDefaultObjectsSelectionModel();
    // selectPairings relies on single selection to stop after the first line
    // hit.
    mdlSelection.setSelectionMode(WsObjectsSelectionModel.SINGLE_SELECTION);
    return mdlSelection;
  }

  /**
   * Creates a scrollbar adjustment listener (concrete listener class).
   */
  protected AdjustmentListener createScrollAdjustmentListener() {
    return new cScrollAdjustmentListener();
  }

  /**
   * Creates a table model listener (concrete listener class).
   */
  protected TableModelListener createTableModelListener() {
    return new cTableModelListener();
  }

  /**
   * Creates a mouse listener for the different tables (concrete listener class).
   */
  protected MouseListener createTableMouseListener() {
    return new cTableMouseListener();
  }

  /**
   * Creates a change listener for the sources slider pane (concrete listener class).
   */
  protected ChangeListener createSourceChangeListener() {
    return new cSourceChangeListener();
  }

  /**
   * Creates a change listener for the targets slider pane (concrete listener class).
   */
  protected ChangeListener createTargetChangeListener() {
    return new cTargetChangeListener();
  }

  /**
   * Creates a source table row selection listener (concrete listener class).
   */
  protected ListSelectionListener createSourceTableRowSelectionListener() {
    return new cTableRowSelectionListener(true);
  }

  /**
   * Creates a target table row selection listener (concrete listener class).
   */
  protected ListSelectionListener createTargetTableRowSelectionListener() {
    return new cTableRowSelectionListener(false);
  }

  /**
   * Creates a pairings selection listener (concrete listener class).
   */
  protected WsObjectSelectionListener createPairingSelectionListener() {
    return new cPairingSelectionListener();
  }

  /**
   * Creates a listener for starting a drag from a table (concrete listener class).
   */
  protected DragGestureListener createTableDragGestureListener() {
    return new cTableDragGestureListener();
  }

  /**
   * Creates a listener for dragging from a table (concrete listener class).
   */
  protected DragSourceListener createTableDragSourceListener() {
    return new cTableDragSourceListener();
  }

  /**
   * Creates a listener for dropping over a table (concrete listener class).
   */
  protected DropTargetListener createTableDropTargetListener() {
    return new cTableDropTargetListener();
  }

  /**
   * Creates an inactive drop target on a table.
   */
  protected void createTableDropTarget(WATable tbl) {
    DropTarget target=new DropTarget(tbl,m_lsnrDropTarget);
    // Inactive drop targets let ordinary mouse moves over a table pass without DnD feedback. The
    // drag gesture listener activates the target only for the table on the other side of a drag.
    target.setActive(false);  //Will set active by listeners
    target.setDefaultActions(DnDConstants.ACTION_MOVE);
  }

  //=== Color Accessors ===\\

  /**
   * Sets the pairings lines color.
   *
   * @param  clrLines      New pairings lines color
   *
   * @see                  getLinesColor
   */
  public void setLinesColor(Color clrLines) {
    // Compares by reference, so an equal but distinct Color object still triggers a repaint.
    if (clrLines != m_clrLines) {
      m_clrLines=clrLines;
      m_pnlPairingLines.repaint();
    }
  }

  /**
   * Returns the pairings lines color.
   *
   * @return               Pairings lines color
   *
   * @see                  setLinesColor
   */
  public Color getLinesColor() {
    return m_clrLines;
  }

  /**
   * Sets the pairings lines color when selected.
   *
   * @param  clrSelectedLines      New pairings lines color
   *
   * @see                          getSelectedLinesColor
   */
  public void setSelectedLinesColor(Color clrSelectedLines) {
    if (clrSelectedLines != m_clrSelectedLines) {
      m_clrSelectedLines=clrSelectedLines;
      m_pnlPairingLines.repaint();
    }
  }

  /**
   * Returns the pairings lines color when selected.
   *
   * @return               Pairings lines color
   *
   * @see                  setSelectedLinesColor
   */
  public Color getSelectedLinesColor() {
    return m_clrSelectedLines;
  }

  //=== Arrow Accessors ===\\

  /**
   * Sets the arrow-head size of the pairing lines.
   *
   * @param  cxArrowHeadSize  New pairing lines arrow head size.
   *
   * @see                     getArrowHeadSize
   */
  public void setArrowHeadSize(int cxArrowHeadSize) {
    if (cxArrowHeadSize != m_cxArrowHeadSize) {
      m_cxArrowHeadSize=cxArrowHeadSize;
      // The arrow size changes every line's geometry and hit polygon, so the lines are laid out
      // again before repainting.
      m_pnlPairingLines.layoutPairings();
      m_pnlPairingLines.repaint();
    }
  }

  /**
   * Returns the arrow head size of the pairing lines.
   *
   * @return               The pairing lines arrow head size.
   *
   * @see                  setArrowHeadSize
   */
  public int getArrowHeadSize() {
    return m_cxArrowHeadSize;
  }

  /**
   * Sets the shaft length of the pairing lines.
   *
   * @param  cxShaftLength  New pairing lines shaft length.
   *
   * @see                  getShaftLength
   */
  public void setShaftLength(int cxShaftLength) {
    if (cxShaftLength != m_cxShaftLength) {
      m_cxShaftLength=cxShaftLength;
      m_pnlPairingLines.layoutPairings();
      m_pnlPairingLines.repaint();
    }
  }

  /**
   * Returns the shaft length of the pairing lines.
   *
   * @return               The pairing lines shaft length.
   *
   * @see                  setShaftLength
   */
  public int getShaftLength() {
    return m_cxShaftLength;
  }

  //=== Selection Modifiers ===\\

  /**
   * Returns whether auto-selection is enabled.
   *
   * @return              Set if row selections select the corresponding pairings
   *
   * @see                 setAutoSelectEnabled
   */
  public boolean isAutoSelectEnabled() {
    return m_bAutoSelect;
  }

  /**
   * Sets auto-selection enabled/disabled.  If disabled, row selections
   * do not cause pairing selections.
   *
   * @param  bAutoSelect  Set to enable auto-selection
   *
   * @see                 isAutoSelectEnabled
   */
  public void setAutoSelectEnabled(boolean bAutoSelect) {
    m_bAutoSelect=bAutoSelect;
  }

  /**
   * Returns whether a drag is in process.
   *
   * @return              Set when dragging
   */
  public boolean isDragging() {
    return m_bDragging;
  }

  //=== Pairing Methods ===\\

  /**
   * Returns the index of the table link with a given source table
   * and a given target table.
   *
   * @param  iSourceTable     Index of the source table
   * @param  iTargetTable     Index of the target table
   *
   * @return Index of the corresponding table link (-1 if none)
   */
  protected int indexOfTableLink(int iSourceTable, int iTargetTable) {
    int nTableLinks=m_alTableLinks.size();
    for (int iTableLink=0;iTableLink<nTableLinks;iTableLink++) {
      cTableLink link=(cTableLink)m_alTableLinks.get(iTableLink);
      if (link.equals(iSourceTable,iTargetTable)) {
        return iTableLink;
      }
    }
    return -1;
  }

  /**
   * Returns the pairings model for a given source and target table.
   *
   * @param  iSourceTable     Index of the source table
   * @param  iTargetTable     Index of the target table
   *
   * @return                  Corresponding pairing model
   *
   * @see    setPairingsModel
   */
  public WsObjectListModel getPairingsModel(int iSourceTable, int iTargetTable) {
    int iTableLink=indexOfTableLink(iSourceTable,iTargetTable);
    return ((cTableLink)m_alTableLinks.get(iTableLink)).getPairingsModel();
  }

  /**
   * Sets the pairings model for a given source and target table.
   * <p>
   * This method replaces the current pairings model for these
   * source and target tables with a new model.
   *
   * @param  iSourceTable     Index of the source table
   * @param  iTargetTable     Index of the target table
   * @param  mdlPairings      New pairings model
   *
   * @see    getPairingsModel
   */
  public void setPairingsModel(int iSourceTable, int iTargetTable, WsObjectListModel mdlPairings) {
    int iTableLink=indexOfTableLink(iSourceTable,iTargetTable);
    ((cTableLink)m_alTableLinks.get(iTableLink)).setPairingsModel(mdlPairings);
    if (m_iSourceTable==iSourceTable && m_iTargetTable==iTargetTable) {
      setPairingsModelImpl(mdlPairings);
    }
  }

  /**
   * Returns the current pairings model.
   *
   * @return               Current pairing model
   *
   * @see    setPairingsModel
   */
  public WsObjectListModel getPairingsModel() {
    return m_mdlPairings;
  }

  /**
   * Sets the pairings model of the current source and target tables.
   * The current source and target tables are the ones selected in
   * the source and target slider panes.
   *
   * @param  mdlPairings      New pairings model
   *
   * @see                  getPairingsModel
   */
  public void setPairingsModel(WsObjectListModel mdlPairings) {
    setPairingsModel(m_iSourceTable,m_iTargetTable,mdlPairings);
  }

  /**
   * Makes a pairings model the current one and rebuilds the
   * pairing lines from it.
   *
   * @param  mdlPairings      New pairings model
   *
   * @see                     setPairingsModel
   */
  protected void setPairingsModelImpl(WsObjectListModel mdlPairings) {
    if (m_mdlPairings!=null) {
      m_mdlPairings.removeObjectListModelListener(m_pnlPairingLines);
    }
    m_mdlPairings=mdlPairings;
    m_pnlPairingLines.modelChanged();
    if (m_mdlPairings!=null) {
      m_mdlPairings.addObjectListModelListener(m_pnlPairingLines);
    }
  }

  /**
   * Returns the selection model for a given source and target table.
   *
   * @param  iSourceTable     Index of the source table
   * @param  iTargetTable     Index of the target table
   *
   * @return                  Corresponding selection model
   *
   * @see    setSelectionModel
   */
  public WsObjectsSelectionModel getSelectionModel(int iSourceTable, int iTargetTable) {
    int iTableLink=indexOfTableLink(iSourceTable,iTargetTable);
    return ((cTableLink)m_alTableLinks.get(iTableLink)).getSelectionModel();
  }

  /**
   * Sets the selection model for a given source and target table.
   * <p>
   * This method replaces the current selection model for these
   * source and target tables with a new model.
   *
   * @param  iSourceTable     Index of the source table
   * @param  iTargetTable     Index of the target table
   * @param  mdlSelection     New selection model
   *
   * @see    getSelectionModel
   */
  public void setSelectionModel(int iSourceTable, int iTargetTable, WsObjectsSelectionModel mdlSelection) {
    int iTableLink=indexOfTableLink(iSourceTable,iTargetTable);
    ((cTableLink)m_alTableLinks.get(iTableLink)).setSelectionModel(mdlSelection);
    if (m_iSourceTable==iSourceTable && m_iTargetTable==iTargetTable) {
      setSelectionModelImpl(mdlSelection);
    }
  }

  /**
   * Returns the current pairings selection model.
   *
   * @return               Current selection model
   *
   * @see    setSelectionModel
   */
  public WsObjectsSelectionModel getSelectionModel() {
    return m_mdlSelection;
  }

  /**
   * Sets the selection model of the current source and target tables.
   *
   * @param  mdlSelection     New selection model
   *
   * @see                  getSelectionModel
   */
  public void setSelectionModel(WsObjectsSelectionModel mdlSelection) {
    setSelectionModel(m_iSourceTable,m_iTargetTable,mdlSelection);
  }

  /**
   * Makes a selection model the current one and repaints the
   * pairing lines.
   *
   * @param  mdlSelection     New selection model
   *
   * @see                     setSelectionModel
   */
  protected void setSelectionModelImpl(WsObjectsSelectionModel mdlSelection) {
    if (m_mdlSelection!=null) {
      m_mdlSelection.removeObjectSelectionListener(m_pnlPairingLines);
      m_mdlSelection.removeObjectSelectionListener(m_lsnrPairingSelection);
    }
    m_mdlSelection=mdlSelection;
    m_pnlPairingLines.repaint();
    if (m_mdlSelection!=null) {
      m_mdlSelection.addObjectSelectionListener(m_pnlPairingLines);
      m_mdlSelection.addObjectSelectionListener(m_lsnrPairingSelection);
    }
  }

  //=== Popup Menu Modifiers ===\\

  /**
   * Sets the popup menu request listener.  This listener fires when the
   * user right-clicks on a table or a pairing line.
   *
   * @param  lsnrPopupMenuRequest  The new listener
   *
   * @see                          getPopupMenuRequestListener
   */
  public void setPopupMenuRequestListener(WsPopupMenuRequestListener lsnrPopupMenuRequest) {
    m_lsnrPopupMenuRequest=lsnrPopupMenuRequest;
  }

  /**
   * Returns the popup menu request listener.
   *
   * @return   The popup menu request listener
   *
   * @see      setPopupMenuRequestListener
   */
  public WsPopupMenuRequestListener getPopupMenuRequestListener() {
    return m_lsnrPopupMenuRequest;
  }

  /**
   * Fires a popup menu request event.
   */
  protected void firePopupMenuRequestEvent(MouseEvent e) {
    if (m_lsnrPopupMenuRequest!=null) {
      m_lsnrPopupMenuRequest.popupMenuRequested(e);
    }
  }

  //=== Drag and Drop Modifiers ===\\

  /**
   * Sets whether dragging from the target table is allowed.
   *
   * @param  bDraggingFromTargetTableEnabled
   *                        Set to enable drag from target table
   *
   * @see                   isDraggingFromTargetTableEnabled
   */
  public void setDraggingFromTargetTableEnabled(boolean bDraggingFromTargetTableEnabled) {
    m_bDraggingFromTargetTableEnabled=bDraggingFromTargetTableEnabled;
  }

  /**
   * Returns whether dragging from the target table is allowed.
   *
   * @return                Set if drag from target table enabled
   *
   * @see                   setDraggingFromTargetTableEnabled
   */
  public boolean isDraggingFromTargetTableEnabled() {
    return m_bDraggingFromTargetTableEnabled;
  }

  /**
   * Sets whether dragging from the source table is allowed.
   *
   * @param  bDraggingFromSourceTableEnabled
   *                        Set to enable drag from source table
   *
   * @see                   isDraggingFromSourceTableEnabled
   */
  public void setDraggingFromSourceTableEnabled(boolean bDraggingFromSourceTableEnabled) {
    m_bDraggingFromSourceTableEnabled=bDraggingFromSourceTableEnabled;
  }

  /**
   * Returns whether dragging from the source table is allowed.
   *
   * @return                Set if drag from source table enabled
   *
   * @see                   setDraggingFromSourceTableEnabled
   */
  public boolean isDraggingFromSourceTableEnabled() {
    return m_bDraggingFromSourceTableEnabled;
  }

  /**
   * Calculates the y-coordinate for a row's pairing line.
   *
   * @param  tbl                      Table containing the row
   * @param  pnl                      Panel for the pairing lines
   * @param  iRow                     Row index (in the table's model)
   * @param  yMin                     Min y value for the row
   * @param  yMax                     Max y value for the row
   *
   * @return                          Row's y-coordinate
   */
  protected int calculateRowY(WATable tbl, JPanel pnl, int iRow, int yMin, int yMax) {
    // iRow is a model index. It is converted to the current sorted view row before asking for its
    // cell bounds.
    int iViewRow=tbl.convertRowIndexToView(iRow);
    Rectangle rect=tbl.getCellRect(iViewRow,0,false);
    Point pt=new Point(0,rect.y);
    // The table sits inside a scroll pane inside a slider pane, a different branch of the
    // hierarchy from the lines panel. Going through screen coordinates maps the row's top into the
    // panel's coordinates, including the current scroll offset.
    SwingUtilities.convertPointToScreen(pt,tbl);
    SwingUtilities.convertPointFromScreen(pt,pnl);
    // Aims at the vertical middle of the row and clamps into [yMin, yMax], so rows scrolled out of
    // view pin their lines to the visible edge. For example, a row whose top maps to y=-30 with
    // height 16 gives y=-22, which is clamped to yMin, say 20.
    int y=pt.y+rect.height/2;
    return Math.min(Math.max(y,yMin),yMax);
  }

  /**
   * Adds a pairing between specified source and target rows with given
   * source and target tables.
   *
   * @param  iSourceTable   Index of the source table
   * @param  iSourceRow     Index of the source row
   * @param  iTargetTable   Index of the target table
   * @param  iTargetRow     Index of the target row
   *
   * @see    removePairing
   */
  public void addPairing(int iSourceTable, int iSourceRow, int iTargetTable, int iTargetRow){
    addPairing(iSourceTable,iTargetTable,new cPairing(iSourceRow,iTargetRow));
  }

  /**
   * Adds a pairing with given source and target tables
   * to the pairings model for these tables.
   *
   * @param  iSourceTable   Index of the source table
   * @param  iTargetTable   Index of the target table
   * @param  pairing        New pairing
   *
   * @see    removePairing
   */
  public void addPairing(int iSourceTable, int iTargetTable, cPairing pairing) {
    // Adds to the link's model even when those tables are not current. The lines panel only hears
    // about it when that model is the current one.
    getPairingsModel(iSourceTable,iTargetTable).add(pairing);
  }

  /**
   * Adds pairings with given source and target tables
   * to the pairings model for these tables.  See also
   * <code>addPairing</code>.
   *
   * @param  iSourceTable      Index of the source table
   * @param  iTargetTable      Index of the target table
   * @param  alPairings        List of pairings to add
   *
   * @see                      addPairing
   */
  public void addPairings(int iSourceTable, int iTargetTable, ArrayList alPairings) {
    WsObjectListModel mdl=getPairingsModel(iSourceTable,iTargetTable);
    int nPairings=alPairings.size();
    for (int iPairing=0;iPairing<nPairings;iPairing++) {
      mdl.add(alPairings.get(iPairing));
    }
  }
  
  /**
   * Returns true if a pairing exists between specified source and
   * target rows with given source and target tables.
   *
   * @param  iSourceTable   Index of the source table
   * @param  iSourceRow     Index of the source row
   * @param  iTargetTable   Index of the target table
   * @param  iTargetRow     Index of the target row
   *
   * @return                Set if pairing between the two specified rows
   */
  public boolean pairingExists(int iSourceTable, int iSourceRow, int iTargetTable, int iTargetRow) {
    return pairingExists(iSourceTable,iTargetTable,new cPairing(iSourceRow,iTargetRow));
  }

  /**
   * Returns true if a pairing exists between source and target rows
   * with given source and target tables.  This method checks for this
   * pairing only considering its source and target row indices.
   *
   * @param  iSourceTable Index of the source table
   * @param  iSourceRow   Index of the target table
   * @param  testee       Pair being tested
   *
   * @return              Set if pairing between the two specified rows
   */
  public boolean pairingExists(int iSourceTable, int iSourceRow, cPairing testee) {
    return getRealPairing(iSourceTable,iSourceRow,testee)!=null;
  }

  /**
   * Returns the current pairing with given source and target rows.
   *
   * @param  iSourceTable   Index of the source table
   * @param  iSourceRow     Index of the source row
   * @param  iTargetTable   Index of the target table
   * @param  iTargetRow     Index of the target row
   *
   * @return                Requested pairing, if it exists (otherwise null)
   */
  public cPairing getRealPairing(int iSourceTable, int iSourceRow, int iTargetTable, int iTargetRow) {
    return getRealPairing(iSourceTable,iTargetTable,new cPairing(iSourceRow,iTargetRow));
  }

  /**
   * Returns the current pairing between source and target rows.
   * This method checks for this pairing only considering its source
   * and target row indices.
   *
   * @param  iSourceTable Index of the source table
   * @param  iTargetTable Index of the target table
   * @param  testee       Pair being tested
   *
   * @return              Matching pairing, if it exists (otherwise null)
   */
  public cPairing getRealPairing(int iSourceTable, int iTargetTable, cPairing testee) {
    WsObjectListModel mdlPairings=getPairingsModel(iSourceTable,iTargetTable);
    int nPairings=mdlPairings.size();
    for (int iPairing=0;iPairing<nPairings;iPairing++) {
      cPairing tester=(cPairing)mdlPairings.get(iPairing);
      // Matches by row indices through cPairing.equals(cPairing). The instance returned is the one
      // stored in the model, which is the object the selection model and the pairing lines refer
      // to.
      if (tester.equals(testee)) {
        return tester;
      }
    }
    return null;
  }

  /**
   * Returns the number of pairings with given source and target tables
   * <p>
   * This method uses the pairings model for these tables.  You can also
   * use the current pairings model if these tables are current.
   * @param  iSourceTable  Index of the source table
   * @param  iTargetTable  Index of the target table
   *
   * @return               Number of row pairings
   */
  public int getPairingsCount(int iSourceTable, int iTargetTable) {
    return getPairingsModel(iSourceTable,iTargetTable).size();
  }

  /**
   * Returns an array of the pairings with given source and target tables.
   * <p>
   * This method uses the pairings model for these tables.  You can also
   * use the current pairings model if these tables are current.
   *
   * @param  iSourceTable  Index of the source table
   * @param  iTargetTable  Index of the target table
   */
  public ArrayList getPairings(int iSourceTable, int iTargetTable) {
    WsObjectListModel mdlPairings=getPairingsModel(iSourceTable,iTargetTable);
    int nPairings=mdlPairings.size();
    ArrayList alPairings=new ArrayList(nPairings);
    for (int iPairing=0;iPairing<nPairings;iPairing++) {
      alPairings.add(mdlPairings.get(iPairing));
    }
    return alPairings;
  }
  
  /**
   * Removes a pairing between given source and target rows with
   * given source and target tables.
   *
   * @param  iSourceTable   Index of the source table
   * @param  iSourceRow     Index of the source table's row
   * @param  iTargetTable   Index of the target table
   * @param  iTargetRow     Index of the target table's row
   *
   * @see    addPairing
   */
  public void removePairing(int iSourceTable, int iSourceRow, int iTargetTable, int iTargetRow){
    removePairing(iSourceTable,iTargetTable,new cPairing(iSourceRow,iTargetRow));
  }

  /**
   * Removes a pairing with given source and target tables
   * from the pairings model for these tables.  If these tables
   * are current, the pairing is deselected first.
   *
   * @param  iSourceTable     Index of the source table
   * @param  iTargetTable     Index of the target table
   * @param  pairing          Pairing to remove
   *
   * @see    addPairing
   */
  public void removePairing(int iSourceTable, int iTargetTable, cPairing pairing) {
    cPairing real=getRealPairing(iSourceTable,iTargetTable,pairing);
    if (m_iSourceTable==iSourceTable && m_iTargetTable==iTargetTable) {
      // Deselection happens while the pairing is still in the model. The selection listeners then
      // run with the pairing still present and its line still existing.
      if (m_mdlSelection.isObjectSelected(real)) {
        m_mdlSelection.deselectObject(real);
      }
    }
    getPairingsModel(iSourceTable,iTargetTable).remove(real);
  }

  /**
   * Removes all the pairings with given source and target tables.
   *
   * @param  iSourceTable      Index of the source table
   * @param  iTargetTable      Index of the target table
   *
   * @see    removePairing
   */
  public void removeAllPairings(int iSourceTable, int iTargetTable) {
    if (m_iSourceTable==iSourceTable && m_iTargetTable==iTargetTable) {
      // The selection is cleared only for the current tables. Other links' selection models are
      // not touched by this method.
      m_mdlSelection.deselectAllObjects();
    }
    getPairingsModel(iSourceTable,iTargetTable).removeAll();
  }

  /**
   * Adds a pairing between specified source and target rows
   * to the current pairings model.
   *
   * @param  iSource   Index of the source table row
   * @param  iTarget   Index of the target table row
   *
   * @see    removePairing
   */
  public void addPairing(int iSource, int iTarget){
    addPairing(new cPairing(iSource,iTarget));
  }

  /**
   * Adds a pairing to the current pairings model.
   *
   * @param  pairing           New pairing
   *
   * @see    removePairing
   */
  public void addPairing(cPairing pairing) {
    m_mdlPairings.add(pairing);
  }

  /**
   * Adds pairings between specified source and target row
   * indices to the current pairings model.  See also
   * <code>addPairing</code>.
   *
   * @param  alPairings        List of pairings to add
   *
   * @see                      addPairing
   */
  public void addPairings(ArrayList alPairings) {
    int nPairings=alPairings.size();
    for (int iPairing=0;iPairing<nPairings;iPairing++) {
      m_mdlPairings.add(alPairings.get(iPairing));
    }
  }

  /**
   * Returns true if a pairing exists between specified source and
   * target rows.  This method checks for this pairing only considering
   * its source and target row indices.
   *
   * @param  iSource      Index of the source row
   * @param  iTarget      Index of the target row
   *
   * @return              Set if pairing between the two specified rows
   */
  public boolean pairingExists(int iSource, int iTarget) {
    return pairingExists(new cPairing(iSource,iTarget));
  }

  /**
   * Returns true if a pairing exists between specified source and
   * target rows.  This method checks for this pairing only considering
   * its source and target row indices.
   *
   * @param  testee       Pair being tested
   *
   * @return              Set if pairing between the two specified rows
   */
  public boolean pairingExists(cPairing testee) {
    return getRealPairing(testee)!=null;
  }

  /**
   * Returns the current pairing between specified source and
   * target rows.  This method checks for this pairing only considering
   * its source and target row indices.
   *
   * @param  iSource      Index of the source row
   * @param  iTarget      Index of the target row
   *
   * @return              Matching pairing, if it exists (otherwise null)
   */
  public cPairing getRealPairing(int iSource, int iTarget) {
    return getRealPairing(new cPairing(iSource,iTarget));
  }

  /**
   * Returns the pairing of the current pairings model that has the
   * same source and target row indices as the object passed in.
   *
   * @param  testee       Pair being tested
   *
   * @return              Matching pairing, if it exists (otherwise null)
   */
  public cPairing getRealPairing(cPairing testee) {
    int nPairings=m_mdlPairings.size();
    for (int iPairing=0;iPairing<nPairings;iPairing++) {
      cPairing tester=(cPairing)m_mdlPairings.get(iPairing);
      if (tester.equals(testee)) {
        return tester;
      }
    }
    return null;
  }

  /**
   * Returns the number of pairings in the current pairings model
   *
   * @return               Number of row pairings
   */
  public int getPairingsCount() {
    // The current model is null until both a source and a target table have been selected, so the
    // count is 0 in that case.
    if (m_mdlPairings==null) return 0;
    return m_mdlPairings.size();
  }

  /**
   * Returns an array of pairings in the current pairings model.
   *
   * @return               Pairings in the current model
   */
  public ArrayList getPairings() {
    if (m_mdlPairings==null) return new ArrayList();
    int nPairings=m_mdlPairings.size();
    ArrayList alPairings=new ArrayList(nPairings);
    for (int iPairing=0;iPairing<nPairings;iPairing++) {
      alPairings.add(m_mdlPairings.get(iPairing));
    }
    return alPairings;
  }

  /**
   * Removes a pairing between specified source and target rows
   * from the current pairings model.
   *
   * @param  iSource   Index of the source table row
   * @param  iTarget   Index of the target table row
   *
   * @see    addPairing
   */
  public void removePairing(int iSource, int iTarget){
    removePairing(new cPairing(iSource,iTarget));
  }

  /**
   * Removes a pairing from the current pairings model,
   * deselecting it first.
   *
   * @param  pairing           Pairing to remove
   *
   * @see    addPairing
   */
  public void removePairing(cPairing pairing) {
    cPairing real=getRealPairing(pairing);
    // Uses the stored instance found by getRealPairing, because the selection model tracks that
    // object and not the temporary cPairing built by the callers.
    if (m_mdlSelection.isObjectSelected(real)) {
      m_mdlSelection.deselectObject(real);
    }
    m_mdlPairings.remove(real);
  }

  /**
   * Removes all the pairings from the current pairings model.
   *
   * @see    removePairing
   */
  public void removeAllPairings() {
    m_mdlSelection.deselectAllObjects();
    m_mdlPairings.removeAll();
  }

  /**
   * Returns whether the current pairing between specified source and
   * target rows is selected.
   *
   * @param  iSource      Index of the source row
   * @param  iTarget      Index of the target row
   *
   * @return              Set if the pairing exists and is selected
   */
  public boolean isPairingSelected(int iSource, int iTarget) {
    return isPairingSelected(new cPairing(iSource,iTarget));
  }

  /**
   * Returns whether the current pairing matching the object passed in
   * is selected.  This method checks for this pairing only considering
   * its source and target row indices.
   *
   * @param  pairing      Pair being tested
   *
   * @return              Set if the pairing exists and is selected
   */
  public boolean isPairingSelected(cPairing pairing) {
    if (m_mdlSelection==null) return false;
    // A pairing that is not in the current model is reported as unselected rather than being
    // looked up in the selection model.
    cPairing real=getRealPairing(pairing);
    if (real==null) return false;
    return m_mdlSelection.isObjectSelected(real);
  }

  /**
   * Selects the current pairing between specified source and
   * target rows.
   *
   * @param  iSource      Index of the source row
   * @param  iTarget      Index of the target row
   */
  public void selectPairing(int iSource, int iTarget) {
    selectPairing(new cPairing(iSource,iTarget));
  }

  /**
   * Selects the current pairing matching the object passed in.
   * This method checks for this pairing only considering its
   * source and target row indices.
   *
   * @param  pairing      Pairing to select
   */
  public void selectPairing(cPairing pairing) {
    cPairing real=getRealPairing(pairing);
    if (real!=null) {
      m_mdlSelection.selectObject(real);
    }
  }

  /**
   * Returns an array of the selected pairings in the current
   * selection model.
   *
   * @return               Array of the selected pairings
   */
  public ArrayList getSelectedPairings() {
    if (m_mdlSelection==null) return new ArrayList();
    return m_mdlSelection.getSelectedObjects();
  }

  /**
   * Deselects a pairing between source and target rows.
   * This method checks for this pairing only considering
   * its source and target row indices.
   *
   * @param  iSource      Index of the source row
   * @param  iTarget      Index of the target row
   */
  public void deselectPairing(int iSource, int iTarget) {
    deselectPairing(new cPairing(iSource,iTarget));
  }

  /**
   * Deselects the current pairing matching the object passed in.
   * This method checks for this pairing only considering its
   * source and target row indices.
   *
   * @param  pairing      Pairing to deselect
   */
  public void deselectPairing(cPairing pairing) {
    if (m_mdlSelection==null) return;
    cPairing real=getRealPairing(pairing);
    if (real!=null) {
      m_mdlSelection.deselectObject(real);
    }
  }

  /**
   * Deselects all selected pairings in the current selection model.
   */
  public void deselectAllPairings() {
    if (m_mdlSelection==null) return;
    m_mdlSelection.deselectAllObjects();
  }

  /**
   * Returns an array of pairings for a given row in the current
   * source (if bSource) or the current target table.
   *
   * @param  iRow                     Row index
   * @param  bSource                  Set to search for source rows
   *
   * @return Array of corresponding row pairings
   */
  public ArrayList findPairingsForRow(int iRow, boolean bSource) {
    return findPairingsForRow(m_iSourceTable,m_iTargetTable,iRow,bSource);
  }

  /**
   * Returns an array of pairings for a given row in the specified
   * source (if bSource) or the specified target table.
   *
   * @param  iSourceTable             Index of the source table
   * @param  iTargetTable             Index of the target table
   * @param  iRow                     Source or target row
   * @param  bSource                  Whether iRow is a source or target row
   *
   * @return Array of corresponding row pairings
   */
  public ArrayList findPairingsForRow(int iSourceTable, int iTargetTable, int iRow, boolean bSource) {
    int iTableLink=indexOfTableLink(iSourceTable,iTargetTable);
    WsObjectListModel mdlPairings=((cTableLink)m_alTableLinks.get(iTableLink)).getPairingsModel();
    ArrayList alPairings=new ArrayList();
    int nPairings=mdlPairings.size();
    for (int iPairing=0;iPairing<nPairings;iPairing++) {
      cPairing pairing=(cPairing)mdlPairings.get(iPairing);
      // bSource chooses which end of the pairing is compared against iRow. iRow is therefore a
      // model row index, the same space the pairings store.
      if (pairing.getValue(bSource)==iRow) {
        alPairings.add(pairing);
      }
    }
    return alPairings;
  }

  //=== Event Handlers ===\\

  /**
   * Adds a pairing event listener.  A cPairingEvent object
   * fires when the user adds a pairing by dragging and dropping
   * between the tables.
   *
   * @param l   The new pairing event listener
   *
   * @see removePairingEventListener
   */
  public void addPairingEventListener(iPairingEventListener l) {
    listenerList.add(iPairingEventListener.class,l);
  }
  
  /**
   * Removes a pairing event listener.
   *
   * @param l   The pairing event listener
   *
   * @see addPairingEventListener
   */
  public void removePairingEventListener(iPairingEventListener l) {
    listenerList.remove(iPairingEventListener.class,l);
  }
  
  /**
   * Notifies all pairing event listeners that a pairing was added.
   */
  protected void firePairingAddedEvent(cPairing pairing) {
    Object[] alListeners=listenerList.getListenerList();
                                       //Event argument (created on-the-fly).
    cPairingEvent e            =null;
    // listenerList stores pairs of (class, listener), so the loop steps by 2 and reads the
    // listener at index+1. It walks from the end, so the most recently added listener is notified
    // first.
    for (int iListener=alListeners.length-2;iListener>=0;iListener-=2) {
      if (alListeners[iListener]==iPairingEventListener.class) {
        // The event is built lazily, only once a matching listener is found, and that single
        // instance is shared by all listeners.
        if (e==null) {
          e=new cPairingEvent(this,cPairingEvent.PAIRING_ADDED,pairing);
        }
        ((iPairingEventListener)alListeners[iListener+1]).pairingAdded(e);
      }
    }
  }

  /**
   * Notifies all pairing event listeners that a pairing was removed.
   */
  protected void firePairingRemovedEvent(cPairing pairing) {
    Object[] alListeners=listenerList.getListenerList();
                                        //Event argument (created on-the-fly).
    cPairingEvent e            =null;
    for (int iListener=alListeners.length-2;iListener>=0;iListener-=2) {
      if (alListeners[iListener]==iPairingEventListener.class) {
        if (e==null) {
          e=new cPairingEvent(this,cPairingEvent.PAIRING_REMOVED,pairing);
        }
        ((iPairingEventListener)alListeners[iListener+1]).pairingRemoved(e);
      }
    }
  }

  /**
   * Adds a table selection listener.  A cTableSelectionEvent object
   * fires when the selected source or target table changes.
   *
   * @param l   The new table selection listener
   *
   * @see removeTableSelectionListener
   */
  public void addTableSelectionListener(iTableSelectionListener l) {
    listenerList.add(iTableSelectionListener.class,l);
  }
  
  /**
   * Removes a table selection listener.
   *
   * @param l   The table selection listener
   *
   * @see addTableSelectionListener
   */
  public void removeTableSelectionListener(iTableSelectionListener l) {
    listenerList.remove(iTableSelectionListener.class,l);
  }
  
  /**
   * Notifies all table selection listeners that a table was selected.
   */
  protected void fireTableSelectionEvent(boolean bSourceTable) {
    // Same pair layout and back-to-front order as firePairingAddedEvent.
    Object[] alListeners=listenerList.getListenerList();
                                        //Event argument (created on-the-fly).
    cTableSelectionEvent e        =null;
    for (int iListener=alListeners.length-2;iListener>=0;iListener-=2) {
      if (alListeners[iListener]==iTableSelectionListener.class) {
        if (e==null) {
          e=new cTableSelectionEvent(this,bSourceTable);
        }
        ((iTableSelectionListener)alListeners[iListener+1]).tableSelected(e);
      }
    }
  }

  //=== Inner Classes ===\\

  /**
   * Class for managing the pairings and selection models of a pair
   * of source and target tables.
   */
  protected static class cTableLink {

    //=== Members ==\\
    
    //Ordered pair of source and target tables describing the link.
    protected int                 m_iSource;  //Index of the source table
    /**
     * These are slider panel indices. indexOfTableLink finds a link by comparing them, so the pair
     * (source, target) identifies at most one link.
     */
    protected int                 m_iTarget;  //Index of the target table
    
    //Pairings model for this link.
    protected WsObjectListModel      m_mdlPairings;
    
    //Selection model for this link.
    protected WsObjectsSelectionModel m_mdlSelection;

    //=== Construction Methods ===\\
    
    /**
     * Constructs a table link.
     *
     * @param  iSource                Source (pair) table
     * @param  iTarget                Target (pair) table
     */
    public cTableLink(int iSource, int iTarget) {
      super();
      m_iSource  =iSource;
      m_iTarget  =iTarget;
      m_mdlPairings=createPairingsModel();
      m_mdlSelection=createSelectionModel();
    }

    //=== Query Method ===\\

    /**
     * Returns whether a table link has a given pair of source
     * and target indices.
     *
     * @param  iSource                Source (pair) table
     * @param  iTarget                Target (pair) table
     */
    public boolean equals(int iSource, int iTarget) {
      // An overload taking two ints, not Object.equals. It is used only by indexOfTableLink.
      return m_iSource==iSource && m_iTarget==iTarget;
    }

    //=== Accessors ===\\
    
    /**
     * Returns the pairings model.
     */
    public WsObjectListModel getPairingsModel() {
      return m_mdlPairings;
    }

    /**
     * Sets the pairings model.
     */
    public void setPairingsModel(WsObjectListModel mdlPairings) {
      m_mdlPairings=mdlPairings;
    }

    /**
     * Returns the selection model.
     */
    public WsObjectsSelectionModel getSelectionModel() {
      return m_mdlSelection;
    }

    /**
     * Sets the selection model.
     */
    public void setSelectionModel(WsObjectsSelectionModel mdlSelection) {
      m_mdlSelection=mdlSelection;
    }

  }   //End inner-class cTableLink

  /**
   * Pairing class, which is just a pair of source and target row indices.
   */
  public class cPairing {
    
    //=== Members ==\\
    
    //Ordered pair of source and target rows making up the pairing.
    protected int               m_iSource;  //Index of the source row
    /**
     * Row indices in the tables' model order, not the sorted view order. Callers convert them with
     * convertRowIndexToView before touching the table selection.
     */
    protected int               m_iTarget;  //Index of the target row
    
    //=== Construction Methods ===\\
    
    /**
     * Constructs a pairing with given source and target
     * row indices.
     *
     * @param  iSource                Source (pair) row index
     * @param  iTarget                Target (pair) row index
     */
    public cPairing(int iSource, int iTarget) {
      super();
      m_iSource=iSource;
      m_iTarget=iTarget;
    }

    //=== Accessors ===\\
    
    /**
     * Returns whether this pairing has the same source and target
     * row indices as another pairing.
     *
     * @param  other              Pairing being tested
     */
    public boolean equals(cPairing other) {
      // This overloads Object.equals instead of overriding it. Only lookups that call it with a
      // cPairing argument, such as getRealPairing and getPairingLine, compare by row indices.
      return m_iSource==other.m_iSource && m_iTarget==other.m_iTarget;
    }

    /**
     * Returns this pairing's display string.
     */
    public String toString() {
      return "cPairing("+m_iSource+","+m_iTarget+")";
    }

    /**
     * Returns the source row index.
     */
    public int getSource() {
      return m_iSource;
    }

    /**
     * Sets the source row index.
     */
    public void setSource(int iSource) {
      m_iSource=iSource;
    }

    /**
     * Returns the target row index.
     */
    public int getTarget() {
      return m_iTarget;
    }

    /**
     * Sets the target row index.
     */
    public void setTarget(int iTarget) {
      m_iTarget=iTarget;
    }

    /**
     * Returns the source or the target row index.
     *
     * @param  bSource            Set if getting the source value
     *
     * @return                    Source or target row index
     */
    public int getValue(boolean bSource) {
      return bSource?m_iSource:m_iTarget;
    }

    }   //End inner-class cPairing

  /**
   * Event class for pairings being added or removed by
   * the user's manipulations.
   */
  public class cPairingEvent extends AWTEvent {

    //=== Constants ===\\

    private static final long serialVersionUID=1L;
    
    //A pairing was just added.   
    public static final int   PAIRING_ADDED  =1;
    
    //A pairing was just removed.   
    public static final int   PAIRING_REMOVED=2;
    
    //=== Members ==\\

    //Pairing that was added or removed.
    protected cPairing        m_pairing;
    
    //=== Construction Methods ===\\
    
    /**
     * Constructs an event with specified ID for a given table panel.
     *
     * @param  src              Source of the event
     * @param  iEvent           ID for the new event
     * @param  pairing          Pairing that was added or removed
     */
    public cPairingEvent(WsTablePairingsPanel src, int iEvent, cPairing pairing) {
      super(src,iEvent);
      m_pairing=pairing;
    }

    /**
     * Returns the pairing that was added or removed.
     */
    public cPairing getPairing() {
      return m_pairing;
    }

    }   //End inner-class cPairingEvent

  /**
   * Event class for the source and target tables changing.
   */
  public class cTableSelectionEvent extends AWTEvent {

    //=== Constants ===\\

    private static final long serialVersionUID=1L;
    
    //A table was just selected.   
    public static final int   TABLE_SELECTED=1;
    
    //=== Members ==\\

    //Set if the source table was selected
    protected boolean         m_bSourceTable;
    
    //=== Construction Methods ===\\
    
    /**
     * Constructs a table selection event for a given table panel.
     *
     * @param  src              Source of the event
     * @param  bSourceTable     Set if the source table was selected
     */
    public cTableSelectionEvent(WsTablePairingsPanel src, boolean bSourceTable) {
      super(src,TABLE_SELECTED);
      m_bSourceTable=bSourceTable;
    }

    //=== Accessor ===\\

    /**
     * Returns whether the source table was selected.
     *
     * @return                   Set if the source table was selected
     */
    public boolean isSourceTable() {
      return m_bSourceTable;
    }

    }   //End inner-class cTableSelectionEvent

  /**
   * Listener class for tracking the source table selected within
   * the sources slider pane.
   */
  protected class cSourceChangeListener implements ChangeListener {

    //=== Events ===\\

    /**
     * Updates the current source table and models when the source table changes.
     */
    public void stateChanged(ChangeEvent e) {
      JScrollPane scrSource=(JScrollPane)m_sldrSource.getSelectedPanel();
      m_tblSource=(WATable)scrSource.getViewport().getView();
      m_iSourceTable=m_sldrSource.getSelectedIndex();
      // The models can only be switched once both sides have a selection. Until then the table
      // selection event below still fires, but nothing else changes.
      if (m_iSourceTable!=-1 && m_iTargetTable!=-1) {
        setPairingsModelImpl(getPairingsModel(m_iSourceTable,m_iTargetTable));
        setSelectionModelImpl(getSelectionModel(m_iSourceTable,m_iTargetTable));
        // Switching models rebuilds the lines from the new model. They are laid out again here
        // because the newly shown table has different row positions.
        m_pnlPairingLines.layoutPairings();
        m_pnlPairingLines.repaint();
      }
      fireTableSelectionEvent(true);
    }

    }   //End inner-class cSourceChangeListener

  /**
   * Listener class for tracking the target table selected within
   * the targets slider pane.
   */
  protected class cTargetChangeListener implements ChangeListener {

    //=== Events ===\\

    /**
     * Updates the current target table and models when the target table changes.
     */
    public void stateChanged(ChangeEvent e) {
      JScrollPane scrTarget=(JScrollPane)m_sldrTarget.getSelectedPanel();
      m_tblTarget=(WATable)scrTarget.getViewport().getView();
      m_iTargetTable=m_sldrTarget.getSelectedIndex();
      // Same rule as the source listener. Model switching waits until both a source and a target
      // table are selected.
      if (m_iSourceTable!=-1 && m_iTargetTable!=-1) {
        setPairingsModelImpl(getPairingsModel(m_iSourceTable,m_iTargetTable));
        setSelectionModelImpl(getSelectionModel(m_iSourceTable,m_iTargetTable));
        m_pnlPairingLines.layoutPairings();
        m_pnlPairingLines.repaint();
      }
      fireTableSelectionEvent(false);
    }

    }   //End inner-class cTargetChangeListener

  /**
   * Listener class for managing scrollbar changes.  When a table
   * scrolls, the pairing lines are laid out again.
   */
  protected class cScrollAdjustmentListener implements AdjustmentListener {

    //=== Events ===\\

    /**
     * Lays out and repaints the pairing lines when the scrollbar moves.
     */
    public void adjustmentValueChanged(AdjustmentEvent e) {
      m_pnlPairingLines.layoutPairings();
      m_pnlPairingLines.repaint();
    }

    }   //End inner-class cScrollAdjustmentListener

  /**
   * Listener class for managing data changes within the source and
   * target tables.  When rows are added, updated, removed or sorted,
   * the pairing lines are laid out again.
   */
  protected class cTableModelListener implements TableModelListener, RowSorterListener {

    //=== Events ===\\

    /**
     * Lays out and repaints the pairing lines when the data changes.
     */
    public void tableChanged(TableModelEvent e) {
      //The tabel model changed.  Reformat the lines layout and repaint.
      m_pnlPairingLines.layoutPairings();
      m_pnlPairingLines.repaint();
    }

    /**
     * Lays out and repaints the pairing lines when a sort moves the rows.
     */
    public void sorterChanged(RowSorterEvent e) {
      tableChanged(null);
    }

    }   //End inner-class cTableModelListener

  /**
   * Listener class for tracking mouse events on tables.
   */
  protected class cTableMouseListener extends MouseAdapter {

    //=== Mouse Events ===\\

    /**
      * Selects the cell underneath the mouse and requests a popup
      * menu when the press is a popup trigger.
      */
    public void mousePressed(MouseEvent e) {
      if (e.isPopupTrigger()) {
        selectCell(e);
        firePopupMenuRequestEvent(e);
      }
    }

    /**
      * Selects the cell underneath the mouse and requests a popup
      * menu when the release is a popup trigger.
      */
    public void mouseReleased(MouseEvent e) {
      if (e.isPopupTrigger()) {
        selectCell(e);
        firePopupMenuRequestEvent(e);
      }
    }

    //=== Utility Method ===\\

    /**
     * Selects a table's cell.
     */
    protected void selectCell(MouseEvent e) {
      WATable tblSource=(WATable)e.getSource();
      int iRow=tblSource.rowAtPoint(e.getPoint());
      int iCol=tblSource.columnAtPoint(e.getPoint());
      // rowAtPoint and columnAtPoint return -1 outside any cell. In that case the selection is
      // left unchanged before the popup request.
      if (iRow!=-1 && iCol!=-1) {
        // CTRL toggles and SHIFT extends, so a popup click can add to the current selection
        // instead of replacing it.
        tblSource.changeSelection(iRow,iCol,e.isControlDown(),e.isShiftDown());
      }
    }

    }   //End inner-class cTableMouseListener
  
  /**
   * Listener class for initiating a drag gesture on a table.
   */
  protected class cTableDragGestureListener implements DragGestureListener {

    //=== Mouse Events ===\\

    /**
      * Starts a drag.
      */
    public void dragGestureRecognized(DragGestureEvent e) {
      m_tblDragSource=(WATable)e.getComponent();
      // A drag starts from the selected row, so without one there is nothing to pair.
      if (m_tblDragSource.getSelectedRow()==-1) return;  //Need a selected row
      if (m_tblDragSource.isEditing()) return;    //Cannot both edit and drag

      // Direction is decided by identity with the current source table. Any other table raises the
      // drag from the target side, with source and target swapped in the drag fields.
      if (m_tblDragSource==m_tblSource) {
        if (!m_bDraggingFromSourceTableEnabled) return;
        m_sldrDragSource        =m_sldrSource;
        m_iDragSource           =m_iSourceTable;
        m_iDragTarget           =m_iTargetTable;
        m_tblDragTarget         =m_tblTarget;
        m_bDragFromSourceToTarget=true;
      } else {
        if (!m_bDraggingFromTargetTableEnabled) return;
        m_sldrDragSource        =m_sldrTarget;
        m_iDragSource           =m_iTargetTable;
        m_iDragTarget           =m_iSourceTable;
        m_tblDragTarget         =m_tblSource;
        m_bDragFromSourceToTarget=false;
      }

      //Activate the drop targets of the pairing lines panel and the
      //other table so that they can track the user's drag.
      m_pnlPairingLines.getDropTarget().setActive(true);
      m_tblDragTarget  .getDropTarget().setActive(true);
      m_bDragging=true;

      // The transferable is a DNDObject. The real drag state lives in the m_*Drag* fields, so the
      // transferred data is never read on drop.
      e.getDragSource()
        .startDrag(e,
                   null,
                   new DNDObject(),
                   m_lsnrDragSource);
    }
  }   //End inner-class cTableDragGestureListener

  /**
   * Listener class for tracking drag events from a table.
   */
  protected class cTableDragSourceListener implements DragSourceListener {

    //=== Mouse Events ===\\

    /**
      * Called when the user finishes a drag.
      */
    public void dragDropEnd(DragSourceDropEvent e) {
      //Deactivate the drop targets and clear the dragging flag.
      m_pnlPairingLines.getDropTarget().setActive(false);
      // Runs whether the drop was accepted or rejected, so isDragging reports false after every
      // drag.
      m_tblDragTarget  .getDropTarget().setActive(false);
      m_bDragging=false;
    }

    //Don't care about these events.    
    public void dragEnter(DragSourceDragEvent e) {}
    public void dragExit(DragSourceEvent e) {}
    public void dragOver(DragSourceDragEvent e) {}
    public void dropActionChanged(DragSourceDragEvent e) {}

    }   //End inner-class cTableDragSourceListener

  /**
   * Listener class for tracking drag events over a table.
   */
  protected class cTableDropTargetListener implements DropTargetListener {
    
    //=== Members ===\\
    
    //Temporary pairing shown while dragging (null if none), and the rows it connects.
    protected cPairing        m_pairing;
    protected int             m_iSourceRow;
    protected int             m_iTargetRow;

    //Set until the first dragOver event after entering the table.
    protected boolean         m_bFirstDragOver;

    //=== Drag Events ===\\

    /**
      * Called when the dragged mouse pointer enters the table.
      */
    public void dragEnter(DropTargetDragEvent e) {
      // The dragged row is the drag source table's current selected row, read once on entering the
      // table.
      m_iSourceRow=m_tblDragSource.convertRowIndexToModel(m_tblDragSource.getSelectedRow());

      //Get the row underneath the cursor and its id within the table's model.
      m_iTargetRow=m_tblDragTarget.convertRowIndexToModel(m_tblDragTarget.rowAtPoint(e.getLocation()));

      // Puts a temporary pairing into the current model, so its line is shown while the cursor is
      // over a row.
      createDragPairing();

      if (m_pairing==null) {
        e.rejectDrag();
      } else {
        // The first accept or reject is decided by whether a new pairing could be created for the
        // row under the cursor.
        e.acceptDrag(e.getSourceActions());
      }
      m_bFirstDragOver=true;
    }

    /**
      * Called when the dragged mouse pointer leaves the table.
      */
    public void dragExit(DropTargetEvent e) {
      //Get rid of the temporary pairing.  There might not be
      //one if the target row is invalid.
      removeDragPairing();
      // Resetting to -1 forces dragOver or drop to rebuild the temporary pairing when the cursor
      // comes back.
      m_iTargetRow=-1;
    }
    
    /**
      * Called when the dragged mouse pointer moves over the table.
      */
    public void dragOver(DropTargetDragEvent e) {
      //Recreate the temporary pairing when the row under the cursor changes.
      int iTargetRow=m_tblDragTarget.convertRowIndexToModel(m_tblDragTarget.rowAtPoint(e.getLocation()));
      // The temporary pairing is rebuilt only when the row under the cursor changes, so an
      // unchanged row does not add and remove the same pairing on every move.
      if (iTargetRow!=m_iTargetRow) {
        removeDragPairing();
        m_iTargetRow=iTargetRow;
        createDragPairing();
      }
      // The first dragOver after dragEnter is always accepted, even when there is no temporary
      // pairing. Later moves over rows that cannot be paired are rejected.
      if (m_pairing==null && !m_bFirstDragOver) {
        e.rejectDrag();
      } else {
        e.acceptDrag(e.getSourceActions());
        m_bFirstDragOver=false;
      }
    }

    /**
      * Sets the target row and commits the changes.
      */
    public void drop(DropTargetDropEvent e) {
      //Check for changes in the target row.
      int iTargetRow=m_tblDragTarget.convertRowIndexToModel(m_tblDragTarget.rowAtPoint(e.getLocation()));
      if (iTargetRow!=m_iTargetRow) {
        removeDragPairing();
        m_iTargetRow=iTargetRow;
        createDragPairing();
      }

      // No temporary pairing means the row was invalid or already paired, so the drop is refused.
      if (m_pairing==null) {
        e.rejectDrop();
      } else {
        e.acceptDrop(e.getSourceActions());
        e.dropComplete(true);
        // The temporary pairing stays in the model as the new pairing. Listeners learn of it only
        // through this event.
        firePairingAddedEvent(m_pairing);
      }
    }

    public void dropActionChanged(DropTargetDragEvent e) {}   //Don't care about this event
    
    //=== Utility Methods ===\\

    /**
     * Creates a drag pairing unless it already exists.
     */
    protected void createDragPairing() {
      // -1 means no table is selected on the other side, so there is no pairings model to add to.
      if (m_iDragTarget==-1) return;      //No table pairings for this drag
      if (m_bDragFromSourceToTarget) {
        m_pairing=new cPairing(m_iSourceRow,m_iTargetRow);
      } else {
        // A pairing is always stored as (source row, target row). A drag from the target table
        // swaps the roles of the two rows.
        m_pairing=new cPairing(m_iTargetRow,m_iSourceRow);
      }
      if (!pairingExists(m_pairing)) {
        addPairing(m_pairing);
      } else {
        // An existing pairing is left alone and m_pairing is cleared. removeDragPairing then
        // cannot remove a pairing that was there before the drag.
        m_pairing=null;
      }
    }

    /**
     * Deletes a drag pairing.
     */
    protected void removeDragPairing() {
      // Only the temporary pairing made by this drag is removed. A null value means none was
      // created.
      if (m_pairing!=null) {
        removePairing(m_pairing);
        m_pairing=null;
      }
    }

    }   //End inner-class cTableDropTargetListener

  /**
   * Listener class for tracking row selection changes within a table.
   * This class is used by listeners for both the source and target tables.
   */
  protected class cTableRowSelectionListener implements ListSelectionListener {
    
    //=== Members ===\\
    
    //Set for source table, clear for target table
    protected boolean         m_bSource;
    
    //=== Construction Methods ===\\
    
    /**
     * Constructs a row selection listener for the source or target table.
     *
     * @param  bSource               Source table flag
     */
    public cTableRowSelectionListener(boolean bSource) {
      super();
      m_bSource=bSource;
    }

    //=== Row Selection Events ===\\

    /**
      * Selects the pairings in the current pairings model corresponding
      * to the current row selection in either the source or target table.
      */
    public void valueChanged(ListSelectionEvent e) {
      if (!m_bAutoSelect) return;
      // The flag breaks the loop between the two selection listeners. Changing the pairing
      // selection here would otherwise change row selections, which would come back here.
      if (m_bIgnoreSelectionEvents) return;
      m_bIgnoreSelectionEvents=true;

      //Select the pairings for all the currently selected rows.
      //The code below assume that the pairings model is associated
      //with the current source and target tables.
      WATable tblEventSource;
      WATable tblEventTarget;
      if (m_bSource) {
        tblEventSource=m_tblSource;
        tblEventTarget=m_tblTarget;
      } else {
        tblEventSource=m_tblTarget;
        tblEventTarget=m_tblSource;
      }
      
      //Deselect all the current pairings since we are about the change the pairing selection.
      m_mdlSelection.deselectAllObjects();
      int[] aSelectedRows=tblEventSource.getSelectedRows();
      int nSelectedRows=aSelectedRows.length;
      for (int iSelectedRow=0;iSelectedRow<nSelectedRows;iSelectedRow++) {
        ArrayList alPairings=findPairingsForRow(tblEventSource.convertRowIndexToModel(aSelectedRows[iSelectedRow]),m_bSource);
        int nPairings=alPairings.size();
        for (int iPairing=0;iPairing<nPairings;iPairing++) {
          cPairing pairing=(cPairing)alPairings.get(iPairing);
          // Pairings hold model indices, while isRowSelected takes a view index, so the other end
          // is converted first.
          int iEventTargetRow=tblEventTarget.convertRowIndexToView(pairing.getValue(!m_bSource));
          // A pairing is selected only when the rows at both of its ends are selected.
          if (tblEventTarget.isRowSelected(iEventTargetRow)) {
            m_mdlSelection.selectObject(pairing);
          }
        }
      }
      
      // Reset at the end, after every change this listener made has been dispatched, so those
      // echoes are ignored.
      m_bIgnoreSelectionEvents=false;
    }    

    }   //End inner-class cTableRowSelectionListener
  
  /**
   * Lister class for tracking pairing model selections.
   */
  protected class cPairingSelectionListener implements WsObjectSelectionListener {
    
    //=== Selection Events ===\\

    /**
      * Selects the rows in the source and target tables corresponding
      * to the current selection in the selected pairings model.
      */
    public void objectChangedSelection(WsObjectSelectionEvent e) {
      if (!m_bAutoSelect) return;
      if (m_bIgnoreSelectionEvents) return;
      m_bIgnoreSelectionEvents=true;

      cPairing pairing=(cPairing)e.getObject();
      // Model row indices from the pairing are converted to view indices, because the row
      // selection intervals work in view order.
      int iSourceRow=m_tblSource.convertRowIndexToView(pairing.getSource());
      int iTargetRow=m_tblTarget.convertRowIndexToView(pairing.getTarget());
      // Selecting a pairing adds its two rows to the existing row selections, and deselecting
      // removes them. Other selected rows are kept.
      if (e.isObjectSelected()) {
        m_tblSource.addRowSelectionInterval(iSourceRow,iSourceRow);
        m_tblTarget.addRowSelectionInterval(iTargetRow,iTargetRow);
      } else {
        m_tblSource.removeRowSelectionInterval(iSourceRow,iSourceRow);
        m_tblTarget.removeRowSelectionInterval(iTargetRow,iTargetRow);
      }
      m_bIgnoreSelectionEvents=false;
    }

    }   //End inner-class cPairingSelectionListener
    
  /**
   * Widget for drawing pairing lines.
   * <pre>
   *      /-\   /--------------------------\
   *      | |---|                          |
   *      | |<--| Line from source to...   |          -----------
   *      | |<--| ...corresponding target  |----/-\   |         |
   *      | |   |                          |    | |-->|         |
   *      \-/   \--------------------------/    | |---|         |
   * </pre>
   *
   * This class manages the list of pairing lines for the current source
   * and target tables.  Each line connects a row in the source table with
   * a row in the target table to reflect the corresponding pairing
   * between the rows.
   * <p>
   * This panel listens for selection, pairings model and drag
   * events that require updating the display.
   */
  protected class cPairingLinesPanel extends JPanel
                                     implements WsObjectSelectionListener,
                                                WsObjectListModelListener,
                                                DropTargetListener {

    //=== Constants ===\\

    private static final long serialVersionUID=1L;
    
    //=== Members ===\\

    //List of all the pairing lines currently displayed.
    protected ArrayList       m_alPairingLines             =new ArrayList();
                                                     
    //Set when this panel's size changes so that the lines are laid out again
    //the next time the panel is repainted.
    protected boolean         m_bNeedToLayoutPairings      =false;
    
    //Rubberband line info for managing dragged pairings.
    protected Point           m_ptStart;
    /**
     * m_ptStart is fixed in dragEnter. m_ptCurrent is the end of the line last drawn in XOR mode,
     * and m_bEraseRubberbandLine says whether that line is still on screen.
     */
    protected Point           m_ptCurrent;
    protected boolean         m_bEraseRubberbandLine;
    protected boolean         m_bFirstDragOver;
    
    //=== Construction Methods ===\\

    /**
     * Default constructor.
     */
    public cPairingLinesPanel() {
      super();
      addMouseListener(new MouseAdapter() {  //Needed for selecting pairing lines
        public void mousePressed(MouseEvent e) {
          // Selection happens before the popup request, so a popup menu sees the pairings under
          // the click as selected.
          selectPairings(e);
          if (e.isPopupTrigger()) firePopupMenuRequestEvent(e);
          }
        public void mouseReleased(MouseEvent e) {
          if (e.isPopupTrigger()) firePopupMenuRequestEvent(e);
          }
      } );
      // Starts inactive. The drag gesture listener turns it on only while a drag is in progress.
      DropTarget target=new DropTarget(this,this);
      target.setActive(false);    //Activation managed by drag source.
      target.setDefaultActions(DnDConstants.ACTION_MOVE);
    }

    //=== Model Events ===\\

    /**
     * Recreates the pairing line objects when the model changes.
     */
    public void modelChanged() {
      //Delete all the lines and recreate them
      //from the current pairings model.
      m_alPairingLines.clear();
      // Expects a non-null current model. setPairingsModelImpl assigns the model before calling
      // this method.
      WsObjectListModel mdlPairings=m_mdlPairings;
      int nPairings=mdlPairings.size();
      for (int iPairing=0;iPairing<nPairings;iPairing++) {
        m_alPairingLines.add(new cPairingLine((cPairing)mdlPairings.get(iPairing)));
      }
      layoutPairings();
      repaint();
    }

    /**
     * Repaints the lines when the pairings selection changes.
     */
    public void objectChangedSelection(WsObjectSelectionEvent e) {
      repaint();
    }

    /**
     * Creates a pairing line object when the model added an object.
     */
    public void objectAdded(WsObjectListModelEvent e) {
      //A new table pairing was just added: create
      //a line for displaying it.
      cPairingLine line=new cPairingLine((cPairing)e.getObject());
      m_alPairingLines.add(line);
      // Only the new line needs geometry. The existing lines keep their layout.
      layoutPairing(line);
      repaint();
    }

    /**
     * Adjusts the pairing line objects when the model removed an object.
     */
    public void objectRemoved(WsObjectListModelEvent e) {
      //A table pairing was just removed: do the
      //reverse of the above.
      cPairingLine line=getPairingLine((cPairing)e.getObject());
      // Removing a line changes no other line's position, so the panel repaints without a
      // relayout.
      m_alPairingLines.remove(line);
      repaint();
    }

    //=== Size Query ===\\

    /**
      * Returns the panel's recommended dimensions.
      */
    public Dimension getPreferredSize() {
      Dimension dim=new Dimension();
      // Leaves room for both arrows and shafts plus 130 pixels of connector. With the defaults
      // this is 2*(6+4)+130 = 150.
      dim.width =2*(m_cxShaftLength+m_cxArrowHeadSize)+130;
      dim.height=150;
      return dim;
    }

    //=== Sizing Events ===\\
    
    /**
      * Marks the lines layout as changed (since this panel's
      * size may have changed).
      */
    public void setBounds(int x, int y, int width, int height) {
      super.setBounds(x,y,width,height);
      // Layout is deferred to the next paint, because the right edge of the panel (xPanelTarget)
      // and the clamp ranges depend on the new size.
      m_bNeedToLayoutPairings=true;
    }

    /**
      * Marks the lines layout as changed (since this panel's
      * size may have changed).
      */
    public void setBounds(Rectangle r) {
      super.setBounds(r);
      m_bNeedToLayoutPairings=true;
    }

    //=== Pairing Line Selection ===\\
    
    /**
      * Selects the pairing(s) under the mouse when the
      * mouse is pressed.
      */
    public void selectPairings(MouseEvent e) {
      // Without CTRL or SHIFT a click replaces the selection. With either key held, hit lines are
      // added to it.
      if ((e.getModifiers()&(MouseEvent.CTRL_MASK|MouseEvent.SHIFT_MASK))==0) {
        m_mdlSelection.deselectAllObjects();
      }
      int nLines=m_alPairingLines.size();
      for (int iLine=0;iLine<nLines;iLine++) {
        cPairingLine line=(cPairingLine)m_alPairingLines.get(iLine);
        if (line.hitTest(e.getPoint())) {
          if (!m_mdlSelection.isObjectSelected(line.getPairing())) {
            m_mdlSelection.selectObject(line.getPairing());
          }
          //In single selection mode, select only the first pairing hit.
          if (m_mdlSelection.getSelectionMode()==WsObjectsSelectionModel.SINGLE_SELECTION) return;
        }
      }
    }

    //=== Pairing Lines Layout ===\\

    /**
     * Layouts all the pairings lines.  Also called directly when a
     * table scrolls or its data changes.
     */
    public void layoutPairings() {

      //Do nothing if there are no selected tables.
      if (m_iSourceTable==-1 || m_iTargetTable==-1) return;
      
      //Calculate the min and max y coordinates for the source and target tables,
      //so that the corresponding lines don't stick out of either table.  Layout
      //all the pairing lines after that using these y coordinates.
      int[] ysSource=calculateYMinMax(m_sldrSource,m_iSourceTable);
      int[] ysTarget=calculateYMinMax(m_sldrTarget,m_iTargetTable);
      int nLines=m_alPairingLines.size();
      for (int iLine=0;iLine<nLines;iLine++) {
        cPairingLine line=(cPairingLine)m_alPairingLines.get(iLine);
        line.layout(ysSource[0],ysSource[1],ysTarget[0],ysTarget[1]);
      }
      // Cleared here so that a layout triggered by scrolling or model changes also satisfies a
      // pending resize.
      m_bNeedToLayoutPairings=false;
    }

    /**
     * Layouts a pairing line that was just added.  See also
     * <code>layoutPairings</code>.
     */
    public void layoutPairing(cPairingLine line) {
      //Do nothing if there are no selected tables.
      if (m_iSourceTable==-1 || m_iTargetTable==-1) return;

      int[] ysSource=calculateYMinMax(m_sldrSource,m_iSourceTable);
      int[] ysTarget=calculateYMinMax(m_sldrTarget,m_iTargetTable);
      line.layout(ysSource[0],ysSource[1],ysTarget[0],ysTarget[1]);
    }

    //=== Lines Painting ===\\
    
    /**
     * Paints all the pairings lines.
     * 
     * @param  g       Graphics context for drawing
     */
    public void paintComponent(Graphics g) {
      //Clear the background.
      g.setColor(getBackground());
      g.fillRect(0,0,getWidth(),getHeight());
      g.setColor(m_clrLines);
      
      //Painting erased any rubberband line, so there is nothing left to erase.
      m_bEraseRubberbandLine=false;

      //If needed, layout the lines.
      if (m_bNeedToLayoutPairings) {
        layoutPairings();
        m_bNeedToLayoutPairings=false;
      }

      //Do nothing if there are no selected tables.
      if (m_iSourceTable==-1 || m_iTargetTable==-1) return;
      
      //Draw all the unselected lines in the model.
      g.setColor(m_clrLines);
      int nLines=m_alPairingLines.size();
      for (int iLine=0;iLine<nLines;iLine++) {
        cPairingLine pairingInfo=(cPairingLine)m_alPairingLines.get(iLine);
        // Selected lines are skipped here and drawn afterwards in the selection colour, so they
        // sit on top where lines cross.
        if (m_mdlSelection.isObjectSelected(pairingInfo.getPairing())) continue;
        pairingInfo.paint(g);
      }

      //Draw all the selected lines on top of the unselected ones.
      if (m_mdlSelection!=null) {
        g.setColor(m_clrSelectedLines);
        ArrayList alSelectedPairings=m_mdlSelection.getSelectedObjects();
        int nPairings=alSelectedPairings.size();
        for (int iPairing=0;iPairing<nPairings;iPairing++) {
          cPairing pairing=(cPairing)alSelectedPairings.get(iPairing);
          // Selected objects are the instances stored in the model, so each one has a line.
          getPairingLine(pairing).paint(g);
        }
      }
    }

    //=== Pairing to Line Mapping ===\\
    
    /**
     * Returns a cPairing's corresponding cPairingLine object.
     * 
     * @param  testee  Pairing whose line this method looks for
     * @return         The corresponding pairing line (null if none found)
     */
    public cPairingLine getPairingLine(cPairing testee) {
      int nLines=m_alPairingLines.size();
      for (int iLine=0;iLine<nLines;iLine++) {
        cPairingLine line=(cPairingLine)m_alPairingLines.get(iLine);
        if (line.getPairing().equals(testee)) {
          return line;
        }
      }
      return null;  //Not found: (this shouldn't normally happen!)
    }

    //=== Utility Methods ===\\

    /**
     * Calculates the maximum range of y values that can be used for a
     * panel's pairing lines.
     *
     * @param  sldrPanel               Slider panel corresponding to the panel
     * @param  iPanel                  Index of the panel (or table) itself
     */
    protected int[] calculateYMinMax(WsSliderPane sldrPanel, int iPanel) {
      int[] ys=new int[2];
      // Only prints a stack trace. The method then continues with index -1.
      if (iPanel==-1) {
        Exception  e   =new Exception(bundle.getString("WsTablePairingsPanel.BadPanelNumber.msg.txt"));
        e.printStackTrace();
      }
      JScrollPane scr=(JScrollPane)sldrPanel.getPanelAt(iPanel);
      JScrollBar  sbr=scr.getHorizontalScrollBar();
      WATable       tbl=(WATable)scr.getViewport().getView();
      JTableHeader hdr=tbl.getTableHeader();
      Rectangle    r  =sldrPanel.getPanelBoundsAt(iPanel);
      int          off;
      // The top limit starts below the column header. Without a header it starts arrowHeadSize-1
      // pixels down, so the upper half of the arrow is not clipped. For example, with r.y=0 and a
      // 20-pixel header the minimum is 20.
      if (hdr!=null) {
        off=hdr.getHeight();
      } else {
        off=m_cxArrowHeadSize-1;
      }
      ys[0]=r.y+off;
      // The bottom limit stays above a visible horizontal scroll bar and its inset. Without one it
      // keeps an arrow head's height of margin. For example, with r.y=0, height 300 and no scroll
      // bar, the maximum is 300-4-1 = 295.
      if (sbr.isVisible()) {
        off=sbr.getHeight()+scr.getInsets().bottom;
      } else {
        off=m_cxArrowHeadSize;
      }
      ys[1]=r.y+r.height-off-1;
      return ys;
    }

    //=== Drag Events ===\\

    /**
     * Called when the dragged mouse pointer enters the pairing lines panel.
     */
    public void dragEnter(DropTargetDragEvent e) {
      //Do nothing if there are no selected tables.
      if (m_iSourceTable==-1 || m_iTargetTable==-1) return;

      //Calculate the start point of the rubberband line:
      //do this calculation now rather than for each call to dragOver.
      int[] ys =calculateYMinMax(m_sldrDragSource,m_iDragSource);
      int iRow =m_tblDragSource.getSelectedRow();
      // The rubberband line starts at the left edge when dragging from the source table and at the
      // right edge when dragging from the target table, next to the table the drag came from.
      int xStart=m_bDragFromSourceToTarget?0:getWidth()-1;
      int yStart=calculateRowY(m_tblDragSource,this,iRow,ys[0],ys[1]);
      m_ptStart=new Point(xStart,yStart);
      // bErase is false because nothing has been drawn yet on entering the panel.
      updateRubberbandLine(false,true,e.getLocation());
      e.acceptDrag(e.getSourceActions());
      m_bFirstDragOver=true;
    }

    /**
      * Erases the rubberband line when the drag leaves the panel.
      */
    public void dragExit(DropTargetEvent e) {
      updateRubberbandLine(true,false,null);
    }

    /**
     * Draws a line from the initial source or target point to the
     * current drag point.
     */
    public void dragOver(DropTargetDragEvent e) {
      updateRubberbandLine(true,true,e.getLocation());
      
      //Accept only the first dragOver event: dropping on this panel
      //is not allowed.
      if (m_bFirstDragOver) {
        e.acceptDrag(e.getSourceActions());
        m_bFirstDragOver=false;
      } else {
        e.rejectDrag();
      }
    }

    /**
     * When the user drops outside the table for a pairing,
     * we should get rid of the dragged pairing line.
     */
    public void drop(DropTargetDropEvent e) {
      // Erases the rubberband line and refuses the drop. A pairing is only kept by dropping on a
      // table row.
      updateRubberbandLine(true,false,null);
      e.rejectDrop();
    }

    public void dropActionChanged(DropTargetDragEvent e) {}   //Don't care about this event
    
    //=== Utility Method ===\\

    /**
     * Updates the rubberband line feedback for the drag operation.
     */
    protected void updateRubberbandLine(boolean bErase, boolean bDraw, Point ptNewCurrent) {
      // With nothing to draw and no line on screen there is nothing to do. This also avoids
      // drawing the same line twice, which would erase it.
      if (!bDraw && !m_bEraseRubberbandLine) return;

      //Erase the previous dragged line using XOR mode, and then draw
      //the new line.
      Graphics g=getGraphics();
      try {
        // In XOR mode drawing the same line twice restores the background. Erasing is therefore a
        // redraw of the previous line, which is why m_ptCurrent must still hold its end.
        g.setXORMode(getBackground());
        if (bErase && m_bEraseRubberbandLine) {
          g.drawLine(m_ptStart.x  ,m_ptStart.y,
                     m_ptCurrent.x,m_ptCurrent.y );
        }
        if (bDraw) {
          m_ptCurrent=ptNewCurrent;
          g.drawLine(m_ptStart.x  ,m_ptStart.y,
                     m_ptCurrent.x,m_ptCurrent.y );
          m_bEraseRubberbandLine=true;  //Next call can erase the line just drawn.
        }
      } finally {
          // getGraphics returns a new context that must be disposed of. The finally block runs
          // even if drawing throws.
          g.dispose();
      }
    }

    }   //End inner-class cPairingLinesPanel

  /**
   * Class for drawing and managing a pairing line between a source
   * row and a target row.
   */
  protected class cPairingLine {

    //=== Members ===\\
    
    //Pairing between a source and target row that corresponds to this line.
    protected cPairing                m_pairing;

    //Coordinates of the source row.
    protected int                     m_ySource;
    
    //Coordinates of the target row.
    protected int                     m_yTarget;
    
    //Polygon for hit testing
    protected Polygon                 m_pgnHitTest=new Polygon();
    
    //Pairing line arrays for the source and target table arrows and shafts,
    //as well as for the connecting line joining the two arrows.
    protected int[] m_xsSourceArrow=new int[4];
    protected int[] m_ysSourceArrow=new int[4];
    protected int[] m_xsSourceShaft=new int[4];
    protected int[] m_ysSourceShaft=new int[4];
    protected int[] m_xsTargetArrow=new int[4];
    protected int[] m_ysTargetArrow=new int[4];
    protected int[] m_ysTargetShaft=new int[4];
    protected int[] m_xsTargetShaft=new int[4];
    protected int[] m_xsConnector=new int[4];
    protected int[] m_ysConnector=new int[4];
    
    //=== Construction Methods ===\\
    
    /**
     * Constructs a pairing line.
     */
    public cPairingLine(cPairing pairing) {
      super();
      m_pairing=pairing;
    }

    //=== Accessor ===\\
    
    /**
     * Returns the corresponding pairing.
     */
    public cPairing getPairing() {
      return m_pairing;
    }

    //=== Layout Method ===\\

    /**
     * Layouts a pairing line.
     */
    public void layout(int ySourceMin, int ySourceMax, int yTargetMin, int yTargetMax) {
      //Calculate the source and target y-coordinates of the pairing line.
      m_ySource=calculateRowY(m_tblSource,m_pnlPairingLines,m_pairing.getSource(),ySourceMin,ySourceMax);
      m_yTarget=calculateRowY(m_tblTarget,m_pnlPairingLines,m_pairing.getTarget(),yTargetMin,yTargetMax);

      //Now that we have the source and target y-coordinates, create the various lines.
      int     xPanelTarget=m_pnlPairingLines.getWidth()-1;  //Width is in pixels, coordinates are 0-based
      int     cxArrowOff  =m_cxArrowHeadSize-1;
      int     cxShaftOff  =m_cxShaftLength  -1;
      int[]  xs,ys;
      xs=m_xsSourceArrow;
      ys=m_ysSourceArrow;
      // The arrow head is a 4-point polygon pointing at x=0. With the default size of 4
      // (cxArrowOff=3) and ySource=50 its points are (0,50), (3,47), (3,54) and (0,51). The extra
      // pixel at y+1 matches the two-pixel-thick shaft.
      xs[0]=0;                            ys[0]=m_ySource;
      xs[1]=          cxArrowOff;         ys[1]=m_ySource-cxArrowOff;
      xs[2]=          cxArrowOff;         ys[2]=m_ySource+cxArrowOff+1;
      xs[3]=0;                            ys[3]=m_ySource+1;
      
      xs=m_xsSourceShaft;
      ys=m_ysSourceShaft;
      // Shaft lines at y and y+1 draw a two-pixel stroke. With the defaults it runs from x=4 to
      // x=9.
      xs[0]=m_cxArrowHeadSize;            ys[0]=m_ySource;
      xs[1]=m_cxArrowHeadSize+cxShaftOff; ys[1]=m_ySource;
      xs[2]=m_cxArrowHeadSize;            ys[2]=m_ySource+1;
      xs[3]=m_cxArrowHeadSize+cxShaftOff; ys[3]=m_ySource+1;
        
      xs=m_xsTargetArrow;
      ys=m_ysTargetArrow;
      xs[0]=xPanelTarget;                 ys[0]=m_yTarget;
      xs[1]=xPanelTarget-cxArrowOff;      ys[1]=m_yTarget-cxArrowOff;
      xs[2]=xPanelTarget-cxArrowOff;      ys[2]=m_yTarget+cxArrowOff+1;
      xs[3]=xPanelTarget;                 ys[3]=m_yTarget+1;

      xs=m_xsTargetShaft;
      ys=m_ysTargetShaft;
      // Mirror of the source shaft, measured back from the right edge. For a width of 150 it runs
      // from x=145 to x=140.
      xs[0]=xPanelTarget-m_cxArrowHeadSize;            ys[0]=m_yTarget;
      xs[1]=xPanelTarget-m_cxArrowHeadSize-cxShaftOff; ys[1]=m_yTarget;
      xs[2]=xPanelTarget-m_cxArrowHeadSize;            ys[2]=m_yTarget+1;
      xs[3]=xPanelTarget-m_cxArrowHeadSize-cxShaftOff; ys[3]=m_yTarget+1;

      xs=m_xsConnector;
      ys=m_ysConnector;
      // The connector joins the inner shaft ends. With the defaults and a width of 150 it runs
      // from x=10 on the source row to x=139 on the target row.
      xs[0]=     m_cxArrowHeadSize+m_cxShaftLength; ys[0]=m_ySource;
      xs[1]=xPanelTarget-m_cxArrowHeadSize-m_cxShaftLength; ys[1]=m_yTarget;
      xs[2]=     m_cxArrowHeadSize+m_cxShaftLength; ys[2]=m_ySource+1;
      xs[3]=xPanelTarget-m_cxArrowHeadSize-m_cxShaftLength; ys[3]=m_yTarget+1;

      //Hit-test polygon enclosing the arrows, shafts and connector.
      xs=new int[16];
      ys=new int[16];
      xs[ 0]=m_xsSourceArrow[0]; ys[ 0]=m_ysSourceArrow[1];
      xs[ 1]=m_xsSourceShaft[1]; ys[ 1]=m_ysSourceArrow[1];
      xs[ 2]=m_xsTargetShaft[1]; ys[ 2]=m_ysTargetArrow[1];
      xs[ 3]=m_xsTargetArrow[0]; ys[ 3]=m_ysTargetArrow[1];
      xs[ 4]=m_xsTargetArrow[3]; ys[ 4]=m_ysTargetArrow[2];
      xs[ 5]=m_xsTargetShaft[3]; ys[ 5]=m_ysTargetArrow[2];
      xs[ 6]=m_xsSourceShaft[3]; ys[ 6]=m_ysSourceArrow[2];
      xs[ 7]=m_xsSourceArrow[3]; ys[ 7]=m_ysSourceArrow[2];
      m_pgnHitTest=new Polygon(xs,ys,8);
    }

    //=== Paint Method ===\\
    
    /**
     * Paints a pairing line.
     */
    public void paint(Graphics g) {
      g.drawPolygon(m_xsSourceArrow,m_ysSourceArrow,4);
      // The outline is drawn as well as filled, so the edge pixels that fillPolygon leaves out are
      // painted too.
      g.fillPolygon(m_xsSourceArrow,m_ysSourceArrow,4);

      g.drawPolygon(m_xsTargetArrow,m_ysTargetArrow,4);
      g.fillPolygon(m_xsTargetArrow,m_ysTargetArrow,4);

      g.drawLine(m_xsSourceShaft[0],m_ysSourceShaft[0],
                 m_xsSourceShaft[1],m_ysSourceShaft[1]);
      g.drawLine(m_xsSourceShaft[2],m_ysSourceShaft[2],
                 m_xsSourceShaft[3],m_ysSourceShaft[3]);

      g.drawLine(m_xsTargetShaft[0],m_ysTargetShaft[0],
                 m_xsTargetShaft[1],m_ysTargetShaft[1]);
      g.drawLine(m_xsTargetShaft[2],m_ysTargetShaft[2],
                 m_xsTargetShaft[3],m_ysTargetShaft[3]);
      
      g.drawLine(m_xsConnector[0],m_ysConnector[0],m_xsConnector[1],m_ysConnector[1]);
      g.drawLine(m_xsConnector[2],m_ysConnector[2],m_xsConnector[3],m_ysConnector[3]);
    }

    /**
     * Returns whether the pairing line is hit by the specified point.
     */
    public boolean hitTest(Point pt) {
      return m_pgnHitTest.contains(pt);
    }

    }   //End inner-class cPairingLine

  /**
   * Border for a horizontal split pane whose left component may contain
   * further nested split panes.
   */
  public static class cMultiPanelSplitPaneBorder implements Border, UIResource {

    //=== Members ==\\

    protected Color highlight;
    protected Color shadow;

    //=== Construction Methods ===\\

    /**
     * Constructs a border with given highlight and shadow colors.
     */
    public cMultiPanelSplitPaneBorder(Color clrHighlight, Color clrShadow) {
      super();
      highlight=clrHighlight;
      shadow   =clrShadow;
    }

    //=== Painting ===\\

    public void paintBorder(Component c, Graphics g, int x, int y, int width,
                                                     int height)
    {
      JSplitPane splitPane=(JSplitPane) c;
      g.setColor   (c.getBackground());
      g.drawRect   (x,y,width-1,height-1);
      // Only horizontal splits get the etched lines. Any other orientation gets just the plain
      // rectangle in the background colour.
      if (splitPane.getOrientation()       ==JSplitPane.HORIZONTAL_SPLIT) {
        //Collect the nested split panes down to the left-most component.
        ArrayList alSplits=new ArrayList();
        Component child   =  splitPane.getLeftComponent();
        // Walks down the left-component chain. The collected splits are used below to frame their
        // right components, and the loop ends at the left-most leaf component.
        while (child!=null && child instanceof JSplitPane) {
          alSplits.add(child);
          child=((JSplitPane)child).getLeftComponent();
        }
        if (child!=null) {
          Rectangle cBounds=child.getBounds();
          g.setColor   (shadow);
          // Shadow on the top and left edges and highlight on the bottom edge of the left-most
          // pane. The +1 and +2 offsets reach past the pane to the 1-pixel border inset.
          g.drawLine   (0,0,
                        cBounds.width+1,0);
          g.drawLine   (0,1,
                        0,cBounds.height+2);
          g.setColor   (highlight);
          g.drawLine   (1             ,cBounds.height+1,
                        cBounds.width+1,cBounds.height+1);
        }
        int nSplits=alSplits.size();
        // Frames the right side of each nested split, such as the pairing lines panel inside the
        // inner split pane.
        for (int iSplit=0;iSplit<nSplits;iSplit++) {
          JSplitPane split=(JSplitPane)alSplits.get(iSplit);
          child=split.getRightComponent();
          if (child!=null) {
            Rectangle cBounds=child.getBounds();
            g.setColor   (shadow);
            g.drawLine   (cBounds.x                     ,0,
                          cBounds.x+cBounds.width+1     ,0);
            g.drawLine   (cBounds.x              ,cBounds.height+1,
                          cBounds.x+1            ,cBounds.height+1);
            g.setColor   (highlight);
            g.drawLine   (cBounds.x+1            ,cBounds.height+1,
                          cBounds.x+cBounds.width+1,cBounds.height+1);
          }
        }
        // Frames the outer split's own right component, such as the target slider pane. It is
        // closed on the right with the highlight line at maxX.
        child=splitPane.getRightComponent();
        if (child!=null) {
          Rectangle cBounds=child.getBounds();
          int maxX=cBounds.x+cBounds.width;
          int maxY=cBounds.y+cBounds.height;
          g.setColor   (shadow);
          g.drawLine   (cBounds.x-1 ,0,
                        maxX        ,0);
          g.drawLine   (cBounds.x-1        ,maxY   ,
                        cBounds.x          ,maxY);
          g.setColor   (highlight);
          g.drawLine   (cBounds.x,maxY ,maxX,maxY);
          g.drawLine   (maxX,0,maxX,maxY+1);
        }
      }
    }

    //=== Property Methods ===\\

    public Insets getBorderInsets(Component c)       {return new Insets(1,1,1,1);}
    public boolean isBorderOpaque()                  {return true;}

  }

  /**
   * Interface for all cTableSelectionEvent events.
   */
  public interface iTableSelectionListener extends EventListener {
    
    //=== Event Handlers ===\\
    
    public void tableSelected(cTableSelectionEvent e);

  }   //End of iTableSelectionListener interface

  /**
   * Interface for all cPairingEvent events.
   */
  public interface iPairingEventListener extends EventListener {
    
    //=== Event Handlers ===\\
    
    public void pairingAdded(cPairingEvent e);
    public void pairingRemoved(cPairingEvent e);

  }   //End of iPairingEventListener interface

}   //End of WsTablePairingsPanel class
