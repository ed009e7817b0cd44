// Stand-in for com.ralnoro.services.session.LockingException of the maker's library, with only the members this project calls.
package com.ralnoro.services.session;

public class LockingException extends RuntimeException {

}
