/*
 * Marks each report element EMPTY_NOT_SUPPORTED through the inherited status setter when it is
 * built.
 */
package com.ralnoro.sasstudio.tools.egp.components.elements;

public class BIRDReportElement extends BaseElement{

	public BIRDReportElement(){
		super.setNodeStatus(NodeStatus.EMPTY_NOT_SUPPORTED);
	}
	
}
