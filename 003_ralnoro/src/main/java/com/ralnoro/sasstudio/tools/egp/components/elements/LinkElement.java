package com.ralnoro.sasstudio.tools.egp.components.elements;

/**
 * A link drawn between two elements of a process flow: from the element linkFrom to the element
 * linkTo, inside the container (process flow) given.
 */
public class LinkElement extends BaseElement {

	/**
	 * parent is a field of the link itself, kept apart from the container held in the base class.
	 */
	private String parent = "";
	private String linkFrom = "";
	private String linkTo = "";

	public LinkElement(String parent, String linkFrom, String linkTo, String container) {
		this.parent = parent;
		this.linkFrom = linkFrom;
		this.linkTo = linkTo;
		// The container is set through the base class setter because the field is private there.
		super.setContainer(container);
	}

	public String getParent() {
		return parent;
	}

	public void setParent(String parent) {
		this.parent = parent;
	}

	public String getLinkFrom() {
		return linkFrom;
	}

	public void setLinkFrom(String linkFrom) {
		this.linkFrom = linkFrom;
	}

	public String getLinkTo() {
		return linkTo;
	}

	public void setLinkTo(String linkTo) {
		this.linkTo = linkTo;
	}
}
