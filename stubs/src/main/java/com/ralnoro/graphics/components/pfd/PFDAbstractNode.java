// Stand-in for com.ralnoro.graphics.components.pfd.PFDAbstractNode of the maker's flow-diagram library: a node made
// of parts (drawables, texts, ports, components), whose bounding box is the union of its parts.
package com.ralnoro.graphics.components.pfd;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

public abstract class PFDAbstractNode extends PFDPrimitive {
    protected boolean bboxDirty;

    protected boolean collapsable;

    protected PFDPrimitive collapsed;

    protected boolean resizable = true;

    private final List<PFDPrimitive> children = new ArrayList<>();

    public abstract PFDPort getOutputPort();

    public abstract PFDPort getInputPort();

    /** A breakable node lets its parts be picked one by one; the stand-in view always picks whole nodes. */
    public void setBreakable(boolean bBreakable) {
    }

    public void addPrimitive(PFDPrimitive prim) {
        children.add(prim);
        prim.parent = this;
        bboxDirty = true;
    }

    public void removePrimitive(PFDPrimitive prim) {
        if (children.remove(prim)) {
            prim.removeAssociation();
            bboxDirty = true;
        }
    }

    public void calculateBBox() {
        Rectangle r = null;
        for (PFDPrimitive prim : children) {
            r = (r == null) ? prim.getBBox() : r.union(prim.getBBox());
        }
        if (r != null) bbox = r;
        bboxDirty = false;
    }

    public Rectangle getBBox() {
        if (bboxDirty) calculateBBox();
        return super.getBBox();
    }

    /** Moves the node with all its parts. */
    public void setLocation(int x, int y) {
        Rectangle r = getBBox();
        int dx = x - r.x, dy = y - r.y;
        for (PFDPrimitive prim : children) {
            Rectangle rc = prim.getBBox();
            prim.setLocation(rc.x + dx, rc.y + dy);
        }
        bbox.translate(dx, dy);
        firePropertyChange("bbox");
    }

    public void setForcedSize(int w, int h) {
        Rectangle r = getBBox();
        setForcedBBox(r.x, r.y, w, h);
    }

    /** A node of fixed parts cannot take another size, so it only moves; resizable nodes override this. */
    public void setForcedBBox(int x, int y, int w, int h) {
        if (resizable) setLocation(x, y);
    }

    /** The stand-in knows the center spot (0) only. */
    public Point getSpotLocation(int eSpot, PFDView v) {
        if (eSpot != 0) throw new IllegalArgumentException("Unknown spot: " + eSpot);
        Rectangle r = getBBox();
        return new Point(r.x + r.width / 2, r.y + r.height / 2);
    }

    public void render(Graphics2D g, PFDView v) {
        for (PFDPrimitive prim : children) {
            prim.render(g, v);
        }
    }

    protected void removeAssociation() {
        for (PFDPrimitive prim : new ArrayList<>(children)) {
            prim.removeAssociation();
        }
        super.removeAssociation();
    }

    List<PFDPrimitive> getParts() {
        return children;
    }
}
