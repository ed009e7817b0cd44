// Stand-in for com.ralnoro.services.security.login.OMILoginModule of the maker's library, with only the members this project calls.
package com.ralnoro.services.security.login;

public class OMILoginModule {

}
