/*
 * Extends BaseElement with one mutable container type string, empty until set, which every
 * container subclass inherits unchanged.
 */
package com.ralnoro.sasstudio.tools.egp.components.elements.containers;

import com.ralnoro.sasstudio.tools.egp.components.elements.BaseElement;

public class ContainerElement extends BaseElement {
	
	String containerType = "";
	
	public ContainerElement() {		
	}

	public String getContainerType() {
		return containerType;
	}

	public void setContainerType(String containerType) {
		this.containerType = containerType;
	}
}
