package com.ralnoro.workspace;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.table.TableColumn;

/**
 * Defines the JPopupMenu for the WATable
 */
public class WATableMenu extends JPopupMenu implements ActionListener, MouseListener {
	
	/**
	 * The menu's state is built in the constructor and is never written out.
	 */
	private static final long serialVersionUID = 1L;
	
	//Resource bundle.
	private static WAdminResource bundle = WAdminResource.getBundle(WATableMenu.class);	
	
	JMenu subMenu = null;
	JLabel hideLabel = null;
	JLabel menuLabel = null;
	/**
	 * Holds whichever menu item was built last; it is reused for each new item.
	 */
	TableMenuItem cb = null;
	JLabel sortLabel = null;
	Point currentPoint = null;
	WATable parent = null;
	boolean hide = true;
	/**
	 * Not read or written anywhere in this class.
	 */
	ArrayList hidden = null;

	public WATableMenu(WATable _parent) {
		// create the text for the top-level menu item
		super(bundle.getString("WATable.tableactions.txt"));
		
		// create the rest of the menu from scratch
	    cb = new TableMenuItem(bundle.getString("WATable.hideSel.txt"));
		cb.setMnemonic(bundle.getString("WATable.hideSel.mnem").charAt(0));
		cb.setActionCommand("hideCol");
		cb.addActionListener(this);
		add(cb);
		
		subMenu = new JMenu(bundle.getString("WATableMenu.show.txt"));
		subMenu.setMnemonic(bundle.getString("WATableMenu.show.mnem").charAt(0));
		add(subMenu);
		
		addSeparator();
		
		// add the show all column item to the sub menu
		cb = new TableMenuItem(bundle.getString("WATable.showAll.txt"));
		cb.setMnemonic(bundle.getString("WATable.showAll.mnem").charAt(0));
		cb.setActionCommand("showAll");
		cb.addActionListener(this);
		cb.setEnabled(false);
		subMenu.add(cb);
	
		// add the sort ascending item to the menu
		cb = new TableMenuItem(bundle.getString("WATable.ascend.txt"));
		cb.setMnemonic(bundle.getString("WATable.ascend.mnem").charAt(0));
		cb.setActionCommand("sortAscend");
		cb.addActionListener(this);
		add(cb);
	
		// add the sort descending item to the menu
		cb = new TableMenuItem(bundle.getString("WATable.descend.txt"));
		cb.setMnemonic(bundle.getString("WATable.descend.mnem").charAt(0));
		cb.setActionCommand("sortDescend");
		cb.addActionListener(this);
		add(cb);
			
		// add the revert item to the menu
		cb = new TableMenuItem(bundle.getString("WATable.original.txt"));
		cb.setMnemonic(bundle.getString("WATable.original.mnem").charAt(0));
		cb.setActionCommand("revert");
		cb.addActionListener(this);
		add(cb);
		
		// Assigned after the items are built, so the constructor must not use parent.
		parent = _parent;
	
	}
	
	/**
	 * Invoke the popup at the point of the mouse click.
	 * 
	 * @param x
	 *            The x position at which to display.
	 * @param y
	 *            The y position at which to display.
	 */
	public void postPopup(int x, int y) {
		// save the location to access on button clicks
		currentPoint = new Point(x, y);
		
		// get the column header of the table
		Component view = null;
    	JViewport jvp = (JViewport)parent.getParent();
    	JScrollPane jsp = (JScrollPane)jvp.getParent();
    	view  = jsp.getColumnHeader();
    	
    	if (view instanceof JViewport) {
    		Point cornerPoint = ((JViewport)view).getViewPosition();

    		// convert the click location to view coordinates of the header
    		Point transPoint = ((JViewport)view).toViewCoordinates(currentPoint);
    		// The x offset into the header view, used so the popup lines up with the clicked
    		// column when the table is scrolled sideways.
    		int x_prime = Math.abs(transPoint.x - cornerPoint.x);
    		
    		show(view, x_prime, currentPoint.y);
    	} else {
    		// With no column header viewport, the popup is shown at the raw click point on the
    		// table.
    		show(parent, x, y);
    	}
	}

