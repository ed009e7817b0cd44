/*
 * Prints a JTable across as many pages as it needs, and for a TableView also its row header and
 * origin corner. calculateNumberOfPages splits the table into column slices and row bands that fit
 * the imageable area left after the headers, and stores one rectangle per page. print then draws
 * the headers and the table, clipped and shifted to that page's rectangle. The constructor can
 * recolour the table black on white, and dispose must then be called to put the original colours
 * back.
 */
package com.ralnoro.workspace;

import com.ralnoro.swing.visuals.tableview.OriginComponent;
import com.ralnoro.swing.visuals.tableview.RowHeader;
import com.ralnoro.swing.visuals.tableview.TableView;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTable;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;

public class WsTablePrinter extends WsComponentPrinter {
    private JTable m_tbl;
    private JTableHeader m_hdrColumn;
    private RowHeader m_hdrRow;
    private OriginComponent m_hdrOrigin;
    /**
     * Holds one table-space rectangle per page, band by band and left to right within a band.
     */
    private List m_lPageRects;
    /**
     * Header sizes measured when pages are computed; they offset the table area on every page.
     */
    private int m_cxRowHeader;
    private int m_cyColumnHeader;
    
    /**
     * Set only when the constructor changed colours, telling dispose to restore the saved ones.
     */
    private boolean m_bRestore;
    private Color m_clrForeground;
    private Color m_clrBackground;
    private Color m_clrForegroundSelection;
    private Color m_clrBackgroundSelection;
    private Color m_clrBackgroundParent;
    
    public WsTablePrinter(JTable tbl, PageFormat page) {
        this(tbl, page, true);
    }
    
    /**
     * With bAsIs false, the current colours are saved and the table, selection and parent
     * background switch to black on white, so selected rows print like the rest.
     */
    public WsTablePrinter(JTable tbl, PageFormat page, boolean bAsIs) {
        super(tbl, page);
        
        m_tbl = tbl;
        m_hdrColumn = tbl.getTableHeader();
        
        if (tbl instanceof TableView) {
            m_hdrRow = ((TableView) tbl).getRowHeader();
            m_hdrOrigin = (OriginComponent) ((TableView) tbl).getOriginComponent();
        }
        
        if (!bAsIs) {
            m_clrForeground = tbl.getForeground();
            m_clrBackground = tbl.getBackground();
            m_clrForegroundSelection = tbl.getSelectionForeground();
            m_clrBackgroundSelection = tbl.getSelectionBackground();
            m_clrBackgroundParent = (tbl.getParent() == null ? null : tbl.getParent().getBackground());
            m_bRestore = true;
            
            tbl.setForeground(Color.black);
            tbl.setBackground(Color.white);
            tbl.setSelectionForeground(Color.black);
            tbl.setSelectionBackground(Color.white);
            if (tbl.getParent() != null) {
                tbl.getParent().setBackground(Color.white);
            }
        }
    }
    
    public void dispose() {
        if (m_bRestore) {
            m_tbl.setForeground(m_clrForeground);
            m_tbl.setBackground(m_clrBackground);
            m_tbl.setSelectionForeground(m_clrForegroundSelection);
            m_tbl.setSelectionBackground(m_clrBackgroundSelection);
            // The parent's background is restored only if there was a parent at construction and
            // the table still has one.
            if (m_clrBackgroundParent != null && m_tbl.getParent() != null) {
                m_tbl.getParent().setBackground(m_clrBackgroundParent);
            }
        }
    }
    
    /**
     * Fills m_lPageRects through getNumberOfPages when that has not run yet. An iPage out of range
     * throws IndexOutOfBoundsException instead of returning NO_SUCH_PAGE.
     */
    public int print(Graphics g, PageFormat page, int iPage) throws PrinterException {
        // A page format that is itself Printable prints first onto the same graphics.
        if (page instanceof Printable) {
            ((Printable) page).print(g, page, iPage);
        }
        
        // Drawing goes to a copy of the graphics, disposed in finally, so translations and clips
        // do not carry over to the caller's graphics.
        Graphics2D g2d = (Graphics2D) g.create();
        
        try {
            int xPage = (int) page.getImageableX();
            int yPage = (int) page.getImageableY();
            
            // From here on, 0,0 is the imageable origin: the origin corner sits at top-left, the
            // row header down the left and the column header across the top.
            g2d.translate(xPage, yPage);
            
            getNumberOfPages();
            Rectangle rPage = (Rectangle) m_lPageRects.get(iPage);
            
            if (m_hdrOrigin != null) {
                m_hdrOrigin.printAll(g2d);
            }
            
            if (m_hdrRow != null) {
                g2d.setClip(0, m_cyColumnHeader, m_cxRowHeader, rPage.height);
                // This shift puts the band's first row just below the column header. E.g. with
                // rPage.y 500 and a 20-pixel header the translation is -480, so table y 500 is
                // drawn at 20.
                g2d.translate(0, -(rPage.y - m_cyColumnHeader));
                
                m_hdrRow.printAll(g2d);
                // Undoing the shift lets the next part start again from the imageable origin.
                g2d.translate(0, rPage.y - m_cyColumnHeader);
            }
            
            if (m_hdrColumn != null) {
                // The column header is clipped to this page's column slice and shifted
                // horizontally only.
                g2d.setClip(m_cxRowHeader, 0, rPage.width, m_cyColumnHeader);
                g2d.translate(-(rPage.x - m_cxRowHeader), 0);
                m_hdrColumn.printAll(g2d);
                g2d.translate(rPage.x - m_cxRowHeader, 0);
            }
            
            // The table body is clipped to the page rectangle, placed right of the row header and
            // below the column header.
            g2d.setClip(m_cxRowHeader, m_cyColumnHeader, rPage.width, rPage.height);
            g2d.translate(-(rPage.x - m_cxRowHeader), -(rPage.y - m_cyColumnHeader));
            m_tbl.printAll(g2d);
            g2d.translate(rPage.x - m_cxRowHeader, rPage.y - m_cyColumnHeader);
        } finally {
            g2d.dispose();
        }
        
        // Always reports PAGE_EXISTS; page bounds are enforced only by the list lookup above.
        return Printable.PAGE_EXISTS;
    }
    
