/*
 * A ContainerElement that holds a vector of PFDProcessElement items, kept and returned by
 * reference.
 */
package com.ralnoro.sasstudio.tools.egp.components.elements.containers;

import com.ralnoro.sasstudio.tools.egp.components.PFDProcessElement;

import java.util.Vector;

public class PFDElement extends ContainerElement {

	/**
	 * Stays null until the setter runs, so the getter returns null for a fresh instance.
	 */
	Vector<PFDProcessElement> pfdProcessElements = null;
	
	public PFDElement() {
	}
	public Vector<PFDProcessElement> getPfdProcessElements() {
		return pfdProcessElements;
	}
	public void setPfdProcessElements(Vector<PFDProcessElement> pfdProcessElements) {
		this.pfdProcessElements = pfdProcessElements;
	}
}
