/*
 * A Swing tree that shows category nodes in bold and, unless switched on, without their icons,
 * while other nodes show plain text with their own icon. Its UI class ID resolves to
 * CategoryTreeUI, which is registered in UIManager the first time the tree asks for it. The model
 * constructor hides the root and shows root handles, so the top-level categories appear as
 * expandable roots.
 */
package com.ralnoro.workspace.visuals.tree;

import com.ralnoro.workspace.models.tree.CategoryTreeNode;
import com.ralnoro.workspace.models.tree.ITreeModel;
import com.ralnoro.workspace.models.tree.ITreeNode;

import java.awt.Component;
import java.awt.Font;

import javax.swing.Icon;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellEditor;
import javax.swing.tree.TreeCellRenderer;

public abstract class AbstractCategoryTree extends AbstractBaseTree {

	private static final String UICLASSID = "CategoryTreeUI";
	
	private boolean m_bShowCategoryIcons = false;
	
	/**
	 * Creates an instance of <code>AbstractCategoryTree</code>.
	 */
	public AbstractCategoryTree() {
		super();
	}

	/**
	 * Creates an instance of <code>AbstractCategoryTree</code> with the specified <code>ITreeModel</code>.
	 * 
	 * @param mdl A <code>ITreeModel</code> used as the data model for the tree.
	 */
	public AbstractCategoryTree(ITreeModel mdl) {
		super(mdl);
		
		setRootVisible(false);
		setShowsRootHandles(true);
	}
	
	public String getUIClassID() {
		// The class name is added only when no entry exists yet. Later calls, and any UI class
		// already registered under this ID, leave UIManager unchanged.
		if (UIManager.get(UICLASSID) == null)
		  UIManager.put(UICLASSID, CategoryTreeUI.class.getName());

		return UICLASSID;
	}

	public boolean getShowCategoryIcons() {
		return m_bShowCategoryIcons;
	}
	
	public void setShowCategoryIcons(boolean bShowCategoryIcons) {
		// Only stores the flag; the renderer reads it while it paints each cell.
		m_bShowCategoryIcons = bShowCategoryIcons;
	}
	
	protected TreeCellRenderer createTreeCellRenderer() {
		return new cCategoryTreeCellRenderer();
	}

	protected TreeCellEditor createTreeCellEditor(TreeCellRenderer rendererCell) {
		return super.createTreeCellEditor(rendererCell);
	}

	protected class cCategoryTreeCellRenderer extends DefaultTreeCellRenderer {
		// derived from DefaultTreeCellRenderer
		
		public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean bHasFocus) {
			super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, bHasFocus);
			
			// Every value must be an ITreeNode, or this cast throws ClassCastException.
			setText(((ITreeNode)value).getName());
			
			Icon icon = null;
			if (value instanceof CategoryTreeNode) {
				// The renderer is reused for every row, so the font is set to bold or plain on
				// each call; otherwise a bold category font would carry over to the rows after it.
				setFont(getFont().deriveFont(Font.BOLD));
				if(((AbstractCategoryTree)tree).getShowCategoryIcons()) {
					icon = ((ITreeNode)value).getIcon();
				}
			} else {
				setFont(getFont().deriveFont(Font.PLAIN));
				icon = ((ITreeNode)value).getIcon();
			}
			setIcon(icon);
			// The disabled icon is set too, so a disabled tree shows the same icon; a null icon
			// leaves the cell with no icon.
			setDisabledIcon(icon);
			
			return this;
		}
	}
}
