// Stand-in for com.ralnoro.publicobjects.reportdocument.ReportDocumentInterface of the maker's library (a document stored
// in the metadata server's folders), with only the members this project calls.
package com.ralnoro.publicobjects.reportdocument;

import com.ralnoro.services.ServiceException;
import com.ralnoro.services.information.metadata.MetadataInterface;
import java.rmi.RemoteException;

public interface ReportDocumentInterface extends MetadataInterface {
    byte[] getDocumentContent() throws ServiceException, RemoteException;

    void setDocumentContent(byte[] a0) throws ServiceException, RemoteException;

    void delete() throws ServiceException, RemoteException;
}
