/*
 * Checked exception carrying a message plus an int type code that getType returns; the constructor
 * stores any int, not only the three constants below.
 */
package com.ralnoro.workspace;

public class WsAppServerCodeException extends Exception {

    private static final long serialVersionUID = 1L;

    public static final int STEP_ERROR = 1;

    public static final int SUBMISSION_CANCELLED = 2;

    public static final int SUBMISSION_ABORTED = 3;

    private int m_type;

    public WsAppServerCodeException(String aMessage, int type) {
        super(aMessage);
        m_type = type;
    }

    public int getType() {
        return m_type;
    }
}
