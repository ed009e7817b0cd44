// Stand-in for com.ralnoro.swing.visuals.dualselector.DualSelectorUpDownInterface of the maker's library, with only the members this project calls.
package com.ralnoro.swing.visuals.dualselector;

public interface DualSelectorUpDownInterface {

}
