package com.ralnoro.workspace;

import com.ralnoro.swing.visuals.BevelArrowIcon;
import com.ralnoro.swing.visuals.tableview.SortHeaderRenderer;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JTable;

/**
 * Column header renderer that adds tooltips and sort arrows and keeps selected headers in their
 * unselected colors.
 */
public class WsDefaultTableColumnHeaderRenderer extends SortHeaderRenderer {
	/** 
	 * Unique id for this class (required for Serializable classes).
	 */
	private static final long serialVersionUID = 1L;

	//***************************************************************************************
	// Public Instance Methods
	//***************************************************************************************
	
	/**
	 * Sets up the table column header renderer component for use in painting the
	 * specified cell.
	 *
	 * @param tbl The parent table.
	 * @param oValue The value associated with the designated cell.
	 * @param bSelected Whether or not the designated cell is selected or not.
	 * @param bFocused Whether or not the designated cell has the focus.
	 * @param iRow The index of the row which the designated cell is in.
	 * @param iCol The index of the column which the designated cell is in.
	 */
	public Component getTableCellRendererComponent(
			JTable tbl, Object oValue, boolean bSelected, boolean bFocused,
			int iRow, int iCol) {
		// Call the super to get the component
		super.getTableCellRendererComponent(tbl, oValue, bSelected, bFocused, iRow, iCol);
				
		// Get the table (WsTable) we're painting for
		WsTable table = (WsTable)tbl;
		
		// If tooltips are enabled for the column header then
		if (table.isColumnHeaderToolTipsEnabled()) {
			// Get the column index that maps from the view back to the model
			int iModelCol = table.convertColumnIndexToModel(iCol);
			
			// Set the tooltip text for the component
			setToolTipText(((WsAbstractTableModel)table.getModel()).getToolTipAt(iRow, iModelCol));
		}
		
		// Clear the icon
		setIcon(null);

		// Draw the sort indicator if this column is a sort column.
		int[] aSortColumns = table.getSortColumns();
		// null means the table is not sorted, so the header is left without an icon.
		if (aSortColumns != null) {
			// Run through the sort columns and look for the current column
			int nSortColumns = aSortColumns.length;
			// The position in the sort column array is the sort priority; sort directions are read
			// at the same index, so both arrays must be the same length.
			for (int iSortColumn = 0; iSortColumn < nSortColumns; iSortColumn++) {
				// Have we found the current column header?
				if (aSortColumns[iSortColumn] == iCol) {
					// Get the icon from the parent as to what our sorting status is
					Icon iconSort;
					int[] aDirections = ((WsTable)tbl).getSortDirections();
			        if (aDirections[iSortColumn] == WsTable.ASCENDING) {
			            iconSort = getAscendingIcon();
			        }
			        else {
			            iconSort = getDescendingIcon();
			        }
			 
			        // Set the icon for the cell
			        setIcon(iconSort);
			        
			        // If the icon is a BevelArrowIcon then
			        if (iconSort instanceof BevelArrowIcon) {
			        	// Cast the icon
			        	BevelArrowIcon iconArrow = (BevelArrowIcon)iconSort; 
		        
			        	// Only the first, primary sort column gets the full-size arrow; later
			        	// columns are drawn 2 smaller, e.g. an original size of 10 gives 8.
			        	if (iSortColumn > 0) {
			        		// Size the icon
							iconArrow.setSize(iconArrow.getOriginalSize() - 2);
						}
						else {
							// Set the size for the arrow
							iconArrow.setSize(iconArrow.getOriginalSize());
						}
			        }
				}
			}
		}

		// Same color swap as the row header renderer: a selected header keeps its unselected
		// colors.
		gettingRenderer = true;
		try {
			// Do "is selected" tests.
			if (bSelected) {
				super.setForeground(unselectedForeground);
				super.setBackground(unselectedBackground);
			}
		}
		finally {
			// No longer getting the renderer
			gettingRenderer = false;
		}
		
		// Return the cell
		return this;
	}
}
