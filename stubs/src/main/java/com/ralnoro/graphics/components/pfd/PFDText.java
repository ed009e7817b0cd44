// Stand-in for com.ralnoro.graphics.components.pfd.PFDText of the maker's flow-diagram library: a text drawn from its
// location downwards, on one line or wrapped at a width, optionally clipped to its box.
package com.ralnoro.graphics.components.pfd;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.font.FontRenderContext;
import java.awt.font.LineMetrics;
import java.util.ArrayList;
import java.util.List;

public class PFDText extends PFDPrimitive {
    public static final int LEFT = 0;
    public static final int CENTER = 1;
    public static final int RIGHT = 2;

    private static final FontRenderContext FRC = new FontRenderContext(null, true, true);

    private final PFDPen m_pen = new PFDPen();
    private String m_sText;
    private String m_sFontName = "SansSerif";
    private int m_iFontSize = 11;
    private int m_eHorizontalAlignment = LEFT;
    private boolean m_bMultiline;
    private boolean m_bClipping;
    private int m_iWrapWidth;
    private int m_iClipHeight = Integer.MAX_VALUE;
    private List<String> m_lLines;

    public PFDText(String sText) {
        m_sText = sText;
    }

    public PFDPen getPen() {
        return m_pen;
    }

    public void setText(String sText) {
        m_sText = sText;
        changed();
    }

    public void setFontName(String sFontName) {
        m_sFontName = sFontName;
        changed();
    }

    public void setFontSize(int iFontSize) {
        m_iFontSize = iFontSize;
        changed();
    }

    public void setHorizontalAlignment(int eAlignment) {
        m_eHorizontalAlignment = eAlignment;
        changed();
    }

    /** Lines start at the text's location; the text has no taller box to align them in. */
    public void setVerticalAlignment(int eAlignment) {
    }

    public void setMultiline(boolean bMultiline) {
        m_bMultiline = bMultiline;
        changed();
    }

    public void setClipping(boolean bClipping) {
        m_bClipping = bClipping;
        changed();
    }

    /** Width of the text's box; a multiline text wraps its words at it. */
    public void setWrapWidth(int iWrapWidth) {
        m_iWrapWidth = iWrapWidth;
        changed();
    }

    public void setClipHeight(int iClipHeight) {
        m_iClipHeight = iClipHeight;
        changed();
    }

    public void forceUpdate() {
        m_lLines = null;
        update();
    }

    public Rectangle getBBox() {
        update();
        return super.getBBox();
    }

    private void changed() {
        m_lLines = null;
        firePropertyChange("text");
    }

    private Font getFont() {
        return new Font(m_sFontName, Font.PLAIN, m_iFontSize);
    }

    /** Breaks the text into lines and sizes the box to them. */
    private void update() {
        if (m_lLines != null) return;
        Font font = getFont();
        String sText = (m_sText == null) ? "" : m_sText;
        m_lLines = new ArrayList<>();
        if (!m_bMultiline) {
            m_lLines.add(sText.replace('\n', ' '));
        } else {
            for (String sParagraph : sText.split("\n", -1)) {
                String sLine = "";
                for (String sWord : sParagraph.split(" ")) {
                    String sTry = sLine.isEmpty() ? sWord : sLine + " " + sWord;
                    if (m_iWrapWidth > 0 && !sLine.isEmpty() && font.getStringBounds(sTry, FRC).getWidth() > m_iWrapWidth) {
                        m_lLines.add(sLine);
                        sLine = sWord;
                    } else {
                        sLine = sTry;
                    }
                }
                m_lLines.add(sLine);
            }
        }
        int iWidth = 0;
        for (String sLine : m_lLines) {
            iWidth = Math.max(iWidth, (int)Math.ceil(font.getStringBounds(sLine, FRC).getWidth()));
        }
        int iHeight = (int)Math.ceil(font.getLineMetrics("Ag", FRC).getHeight() * m_lLines.size());
        bbox.setSize(m_iWrapWidth > 0 ? m_iWrapWidth : iWidth, m_bClipping ? Math.min(iHeight, m_iClipHeight) : iHeight);
    }

    public void render(Graphics2D g, PFDView v) {
        update();
        Font font = getFont();
        LineMetrics lm = font.getLineMetrics("Ag", FRC);
        Shape clip = g.getClip();
        if (m_bClipping) g.clip(bbox);
        g.setFont(font);
        m_pen.apply(g);
        for (int i = 0; i < m_lLines.size(); i++) {
            String sLine = m_lLines.get(i);
            int iFree = bbox.width - (int)font.getStringBounds(sLine, FRC).getWidth();
            int x = bbox.x + (m_eHorizontalAlignment == CENTER ? iFree / 2 : m_eHorizontalAlignment == RIGHT ? iFree : 0);
            g.drawString(sLine, x, bbox.y + lm.getAscent() + i * lm.getHeight());
        }
        g.setClip(clip);
    }
}
