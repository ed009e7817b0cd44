// Stand-in for com.ralnoro.graphics.components.pfd.PFDPen of the maker's flow-diagram library: color, width and
// style of the lines a primitive draws.
package com.ralnoro.graphics.components.pfd;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;

public class PFDPen {
    public static final int NONE = 0;
    public static final int SOLID = 1;
    public static final int DASHED = 2;

    private Color m_color = Color.black;
    private float m_fLineWidth = 1;
    private int m_eStyle = SOLID;

    public void setColor(Color color) {
        m_color = color;
    }

    public void setLineWidth(float fLineWidth) {
        m_fLineWidth = fLineWidth;
    }

    public void setStyle(int eStyle) {
        m_eStyle = eStyle;
    }

    /** Sets up the graphics to draw with this pen; false when the pen draws nothing. */
    public boolean apply(Graphics2D g) {
        g.setColor(m_color);
        g.setStroke(m_eStyle == DASHED
                    ? new BasicStroke(m_fLineWidth, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10, new float[] { 3, 3 }, 0)
                    : new BasicStroke(m_fLineWidth));
        return m_eStyle != NONE;
    }
}
