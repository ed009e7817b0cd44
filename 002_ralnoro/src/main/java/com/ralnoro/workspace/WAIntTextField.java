package com.ralnoro.workspace;

import java.awt.Font;
import java.awt.FontMetrics;
import java.text.DecimalFormatSymbols;

import javax.swing.SwingConstants;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

/**
 * A text input field that only allows integer input.
 * 
 * <p>
 * The default model used for this text field is WAIntTextField.IntDocument
 * 
 * @see WATextField#createDefaultModel
 */
public class WAIntTextField extends WATextField
{
    
    private static final long serialVersionUID = 1L;

    /**
     * The resource bundle used automatically by this class
     */
    private static WAdminResource bundle = WAdminResource.getBundle(WAIntTextField.class);

    
    /**
     * The cached width of one column (the width of the '0' character), 0 if not yet computed
     */
    private int columnWidth = 0;

    
    /**
     * An exception that occurs when illegal text for an integer is input,
     * or the value of the text is out of bounds for signed integer 32-bit
     * integer values
     */
    public class IllegalIntegerException extends Exception
    {
        
        private static final long serialVersionUID = 1L;

        /**
         * @param message
         */
        public IllegalIntegerException(String message)
        {
            super(message);
        }
    }
	
    /**
     * The constructor for the IntTextField with not negative numbers allowed
     */
    public WAIntTextField()
    {
        this(false);
    }

    /**
     * The constructor for the IntTextField
     * 
     * @param bNegatives the flag indicating whether or not to include negative numbers
     */
    public WAIntTextField(boolean bNegatives)
    {
        ((IntDocument)getDocument()).setAllowNegatives(bNegatives);
        setHorizontalAlignment(SwingConstants.RIGHT);
    }
    
    /**
     * @param bAllow indicating if negatives are allowed
     */
    public void setAllowNegatives(boolean bAllow)
    {
        ((IntDocument)getDocument()).setAllowNegatives(bAllow);
    }
    /**
     * @return the flag indicating if negatives are allowed
     */
    public boolean getAllowNegatives()
    {
        return ((IntDocument)getDocument()).getAllowNegatives();
    }

    /**
     * Returns the integer value in the text field.  If the text is not a
     * valid integer (for example, the field is blank), an error is logged
     * and -1 is returned.
     *  
     * @return the integer value in the text field.
     * @throws NumberFormatException
     */
    public int getValue() throws NumberFormatException
    {
        // The value -1 doubles as the failure result, so a field that genuinely holds -1 cannot be
        // told apart from blank or unparsable text; getValue2 is the variant that signals failure
        // by exception instead.
        int iValue = -1;
        try
        {
            // Text set through setText bypasses the digit filter, and a lone minus sign or a
            // number beyond the signed 32-bit range also fails to parse here.
            iValue = Integer.parseInt(getText());
        }
        catch ( NumberFormatException nfe )
        {
            Workspace.getLogger("com.ralnoro.workspace.components").error("Error in WAIntTextField");
        }
        return iValue;
    }

    /**
     * Returns the integer value of the text field as an integer.
     * 
     * @return the value, interpreted as an integer
     * @throws IllegalIntegerException
     */
    public int getValue2() throws IllegalIntegerException
    {
        int iValue;
        
        try
        {
            // Fails for blank text, a lone minus sign, text placed by setText that is not an
            // integer, or digits outside the 32-bit range such as 2147483648.
            iValue = Integer.parseInt(getText());
        }
        catch (NumberFormatException nfe)
        {
            String sMessage;
            // The message text differs by whether negatives are allowed, so the user is told which
            // range of input the field accepts.
            if(((IntDocument)getDocument()).getAllowNegatives())
            {
                sMessage = bundle.formatString("WAIntTextField.IllegalIntegerException.Negative.fmt", getText());
            }
            else
            {
                sMessage = bundle.formatString("WAIntTextField.IllegalIntegerException.NoNegative.fmt", getText());
            }
            throw new IllegalIntegerException(sMessage);
        }

        return iValue;
    }

    /**
     * Sets the integer value for the field
     * 
     * @param iValue the value to place in the field, as an integer
     */
    public void setValue(int iValue)
    {
        setText(Integer.toString(iValue));
    }
    
    /**
     * Overridden. Returns a new IntDocument object for the field.
     * 
     * @see IntDocument
     * 
     * @return a new IntDocument object for use as the document model
     */
    protected Document createDefaultModel() 
    {
        return new IntDocument();
    }
    
    /**
     * The width of one column in the field, taken as the width of the '0'
     * character in the current font
     * 
     * @return the width of one column
     */
    public int getColumnWidth() 
    {
        // Zero marks the cache as empty; setFont resets it to zero so the width is measured again
        // in the new font.
        if (columnWidth == 0) 
        {
            FontMetrics metrics = getFontMetrics(getFont());
            columnWidth = metrics.charWidth('0');
        }
        return columnWidth;
    }

