/*
 * A ContainerElement subtype with no added state or behaviour.
 */
package com.ralnoro.sasstudio.tools.egp.components.elements.containers;

public class Schedule extends ContainerElement {
	
	public Schedule() {
	}
}
