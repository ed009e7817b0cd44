/*
 * Lays out a container that holds a JTabbedPane plus extra components drawn over single tab
 * headers. The tabbed pane fills the container. Each overlay component is registered through
 * addLayoutComponent with a Constraints that names its page, and is placed in the inner area of
 * that page's tab: the UI's tab bounds minus the label insets. The constructor links the layout
 * and the pane's UI both ways. The nested UI asks the layout for a tab's overlay so it can size
 * the tab around it, while the layout asks the UI where each tab sits.
 */
package com.ralnoro.workspace;

import com.sun.java.swing.plaf.windows.WindowsTabbedPaneUI;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.awt.Rectangle;
import java.util.ArrayList;

import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;

public class WsTabbedPaneOverlayLayout implements LayoutManager2 {
    /**
     * This is both the pane the layout fills and the source of tab positions for overlays. It
     * becomes null when the pane is removed from the container.
     */
    protected JTabbedPane m_pnlTabs;
    /**
     * Supplies tab bounds and label insets. The constructor takes it from the pane, and
     * setTabbedPaneUI can replace it without changing the pane.
     */
    protected WsOverlayableTabbedPaneUI m_uiTabs;
    /**
     * Holds one Constraints per overlay in the order added; each entry carries both its page and
     * its label component.
     */
    protected ArrayList m_alLabels;

    public WsTabbedPaneOverlayLayout(JTabbedPane pnlTabs) {
        m_pnlTabs = pnlTabs;
        // The pane's UI must already be a WsOverlayableTabbedPaneUI, otherwise this cast throws
        // ClassCastException.
        m_uiTabs = (WsOverlayableTabbedPaneUI) pnlTabs.getUI();
        m_uiTabs.setParentOverlayLayout(this);
        m_alLabels = new ArrayList();
    }

    public void setTabbedPaneUI(WsOverlayableTabbedPaneUI uiTabs) {
        m_uiTabs = uiTabs;
    }

    public WsOverlayableTabbedPaneUI getTabbedPaneUI() {
        return m_uiTabs;
    }

    /**
     * Components added with a string constraint are not tracked, so layoutContainer never
     * positions them.
     */
    public void addLayoutComponent(String sPosition, Component cmp) {
    }

    /**
     * Only a Constraints value registers an overlay, and the component becomes that entry's label.
     * Adding one component twice gives two entries, and removeLayoutComponent drops only the first
     * one found.
     */
    public void addLayoutComponent(Component cmp, Object constraints) {
        if (constraints instanceof Constraints) {
            Constraints cons = (Constraints) constraints;
            cons.cmpLabel = cmp;
            m_alLabels.add(cons);
        }
    }

    /**
     * Removing the tabbed pane clears it, so the size methods then return empty dimensions. Any
     * other component is looked up among the overlays and its entry dropped.
     */
    public void removeLayoutComponent(Component cmp) {
        if (cmp == m_pnlTabs) {
            m_pnlTabs = null;
        } else {
            int iLabel = findLabel(cmp);
            if (iLabel != -1) {
                m_alLabels.remove(iLabel);
            }
        }
    }

    /**
     * Container sizes follow the tabbed pane, since overlays sit inside its tab area and add no
     * space. Without a pane, preferred, minimum and maximum are all 0x0.
     */
    public Dimension preferredLayoutSize(Container parent) {
        if (m_pnlTabs != null) {
            return m_pnlTabs.getPreferredSize();
        }
        return new Dimension();
    }

    public Dimension minimumLayoutSize(Container parent) {
        if (m_pnlTabs != null) {
            return m_pnlTabs.getMinimumSize();
        }
        return new Dimension();
    }

    public Dimension maximumLayoutSize(Container parent) {
        if (m_pnlTabs != null) {
            return m_pnlTabs.getMaximumSize();
        }
        return new Dimension();
    }

    public float getLayoutAlignmentX(Container parent) {
        return 0.5f;
    }

    public float getLayoutAlignmentY(Container parent) {
        return 0.5f;
    }

    /**
     * Nothing is cached between layouts, so there is nothing to discard.
     */
    public void invalidateLayout(Container parent) {
    }

