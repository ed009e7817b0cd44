package com.ralnoro.workspace;

import java.util.EventListener;

/**
 * Receives the tab events of a splittable tabbed pane.
 */
public interface SplittableTabbedPaneListener extends EventListener {
    /**
     * Each method takes one of the four event kinds described in SplittableTabbedPaneEvent.
     */
    void tabSplit(SplittableTabbedPaneEvent e);

    void tabClosed(SplittableTabbedPaneEvent e);

    void tabRejoined(SplittableTabbedPaneEvent e);

    void splitTabClosed(SplittableTabbedPaneEvent e);
}
