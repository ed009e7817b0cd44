// Stand-in for com.ralnoro.visuals.util.XMLToolBar of the maker's library: a tool bar whose
// buttons are addressed by their menu-support id.
package com.ralnoro.visuals.util;

import java.awt.Component;
import java.awt.event.ActionListener;
import java.util.ArrayList;

public class XMLToolBar extends javax.swing.JToolBar {
    private static final long serialVersionUID = 1L;

    public ArrayList getToolItems() {
        ArrayList<XMLToolItem> out = new ArrayList<XMLToolItem>();
        for (Component c : getComponents()) if (c instanceof XMLToolItem) out.add((XMLToolItem) c);
        return out;
    }

    private ArrayList<XMLToolItem> items(String id) {
        ArrayList<XMLToolItem> out = new ArrayList<XMLToolItem>();
        for (Object t : getToolItems()) if (id.equals(((XMLToolItem) t).getId())) out.add((XMLToolItem) t);
        return out;
    }

    public void addActionListener(String id, ActionListener l) { for (XMLToolItem i : items(id)) i.addActionListener(l); }
    public void removeActionListener(String id, ActionListener l) { for (XMLToolItem i : items(id)) i.removeActionListener(l); }
    public void setItemsState(String id, boolean enabled) { for (XMLToolItem i : items(id)) i.setEnabled(enabled); }
    public void setItemsVisible(String id, boolean visible) { for (XMLToolItem i : items(id)) i.setVisible(visible); }
}
