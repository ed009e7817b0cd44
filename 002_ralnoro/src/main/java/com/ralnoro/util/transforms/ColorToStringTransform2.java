package com.ralnoro.util.transforms;

import com.ralnoro.codepolicy.SASScope;
import com.ralnoro.util.ColorNames;

import java.awt.Color;
import java.util.NoSuchElementException;

/**
 * <p>Converts a <CODE>java.awt.Color</CODE> object to a String. It returns the
 * color name if the color is a known color name such as "red", "blue", etc.
 * if the color is not a known color name then it returns a string
 * representation of the color's rgb value.
 */
@SASScope
public class ColorToStringTransform2 implements TransformInputOutputInterface {
    static final long serialVersionUID = -6407236784643700732L;
    public static final ColorToStringTransform2 defaultInstance = new ColorToStringTransform2();

	/**
	 * Shared by every instance and created lazily without synchronization, so concurrent calls can
	 * race on its creation and on its system-color flag.
	 */
	protected static ColorNames colorNames = null;

	/**
	 * Creates a new ColorToStringTransform2 object.
	 */
	public ColorToStringTransform2() {
		super();
	}

	/**
	 * <p>Converts a java.awt.Color to a string.</p>
	 * @param input 	The <code>java.awt.Color</code> object to be transformed.
	 * @return The transformed input.
	 */
    public Object transform(Object input) {
    	return transform((Color)input, true);
    }


	/**
	 * <p>Converts a java.awt.Color to a string.</p>
	 * @param input 	The <code>java.awt.Color</code> object to be transformed.
	 * @param searchSystemColors To include system colors in the search
	 * to determine the name of the color.
	 * @return The transformed input.
	 */
    public String transform(Color input, boolean searchSystemColors) {
    	String colorName;

		// The flag is reapplied on every call because the shared ColorNames object keeps whichever
		// setting the last caller used.
		if (colorNames == null)
			colorNames = new ColorNames(searchSystemColors);
		else
			colorNames.setShowSystemColors(searchSystemColors);

		try {
			colorName = colorNames.getColorName(input);
		} catch (NoSuchElementException nsee) {
			// Falls back to hex digits when no name matches.
			colorName = getName(input);
		}
		return colorName;
    }

	private String getName (Color color){
		// getRGB includes alpha, so an opaque color such as red gives "ffff0000"; dropping the
		// first two characters leaves "FF0000". Alpha is forced to ff so the string always has
		// eight digits, whatever the color's own alpha.
		String s = Integer.toHexString(color.getRGB() | 0xFF000000);
		s = s.substring(2,s.length());
		s = s.toUpperCase();
		return s;
	}

	public Class getInputClass() {
		return Color.class;
	}

	public Class getOutputClass() {
		return String.class;
	}
}
