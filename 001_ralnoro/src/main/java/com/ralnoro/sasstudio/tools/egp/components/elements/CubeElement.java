/*
 * Marks each cube element EMPTY_NOT_SUPPORTED through the inherited status setter when it is
 * built.
 */
package com.ralnoro.sasstudio.tools.egp.components.elements;

public class CubeElement extends BaseElement {

	public CubeElement() {
		super.setNodeStatus(NodeStatus.EMPTY_NOT_SUPPORTED);
	}
}
