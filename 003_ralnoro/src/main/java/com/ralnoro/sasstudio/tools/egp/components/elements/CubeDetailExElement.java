/*
 * Element with no data of its own, marked EMPTY_NOT_SUPPORTED at construction.
 */
package com.ralnoro.sasstudio.tools.egp.components.elements;

public class CubeDetailExElement extends BaseElement 
{
	public CubeDetailExElement(){
		super.setNodeStatus(NodeStatus.EMPTY_NOT_SUPPORTED);
	}

}
