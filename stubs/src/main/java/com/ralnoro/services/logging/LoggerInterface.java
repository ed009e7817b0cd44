// Stand-in for com.ralnoro.services.logging.LoggerInterface of the maker's library, with only the members this project calls.
package com.ralnoro.services.logging;

import com.ralnoro.services.ServiceException;
import java.rmi.RemoteException;

public interface LoggerInterface {
    void log(int a0, String a1);

    void log(int a0, String a1, Throwable a2);

    void log(int a0, String a1, String a2);

    void log(int a0, String a1, String a2, Throwable a3);

    boolean isLevelEnabled(int a0, String a1);
}
