/*
 * Double column for the workspace tables with an inclusive minimum and maximum, an optional
 * missing-value sentinel, a negative-sign setting for the text field and an optional display
 * format. Editor and renderer read these settings when they are created, so later setter calls
 * affect only editors and renderers created afterward. validateValue shows a message and rejects
 * values out of range.
 */
package com.ralnoro.workspace;

import java.text.DecimalFormat;

import javax.swing.JOptionPane;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class WsDecimalTableColumn extends WsAbstractTableColumn
{
    private static WAdminResource bundle = WAdminResource.getBundle(WsDecimalTableColumn.class);

    protected double m_dDefault;
    /**
     * Minimum defaults to 0.0, so validateValue rejects negative input unless the minimum is
     * lowered, even if setAllowNegative is true.
     */
    protected double m_dMinimum = 0.0;
    protected double m_dMaximum = Double.MAX_VALUE;
    private Double m_dMissing;
    private boolean m_bAllowNegative;
    private DecimalFormat m_fmt;

    public WsDecimalTableColumn()
    {
        this(0);
    }

    public WsDecimalTableColumn(int iModelIndex)
    {
        this(iModelIndex, 75);
    }

    public WsDecimalTableColumn(int iModelIndex, int cxWidth)
    {
        this(iModelIndex, "", cxWidth);
    }

    public WsDecimalTableColumn(int iModelIndex, String sName, int cxWidth)
    {
        this(iModelIndex, sName, cxWidth, 0.0);
    }

    public WsDecimalTableColumn(int iModelIndex, String sName, int cxWidth, double iDefault)
    {
        // The shorter constructors end here with default 0.0 and range 0.0 to Double.MAX_VALUE.
        this(iModelIndex, sName, cxWidth, iDefault, 0.0, Double.MAX_VALUE);
    }

    public WsDecimalTableColumn(int iModelIndex, String sName, int cxWidth,
            double iDefault, double iMinimum, double iMaximum)
    {
        super(iModelIndex, sName, cxWidth);

        m_dDefault = iDefault;
        m_dMinimum = iMinimum;
        m_dMaximum = iMaximum;

        setColumnClass(Double.class);
    }

    ////// creation /////

    public Object createDefaultValue()
    {
        // Each call boxes a new Double from the current default.
        return new Double(m_dDefault);
    }

    public TableCellEditor createCellEditor()
    {
        WADecimalTextField txtNumber = new WADecimalTextField(m_bAllowNegative);
        WsDefaultCellEditor editor = new WsDefaultCellEditor(txtNumber);
        // The same sentinel goes to editor and renderer, so a missing value is handled alike in
        // both.
        editor.setMissingValue(m_dMissing);
        return editor;
    }

    protected TableCellRenderer createCellRenderer()
    {
        WsDefaultTableCellRenderer rdr = new WsDefaultTableCellRenderer();
        rdr.setMissingValue(m_dMissing);
        rdr.setHorizontalAlignment(SwingConstants.RIGHT);
        // The format may still be null here; it is passed on as it stands.
        rdr.setFormat(m_fmt);
        return rdr;
    }

    ////// actions /////

    public boolean validateValue(Object oValue, WsAbstractTableModel mdlTable, int iRow)
    {
        // oValue must be a Double; the cast comes before the missing check.
        double iValue = ((Double)oValue).doubleValue();

        // Double.equals compares bit patterns, so a NaN sentinel matches NaN values, while 0.0 and
        // -0.0 do not match each other.
        if (oValue.equals(m_dMissing))
            return true;

        // Bounds are inclusive: with minimum 0.0, a value of 0.0 passes and -0.5 shows the
        // too-small message with the column name and 0.0.
        if (iValue < m_dMinimum)
        {
            String sMessage = bundle.formatString("WsDecimalTableColumn.TooSmallError.fmt",
                getName(), new Double(m_dMinimum));
            MessageUtil.displayMessage(sMessage, JOptionPane.ERROR_MESSAGE);
            return false;
        }
        else if (iValue > m_dMaximum)
        {
            String sMessage = bundle.formatString("WsDecimalTableColumn.TooLargeError.fmt",
                getName(), new Double(m_dMaximum));
            MessageUtil.displayMessage(sMessage, JOptionPane.ERROR_MESSAGE);
            return false;
        }

        return true;
    }

    ////// properties /////

    public void setDefaultValue(double iDefault)
    {
        m_dDefault = iDefault;
    }

    public double getDefaultValue()
    {
        return m_dDefault;
    }

    public void setMaximumValue(double iMaximum)
    {
        m_dMaximum = iMaximum;
    }

    public double getMaximumValue()
    {
        return m_dMaximum;
    }

    public void setMinimumValue(double iMinimum)
    {
        m_dMinimum = iMinimum;
    }

    public double getMinimumValue()
    {
        return m_dMinimum;
    }

    public void setMissingValue(Double dMissing)
    {
        m_dMissing = dMissing;
    }

    public Double getMissingValue()
    {
        return m_dMissing;
    }

    public void setAllowNegative(boolean bAllowNegative)
    {
        m_bAllowNegative = bAllowNegative;
    }

    public boolean isAllowNegative()
    {
        return m_bAllowNegative;
    }

    public void setFormat(DecimalFormat fmt)
    {
        m_fmt = fmt;
    }

    public DecimalFormat getFormat()
    {
        return m_fmt;
    }
}
