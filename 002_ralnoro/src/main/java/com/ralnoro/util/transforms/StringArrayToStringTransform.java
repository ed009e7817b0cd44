package com.ralnoro.util.transforms;

import com.ralnoro.util.CharBuffer;
import com.ralnoro.util.Strings;
import com.ralnoro.util.Util;

/**
 * A type of
 * {@link com.ralnoro.util.transforms.TransformInputOutputInterface TransformInputOutputInterface} that converts a <code>String</code>
 * array to a single <code>String</code>.
 * <br>
 *
 * <br>
 * @see com.ralnoro.util.transforms.TransformInputOutputInterface
 */

public class StringArrayToStringTransform implements TransformInputOutputInterface {

    public static StringArrayToStringTransform defaultInstance = new StringArrayToStringTransform();

    public Object transform(Object inV) {
    	// The single-argument form always quotes each element.
    	return transform(inV,true);
    }
    
   	/**
    * Converts the input <code>String</code> array to a single <code>String</code>.
    * <br>
    * each element of the String array will be appended onto a string separated by the list separator
    * if the addQuotes option is true it will add quotes to each element of the string before concatenating.
    *
    * @param   inV	   <code>object</code> which should be <code>String</code> array, that will be transformed.
    * @param   addQuotes <code>boolean</code> each element will be quoted if true.
    * @return            String version of the input <code>String</code> array.
    */
    public String transform(Object inV, boolean addQuotes) {
        if(inV==null)return null;

        // Input that is not a String array throws a ClassCastException.
        String[] values = (String[]) inV;
        CharBuffer b = new CharBuffer();

        char delimiter = Util.getListDelimiterChar();

        if (addQuotes){
            for (int i = 0; i < values.length; i++) {
                b.append(Strings.quote(values[i]));
                b.append(delimiter);
            }
        } else {
            for (int i = 0; i < values.length; i++) {
                b.append(values[i]);
                b.append(delimiter);
            }
        }
        // Every element is followed by a delimiter, so the last character is always a trailing
        // delimiter to drop; an empty array leaves the buffer empty and yields an empty string.
        if (!b.isEmpty()) {
            b.remove(b.length() - 1, b.length());
        }
        return b.toString();
    }

    // see interface method
    public Class getInputClass(){
        return String[].class;
    }

    // see interface method
    public Class getOutputClass(){
        return String.class;
    }
}
