// Stand-in for the query helper of the maker's metadata factory (MdFactory.getOMIUtil()). No
// metadata server is reached: queries find nothing, and requests that need the server fail.
package com.ralnoro.metadata.remote;

import java.io.StringReader;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

public class MdOMIUtil {

    public List getRepositories() throws MdException, RemoteException {
        return new ArrayList();
    }

    public CMetadata getFoundationRepository() throws MdException, RemoteException {
        return null;
    }

    public List getMetadataObjectsSubset(Object store, String sReposID, String sType, int nFlags, String sOptions) throws MdException, RemoteException {
        return new ArrayList();
    }

    public List getMetadataObjectsSubset(Object store, String sReposID, String sType, int nFlags, String sOptions, boolean bFlag) throws MdException, RemoteException {
        return new ArrayList();
    }

    public List getMetadataObjects(Object store, String sXML, String sOptions, int nFlags) throws MdException, RemoteException {
        return new ArrayList();
    }

    /** Objects of a type in a repository; none are known here. */
    public List getMetadataObjects(String sReposID, String sType, int nFlags) throws MdException, RemoteException {
        return new ArrayList();
    }

    /** The responsible party of the person in the role; making one needs the server. */
    public ResponsibleParty getResponsibleParty(MdObjectStore store, String sPerson, String sRole) throws MdException, RemoteException {
        throw new MdException("No metadata server to make the responsible party " + sRole + " for " + sPerson + ".");
    }

    /** Values of the attributes of one object; the object is not found. */
    public List getMetadataSimple(String sType, String sID, List lAttributes) throws MdException, RemoteException {
        throw new MdException("Object " + sType + "/" + sID + " not found.");
    }

    /** The object with its associations filled in; nothing more is known of it here. */
    public CMetadata getMetadataAllDepths(CMetadata oMetadata, Object oStore, Object lAssociations, String sTemplate, int nFlags) throws MdException, RemoteException {
        return oMetadata;
    }

    public CMetadata getMetadataAllDepths(CMetadata oMetadata, Object oStore, Object lAssociations, String sTemplate, int nFlags, boolean bFlag) throws MdException, RemoteException {
        return oMetadata;
    }

    /** Reads an object of the type and ID into the store with the template's associations. */
    public CMetadata getMetadataAllDepths(MdObjectStore store, String sType, String sID, Object lAssociations, Object oOptions, String sTemplate, int nFlags) throws MdException, RemoteException {
        return store.getObject(sID);
    }

    public Document getMetadata(String sInXML, int nFlags) throws MdException, RemoteException {
        throw MdFactory.noServer();
    }

    public Document DoRequest(String sInXML) throws MdException, RemoteException {
        throw MdFactory.noServer();
    }

    public Document DoRequest(String sInXML, boolean bFlag) throws MdException, RemoteException {
        throw MdFactory.noServer();
    }

    /** Applies the XML (objects to add or change) to the repository. */
    public void ApplyXML(String sXML, String sReposID) throws MdException, RemoteException {
        throw MdFactory.noServer();
    }

    /**
     * The folder's path: the names of the folders from the top one down, each after a "/"; with
     * types, each name is followed by its public type in parentheses, e.g. /Shared Data(Folder).
     */
    public String getObjectPath(MdObjectStore store, Tree oTree, boolean bWithTypes) throws MdException, RemoteException {
        String sPath = "";
        for (Tree oFolder = oTree; oFolder != null; oFolder = oFolder.getParentTree())
            sPath = "/" + oFolder.getName() + (bWithTypes ? "(" + oFolder.getPublicType() + ")" : "") + sPath;
        return sPath;
    }

    /** The text with the XML special characters replaced by entities. */
    public String cleanStringForXML(String s) {
        if (s == null)
            return null;
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&apos;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /** Number of objects of the type in the repository that match the options; none here. */
    public int doesObjectExist(String sReposID, String sType, String sOptions) throws MdException, RemoteException {
        return 0;
    }

    /** Parses the XML document at the URL; a document that does not parse is an MdException. */
    public Document parseXML(java.net.URL url) throws MdException, java.io.IOException {
        try (java.io.InputStream in = url.openStream()) {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
        } catch (org.xml.sax.SAXException | javax.xml.parsers.ParserConfigurationException e) {
            throw new MdException(url + ": " + e.getMessage());
        }
    }

    /** Parses the XML text; null when it is not well-formed. */
    public Document parseXML(String sXML) {
        try {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(sXML)));
        } catch (Exception e) {
            return null;
        }
    }
}
