package com.ralnoro.workspace.visuals;

/**
 * Connection panel for SAP HANA. The engine reaches its database through a data source, as ODBC
 * does, so the panel collects the user name, password and data source of the ODBC panel.
 */
public class WsSASIOHNAPanel extends WsOdbcPanel
{
	private static final long serialVersionUID = 1L;

	public void disableSAPHANAPanel()
	{
		// Forwards only; what is disabled is whatever disableOdbcPanel covers.
		disableOdbcPanel();
	}

	protected void enableSAPHANAPanel()
	{
		enableOdbcPanel();
	}
}
