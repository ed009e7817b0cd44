// Stand-in for com.ralnoro.swing.visuals.dualselector.DualSelectorInterface of the maker's library: one
// side (source or target) of a dual selector, adapting a list, table or panel of items.
package com.ralnoro.swing.visuals.dualselector;

import java.util.List;
import javax.swing.JComponent;

public interface DualSelectorInterface {
    /** The component holding the items (a list, table or panel). */
    JComponent getComponent();

    /** The component placed in the selector (the item component or its scroll pane). */
    JComponent getContainerComponent();

    int getCount();

    int getSelectedCount();

    void clearSelections();

    List getSelectedItems();

    List getAllItems();

    void removeItems(List a0);

    void addItems(List a0);
}
