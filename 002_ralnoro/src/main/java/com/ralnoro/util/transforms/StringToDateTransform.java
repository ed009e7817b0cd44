package com.ralnoro.util.transforms;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.Locale;

/**
 * A type of
 * {@link com.ralnoro.util.transforms.TransformInputOutputInterface TransformInputOutputInterface} that converts a string to a 
 * <code>Date</code> object.
 * <br>
 * To obtain an instance of this transform, invoke the default constructor of
 * this class, for example:<br>
 *
 * <blockquote><code>
 * TransformInputOutputInterface t = new StringToDateTransform();
 * </code></blockquote>
 *
 *<br>
 * @see          com.ralnoro.util.transforms.TransformInputOutputInterface
 */

public class StringToDateTransform implements TransformInputOutputInterface {

    static final long serialVersionUID = -7670709939329023996L;
    
    /** the locale to use when parsing a string to a date */
    protected Locale locale;
    
    /** a way of parsing the strings into <code>Date</code> objects */
    protected DateFormat dateFormatter;
    
    /** The string based version of <code>null</code> */
    protected String nullString = "null";
    /** String representation of a dot */
    protected String dotString = ".";
    
    /** The default (empty) instance for a StringToDateTransform */
    public static final StringToDateTransform defaultInstance = new StringToDateTransform();

    /**
     * The default constructor that accepts the default locale
     */
    public StringToDateTransform() {
        this(Locale.getDefault());
    }

    /**
     * Constructor that allows changing the locale being used 
     * @param l The locale to use when parsing
     */
    public StringToDateTransform(Locale l) {
        super();
        // A null locale is stored as is and only reaches DateFormat on the first transform call.
        this.locale = l;
    }

	/**
	* Converts the input string to a <code>Date</code> object.
	*
	* @param   inV    A string representation of a date field.
	*
	*
	* @return   The corresponding <code>Date</code> object, or the string
	* <code>"null"</code> for <code>null</code> input.
	* @throws TransformException if the string cannot be parsed as a date.
	*/
	public Object transform(Object inV) throws TransformException {
		// Null input returns the text "null", not a Date, despite the declared output class.
		if (inV != null){
            // The formatter is built lazily from the locale, so a formatter set beforehand through
            // setDateFormatter takes priority and is never replaced.
            if(dateFormatter == null){
                // create the dateFormatter on first use
                dateFormatter = DateFormat.getDateTimeInstance(DateFormat.MEDIUM,
                        DateFormat.MEDIUM, locale);
            }
            String s = (String)inV;
            try {
                // The formatter is stored per instance and shared, including by defaultInstance;
                // DateFormat is not thread-safe, so concurrent calls can interfere.
                return dateFormatter.parse(s);
            }
            catch(ParseException pe){
                // The parse exception is wrapped in a TransformException while keeping it as the
                // cause.
                TransformException te = new TransformException(pe.getMessage());
                te.initCause(pe);
                throw te;
            }
        }
        else 
			return nullString;
	}

	// see interface method
	public Class getInputClass(){
		return String.class;
	}

	// see interface method
	public Class getOutputClass(){
		return Date.class;
	}


    /**
     * Returns the {@link DateFormat} that the data uses to display. 
     * @return The {@link DateFormat} used to parse the string
     */
	public DateFormat getDateFormatter() {
		return dateFormatter;
	}
    
    /**
     * Sets the {@link DateFormat} used to tell how to interpret the string
     * @param df to use when formatting the data
     */
	public void setDateFormatter(DateFormat df) {
		dateFormatter = df;
	}
}
