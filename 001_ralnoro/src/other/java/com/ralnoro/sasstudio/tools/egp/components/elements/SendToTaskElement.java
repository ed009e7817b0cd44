/*
 * Element type with no members of its own; everything it has comes from BaseElement.
 */
package com.ralnoro.sasstudio.tools.egp.components.elements;

public class SendToTaskElement extends BaseElement {

}
