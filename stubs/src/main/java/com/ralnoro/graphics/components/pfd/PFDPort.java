// Stand-in for com.ralnoro.graphics.components.pfd.PFDPort of the maker's flow-diagram library: the place on a node
// where links start and end. A port with a free spot box lets a link meet the box around it, else the port itself.
package com.ralnoro.graphics.components.pfd;

import java.awt.Point;
import java.awt.Rectangle;
import java.util.Vector;

public class PFDPort extends PFDPrimitive {
    final Vector<PFDLink> m_vFromLinks = new Vector<>();
    final Vector<PFDLink> m_vToLinks = new Vector<>();
    private String m_sName;
    private boolean m_bFreeSpotBox;
    private int m_iFreeSpotOffsetX;
    private int m_iFreeSpotOffsetY;

    public void setName(String sName) {
        m_sName = sName;
    }

    public String getName() {
        return m_sName;
    }

    public PFDAbstractNode getNode() {
        return parent;
    }

    // Link spots, port kinds, snapping and port areas steer drawing links by hand, which the stand-in view does not offer.

    public void setFromLinkSpot(int eSpot) {
    }

    public void setToLinkSpot(int eSpot) {
    }

    public void setValidFromPort(boolean bValid) {
    }

    public void setValidToPort(boolean bValid) {
    }

    public void setType(int eType) {
    }

    public void setSnapBox(boolean bSnapBox) {
    }

    public void setSnapXDistance(int iDistance) {
    }

    public void setSnapYDistance(int iDistance) {
    }

    public void setCustomPortArea(Rectangle rArea) {
    }

    public void setFreeSpotBox(boolean bFreeSpotBox) {
        m_bFreeSpotBox = bFreeSpotBox;
    }

    public void setFreeSpotOffsetX(int iOffset) {
        m_iFreeSpotOffsetX = iOffset;
    }

    public void setFreeSpotOffsetY(int iOffset) {
        m_iFreeSpotOffsetY = iOffset;
    }

    public Vector getFromLinks() {
        return new Vector<>(m_vFromLinks);
    }

    public Vector getToLinks() {
        return new Vector<>(m_vToLinks);
    }

    Point getCenter() {
        Rectangle r = getBBox();
        return new Point(r.x + r.width / 2, r.y + r.height / 2);
    }

    /** Where a link heading for ptToward meets this port. */
    Point getAttachPoint(Point ptToward) {
        Point pt = getCenter();
        int dx = ptToward.x - pt.x, dy = ptToward.y - pt.y;
        if (!m_bFreeSpotBox || (dx == 0 && dy == 0)) return pt;
        double t = Math.min(dx == 0 ? 1 : m_iFreeSpotOffsetX / (double)Math.abs(dx),
                            dy == 0 ? 1 : m_iFreeSpotOffsetY / (double)Math.abs(dy));
        t = Math.min(t, 1);
        return new Point(pt.x + (int)Math.round(dx * t), pt.y + (int)Math.round(dy * t));
    }
}
