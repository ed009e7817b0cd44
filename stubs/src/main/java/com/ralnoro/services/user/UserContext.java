// Stand-in for a user context of the maker's user services: a user signed in to the platform, with the password
// the user signed in with, the identities added for the user, and the metadata server the user signed in to. It
// grants the user no application actions (none are defined for it), so no action is withheld.
package com.ralnoro.services.user;

import com.ralnoro.services.information.ServerInterface;
import com.ralnoro.services.security.ApplicationAuthorization;
import com.ralnoro.services.security.RemoteCallbackHandler;
import com.ralnoro.services.security.login.PFSCredential;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class UserContext implements UserContextInterface {
    private final String name;
    private final String password;
    private final ServerInterface authServer;
    private final List<UserIdentityInterface> identities = new CopyOnWriteArrayList<UserIdentityInterface>();
    private final Map<String, ApplicationAuthorization> grantedActions = new HashMap<String, ApplicationAuthorization>();

    public UserContext(String name, String password, ServerInterface authServer) {
        this.name = name;
        this.password = password;
        this.authServer = authServer;
    }

    public ServerInterface getAuthServer() {
        return authServer;
    }

    public String getName() {
        return name;
    }

    public String getResolvedUserId() {
        return name;
    }

    public Locale getLocale() {
        return Locale.getDefault();
    }

    public Set<PFSCredential> getPrivateCredentials() {
        return Collections.singleton(new PFSCredential(name, password));
    }

    public List getActions(String softwareComponentName, boolean includeDenied) {
        return new ArrayList<ApplicationAuthorization>(grantedActions.values());
    }

    public Map<String, ApplicationAuthorization> getGrantedApplicationActions(String[] softwareComponentNames) {
        return grantedActions;
    }

    public List getIdentities() {
        return identities;
    }

    public void addIdentity(UserIdentityInterface identity) {
        identities.add(identity);
    }

    public void removeIdentity(UserIdentityInterface identity) {
        identities.remove(identity);
    }

    public RemoteCallbackHandler getChallengeCallbackHandler() {
        throw new UnsupportedOperationException("getChallengeCallbackHandler");
    }

    public void setChallengeCallbackHandler(Object a0) {
        throw new UnsupportedOperationException("setChallengeCallbackHandler");
    }

    public void setChallengeCallbackHandler(RemoteCallbackHandler a0) {
        throw new UnsupportedOperationException("setChallengeCallbackHandler");
    }

    public void destroy() {
        throw new UnsupportedOperationException("destroy");
    }

    public com.ralnoro.services.information.metadata.IdentityInterface getPerson() {
        throw new UnsupportedOperationException("getPerson");
    }
}
