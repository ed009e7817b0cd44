// Stand-in for com.ralnoro.graphics.components.pfd.PFDBrush of the maker's flow-diagram library: how a primitive
// fills its inside.
package com.ralnoro.graphics.components.pfd;

import java.awt.Color;
import java.awt.Graphics2D;

public class PFDBrush {
    public static final int NONE = 0;
    public static final int SOLID = 1;

    private Color m_color = Color.white;
    private int m_eStyle = SOLID;

    public void setColor(Color color) {
        m_color = color;
    }

    public void setStyle(int eStyle) {
        m_eStyle = eStyle;
    }

    /** Sets up the graphics to fill with this brush; false when the brush fills nothing. */
    public boolean apply(Graphics2D g) {
        g.setColor(m_color);
        return m_eStyle != NONE;
    }
}
