// Stand-in for a user context of the maker's user services: a user signed in to the platform, with the password
// the user signed in with, the identities added for the user, and the metadata server the user signed in to. It
// grants the user the application actions that server defines (its objects of type ApplicationAction: identifier
// from the name, name from the description); where it defines none, no action is withheld.
package com.ralnoro.services.user;

import com.ralnoro.services.ServiceException;
import com.ralnoro.services.information.Filter;
import com.ralnoro.services.information.ServerInterface;
import com.ralnoro.services.information.metadata.MetadataInterface;
import com.ralnoro.services.security.ApplicationAuthorization;
import com.ralnoro.services.security.RemoteCallbackHandler;
import com.ralnoro.services.security.login.PFSCredential;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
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

    public List getActions(String softwareComponentName, boolean includeDenied) throws ServiceException, RemoteException {
        return new ArrayList<ApplicationAuthorization>(getGrantedApplicationActions(new String[] { softwareComponentName }).values());
    }

    /** The actions the metadata server defines, by identifier */
    public Map<String, ApplicationAuthorization> getGrantedApplicationActions(String[] softwareComponentNames) throws ServiceException, RemoteException {
        Filter filter = new Filter();
        filter.setType("ApplicationAction");
        Map<String, ApplicationAuthorization> actions = new LinkedHashMap<String, ApplicationAuthorization>();
        for (Object found : authServer.search(filter)) {
            MetadataInterface action = (MetadataInterface) found;
            actions.put(action.getName(), new ApplicationAuthorization(action.getName(), action.getDescription()));
        }
        return actions;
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
