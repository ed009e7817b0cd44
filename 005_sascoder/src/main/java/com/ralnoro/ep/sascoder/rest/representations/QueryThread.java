/*
 * Runs one table metadata lookup off the calling thread. The constructor stores the session,
 * library, table, workspace, password and option strings. run passes them to the session's
 * getTableMetadata and keeps either the returned Table or the thrown exception, which callers read
 * through getTable and getException once run has returned. The phase counter changes only through
 * incrementPhase and is read through getPhase; run never touches it.
 */
package com.ralnoro.ep.sascoder.rest.representations;

import com.ralnoro.iom.SAS.IWorkspace;

public class QueryThread extends Thread {
	int                 m_phase = 0;
	RestSession         m_session;
	Exception           m_exception = null; // exception from execution if thrown
	Table				m_table = null;
	String				m_libname = null;
	String				m_tableName = null;
	IWorkspace 			m_workspace = null;
	String              m_password = null;
	String              m_returnLocalized = null;
	String              m_returnExtendedAttributes = null;	

	
	public QueryThread(RestSession session, String libname, String tableName, IWorkspace w, String password, String returnLocalized, String returnExtendedAttributes ) {
		super("Table Metadata Query Thread");
		m_session     = session;
		m_libname     = libname;
		m_tableName   = tableName;
		m_workspace   = w;
		m_password    = password;
		m_returnLocalized = returnLocalized;
		m_returnExtendedAttributes = returnExtendedAttributes;
	}

	public void incrementPhase() {
		m_phase += 1;
	}

	/**
	 * 
	 * @return current program phase
	 */
	public int getPhase() {
		return m_phase;
	}

	/**
	 * 
	 * @return exception
	 */
	public Exception getException() {
		return m_exception;
	}
	
	/**
	 * 
	 * @return Table metadata
	 */
	public Table getTable() {
		return m_table;
	}
	

	/**
	 *  Run method for thread.
	 */
	public void run() {
		try
		{
			// The password is wrapped in a SecureString only when it is present, so a null
			// password reaches getTableMetadata as null; the last four arguments are fixed for
			// every lookup.
			m_table = m_session.getTableMetadata(m_libname, m_tableName, m_workspace, (m_password == null) ? null : com.ralnoro.ep.sascoder.utilities.SecureString.createFromString(m_password), m_returnLocalized, m_returnExtendedAttributes, Boolean.FALSE, false, false, null);
		} 
		 catch (Exception e) 
    	{
    		// The exception is kept rather than rethrown, so m_table stays null and getException
    		// is how a caller learns that the lookup failed.
    		m_exception = e;
    	} 
	}
}
