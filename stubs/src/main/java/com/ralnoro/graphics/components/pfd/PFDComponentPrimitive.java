// Stand-in for com.ralnoro.graphics.components.pfd.PFDComponentPrimitive of the maker's library, with only the members this project calls.
package com.ralnoro.graphics.components.pfd;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import javax.swing.JComponent;

public class PFDComponentPrimitive extends PFDPrimitive {
    public PFDComponentPrimitive(JComponent a0) {
    }

    public PFDComponentPrimitive(JComponent a0, Point a1, Dimension a2) {
    }

    public PFDComponentPrimitive(JComponent a0, Rectangle a1) {
    }

    public void setBBox(int a0, int a1, int a2, int a3) {
        throw new UnsupportedOperationException("setBBox");
    }

    public void detachView(PFDView a0) {
        throw new UnsupportedOperationException("detachView");
    }
}
