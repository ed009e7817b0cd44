/*
 * Gives both ConnectionChangeListener callbacks empty bodies, so a subclass can override just the
 * one it needs.
 */
package com.ralnoro.workspace.connection;

public class ConnectionChangeAdapter implements ConnectionChangeListener {

	public void connectionOpened(ConnectionManager openedConnection) {
		return;
	}

	public void connectionClosing(ConnectionManager closingConnection) {
		return;
	}
}
