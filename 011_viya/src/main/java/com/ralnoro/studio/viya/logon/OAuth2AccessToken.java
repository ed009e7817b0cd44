package com.ralnoro.studio.viya.logon;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * Response body of the SASLogon token endpoint. Fields the program does not read are ignored.
 * Kept in the HTTP session by LogonFilter, so it is serializable.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class OAuth2AccessToken implements Serializable {

	/**
	 * Fixed, so tokens already in serialized sessions still read back after the class changes.
	 */
	private static final long serialVersionUID = 1L;

	@JsonProperty("access_token")
	private String accessToken;
	@JsonProperty("refresh_token")
	private String refreshToken;
	/**
	 * Seconds the token is valid for, counted from when it was issued.
	 */
	@JsonProperty("expires_in")
	private long expiresIn;

	/**
	 * Milliseconds since the epoch; 0 until postInitialize runs.
	 */
	private long expiration;

	public String getAccessToken() {
		return accessToken;
	}

	public String getRefreshToken() {
		return refreshToken;
	}

	/**
	 * Called once the body is read: turns expires_in into the time the token expires.
	 */
	public void postInitialize() {
		// For example, expires_in 43200 gives an expiration 43,200,000 ms, or 12 hours, from now.
		expiration = System.currentTimeMillis() + (expiresIn * 1000);
	}

	/**
	 * A token without expires_in counts as expired, so it is validated on each use.
	 */
	public boolean isExpired() {
		// Equal to the expiration time already counts as expired.
		return System.currentTimeMillis() >= expiration;
	}
}
