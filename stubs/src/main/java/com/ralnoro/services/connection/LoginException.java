// Stand-in for com.ralnoro.services.connection.LoginException of the maker's library, with only the members this project calls.
package com.ralnoro.services.connection;

public class LoginException extends Exception {

}
