package com.ralnoro.workspace.connection;

import java.util.EventListener;

/** 
 * This listener interface is used to notify classes of new connections opening.
 * Such notifications are needed when another open connection must be notified that it 
 * is about to be replaced by a new connection. This class learns about the new
 * connection, then it interacts with the old connection in order to migrate any
 * important state to the new connection.
 */
public interface ConnectionChangeListener extends EventListener {

	/** During the processing of openConnection... calls, the new connection is not yet published. 
	 * So, other pieces of the system that hold onto an old connection need a mechanism for learning when
	 * a new connection is opening.  
	 * 
	 * This method is called when old subsystems that have connections should learn about the other
	 * connections.  
	 */
	// TODO: is there ever a case where an existing connection already exists and could be re-used? 
	// if so, then the argument here might be a boolean indicating if the connection had already been opened, or if it is 
	// new. 
	public void connectionOpened(ConnectionManager openedConnection);

	/** Sometimes a new attempt to reopen a session will not be accepted by the server, so the old connection will be 
	 * kept usable, yet still the system will have listeners registered for the new connection.  This method is  
	 * called when that other connection is discarded.  Note that the connectionOpened method may not have been 
	 * called on a subsystem before this close method is called.
	 */
	public void connectionClosing(ConnectionManager closingConnection);


}
