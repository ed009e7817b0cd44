/*
 * Holds the server connection that every subclass fetches metadata through; setServer must run
 * before any fetch, since m_server starts null.
 */
package com.ralnoro.workspace.models.tree.inventory;

import com.ralnoro.services.information.ServerInterface;
import com.ralnoro.workspace.models.ISimpleObjectHierarchyElement;

public abstract class AbstractElement implements ISimpleObjectHierarchyElement {
	protected ServerInterface m_server;

	@Override
	public void setServer(ServerInterface server) {
		m_server = server;
	}
}
