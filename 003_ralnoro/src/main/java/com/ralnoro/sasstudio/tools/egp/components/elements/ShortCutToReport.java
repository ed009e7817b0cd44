/*
 * Shortcut element whose constructor marks it NO_NODE; it has no other members.
 */
package com.ralnoro.sasstudio.tools.egp.components.elements;

public class ShortCutToReport extends BaseShortCutElement 
{
	public ShortCutToReport(){
		super.setNodeStatus(NodeStatus.NO_NODE);
	}
}
