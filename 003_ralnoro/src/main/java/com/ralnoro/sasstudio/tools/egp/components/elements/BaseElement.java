package com.ralnoro.sasstudio.tools.egp.components.elements;

/**
 * Common part of every element of an EGP process flow: its id, label and the id of the container
 * (process flow) it sits in, plus how the node is carried into the converted flow.
 */
public class BaseElement {

	/**
	 * id, label and container start as "", never null, until a setter is given null.
	 */
	private String id = "";
	private String label = "";
	// id of the container (process flow) holding the element
	private String container = "";
	/**
	 * NOT_SET until a subclass or the converter picks a status.
	 */
	private NodeStatus nodeStatus = NodeStatus.NOT_SET;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getContainer() {
		return container;
	}

	public void setContainer(String container) {
		this.container = container;
	}

	public NodeStatus getNodeStatus() {
		return nodeStatus;
	}

	/**
	 * NoteElement calls this in its constructor, so a status set there can still be changed
	 * afterwards.
	 */
	public void setNodeStatus(NodeStatus nodeStatus) {
		this.nodeStatus = nodeStatus;
	}
}
