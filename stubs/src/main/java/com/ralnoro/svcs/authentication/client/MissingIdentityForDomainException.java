// Stand-in for com.ralnoro.svcs.authentication.client.MissingIdentityForDomainException of the maker's
// authentication services: the user has no login for the server's authentication domain.
package com.ralnoro.svcs.authentication.client;

public class MissingIdentityForDomainException extends Exception {

    private static final long serialVersionUID = 1L;

    public MissingIdentityForDomainException(String message) {
        super(message);
    }
}
