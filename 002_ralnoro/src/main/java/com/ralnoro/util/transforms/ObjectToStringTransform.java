package com.ralnoro.util.transforms;

import com.ralnoro.MissingValues;
import com.ralnoro.codepolicy.SASScope;
import com.ralnoro.util.DatePeriod;
import com.ralnoro.util.NumberUtil;

import java.sql.Time;
import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

/**
   Converts an Object to a String. Doubles, floats, dates, date periods and
   missing values are formatted using the locale; other objects use toString().
 */
@SASScope("ALL")
public class ObjectToStringTransform implements TransformInputOutputInterface {
	static final long serialVersionUID = -7670709939329023996L;
	/**
	 * Used for number and date formatting; there is no null check, so it must be set.
	 */
	protected Locale locale;
	/**
	 * When null, a MEDIUM formatter is chosen per call from the input's runtime type.
	 */
	protected DateFormat dateFormatter;
	protected String nullString = "null";
	protected String dotString = ".";

	public static final ObjectToStringTransform defaultInstance = new ObjectToStringTransform();

	/**
	 * Creates a new ObjectToStringTransform object tied to the default locale.
	 */
	public ObjectToStringTransform() {
    		this( Locale.getDefault() );
	}

	/**
	 * Creates a new ObjectToStringTransform object.
	 * @param locale The locale used to convert numbers to strings.
	 */
	public ObjectToStringTransform( Locale locale ) {
		this.locale = locale;
	}

	/**
	 * Transforms an Object to a String.
	 * @param input The object to transform.
	 * @return The transformed value.
	 */
	public Object transform(Object input) {
		if (input != null) {
			// Double and Float are formatted through the locale; other Numbers fall through to
			// toString.
			if (input instanceof Double) {
				return NumberUtil.toString(((Double) input).doubleValue(), locale);
			}
			if (input instanceof Float) {
				return NumberUtil.toString(((Float) input).floatValue(), locale);
			}
			// Checked before Date so a DatePeriod is handled here even if it were also a Date.
			if (input instanceof DatePeriod) {
				return ((DatePeriod) input).toDisplayString(dateFormatter, locale);
			}
			if (input instanceof Date) {
				DateFormat formatter = dateFormatter;
				if (formatter == null) {
					// Time and java.sql.Date are subclasses of Date, so they must be tested before
					// the general date-time case.
					if (input instanceof Time)
						formatter = DateFormat.getTimeInstance(DateFormat.MEDIUM, locale);
					else if (input instanceof java.sql.Date)
						formatter = DateFormat.getDateInstance(DateFormat.MEDIUM, locale);
					else
						formatter = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, locale);
				}
				return formatter.format((Date) input);
			}
			if (input instanceof MissingValues) {
				// Only Dot and _BLANK_ get special text; other missing values use toString.
				if (MissingValues.Dot.equals(input))
					return dotString;
				// Blank is rendered as a single space.
				if (MissingValues._BLANK_.equals(input))
					return " ";
			}
			return input.toString();
		}
		// Null input returns the configurable nullString, "null" by default.
		return nullString;
	}

    public Class getInputClass() {
        return Object.class;
    }

    public Class getOutputClass() {
        return String.class;
    }

    public DateFormat getDateFormatter() {
		return dateFormatter;
	}

	public String getDotString() {
		return dotString;
	}

	public String getNullString() {
		return nullString;
	}

	public void setDateFormatter(DateFormat dateFormatter) {
		this.dateFormatter = dateFormatter;
	}

	public void setDotString(String dotString) {
		this.dotString = dotString;
	}

	public void setNullString(String nullString) {
		this.nullString = nullString;
	}

	@SASScope
	public void setLocale(Locale locale) {
		this.locale = locale;
	}
}
