// Stand-in for com.ralnoro.graphics.components.pfd.PFDComponentPrimitive of the maker's flow-diagram library: a Swing
// component shown in the diagram. The component becomes a child of the view that draws it, placed at its (scaled) box.
package com.ralnoro.graphics.components.pfd;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import javax.swing.JComponent;

public class PFDComponentPrimitive extends PFDPrimitive {
    private JComponent m_cmp;

    public PFDComponentPrimitive() {
    }

    public PFDComponentPrimitive(JComponent cmp) {
        m_cmp = cmp;
        if (cmp != null) bbox.setSize(cmp.getPreferredSize());
    }

    public PFDComponentPrimitive(JComponent cmp, Point ptLocation, Dimension dimSize) {
        this(cmp, new Rectangle(ptLocation, dimSize));
    }

    public PFDComponentPrimitive(JComponent cmp, Rectangle rBounds) {
        m_cmp = cmp;
        bbox.setBounds(rBounds);
    }

    public JComponent getComponent() {
        return m_cmp;
    }

    protected void attachView(PFDView view) {
        view.add(m_cmp);
    }

    public void detachView(PFDView view) {
        view.remove(m_cmp);
        view.repaint();
    }

    public void render(Graphics2D g, PFDView v) {
        if (m_cmp == null) return;
        if (m_cmp.getParent() != v) attachView(v);
        double scale = v.getScale();
        m_cmp.setBounds((int)(bbox.x * scale), (int)(bbox.y * scale), (int)(bbox.width * scale), (int)(bbox.height * scale));
    }
}
