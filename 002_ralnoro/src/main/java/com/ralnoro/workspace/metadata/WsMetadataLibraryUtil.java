/*
 * Returns the database schema a SAS library uses, taken from the first entry of the library's
 * using packages.
 */
package com.ralnoro.workspace.metadata;

import com.ralnoro.metadata.remote.DatabaseSchema;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.SASLibrary;
import com.ralnoro.workspace.MessageUtil;
import com.ralnoro.workspace.Workspace;

import java.rmi.RemoteException;
import java.util.List;

public class WsMetadataLibraryUtil {

  public static DatabaseSchema getSchemaForLibrary(SASLibrary library) {
    if (library == null) {
      return null;
    }
    List schemaList = null;
    try {
      schemaList = library.getUsingPackages();
    }
    catch (MdException ex) {
      MessageUtil.displayMessage(ex.getLocalizedMessage());
    }
    catch (RemoteException ex) {
      Workspace.handleRemoteException(ex);
    }
    // Null results come from a null library, a failed lookup, an empty list, or a first entry that
    // is not a DatabaseSchema. Later entries are never examined.
    if (schemaList == null || schemaList.size() <= 0 || schemaList.get(0) instanceof DatabaseSchema == false) {
      return null;
    }
    else {
      return (DatabaseSchema) schemaList.get(0);
    }
  } //getSchemaForLibrary()

}
