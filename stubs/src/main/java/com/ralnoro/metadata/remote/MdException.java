// Stand-in for com.ralnoro.metadata.remote.MdException of the maker's library: a failure of a
// metadata request, with the server's message and its severity.
package com.ralnoro.metadata.remote;

import com.ralnoro.iom.SASIOMDefs.GenericError;

public class MdException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public MdException(String sMessage) {
        super(sMessage);
    }

    public MdException(GenericError cause) {
        super(cause.getMessage(), cause);
    }

    public MdException(RuntimeException cause) {
        super(cause.getMessage(), cause);
    }

    /** Severity of the server's message (ERROR for failures raised here). */
    public String getSASMessageSeverity() {
        return "ERROR";
    }

    public String getSASMessage() {
        return getMessage();
    }
}
