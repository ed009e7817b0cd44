// Stand-in for com.ralnoro.swing.visuals.dualselector.DualSelectorInterface of the maker's library, with only the members this project calls.
package com.ralnoro.swing.visuals.dualselector;

import java.util.List;

public interface DualSelectorInterface {
    List getSelectedItems();

    List getAllItems();

    void removeItems(List a0);

    void addItems(List a0);
}
