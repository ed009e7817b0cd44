package com.ralnoro.workspace;

import java.util.HashMap;
import java.util.Map;

/**
 * This is a manager that keeps locks on items denoted by an ID. Locks
 * are reference counted.
 */

public class WsLockManager {
	private static WsLockManager s_instance;
	private Map m_mapLocks = new HashMap();

	/**
	 * Get a reference to the single instance of WsLockManager
	 * 
	 * @return reference to the lock manager.
	 */
	public static WsLockManager getInstance() {
		// Lazy creation without synchronization. Two threads calling this first can create two
		// instances.
		if (s_instance == null)
			s_instance = new WsLockManager();

		return s_instance;
	}

	/**
	 * Prevent instantiation of this singleton from outside.
	 */
	private WsLockManager() {
	}

	/**
	 * Add a lock for the item denoted by sID.
	 * 
	 * @param sID
	 *            denotes the item to add a lock for.
	 */
	public void addLock(String sID) {
		Lock lock = (Lock) m_mapLocks.get(sID);

		if (lock == null) {
			lock = new Lock();
			// The entry exists only while the count is above zero. isLocked relies on that.
			m_mapLocks.put(sID, lock);
		}

		lock.increment();
	}

	/**
	 * Removes a lock for the item specified by sID. An error is logged if
	 * the item isn't locked.
	 * 
	 * @param sID
	 *            denotes the item to remove the lock for.
	 */
	public void removeLock(String sID) {
		Lock lock = (Lock) m_mapLocks.get(sID);

		if (lock == null) {
			// Removing a lock that does not exist is logged and otherwise ignored. It never
			// throws.
			Workspace.getDefaultLogger().error("WsLockManager: removeLock error " + sID + " not locked");

		} else {
			lock.decrement();

			// The entry is dropped at zero, so add, add, remove, remove leaves no entry. A count
			// of 1 after two adds and one remove keeps the item locked.
			if (lock.getCount() == 0)
				m_mapLocks.remove(sID);
		}
	}

	/**
	 * Checks whether an item is locked or not.
	 * 
	 * @param sID
	 *            Denotes the item
	 * 
	 * @return boolean True if item is locked.
	 */
	public boolean isLocked(String sID) {
		return m_mapLocks.get(sID) != null;
	}

	/**
	 * Gets the lock count for the item denoted by sID.
	 * 
	 * @param sID
	 *            Denotes the item.
	 * 
	 * @return int the item's lock count.
	 */
	public int getLockCount(String sID) {
		Lock lock = (Lock) m_mapLocks.get(sID);

		return lock == null ? 0 : lock.getCount();
	}

	/**
	 * Drops every count regardless of how many adds are outstanding.
	 */
	public void clearLocks() {
		m_mapLocks.clear();
	}

	public String toString() {
		// Renders as a map of ID to count, using Lock.toString.
		return m_mapLocks.toString();
	}

	/**
	 * Lock class used to keep the lock count for an item. It is reference
	 * counted internally.
	 */
	private static class Lock {
		private int m_nLocks = 0;

		public Lock() {
		}

		/**
		 * Increments the locks count.
		 */
		public void increment() {
			m_nLocks++;
		}

		/**
		 * Decrements the locks count.
		 */
		public void decrement() {
			m_nLocks--;
		}

		/**
		 * Gets the lock count.
		 * 
		 * @return int the lock count.
		 */
		public int getCount() {
			return m_nLocks;
		}

		public String toString() {
			return Integer.toString(m_nLocks);
		}
	}
}
