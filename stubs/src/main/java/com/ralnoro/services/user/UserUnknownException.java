// Stand-in for com.ralnoro.services.user.UserUnknownException of the maker's library, with only the members this project calls.
package com.ralnoro.services.user;

public class UserUnknownException extends Exception {

}
