// Stand-in for com.ralnoro.visuals.util.XMLMenu of the maker's library: a menu with a
// menu-support id and XML tags.
package com.ralnoro.visuals.util;

import javax.swing.JMenu;

public class XMLMenu extends JMenu {
    private static final long serialVersionUID = 1L;
    final XMLTagged tagged;

    public XMLMenu(String id, String text) {
        super(text);
        tagged = new XMLTagged(id);
    }

    public String getId() { return tagged.id; }
    public String getXMLTag(String name) { return tagged.tags.get(name); }
    public void setXMLTag(String name, String value) { tagged.tags.put(name, value); }
}
