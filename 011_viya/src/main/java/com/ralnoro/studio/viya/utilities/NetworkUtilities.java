package com.ralnoro.studio.viya.utilities;

import com.ralnoro.studio.viya.ConfigurationProperties;

import java.net.InetAddress;

/**
 * Utility methods for network related information.
 *
 */
public final class NetworkUtilities
{
    /**
     * Get the fully qualified domain name, the name the browser thinks the server is.
     * @return The FQDN, null if unable to determine.
     */
	public static String getFQDN()
	{
		String fqdn = null;

		// Prefer the configured virtual host name, falling back to the local canonical host name.
		fqdn = ConfigurationProperties.getInstance().getVirtualHostName();
		// A value that is only whitespace trims to empty and falls through to the local host
		// lookup below.
		if (null != fqdn) { fqdn = fqdn.trim(); }

		if ((null == fqdn)
			|| (fqdn.length() == 0))
		{
			try
			{
				InetAddress localhost = InetAddress.getLocalHost();
				fqdn = localhost.getCanonicalHostName();
			}
			catch (Exception ex)
			{
				// Lookup failures are logged and swallowed, so callers receive null rather than an
				// exception.
				System.out.println("ERROR: Unable to obtain FQDN.");
				ex.printStackTrace();
			}
		}

		System.out.println("Using FQDN: " + fqdn);

		return fqdn;
	}

	/**
     * Get the host name.
     * @return The host name.
     */
	public static String getHostname()
	{
		// Stays null if the local host cannot be resolved; callers must tolerate a null name.
		String hostname = null;

		try
		{
			InetAddress localhost = InetAddress.getLocalHost();
			hostname = localhost.getHostName();
		}
		catch (Exception ex)
		{
			System.out.println("ERROR: Unable to obtain host name.");
			ex.printStackTrace();
		}

		System.out.println("Using hostname: " + hostname);

		return hostname;
	}


	/**
     * Get the IP address.
     * @return The IP address.
     */
	public static String getHostAddress()
	{
		// Stays null on lookup failure; the address is returned as a dotted string, not an
		// InetAddress.
		String hostAddress = null;

		try
		{
			InetAddress localhost = InetAddress.getLocalHost();
			hostAddress = localhost.getHostAddress();
		}
		catch (Exception ex)
		{
			System.out.println("ERROR: Unable to obtain host address.");
			ex.printStackTrace();
		}

		System.out.println("Using host address: " + hostAddress);

		return hostAddress;
	}
}
