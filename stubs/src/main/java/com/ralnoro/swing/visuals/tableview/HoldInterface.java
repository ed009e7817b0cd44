// Stand-in for com.ralnoro.swing.visuals.tableview.HoldInterface of the maker's table-view library:
// a header that holds rows (TOP/BOTTOM) or columns (LEFT/RIGHT) by model index (SwingConstants positions).
package com.ralnoro.swing.visuals.tableview;

import java.util.List;

public interface HoldInterface {
    /** The held model indexes (Integer), in the order they were held. */
    List getHeldIndices();

    /** The held model indexes at a position; LEADING and TRAILING follow the orientation. */
    List getHeldIndices(int ePosition);

    void release(int iIndex);

    void releaseAll();

    boolean isHeld(int iIndex);

    void hold(int iIndex, int ePosition);
}
