// Stand-in for com.ralnoro.swing.visuals.tableview.HoldInterface of the maker's library, with only the members this project calls.
package com.ralnoro.swing.visuals.tableview;

import java.util.List;

public interface HoldInterface {
    List getHeldIndices();

    Object getHeldIndices(int a0);

    void release(int a0);

    void releaseAll();

    boolean isHeld(boolean a0);

    void hold(boolean a0, int a1);
}