    /**
     * Sets the current font to be used by the field.  The cached column width is
     * reset so that it is looked up again in the new font.
     * 
     * @param font the new font to use
     */
    public void setFont(Font font) 
    {
        super.setFont(font);
        // Cleared after the superclass call so the next getColumnWidth measures the font just
        // installed.
        columnWidth = 0;
    }

    /**
     * The document model that restricts the input to the field to integer input only.
     * 
     * <p>
     * The insertString method is overridden to allow only digits in the text
     * field.  The text can still become a non-integer if someone uses the setText
     * method to set it to something besides an integer, or if the field is left blank.
     * 
     * <p>
     * The caller may choose whether or not to allow negatives to be entered.  When
     * allowed, the locale's minus sign may be inserted once, at the beginning of the field.
     */
    protected static class IntDocument extends WsLimitedPlainDocument
    {
        
        private static final long serialVersionUID = 1L;

        // Flag for validation method 
        private boolean m_bAllowNegative;
        
        // The negative sign character, pulled dynamically the current locale
        private static final char NEGATIVE_SIGN = (new DecimalFormatSymbols()).getMinusSign();
        
        /**
         * @param b indicating allow negative values or not
         */
        public void setAllowNegatives(boolean b)
        {
            m_bAllowNegative = b;
        }

        /**
         * @return flag indicating if negatives are allowed
         */
        public boolean getAllowNegatives()
        {
            return m_bAllowNegative;
        }
        
        /**
         * Inserts the given string into the document at the specified location.
         * 
         * <p>
         * The change that is being applied to the document is validated to only allow
         * integer data to be applied.  The original insert method is called with the 
         * valid characters. 
         * 
         * @param iOffset the location in the model to place the start of the string
         * @param sString the string to insert
         * @param inAttrs the set of attributes for style
         * @see javax.swing.text.AbstractDocument#insertString
         * @exception BadLocationException if an invalid location is given
         */
		public void insertString(int iOffset, String sString, AttributeSet inAttrs) throws BadLocationException
		{
            // Sanity check
            if(sString == null || sString.length() == 0)
            {
                // Null or empty input changes nothing and leaves any displayed message as it is.
                return;
            }
            
            /**
             * A leading minus sign is accepted only if:
             * 
             * 1. we are allowing negative values
             * 2. and there is not currently a minus sign in the model
             * 3. and the first character of the string is the minus sign
             * 4. and the insertion point is the beginning of the model
             *  
             * The sign is inserted first and the rest of the string is inserted after it
             * by calling this method again.  Because the model then already contains the
             * sign, the recursive call does not add it a second time.
             */
            if(m_bAllowNegative && 
               getText(0, getLength()).indexOf(NEGATIVE_SIGN) == -1 &&
               sString.indexOf(NEGATIVE_SIGN) == 0 &&
               iOffset == 0)
            {
                //Put the NEGATIVE_SIGN character at the beginning of the document
                super.insertString(0, String.valueOf(NEGATIVE_SIGN), inAttrs);
    
                //Recall this method and append remainder of sString but skip the NEGATIVE_SIGN
                this.insertString(1, sString.substring(1), inAttrs);
                
                // Both pieces were handled above; falling through would insert the whole string
                // again, sign included.
                return;
            }
            else if (getText(0, getLength()).indexOf(NEGATIVE_SIGN) >= 0 && iOffset == 0)
            {
                // nothing may be inserted before an existing minus sign
                if (s_msgDisplayer != null)
                {
                    // Any insert at offset 0 is refused once the model holds a sign, including a
                    // second sign typed at the front, so the sign always stays first.
                    s_msgDisplayer.displayMessage(bundle.getString("Common.InsertBeforeNegativeSignErrorMessage.txt"));
                    m_bMessage = true;
                }
                return;
            }
        
            // At this point we need to weed out invalid characters
            char [] caToInsert = sString.toCharArray();
            // Sized for the worst case where every character is kept; iInsert counts how many
            // actually were.
            char [] caInserted = new char[caToInsert.length];
		    
            boolean bError  = false;
            int     iInsert = 0;

            for(int i = 0; i < caToInsert.length; i++)
            {
                // Any non-digit, including a minus sign not at the front, is dropped while the
                // remaining digits are still inserted, so pasting "1a2" yields "12".
                if(Character.isDigit(caToInsert[i]) == false)
                {
                    bError = true;
                }
                else
                {
                    caInserted[iInsert++] = caToInsert[i];
                }
            }
            
            //Update the message box if necessary
            if (bError)
            {
                //Force the message even if already in the message state
                if (s_msgDisplayer != null)
                {
                    String sMessage = bundle.getString("Common.NumericCharactersOnlyErrorMessage.txt");
                    s_msgDisplayer.displayMessage(sMessage);
                    m_bMessage = true;
                }
            }
            else if (m_bMessage)
            {
                // Reached only when m_bMessage is true, which is set only where s_msgDisplayer was
                // non-null.
                s_msgDisplayer.displayMessage("");
                m_bMessage = false;
            }
            
            //Pass the valid characters on to the inherited insert
            super.insertString(iOffset, new String(caInserted, 0, iInsert), inAttrs);
		}
	};
}
