package com.ralnoro.swing.util;

import java.util.List;

/**
 * An action holding further actions (a submenu); its list may hold {@link #SEPARATOR} between
 * groups.
 */
public interface ActionList extends Action {

    /** Stands for a separator in a list of actions. */
    public static final Object SEPARATOR = new Object();

    /** @return the actions, nested ActionLists and separators, in order */
    public List getActions();
}
