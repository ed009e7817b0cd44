/*
 * Listener contract with one callback that receives a CredentialsRequiredEventArgs holding the
 * server name, user id, password and cancel flag.
 */
package com.ralnoro.ep.sascoder.directory;

import java.util.EventListener;

public interface CredentialsRequiredEventListener extends EventListener
	{
	public void OnCredentialsRequired (CredentialsRequiredEventArgs args);
	}
