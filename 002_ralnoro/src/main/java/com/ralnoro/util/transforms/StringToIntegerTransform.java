package com.ralnoro.util.transforms;

/**
 * A type of
 * {@link com.ralnoro.util.transforms.TransformInputOutputInterface TransformInputOutputInterface} that converts a <code>String</code> 
 * object to a <code>Integer</code> object.<br>
 * <p>
 * To get a default empty instance of the transform, call of {@link #defaultInstance}
 *<br>
 * @see          com.ralnoro.util.transforms.TransformInputOutputInterface
 */

public class StringToIntegerTransform implements TransformInputOutputInterface {

    static final long serialVersionUID = -7757250351074975763L;
    
    public static final StringToIntegerTransform defaultInstance = new StringToIntegerTransform();

    /**
     * The transform only works on input of String.
     */
    public StringToIntegerTransform(){
    }
    
	/**
	* Converts the supplied input to an <code>Integer</code> object. Uses the string to 
	* derive the corresponding primitive <code>int</code> value, which is then 
	* encapsulated in an <code>Integer</code> object. Null and zero-length input values 
	* return an <code>Integer</code> object with a value of 0.
	*
	* @param   inV    A <code>String</code> object that represents a supported
	*                     <code>int</code> value.
	*
	* @return   An <code>Integer</code> object that encapsulates an <code>int</code> 
	* value equivalent to the string value of <code>inV</code>. If <code>inV</code> 
	* is null or an empty string, an <code>Integer</code> object with a value of 0
	* is returned.
	*
	* @see java.lang.Integer
	*/
    public Object transform(Object inV) {

        if (inV == null) {
            // Null and blank input both map to zero.
            return new Integer(0);
        }

        String s = ((String) inV).trim();
        if (s.length() == 0) {
            return new Integer(0);
        } 

        // Text outside the int range or non-numeric text throws a NumberFormatException; leading
        // and trailing spaces are trimmed beforehand.
        return Integer.valueOf(s);
    }

    /**
     * See the interface for a description of this method.
     *
     * @return <code>String.class</code>
     */
    public Class getInputClass(){
        return String.class;
    }

    /**
     * See the interface for a description of this method.
     *
     * @return <code>Integer.class</code>
     */
    public Class getOutputClass(){
        return Integer.class;
    }
}
