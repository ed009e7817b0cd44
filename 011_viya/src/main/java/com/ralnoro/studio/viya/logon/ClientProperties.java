package com.ralnoro.studio.viya.logon;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.Set;

/**
 * The parts of a SASLogon client registration that are compared with the wanted registration.
 * equals compares exactly these three fields; the other fields SASLogon returns are ignored.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ClientProperties {

	@JsonProperty("client_id")
	private String clientId;
	/**
	 * A set, since SASLogon may list the redirect URIs in any order. A single string, the form
	 * the registration sends, is read as a set of one.
	 */
	@JsonFormat(with = JsonFormat.Feature.ACCEPT_SINGLE_VALUE_AS_ARRAY)
	@JsonProperty("redirect_uri")
	private Set<String> redirectUri = new LinkedHashSet<String>();
	/**
	 * Compared in equals, so a changed validity setting makes the registrations differ.
	 */
	@JsonProperty("access_token_validity")
	private long accessTokenValidity;

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

	public Set<String> getRedirectUri() {
		return redirectUri;
	}

	public void setAccessTokenValidity(long accessTokenValidity) {
		this.accessTokenValidity = accessTokenValidity;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof ClientProperties)) {
			return false;
		}
		ClientProperties other = (ClientProperties) obj;
		// Redirect URIs compare as sets, so order and duplicates do not matter.
		return (accessTokenValidity == other.accessTokenValidity)
				&& Objects.equals(clientId, other.clientId)
				&& Objects.equals(redirectUri, other.redirectUri);
	}

	@Override
	public int hashCode() {
		// Uses the same three fields as equals, so equal registrations hash alike.
		return Objects.hash(clientId, redirectUri, accessTokenValidity);
	}
}
