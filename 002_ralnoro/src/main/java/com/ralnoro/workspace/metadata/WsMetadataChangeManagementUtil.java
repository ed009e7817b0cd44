/*
 * Looks up an owner's name for an object id, reading it first as a Person and, if that request
 * throws, as an Identity. Both objects are built with the same id, and a one-element XML query is
 * sent for the chosen one. An MdException on the Identity query becomes an
 * IllegalArgumentException. A RemoteException is reported through Workspace and gives null.
 */
package com.ralnoro.workspace.metadata;

import com.ralnoro.metadata.remote.CMetadata;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.workspace.Workspace;

import java.rmi.RemoteException;

public class WsMetadataChangeManagementUtil {
  private WsMetadataChangeManagementUtil() {
  }

  /**
   * Looks up the name of the owner, first as a Person and then as an Identity.
   * @param objFQID String
   * @return String
   */
  public static String getNameOfOwnerFor(String objFQID) {
    try {
      CMetadata oPerson, oIdentity;
      StringBuffer sbXML;

      oPerson = Workspace.getMdFactory().createComplexMetadataObjectServerStoreOnly("none", "Person", objFQID);
      oIdentity = Workspace.getMdFactory().createComplexMetadataObjectServerStoreOnly("none", "Identity", objFQID);

      sbXML = new StringBuffer();
      // The query names the object by its metadata type and FQID and leaves Name empty.
      sbXML.append("<");
      sbXML.append(oPerson.getCMetadataType());
      sbXML.append(" Id=\"");
      sbXML.append(oPerson.getFQID());
      sbXML.append("\" Name=\"\" />");

      try {
        Workspace.getMdFactory().getOMIUtil().getMetadataObjects(Workspace.getMdFactory().getStore(), sbXML.toString(), "", 256);
      }
      catch (Exception eMeta) {
        eMeta.printStackTrace();
        sbXML = new StringBuffer();
        sbXML.append("<");
        sbXML.append(oIdentity.getCMetadataType());
        sbXML.append(" Id=\"");
        sbXML.append(oIdentity.getFQID());
        sbXML.append("\" Name=\"\" />");

        try {
          Workspace.getMdFactory().getOMIUtil().getMetadataObjects(Workspace.getMdFactory().getStore(), sbXML.toString(), "", 256);
        }
        catch (MdException meta) {
          throw new IllegalArgumentException("no owner found for " + objFQID);
        }
        // This is reached only after the Identity query succeeds.
        return oIdentity.getName();
      }
      return oPerson.getName();
    }
    catch (RemoteException ex) {
      Workspace.handleRemoteException(ex);
      return null;
    }
  }
}
