/*
 * A ContainerElement subtype that adds no state or behaviour.
 */
package com.ralnoro.sasstudio.tools.egp.components.elements.containers;

public class OrderedListContainer extends ContainerElement {
	
	public OrderedListContainer() {
	}
}
