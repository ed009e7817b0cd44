// Stand-in for com.ralnoro.services.security.RemoteCallbackHandler of the maker's library, with only the members this project calls.
package com.ralnoro.services.security;

public interface RemoteCallbackHandler {

}
