package com.ralnoro.workspace;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Date;
import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.Vector;

import javax.swing.event.EventListenerList;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

/**
 * The basic model that works with result sets
 */
public class JDBCTableModel extends WATableModel {
	/**
	 * Simple thread to fill in the TableModel while the user interface stays
	 * responsive.
	 */
	public class ModelReadThread extends Thread {
		/**
		 * Rows are produced by the owning model's getNextRow, so this thread and the model always
		 * share one cursor and one row vector.
		 */
		JDBCTableModel m_TableModel;
		Vector m_Rows;

		public ModelReadThread(JDBCTableModel tblModel, Vector rows) {
			m_TableModel = tblModel;
			m_Rows = rows;
		}

		/**
		 * Reads until the result set ends, an error stops it, or max_read_rows rows are held,
		 * publishing rows in batches of InitialRowRead.
		 */
		public void run() {
			int actualCount = 0;
			// Starts at 1, so the first batch reports rows 1..25 and the first row is only
			// reported in the final event, or not at all if it is the only row read before a batch
			// fires.
			int firstNewRow = 1;
			int rowIncrement = InitialRowRead;
			Object[] row;
			// Lower priority keeps the UI thread ahead of the loader.
			setPriority(getPriority() - 1);

			// Record the row data as well as look for events

			while ((row = m_TableModel.getNextRow()) != null
					&& actualCount < max_read_rows) {
				m_Rows.addElement(row);
				actualCount = m_Rows.size();

				// Let other threads run between rows
				Thread.yield();

				// With firstNewRow at 1 the first batch fires once 26 rows are held; after that,
				// every 25 rows.
				if ((actualCount - firstNewRow) >= rowIncrement) {
					// tell everyone about the new rows

					m_TableModel._rowCount = actualCount;
					// _rowCount is set before the event, so listeners that call getRowCount see
					// the new size.
					m_TableModel.fireTableChanged(new TableModelEvent(
							m_TableModel, firstNewRow, actualCount - 1,
							TableModelEvent.ALL_COLUMNS,
							TableModelEvent.INSERT));
					// Wakes any caller blocked in waitForMore so it can recheck the row vector.
					moreAdded();
					firstNewRow = actualCount;

					rowIncrement = InitialRowRead;
				}
					
			}

			// On a read error no final insert event is sent, and _rowCount may stay at -1.
			if (isErrorOnRead()) {
				// if there was an exception on the result set, there probably
				// isn't anything left. unblock anything that is waiting

				// just unblock the ensureRowIndex, since we aren't getting
				// anymore rows
				moreAdded();

			}
			// Inform the listeners that the data has been read in
			else {
				// remember, there could be only one row, and if it's row 1 then
				// we can read it
				m_TableModel._rowCount = actualCount;
				if ((actualCount - firstNewRow) > 0
						|| (actualCount == 1 && firstNewRow == 1))
					m_TableModel.fireTableChanged(new TableModelEvent(m_TableModel,
							firstNewRow, actualCount - 1,
							TableModelEvent.ALL_COLUMNS, TableModelEvent.INSERT));
				moreAdded();
			}
			// doneWithRead is set only after the last notification, so a reader who sees it can
			// rely on all events having fired.
			Workspace.getDefaultLogger().debug("Done reading JDBC ResultSet...");
			doneWithRead = true;
		}

		/**
		 * Blocks until more than rowIndex rows exist (for a negative rowIndex, until the load ends),
		 * the cursor is exhausted, a read error is flagged or the loader has stopped; on interruption
		 * it returns early without the row.
		 */
		public synchronized void waitForMore(int rowIndex) {
			// Wait for the rows to be read in
			try {
				// A negative rowIndex waits until this loader has stopped, which lets
				// getRowCount wait for a complete load. The wait also ends once this loader has
				// stopped (for example at max_read_rows with the cursor not exhausted); a thread
				// that terminates calls notifyAll on itself.
				while ((rowIndex < 0 || m_TableModel._more && rowIndex >= m_Rows.size())
						&& !isErrorOnRead() && isAlive())
					wait();
			}

			catch (InterruptedException exc) {
				System.err
						.println("ensureRowIndex:  Interrupted Wait Exception");
			}
		}

		/**
		 * Must be called by the loader after every batch and at the end, or callers of waitForMore
		 * stay blocked.
		 */
		public synchronized void moreAdded() {
			notifyAll();
		}
	}