	/*
	 * (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		
		int columnNum = -1;
		// The column is taken from the x of the last popup, not from the menu item, so every
		// command acts on the column that was right-clicked.
		columnNum = parent.getColumnModel().getColumnIndexAtX(currentPoint.x);
		TableColumn tmp = parent.getColumnModel().getColumn(columnNum);
		int idx = tmp.getModelIndex();
						
		if (e.getActionCommand().equals("hideCol")) {
			// The header value is cast to String, so headers must be strings.
			cb = new TableMenuItem((String)parent.getColumnModel().getColumn(columnNum).getHeaderValue());
			parent.hideColumn(idx);
			
			// the menu item is used to display a hidden column and 
			// is maintained as part of the sub menu list
			cb.setActionCommand("unhideCol");
			cb.addActionListener(this);
			cb.setId(idx);
			// New hidden-column items go in at index 0, so Show All stays last.
			subMenu.add(cb, 0);
			
			// enable the last menu item in the submenu list (this is the "Show All"
			// option)
			subMenu.getItem(subMenu.getItemCount() - 1).setEnabled(true);
			
			// Once a single visible column is left, Hide Column (component 0) is disabled so that
			// at least one column always stays shown.
			if (parent.getColumnCount() == 1) {
				// disable the Hide Column option
				((TableMenuItem)getComponent(0)).setEnabled(false);
			}
		} else if (e.getActionCommand().equals("unhideCol")) {
			// get the menu item that was actually clicked
			// and use its identifier and position to show
			// the hidden column again
			TableMenuItem f = (TableMenuItem)e.getSource();
			int id = f.getId();
			// The position is looked up before unhideColumn is called, then used to remove this
			// item.
			int pos = subMenu.getPopupMenu().getComponentIndex(f);
			parent.unhideColumn(id, columnNum);
			((TableMenuItem)getComponent(0)).setEnabled(true);
			// remove the menu item from the list of hidden columns
			subMenu.remove(pos);
			// A count of one means only Show All is left.
			if (subMenu.getItemCount() == 1) {
				// no hidden columns left: disable the Show All item
				subMenu.getItem(subMenu.getItemCount() - 1).setEnabled(false);
			}
		} else if (e.getActionCommand().equals("showAll")) {
			
			// show each hidden column and remove its item from the
			// submenu, in reverse order
			int k = subMenu.getItemCount();
			// The loop stops before the last item, which is Show All. It walks backwards so
			// removals do not shift indices still to be visited. With 3 hidden columns (4 items),
			// it takes i = 2, 1, 0.
			for (int i = k - 2; i >= 0; i--) { // we start at the back
				TableMenuItem f = (TableMenuItem)subMenu.getItem(i);
				int id = f.getId();
				int pos = subMenu.getPopupMenu().getComponentIndex(f);
				parent.unhideColumn(id);
				subMenu.remove(pos);
			}
			// disable the Show All item in the submenu 
			subMenu.getItem(0).setEnabled(false);
			// enable the Hide Column option
			((TableMenuItem)getComponent(0)).setEnabled(true);
		} else if (e.getActionCommand().equals("sortAscend")) {
			// sort ascending
			parent.sort(idx, true);
		} else if (e.getActionCommand().equals("sortDescend")) {
			// sort descending
			parent.sort(idx, false);
		} else if (e.getActionCommand().equals("revert")) {
			// revert back to the original order
			parent.revert();
		}
	}

	/**
	 * Columns were hidden when the data for the table was
	 * reloaded. Thus we must "hide" the column.
	 * @param column
	 * @param index
	 */
	public void addHiddenColumn(TableColumn column, int index) {
		// the menu item is used to display a hidden column and 
		// is maintained as part of the sub menu list
		cb = new TableMenuItem((String)column.getHeaderValue());
		cb.setActionCommand("unhideCol");
		cb.addActionListener(this);
		cb.setId(index);
		subMenu.add(cb, 0);
		
		// enable the last menu item in the submenu list (this is the "Show All"
		// option)
		subMenu.getItem(subMenu.getItemCount() - 1).setEnabled(true);
		
		if (parent.getColumnCount() == 1) {
			// disable the Hide Column option
			((TableMenuItem)getComponent(0)).setEnabled(false);
		}
	}

	/**
	 * Carries the model index of a hidden column in u_id; pos is never set by this class.
	 */
	class TableMenuItem extends JMenuItem {
		private static final long serialVersionUID = 1L;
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

	@Override
	public void mouseClicked(MouseEvent e) {
		// not used
	}

	@Override
	public void mouseEntered(MouseEvent e) {
		// not used
	}

	@Override
	public void mouseExited(MouseEvent e) {
		// not used
	}

	@Override
	public void mousePressed(MouseEvent e) {
		if (e.isPopupTrigger()) {
			postPopup(e.getX(), e.getY());
		}
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		// The popup is opened on press or release, whichever the platform flags as the trigger.
		if (e.isPopupTrigger()) {
			postPopup(e.getX(), e.getY());
		}
	}
	
}
