package com.ralnoro.nls.id;

import java.util.Collections;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.WeakHashMap;

/**
 * <p>
 * Title: IDStringException
 * </p>
 */
public class IDStringException extends Exception
{
	private static final String BUNDLE_NAME = "com.ralnoro.nls.id.Resource";

	// Cache of already loaded resource bundles, indexed by locale. Allows me to
	// do lookups faster.
	private static final Map<Locale, ResourceBundle> bundles = Collections
			.synchronizedMap(new WeakHashMap<Locale, ResourceBundle>());

	private String code = null;

	public IDStringException(String code)
	{
		this.code = code;
		// Perform the locale-specific message lookup.
		// If this throws an exception, we let it go.
		ResourceBundle bundle = getResourceBundle(null);
		// A missing key throws MissingResourceException from the constructor.
		String message = bundle.getString(code);

		// And set a phony cause so that local/getMessage API's which
		// use getCause will show something useful for debugging.
		initCause(new Throwable(message));
	}

	/**
	 * Get the error code.
	 * 
	 * @return the error code
	 */
	public String getCode()
	{
		return code;
	}

	@Override
	public String getLocalizedMessage()
	{
		ResourceBundle bundle = getResourceBundle(Locale.getDefault());
		return bundle.getString(code);
	}

	public String getLocalizedMessage(Locale locale)
	{
		ResourceBundle bundle = getResourceBundle(locale);
		return bundle.getString(code);
	}

	private static ResourceBundle getResourceBundle(Locale locale)
	{
		ResourceBundle rb = bundles.get(locale);
		if (rb == null)
		{
			// The null key caches the bundle for the default locale at first use.
			if (locale == null)
				rb = ResourceBundle.getBundle(BUNDLE_NAME);
			else
				rb = ResourceBundle.getBundle(BUNDLE_NAME, locale);
			if (rb != null)
			{
				bundles.put(locale, rb);
			}
		}
		return rb;
	}
}