	private static final long serialVersionUID = 1L;

	/**
	 * Start with 25 rows when we read
	 */
	public static final int InitialRowRead = 25;

	protected boolean bUseColumnClass = true;

	protected boolean doneWithRead = false;

	protected boolean m_bErrorOnRead = false;
	
	/**
	 * Upper limit on rows copied from the cursor; the loop stops even if the result set has more
	 * rows.
	 */
	protected int max_read_rows = 5000;

	private EventListenerList m_listenerList;

	private ResultSet m_resultSet;

	private ResultSetMetaData m_metadata;

	private boolean m_useColumnNames;

	// the vector of all objects retrieved from the table
	private Vector _rows;

	private boolean _more;

	private int _rowCount;

	private ModelReadThread m_readThread;

	/**
	 * Create a new JDBCTableModel wrapping around a JDBC Result Set
	 * 
	 * @param resultSet
	 *            the result set to wrap around
	 */
	public JDBCTableModel(ResultSet resultSet) {
		super();
		m_resultSet = resultSet;
		m_metadata = getMetaData();
		m_useColumnNames = false;
		_rows = new Vector();
		// -1 means not yet known; getRowCount blocks until the loader publishes a count.
		_rowCount = -1;
		_more = true;

		// initial read thread
		m_readThread = new ModelReadThread(this, _rows);
		m_readThread.start();
		// Blocks the constructor until 26 rows are loaded or the load ends, so a table shown right
		// after construction has data.
		ensureRowIndex(InitialRowRead);
	}

	/**
	 * Create a new JDBCTableModel wrapping around a JDBC Result Set
	 * 
	 * @param resultSet
	 *            the result set to wrap around
	 * @param maxRowsToRead
	 *            The number of rows to read
	 */
	public JDBCTableModel(ResultSet resultSet, int maxRowsToRead) {
		super();
		max_read_rows = maxRowsToRead;
		m_resultSet = resultSet;
		m_metadata = getMetaData();
		m_useColumnNames = false;
		_rows = new Vector();
		_rowCount = -1;
		_more = true;

		// initial read thread
		m_readThread = new ModelReadThread(this, _rows);
		m_readThread.start();
		ensureRowIndex(InitialRowRead);
	}


	/**
	 * Create a new JDBCTableModel wrapping around a JDBC Result Set
	 * 
	 * @param resultSet
	 *            the result set to wrap around
	 * @param useColumnClass
	 *            Use the column class
	 */
	public JDBCTableModel(ResultSet resultSet, boolean useColumnClass) {
		super();
		bUseColumnClass = useColumnClass;
		m_resultSet = resultSet;
		m_metadata = getMetaData();
		m_useColumnNames = false;
		_rows = new Vector();
		_rowCount = -1;
		_more = true;

		// initial read thread
		m_readThread = new ModelReadThread(this, _rows);
		m_readThread.start();
		ensureRowIndex(InitialRowRead);
	}

	/**
	 * Create a new JDBCTableModel wrapping around a JDBC Result Set
	 * 
	 * @param resultSet
	 *            the result set to wrap around
	 * @param useColumnClass
	 *            Use the column class
	 * @param maxRowsToRead
	 *            The number of rows to read            
	 */
	public JDBCTableModel(ResultSet resultSet, boolean useColumnClass, int maxRowsToRead) {
		super();
		max_read_rows = maxRowsToRead;
		bUseColumnClass = useColumnClass;
		m_resultSet = resultSet;
		m_metadata = getMetaData();
		m_useColumnNames = false;
		_rows = new Vector();
		_rowCount = -1;
		_more = true;

		// initial read thread
		m_readThread = new ModelReadThread(this, _rows);
		m_readThread.start();
		ensureRowIndex(InitialRowRead);
	}

	/**
	 * Show string or column object class value
	 */
	public void setUseColumnClass(boolean useColumnClass) {
		bUseColumnClass = useColumnClass;
	}

	/**
	 * Reports true once the cursor is exhausted, even if the loader has not set the flag itself.
	 */
	public boolean getDoneWithRead() {
		synchronized (this) {
		if (!_more)
				doneWithRead = true;
		}
		return doneWithRead;
	}

