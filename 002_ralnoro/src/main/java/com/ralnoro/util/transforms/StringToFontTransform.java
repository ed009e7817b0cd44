package com.ralnoro.util.transforms;

import java.awt.Font;
import java.util.StringTokenizer;

/**
 * A type of
 * {@link com.ralnoro.util.transforms.TransformInputOutputInterface TransformInputOutputInterface} that converts a <code>String</code> 
 * to a <code>Font</code> object. <br>
 * <p>
 * To get a default empty instance of the transform, call of {@link #defaultInstance}
 *
 *<br>
 * @see          com.ralnoro.util.transforms.TransformInputOutputInterface
 */

public class StringToFontTransform implements TransformInputOutputInterface
{
    static final long serialVersionUID = -7318910948915781602L;
    
    public static final StringToFontTransform defaultInstance = new StringToFontTransform();

    /**
     * Converts the supplied input to a <code>Font</code> object. <br>
     *
     * @param   inV    A <code>String</code> object that represents a supported
     *                    <code>Font</code> value.
     *
     * @return   A <code>Font</code> object.
     *
     * @see java.awt.Font
     */
    public Object transform(Object inV)
    {
        if (inV != null) {
            String s = ((String) inV).trim();
            return createFont(s);
		}
        // Null input yields Serif, plain, size 12.
        return new Font("Serif", Font.PLAIN, 12);
    }
    
    private Font createFont(String s) {
        // An empty string yields no tokens, so the font name is the empty string.
        String fname = s;
        int fstyle = Font.PLAIN;
        int fsize = 12;
        // Commas and newlines separate the fields, so "Dialog, Bold, 14" gives Dialog, bold, size
        // 14.
        StringTokenizer st = new StringTokenizer(s, ",\n");
        // With more than three tokens the loop starts again, so later tokens win; a lone trailing
        // name resets style and size to plain 12.
        while (st.hasMoreElements()) {
            fname = st.nextToken();
            fname = fname.trim();
            if (st.hasMoreElements()) {
                String stylestr = st.nextToken();
                stylestr = stylestr.trim();
                if (stylestr.equals("Plain")) {
                    fstyle = Font.PLAIN;
                } else if (stylestr.equals("Bold")) {
                    fstyle = Font.BOLD;
                } else if (stylestr.equals("Italic")) {
                    fstyle = Font.ITALIC;
                } else if (stylestr.equals("BoldItalic")) {
                    // Style names must match exactly in case; an unknown style keeps the previous
                    // one.
                    fstyle = Font.BOLD | Font.ITALIC;
                }
                
                if (st.hasMoreElements()) {
                    String sizestr = st.nextToken();
                    sizestr = sizestr.trim();
                    // A non-numeric size throws a NumberFormatException.
                    Integer szI = new Integer(sizestr);
                    fsize = szI.intValue();
                }
            } else {
                fstyle = Font.PLAIN;
                fsize = 12;
            }
        }
        return new Font(fname, fstyle, fsize);
    }

    /**
     * See interface method.
     * 
     * @return <code>String.class</code>
     */
    public Class getInputClass(){
        return String.class;
    }

    /**
     * See interface method.
     * 
     * @return <code>Font.class</code>
     */
    public Class getOutputClass(){
        return Font.class;
    }
}
