/*
 * Element type adding nothing to BaseElement; it sets no node status itself.
 */
package com.ralnoro.sasstudio.tools.egp.components.elements;

public class ScheduleElement extends BaseElement 
{
}
