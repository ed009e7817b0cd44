/*
 * Right-aligned text field that only takes decimal input in the default locale's format. Every
 * insertion is screened by the nested DecimalDocument: it rejects disallowed characters, a second
 * separator, too many fraction digits, a second minus sign, or a minus sign that is not first. The
 * field's own setters and getters just forward to the document's two settings. getValue parses the
 * text with the locale number format and turns parse failures into IllegalDecimalException.
 * setValue formats with the document's fraction-digit limit.
 */
package com.ralnoro.workspace;

import java.awt.Font;
import java.awt.FontMetrics;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;

import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

/** 
 * Decimal text field component.
 */
public class WADecimalTextField extends WATextField
{
    private static final long serialVersionUID = 1L;
	
	private static WAdminResource bundle = WAdminResource.getBundle( WADecimalTextField.class );
    private int m_columnWidth = 0;

    public WADecimalTextField()
    {
        this(false);
    }

    /**
     * Casts getDocument() and relies on it being the DecimalDocument built by createDefaultModel.
     * Integer.MAX_VALUE fraction digits means the digit-count check in insertString can never fail
     * until a caller lowers it.
     */
    public WADecimalTextField(boolean allowNegative)
    {
        setHorizontalAlignment(JTextField.RIGHT);
        ((DecimalDocument)getDocument()).setAllowNegatives(allowNegative);
        setMaxDecimalDigits(Integer.MAX_VALUE);
    }
    
    protected Document createDefaultModel() 
    {
        return new DecimalDocument();
    }
    
    public boolean getAllowNegatives()
    {
        return((DecimalDocument)(getDocument())).getAllowNegatives();
    }

    public void setAllowNegatives(boolean allowNegative)
    {
        ((DecimalDocument)(getDocument())).setAllowNegatives(allowNegative);
    }

    public void setMaxDecimalDigits(int maxDecimalDigits)
    {
        ((DecimalDocument)(getDocument())).setMaxDecimalDigits(maxDecimalDigits);
    }

    public int getMaxDecimalDigits()
    {
        return ((DecimalDocument)(getDocument())).getMaxDecimalDigits();
    }

    /**
     * With grouping off, a parse stops at the first character it cannot use and fails only if
     * nothing parses from the start. For example, "-3.5" gives -3.5 in a locale whose separator is
     * '.', while an empty field or a lone "-" throws.
     */
    public double getValue() throws IllegalDecimalException
    {
        double iValue = -1;
    
        try
        {
            DecimalFormat df = (DecimalFormat)DecimalFormat.getNumberInstance();
			df.setGroupingUsed(false);
			df.setMaximumFractionDigits(Integer.MAX_VALUE);
            iValue = df.parse(getText()).doubleValue();
        } 
        catch (ParseException e)
        {
            Workspace.getLogger("com.ralnoro.workspace.components").warn("Error in WADecimalTextField");
            String message;
            // The error text depends on whether negatives are allowed and embeds the rejected
            // text.
            if(((DecimalDocument)getDocument()).getAllowNegatives())
                message = bundle.formatString("WADecimalTextField.IllegalDecimalException.Negative.fmt",getText());
            else
                message = bundle.formatString("WADecimalTextField.IllegalDecimalException.NoNegative.fmt",getText());
            throw new IllegalDecimalException(message);
        }
        
        return iValue;
    }

    /**
     * Grouping is turned off so the output holds no grouping characters, which insertString would
     * reject. With 2 max digits, 3.14159 becomes "3.14" and 5.0 becomes "5", because the number
     * instance's minimum fraction digits is zero.
     */
    public void setValue(double value)
    {
        DecimalFormat df = (DecimalFormat)DecimalFormat.getNumberInstance();
		df.setGroupingUsed(false);
		df.setMaximumFractionDigits(getMaxDecimalDigits());
        setText(df.format(value));
    }

    /**
     * Width of the '0' glyph in the current font, computed once and cached. Zero marks the cache
     * as empty.
     */
    public int getColumnWidth()
    {
        if (m_columnWidth == 0)
        {
            FontMetrics metrics = getFontMetrics(getFont());
            m_columnWidth = metrics.charWidth('0');
        }
        return m_columnWidth;
    }

    public void setFont(Font font)
    {
        super.setFont(font);
        // Clears the cached width so the next getColumnWidth measures the new font.
        m_columnWidth = 0;
    }

    protected static class DecimalDocument extends WsLimitedPlainDocument
    {
        private static final long serialVersionUID = 1L;

