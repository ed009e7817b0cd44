// Stand-in for com.ralnoro.graphics.components.pfd.PFDModel of the maker's flow-diagram library: the primitives of a
// diagram in drawing order, its flow direction, and the views that show it.
package com.ralnoro.graphics.components.pfd;

import java.util.ArrayList;
import java.util.List;

public class PFDModel {
    private final List<PFDPrimitive> m_lPrimitives = new ArrayList<>();
    private final List<PFDView> m_lViews = new ArrayList<>();
    private String m_sFlowDirection = "Down";

    public boolean addPrimitive(PFDPrimitive prim) {
        if (m_lPrimitives.contains(prim)) return false;
        m_lPrimitives.add(prim);
        prim.model = this;
        fireModelChanged(PFDModelEvent.PRIMITIVE_ADDED);
        return true;
    }

    public int getNumPrimitives() {
        return m_lPrimitives.size();
    }

    public PFDPrimitive getPrimitive(int i) {
        return m_lPrimitives.get(i);
    }

    public void removePrimitive(int i) {
        removePrimitive(getPrimitive(i));
    }

    /** Removes the primitive; removing a node also removes the links that start or end at it. */
    public void removePrimitive(PFDPrimitive prim) {
        if (!m_lPrimitives.remove(prim)) return;
        if (prim instanceof PFDAbstractNode) {
            for (PFDPrimitive other : new ArrayList<>(m_lPrimitives)) {
                if (other instanceof PFDLink
                    && (((PFDLink)other).getFromNode() == prim || ((PFDLink)other).getToNode() == prim)) {
                    m_lPrimitives.remove(other);
                    other.removeAssociation();
                }
            }
        }
        prim.removeAssociation();
        fireModelChanged(PFDModelEvent.PRIMITIVE_REMOVED);
    }

    public String getFlowDirection() {
        return m_sFlowDirection;
    }

    /** Sets the direction of the diagram and of every node that follows a direction. */
    public void setFlowDirection(String sFlowDirection) {
        m_sFlowDirection = sFlowDirection;
        for (PFDPrimitive prim : new ArrayList<>(m_lPrimitives)) {
            if (prim instanceof PFDDirectionalNodeInterface) {
                ((PFDDirectionalNodeInterface)prim).setFlowDirection(sFlowDirection);
            }
        }
        fireModelChanged(PFDModelEvent.PRIMITIVE_CHANGED);
    }

    protected void fireModelChanged(int eType) {
        PFDModelEvent ev = new PFDModelEvent(this, eType);
        for (PFDView view : new ArrayList<>(m_lViews)) {
            view.modelChanged(ev);
        }
    }

    void addView(PFDView view) {
        m_lViews.add(view);
    }

    void removeView(PFDView view) {
        m_lViews.remove(view);
    }
}