    public void layoutContainer(Container parent) {
        if (m_pnlTabs != null) {
            // The pane fills the parent minus its insets; e.g. a 400x300 parent with insets of 5
            // on each side gives bounds 5, 5, 390, 290.
            Insets insets = parent.getInsets();
            Rectangle rParent = parent.getBounds();

            m_pnlTabs.setBounds(insets.left, insets.top, rParent.width - (insets.left + insets.right), rParent.height - (insets.top + insets.bottom));
        }

        Rectangle rLabel = new Rectangle();
        int nLabels = m_alLabels.size();

        for (int iLabel = 0; iLabel < nLabels; ++iLabel) {
            Constraints cons = (Constraints) m_alLabels.get(iLabel);
            // An overlay whose page is not currently a tab (index -1) is skipped and keeps its
            // last bounds.
            int iPage = m_pnlTabs.indexOfComponent(cons.m_cmpPage);

            if (iPage >= 0) {
                Rectangle rTabLabel = m_uiTabs.getTabBounds(m_pnlTabs, iPage);
                Insets inTabLabel = m_uiTabs.getTabLabelInsets(m_pnlTabs.getTabPlacement(), iPage);

                // Shrinking the tab rectangle by the label insets keeps the overlay clear of the
                // tab border and the selected-tab padding.
                rTabLabel.x += inTabLabel.left;
                rTabLabel.y += inTabLabel.top;
                rTabLabel.width -= inTabLabel.left + inTabLabel.right;
                rTabLabel.height -= inTabLabel.top + inTabLabel.bottom;
                // The overlay takes the full inner tab width, so each horizontal offset below
                // comes to zero whatever the alignment.
                rLabel.width = rTabLabel.width;

                Dimension dimLabel = cons.cmpLabel.getPreferredSize();

                // Height is the label's preferred height capped by the inner tab height. E.g. an
                // inner height of 20 and a preferred height of 14 give 14, placed 3 below the top
                // for CENTER and 6 for BOTTOM.
                rLabel.height = Math.min(rTabLabel.height, dimLabel.height);
                rLabel.x = rTabLabel.x;

                // Any value other than LEFT or RIGHT is handled as CENTER.
                switch (cons.m_xAlignment) {
                    case SwingConstants.CENTER:
                    default:
                        rLabel.x += (rTabLabel.width - rLabel.width) / 2;
                        break;
                    case SwingConstants.LEFT:
                        rLabel.x += 0;
                        break;
                    case SwingConstants.RIGHT:
                        rLabel.x += (rTabLabel.width - rLabel.width);
                        break;
                }

                rLabel.y = rTabLabel.y;

                // Any value other than TOP or BOTTOM centres vertically.
                switch (cons.m_yAlignment) {
                    case SwingConstants.CENTER:
                    default:
                        rLabel.y += (rTabLabel.height - rLabel.height) / 2;
                        break;
                    case SwingConstants.TOP:
                        rLabel.y += 0;
                        break;
                    case SwingConstants.BOTTOM:
                        rLabel.y += (rTabLabel.height - rLabel.height);
                        break;
                }

                cons.cmpLabel.setBounds(rLabel);
            }
        }
    }

    /**
     * Maps a tab index to its page component, then to the overlay registered for that page, or
     * null when there is none. The nested UI calls this when measuring tabs.
     */
    public Component getLabelComponentAt(int iPage) {
        Component cmpPage = m_pnlTabs.getComponentAt(iPage);
        int iLabel = findPage(cmpPage);

        if (iLabel == -1) {
            return null;
        }

        Constraints cons = (Constraints) m_alLabels.get(iLabel);

        return cons.cmpLabel;
    }

    /**
     * Searches linearly by identity and returns the first matching index, or -1; findPage below
     * does the same over pages.
     */
    protected int findLabel(Component cmpLabel) {
        int nLabels = m_alLabels.size();

        for (int iLabel = 0; iLabel < nLabels; ++iLabel) {
            if (((Constraints) m_alLabels.get(iLabel)).cmpLabel == cmpLabel) {
                return iLabel;
            }
        }

        return -1;
    }

    protected int findPage(Component cmpPage) {
        int nLabels = m_alLabels.size();

        for (int iLabel = 0; iLabel < nLabels; ++iLabel) {
            if (((Constraints) m_alLabels.get(iLabel)).m_cmpPage == cmpPage) {
                return iLabel;
            }
        }

        return -1;
    }

    /**
     * Builds the nested UI bound to this layout; nothing here installs it on a pane.
     */
    protected cTabbedPaneUI createTabbedPaneUI() {
        return new cTabbedPaneUI(this);
    }

