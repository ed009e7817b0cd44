package com.ralnoro.util.transforms;

/**
* A type of {@link com.ralnoro.util.transforms.TransformInputOutputInterface TransformInputOutputInterface} that converts a <code>String</code> 
* to a <code>Short</code> object. <br>
* <p>
* To get a default empty instance of the transform, call of {@link #defaultInstance}.
*
*<br>
* @see          com.ralnoro.util.transforms.TransformInputOutputInterface
*
*/

public class StringToShortTransform implements TransformInputOutputInterface {

    static final long serialVersionUID = 4539523488635769533L;
    
    public static final StringToShortTransform defaultInstance = new StringToShortTransform();

	/**
	* Converts the supplied input to a <code>Short</code> object. Uses the string to 
	* derive the corresponding primitive <code>short</code> value, which is then 
	* encapsulated in a <code>Short</code> object. Null and zero-length input values 
	* return a <code>Short</code> object with a value of 0.
	*
	* @param   inV    A <code>String</code> object that represents a supported 
	*                    <code>short</code> value.
	*
	* @return   A <code>Short</code> object that encapsulates a <code>short</code> 
	* value equivalent to the string value of <code>inV</code>. If <i>inV</i> is null or an empty string, a <code>Short</code> object with a value of 0 is returned.
	*
	* @see java.lang.Short
	*/
	public Object transform(Object inV) {

    	if (inV == null) {
            return new Short((short) 0);
    	}

    	String s = ((String) inV).trim();
    	// Blank input after trimming maps to zero.
    	if (s.length() == 0) {
            return new Short((short) 0);
    	} 
		
        // Values outside -32768 to 32767 or non-numeric text throw a NumberFormatException.
        return Short.valueOf(s);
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
     * @return <code>Short.class</code>
     */
    public Class getOutputClass(){
        return Short.class;
    }
}
