/*
 * An empty subclass that adds nothing to what BaseElement provides.
 */
package com.ralnoro.sasstudio.tools.egp.components;

import com.ralnoro.sasstudio.tools.egp.components.elements.BaseElement;

public class Log extends BaseElement {
   
}
