// Stand-in for com.ralnoro.graphics.components.pfd.PFDView of the maker's flow-diagram library: the component that
// draws a model at a scale, picks and selects primitives with the mouse (control toggles), lays the model out with its
// layout strategy, prints it and saves it as a PNG image.
package com.ralnoro.graphics.components.pfd;

import com.ralnoro.graphics.interfaces.LayoutStrategyInterface;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.ItemSelectable;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;
import javax.imageio.ImageIO;
import javax.swing.JComponent;
import javax.swing.JViewport;

public class PFDView extends JComponent implements ItemSelectable, Printable {
    private static final long serialVersionUID = 1L;

    /** Print mode that fits the whole diagram on one page; other modes print at the view's scale. */
    public static final int PRINT_FIT_TO_PAGE = 0;

    private static final int MARGIN = 10;

    private final List<PFDPrimitive> m_lSelected = new ArrayList<>();
    private final PFDSelectionList m_selection = new PFDSelectionList(m_lSelected);
    private final List<ItemListener> m_lItemListeners = new ArrayList<>();
    private PFDModel m_model;
    private LayoutStrategyInterface m_layout;
    private double m_dScale = 1;
    private boolean m_bHoldDisplay;
    private int m_ePrintMode;
    private PageFormat m_pageFormat = new PageFormat();

