package com.ralnoro.util.transforms;

import com.ralnoro.codepolicy.SASScope;
import com.ralnoro.util.ColorNames;

import java.awt.Color;
import java.util.NoSuchElementException;

/**
* A type of {@link com.ralnoro.util.transforms.TransformInputOutputInterface TransformInputOutputInterface} that converts a <code>String</code> 
* to a <code>Color</code> object. <br>
* <p>
* To get a default empty instance of the transform, call of {@link #defaultInstance}.
* <p>
* It uses the name attribute of the {@link com.ralnoro.util.ColorNames} object which has a case
*  insensitive list of the named colors.
*
*<br>
* @see          com.ralnoro.util.transforms.TransformInputOutputInterface
* @see          com.ralnoro.util.ColorNames
*/

@SASScope
public class StringToColorTransform2 implements TransformInputOutputInterface {

    static final String RB_KEY = "StringToColorTransform2.";

    static final long serialVersionUID = -6338082646826508490L;
    
    /**
     * an empty instance of the transformation class
     */
    public static final StringToColorTransform2 defaultInstance = new StringToColorTransform2();

    protected static ColorNames colorNames = null;
    public Object transform(Object inV) {
    	// Non-String input throws a ClassCastException, and system colors are always searched.
    	return transform((String)inV, true);
    }
    
    /**
     * Converts the supplied input to a <code>Color</code> object. 
     *
     * @param   strColor    A <code>String</code> object that represents a valid
     *                     color name or color hex value
     *
     * @return   The appropriate <code>Color</code> object, or null if
     *                    <code>strColor</code> is null or empty.
     *
     * @see java.awt.Color
     */
    public Color transform(String strColor, boolean searchSystemColors) {

        Color color;

        if (strColor == null) return null;
        if (strColor.length() == 0) return null;

        // The shared static colorNames is replaced on every call, so concurrent calls with
        // different flags can see each other's instance.
        colorNames = new ColorNames(searchSystemColors);
        
        try {
            color = colorNames.getColor(strColor);
            int rgb = color.getRGB();
            // Rebuilding from the packed RGB gives a plain Color in place of whatever subclass the
            // lookup returned.
            color = new Color(rgb);
        }
        catch (NoSuchElementException nee) {
            // Names that are not found fall back to hex parsing, which throws
            // IllegalArgumentException on bad text.
            color = StringToColorTransform2.newColor(strColor);
            int rgb = color.getRGB();
            color = new Color(rgb);
        }

        return color;
    }

    public static Color newColor(String sCol)
    {
        String s = sCol;

        // A "0x" or "cx" prefix is stripped, so "0xFF0000" parses as FF0000.
        if (s.startsWith("0x") || s.startsWith("cx"))
            s = s.substring(2, s.length());

        int len = s.length();

        if (len > 8)
            throw new IllegalArgumentException(
                    RB.getStringResource(RB_KEY, "illegal.ex.txt"));

        // Seven or eight digits keep only the low six, so "80FF0000" becomes FF0000 and any alpha
        // part is dropped.
        if (len > 6) {
            s = s.substring(len - 6, len);
        }

        try {
            return new Color(Integer.parseInt(s, 16));
        }
        catch (NumberFormatException ne) {
            throw new IllegalArgumentException(
                    RB.getStringResource(RB_KEY, "illegal.ex.txt"));
        }
    }

    // see interface method
    public Class getInputClass(){
        return String.class;
    }

    // see interface method
    public Class getOutputClass(){
        return Color.class;
    }
}
