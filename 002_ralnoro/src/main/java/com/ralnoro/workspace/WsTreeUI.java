/*
 * Swing look-and-feel delegate for trees that keeps Windows tree behaviour but lets a WsTree
 * switch off expand controls, click toggling and connecting lines, and adds its own mouse,
 * selection and drag handling. installListeners wires the base handlers, built by the factory
 * overrides below, and then registers a drag gesture recognizer on the tree. On a recognized
 * gesture, cDragGestureListener gathers the selected nodes' drag objects and starts the drag with
 * the shared m_lsnrDragSource. Mouse and selection handlers call back into WsTree to set its
 * active node, refresh its actions, show popups and run default actions on double-click.
 */
package com.ralnoro.workspace;

import com.sun.java.swing.plaf.windows.WindowsTreeUI;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragGestureRecognizer;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicTreeUI;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;

public class WsTreeUI extends WindowsTreeUI
{

	private DragGestureListener m_lsnrDragGesture;
	private DragGestureRecognizer m_rcnzrDragGesture;
	/**
	 * Created before the gesture recognizer in installListeners, because cDragGestureListener
	 * passes this field to startDrag and it must already exist when a gesture arrives.
	 */
	private DragSourceListener m_lsnrDragSource;

	/**
	 * Each call returns a new delegate, so the listener fields belong to one tree only.
	 */
	public static ComponentUI createUI(JComponent cmp)
	{
		return new WsTreeUI();
	}

	protected void installListeners()
	{
		super.installListeners();
		
		m_lsnrDragSource = createDragSourceListener();
		m_lsnrDragGesture = createDragGestureListener();
		// The default recognizer watches the tree for mouse drags and reports copy-or-move
		// gestures to m_lsnrDragGesture.
		m_rcnzrDragGesture = DragSource.getDefaultDragSource()
		  .createDefaultDragGestureRecognizer
			  (tree, 
			    DnDConstants.ACTION_COPY_OR_MOVE,
			    m_lsnrDragGesture);
	}

	protected void uninstallListeners()
	{
		super.uninstallListeners();

		DragSource.getDefaultDragSource().removeDragSourceListener(m_lsnrDragSource);
		// Expects installListeners to have run first, since the recognizer is only created there.
		m_rcnzrDragGesture.removeDragGestureListener(m_lsnrDragGesture);
	}

	/**
	 * BasicTreeUI installs whatever these factory methods return, so overriding them puts the
	 * nested handlers and the WsDefaultTreeCellRenderer in place of the stock ones.
	 */
	protected MouseListener createMouseListener()
	{
		return new cMouseListener();
	}

	protected TreeSelectionListener createTreeSelectionListener()
	{
		return new cTreeSelectionListener();
	}

	protected TreeCellRenderer createDefaultCellRenderer()
	{
		return new WsDefaultTreeCellRenderer();
	}

	protected DragGestureListener createDragGestureListener()
	{
		return new cDragGestureListener();
	}

	protected DragSourceListener createDragSourceListener()
	{
		return new cDragSourceListener();	
	}

	protected boolean shouldPaintExpandControl(TreePath path, int iRow,
				boolean bExpanded, boolean bHasBeenExpanded, boolean bLeaf)
	{
        // For a tree that is not a WsTree, this override and isToggleEvent fall through to the
        // Windows behaviour.
        if ((tree instanceof WsTree)
            && (!(((WsTree)tree).areExpandControlsVisible())))
        {
            return false;
        }
        return super.shouldPaintExpandControl(path, iRow, bExpanded, bHasBeenExpanded, bLeaf);
	}

    protected boolean isToggleEvent(MouseEvent ev)
    {
        // Returning false means no click expands or collapses a row while the WsTree has its
        // expand action disabled.
        if ((tree instanceof WsTree)
            && (!(((WsTree)tree).isExpandActionEnabled())))
        {
            return false;
        }
        return super.isToggleEvent(ev);
    }

