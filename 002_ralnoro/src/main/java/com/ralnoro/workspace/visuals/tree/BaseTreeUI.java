package com.ralnoro.workspace.visuals.tree;

import com.ralnoro.workspace.models.tree.ITreeNode;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicTreeUI;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;

/**
 * Tree UI that keeps a multiple selection on plain clicks and right-clicks, and switches selection
 * colors with focus.
 */
public class BaseTreeUI extends BasicTreeUI {

	public static ComponentUI createUI(JComponent cmp) {
		return new BaseTreeUI();
	}
	
	private AbstractBaseTree getTree() {
		return (AbstractBaseTree)tree;
	}
	
	protected MouseListener createMouseListener() {
		return new cMouseListener();
	}

	protected FocusListener createFocusListener() {
		return new cFocusListener();
	}

	protected class cMouseListener extends MouseHandler {

		protected cMouseListener() {
			super();
		}

		public void mousePressed(MouseEvent e) {
			if(!getTree().isEnabled()) return;
			
			// A right-click moves focus to the tree even on platforms where the press is not the
			// popup trigger.
			if(e.getButton() == MouseEvent.BUTTON3) {
				getTree().requestFocusInWindow();	// move the focus to the tree, if necessary
			}
			
			// If the event looks like a popup trigger, then call triggerPopup()
			if(e.isPopupTrigger()) {
				triggerPopup(e);
				return;
			}
			
			int x = e.getX();
			int y = e.getY();
			TreePath path = getTree().getPathForLocation(x, y);
			if (path == null){
				// If there wasn't a tree node at the click location,
				// then find the closest node and see if we are "on" it.	
				path = getClosestPathForLocation(getTree(), x, y);			  
				// Clicks on an expand control fall through to the default handling; any other
				// empty spot clears the selection.
				if(!isLocationInExpandControl(path, x, y)) {			  
					// we clicked in the middle of nowhere, so clear the selection
					getTree().requestFocusInWindow();
					getTree().clearSelection();
					return;
				}
			}
			
			// A plain press on an already selected row in a multiple selection is deferred so
			// dragging the whole selection stays possible; mouseReleased applies it.
			if((getTree().getSelectionCount() > 1) && !e.isControlDown() && !e.isShiftDown() && isPointOnSelectedPath(e.getPoint()))
				getTree().requestFocusInWindow();		// move the focus away from the other component without changing the selection
			else {
				super.mousePressed(e);
			}
		}
	  
		public void mouseReleased(MouseEvent e) {
			if(!getTree().isEnabled()) return;

			if(e.isPopupTrigger()) {
				triggerPopup(e);
				return;
			}
			
			// Completes the deferred press: a plain release on a selected row replays the press so
			// the selection narrows to that row.
			if(getTree().getSelectionCount() > 1 && !e.isControlDown() && !e.isShiftDown() && isPointOnSelectedPath(e.getPoint())) {
				// if the event is on the selected path and it is not a control or shift click, 
				// then simulate a press on the selection so the deferred selection change is applied
				MouseEvent ePressed = new MouseEvent((Component)e.getSource(), MouseEvent.MOUSE_PRESSED,
						e.getWhen(), 
						e.getModifiers(),
						e.getX(), 
						e.getY(), 
						e.getClickCount(), 
						false,
						e.getButton());
				super.mousePressed(ePressed);
			}
			 
			// Double-click runs the default action only for a single selected leaf; a user default
			// action that is enabled takes precedence over onDefault.
			if (e.getClickCount() == 2) {
				// Doubleclick code/ direct manipulation (open object code).
				TreePath path = getTree().getPathForLocation(e.getX(), e.getY());
				// A click on empty space gives a null path, which is not selected, so the chain
				// stops before path is dereferenced.
				if(getTree().isPathSelected(path) && getTree().getSelectedObjects().length == 1 && !((ITreeNode)path.getLastPathComponent()).getAllowsChildren()) {
					Action actDefault = getTree().getUserDefaultAction();
					if(actDefault != null && actDefault.isEnabled()) {
						actDefault.actionPerformed(new ActionEvent(tree, 1, "default"));
					} else {
						getTree().onDefault();
					}
				}
			}
			super.mouseReleased(e);
	
		}

		protected boolean isPointOnSelectedPath(Point pt) {
			TreePath path = getTree().getPathForLocation(pt.x, pt.y);
			return (path != null && getTree().isPathSelected(path));
		}
		
		/**
		 * Right-clicking an unselected row selects it; right-clicking inside the selection keeps
		 * it as the target of the popup actions.
		 */
		protected void triggerPopup(MouseEvent e) {
			getTree().requestFocusInWindow();	// move the focus away from the other component
	
			// Change the selection only if the shift or control keys are not pressed
			// and the popup is being triggered on an unselected item.
			// If you right-click on a selection, it keeps the selection
			// and uses it for action targets.
			if(!e.isShiftDown() && !e.isControlDown()) {
				TreePath path = getTree().getPathForLocation(e.getX(), e.getY());
				if(!getTree().isPathSelected(path))
					getTree().setSelectionPath(path);
			}
			getTree().onPopup(e.getComponent(), e.getX(), e.getY());
		}	
	
	}

	protected class cFocusListener implements FocusListener {
	
		public void focusGained(FocusEvent e) {
			// change the highlight of the selected node(s)
			TreeCellRenderer renderer = tree.getCellRenderer();
			if(renderer instanceof DefaultTreeCellRenderer) {
				((DefaultTreeCellRenderer)renderer).setBackgroundSelectionColor(getTree().getSelectionBackground());
				((DefaultTreeCellRenderer)renderer).setTextSelectionColor(getTree().getSelectionForeground());
			}
			getTree().repaint();
		}
	
		public void focusLost(FocusEvent e) {
			// Temporary focus loss, such as to a popup menu, keeps the focused selection colors.
			if(e.isTemporary()) return;
	
			// change the highlight of the selected node(s)
			TreeCellRenderer renderer = tree.getCellRenderer();
			if(renderer instanceof DefaultTreeCellRenderer) {
				((DefaultTreeCellRenderer)renderer).setBackgroundSelectionColor(getTree().getNonFocusSelectionBackground());
				((DefaultTreeCellRenderer)renderer).setTextSelectionColor(getTree().getNonFocusSelectionForeground());
			}
			getTree().repaint();
		}
	
	}
}
