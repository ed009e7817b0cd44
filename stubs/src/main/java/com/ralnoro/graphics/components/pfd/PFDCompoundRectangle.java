// Stand-in for com.ralnoro.graphics.components.pfd.PFDCompoundRectangle of the maker's flow-diagram library: a rounded
// rectangle with a top bar of its own brush, parted from the body by a line of its own pen.
package com.ralnoro.graphics.components.pfd;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Area;
import java.awt.geom.RoundRectangle2D;

public class PFDCompoundRectangle extends PFDDrawablePrimitive {
    private final PFDBrush m_brushTop = new PFDBrush();
    private final PFDPen m_penTop = new PFDPen();
    private int m_iArcWidth;
    private int m_iArcHeight;
    private int m_iTopHeight;

    public PFDCompoundRectangle(Rectangle r) {
        super(ROUND_RECTANGLE);
        bbox = new Rectangle(r);
    }

    public void setArcWidth(int iArcWidth) {
        m_iArcWidth = iArcWidth;
    }

    public void setArcHeight(int iArcHeight) {
        m_iArcHeight = iArcHeight;
    }

    public void setTopHeight(int iTopHeight) {
        m_iTopHeight = iTopHeight;
    }

    public PFDBrush getTopBrush() {
        return m_brushTop;
    }

    public PFDPen getTopPen() {
        return m_penTop;
    }

    public void setForcedBBox(int x, int y, int w, int h) {
        setBBox(x, y, w, h);
    }

    public void render(Graphics2D g, PFDView v) {
        Rectangle r = bbox;
        RoundRectangle2D body = new RoundRectangle2D.Double(r.x, r.y, r.width, r.height, m_iArcWidth, m_iArcHeight);
        if (getBrush().apply(g)) g.fill(body);
        Area top = new Area(body);
        top.intersect(new Area(new Rectangle(r.x, r.y, r.width, m_iTopHeight)));
        if (m_brushTop.apply(g)) g.fill(top);
        if (m_penTop.apply(g)) g.drawLine(r.x, r.y + m_iTopHeight, r.x + r.width, r.y + m_iTopHeight);
        if (getPen().apply(g)) g.draw(body);
    }
}