    /**
     * m_page and m_nPages are fields inherited from WsComponentPrinter.
     */
    protected void calculateNumberOfPages() {
        int cxTable = m_tbl.getWidth();
        int cyTable = m_tbl.getHeight();
        
        // A table that was never laid out has no size, so it takes its preferred size before
        // measuring.
        if (cxTable == 0 && cyTable == 0) {
            m_tbl.setSize(m_tbl.getPreferredSize());
            cxTable = m_tbl.getWidth();
            cyTable = m_tbl.getHeight();
        }
        
        int cxPage = (int) m_page.getImageableWidth();
        int cyPage = (int) m_page.getImageableHeight();
        
        m_cxRowHeader = (m_hdrRow == null ? 0 : m_hdrRow.getWidth());
        m_cyColumnHeader = (m_hdrColumn == null ? 0 : m_hdrColumn.getHeight());
        
        // Headers repeat on every page, so only the remaining space goes to table content.
        cxPage -= m_cxRowHeader;
        cyPage -= m_cyColumnHeader;
        
        TableColumnModel mdlColumns = m_tbl.getColumnModel();
        List lPageWidths = new ArrayList();
        int cxPageCurrent = 0;
        
        // Columns are packed greedily, each added to the current slice until the next one would
        // overflow it. E.g. a width of 500 and columns of 200, 200, 200 give slices of 400 and
        // 200.
        for (int iColumn = 0; iColumn < m_tbl.getColumnCount(); ++iColumn) {
            int cxColumn = mdlColumns.getColumn(iColumn).getWidth();
            
            if (cxPageCurrent + cxColumn > cxPage) {
                lPageWidths.add(new Integer(cxPageCurrent));
                cxPageCurrent = 0;
            }
            
            cxPageCurrent += cxColumn;
        }
        
        // The last, possibly partial slice is always kept, so a table with no columns still yields
        // one slice of width 0.
        lPageWidths.add(new Integer(cxPageCurrent));
        
        List lPageHeights = new ArrayList();
        int cyPageCurrent = 0;
        
        // Rows are packed into bands the same way, using each row's own height.
        for (int iRow = 0; iRow < m_tbl.getRowCount(); ++iRow) {
            int cyRow = m_tbl.getRowHeight(iRow);

            if (cyPageCurrent + cyRow > cyPage) {
                lPageHeights.add(new Integer(cyPageCurrent));
                cyPageCurrent = 0;
            }
            
            cyPageCurrent += cyRow;
        }
        
        lPageHeights.add(new Integer(cyPageCurrent));
        
        int nPagesX = lPageWidths.size();
        int nPagesY = lPageHeights.size();
        
        // Every band is cut into every slice; e.g. 2 slices by 3 bands give 6 pages.
        m_nPages = nPagesX * nPagesY;
        m_lPageRects = new ArrayList(m_nPages);
        
        int yPage = 0;
        
        // Rectangles are stored band by band, so a page's index is band * nPagesX + slice.
        for (int iPageY = 0; iPageY < nPagesY; ++iPageY) {
            cyPageCurrent = ((Integer) lPageHeights.get(iPageY)).intValue();
        
            int xPage = 0;
            
            for (int iPageX = 0; iPageX < nPagesX; ++iPageX) {
                cxPageCurrent = ((Integer) lPageWidths.get(iPageX)).intValue();
                
                m_lPageRects.add(new Rectangle(xPage, yPage, cxPageCurrent, cyPageCurrent));
                
                xPage += cxPageCurrent;
            }
            
            yPage += cyPageCurrent;
        }
    }
}
