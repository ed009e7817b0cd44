/*
 * One operation turns a metadata Root and a LogicalServer into a String, possibly failing with
 * MdException or RemoteException.
 */
package com.ralnoro.workspace;

import com.ralnoro.metadata.remote.LogicalServer;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.Root;

import java.rmi.RemoteException;

public interface CodeGenerationService
{
	public String generateCode(Root metadataRoot, LogicalServer server)
	  throws MdException,	RemoteException;
}
