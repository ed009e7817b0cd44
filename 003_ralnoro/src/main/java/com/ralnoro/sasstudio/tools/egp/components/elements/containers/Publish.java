/*
 * A ContainerElement whose constructor sets the inherited node status to NO_NODE.
 */
package com.ralnoro.sasstudio.tools.egp.components.elements.containers;

import com.ralnoro.sasstudio.tools.egp.components.elements.NodeStatus;

public class Publish extends ContainerElement {

	public Publish() {
		super.setNodeStatus(NodeStatus.NO_NODE);
	}

}
