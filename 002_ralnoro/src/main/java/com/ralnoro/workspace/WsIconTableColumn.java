package com.ralnoro.workspace;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * This class represents and sets up an icon column for a table with a
 * WsAbstractTableModel as its model.<p>
 * 
 * The following code might construct a table w/ custom-rendered column of icons:<pre><code>
 * 
 *  ...
 *  JTable tbl = new JTable();
 *  ...
 *  WsIconTableColumn iconcol = new WsIconTableColumn(2, "Icon", 25);
 *  tbl.addColumn(iconcol);
 *  </code></pre><p>
 */
public class WsIconTableColumn extends WsAbstractTableColumn {
	
	private static WAdminResource bundle = 
		WAdminResource.getBundle(WsIconTableColumn.class);
	
	/**
	 * Constructs an icon column to use for column zero.
	 */
	public WsIconTableColumn() {
		
		// Model column zero with the default width.
		this(0);
	}
	
	/**
	 * Constructs an Icon column to use for the given index.
	 */
	public WsIconTableColumn(final int iModelIndex) {
		
		// Default width of 18 pixels fits a small icon.
		this(iModelIndex, 18);
	}
	
	/**
	 * Constructs an Icon column to use for the given index.
	 */
	public WsIconTableColumn(final int iModelIndex, final int cxWidth) {
		
		this(iModelIndex, "", cxWidth);
	}
	
	/**
	 * Constructs an Icon column to use for the given index.
	 */
	public WsIconTableColumn(final int iModelIndex, 
	 final String sName, final int cxWidth) {
		
		m_iModelIndex = iModelIndex;
		m_sName = sName;
		m_cxWidth = cxWidth;

		// ImageIcon as column class matches createDefaultValue and the renderer's cast to Icon.
		this.setColumnClass(ImageIcon.class);
		this.setEditable(false);
	}
	
	protected TableCellEditor createCellEditor() {
		
		// Icons are rendered read-only
		return null;
	}
	
	protected TableCellRenderer createCellRenderer() {
		
		// Renders the cell value as an icon
		return new JLabelCellRenderer();
	}
	
	/**
	 * New rows get an empty image instead of null so rendering has an Icon.
	 */
	public Object createDefaultValue() {
		
		return (bundle.getImageIcon("Common.EmptyIcon.image"));
	}
	
	protected class JLabelCellRenderer 
	 extends WsDefaultTableCellRenderer {
		
		private static final long serialVersionUID = 1L;

		public JLabelCellRenderer() {
			
			// Center the icons in the cell
			this.setHorizontalAlignment(SwingConstants.CENTER);
		}

		/**
		 * Values must be Icon or null; anything else throws ClassCastException in the cast below.
		 */
		public Component getTableCellRendererComponent(final JTable tbl, 
			final Object value, final boolean bSelected, final boolean bFocused, final int iRow, final int iCol) {
			
			super.getTableCellRendererComponent(tbl, value, bSelected, bFocused, iRow, iCol);

			// Set the image appropriately
			this.setIcon((Icon) value);
			
			// Do not show the text form of the value
			this.setText(null);

			return this;
		}
	}
}
