/*
 * A BaseShortCutElement whose constructor sets its node status to NodeStatus.NO_NODE, adding no
 * other state.
 */
package com.ralnoro.sasstudio.tools.egp.components;

import com.ralnoro.sasstudio.tools.egp.components.elements.BaseShortCutElement;
import com.ralnoro.sasstudio.tools.egp.components.elements.NodeStatus;

public class ODSResult  extends BaseShortCutElement {

	
	public ODSResult() {
		
		super.setNodeStatus(NodeStatus.NO_NODE);
		
	}
	
}
