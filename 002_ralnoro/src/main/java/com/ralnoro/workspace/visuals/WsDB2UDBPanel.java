package com.ralnoro.workspace.visuals;

/**
 * Connection panel for DB2 under UNIX and Windows: the user name, password and the database,
 * entered as the data source of the ODBC panel.
 */
public class WsDB2UDBPanel extends WsOdbcPanel
{
	private static final long serialVersionUID = 1L;

	public void disableDB2UDBPanel()
	{
		disableOdbcPanel();
	}

	protected void enableDB2UDBPanel()
	{
		enableOdbcPanel();
	}

	/**
	 * The database the library connects to.
	 */
	public String getSchemaParams()
	{
		// The schema here is the data source entered in the ODBC panel.
		return getdatasourceparam();
	}
}
