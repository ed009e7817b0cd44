package com.ralnoro.workspace;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSplitPane;

/**
 * Keeps the major splits of the application window. The first component goes into the managed
 * panel alone; each later one is split against a component already managed, left or top of it
 * when given first, right or bottom when given second.
 */
public class SplitManager {
    /**
     * The managed panel holds at most one component, the root, at CENTER; the constructor switches
     * it to BorderLayout for that.
     */
    private final JPanel m_panel;

    public SplitManager(JPanel panel) {
        m_panel = panel;
        // replace() puts a new split at CENTER in place of the root, so the layout must stay
        // BorderLayout.
        m_panel.setLayout(new BorderLayout());
    }

    /** Places the first component. */
    public void add(JComponent comp) throws ManagerNotEmptyException {
        // Only the first component is placed directly; later ones must be split in with the other
        // add.
        if (m_panel.getComponentCount() > 0) throw new ManagerNotEmptyException();
        m_panel.add(comp, BorderLayout.CENTER);
        m_panel.revalidate();
    }

    /**
     * Splits the managed one of the two components with the other one.
     *
     * @param eOrientation JSplitPane.HORIZONTAL_SPLIT or JSplitPane.VERTICAL_SPLIT
     */
    public void add(int eOrientation, JComponent first, JComponent second, int iDivider, double dResizeWeight)
            throws IllegalOrientationException, IllegalAdditionException, IllegalDirectionException,
            ManagerNotEmptyException, ComponentNotFoundException {
        if (eOrientation != JSplitPane.HORIZONTAL_SPLIT && eOrientation != JSplitPane.VERTICAL_SPLIT)
            throw new IllegalOrientationException();
        // Exactly one of the two must already be managed; both or neither throws
        // IllegalAdditionException.
        boolean bFirst = contains(first), bSecond = contains(second);
        if (bFirst == bSecond) throw new IllegalAdditionException();
        JComponent existing = bFirst ? first : second;
        // The existing component's parent is the managed panel or a split; it is read before the
        // component is moved into the new split.
        Container parent = existing.getParent();
        JSplitPane split = new JSplitPane(eOrientation);
        split.setResizeWeight(dResizeWeight);
        // The new split takes the existing component's place before both sides are set, because
        // setting a side moves the component out of its old parent.
        replace(parent, existing, split);
        split.setLeftComponent(first);
        split.setRightComponent(second);
        // The int overload takes pixels, not a proportion.
        split.setDividerLocation(iDivider);
        m_panel.revalidate();
    }

    /**
     * True when comp is the managed panel or any descendant of it; null gives false.
     */
    public boolean contains(JComponent comp) {
        for (Component c = comp; c != null; c = c.getParent())
            if (c == m_panel) return comp != null;
        return false;
    }

    /** Removes the component; the split that held it gives way to the other side. */
    public void remove(JComponent comp) throws ComponentNotFoundException {
        // Unmanaged components, including null, throw.
        if (!contains(comp)) throw new ComponentNotFoundException();
        Container parent = comp.getParent();
        if (parent instanceof JSplitPane) {
            JSplitPane split = (JSplitPane) parent;
            Component other = split.getLeftComponent() == comp ? split.getRightComponent() : split.getLeftComponent();
            split.remove(comp);
            split.remove(other);
            // The other side takes the split's place in the split's parent, and the split itself
            // is dropped.
            replace(split.getParent(), split, other);
        } else {
            // Here comp is the root, so the panel becomes empty and the single-component add can
            // be used again.
            parent.remove(comp);
        }
        m_panel.revalidate();
        m_panel.repaint();
    }

    /** Moves the divider of the split holding the component. */
    public void setParentDividerLocation(JComponent comp, int iLocation) throws ComponentNotFoundException {
        // The root has no split above it and throws.
        if (!(comp.getParent() instanceof JSplitPane)) throw new ComponentNotFoundException();
        ((JSplitPane) comp.getParent()).setDividerLocation(iLocation);
    }

    private void replace(Container parent, Component old, Component with) {
        if (parent instanceof JSplitPane) {
            JSplitPane split = (JSplitPane) parent;
            // In a split, the replacement keeps the old component's side.
            if (split.getLeftComponent() == old) split.setLeftComponent(with);
            else split.setRightComponent(with);
        } else {
            // Otherwise the parent is the managed panel, whose only child is the root at CENTER.
            parent.remove(old);
            parent.add(with, BorderLayout.CENTER);
        }
    }

    public static class IllegalOrientationException extends Exception { private static final long serialVersionUID = 1L; }
    public static class IllegalAdditionException extends Exception { private static final long serialVersionUID = 1L; }
    public static class IllegalDirectionException extends Exception { private static final long serialVersionUID = 1L; }
    public static class ManagerNotEmptyException extends Exception { private static final long serialVersionUID = 1L; }
    public static class ComponentNotFoundException extends Exception { private static final long serialVersionUID = 1L; }
}
