/*
 * Keeps one access token per thread in a ThreadLocal; clearToken sets it to null, so a reused
 * thread reads no earlier token.
 */
package com.ralnoro.studio.viya.logon;

public class OAuth2TokenHolder {

	private static final ThreadLocal<OAuth2AccessToken> _holder = new ThreadLocal<OAuth2AccessToken>();
	
	public static void clearToken() {
		_holder.set(null);
	}
	
	public static OAuth2AccessToken getToken() {
		return _holder.get();		
	}
	
	public static void setToken(OAuth2AccessToken token) {
		_holder.set(token);
	}	
}
