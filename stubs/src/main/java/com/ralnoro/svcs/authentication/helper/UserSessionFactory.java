// Stand-in for com.ralnoro.svcs.authentication.helper.UserSessionFactory of the maker's authentication services:
// hands out the user context of the signed-in local user that was given to it.
package com.ralnoro.svcs.authentication.helper;

import com.ralnoro.services.user.UserContextInterface;

public class UserSessionFactory {

    private UserContextInterface localUser;

    public void setLocalUser(UserContextInterface localUser) {
        this.localUser = localUser;
    }

    /**
     * @throws IllegalStateException when no user has signed in through the platform
     */
    public UserContextInterface getLocalUser() {
        if (localUser == null) {
            throw new IllegalStateException("No platform user is signed in.");
        }
        return localUser;
    }
}
