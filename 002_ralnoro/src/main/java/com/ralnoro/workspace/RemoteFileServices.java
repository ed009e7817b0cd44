package com.ralnoro.workspace;

import com.ralnoro.metadata.remote.Directory;
import com.ralnoro.metadata.remote.File;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.ServerContext;

import java.rmi.RemoteException;

/**
 * Defines methods to read from and write to a File on a remote server.
 */
public interface RemoteFileServices {

	/**
	 * This method is used to read the contents of the file referenced by thisFile
	 * into a String object.
	 * @param context includes the connection information for the target server
	 * @param directory the directory containing the file
	 * @param thisFile the file to read.
	 * @return the contents of the file
	 * @throws MdException mdexception
	 * @throws RemoteException remote exception
	*/
	String readFile( ServerContext context, Directory directory, File thisFile )
	throws MdException, RemoteException;
	

	/**
	 * This method is used to write contents to the file passed in.
	 * @param value  The String to write to the file
	 * @param context includes the connection information for the target server
	 * @param directory the directory containing the file
	 * @param thisFile the File object to write to
	 * @return true if the write succeeded
	 * @throws MdException mdexception
	 * @throws RemoteException remote exception
	 */
	boolean writeFile( String value, ServerContext context, Directory directory, File thisFile )
	throws MdException, RemoteException;

}
