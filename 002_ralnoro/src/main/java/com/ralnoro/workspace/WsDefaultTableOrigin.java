package com.ralnoro.workspace;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * Corner cell where the row and column headers meet; a left click restores the original row order
 * or selects all rows.
 */
public class WsDefaultTableOrigin extends JLabel {
	/** 
	 * Unique id for this class (required for Serializable classes).
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * Bundle shared by all instances for the origin label text.
	 */
	private static WAdminResource bundle = 
		WAdminResource.getBundle(WsDefaultTableOrigin.class);
	
	/**
	 * The table which this origin is attached to.
	 */
	protected WsTable m_tbl;
	
	/**
	 * A flag to determine if Select All is enabled or disabled
	 */
	protected boolean m_bSelectAllEnabled;
	
 	/**
	 * A flag to determine if Sort Original (e.g. Remove Sort) is enabled or disabled
	 */
	protected boolean m_bSortOriginalEnabled;
	
	/**
	 * The listener used to listen to mouse events
	 */
	protected MouseListener m_lsnrMouse;
	
	/**
	 * Constructor (creates an unbound WsDefaultTableOrigin).
	 */
	public WsDefaultTableOrigin() {
		// With no table bound, mouse handling would throw on getTable().isEnabled(), so setTable
		// must be called before the user clicks.
		this(null);
	}
	
	/**
	 * Constructor (creates a WsDefaultTableOrigin bound to the specified WsTable).
	 * 
	 * @param tbl The WsTable to bind this WsDefaultTableOrigin to.
	 */
	public WsDefaultTableOrigin(WsTable tbl) {
		// Set the parent table
		setTable(tbl);
		
		// Initialize the local variables
		initializeLocalVars();
	}
	
	/**
	 * Initializes local variables.
	 */
	protected void initializeLocalVars() {
		// Uses the table header cell border, so the origin matches the column header cells.
		setBorder(UIManager.getBorder("TableHeader.cellBorder"));
		setHorizontalAlignment(CENTER);
		setText(bundle.getString("WsDefaultTableHeader.Origin.txt"));

		// Set the selectall property
		setSelectAllEnabled(false);
		
		// Enable sort original
		setSortOriginalEnabled(true);
		
		// Create and install listeners
		createListeners();
		// Listeners are installed once here; uninstallListeners removes the same instance made by
		// createListeners.
		installListeners();
	}
	
	/**
	 * Enables or disabled the select all action from occurring.
	 * 
	 * @param bSelectAllEnabled Flag to determine if selectAll() should be called on the Table.
	 */
	public void setSelectAllEnabled(boolean bSelectAllEnabled) {
		// Select all runs only if sort original did not take the click; see mouseReleased.
		m_bSelectAllEnabled = bSelectAllEnabled;
	}
	
	/**
	 * Returns whether or not the select all action is disabled or enabled.
	 */
	public boolean isSelectAllEnabled() {
		return m_bSelectAllEnabled;
	}
	
	/**
	 * Enables or disabled the action from unsorting the table (i.e. restoring
	 * the original ordering)
	 * 
	 * @param bSortOriginalEnabled Flag to determine if the Table should get sorted to original order
	 */
	public void setSortOriginalEnabled(boolean bSortOriginalEnabled) {
		// Defaults to true, which takes priority over select all whenever the table allows
		// sorting.
		m_bSortOriginalEnabled = bSortOriginalEnabled;
	}
	
	/**
	 * Returns whether or not the sort original action is disabled or enabled.
	 */
	public boolean isSortOriginalEnabled() {
		// Checked together with the table's sorting flag; this flag alone does not start a sort.
		return m_bSortOriginalEnabled;
	}
	
	/**
	 * Forms a binding between this WsDefaultTableOrigin and the specified
	 * WsTable and fires a "table" property change.
	 *
	 * @param tbl The WsTable which this origin is linked to.
	 */
	public void setTable(WsTable tbl) {
		// Same-table calls are ignored, so no property change is fired for them.
		if (m_tbl != tbl) {
			WsTable tblOld = m_tbl;
			m_tbl = tbl;
			// Fired with the field already updated, so listeners see the new table.
			firePropertyChange("table", tblOld, m_tbl);
		}
	}

	/**
	 * Returns the bound table.
	 * 
	 * @return The bound table.
	 */
	public WsTable getTable() {
		// May be null while the origin is unbound.
		return m_tbl;
	}
	
	// Start of protected methods /////////////////////////////////////////////////

	/**
	 * Creates the listeners used by this component.
	 */
	protected void createListeners() {
		// Create and assign listeners
		m_lsnrMouse = createMouseListener();
	}
	
	/**
	 * Installs the listeners that this component requires for a properly formed
	 * and enabled behavior.  Clients who create subclasses may override this
	 * method to add their own custom listeners.
	 */
	protected void installListeners() {
		// Assign listeners to be notified
		addMouseListener(m_lsnrMouse);
	}
	
	/**
	 * Uninstalls the listeners that this component was using.  Clients who
	 * create subclasses may override this method to remove custom listeners.
	 */
	protected void uninstallListeners() {
		// Remove listeners
		removeMouseListener(m_lsnrMouse);
	}
	
	/**
	 * Factory method which is used to create the mouse listener.  The listener is used
	 * to listen for user interaction which might result in a table sorting or selection.
	 * 
	 * @return A new mouse listener.
	 */
	protected MouseListener createMouseListener() {
		// A subclass can override this to supply a different mouse behavior.
		return new cMouseListener();
	}
	
	// Start of private and protected inner classes ////////////////////////////////////////
 
	/**
	 * Listens for mouse events from over the WsDefaultTableOrigin
	 */
	protected class cMouseListener extends MouseAdapter {
		/**
		 * Determines whether the mouse event should be ignored.
		 * 
		 * @param e The mouse event to check.
		 * @return True if the mouse event should be ignored, false otherwise.
		 */
		protected boolean shouldIgnore(MouseEvent e) {
			// Disabling either the origin or its table turns off the click actions.
			return !isEnabled() || !getTable().isEnabled();
		}
		
		/**
		 * Handles mouse released events.  On a left button release, restores the
		 * table's original order or selects all rows.
		 * 
		 * @param e The mouse released event.
		 */
		public void mouseReleased(MouseEvent e) {
			// Ignore the event?
			if (shouldIgnore(e))
				return;
			
			// If the left mouse button was pressed then
			if (SwingUtilities.isLeftMouseButton(e)) {
				// If sortOriginal is enabled (and Table Sorting is enabled)
				if (isSortOriginalEnabled() && getTable().isSortingEnabled()) {
					// Sort the table back to it's original order
					getTable().sort(null, null);					
				}

				// Otherwise if selectAll is enabled
				else if (isSelectAllEnabled()) {
					// Select all items in the table
					getTable().selectAll();
				}
			}
		}
	}
}
