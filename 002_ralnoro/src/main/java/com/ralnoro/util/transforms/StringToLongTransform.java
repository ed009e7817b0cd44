package com.ralnoro.util.transforms;

/**
* A type of
* {@link com.ralnoro.util.transforms.TransformInputOutputInterface TransformInputOutputInterface} that converts a <code>String</code> 
*  to a <code>Long</code> object. <br>
* <p>
* To get a default empty instance of the transform, call of {@link #defaultInstance}.
*
*<br>
* @see          com.ralnoro.util.transforms.TransformInputOutputInterface
*/

public class StringToLongTransform implements TransformInputOutputInterface {

    static final long serialVersionUID = 4539523488635769533L;
    
    public static final StringToLongTransform defaultInstance = new StringToLongTransform();

    /**
     * Converts the supplied input to a <code>Long</code> object. Uses the string to derive 
     * the corresponding primitive <code>long</code> value, which is then 
     * encapsulated in a <code>Long</code> object. Null and zero-length input values 
     * return a <code>Long</code> object with a value of 0.
     *
     * @param   inV    A <code>String</code> object that represents a supported
     *                    <code>long</code> value.
     *
     * @return   A <code>Long</code> object that encapsulates a <code>long</code>
     * value equivalent to the string value of<code>inV</code>. If <i>inV</i> is
     * null or an empty string, a <code>Long</code> object with a value of 0 is 
     * returned.
     *
     * @see java.lang.Long
     */
    public Object transform(Object inV) {

        if (inV == null) {
            return new Long(0l);
        }

        String s = ((String) inV).trim();
        // Blank input becomes zero after trimming.
        if (s.length() == 0) {
            return new Long(0l);
        } 
		
        // Non-numeric text or values outside the long range throw a NumberFormatException.
        return Long.valueOf(s);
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
     * @return <code>Long.class</code>
     */
    public Class getOutputClass(){
        return Long.class;
    }
}
