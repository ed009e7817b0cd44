package com.ralnoro.workspace.connection;

/**
 *   Generic exception class that indicates the connection to the server has been lost.  
 *  Note that this cannot be used as a completely reliable indicator that the server went away, because
 *  in many normal server interactions, the server is not required to be fully operational.  Other techniques
 *  must be used to determine if the server is alive and still connected.
 */
public class ServerConnectionLostException extends RuntimeException {
}
