// Stand-in for com.ralnoro.graphics.components.pfd.PFDIconNode of the maker's flow-diagram library: a shape node
// showing an icon in its shape and its label beneath it.
package com.ralnoro.graphics.components.pfd;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import javax.swing.ImageIcon;

public class PFDIconNode extends PFDShapeNode {
    private ImageIcon m_icon;

    public PFDIconNode(Point ptLocation, Dimension dimSize, int eShape, ImageIcon icon, String sLabel) {
        super(ptLocation, dimSize, sLabel);
        getDrawable().setShape(eShape);
        m_icon = icon;
    }

    public void setIconImage(ImageIcon icon) {
        m_icon = icon;
        firePropertyChange("icon");
    }

    protected void layoutParts() {
        super.layoutParts();
        PFDText label = getLabel();
        if (label != null) {
            Rectangle r = getDrawable().getBBox();
            label.setWrapWidth(r.width * 3);
            label.setLocation(r.x - r.width, r.y + r.height + 2);
            calculateBBox();
        }
    }

    public void render(Graphics2D g, PFDView v) {
        super.render(g, v);
        if (m_icon != null) {
            Rectangle r = getDrawable().getBBox();
            m_icon.paintIcon(v, g, r.x + (r.width - m_icon.getIconWidth()) / 2, r.y + (r.height - m_icon.getIconHeight()) / 2);
        }
    }
}
