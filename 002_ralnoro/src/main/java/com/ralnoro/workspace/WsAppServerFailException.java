package com.ralnoro.workspace;

/**
 * App server failure that can carry a second, more detailed message apart from the main one.
 */
public class WsAppServerFailException extends Exception {

    private String m_detailMessage;

    /**
     * Default constructor for WsAppServerFailException.
     */
    public WsAppServerFailException() {
        super();
    }

    /**
     * Constructs a new WsAppServerFailException with a detailed message.
     * 
     * @param message
     *            Descriptive message
     */
    public WsAppServerFailException( String message ) {
        // No detail message is set, so hasDetailMessage() returns false.
        super( message );
    }

    /**
     * Constructs a new WsAppServerFailException with a detailed message.
     * 
     * @param message
     *            Descriptive message
     * @param detailMessage
     *            String used to pass on details about the error
     */
    public WsAppServerFailException( String message, String detailMessage ) {
        super( message );
        m_detailMessage = detailMessage;
    }

    /**
     * Gets the detail message associated with this exception
     * 
     * @return String that contains the detail message
     */
    public String getDetailMessage()
    {
        // Null when no detail was given.
        return m_detailMessage;
    }

    /**
     * Determines whether there is a detail message associated with this
     * exception.
     * 
     * @return boolean indicating whether a detail message has been set for this
     *         exception.
     */
    public boolean hasDetailMessage()
    {
        // An empty detail string counts as absent, the same as null.
        return m_detailMessage != null && m_detailMessage.length() > 0;
    }
}
