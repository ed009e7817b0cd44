// Stand-in for com.ralnoro.swing.visuals.BevelArrowIcon of the maker's library: a small filled arrow
// (up, down, left or right) whose size can be changed.
package com.ralnoro.swing.visuals;

import java.awt.Component;
import java.awt.Graphics;
import javax.swing.Icon;
import javax.swing.UIManager;

public class BevelArrowIcon implements Icon {
    public static final int UP = 0;
    public static final int DOWN = 1;
    public static final int LEFT = 2;
    public static final int RIGHT = 3;

    private final int m_eDirection;
    private final int m_iOriginalSize;
    private int m_iSize;

    public BevelArrowIcon(int eDirection, int iSize) {
        m_eDirection = eDirection;
        m_iOriginalSize = iSize;
        m_iSize = iSize;
    }

    public int getOriginalSize() {
        return m_iOriginalSize;
    }

    public void setSize(int iSize) {
        m_iSize = iSize;
    }

    public int getIconWidth() {
        return m_iOriginalSize;
    }

    public int getIconHeight() {
        return m_iOriginalSize;
    }

    public void paintIcon(Component c, Graphics g, int x, int y) {
        int d = (m_iOriginalSize - m_iSize) / 2;
        int x0 = x + d, y0 = y + d, s = m_iSize;
        int[] ax = { x0, x0 + s, x0 + s / 2 };
        int[] ay = m_eDirection == UP ? new int[] { y0 + s, y0 + s, y0 } : new int[] { y0, y0, y0 + s };
        if (m_eDirection == LEFT || m_eDirection == RIGHT) {
            int[] a = ax;
            ax = m_eDirection == LEFT ? new int[] { x0 + s, x0 + s, x0 } : new int[] { x0, x0, x0 + s };
            ay = new int[] { a[0] - x0 + y0, a[1] - x0 + y0, a[2] - x0 + y0 };
        }
        g.setColor(UIManager.getColor("controlShadow"));
        g.fillPolygon(ax, ay, 3);
    }
}
