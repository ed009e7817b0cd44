// Stand-in for com.ralnoro.metadata.remote.MdEvent of the maker's library, with only the members this project calls.
package com.ralnoro.metadata.remote;

import javax.swing.JPanel;

public class MdEvent {
    private final Object source;

    public MdEvent(JPanel a0) {
        source = a0;
    }

    /** The object the event tells of. */
    public Object getSource() {
        return source;
    }
}
