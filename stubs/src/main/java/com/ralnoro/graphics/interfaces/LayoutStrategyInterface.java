// Stand-in for com.ralnoro.graphics.interfaces.LayoutStrategyInterface of the maker's graphics library: places the
// nodes of a flow-diagram model.
package com.ralnoro.graphics.interfaces;

import com.ralnoro.graphics.components.pfd.PFDModel;

public interface LayoutStrategyInterface {
    void layout(PFDModel model);
}
