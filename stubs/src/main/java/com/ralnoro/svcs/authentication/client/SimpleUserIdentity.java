// Stand-in for com.ralnoro.svcs.authentication.client.SimpleUserIdentity of the maker's authentication services.
package com.ralnoro.svcs.authentication.client;

public class SimpleUserIdentity implements SimpleIdentityInterface {

    private final String userId;
    private final String password;
    private final String domain;

    public SimpleUserIdentity(String userId, String password, String domain) {
        this.userId = userId;
        this.password = password;
        this.domain = domain;
    }

    public String getUserId() {
        return userId;
    }

    public String getPassword() {
        return password;
    }

    public String getDomain() {
        return domain;
    }
}
