// Part of the stand-in for the maker's table-view library: the list of held model indexes and their
// positions, shared by RowHeader and ColumnHeader.
package com.ralnoro.swing.visuals.tableview;

import java.awt.ComponentOrientation;
import java.util.ArrayList;
import java.util.List;
import javax.swing.SwingConstants;

class HeldIndices {
    private final List<Integer> m_lIndices = new ArrayList<Integer>();
    private final List<Integer> m_lPositions = new ArrayList<Integer>();

    /** Records the index at the position; returns how many were already held there. */
    int hold(int iIndex, int ePosition) {
        if (m_lIndices.contains(iIndex))
            throw new IllegalArgumentException("Already held (" + iIndex + ")");
        int nBefore = get(ePosition, null).size();
        m_lIndices.add(iIndex);
        m_lPositions.add(ePosition);
        return nBefore;
    }

    List get(int ePosition, ComponentOrientation o) {
        if (ePosition == SwingConstants.LEADING || ePosition == SwingConstants.TRAILING) {
            boolean bLeft = (ePosition == SwingConstants.LEADING) == (o == null || o.isLeftToRight());
            ePosition = bLeft ? SwingConstants.LEFT : SwingConstants.RIGHT;
        }
        List<Integer> l = new ArrayList<Integer>();
        for (int i = 0; i < m_lIndices.size(); i++)
            if (m_lPositions.get(i) == ePosition)
                l.add(m_lIndices.get(i));
        return l;
    }

    List all() {
        return new ArrayList<Integer>(m_lIndices);
    }

    boolean contains(int iIndex) {
        return m_lIndices.contains(iIndex);
    }

    void release(int iIndex) {
        int i = m_lIndices.indexOf(iIndex);
        if (i >= 0) {
            m_lIndices.remove(i);
            m_lPositions.remove(i);
        }
    }

    void clear() {
        m_lIndices.clear();
        m_lPositions.clear();
    }
}
