// Stand-in for com.ralnoro.graphics.components.pfd.PFDText of the maker's library, with only the members this project calls.
package com.ralnoro.graphics.components.pfd;

public class PFDText extends PFDPrimitive {
    public PFDText(String a0) {
    }

    public void setSelectable(boolean a0) {
        throw new UnsupportedOperationException("setSelectable");
    }

    public void setFontName(String a0) {
        throw new UnsupportedOperationException("setFontName");
    }

    public Object getPen() {
        throw new UnsupportedOperationException("getPen");
    }

    public void setText(String a0) {
        throw new UnsupportedOperationException("setText");
    }

    public void setHorizontalAlignment(int a0) {
        throw new UnsupportedOperationException("setHorizontalAlignment");
    }

    public void setVerticalAlignment(int a0) {
        throw new UnsupportedOperationException("setVerticalAlignment");
    }

    public void setMultiline(boolean a0) {
        throw new UnsupportedOperationException("setMultiline");
    }

    public void setClipping(boolean a0) {
        throw new UnsupportedOperationException("setClipping");
    }

    public void setFontSize(int a0) {
        throw new UnsupportedOperationException("setFontSize");
    }

    public void setLocation(int a0, int a1) {
        throw new UnsupportedOperationException("setLocation");
    }

    public void setWrapWidth(int a0) {
        throw new UnsupportedOperationException("setWrapWidth");
    }

    public void forceUpdate() {
        throw new UnsupportedOperationException("forceUpdate");
    }

    public void setClipHeight(int a0) {
        throw new UnsupportedOperationException("setClipHeight");
    }
}
