/*
 * An empty body type; registerWithLogon judges success only by a non-null response.
 */
package com.ralnoro.studio.viya.logon;

public class OAuth2RegisterResponse {

}
