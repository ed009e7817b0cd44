// Stand-in for com.ralnoro.metadata.remote.AbstractTransformation of the maker's library, with only the members this project calls.
package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;
import java.util.ArrayList;

public interface AbstractTransformation extends Root {
    AssociationList getSubstitutionVariables() throws MdException, RemoteException;

}
