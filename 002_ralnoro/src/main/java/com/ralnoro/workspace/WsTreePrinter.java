package com.ralnoro.workspace;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.print.PageFormat;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellRenderer;

/**
 * <p>Title: WsTreePrinter</p>
 * <p>Description:
 * TreePrinter prints the tree in a nice, black and white format.  This
 * makes a tree prettier on paper.
 * </p>
 */
@SuppressWarnings("serial")
public class WsTreePrinter extends WsComponentPrinter {
	private JTree m_tree;

	private boolean m_bReset;

	private Color m_clrBackground;
	private Color m_clrBackgroundSelection;
	private Color m_clrBackgroundNonSelection;
	private Color m_clrTextSelection;
	private Color m_clrTextNonSelection;
	private Color m_clrBorderSelection;

	/**
	 * Creates a TreePrinter for the <code>JComponent</code> specified.
	 * @param tree the <code>JTree</code> to render as black and white
	 * @param page the <code>PageFormat</code> of the paper to print to
	 */
	public WsTreePrinter(JTree tree, PageFormat page) {
		this(tree, page, false);
	}

	/**
	 * Creates a TreePrinter for the <code>JComponent</code> specified.
	 * @param tree the <code>JTree</code> to render as black and white
	 * @param page the <code>PageFormat</code> of the paper to print to
	 * @param bAsIs true to print the tree with its current colors, false to print in black and white
	 */
	public WsTreePrinter(JTree tree, PageFormat page, boolean bAsIs) {
		super(tree, page);

		m_tree = tree;

		// Colors are swapped only for a DefaultTreeCellRenderer; any other renderer prints in its
		// current colors.
		if(!bAsIs) { 
			TreeCellRenderer rdr = tree.getCellRenderer();
	
			if(rdr instanceof DefaultTreeCellRenderer) {
				DefaultTreeCellRenderer rdrDefault = (DefaultTreeCellRenderer)rdr;
	
				m_clrBackground = tree.getBackground();
				m_clrBackgroundSelection = rdrDefault.getBackgroundSelectionColor();
				m_clrBackgroundNonSelection = rdrDefault.getBackgroundNonSelectionColor();
				m_clrTextSelection = rdrDefault.getTextSelectionColor();
				m_clrTextNonSelection = rdrDefault.getTextNonSelectionColor();
				m_clrBorderSelection = rdrDefault.getBorderSelectionColor();
	
				// Records that colors were changed so dispose knows to restore them; the tree
				// stays black on white until dispose is called.
				m_bReset = true;
	
				tree.setBackground(Color.white);
	
				rdrDefault.setBackgroundSelectionColor(Color.white);
				rdrDefault.setBackgroundNonSelectionColor(Color.white);
				rdrDefault.setTextSelectionColor(Color.black);
				rdrDefault.setTextNonSelectionColor(Color.black);
				// The selection border is set to white as well, so selected nodes print without a
				// visible outline.
				rdrDefault.setBorderSelectionColor(Color.white);
			}
		}
	}

	/**
	 * Tells the printer to let go of any resources and to reset the tree's
	 * state.
	 */
	public void dispose() {
		if(m_bReset) {
			m_tree.setBackground(m_clrBackground);
	
			// Assumes the renderer has not been replaced since construction; another renderer type
			// throws ClassCastException here.
			DefaultTreeCellRenderer rdr = (DefaultTreeCellRenderer)m_tree.getCellRenderer();
	
			rdr.setBackgroundSelectionColor(m_clrBackgroundSelection);
			rdr.setBackgroundNonSelectionColor(m_clrBackgroundNonSelection);
			rdr.setTextSelectionColor(m_clrTextSelection);
			rdr.setTextNonSelectionColor(m_clrTextNonSelection);
			rdr.setBorderSelectionColor(m_clrBorderSelection);
		}
	}

	/**
	 * Get the printable dimensions for the tree.
	 * @return the tree's size, or its preferred size if it has not been laid out
	 */

	protected Dimension getPrintableDimensions() {
		Dimension dimPrint = m_tree.getSize();

		// A zero size means the tree was never laid out, so its preferred size is used and
		// applied, which leaves the tree resized afterwards.
		if(dimPrint.width==0 && dimPrint.height==0) {
			dimPrint = m_tree.getPreferredSize();

			m_tree.setSize(dimPrint);
		}

		return dimPrint;
	}
}
