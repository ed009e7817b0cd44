// Stand-in for com.ralnoro.visuals.util.XMLToolItem of the maker's library: a tool bar button
// with a menu-support id and XML tags.
package com.ralnoro.visuals.util;

import javax.swing.JButton;

public class XMLToolItem extends JButton {
    private static final long serialVersionUID = 1L;
    final XMLTagged tagged;

    public XMLToolItem(String id, String text) {
        super(text);
        tagged = new XMLTagged(id);
        setActionCommand(id);
    }

    public String getId() { return tagged.id; }
    public String getXMLTag(String name) { return tagged.tags.get(name); }
    public void setXMLTag(String name, String value) { tagged.tags.put(name, value); }
}
