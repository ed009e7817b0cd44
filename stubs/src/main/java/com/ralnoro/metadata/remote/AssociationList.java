// Stand-in for com.ralnoro.metadata.remote.AssociationList of the maker's library: the objects at
// the other end of one association of a metadata object, kept in a list.
package com.ralnoro.metadata.remote;

import java.util.ArrayList;

public class AssociationList extends ArrayList<CMetadata> {
    private static final long serialVersionUID = 1L;

    private final String m_sName;

    public AssociationList(String sName) {
        m_sName = sName;
    }

    /** Name of the association. */
    public String getName() {
        return m_sName;
    }

    public CMetadata elementAt(int i) {
        return get(i);
    }

    public void removeAllElements() {
        clear();
    }
}
