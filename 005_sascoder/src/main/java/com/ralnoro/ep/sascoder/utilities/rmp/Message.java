/*
 * Envelope for remoting traffic; each of its four fields is marked for transfer. It holds a type,
 * sender, optional reason and a payload of any object.
 */
package com.ralnoro.ep.sascoder.utilities.rmp;

@Remoting(Remoting.Level.TRANSFER)
public class Message
{
	public Message(MessageType type)
	{
		this.MessageType_2 = type;
	}
	
	/**
	 * Always sets the type to Event, whatever the field held before.
	 */
	public Message(String sender, Object payload)
	{
		MessageType type = this.MessageType_2;
		this.MessageType_2 = MessageType.Event;
		this.Sender = sender;
		this.Payload = payload;
	}
	
	public Message(MessageType type, String sender, Object payload, String reason)
	{
		this.MessageType_2 = type;
		this.Sender = sender;
		this.Payload = payload;
		this.Reason = reason;
	}
	
	@Remoting(Remoting.Level.TRANSFER)
	public MessageType MessageType_2;
	@Remoting(Remoting.Level.TRANSFER)
	public String Sender;
	@Remoting(Remoting.Level.TRANSFER)
	public String Reason;
	@Remoting(Remoting.Level.TRANSFER)
	public Object Payload;
}
