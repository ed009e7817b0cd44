package com.ralnoro.studio.viya.logon;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * Request body for creating a SASLogon OAuth client. The JSON names come from the annotations, so
 * renaming a field does not change the wire format.
 */
public class OAuth2RegisterRequest {

	@JsonProperty("client_id")
	private String clientId;
	@JsonProperty("client_secret")
	private String clientSecret;	
	@JsonProperty("redirect_uri")
	private String redirectUri;
	/**
	 * The list fields start empty and have no setters, so callers fill them through the getters.
	 */
	private List<String> scope = new ArrayList<>();
	@JsonProperty("resource_ids")
	private String resourceIds;
	private List<String> authorities = new ArrayList<String>();
	@JsonProperty("authorized_grant_types")
	private List<String> authorizedGrantTypes = new ArrayList<>();
	/**
	 * Sent as the string "true" rather than a boolean, following the values given by the caller.
	 */
	@JsonProperty("autoapprove")
	private String autoApprove;
	@JsonProperty("access_token_validity")
	private long accessTokenValidity;
	/**
	 * The JSON name uses a hyphen, unlike the underscore names on the other fields.
	 */
	@JsonProperty("use-sessions")
	private String useSessions;

	/**
	 * 
	 * @return
	 * The clientId
	 */
	public String getClientId() {
		return clientId;
	}

	/**
	 * 
	 * @param clientId
	 * The client_id
	 */
	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

	/**
	 * 
	 * @return
	 * The clientSecret
	 */
	public String getClientSecret() {
		return clientSecret;
	}

	/**
	 * 
	 * @param clientSecret
	 * The client_secret
	 */
	public void setClientSecret(String clientSecret) {
		this.clientSecret = clientSecret;
	}

	/**
	 * 
	 * @return
	 * The redirectUri
	 */
	public String getRedirectUri() {
		return redirectUri;
	}

	/**
	 * 
	 * @param redirectUri
	 * The redirect_uri
	 */
	public void setRedirectUri(String redirectUri) {
		this.redirectUri = redirectUri;
	}

	/**
	 * 
	 * @return
	 * The scope
	 */
	public List<String> getScope() {
		return scope;
	}
	
	/**
	 * 
	 * @return
	 * The resourceIds
	 */
	public String getResourceIds() {
		return resourceIds;
	}

	/**
	 * 
	 * @param resourceIds
	 * The resource_ids
	 */
	public void setResourceIds(String resourceIds) {
		this.resourceIds = resourceIds;
	}

	/**
	 * 
	 * @return
	 * The authorities
	 */
	public List<String> getAuthorities() {
		return authorities;
	}

	
	/**
	 * 
	 * @return
	 * The authorizedGrantTypes
	 */
	public List<String> getAuthorizedGrantTypes() {
		return authorizedGrantTypes;
	}

	
	/**
	 * 
	 * @return
	 * The autoApprove
	 */
	public String isAutoApprove() {
		return autoApprove;
	}

	/**
	 * 
	 * @param autoApprove
	 * The autoapprove
	 */
	public void setAutoApprove(String autoApprove) {
		this.autoApprove = autoApprove;
	}

	/**
	 * 
	 * @return
	 * The accessTokenValidity
	 */
	public long getAccessTokenValidity() {
		return accessTokenValidity;
	}

	/**
	 * 
	 * @param accessTokenValidity
	 * The access_token_validity
	 */
	public void setAccessTokenValidity(long accessTokenValidity) {
		this.accessTokenValidity = accessTokenValidity;
	}

	/**
	 * 
	 * @return
	 * The useSessions
	 */
	public String isUseSessions() {
		return useSessions;
	}

	/**
	 * 
	 * @param useSessions
	 * The use-sessions
	 */
	public void setUseSessions(String useSessions) {
		this.useSessions = useSessions;
	}

}
