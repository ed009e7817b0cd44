// Stand-in for com.ralnoro.services.user.CallbackCancelledException of the maker's library, with only the members this project calls.
package com.ralnoro.services.user;

public class CallbackCancelledException extends Exception {

}
