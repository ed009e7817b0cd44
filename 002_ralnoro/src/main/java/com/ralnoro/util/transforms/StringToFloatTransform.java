package com.ralnoro.util.transforms;

import com.ralnoro.util.NumberUtil;

import java.util.Locale;

/**
* A type of
* {@link com.ralnoro.util.transforms.TransformInputOutputInterface TransformInputOutputInterface} that converts a <code>String</code> 
* to a <code>Float</code> object. <br>
* <p>
* To get a default empty instance of the transform, call of {@link #defaultInstance}.
*
*<br>
* @see          com.ralnoro.util.transforms.TransformInputOutputInterface
*/

public class StringToFloatTransform implements TransformInputOutputInterface {

    static final long serialVersionUID = 4539523488635769533L;
    
    public static final StringToFloatTransform defaultInstance = new StringToFloatTransform();
    
    private Locale locale;
    
    public StringToFloatTransform(){
        this(null);
    }
    
    public StringToFloatTransform(Locale locale)
    {
        this.locale  = locale;
    }

    /**
     * Converts the supplied input to a <code>Float</code> object. Uses the string to 
     * derive the corresponding primitive <code>float</code> value, which is then
     * encapsulated in a <code>Float</code> object. Null and zero-length input 
     * values return a <code>Float</code> object with a value of 0.
     *
     * @param   inV    A <code>String</code> object that represents a supported
     *                    <code>float</code> value.
     *
     * @return   A <code>Float</code> object that encapsulates a <code>float</code>
     *              value equivalent to the string value of <code>inV</code>. If 
     *                   <code>inV</code> is null or an empty string, a <code>Float</code> 
     *                   object with a value of 0 is returned.
     *
     * @see java.lang.Float
     */
    public Object transform(Object inV) {

        if (inV == null) {
            return new Float(0f);
        }

        String s = ((String) inV).trim();
        // Blank and null input both give 0.0f rather than an error.
        if (s.length() == 0) {
            return new Float(0f);
        } 
        
        // A null locale chooses the locale-free parse; otherwise the locale's number rules apply.
        if (locale == null)
        {
            return new Float(NumberUtil.floatValueOf(s));
        }
        else
        {
            return new Float(NumberUtil.floatValueOf(s,locale));
        }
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
     * @return <code>Float.class</code>
     */
    public Class getOutputClass(){
        return Float.class;
    }
}
