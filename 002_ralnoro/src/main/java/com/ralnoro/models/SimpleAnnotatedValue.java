package com.ralnoro.models;

import com.ralnoro.codepolicy.SASScope;
import com.ralnoro.util.Util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * <code>SimpleAnnotatedValue</code> is a simple
 * implementation of a basic annotated value
 * in the object model.
 * <p>
 * Shallow equals for all values.
 *
 */
@SASScope
public class SimpleAnnotatedValue implements MutableAnnotatedValueInterface, Serializable
{
	/**
	 * Construct new instance.
	 */
	public SimpleAnnotatedValue()
	{
		super();
	}
	
	/**
	 * Construct new instance.
	 * @param value  Value to use as the value.
	 * @param locale Locale of value if any (can be <code>null</code>),
	 */
	public SimpleAnnotatedValue(Object value, Locale locale)
	{
		super();
		this.setValue(value, locale);
	}
	
	/**
	 * Construct new instance.
	 * @param value  Value to use as the value.
	 * @param key  Key of first supplemental annotation.
	 * @param annotationValue  First supplemental annotation.
	 * @param annotationLocale  The locale of the value and the first supplemental annotation.
	 */
	public SimpleAnnotatedValue(Object value, String key, Object annotationValue, Locale annotationLocale)
	{
		super();
		this.setValue(value, annotationLocale);
		this.setAnnotationValue(key, annotationValue, annotationLocale);
	}
	
	// javadoc comment inherited from interface
	public Collection getAnnotationKeys()
	{
		// The map is created lazily; with no annotations a shared immutable empty list is
		// returned.
		if (annotations == null)
			return Collections.EMPTY_LIST;
		
		Collection keySet = annotations.keySet();
		// Keys are copied into a new list, in insertion order of the LinkedHashMap, so callers may
		// change it without touching the map.
		ArrayList keys = new ArrayList(keySet.size());
		
		keys.addAll(keySet);
		return keys;
	}
	
	// javadoc comment inherited from interface
	public void setAnnotationValue(String key, Object value, Locale locale)
	{
		// The locale argument is ignored; one value is kept per key, and a repeated key replaces
		// the earlier value.
		if (annotations == null)
			annotations = new LinkedHashMap(1);					// Small initial capacity
		
		annotations.put(key, value);
	}
	
	// javadoc comment inherited from interface
	public Object getAnnotationValue(String key)
	{
		// A key mapped to null still returns null here; only a key that was never set or was
		// cleared throws.
		if (annotations != null && annotations.containsKey(key))
			return annotations.get(key);
		else
			throw new IllegalArgumentException("Specified annotation not found : " + key);
	}
	
	// javadoc comment inherited from interface
	public boolean isAnnotationValueAvailable(String key)
	{
		if (annotations == null)
			return false;
		
		return annotations.containsKey(key);
	}
	
	// javadoc comment inherited from interface
	public void clearAnnotationValue(String key)
	{
		if (annotations == null)
			return;
		
		annotations.remove(key);
	}
	
	// javadoc comment inherited from interface
	public Object getValue()
	{
		return value;
	}
	
	// javadoc comment inherited from interface
	public void setValue(Object value, Locale locale)
	{
		// The locale argument is not stored.
		this.value = value;
	}
	
	/**
	 * Is this equal to to the input value?
	 * This is a shallow equal. Only the
	 * explicit values for this instance will be 
	 * compared.
	 */
	public boolean equals(Object otherValue)
	{
		// Only SimpleAnnotatedValue instances can be equal, unlike the other model classes that
		// accept any interface implementation.
		if (otherValue instanceof SimpleAnnotatedValue)
		{
			SimpleAnnotatedValue otherItem = (SimpleAnnotatedValue) otherValue;
			if (!Util.equal(this.getValue(), otherItem.getValue()))
				return false;
			// A null map and an empty map are not equal here, because Util.equal compares the map
			// references.
			if ((this.annotations == null) || (otherItem.annotations == null))
			{
				if (!Util.equal(this.annotations, otherItem.annotations))
					return false;
			}
			else if (otherItem.annotations == this.annotations)
			{
				// Same instance
				return true;
			}
			else if (otherItem.annotations.size() != this.annotations.size())
			{
				return false;
			}
			else
			{
				// Equal size compare each entry.
				Iterator i = this.annotations.entrySet().iterator();
				while (i.hasNext())
				{
					Map.Entry e = (Map.Entry) i.next();
					Object key = e.getKey();
					Object value = e.getValue();
					if (value == null)
					{
						// A null value matches only when the other map holds the key with a null
						// value, not when the key is absent.
						if ((otherItem.annotations.get(key) != null) || (otherItem.annotations.containsKey(key) == false))
							return false;
					}
					else if (Util.equal(value, otherItem.annotations.get(key)) == false)
					{
						return false;
					}
				}
			}
			
			return true;
		}
		else
		{
			return false;
		}
		
	}
	
	/**
	 * Annotation values by key.
	 */
	private Map annotations;
	/**
	 * The value to annotate.
	 */
	private Object value;
	
	static final long serialVersionUID = -7066521835746807842L;
}
