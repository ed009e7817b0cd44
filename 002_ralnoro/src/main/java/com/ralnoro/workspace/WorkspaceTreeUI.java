package com.ralnoro.workspace;

import com.sun.java.swing.plaf.windows.WindowsTreeUI;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicTreeUI;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * UI for <code>WorkspaceTree</code>
 */
public class WorkspaceTreeUI extends WindowsTreeUI
{
	/**
	 * Swing looks the UI up through this static factory; each call builds a separate instance
	 * because the listener field holds per-tree state.
	 */
	public static ComponentUI createUI(JComponent cmp)
	{
		return new WorkspaceTreeUI();
	}

	/** Reference to the model Listener. */
	private TreeModelListener m_lsnrModel;

	/** Retrieves the tree as a WorkspaceTree */
	private WorkspaceTree getWorkspaceTree()
	{
		// The cast fails if this UI is installed on a tree that is not a WorkspaceTree.
		return (WorkspaceTree) tree;
	}

	/**
	 * Creates a listener to redirect mouse events from the MouseHandler in the superclass. Typically,
	 * we perform our custom behavior, and then allow the superclass implementation to perform its
	 * own as well.
	 */
	protected MouseListener createMouseListener()
	{
		return new cMouseListener();
	}

	/**
	 * Installs any listeners required by this UI.
	 *
	 * @see WorkspaceTreeUI#uninstallListeners
	 */
	protected void installListeners()
	{
		super.installListeners();
		// The listener is created once and then reused, so setModel can swap it between models
		// without building a new one.
		if (m_lsnrModel == null)
		{
			m_lsnrModel = new cModelListener();
		}
		// The superclass may not have a model yet; registration then happens later in setModel.
		if (treeModel != null)
		{
			treeModel.addTreeModelListener(m_lsnrModel);
		}
	} // installListeners()

	/**
	 * Unregisters any listeners to the tree that have been registered by this class.
	 *
	 * @see WorkspaceTreeUI#installListeners
	 */
	protected void uninstallListeners()
	{
		super.uninstallListeners();
		if (treeModel != null)
		{
			// Removed before the field is cleared; once it is null, setModel can no longer detach
			// it from the old model.
			treeModel.removeTreeModelListener(m_lsnrModel);
		}
		m_lsnrModel = null;
	} // uninstallListeners()

	/**
	 * Changes to a new model for the UI. Also sets up the model listener appropriately.
	 *
	 * @see WorkspaceTreeUI#getModel
	 * @see WorkspaceTree#setModel
	 * @param model - the model to use for the tree
	 */
	protected void setModel(TreeModel model)
	{
		// During install the listener may still be null, so this guard keeps a null listener from
		// being passed to the model.
		if ((treeModel != null) && (m_lsnrModel != null))
		{
			treeModel.removeTreeModelListener(m_lsnrModel);
		}
		// The superclass replaces treeModel here, so the remove above has to target the old model
		// and the add below the new one.
		super.setModel(model);

		if ((treeModel != null) && (m_lsnrModel != null))
		{
			treeModel.addTreeModelListener(m_lsnrModel);
		}
	} // setModel()

	/**
	 * MouseHandler specifically for <code>WorkspaceTree</code> components...
	 */
	protected class cMouseListener extends BasicTreeUI.MouseHandler
	{
		protected cMouseListener()
		{
			super();
		}

		/**
		 * Calls superclass implementation after performing custom mouse behavior. If the tree is not
         * enabled, this method does nothing.
         *
		 * @param e information regarding the mouse event.
		 */
		public void mousePressed(MouseEvent e)
		{
			// A disabled tree ignores presses entirely, including popup triggers.
			if (!getWorkspaceTree().isEnabled())
            {
                return;
            }
            
			// On some platforms the popup trigger comes on press and on others on release, so both
			// handlers check it.
			if (e.isPopupTrigger())
            {
                triggerPopup(e);
            }
			else if (
				(getWorkspaceTree().getSelectionCount() > 1)
					&& (!e.isControlDown())
					&& (!e.isShiftDown())
					&& isPointOnSelectedPath(e.getPoint())
				)
			{
				getWorkspaceTree().requestFocus();
			}
			else
				super.mousePressed(e);

		} // mousePressed()

