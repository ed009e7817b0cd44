package com.ralnoro.util.transforms;

import com.ralnoro.codepolicy.SASScope;
import com.ralnoro.datatypes.DataTypeInterface;

import java.util.Locale;

@SASScope
public class DataTypeToDisplayStringTransform implements TransformInterface {
protected DataTypeInterface dataType;
protected Locale locale;

/**
 * Creates a new instance of DataTypeToDisplayStringTransform.
 */
public DataTypeToDisplayStringTransform(DataTypeInterface dataType, Locale locale) {
    this.dataType = dataType;
    this.locale = locale;
}

/**
 * Coerces the input into the data type's value before formatting, both with the same locale.
 */
public Object transform(Object input) throws TransformException {
    try {
	return this.dataType.getDisplayString(this.dataType.coerceValue(input, this.locale), this.locale);
    } catch (IllegalArgumentException ex) {
	// Wraps IllegalArgumentException so callers only need to handle TransformException; the
	// original stays available as the cause.
	TransformException e =new TransformException(ex.getMessage());
	e.initCause(ex);
	throw e;
    }
}

/**
 * Returns the locale used to obtain a display string from the datatype.
 * @return the locale.
 */
public Locale getLocale() { return locale; }
/**
 * Sets the locale used to obtain a display string from the datatype.
 * @param locale the locale.
 * @beaninfo
 * refreshPropertySheet: true
 *
 */
public void setLocale(Locale locale) {
    // The comparison is by reference, so assignment happens whenever a different Locale object is
    // passed, even an equal one.
    if (this.locale != locale) this.locale = locale;
}
}