        /**
         * Both characters come from the default locale when the class is initialised.
         */
        private final static char SEPARATOR = (new DecimalFormatSymbols()).getDecimalSeparator();
        private final static char NEGATIVE_SIGN = (new DecimalFormatSymbols()).getMinusSign();

        private int m_maxDecimalDigits;
        private boolean m_bAllowNegatives;

        public DecimalDocument()
        {
        }

        public void setMaxDecimalDigits(int decimalDigits)
        {
            m_maxDecimalDigits = decimalDigits;
        }

        public int getMaxDecimalDigits()
        {
            return m_maxDecimalDigits;
        }

        public void setAllowNegatives(boolean allowNegative)
        {
            m_bAllowNegatives = allowNegative;
        }

        public boolean getAllowNegatives()
        {
            return m_bAllowNegatives;
        }
        
        /**
         * Screens in two passes. First it checks each inserted character, then it checks the
         * structure of the text as it would look after insertion.
         */
        public void insertString(int iText, String sText, AttributeSet attributes) throws BadLocationException
        {
            if (sText == null || sText.length() == 0)
            {
                return;
            }
            
            String sError = null;
            char[] caSource = sText.toCharArray();

            // Check that only numbers and decimals and minus signs are entered
            for (int iSource = 0; iSource < caSource.length; iSource++)
            {
                char c = caSource[iSource];

                // When negatives are disallowed, a minus sign gets its own message before the
                // general character check.
                if (!getAllowNegatives() && c == NEGATIVE_SIGN)
                {
                    sError = bundle.getString("Common.NegativeNumbersNotAllowedErrorMessage.txt");
                    break;
                }
                else if (!Character.isDigit(c) && c != SEPARATOR && c != NEGATIVE_SIGN)
                {
                    sError = bundle.getString("Common.DecimalCharactersOnlyErrorMessage.txt");
                    break;
                }
            }

            if (sError == null)
            {
                // The check runs on the whole resulting text, because a valid fragment can still
                // break it. For example, inserting "." at the end of "1.5" gives "1.5.".
                String sFullText = getText(0, iText) + sText + getText(iText, getLength() - iText);
                
                // First check that a maximum of one decimal point/comma and not too many decimal digits have been entered
                int iDecimal = sFullText.indexOf(SEPARATOR);
                if (iDecimal != -1)
                {
                    // The search starts after the first separator, so any hit is a second one.
                    // With 2 max digits, "1.25" plus "7" gives "1.257": 5 - 1 - 1 = 3 > 2, so it
                    // is refused.
                    if (sFullText.indexOf(SEPARATOR, iDecimal + 1) > 0)
                        sError = bundle.formatString("Common.DecimalSeparatorErrorMessage.txt", String.valueOf(SEPARATOR));
                    else if (sFullText.length() - iDecimal - 1 > m_maxDecimalDigits)
                        sError = bundle.formatString("Common.DecimalDigitMaxLimitErrorMessage.txt", Integer.toString(m_maxDecimalDigits));
                }

                // Second check that there is only one minus sign and its located at the first position
                int iNegative = sFullText.indexOf(NEGATIVE_SIGN);
                if (iNegative != -1 && sError == null)
                {
                    // A minus sign anywhere except index 0 is refused. Inserting "-" at index 1 of
                    // "12" gives "1-2", so iNegative is 1.
                    if (sFullText.indexOf(NEGATIVE_SIGN, iNegative + 1) > 0)
                        sError = bundle.formatString("Common.NegativeSymbolErrorMessage.txt", String.valueOf(NEGATIVE_SIGN));
                    else if (iNegative != 0)
                        sError = bundle.getString("Common.InsertNegativeSignErrorMessage.txt");
                }
            }

            // The insertion is refused only when a message displayer is set. With none, the checks
            // have no effect and the text goes in.
            if (sError != null && s_msgDisplayer != null)
            {
                s_msgDisplayer.displayMessage(sError);
                m_bMessage = true;
                return;
            }
			else if(m_bMessage)
			{
				s_msgDisplayer.displayMessage("");
				m_bMessage = false;
			}

            super.insertString(iText, sText, attributes);
        }
    }

	
	/**
	 * Illegal decimal exception. 
	 */
	public  class  IllegalDecimalException extends Exception
	{
        private static final long serialVersionUID = 1L;

		public IllegalDecimalException( String message )
		{
			super( message );
		}
	}
}
