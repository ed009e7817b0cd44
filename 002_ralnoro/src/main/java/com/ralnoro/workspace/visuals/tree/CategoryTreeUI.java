/*
 * Tree UI that moves rows deeper than depth 1 so they sit under the expand icon of their parent.
 * It draws connecting legs only below the top tree levels, which keeps category rows free of
 * lines.
 */
package com.ralnoro.workspace.visuals.tree;

import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

public class CategoryTreeUI extends BaseTreeUI {
	public static ComponentUI createUI(JComponent cmp) {
		return new CategoryTreeUI();
	}
	
	protected int getRowX(int row, int depth) {
		int iRowX = super.getRowX(row, depth);
		if(depth > 1) {
			iRowX -= leftChildIndent;
			int iExpandIconWidth = getExpandedIcon().getIconWidth();
			// Adds back half the expand icon width minus the odd remainder. A width of 9 gives 9/2
			// - 9%2 = 4 - 1 = 3, and a width of 8 gives 4 - 0 = 4.
			iRowX += iExpandIconWidth/2- iExpandIconWidth%2;
		}
		return iRowX;
	}
	
	protected void paintHorizontalPartOfLeg(Graphics g, Rectangle clipBounds, Insets insets, Rectangle bounds, TreePath path, int row, boolean isExpanded, boolean hasBeenExpanded, boolean isLeaf) {
		if(path != null) {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode)path.getLastPathComponent();
			// Nodes must be DefaultMutableTreeNode. Horizontal legs are drawn only for levels 3
			// and deeper.
			if(node.getLevel() > 2) {
				super.paintHorizontalPartOfLeg(g, clipBounds, insets, bounds, path, row, isExpanded, hasBeenExpanded, isLeaf);
			}
		}
	}
	
	protected void paintVerticalPartOfLeg(Graphics g, Rectangle clipBounds, Insets insets, TreePath path) {
		if (path != null) {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode)path.getLastPathComponent();
			// Vertical legs are drawn only below nodes deeper than level 1.
			if(node.getLevel() > 1) {
				super.paintVerticalPartOfLeg(g, clipBounds, insets, path);
			}
		}
	}
}
