package com.ralnoro.workspace;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;

/*****************************************************
 * WARowCellRenderer: renders row numbers in the header style of a table.
 *****************************************************/
public class WARowCellRenderer
	extends JLabel
	implements TableCellRenderer
{
	private static final long serialVersionUID = 1L;

	/**
	 * Header colours and font are copied once, from the first table that is rendered.
	 */
	JTableHeader header = null;
	
	boolean renumber = false;
	
	public WARowCellRenderer(boolean bRenumber)
	{
		super();
		
		setOpaque(true);
		setHorizontalAlignment(CENTER);
		setBorder(UIManager.getBorder("TableHeader.cellBorder"));
		renumber = bRenumber;
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, 
												   int row, int col)
	{
		if (header == null) 
		{
			header=table.getTableHeader();
			setForeground(header.getForeground());
			setBackground(header.getBackground());
			setFont(header.getFont());
		}
		
		//
		// When not re-numbering, show the parent table's model row
		// number so the numbers follow the rows' model order.
		//
		
		if (renumber)
		{
			// Numbers are 1-based: view row 0 shows "1".
			setText(String.valueOf(row+1));
		}
		else
		{
			//
			// Get my parent table and translate between model indicies
			//
			
			WATable parent = ((WARowTable)table).getParentTable();
			// Requires the table to be a WARowTable; row 3 with model index 7 shows "8".
			setText(String.valueOf((parent.convertRowIndexToModel(row))+1));
		}
			
		// The table font overrides the header font copied above.
		setFont(table.getFont());  // changed according to the JTable selected font
		Color back = getBackground();
		
		boolean colorMatch = ((back != null) && (back.equals(table.getBackground())) && table.isOpaque());
		// The label is opaque only when its background would differ from an opaque table's.
		setOpaque(!colorMatch);
			
		return this;

	}
	
	
}
