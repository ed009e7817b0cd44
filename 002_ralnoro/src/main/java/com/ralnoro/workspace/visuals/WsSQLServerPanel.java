package com.ralnoro.workspace.visuals;

/**
 * Connection panel for Microsoft SQL Server. The engine reaches its database through a data source, as ODBC
 * does, so the panel collects the user name, password and data source of the ODBC panel.
 */
public class WsSQLServerPanel extends WsOdbcPanel
{
	private static final long serialVersionUID = 1L;

	public void disableSQLServerPanel()
	{
		// Forwards only; what is disabled is whatever disableOdbcPanel covers.
		disableOdbcPanel();
	}

	protected void enableSQLServerPanel()
	{
		enableOdbcPanel();
	}
}
