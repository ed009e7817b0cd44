// Stand-in for com.ralnoro.graphics.components.pfd.PFDShapeNode of the maker's flow-diagram library: a node drawn as
// one shape with its label inside and four ports ("north", "south", "west", "east") in the middle of its sides. Links
// enter on the side the flow comes from and leave on the other.
package com.ralnoro.graphics.components.pfd;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;

public class PFDShapeNode extends PFDAbstractNode implements PFDDirectionalNodeInterface {
    private String m_sLabel;
    private PFDDrawablePrimitive m_drawable;
    private PFDText m_label;
    private String m_sFlowDirection;

    /** Builds the parts through initialize, which subclasses extend, then lays them out. */
    public PFDShapeNode(Point ptLocation, Dimension dimSize, String sLabel) {
        m_sLabel = sLabel;
        initialize();
        m_drawable.setBBox(ptLocation.x, ptLocation.y, dimSize.width, dimSize.height);
        layoutParts();
    }

    protected void initialize() {
        m_drawable = new PFDDrawablePrimitive(PFDDrawablePrimitive.RECTANGLE);
        addPrimitive(m_drawable);
        if (m_sLabel != null) {
            m_label = new PFDText(m_sLabel);
            m_label.setHorizontalAlignment(PFDText.CENTER);
            m_label.setSelectable(false);
            addPrimitive(m_label);
        }
        for (String sPort : new String[] { "north", "south", "west", "east" }) {
            PFDPort port = new PFDPort();
            port.setName(sPort);
            addPrimitive(port);
        }
    }

    /** Puts the ports on the sides of the shape and the label in its middle. */
    protected void layoutParts() {
        Rectangle r = m_drawable.getBBox();
        getPort("north").setBBox(r.x + r.width / 2, r.y, 0, 0);
        getPort("south").setBBox(r.x + r.width / 2, r.y + r.height, 0, 0);
        getPort("west").setBBox(r.x, r.y + r.height / 2, 0, 0);
        getPort("east").setBBox(r.x + r.width, r.y + r.height / 2, 0, 0);
        if (m_label != null) {
            m_label.setWrapWidth(r.width);
            m_label.setLocation(r.x, r.y + (r.height - m_label.getBBox().height) / 2);
        }
        calculateBBox();
    }

    public PFDText getLabel() {
        return m_label;
    }

    public PFDDrawablePrimitive getDrawable() {
        return m_drawable;
    }

    public PFDPort getPort(String sName) {
        for (PFDPrimitive prim : getParts()) {
            if (prim instanceof PFDPort && sName.equals(((PFDPort)prim).getName())) return (PFDPort)prim;
        }
        return null;
    }

    /** Turns the node to the direction; its links move to the new input and output sides. */
    public void setFlowDirection(String sFlowDirection) {
        PFDPort portInput = getInputPort(), portOutput = getOutputPort();
        m_sFlowDirection = sFlowDirection;
        for (Object link : portInput.getToLinks()) {
            ((PFDLink)link).setToPort(getInputPort());
        }
        for (Object link : portOutput.getFromLinks()) {
            ((PFDLink)link).setFromPort(getOutputPort());
        }
        firePropertyChange("flowDirection");
    }

    public PFDPort getInputPort() {
        return getPort("Up".equals(m_sFlowDirection) ? "south" : "Right".equals(m_sFlowDirection) ? "west"
                       : "Left".equals(m_sFlowDirection) ? "east" : "north");
    }

    public PFDPort getOutputPort() {
        return getPort("Up".equals(m_sFlowDirection) ? "north" : "Right".equals(m_sFlowDirection) ? "east"
                       : "Left".equals(m_sFlowDirection) ? "west" : "south");
    }
}
