package com.ralnoro.net.crypto.jce;

import java.security.Provider;

/**
 * Validator for a FIPS-certified JCE provider.
 */
public abstract class FipsValidator {

	/**
	 * Return the name of the FIPS-certified provider that this class is
	 * validating.
	 * 
	 * @return The name.
	 */
	public final String getProviderName() {
		// The subclass hook may return null, which becomes an IllegalStateException here, so
		// callers of this final method never receive null.
		String name = doGetProviderName();
		if (name == null) {
			throw new IllegalStateException("FipsValidator returned null provider name.");
		}
		return name;
	}

	/**
	 * Ensure that the specified JCE provider is a FIPS-certified module that
	 * will operate in FIPS mode.
	 * 
	 * @param provider the provider.
	 * @return true if the provider is a FIPS-certified module and is operating 
	 * in FIPS mode; false if not.
	 * @throws IllegalArgumentException if the specified provider has a different
	 * name from the FIPS-certified provider.
	 */
	public final boolean validate(Provider provider) {
		String expectedName = getProviderName();
		// A null provider throws NullPointerException here, before any subclass code runs.
		String actualName = provider.getName();
		// The name is checked first, so doValidate only ever sees a provider whose name equals
		// doGetProviderName(). The comparison is case-sensitive.
		if (!expectedName.equals(actualName)) {
			throw new IllegalArgumentException("Expected provider name was "+expectedName+
					" but actual name was "+actualName);
		}
		return doValidate(provider);
	}

	/**
	 * Return the name of the FIPS-certified provider that this class is
	 * validating.
	 * 
	 * @return The name.
	 */
	protected abstract String doGetProviderName();
	
	/**
	 * Ensure that the specified JCE provider is a FIPS-certified module that
	 * will operate in FIPS mode.
	 * 
	 * @param provider the provider.
	 * @return true if the provider is a FIPS-certified module and is operating 
	 * in FIPS mode; false if not.
	 */
	protected abstract boolean doValidate(Provider provider);
}
