// Stand-in for com.ralnoro.metadata.remote.SoftwareComponent of the maker's library, with only the members this project calls.
package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

public interface SoftwareComponent extends DeployedComponent {
    Object getPublicType() throws MdException, RemoteException;

    AssociationList getSoftwareTrees() throws MdException, RemoteException;
}
