// Stand-in for com.ralnoro.services.security.login.LoginPropertyConstants of the maker's library, with only the members this project calls.
package com.ralnoro.services.security.login;

public class LoginPropertyConstants {
    public static final String PROPERTYVALUE_TRUE = "true";
}
