/*
 * Element that carries a Vector of process elements; the field is null until setPfdProcessElements
 * runs, and the getter returns that same Vector, not a copy.
 */
package com.ralnoro.sasstudio.tools.egp.components.elements;

import com.ralnoro.sasstudio.tools.egp.components.PFDProcessElement;

import java.util.Vector;

public class PFDElement extends BaseElement {
    Vector<PFDProcessElement> pfdProcessElements=null;

    public Vector<PFDProcessElement> getPfdProcessElements() {
        return pfdProcessElements;
    }

    public void setPfdProcessElements(Vector<PFDProcessElement> pfdProcessElements) {
        this.pfdProcessElements = pfdProcessElements;
    }
}
