// Stand-in for com.ralnoro.visuals.util.XMLMenuBar of the maker's library: a menu bar whose
// menus and items are addressed by their menu-support id.
package com.ralnoro.visuals.util;

import java.awt.Component;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

public class XMLMenuBar extends javax.swing.JMenuBar {
    private static final long serialVersionUID = 1L;

    /** All menus, at any depth. */
    public ArrayList getMenus() {
        ArrayList<XMLMenu> out = new ArrayList<XMLMenu>();
        for (int i = 0; i < getMenuCount(); i++) collect(getMenu(i), out, XMLMenu.class);
        return out;
    }

    /** All menu items (menus aside), at any depth. */
    public ArrayList getMenuItems() {
        ArrayList<XMLMenuItem> out = new ArrayList<XMLMenuItem>();
        for (int i = 0; i < getMenuCount(); i++) collect(getMenu(i), out, XMLMenuItem.class);
        return out;
    }

    private static <T> void collect(JMenuItem item, ArrayList<T> out, Class<T> type) {
        if (item == null) return;
        if (type.isInstance(item)) out.add(type.cast(item));
        if (item instanceof JMenu) {
            for (Component c : ((JMenu) item).getMenuComponents())
                if (c instanceof JMenuItem) collect((JMenuItem) c, out, type);
        }
    }

    public ArrayList getMenusById(String id) {
        ArrayList<XMLMenu> out = new ArrayList<XMLMenu>();
        for (Object m : getMenus()) if (id.equals(((XMLMenu) m).getId())) out.add((XMLMenu) m);
        return out;
    }

    private ArrayList<JMenuItem> items(String id) {
        ArrayList<JMenuItem> out = new ArrayList<JMenuItem>();
        for (Object m : getMenuItems()) if (id.equals(((XMLMenuItem) m).getId())) out.add((JMenuItem) m);
        out.addAll(getMenusById(id));
        return out;
    }

    public void addActionListener(String id, ActionListener l) { for (JMenuItem i : items(id)) i.addActionListener(l); }
    public void removeActionListener(String id, ActionListener l) { for (JMenuItem i : items(id)) i.removeActionListener(l); }
    public void addItemListener(String id, ItemListener l) { for (JMenuItem i : items(id)) i.addItemListener(l); }
    public void removeItemListener(String id, ItemListener l) { for (JMenuItem i : items(id)) i.removeItemListener(l); }
    public void setItemsState(String id, boolean enabled) { for (JMenuItem i : items(id)) i.setEnabled(enabled); }
    public void setItemsVisible(String id, boolean visible) { for (JMenuItem i : items(id)) i.setVisible(visible); }
    public void setSelectedItemsState(String id, boolean selected) { for (JMenuItem i : items(id)) i.setSelected(selected); }
}
