// Stand-in for com.ralnoro.swing.visuals.dualselector.JListDualSelectorAdapter of the maker's library: a
// side of a dual selector shown as a JList (in a scroll pane); items are added to and removed from its
// DefaultListModel.
package com.ralnoro.swing.visuals.dualselector;

import java.util.ArrayList;
import java.util.List;
import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JScrollPane;

public class JListDualSelectorAdapter implements DualSelectorInterface {
    private final JList m_list = new JList();
    private final JScrollPane m_scr = new JScrollPane(m_list);

    public JListDualSelectorAdapter(BaseDualSelector parent) {
    }

    public JComponent getComponent() {
        return m_list;
    }

    public JComponent getContainerComponent() {
        return m_scr;
    }

    public int getCount() {
        return m_list.getModel().getSize();
    }

    public int getSelectedCount() {
        return m_list.getSelectedIndices().length;
    }

    public void clearSelections() {
        m_list.clearSelection();
    }

    public List getSelectedItems() {
        return new ArrayList(m_list.getSelectedValuesList());
    }

    public List getAllItems() {
        List l = new ArrayList();
        for (int i = 0; i < getCount(); i++)
            l.add(m_list.getModel().getElementAt(i));
        return l;
    }

    public void removeItems(List lItems) {
        for (Object o : lItems)
            ((DefaultListModel) m_list.getModel()).removeElement(o);
    }

    public void addItems(List lItems) {
        for (Object o : lItems)
            ((DefaultListModel) m_list.getModel()).addElement(o);
    }
}
