// Stand-in for com.ralnoro.swing.visuals.dualselector.BaseDualSelector of the maker's library, with only the members this project calls.
package com.ralnoro.swing.visuals.dualselector;

import javax.swing.JPanel;

public class BaseDualSelector extends JPanel {
    protected Object alternatingMultipleButton;

    protected Object alternatingMultipleButtonStyle;

    protected Object alternatingSingleButton;

    protected Object alternatingSingleButtonStyle;

    protected Object copyModeEnabled;

    protected Object direction;

    protected Object dragAndDropEnabled;

    protected Object initialized;

    protected Object selectedItems;

    protected Object sourceAdapter;

    protected Object sourceMouseListener;

    protected Object targetAdapter;

    protected Object targetMaximumCount;

    protected Object targetMouseListener;

    public void initializeBaseDualSelector() {
        throw new UnsupportedOperationException("initializeBaseDualSelector");
    }

    public void ensureButtonsEnabled() {
        throw new UnsupportedOperationException("ensureButtonsEnabled");
    }

    public Object getAlternatingButtonIcon(String a0, boolean a1) {
        throw new UnsupportedOperationException("getAlternatingButtonIcon");
    }

    public void setDragAndDropEnabled(boolean a0) {
        throw new UnsupportedOperationException("setDragAndDropEnabled");
    }

    public boolean isDragAndDropEnabled() {
        throw new UnsupportedOperationException("isDragAndDropEnabled");
    }

    public void setDesignTime(Object a0) {
        throw new UnsupportedOperationException("setDesignTime");
    }
}
