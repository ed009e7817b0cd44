/*
 * Date column for the workspace tables. The renderer and editor are inner classes that share the
 * column's format, blank date and error message. A non-null show-as-blank date maps to empty text
 * in both directions: it is displayed as empty, and empty editor text is returned as that date.
 * stopCellEditing keeps the editor open while the text fails to parse and shows the error message.
 */
package com.ralnoro.workspace;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;

import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class WsDateTableColumn extends WsAbstractTableColumn
{
    private static WAdminResource bundle = WAdminResource.getBundle(WsDateTableColumn.class);

    private Date m_dDefault;
    private DateFormat m_df;
    private String m_sParseErrorMessage;
    private Date m_dShowAsBlank;

    public WsDateTableColumn()
    {
        this(0);
    }

    public WsDateTableColumn(int iModelIndex)
    {
        this(iModelIndex, 75);
    }

    public WsDateTableColumn(int iModelIndex, int cxWidth)
    {
        this(iModelIndex, "", cxWidth);
    }

    public WsDateTableColumn(int iModelIndex, String sName, int cxWidth)
    {
        // The default date is the moment the column is constructed.
        this(iModelIndex, sName, cxWidth, new Date());
    }

    public WsDateTableColumn(int iModelIndex, String sName, int cxWidth, Date dDefault)
    {
        super(iModelIndex, sName, cxWidth);
        setColumnClass(Date.class);

        setDefaultDate(dDefault);
        // Medium date and time in the default locale; setDateFormat replaces it for both renderer
        // and editor.
        setDateFormat(DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM));
        setParseErrorMessage(bundle.getString("WsDateTableColumn.Error.DefaultParseError.txt"));
    }

    ////// creation /////

    public Object createDefaultValue()
    {
        // With a default set, every call returns that same Date instance; with null, each call
        // returns the current time.
        if (m_dDefault == null)
            return new Date();
        else
            return m_dDefault;
    }

    public TableCellEditor createCellEditor()
    {
        return new cTableCellEditor(new WATextField());
    }

    protected TableCellRenderer createCellRenderer()
    {
        return new cTableCellRenderer();
    }

    ////// properties /////

    public void setDefaultDate(Date dDefault)
    {
        m_dDefault = dDefault;
    }

    public Date getDefaultDate()
    {
        return m_dDefault;
    }

    public void setDateFormat(DateFormat df)
    {
        m_df = df;
    }

    public DateFormat getDateFormat()
    {
        return m_df;
    }

    public void setParseErrorMessage(String sMessage)
    {
        m_sParseErrorMessage = sMessage;
    }

    public String getParseErrorMessage()
    {
        return m_sParseErrorMessage;
    }

    public void setShowAsBlankDate(Date dShowAsBlank)
    {
        m_dShowAsBlank = dShowAsBlank;
    }

    /**
     * This overload ignores its argument and returns the same field as the no-argument version.
     */
    public Date getShowAsBlankDate(Date dShowAsBlank)
    {
        return m_dShowAsBlank;
    }

    public Date getShowAsBlankDate()
    {
        return m_dShowAsBlank;
    }

    ////// renderer class /////

    protected class cTableCellRenderer extends WsDefaultTableCellRenderer
    {
        private static final long serialVersionUID = 1L;

        protected void setValue(Object value)
        {
            // A null value skips formatting, so this method sets no text.
            if (value == null)
                return;

            // The renderer compares by equals, as does the editor below, so an equal but separate
            // Date is treated as blank in both.
            if (value.equals(m_dShowAsBlank))
                setText("");
            else
                this.setText(m_df.format(value));
        }
    }

    ////// editor class /////

    protected class cTableCellEditor extends WsDefaultCellEditor
    {
        private static final long serialVersionUID = 1L;

        public cTableCellEditor(WATextField txt)
        {
            this.initialize(txt, new cDelegate(txt));
        }

        protected class cDelegate extends
            WsDefaultCellEditor.cTextFieldDelegate
        {
            public cDelegate(JTextField txtEditor)
            {
                super(txtEditor);
            }

            public void setValue(Object value)
            {
                if (m_dShowAsBlank != null && m_dShowAsBlank.equals(value))
                    m_txtEditor.setText("");
                else
                    m_txtEditor.setText(m_df.format(value));

                m_txtEditor.selectAll();
            }

            public Object getValue()
            {
                String sText = m_txtEditor.getText();
                // Empty text becomes the blank date only if one is set; otherwise it goes to
                // parse, which fails on empty input.
                if (sText.length() == 0 && m_dShowAsBlank != null)
                    return m_dShowAsBlank;

                try
                {
                    return m_df.parse(sText);
                }
                catch (ParseException e)
                {
                    Workspace.getDefaultLogger().error(e);
                    // Falls back to the current time after logging when the text cannot be parsed.
                    return new Date();
                }
            }

            public boolean stopCellEditing()
            {
                String sText = m_txtEditor.getText();
                // Empty text is accepted only when a blank date exists to stand for it.
                if (sText.length() == 0 && m_dShowAsBlank != null)
                    return super.stopCellEditing();

                try
                {
                    m_df.parse(sText);
                }
                catch (ParseException e)
                {
                    MessageUtil.displayMessage(m_sParseErrorMessage,
                        JOptionPane.ERROR_MESSAGE);
                    // Returning false keeps the editor open so the user can correct the text.
                    return false;
                }

                return super.stopCellEditing();
            }
        }
    }
}
