/*
 * A ContainerElement whose constructor sets the inherited node status to EMPTY_NOT_SUPPORTED.
 */
package com.ralnoro.sasstudio.tools.egp.components.elements.containers;

import com.ralnoro.sasstudio.tools.egp.components.elements.NodeStatus;

public class Report extends ContainerElement {
	
	public Report() {
		super.setNodeStatus(NodeStatus.EMPTY_NOT_SUPPORTED);
		
	}

}
