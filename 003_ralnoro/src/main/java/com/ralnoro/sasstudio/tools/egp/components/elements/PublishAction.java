/*
 * Submittable element whose constructor marks it NO_NODE; it holds no other state.
 */
package com.ralnoro.sasstudio.tools.egp.components.elements;

public class PublishAction extends BaseSubmitableElement
{
	public PublishAction(){
		super.setNodeStatus(NodeStatus.NO_NODE);
	}
}
