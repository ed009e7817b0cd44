/*
 * Element type that adds nothing to BaseElement and sets no node status itself.
 */
package com.ralnoro.sasstudio.tools.egp.components.elements;

public class OrderList extends BaseElement 
{
}
