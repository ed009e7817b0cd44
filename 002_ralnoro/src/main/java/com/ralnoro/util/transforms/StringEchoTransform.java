package com.ralnoro.util.transforms;

import com.ralnoro.codepolicy.SASScope;

/**
 * A type of
 * {@link com.ralnoro.util.transforms.TransformInputOutputInterface TransformInputOutputInterface} that forces a string to be returned as a string continaing the selected echo character.
 * <p>
 * To obtain an instance of this transform, invoke the default constructor of this class.
 *
 *<br>
 * @see          com.ralnoro.util.transforms.TransformInputOutputInterface
 */

@SASScope
public class StringEchoTransform implements TransformInputOutputInterface {

    private static final long serialVersionUID = 8931902064916612130L;
    
    /**
     * The default instance for a {@link StringEchoTransform}
     */
    public static final StringEchoTransform defaultInstance = new StringEchoTransform();

    // The default character to echo back is asterisk.
    private char echoChar = '*';

    /**
     * The default constructor for a {@link StringEchoTransform}
     */
    public StringEchoTransform() {
        // Delegating keeps the field initializer and the constructor default in step at asterisk.
        this('*');
    }

    /**
     * A constructor for a {@link StringEchoTransform} with the option to select the echo character.
     *
     * @param echoChar The character to use when echoing the given character
     */
    public StringEchoTransform(char echoChar) {
        this.echoChar = echoChar;
    }

	/**
	* Converts the input <code>String</code> to another <code>String</code> of the desired echo character.
	*
	* @param   inV A <code>String</code> to be converted.
	*
	*
	* @return   A string of echo characters as long as the trimmed <code>inV</code>,
	* or an empty string if <code>inV</code> is null or blank.
	*/
	public Object transform(Object inV) {

    	// Null and blank input both give an empty string, never null.
    	if (inV == null) {
            return "";
    	} else {
            // Only the trimmed length counts, so "  ab " echoes as two characters, not five.
            String s = ((String)inV).trim();
            int len = s.length();

            if (len == 0) {
                return "";
            } else {
                StringBuffer repeat = new StringBuffer("");

                for (int i = 0; i < len; i++) {
                    repeat.append(echoChar);
                }
                return repeat.toString();
            }
    	}
	}

    /**
     * Returns the default input class for a {@link StringEchoTransform}
     * @return the {@link String} class
     */
    public Class getInputClass() {
        return String.class;
    }

    /**
     * Returns the default output class for a {@link StringEchoTransform}
     * @return the {@link String} class
     */
    public Class getOutputClass() {
        return String.class;
    }

    /**
     * Getter method that returns the echo character currently used in the transform
     *
     * @return the corresponding echo character
     */
    public char getEchoChar()
    {
    	return echoChar;
    }

    /**
     * Setter method that sets the echo character used in the transform, only if it differs from the passed in character
     *
     * @param echoChar The character to use in echoing the text
     */
    public void setEchoChar(char echoChar)
    {
    	// Setting the same character again changes nothing.
    	if (this.echoChar != echoChar)
    	{
    		this.echoChar = echoChar;
    	}
    }
}
