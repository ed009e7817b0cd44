// Stand-in for com.ralnoro.svcs.authentication.client.CredentialManagementService of the maker's authentication
// services: keeps the identities added for the signed-in user.
package com.ralnoro.svcs.authentication.client;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CredentialManagementService {

    private final List<SimpleIdentityInterface> identities = new CopyOnWriteArrayList<SimpleIdentityInterface>();

    public void addIdentities(List<SimpleIdentityInterface> added) {
        identities.addAll(added);
    }

    public void removeIdentities(List<SimpleIdentityInterface> removed) {
        identities.removeAll(removed);
    }

    /** The identity kept for the domain, or null. */
    public SimpleIdentityInterface getIdentity(String domain) {
        for (SimpleIdentityInterface identity : identities) {
            if (domain == null ? identity.getDomain() == null : domain.equals(identity.getDomain())) {
                return identity;
            }
        }
        return null;
    }
}
