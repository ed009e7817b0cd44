// Stand-in for com.ralnoro.swing.visuals.tableview.OriginComponent of the maker's table-view library:
// the corner cell above a TableView's row header; drawn as a header cell and runs its action when clicked.
package com.ralnoro.swing.visuals.tableview;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.LookAndFeel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public class OriginComponent extends JComponent {
    private static final long serialVersionUID = 1L;

    private String m_sHeaderValue;
    private Action m_action;

    public OriginComponent() {
        setOpaque(true);
        LookAndFeel.installColorsAndFont(this, "TableHeader.background", "TableHeader.foreground", "TableHeader.font");
        setBorder(UIManager.getBorder("TableHeader.cellBorder"));
        addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                if (m_action != null && isEnabled() && SwingUtilities.isLeftMouseButton(e) && m_action.isEnabled())
                    m_action.actionPerformed(new ActionEvent(OriginComponent.this, ActionEvent.ACTION_PERFORMED, null));
            }
        });
    }

    public void setHeaderValue(String sValue) {
        m_sHeaderValue = sValue;
        setToolTipText(sValue);
        repaint();
    }

    public String getHeaderValue() {
        return m_sHeaderValue;
    }

    public void setAction(Action action) {
        m_action = action;
    }

    public Action getAction() {
        return m_action;
    }

    public Dimension getPreferredSize() {
        Insets in = getInsets();
        FontMetrics fm = getFontMetrics(getFont());
        int cx = m_sHeaderValue == null ? 0 : fm.stringWidth(m_sHeaderValue);
        return new Dimension(cx + in.left + in.right, fm.getHeight() + in.top + in.bottom);
    }

    protected void paintComponent(Graphics g) {
        g.setColor(getBackground());
        g.fillRect(0, 0, getWidth(), getHeight());
        if (m_sHeaderValue != null) {
            FontMetrics fm = g.getFontMetrics(getFont());
            g.setColor(getForeground());
            g.setFont(getFont());
            g.drawString(m_sHeaderValue, (getWidth() - fm.stringWidth(m_sHeaderValue)) / 2,
                    (getHeight() - fm.getHeight()) / 2 + fm.getAscent());
        }
    }
}
