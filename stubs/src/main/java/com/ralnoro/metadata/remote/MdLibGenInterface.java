// Stand-in for com.ralnoro.metadata.remote.MdLibGenInterface of the maker's library, with only the members this project calls.
package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;
import java.util.Map;

public interface MdLibGenInterface {
    String genLibname(SASLibrary a0) throws MdException, RemoteException;

    String genLibnameUsing(SASLibrary a0, String a1) throws MdException, RemoteException;

    String genConnectionOptions(SASLibrary a0) throws MdException, RemoteException;

    Map genAssignLibrefMap(SASLibrary a0, String a1) throws MdException, RemoteException;

    boolean isCredentialPromptRequired(SASLibrary a0) throws MdException, RemoteException;

    Map getCredentials(SASLibrary a0) throws MdException, RemoteException;

    Object setLoggingEnabled(boolean a0) throws MdException, RemoteException;

    Object setDebug(boolean a0) throws MdException, RemoteException;

    Object getUtil() throws MdException, RemoteException;

    Object getConnection() throws MdException, RemoteException;
}
