// Stand-in for com.ralnoro.svcs.authentication.helper.PasswordRecoveryUtil of the maker's authentication services:
// recovers the signed-in user's name and password from the Spring security context.
package com.ralnoro.svcs.authentication.helper;

import com.ralnoro.services.connection.PasswordCredential;

import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContext;

public class PasswordRecoveryUtil {

    /**
     * The name and password of the context's authentication.
     * @throws IllegalStateException when no one is signed in or the password was not kept
     */
    public PasswordCredential recoverUserNameAndPassword(SecurityContext securityContext) {
        Authentication authentication = securityContext.getAuthentication();
        if (authentication == null || authentication.getCredentials() == null) {
            throw new IllegalStateException("No signed-in user with a password in the security context.");
        }
        return new PasswordCredential(authentication.getName(), authentication.getCredentials().toString());
    }
}
