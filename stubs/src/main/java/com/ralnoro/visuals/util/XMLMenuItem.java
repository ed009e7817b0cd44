// Stand-in for com.ralnoro.visuals.util.XMLMenuItem of the maker's library: a menu item with a
// menu-support id and XML tags.
package com.ralnoro.visuals.util;

import javax.swing.JMenuItem;

public class XMLMenuItem extends JMenuItem {
    private static final long serialVersionUID = 1L;
    final XMLTagged tagged;

    public XMLMenuItem(String id, String text) {
        super(text);
        tagged = new XMLTagged(id);
        setActionCommand(id);
    }

    public String getId() { return tagged.id; }
    public String getXMLTag(String name) { return tagged.tags.get(name); }
    public void setXMLTag(String name, String value) { tagged.tags.put(name, value); }
}
