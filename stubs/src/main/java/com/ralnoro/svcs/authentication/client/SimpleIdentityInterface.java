// Stand-in for com.ralnoro.svcs.authentication.client.SimpleIdentityInterface of the maker's authentication
// services: a user id and password for an authentication domain.
package com.ralnoro.svcs.authentication.client;

public interface SimpleIdentityInterface {
    String getUserId();

    String getPassword();

    String getDomain();
}
