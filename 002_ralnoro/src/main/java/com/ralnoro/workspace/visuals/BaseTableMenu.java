package com.ralnoro.workspace.visuals;

import com.ralnoro.workspace.WATable;
import com.ralnoro.workspace.WAdminResource;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JViewport;

/**
 * Common functionality for Banded and NonBanded WATable popup menus.
 */
public class BaseTableMenu implements MouseListener, ActionListener {

	protected JMenuItem jmi = null;
	
	private static WAdminResource bundle = WAdminResource.getBundle(BaseTableMenu.class);
	
	protected JPopupMenu pMenu = null;
	
	protected JLabel hideLabel = null;
	protected JLabel menuLabel = null;
	protected JLabel sortLabel = null;
	
	protected Point currentPoint = null;
	
	protected WATable parent = null;
	
	protected boolean hide = true;
	
	protected boolean rowHeader = false;
	
	public BaseTableMenu(WATable _parent) {
		super();
		
		pMenu = new JPopupMenu(bundle.getString("WATable.tableactions.txt"));
		
		parent = _parent;

		// New menu item.
		int i = 0;
		jmi = new JMenuItem(bundle.getString("Common.New.txt"));
		// Only the first character of the mnemonic string is used, so an empty resource value
		// would throw here.
		jmi.setMnemonic(bundle.getString("Common.New.mnem").charAt(0));
		jmi.setActionCommand("new");
		jmi.addActionListener(this);
		// The insert index grows with each item, so "new" lands at 0 and "delRow" at 1; subclasses
		// adding items should start at 2.
		pMenu.insert(jmi, i++);
		
		// Delete Row menu item.
		jmi = new JMenuItem(bundle.getString("Common.Delete.txt"));
		jmi.setMnemonic(bundle.getString("Common.Delete.mnem").charAt(0));
		jmi.setActionCommand("delRow");
		jmi.addActionListener(this);
		pMenu.insert(jmi, i++);
	}

	public void setRowHeader(boolean f) {
		rowHeader = f;
	}
	
	public boolean getRowHeader() {
		return rowHeader;
	}
	
	public void postPopup(int x, int y) {
		
		// rowAtPoint gives -1 when the click is below the last row, which selects the fallback
		// placement further down.
		int row = parent.rowAtPoint(new Point(x,y));
		currentPoint = new Point(x,y);
		
		Component view = null;
		if(!rowHeader)  /* return JViewport */
			view = parent.getParent();
		else { /* Need to grab the Viewport from the scrollpane. */
			// In row-header mode the table must sit in a JViewport inside a JScrollPane, or these
			// casts throw ClassCastException.
			JViewport jvp = (JViewport) parent.getParent();
			JScrollPane jsp = (JScrollPane) jvp.getParent();
			view = jsp.getRowHeader();
		}
		
		// now find where on the JViewport this X/Y is!
		if(view instanceof JViewport) {
			Point cornerPoint = ((JViewport)view).getViewPosition();
			Point transPoint = ((JViewport)view).toViewCoordinates(currentPoint);
			
			// The offsets are taken relative to the viewport's visible corner, so a scrolled table
			// still places the menu under the click.
			int x_prime = Math.abs(transPoint.x - cornerPoint.x);
			int y_prime = Math.abs(transPoint.y - cornerPoint.y);
			
			// Position the menu based on whether a row was hit.
			if(row != -1) {
				pMenu.show(view, x_prime, y_prime);
			}
			else {
				// With no row under the click, the menu is shown against the viewport's parent at
				// the raw table coordinates.
				pMenu.show(view.getParent(), x, y);
			}
		}
		else {
			pMenu.show(parent, x, y);
		}		
	}
	
	public void actionPerformed(ActionEvent e) {
		// do nothing in this general base class.
	}

	public void mouseClicked(MouseEvent e) {
		// do nothing in this general base class.
	}

	public void mouseEntered(MouseEvent e) {
		// do nothing in this general base class.
	}

	public void mouseExited(MouseEvent e) {
		// do nothing in this general base class.
	}

	public void mousePressed(MouseEvent e) {
		// do nothing in this general base class.
	}

	public void mouseReleased(MouseEvent e) {
		// The popup is posted only on release, so platforms that signal the trigger on press get
		// no menu from this base class.
		if(e.isPopupTrigger()) {
			postPopup(e.getX(), e.getY());
		}
	}
	
	/**
	 * Utility class to keep track of JMenuItem context.
	 */
	protected class TableMenuItem extends JMenuItem {
		private static final long serialVersionUID = 1L;
		
		/**
		 * Both values stay -1 until a caller sets them.
		 */
		int u_id = -1;
		int pos = -1;

    	public TableMenuItem(String s) {
			super(s);
		}
    	
    	public int getPos() {
			return pos;
		}
		
		public void setPos(int i) {
			pos = i;
		}
		
		public int getId() {
			return u_id;
		}
		
		public void setId(int i) {
			u_id = i;
		}	
    }
}
