package com.ralnoro.ep.sascoder.directory;

import com.ralnoro.ep.sascoder.utilities.rmp.Remoting;

import java.util.EventObject;

public class CredentialsRequiredEventArgs extends EventObject
	{

	/**
	 * Constructor for CredentialsRequiredEventArgs
	 * 
	 * @param name name of the Application server
	 * @param userid user id for the server
	 * @param password password for the server
	 */
	public CredentialsRequiredEventArgs (String name, String userid, String password)
		{
		// EventObject rejects a null source, so a fresh empty string stands in as the source;
		// listeners should read the public fields, not getSource().
		super(new String());

		this.Name = name;
		this.Userid = userid;
		this.Password = password;
		this.Canceled = false;
		}

	@Remoting(Remoting.Level.TRANSFER)
	public String Name;
	@Remoting(Remoting.Level.TRANSFER)
	public String Userid;
	@Remoting(Remoting.Level.TRANSFER)
	public String Password;

	/**
	 * Listeners set this to true to signal that the user declined to supply credentials.
	 */
	@Remoting(Remoting.Level.TRANSFER)
	public boolean Canceled;
	}
