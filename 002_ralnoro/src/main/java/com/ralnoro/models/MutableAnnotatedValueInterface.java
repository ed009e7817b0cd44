/*
 * Declares a value plus named annotations, each readable, testable, settable and clearable by key;
 * setting either the value or an annotation also takes a locale.
 */
package com.ralnoro.models;

import java.util.Collection;
import java.util.Locale;

/**
 * A value with annotations (named values) that can be changed.
 */
public interface MutableAnnotatedValueInterface
{
    public Collection getAnnotationKeys();

    public void setAnnotationValue(String key, Object value, Locale locale);

    public Object getAnnotationValue(String key);

    public boolean isAnnotationValueAvailable(String key);

    public void clearAnnotationValue(String key);

    public Object getValue();

    public void setValue(Object value, Locale locale);
}
