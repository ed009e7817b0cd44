// Stand-in for com.ralnoro.swing.visuals.dualselector.JListDualSelectorAdapter of the maker's library, with only the members this project calls.
package com.ralnoro.swing.visuals.dualselector;

public class JListDualSelectorAdapter {
    public JListDualSelectorAdapter(BaseDualSelector a0) {
    }
}