	public final void setUseColumnNames(boolean useColumnNames) {
		if (m_useColumnNames != useColumnNames) {
			m_useColumnNames = useColumnNames;
			fireTableChanged(new TableModelEvent(this));
		}
	}
	public int getMaxRowsToRead() {
		return max_read_rows;
	}

	public void setMaxRowsToRead(int maxRowsToRead) {
		max_read_rows = maxRowsToRead;
	}

	public final boolean isUseColumnNames() {
		return m_useColumnNames;
	}

	/**
	 * Row and column indexes here are 1-based, matching JDBC; getValueAt converts from Swing's
	 * 0-based indexes.
	 */
	public Object getObjectAt(int rowIndex, int columnIndex) {
		// check for extra rows
		ensureRowIndex(rowIndex - 1);
		Object returnObject = null;
		try {
			returnObject = ((Object[]) _rows.elementAt(rowIndex - 1))[columnIndex - 1];
		} catch (ArrayIndexOutOfBoundsException exp) {
			exp.printStackTrace();
		}
		return returnObject;
	}

	public Object getObjectAt(int rowIndex, String columnName) {
		// check for extra rows
		ensureRowIndex(rowIndex - 1);
		return ((Object[]) _rows.elementAt(rowIndex - 1))[findColumn(columnName) - 1];
	}

	public Object[] getRow(int rowIndex) {
		// check for extra rows
		ensureRowIndex(rowIndex - 1);
		return (Object[]) _rows.elementAt(rowIndex - 1);
	}

	public Object getRowValue(int rowIndex) {
		Integer row = new Integer(rowIndex + 1);
		return row.toString();
	}

	/**
	 * Walks all rows, blocking as needed while the loader fills them; ends when an index is not
	 * yet loaded after the wait.
	 */
	public Enumeration elements() {

		return new Enumeration() {
			// Start with the first element
			int _i = 1;
			Object _row;

			public boolean hasMoreElements() {
				// Have we reached end of the result set yet?
				ensureRowIndex(_i - 1);

				try {
					_row = _rows.elementAt(_i - 1);
				} catch (Exception e) {
					_row = null;
				}

				// Seek to next record
				return _row != null;
			}

			public Object nextElement() {
				if (!hasMoreElements())
					throw new NoSuchElementException();

				// Increment to next rec index
				_i++;
				return _row;
			}

		};
	}

	/**
	 * Returns at once for an already loaded index; otherwise waits for the loader without holding
	 * this model's monitor.
	 */
	protected void ensureRowIndex(int rowIndex) {
		if (isErrorOnRead())
			return;

		if (rowIndex > -1 && rowIndex < _rows.size())
			return;

		m_readThread.waitForMore(rowIndex);
	}

