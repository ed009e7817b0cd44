// Stand-in for com.ralnoro.graphics.components.pfd.PFDModelEvent of the maker's flow-diagram library: tells the views
// of a model what kind of change happened.
package com.ralnoro.graphics.components.pfd;

import java.util.EventObject;

public class PFDModelEvent extends EventObject {
    private static final long serialVersionUID = 1L;

    public static final int PRIMITIVE_ADDED = 1;
    public static final int PRIMITIVE_REMOVED = 2;
    public static final int PRIMITIVE_CHANGED = 3;

    private final int m_eType;

    public PFDModelEvent(PFDModel source, int eType) {
        super(source);
        m_eType = eType;
    }

    public int getType() {
        return m_eType;
    }
}
