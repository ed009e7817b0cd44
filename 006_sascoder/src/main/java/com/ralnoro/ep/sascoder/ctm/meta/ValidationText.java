package com.ralnoro.ep.sascoder.ctm.meta;

import com.ralnoro.ep.sascoder.ctm.CTMFactory;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * Custom Task Option of a type that uses the MacroValidationTextBox control.
 * Allows for parameter validation using a regular expression. 
 * 
 *
 */
public class ValidationText extends InputText
{
    protected String invalidMessage;
    private String regExp;
    
    public ValidationText()
    {
        typeName="validationtext";
    }
    
    /**
     * Both lengths start at 0. A maxLength of 0 or less puts no upper bound in the generated
     * pattern.
     */
    int minLength=0;
    int maxLength=0;
    
    /**
     * Returns the value of the maximum length of this option 
     * 
     * @return An int
     */
    public int getMaxLength()
    {
        return maxLength;
    }
    
    /**
     * Sets a maximum length for this option 
     */
    public void setMaxLength(int maxLength)
    {
        this.maxLength = maxLength;
    }
    
    /**
     * Returns the value of the minimum length of this option 
     */
    public int getMinLength()
    {
        return minLength;
    }
    
    /**
     * Sets a minimum length for this option 
     */
    public void setMinLength(int minLength)
    {
        this.minLength = minLength;
    }
    
    CTMFactory.ValidTextInput validInput= CTMFactory.ValidTextInput.TEXT;;
    
    /**
     * Returns the ValidTextInput restriction of this option,
     * TEXT unless another one has been set
     * 
     * @return A ValidTextInput
     */
    public CTMFactory.ValidTextInput getValidInput()
    {
        return validInput;
    }
    
    /**
     * Sets an optional ValidInput.
     * An optional restriction on the text that can be entered in the box.
     */
    public void setValidInput(CTMFactory.ValidTextInput validInput)
    {
        this.validInput = validInput;
    }
    
    
    public String renderOption()
    {
        StringBuffer text = new StringBuffer();
        text.append(renderStartBlock());
        
        if (required)
            text.append("required=\""+required+"\" ");
        if (invalidMessage != null)
            text.append("invalidMsg=\""+
                    StringEscapeUtils.escapeXml(invalidMessage)+"\" ");
        if (missingMessage != null)
            text.append("missingMsg=\""+
             StringEscapeUtils.escapeXml(missingMessage)+"\" ");
        if (promptMessage != null)
            text.append("promptMsg=\""+
             StringEscapeUtils.escapeXml(promptMessage)+"\" ");
        // An explicit regExp takes precedence. Length limits and validInput only shape the pattern
        // when none has been set.
        if (regExp != null)
            text.append("regExp=\""+
             StringEscapeUtils.escapeXml(regExp)+"\" ");
            
        else
        {
            String regexp = null;
            if(validInput == CTMFactory.ValidTextInput.NUMERIC)
            {
                // Examples: min 2, max 5 gives \d{2,5}. The defaults (min 0, max 0) fall to the
                // second branch and give \d{0,}. Min 3, max 2 gives \d{3,}. A negative min with
                // max 4 gives exactly \d{4}. Only a negative min with max 0 or less reaches [\d]+.
                if(this.minLength >=0 && this.maxLength>0 && this.maxLength>=this.minLength)
                {
                    regexp="\\d{"+this.minLength+","+this.maxLength+"}";
                }
                else if(this.minLength>=0)
                {
                    regexp="\\d{"+this.minLength+",}";
                }
                else if(this.maxLength>0)
                {
                    regexp="\\d{"+this.maxLength+"}";
                }
                else
                {
                    regexp="[\\d]+";
                }
            }
            else if(validInput == CTMFactory.ValidTextInput.TEXT)
            {
                // Examples: min 2, max 5 gives .{2,5}. Min 3, max 0 gives .{3,}. The defaults (min
                // 0, max 0) match no branch, so regexp stays null.
                if(this.minLength >=0 && this.maxLength>0 && this.maxLength>=this.minLength)
                {
                    regexp=".{"+this.minLength+","+this.maxLength+"}";
                }
                else if(this.minLength>0)
                {
                    regexp=".{"+this.minLength+",}";
                }
                else if(this.maxLength>0)
                {
                    regexp=".{"+this.maxLength+"}";
                }
            }
            // A null pattern, from any other validInput or from unset TEXT lengths, falls back to
            // ".*". The generated patterns hold only digits, braces, dots, brackets, backslashes
            // and plus signs, so they are written without escaping.
            if(regexp!=null)
                text.append("regExp=\""+regexp+"\" ");
            else
                text.append("regExp=\".*\" ");
        }
        if (width != null)
            text.append("width=\""+width+"\" ");
        
        text.append(renderEndBlock());
        return text.toString();
    }
    
    /**
     * Returns the Invalid Message value if it has been set, otherwise, null
     * 
     * @return A string
     */
    public String getInvalidMessage()
    {
        return invalidMessage;
    }
    
    /**
     * Sets the InvalidMessage, which is an optional message 
     * that is displayed when an entered text is found to 
     * be invalid.
     */
    public void setInvalidMessage(String invalidMessage)
    {
        this.invalidMessage = invalidMessage;
    }
    
    /**
     * Returns the value of the RegExp attribute in the &lt;Option&gt; 
     * element is it has been set. Otherwise, null
     * 
     * @return A string
     */
    public String getRegExp()
    {
        return regExp;
    }
    
    /**
     * Sets an optional regular expression used to validate the text box entry.
     */
    public void setRegExp(String regExp)
    {
        this.regExp = regExp;
    }

}
