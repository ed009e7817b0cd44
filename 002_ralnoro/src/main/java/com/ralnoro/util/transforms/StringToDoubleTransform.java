package com.ralnoro.util.transforms;

import com.ralnoro.util.NumberUtil;

import java.util.Locale;

/**
* A type of
* {@link com.ralnoro.util.transforms.TransformInputOutputInterface TransformInputOutputInterface} that converts a <code>String</code> 
* to a <code>Double</code> object. <br>
* <p>
* To get a default empty instance of the transform, call <code>new StringToDoubleTransform()</code> constructor.
* <p>
* The <code>StringToDoubleTransform(Locale)</code> constructor allows you to use a locale so digit characters
* are converted properly.
*
*<br>
* @see          com.ralnoro.util.transforms.TransformInputOutputInterface
*/

public class StringToDoubleTransform implements TransformInputOutputInterface {
    
    static final long serialVersionUID = -7757250351074975763L;
    
    public static final StringToDoubleTransform defaultInstance = new StringToDoubleTransform();
    
    /**
     * A locale that will be used if specified 
     */
    private Locale locale;

    /**
     * The transform only works on input of String.
     */
    public StringToDoubleTransform(){
        // The no-argument form means no locale, not the default locale.
        this(null);
    }
    
    
    /**
     * Constructor that takes in a locale specifying which locale string is coming from
     */
    public StringToDoubleTransform(Locale locale)
    {
        this.locale  = locale;
    }

    /**
     * Converts the supplied input to a <code>Double</code> object. Uses the string to 
     * derive the corresponding primitive <code>double</code> value, which is then 
     * encapsulated in a <code>Double</code> object. Null and zero-length input values 
     * return a <code>Double</code> object with a value of 0.
     *
     * @param   inV    A <code>String</code> object that represents a supported
     *                    <code>double</code> value.
     *
     * @return   A <code>Double</code> object that encapsulates a <code>double</code> 
     * value equivalent to the string value of <code>inV</code>. If <code>inV</code>
     *  is null or an empty string, a <code>Double</code> object with a value of 0
     *  is returned.
     *
     * @see java.lang.Double
     */
    public Object transform(Object inV) {

        if (inV == null) {
            return new Double(0d);
        }

        String s = ((String) inV).trim();
        // Null and blank input both give 0.0, so an empty field cannot be told apart from a real
        // zero.
        if (s.length() == 0) {
            return new Double(0d);
        } 
        
        // Without a locale the default parse is used; with one, digits and separators follow that
        // locale.
        if (locale == null)
            return new Double(NumberUtil.doubleValueOf(s));
        
        //if a locale has been specified try using that
        return new Double(NumberUtil.doubleValueOf(s, locale));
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
     * @return <code>Double.class</code>
     */
    public Class getOutputClass(){
        return Double.class;
    }
}