	protected void paintHorizontalPartOfLeg(Graphics g, Rectangle rClip, Insets insets,
			   Rectangle rBounds, TreePath path, int iRow, 
			   boolean bExpanded, boolean bHasBeenExpanded, boolean bLeaf)
	{
		// Unlike the overrides above, a plain tree gets no legs here; lines are drawn only for a
		// WsTree whose isDrawLines is true.
		if ((tree instanceof WsTree)
			&& (((WsTree)tree).isDrawLines())
			)
		{
			super.paintHorizontalPartOfLeg(g, rClip, insets, rBounds, path, iRow, bExpanded, bHasBeenExpanded, bLeaf);
		}
	}

	protected void paintVerticalPartOfLeg(Graphics g, Rectangle rClip, Insets insets, TreePath path)
	{
		if ((tree instanceof WsTree)
			&& (((WsTree)tree).isDrawLines())
			)
		{
			super.paintVerticalPartOfLeg(g, rClip, insets, path);
		}
		
	}
  

  protected class cTreeSelectionListener
  extends BasicTreeUI.TreeSelectionHandler
  {
    protected cTreeSelectionListener()
    {
      super();
    }

    public void valueChanged(TreeSelectionEvent e)
    {
	if (tree instanceof WsTree)
	{
		WsTree treeWS = (WsTree) tree;
		// The active node is set only when exactly one node is selected; zero or several selected
		// clears it. updateActions then runs so action enablement follows the new selection.
		if (treeWS.getSelectionCount() == 1 )
			{ treeWS.setActiveNode(treeWS.getSelectedNode()); }
		else 
			{ treeWS.setActiveNode(null); }
		treeWS.updateActions();
	}
	super.valueChanged(e);
    }
  }

  protected class cMouseListener
  extends BasicTreeUI.MouseHandler
  {
    protected cMouseListener()
    {
      super();
    }

    public void mousePressed(MouseEvent e)
    {
	if (!tree.isEnabled()) { return; }

	// If stopEditing refuses to end the edit, the press is dropped and the editor stays open.
	if (tree.isEditing() && !tree.stopEditing())
	{
		return;
	}

	// Popup triggers are checked on both press and release because platforms differ in which event
	// carries the flag.
	if (e.isPopupTrigger())
	{
		triggerPopup(e);
		return;
	}

	// Example: three nodes selected and a plain click on one of them. The base handler would cut
	// the selection down to that node, so a drag of all three could not start; only focus is
	// taken.
	if (
		tree.getSelectionCount() > 1
	    && (!e.isControlDown())
	    && (!e.isShiftDown())
		&& isPointOnSelectedPath(e.getPoint())
	   )
	{
			// if multiple nodes are selected and the
			// user presses the mouse button on one of them,
			// we need to keep the selection
		tree.requestFocus();
		return;
	}
		// default case.
	super.mousePressed(e);
    }

    public void mouseReleased(MouseEvent e)
    {
	if (!tree.isEnabled()) { return; }

	if (e.isPopupTrigger())
	{
		triggerPopup(e);
		return;
	}

	// Counterpart of the press case. If no drag replaced the press, it is replayed here with the
	// popup flag false, so the base handler now reduces the three-node selection to the clicked
	// node.
	if (
		tree.getSelectionCount() > 1
	    && (!e.isControlDown())
	    && (!e.isShiftDown())
		&& isPointOnSelectedPath(e.getPoint())
	   )
	{
			// if multiple nodes are selected and the
			// user presses the mouse button on one of them,
			// we simulate a mouse press to deselect all
			// other nodes
		
		MouseEvent ePressed =	new MouseEvent((Component)e.getSource(), 
					MouseEvent.MOUSE_PRESSED,
					e.getWhen(), e.getModifiers(),
					e.getX(), e.getY(),
					e.getClickCount(),
					false, // whatever is popup trigger
					e.getButton()
				);
		super.mousePressed(ePressed);		
	}

	// A double-click acts only when the clicked row is selected and is the sole selection. The
	// tree's user default action takes priority and runs if enabled; otherwise the node's own
	// default action runs when isDefaultActionEnabled allows it.
	if (e.getClickCount() == 2
				&& tree instanceof WsTree)
	{
		WsTree treeWS = (WsTree) tree;
		TreePath path =  tree.getPathForLocation(e.getX(), e.getY());
		if (tree.isPathSelected(path))
		{
			TreePath[] aSelectedPaths = tree.getSelectionPaths();
			if (aSelectedPaths.length == 1)
			{
				WsTreeNode node = (WsTreeNode) aSelectedPaths[0].getLastPathComponent();
				AbstractAction actUserDefault = treeWS.getUserDefaultAction();
				if (actUserDefault != null)
				{
					if (actUserDefault.isEnabled())
					{
						actUserDefault.actionPerformed(
							new ActionEvent(treeWS, 1,
							"default") );
					}
				}
				else
				{
					if (treeWS.isDefaultActionEnabled()) 
					{
						node.doDefaultAction();
					}
				}
			}
		}
	}

	super.mouseReleased(e);
    }

    protected boolean isPointOnSelectedPath(Point pt)
    {
	TreePath path = tree.getPathForLocation(pt.x, pt.y);
	// A null path means the point lies outside every row.
	return ( (path != null) && (tree.isPathSelected(path)));
    }

    protected void triggerPopup(MouseEvent e)
    {
	if (tree instanceof WsTree)
	{
		// without modifiers, select the node under the cursor
		if ( !(e.isShiftDown()) && !(e.isControlDown()) )
		{
			TreePath path = tree.getPathForLocation(e.getX(), e.getY());
			if (!tree.isPathSelected(path))
				{ tree.setSelectionPath(path); }
		}
		((WsTree)tree).showPopupMenu(e);
	}	
    }
  }


