package com.ralnoro.swing.util;

/**
 * Something the user can run, from a menu, a tool bar or a key.
 */
public interface Action {

    /**
     * Takes no event, so nothing tells the action where the request came from.
     */
    public void performAction();
}