		/**
		 * Calls superclass implementation after performing custom mouse behavior. If the tree is not
		 * enabled, this method does nothing.
		 *
		 * @param e information regarding the mouse event.
		 */
		public void mouseReleased(MouseEvent e)
		{
			MouseEvent ePressed;

			if (!getWorkspaceTree().isEnabled())
            {
                return;
            }
            
			if (e.isPopupTrigger())
			{
				triggerPopup(e);
				return;
			}
			else if (
				(getWorkspaceTree().getSelectionCount() > 1)
					&& (!e.isControlDown())
					&& (!e.isShiftDown())
					&& isPointOnSelectedPath(e.getPoint()))
			{
				// If the release lands on the selected path without a drag, a synthetic press is
				// sent to the superclass so the click narrows the selection to that row.
				ePressed =
					new MouseEvent(
						(Component) e.getSource(),
						MouseEvent.MOUSE_PRESSED,
						e.getWhen(),
						e.getModifiers(),
						e.getX(),
						e.getY(),
						e.getClickCount(),
						false,
						e.getButton());
				super.mousePressed(ePressed);
			}

			// look for double-click on a leaf and do the default action.
			if (e.getClickCount() == 2)
			{
				TreePath path = tree.getPathForLocation(e.getX(), e.getY());
				// A click on empty space gives a null path, and isPathSelected returns false for
				// null, so nothing runs.
				if (tree.isPathSelected(path))
				{
					TreePath[] aSelectedPaths = tree.getSelectionPaths();
					if (aSelectedPaths.length == 1)
					{
						// if exactly 1, must be the one we want
						WorkspaceTree treeWork = getWorkspaceTree();
						// With one path selected, the tree's selected node is taken to be the
						// clicked one.
						WsTreeNode nodeSelected = treeWork.getSelectedNode();
						if (nodeSelected.isLeaf())
						{
							// A user default action takes precedence; the node's own default
							// action runs only when no user action is set.
							Action actUserDefault = treeWork.getUserDefaultAction();
							if (actUserDefault != null)
							{
								if (actUserDefault.isEnabled()) // may be set-disabled at runtime
									actUserDefault.actionPerformed(
									    new ActionEvent(
									        tree, 1, "default"));
							}
							else
							{
								// if default action has been disabled, don't execute
								if (treeWork.isDefaultActionEnabled())
								{
									nodeSelected.doDefaultAction();
								}
							}
						}
					}
				}
			}

			// The superclass still gets every release that is not a popup trigger, after the
			// custom handling above.
			super.mouseReleased(e);

		} // mouseReleased()

		/**
		 * Retrieves a value indicating whether the mouse point provided is on an already selected path.
		 *
		 * @param pt the point to check.
		 * @return <code>true</code> if the supplied point is on a selected node.
		 */
		protected boolean isPointOnSelectedPath(Point pt)
		{
			TreePath path = getWorkspaceTree().getPathForLocation(pt.x, pt.y);
			return (path != null) && (getWorkspaceTree().isPathSelected(path));
		} // isPointOnSelectedPath()

		/**
		 * Selects the node under the mouse unless shift or control is held, then displays the
		 * popup menu.
		 *
		 * @param e the mouse event.
		 */
		protected void triggerPopup(MouseEvent e)
		{
			TreePath path;

			if (((!e.isShiftDown()) && (!e.isControlDown())))
			{
				// The path is null over empty space; setSelectionPath(null) then clears the
				// selection before the menu is shown.
				path = getWorkspaceTree().getPathForLocation(e.getX(), e.getY());

				// Right-clicking a row that is already selected leaves a multi-selection as it is.
				if (!getWorkspaceTree().isPathSelected(path))
				{
					getWorkspaceTree().setSelectionPath(path);
				}
			}

			getWorkspaceTree().showPopupMenu(e);
		} // triggerPopup()
	} // cMouseListener

	protected class cModelListener implements TreeModelListener
	{

		/**
		 * Called when a node (or multiple nodes) has been changed somehow in the model. Since this
		 * class doesn't know what's going on in the model, it performs the default behavior - update
		 * the Actions as appropriate.
		 */
		public void treeNodesChanged(TreeModelEvent ev)
		{
			// Only content changes refresh the actions; inserts, removals and structure changes
			// leave them unchanged.
			getWorkspaceTree().updateActions();
		} // treeNodesChanged()

		/**
		 * This event is received by the model listener when one or more nodes are inserted into the
		 * currently displayed tree. This performs no function by default.
		 */
		public void treeNodesInserted(TreeModelEvent e)
		{
			// do nothing intentionally
		} // treeNodesInserted()

		/** This event is called if the tree is completely changed. */
		public void treeStructureChanged(TreeModelEvent e)
		{
			// do nothing intentionally
		} // treeStructureChanged

		/**
		 * This event is received by the model listener when one or more nodes are removed from the
		 * tree. This performs no function by default.
		 */
		public void treeNodesRemoved(TreeModelEvent e)
		{
			// do nothing intentionally
		} // treeNodesRemoved()
	} // cModelListener

} // WorkspaceTreeUI