  protected class cDragGestureListener implements DragGestureListener
  {
    protected cDragGestureListener()
    { super(); }

    public void dragGestureRecognized(DragGestureEvent event)
    {
	// A drag starts only for a WsTree with dragging enabled, with no edit in progress and with at
	// least one node selected.
	if (!(tree instanceof WsTree)) { return; }
	WsTree treeWS = (WsTree) tree;
	
	if (!treeWS.isDraggingEnabled()) { return; }

	if (tree.isEditing()) { return; }

	WsTreeNode[] aSelectedNodes = treeWS.getSelectedNodes();
	if (aSelectedNodes.length == 0) { return; }
	DNDObject oDrag = new DNDObject();
	for (int iSelectedNode = 0; iSelectedNode < aSelectedNodes.length; iSelectedNode++)
	{
		// A single non-draggable node cancels the whole drag. Nodes whose drag object is null are
		// skipped but do not cancel it.
		if (!aSelectedNodes[iSelectedNode].isDragSource()) { return; }
		Object obj = aSelectedNodes[iSelectedNode].getDragObject();
		if (obj != null) { oDrag.add(obj); }
	}
	// A null cursor leaves cursor handling to the DragSource defaults.
	DragSource.getDefaultDragSource().startDrag(event,
					null, oDrag, m_lsnrDragSource);
    }

  }

  protected class cDragSourceListener implements DragSourceListener
  {
    protected cDragSourceListener()
    {
      super();
    }

    /**
     * All callbacks are empty; this listener only meets startDrag's signature, and drag feedback
     * and the drop result are not acted on here.
     */
    public void 	dragDropEnd(DragSourceDropEvent dsde)
    {
    }

    public void 	dragEnter(DragSourceDragEvent dsde)
    {
    }

    public void 	dragExit(DragSourceEvent dse)
    {
    }

    public void 	dragOver(DragSourceDragEvent dsde)
    {
    }

    public void 	dropActionChanged(DragSourceDragEvent dsde)
    {
    }

  }

}
