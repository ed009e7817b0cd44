// Stand-in for com.ralnoro.services.security.ApplicationAuthorization of the maker's library, with only the members
// this project calls: an application action granted to a user.
package com.ralnoro.services.security;

public class ApplicationAuthorization {

    private final String actionIdentifier;
    private final String name;

    public ApplicationAuthorization(String actionIdentifier, String name) {
        this.actionIdentifier = actionIdentifier;
        this.name = name;
    }

    public String getActionIdentifier() {
        return actionIdentifier;
    }

    public String getName() {
        return name;
    }
}
