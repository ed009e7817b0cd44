/*
 * Element with no fields, marked EMPTY_NOT_SUPPORTED when constructed.
 */
package com.ralnoro.sasstudio.tools.egp.components.elements;

public class ReportBuilderElement extends BaseElement 
{
	public ReportBuilderElement(){
		super.setNodeStatus(NodeStatus.EMPTY_NOT_SUPPORTED);
	}
}
