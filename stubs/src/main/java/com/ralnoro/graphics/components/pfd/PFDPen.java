// Stand-in for com.ralnoro.graphics.components.pfd.PFDPen of the maker's library, with only the members this project calls.
package com.ralnoro.graphics.components.pfd;

import java.awt.Color;
import java.awt.Graphics2D;

public class PFDPen {
    public void setColor(Color a0) {
        throw new UnsupportedOperationException("setColor");
    }

    public void setLineWidth(int a0) {
        throw new UnsupportedOperationException("setLineWidth");
    }

    public void setStyle(int a0) {
        throw new UnsupportedOperationException("setStyle");
    }

    public void apply(Graphics2D a0) {
        throw new UnsupportedOperationException("apply");
    }
}
