/*
 * Parses a base-16 string into an Integer, for example "ff" to 255 or "1A" to 26.
 */
package com.ralnoro.util.transforms;

public class HexStringToIntegerTransform implements TransformInterface {
    static final long serialVersionUID = -7681083045880089173L;
    public static final HexStringToIntegerTransform defaultInstance = new HexStringToIntegerTransform();

    public HexStringToIntegerTransform() { super(); }

    public Object transform(Object input) {
        String value = (String)input;

        if ( value == null )
            return "0";

        // Text with non-hex characters, or past the int range such as "ffffffff", throws
        // NumberFormatException.
        return Integer.valueOf(value,16);
    }

}
