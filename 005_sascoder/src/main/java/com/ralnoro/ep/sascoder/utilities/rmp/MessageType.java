/*
 * Kinds of remoting message, sent as the constant name by Encoder.
 */
package com.ralnoro.ep.sascoder.utilities.rmp;

@Remoting(Remoting.Level.CREATE)
public enum MessageType
{
	Close, Error, Expiration, Event, Session, System, User
}