    /**
     * Describes one overlay: which page's tab it covers and how it aligns there. Implementing
     * SwingConstants lets code write CENTER, LEFT and so on directly. cmpLabel is filled in by
     * addLayoutComponent, not by the constructors.
     */
    public static class Constraints implements SwingConstants {
        public int m_xAlignment;
        public int m_yAlignment;
        public Component m_cmpPage;
        protected Component cmpLabel;

        /**
         * Centres the overlay in both directions.
         */
        public Constraints(Component cmpoPage) {
            m_xAlignment = CENTER;
            m_yAlignment = CENTER;
            m_cmpPage = cmpoPage;
        }

        public Constraints(int xAlignment, int yAlignment, Component cmpPage) {
            m_xAlignment = xAlignment;
            m_yAlignment = yAlignment;
            m_cmpPage = cmpPage;
        }
    }

    /**
     * A Windows look-and-feel tab UI that sizes tabs around their overlay components and uses its
     * own border insets.
     */
    protected class cTabbedPaneUI extends WindowsTabbedPaneUI {
        protected WsTabbedPaneOverlayLayout m_layout;

        public cTabbedPaneUI(WsTabbedPaneOverlayLayout layout) {
            m_layout = layout;
        }

        // tabs with a label component are sized to the component plus the label insets
        protected int calculateTabWidth(int tabPlacement, int tabIndex, FontMetrics metrics) {
            // A tab without an overlay keeps the width the Windows UI computes from its title.
            Component cmpLabel = m_layout.getLabelComponentAt(tabIndex);

            if (cmpLabel == null) {
                return super.calculateTabWidth(tabPlacement, tabIndex, metrics);
            }

            int width = cmpLabel.getPreferredSize().width;
            Insets insets = getTabLabelInsets(tabPlacement, tabIndex);

            // For TOP placement this is the preferred width, plus 3 border pixels (1 left, 2
            // right), plus the selected-tab pad's left and right.
            width += insets.left + insets.right;

            return width;
        }

        /**
         * Mirrors calculateTabWidth vertically. An overlay whose preferred height is 0 falls back
         * to the font height, so the tab does not collapse.
         */
        protected int calculateTabHeight(int tabPlacement, int tabIndex, int fontHeight) {
            Component cmpLabel = m_layout.getLabelComponentAt(tabIndex);

            if (cmpLabel == null) {
                return super.calculateTabHeight(tabPlacement, tabIndex, fontHeight);
            }

            int height = cmpLabel.getPreferredSize().height;

            if (height == 0) {
                height = fontHeight;
            }

            Insets insets = getTabLabelInsets(tabPlacement, tabIndex);

            height += insets.top + insets.bottom;

            return height;
        }

        /**
         * Adds selected-tab padding onto the Insets from getTabBorderInsets, which is a new object
         * on each call here. The cases fall through. TOP and any unlisted placement get the
         * bottom, right and top additions, LEFT gets right and top, BOTTOM gets top only, and
         * RIGHT gets none. After the switch, every placement gets the left addition.
         */
        protected Insets getTabLabelInsets(int tabPlacement, int tabIndex) {
            Insets inTabBorder = getTabBorderInsets(tabPlacement);
            Insets inSelTab = getSelectedTabPadInsets(tabPlacement);
            Insets inTabLabel = inTabBorder;

            switch (tabPlacement) {
                default:
                    inTabLabel.bottom += inSelTab.top;

                case LEFT:
                    inTabLabel.right += inSelTab.left;

                case BOTTOM:
                    inTabLabel.top += inSelTab.bottom;
                    break;

                case RIGHT:
                    break;
            }

            inTabLabel.left += inSelTab.right;

            return inTabLabel;
        }

        /**
         * Tab runs are laid out without overlapping one another.
         */
        protected int getTabRunOverlay(int tabPlacement) {
            return 0;
        }

        /**
         * Starts from 1, 1, 2, 2 (top, left, bottom, right) and zeroes the side facing the
         * content; e.g. TOP gives 1, 1, 0, 2.
         */
        protected Insets getTabBorderInsets(int tabPlacement) {
            Insets insets = new Insets(1, 1, 2, 2);

            switch (tabPlacement) {
                case BOTTOM:
                    insets.top = 0;
                    break;

                case TOP:
                default:
                    insets.bottom = 0;
                    break;

                case RIGHT:
                    insets.left = 0;
                    break;

                case LEFT:
                    insets.right = 0;
                    break;
            }

            return insets;
        }
    }
}
