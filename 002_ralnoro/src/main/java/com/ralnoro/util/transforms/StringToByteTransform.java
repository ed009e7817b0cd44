package com.ralnoro.util.transforms;

/**
* A type of {@link com.ralnoro.util.transforms.TransformInputOutputInterface TransformInputOutputInterface} that converts a <code>String</code> 
* to a <code>Byte</code> object. <br>
* <p>
* To get a default empty instance of the transform, call of {@link #defaultInstance}
*
*<br>
* @see          com.ralnoro.util.transforms.TransformInputOutputInterface
*/

public class StringToByteTransform implements TransformInputOutputInterface {

    static final long serialVersionUID = 4539523488635769533L;
    
    public static final StringToByteTransform defaultInstance = new StringToByteTransform();

    /**
     * Converts the supplied input to a <code>Byte</code> object. Uses the string to 
     * derive the corresponding primitive <code>byte</code> value, which is then 
     * encapsulated in a <code>Byte</code> object. Null and zero-length input values 
     * return a <code>Byte</code> object with a value of 0.
     *
     * @param   inV    A <code>String</code> object that represents a supported 
     *                    <code>byte</code> value.
     *
     * @return   A <code>Byte</code> object that encapsulates a <code>byte</code> value
     *  equivalent to the string value of <code>inV</code>. If <code>inV</code> is null
     *  or an empty string, a <code>Byte</code> object with a value of 0 is returned.
     *
     * @see java.lang.Byte
     */
    public Object transform(Object inV) {

        if (inV == null) {
            return new Byte((byte) 0);
        }

        // Surrounding whitespace is trimmed first, so " 5 " parses as 5.
        String s = ((String) inV).trim();
        if (s.length() == 0) {
            return new Byte((byte) 0);
        } 
		
        // Values outside -128 to 127 or non-numeric text throw a NumberFormatException; only null
        // and blank input map to zero.
        return Byte.valueOf(s);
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
     * @return <code>Byte.class</code>
     */
    public Class getOutputClass(){
        return Byte.class;
    }
}
