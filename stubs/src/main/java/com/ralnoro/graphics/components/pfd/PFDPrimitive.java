// Stand-in for com.ralnoro.graphics.components.pfd.PFDPrimitive of the maker's flow-diagram library: the base of
// everything a diagram shows. It keeps its bounding box, its owner (a node or the model) and whether it can be picked.
package com.ralnoro.graphics.components.pfd;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;

public class PFDPrimitive {
    static final Color SELECTION_COLOR = new Color(255, 204, 0);

    protected Rectangle bbox = new Rectangle();

    PFDAbstractNode parent;
    PFDModel model;
    private boolean selectable = true;

    public Point getLocation() {
        Rectangle r = getBBox();
        return new Point(r.x, r.y);
    }

    public void setLocation(int x, int y) {
        bbox.setLocation(x, y);
        firePropertyChange("bbox");
    }

    public Rectangle getBBox() {
        return new Rectangle(bbox);
    }

    public void setBBox(int x, int y, int w, int h) {
        bbox.setBounds(x, y, w, h);
        firePropertyChange("bbox");
    }

    public void setSelectable(boolean bSelectable) {
        selectable = bSelectable;
    }

    public boolean isSelectable() {
        return selectable;
    }

    /** True while the primitive belongs to a model, on its own or as part of a node. */
    public boolean isVisible() {
        return getModel() != null;
    }

    /** True when the point (in model coordinates) lies on this primitive. */
    public boolean contains(Point pt) {
        return getBBox().contains(pt);
    }

    public PFDModel getModel() {
        return parent != null ? parent.getModel() : model;
    }

    /** Tells the model, and so its views, that this primitive changed. */
    protected void firePropertyChange(String sProperty) {
        PFDModel mdl = getModel();
        if (mdl != null) mdl.fireModelChanged(PFDModelEvent.PRIMITIVE_CHANGED);
    }

    public boolean isRenderNeeded(PFDView v) {
        return v.getModel() != null && getModel() == v.getModel();
    }

    /** Draws the primitive in model coordinates; a primitive with nothing to show draws nothing. */
    public void render(Graphics2D g, PFDView v) {
    }

    protected void renderSelected(Graphics2D g, PFDView v) {
        render(g, v);
        Rectangle r = getBBox();
        g.setColor(SELECTION_COLOR);
        g.setStroke(new BasicStroke(2));
        g.drawRect(r.x - 3, r.y - 3, r.width + 6, r.height + 6);
    }

    protected void renderFocused(Graphics2D g, PFDView v) {
        renderSelected(g, v);
    }

    /** Releases the primitive from its node or model; called when it is removed. */
    protected void removeAssociation() {
        parent = null;
        model = null;
    }
}