    public PFDView() {
        setOpaque(true);
        setBackground(Color.white);
        setFocusable(true);
        addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent ev) {
                selectAt(ev);
            }
        });
        updateUI();
    }

    private void selectAt(MouseEvent ev) {
        PFDPrimitive prim = pickPrimitive(ev.getX(), ev.getY());
        if (ev.isControlDown()) {
            if (prim != null && isSelected(prim)) deselectPrimitive(prim); else selectPrimitive(prim);
            return;
        }
        if (prim != null && isSelected(prim)) return;
        for (PFDPrimitive selected : getSelectedPrimitives()) {
            deselectPrimitive(selected);
        }
        selectPrimitive(prim);
    }

    public void setModel(PFDModel mdl) {
        if (m_model != null) m_model.removeView(this);
        m_model = mdl;
        m_lSelected.clear();
        if (mdl != null) mdl.addView(this);
        revalidate();
        repaint();
    }

    public PFDModel getModel() {
        return m_model;
    }

    /** Drops removed primitives from the selection and redraws. */
    public void modelChanged(PFDModelEvent ev) {
        for (PFDPrimitive prim : getSelectedPrimitives()) {
            if (prim.getModel() != m_model) deselectPrimitive(prim);
        }
        revalidate();
        display();
    }

    /** The topmost selectable primitive at the view point, or null. */
    public PFDPrimitive pickPrimitive(int x, int y) {
        if (m_model == null) return null;
        Point pt = new Point((int)(x / m_dScale), (int)(y / m_dScale));
        for (int i = m_model.getNumPrimitives() - 1; i >= 0; i--) {
            PFDPrimitive prim = m_model.getPrimitive(i);
            if (prim.isSelectable() && prim.contains(pt)) return prim;
        }
        return null;
    }

    public void addItemListener(ItemListener lsnr) {
        m_lItemListeners.add(lsnr);
    }

    public void removeItemListener(ItemListener lsnr) {
        m_lItemListeners.remove(lsnr);
    }

    public Object[] getSelectedObjects() {
        return m_lSelected.toArray();
    }

    public void selectPrimitive(PFDPrimitive prim) {
        if (prim == null || m_lSelected.contains(prim)) return;
        m_lSelected.add(prim);
        fireItemStateChanged(prim, ItemEvent.SELECTED);
    }

    public void deselectPrimitive(PFDPrimitive prim) {
        if (!m_lSelected.remove(prim)) return;
        fireItemStateChanged(prim, ItemEvent.DESELECTED);
    }

    private void fireItemStateChanged(PFDPrimitive prim, int eState) {
        ItemEvent ev = new ItemEvent(this, ItemEvent.ITEM_STATE_CHANGED, prim, eState);
        for (ItemListener lsnr : new ArrayList<>(m_lItemListeners)) {
            lsnr.itemStateChanged(ev);
        }
        display();
    }

    public PFDSelectionList getSelectionList() {
        return m_selection;
    }

    public PFDPrimitive[] getSelectedPrimitives() {
        return m_lSelected.toArray(new PFDPrimitive[0]);
    }

    public boolean isSelected(PFDPrimitive prim) {
        return m_lSelected.contains(prim);
    }

    /** While held, changes do not redraw the view; releasing redraws it once. */
    public void setHoldDisplay(boolean bHold) {
        m_bHoldDisplay = bHold;
        display();
    }

    private void display() {
        if (!m_bHoldDisplay) repaint();
    }

    public void setPFDLayout(LayoutStrategyInterface layout) {
        m_layout = layout;
    }

    public LayoutStrategyInterface getPFDLayout() {
        return m_layout;
    }

    public void doPFDLayout(boolean bRedraw) {
        if (m_layout != null && m_model != null) m_layout.layout(m_model);
        if (bRedraw) {
            revalidate();
            repaint();
        }
    }

    // The stand-in view binds no keys and shows no popup menu of its own, so there is nothing to switch.

    public void setKeyboardEnabled(boolean bEnabled) {
    }

    public void setPopupMenuEnabled(boolean bEnabled) {
    }

    public double getScale() {
        return m_dScale;
    }

    public void setScale(double dScale) {
        m_dScale = dScale;
        revalidate();
        repaint();
    }

    /** The scale at which the whole diagram fits the visible area. */
    public double getFitScale() {
        Rectangle r = getModelBounds();
        Dimension d = (getParent() instanceof JViewport) ? ((JViewport)getParent()).getExtentSize() : getSize();
        if (d.width == 0 || d.height == 0) return m_dScale;
        return Math.min(d.width / (double)(r.x + r.width + MARGIN), d.height / (double)(r.y + r.height + MARGIN));
    }

    /** The box from the origin to the far corner of all primitives. */
    private Rectangle getModelBounds() {
        Rectangle r = new Rectangle();
        for (int i = 0; m_model != null && i < m_model.getNumPrimitives(); i++) {
            r = r.union(m_model.getPrimitive(i).getBBox());
        }
        return r;
    }

    public Dimension getPreferredSize() {
        if (isPreferredSizeSet()) return super.getPreferredSize();
        Rectangle r = getModelBounds();
        return new Dimension((int)Math.ceil((r.x + r.width + MARGIN) * m_dScale), (int)Math.ceil((r.y + r.height + MARGIN) * m_dScale));
    }

    protected void paintComponent(Graphics g) {
        Graphics2D g2 = (Graphics2D)g.create();
        if (isOpaque()) {
            g2.setColor(getBackground());
            g2.fillRect(0, 0, getWidth(), getHeight());
        }
        g2.scale(m_dScale, m_dScale);
        renderModel(g2, true);
        g2.dispose();
    }

    private void renderModel(Graphics2D g, boolean bSelection) {
        if (m_model == null) return;
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        for (int i = 0; i < m_model.getNumPrimitives(); i++) {
            PFDPrimitive prim = m_model.getPrimitive(i);
            if (!prim.isRenderNeeded(this)) continue;
            if (!bSelection || !isSelected(prim)) prim.render(g, this);
            else if (prim == m_selection.getLastPrimitive() && hasFocus()) prim.renderFocused(g, this);
            else prim.renderSelected(g, this);
        }
    }

    public void setPrintMode(int ePrintMode) {
        m_ePrintMode = ePrintMode;
    }

    public PageFormat getPageFormat() {
        return m_pageFormat;
    }

    public void setPageFormat(PageFormat pageFormat) {
        m_pageFormat = pageFormat;
    }

    public int print(Graphics g, PageFormat pf, int iPage) {
        if (iPage > 0) return NO_SUCH_PAGE;
        Graphics2D g2 = (Graphics2D)g.create();
        g2.translate(pf.getImageableX(), pf.getImageableY());
        Rectangle r = getModelBounds();
        double dScale = (m_ePrintMode == PRINT_FIT_TO_PAGE)
                        ? Math.min(pf.getImageableWidth() / (r.x + r.width + MARGIN), pf.getImageableHeight() / (r.y + r.height + MARGIN))
                        : m_dScale;
        g2.scale(dScale, dScale);
        renderModel(g2, false);
        g2.dispose();
        return PAGE_EXISTS;
    }

    /** Saves what the view shows now. */
    public void saveToPng(File file) {
        Rectangle r = getVisibleRect();
        BufferedImage img = new BufferedImage(Math.max(1, r.width), Math.max(1, r.height), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.translate(-r.x, -r.y);
        paint(g);
        g.dispose();
        writePng(img, file);
    }

    /** Saves the whole diagram at its own size, without the selection. */
    public void saveModelToPng(File file) {
        Rectangle r = getModelBounds();
        BufferedImage img = new BufferedImage(r.x + r.width + MARGIN, r.y + r.height + MARGIN, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(getBackground());
        g.fillRect(0, 0, img.getWidth(), img.getHeight());
        renderModel(g, false);
        g.dispose();
        writePng(img, file);
    }

    private static void writePng(BufferedImage img, File file) {
        try {
            ImageIO.write(img, "png", file);
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }

    /** Lets go of the model and of the components the view shows. */
    public void dispose() {
        setModel(null);
        removeAll();
    }
}
