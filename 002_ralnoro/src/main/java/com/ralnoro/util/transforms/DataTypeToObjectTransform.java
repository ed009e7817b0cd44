package com.ralnoro.util.transforms;

import com.ralnoro.codepolicy.SASScope;
import com.ralnoro.datatypes.DataTypeInterface;

import java.util.Locale;

@SASScope
public class DataTypeToObjectTransform implements TransformInterface{
private DataTypeInterface dataType;
private Locale locale;

/**
 * Creates a transform that coerces values through the given data type.
 * @param dataType the data type used to coerce values.
 * @param locale the locale used for coercion.
 */
public DataTypeToObjectTransform(DataTypeInterface dataType, Locale locale) {
super();

this.dataType = dataType;
this.locale = locale;
}

public Object transform(Object input) {
// Exceptions from coerceValue are not wrapped here, unlike in the display-string transform.
return this.dataType.coerceValue(input, this.locale);
}
}
