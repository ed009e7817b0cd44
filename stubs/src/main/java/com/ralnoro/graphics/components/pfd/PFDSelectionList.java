// Stand-in for com.ralnoro.graphics.components.pfd.PFDSelectionList of the maker's flow-diagram library: the selected
// primitives of a view, in the order they were selected.
package com.ralnoro.graphics.components.pfd;

import java.util.List;

public class PFDSelectionList {
    private final List<PFDPrimitive> m_lSelected;

    PFDSelectionList(List<PFDPrimitive> lSelected) {
        m_lSelected = lSelected;
    }

    public int getNumPrimitives() {
        return m_lSelected.size();
    }

    public PFDPrimitive getPrimitive(int i) {
        return m_lSelected.get(i);
    }

    public PFDPrimitive getLastPrimitive() {
        return m_lSelected.isEmpty() ? null : m_lSelected.get(m_lSelected.size() - 1);
    }
}