	/**
	 * Called only by the loader thread; returns null at end of data, after a close, or on an SQL
	 * error.
	 */
	protected Object[] getNextRow() {
		ResultSet resultSet = m_resultSet;
		if (resultSet == null) {
			doneWithRead = true;
			return null;
		}
		if (!_more) {
			doneWithRead = true;
			return null;
		}
		Object[] row = null;
		// Locks the cursor so a concurrent close cannot interleave with next() and getObject();
		// the checks are repeated inside the lock.
		synchronized (resultSet) {
		if (m_resultSet == null) {
			doneWithRead = true;
			return null;
		}
		if (!_more) {
			doneWithRead = true;
			return null;
		}
		try {
			int columnCount = getColumnCount();
			// With no columns nothing is read and null ends the load, although _more stays true.
			if (columnCount > 0) {
				_more = m_resultSet.next();
				if (_more) {
					row = new Object[columnCount];
					for (int i = 0; i < row.length; i++)
						row[i] = m_resultSet.getObject(i + 1);
				}
			}
		} catch (SQLException sqle) {
			sqle.printStackTrace();
			doneWithRead = true;
			setErrorOnRead(true);
			return null;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return row;
		}
	}

	/**
	 * close the table model, freeing the cursor result set
	 */
	public boolean close() {
		try {
			ResultSet resultSet = m_resultSet;
			synchronized (resultSet) {
				resultSet.close();
				m_resultSet = null;
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * returns whether this model has been closed or not
	 */
	public boolean isClosed() {
		return m_resultSet == null;
	}

	public final ResultSetMetaData getMetaData() {
		if (m_metadata == null && m_resultSet != null) {
			try {
				m_metadata = m_resultSet.getMetaData();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return m_metadata;
	}


	public void addTableModelListener(TableModelListener l) {
		getEventListenerList().add(TableModelListener.class, l);
		// New listeners get an immediate full-table event, so they do not need to query the
		// model's current state.
		l.tableChanged(new TableModelEvent(this));
	}

	public Class getColumnClass(int columnIndex) {
		Class c = Object.class;
		int columnType = java.sql.Types.OTHER;

		try {
			columnType = m_metadata.getColumnType(columnIndex + 1);
		} catch (Exception e) {
			// use java.sql.Types.OTHER on exception, specifics for databases
		}

		if (!bUseColumnClass)
			c = String.class;
		else {
			// Types not listed here stay as Object; turning off bUseColumnClass makes every column
			// show as String.
			switch (columnType) {
			case java.sql.Types.CHAR:
				c = Character.class;
				break;
			case java.sql.Types.INTEGER:
				c = Integer.class;
				break;
			case java.sql.Types.DECIMAL:
			case java.sql.Types.NUMERIC:
			case java.sql.Types.FLOAT:
			case java.sql.Types.DOUBLE:
				c = Double.class;
				break;
			case java.sql.Types.VARCHAR:
				c = String.class;
				break;
			case java.sql.Types.DATE:
				c = Date.class;
				break;
			case java.sql.Types.TIME:
				c = Time.class;
				break;
			case java.sql.Types.TIMESTAMP:
				c = Timestamp.class;
				break;
			}
		}
		return c;
	}

	public String getColumnName(int columnIndex) {
		String name = null;
		try {
			// The preferred source is tried first, and the other is used when it is null or blank;
			// an empty string is returned if both fail.
			if (isUseColumnNames()) {
				name = m_metadata.getColumnName(columnIndex + 1);
				name = (name != null && name.trim().length() != 0 ? name
						: m_metadata.getColumnLabel(columnIndex + 1));
			} else {
				name = m_metadata.getColumnLabel(columnIndex + 1);
				name = (name != null && name.trim().length() != 0 ? name
						: m_metadata.getColumnName(columnIndex + 1));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return (name == null ? "" : name);
	}

	public int getColumnCount() {
		try {
			return getMetaData().getColumnCount();
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * The match ignores case and returns a 1-based index, or -1 when no column matches or the
	 * metadata fails.
	 */
	public int findColumn(String columnName) {
		int columnIndex = -1;
		ResultSetMetaData metadata = getMetaData();

		try {
			int columnCount = metadata.getColumnCount();
			for (int i = 0; columnIndex == -1 && i < columnCount; i++)
				columnIndex = (columnName.equalsIgnoreCase(metadata
						.getColumnName(i + 1)) ? (i + 1) : -1);
		} catch (Exception e) {
		}
		return columnIndex;
	}

	/**
	 * While the count is unknown this blocks until the whole result set is read or an error
	 * occurs.
	 */
	public int getRowCount() {
		int rowCount = _rowCount;

		if (rowCount != -1)
			return rowCount;

		ensureRowIndex(-1);

		return _rowCount; // constantly changes; might not have been on last
		// check
	}

	public Object getValueAt(int rowIndex, int columnIndex) {
		return getObjectAt(rowIndex + 1, columnIndex + 1);
	}

	public boolean isCellEditable(int rowIndex, int columnIndex) {
		return false;
	}

	public void removeTableModelListener(TableModelListener l) {
		getEventListenerList().remove(TableModelListener.class, l);
	}

	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
	}

	protected EventListenerList getEventListenerList() {
		if (m_listenerList != null)
			return m_listenerList;

		m_listenerList = new EventListenerList();
		return m_listenerList;
	}

	/**
	 * Notify all listeners that have registered interest for notification on
	 * this event type.
	 * 
	 * @see EventListenerList
	 */
	public void fireTableChanged(TableModelEvent event) {
		Object[] listeners = getEventListenerList().getListenerList();
		// EventListenerList stores class and listener pairs, so the loop steps by two and runs
		// backwards, notifying the most recently added listener first.
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == TableModelListener.class) {
				((TableModelListener) listeners[i + 1]).tableChanged(event);
			}
		}
	}

    
	  public void setErrorOnRead(boolean b){
	      m_bErrorOnRead = b;
	  }
	  public boolean isErrorOnRead(){
	      return m_bErrorOnRead;
	  }
}
