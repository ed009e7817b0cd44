// Stand-in for com.ralnoro.services.security.login.SasLoginModule of the maker's library, with only the members this project calls.
package com.ralnoro.services.security.login;

public class SasLoginModule {
    protected Object _password;

    protected Object _username;

    /** Hook run before authentication; a subclass fills in the user name and password here */
    protected void overrideAuthParams() throws IllegalStateException {
    }
}
