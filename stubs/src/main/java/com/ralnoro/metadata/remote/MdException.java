// Stand-in for com.ralnoro.metadata.remote.MdException of the maker's library, with only the members this project calls.
package com.ralnoro.metadata.remote;

import com.ralnoro.iom.SASIOMDefs.GenericError;
import java.rmi.RemoteException;

public class MdException extends RuntimeException {
    public MdException(String a0) {
        super(a0);
    }

    public MdException(GenericError a0) {
    }

    public MdException(RuntimeException a0) {
    }

    public String getSASMessageSeverity() throws MdException, RemoteException {
        throw new UnsupportedOperationException("getSASMessageSeverity");
    }

    public String getSASMessage() throws MdException, RemoteException {
        throw new UnsupportedOperationException("getSASMessage");
    }
}
