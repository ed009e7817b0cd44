package com.ralnoro.workspace.visuals;

/**
 * Connection panel for PostgreSQL. The engine reaches its database through a data source, as ODBC
 * does, so the panel collects the user name, password and data source of the ODBC panel.
 */
public class WsPostgresPanel extends WsOdbcPanel
{
	private static final long serialVersionUID = 1L;

	public void disablePostgresPanel()
	{
		// Forwards only; what is disabled is whatever disableOdbcPanel covers.
		disableOdbcPanel();
	}

	protected void enablePostgresPanel()
	{
		enableOdbcPanel();
	}
}
