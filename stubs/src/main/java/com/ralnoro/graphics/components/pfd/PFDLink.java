// Stand-in for com.ralnoro.graphics.components.pfd.PFDLink of the maker's flow-diagram library: a straight line from
// one port to another, with an arrow head at its end.
package com.ralnoro.graphics.components.pfd;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.geom.Line2D;

public class PFDLink extends PFDPrimitive {
    private final PFDPen m_pen = new PFDPen();
    private PFDPort m_portFrom;
    private PFDPort m_portTo;
    private int m_eArrowShape = 1;
    private float m_fArrowBase = 6;

    public PFDLink(PFDPort portFrom, PFDPort portTo) {
        setFromPort(portFrom);
        setToPort(portTo);
    }

    public void setFromPort(PFDPort port) {
        if (m_portFrom != null) m_portFrom.m_vFromLinks.remove(this);
        m_portFrom = port;
        if (port != null) port.m_vFromLinks.add(this);
        firePropertyChange("fromPort");
    }

    public void setToPort(PFDPort port) {
        if (m_portTo != null) m_portTo.m_vToLinks.remove(this);
        m_portTo = port;
        if (port != null) port.m_vToLinks.add(this);
        firePropertyChange("toPort");
    }

    public PFDAbstractNode getFromNode() {
        return (m_portFrom == null) ? null : m_portFrom.getNode();
    }

    public PFDAbstractNode getToNode() {
        return (m_portTo == null) ? null : m_portTo.getNode();
    }

    /** 0 draws no arrow head, any other shape a filled triangle. */
    public void setArrowShape(int eShape) {
        m_eArrowShape = eShape;
    }

    public void setArrowBase(float fBase) {
        m_fArrowBase = fBase;
    }

    public PFDPen getPen() {
        return m_pen;
    }

    /** A straight link has no elbow to draw wider. */
    public void setFromElbowLineWidth(float fWidth) {
    }

    /** The stand-in view moves nothing by dragging. */
    public void setDraggable(boolean bDraggable) {
    }

    private Point[] getEnds() {
        if (m_portFrom == null || m_portTo == null) return null;
        Point ptFrom = m_portFrom.getCenter(), ptTo = m_portTo.getCenter();
        return new Point[] { m_portFrom.getAttachPoint(ptTo), m_portTo.getAttachPoint(ptFrom) };
    }

    public Rectangle getBBox() {
        Point[] aEnds = getEnds();
        if (aEnds == null) return new Rectangle();
        Rectangle r = new Rectangle(aEnds[0]);
        r.add(aEnds[1]);
        return r;
    }

    public boolean contains(Point pt) {
        Point[] aEnds = getEnds();
        return aEnds != null && Line2D.ptSegDist(aEnds[0].x, aEnds[0].y, aEnds[1].x, aEnds[1].y, pt.x, pt.y) <= 4;
    }

    public void render(Graphics2D g, PFDView v) {
        Point[] aEnds = getEnds();
        if (aEnds == null || !m_pen.apply(g)) return;
        g.drawLine(aEnds[0].x, aEnds[0].y, aEnds[1].x, aEnds[1].y);
        double dx = aEnds[1].x - aEnds[0].x, dy = aEnds[1].y - aEnds[0].y, len = Math.hypot(dx, dy);
        if (m_eArrowShape == 0 || len == 0) return;
        double ux = dx / len, uy = dy / len, b = m_fArrowBase;
        Polygon head = new Polygon();
        head.addPoint(aEnds[1].x, aEnds[1].y);
        head.addPoint((int)(aEnds[1].x - ux * b * 1.5 - uy * b / 2), (int)(aEnds[1].y - uy * b * 1.5 + ux * b / 2));
        head.addPoint((int)(aEnds[1].x - ux * b * 1.5 + uy * b / 2), (int)(aEnds[1].y - uy * b * 1.5 - ux * b / 2));
        g.fill(head);
    }

    protected void renderSelected(Graphics2D g, PFDView v) {
        Point[] aEnds = getEnds();
        if (aEnds != null) {
            g.setColor(SELECTION_COLOR);
            g.setStroke(new BasicStroke(5));
            g.drawLine(aEnds[0].x, aEnds[0].y, aEnds[1].x, aEnds[1].y);
        }
        render(g, v);
    }

    protected void removeAssociation() {
        setFromPort(null);
        setToPort(null);
        super.removeAssociation();
    }
}
