// Stand-in for com.ralnoro.visuals.util.XMLCommandEvent of the maker's library: the command of an
// XML-described menu or tool item.
package com.ralnoro.visuals.util;

import java.util.EventObject;

public class XMLCommandEvent extends EventObject {
    private static final long serialVersionUID = 1L;
    private final String command;

    public XMLCommandEvent(Object source, String command) {
        super(source);
        this.command = command;
    }

    public String getActionCommand() { return command; }
}
