// Stand-in for com.ralnoro.services.security.ExpiredPasswordLoginServiceException of the maker's library, with only the members this project calls.
package com.ralnoro.services.security;

public class ExpiredPasswordLoginServiceException extends Exception {

}
