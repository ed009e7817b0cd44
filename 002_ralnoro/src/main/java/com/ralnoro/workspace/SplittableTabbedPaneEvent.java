package com.ralnoro.workspace;

import java.awt.AWTEvent;
import java.awt.Component;

/**
 * Tells that a tab of a splittable tabbed pane was split out (300), closed (301), rejoined (302),
 * or closed while split out (303); the ID is read with getID().
 */
public class SplittableTabbedPaneEvent extends AWTEvent {
    private static final long serialVersionUID = 1L;

    private final Component m_cmpTab;

    /**
     * id is one of 300 to 303 listed above; the source is the pane.
     */
    public SplittableTabbedPaneEvent(Object source, int id, Component cmpTab) {
        super(source, id);
        m_cmpTab = cmpTab;
    }

    /** The tab the event is about. */
    public Component getTab() {
        return m_cmpTab;
    }
}
