package com.ralnoro.util.transforms;

/**
* A type of
* {@link com.ralnoro.util.transforms.TransformInputOutputInterface TransformInputOutputInterface} that converts a <code>String</code> 
* to a <code>Boolean</code> object. <br>
* <p>
* To get a default empty instance of the transform, call of {@link #defaultInstance}
*
*<br>
* @see          com.ralnoro.util.transforms.TransformInputOutputInterface
*/

public class StringToBooleanTransform implements TransformInputOutputInterface {
    
    static final long serialVersionUID = -4710235302219882295L;
    
    public static final StringToBooleanTransform defaultInstance = new StringToBooleanTransform();

    /**
     * Converts the supplied input to a <code>Boolean</code> object. Null values are converted
     * to <code>Boolean.FALSE</code>.
     * 
     *
     * @param   inV    A <code>String</code> object that represents a supported value 
     *                    (e.g., <code>true</code>, <code>false</code>).
     *
     * @return   A <code>Boolean</code> object. If <code>inV</code> is null or an empty string,
     *  <code>Boolean.FALSE</code>is returned.
     *
     * @see java.lang.Boolean
     */
    public Object transform(Object inV) {

    	if (inV == null) {
            return Boolean.FALSE;
        } 

        // A non-String input throws a ClassCastException before any check.
        String s = ((String)inV).trim();
        if (s.length() == 0) {
            return Boolean.FALSE;
        } 

        // Any text other than a case-insensitive "true", for example "yes" or "1", becomes FALSE,
        // with no exception.
        return Boolean.valueOf(s);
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
     * @return <code>Boolean.class</code>
     */
    public Class getOutputClass(){
        return Boolean.class;
    }
}
