/*
 * Submittable element with no members of its own; it sets no node status itself.
 */
package com.ralnoro.sasstudio.tools.egp.components.elements;

public class SendToTaskElement extends BaseSubmitableElement 
{
}
