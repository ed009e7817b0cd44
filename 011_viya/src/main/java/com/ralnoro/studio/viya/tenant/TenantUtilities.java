package com.ralnoro.studio.viya.tenant;

import com.ralnoro.studio.viya.logon.OAuth2AccessToken;

public class TenantUtilities {

	/**
	 * SASLogon gives this service a client token only in a zone that exists, so a token with an
	 * access token in it shows the current tenant is valid.
	 */
	public static boolean currentTenantIsValid(OAuth2AccessToken clientToken) {
		// A null token, a null access token and an empty one all count as invalid.
		return (null != clientToken) && (null != clientToken.getAccessToken()) && (clientToken.getAccessToken().length() > 0);
	}
}
