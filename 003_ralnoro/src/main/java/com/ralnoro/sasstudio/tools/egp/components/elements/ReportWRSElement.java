/*
 * Element with no fields, marked EMPTY_NOT_SUPPORTED when constructed.
 */
package com.ralnoro.sasstudio.tools.egp.components.elements;

public class ReportWRSElement extends BaseElement 
{
	public ReportWRSElement(){
		super.setNodeStatus(NodeStatus.EMPTY_NOT_SUPPORTED);
	}
}
