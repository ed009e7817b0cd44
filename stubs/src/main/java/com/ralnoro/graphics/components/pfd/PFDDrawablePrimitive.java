// Stand-in for com.ralnoro.graphics.components.pfd.PFDDrawablePrimitive of the maker's flow-diagram library: a shape
// filled with a brush and outlined with a pen.
package com.ralnoro.graphics.components.pfd;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Path2D;
import java.awt.geom.RoundRectangle2D;

public class PFDDrawablePrimitive extends PFDPrimitive {
    public static final int RECTANGLE = 2;
    public static final int ROUND_RECTANGLE = 3;
    public static final int ELLIPSE = 5;
    public static final int DIAMOND = 6;
    public static final int HEXAGON = 7;
    public static final int OCTAGON = 10;

    private final PFDBrush m_brush = new PFDBrush();
    private final PFDPen m_pen = new PFDPen();
    private int m_eShape;

    public PFDDrawablePrimitive(int eShape) {
        m_eShape = eShape;
    }

    public PFDBrush getBrush() {
        return m_brush;
    }

    public PFDPen getPen() {
        return m_pen;
    }

    void setShape(int eShape) {
        m_eShape = eShape;
    }

    protected Shape getShape() {
        Rectangle r = bbox;
        switch (m_eShape) {
            case ROUND_RECTANGLE: return new RoundRectangle2D.Double(r.x, r.y, r.width, r.height, 8, 8);
            case ELLIPSE:         return new Ellipse2D.Double(r.x, r.y, r.width, r.height);
            case DIAMOND:         return polygon(r, 4, Math.PI / 2);
            case HEXAGON:         return polygon(r, 6, 0);
            case OCTAGON:         return polygon(r, 8, Math.PI / 8);
            default:              return new Rectangle(r);
        }
    }

    private static Shape polygon(Rectangle r, int nCorners, double dStart) {
        Path2D.Double path = new Path2D.Double();
        for (int i = 0; i < nCorners; i++) {
            double a = dStart + 2 * Math.PI * i / nCorners;
            double x = r.getCenterX() + r.width / 2.0 * Math.cos(a), y = r.getCenterY() - r.height / 2.0 * Math.sin(a);
            if (i == 0) path.moveTo(x, y); else path.lineTo(x, y);
        }
        path.closePath();
        return path;
    }

    public void render(Graphics2D g, PFDView v) {
        Shape shape = getShape();
        if (m_brush.apply(g)) g.fill(shape);
        if (m_pen.apply(g)) g.draw(shape);
    }
}
