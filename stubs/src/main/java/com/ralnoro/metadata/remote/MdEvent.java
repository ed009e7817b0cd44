// Stand-in for com.ralnoro.metadata.remote.MdEvent of the maker's library, with only the members this project calls.
package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;
import javax.swing.JPanel;

public class MdEvent {
    public MdEvent(JPanel a0) {
    }

    public Object getSource() throws MdException, RemoteException {
        throw new UnsupportedOperationException("getSource");
    }
}
