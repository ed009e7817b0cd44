package com.ralnoro.studio.viya.tenancy;

/**
 * The tenant the current work runs for. Nothing in this program switches to another tenant, so
 * it is always the provider tenant, which SASLogon serves in its default zone.
 */
public class TenantHolder {

	public static final String PROVIDER = "provider";

	public static String get() {
		return PROVIDER;
	}

	public static boolean isProvider() {
		// Always true as the code stands, since get returns PROVIDER.
		return PROVIDER.equals(get());
	}
}
