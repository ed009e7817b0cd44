/*
 * Builds tree nodes for browsing metadata folders, and saves, deletes and reads task documents.
 * Most methods reach the authentication server through the current remote session's user context.
 * getBIPRoot creates a synthetic root whose children are the user's home folder followed by the
 * root's SAS folders, and getBIPTreeObjects expands one folder given by absolute path. In every
 * node path, each "/" is replaced by "~ps~". Folder and StoredProcess items become plain nodes,
 * while CommonTaskModel and CommonTaskTemplate items become CTM nodes carrying their document
 * content as a string; items of any other type are left out.
 */
package com.ralnoro.ep.sascoder.bip;

import com.ralnoro.ep.sascoder.rest.representations.CTMMetadataTreeObject;
import com.ralnoro.ep.sascoder.rest.representations.MetadataTreeObject;
import com.ralnoro.ep.sascoder.service.WorkspaceService;
import com.ralnoro.ep.sascoder.session.RemoteSession;
import com.ralnoro.ep.sascoder.session.SessionManager;
import com.ralnoro.ep.sascoder.utilities.NLSUtils;
import com.ralnoro.ep.sascoder.utilities.Util;
import com.ralnoro.iom.SAS.IWorkspace;
import com.ralnoro.publicobjects.reportdocument.ReportDocumentInterface;
import com.ralnoro.services.information.ServerInterface;
import com.ralnoro.services.information.UserFolderType;
import com.ralnoro.services.information.metadata.Folder;
import com.ralnoro.services.information.metadata.FolderInterface;
import com.ralnoro.services.information.metadata.MetadataInterface;
import com.ralnoro.services.information.metadata.PathUrl;
import com.ralnoro.services.information.metadata.RootFolderInterface;
import com.ralnoro.services.information.metadata.SASLibraryInterface;
import com.ralnoro.services.information.publicobject.PublicObjectContainerInterface;
import com.ralnoro.services.user.UserContextInterface;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

public class BIPTreeService {
    /**
     * save maps SAVE_CTM to a new CommonTaskModel item and SAVE_CTK to a new CommonTaskTemplate
     * item.
     */
    public static final int SAVE_CTM = 1;
    public static final int SAVE_CTK = 2;
    /**
     * Only setWorkspaceService and getWorkspaceService read or write this field.
     */
    WorkspaceService workspaceService;
    private static final Logger _logger = Logger.getLogger(BIPTreeService.class);

    /**
     * Looks up the HOMEFOLDER-type home folder on the authentication server and returns its
     * subfolders as metadata objects.
     */
    public List getBIPTreeObjectsOld( String metadataId ) throws Exception {
        RemoteSession rs = com.ralnoro.ep.sascoder.utilities.Util.getCurrentSession();
        UserContextInterface user = rs.DirectoryService.getUserContext();
        rs.DirectoryService.getLocale();
        ServerInterface server = user.getAuthServer();
        FolderInterface homeFolder = server.getHomeFolder( null, UserFolderType.HOMEFOLDER, null, false );
        homeFolder.getItems();

        List<MetadataInterface> folders = homeFolder.getSubfolders();

        return folders;
    }

    /**
     * Takes the user context as an argument instead of reading the current session. Returns null
     * when the server has no root folder.
     */
    public List getBIPRoot( UserContextInterface user ) throws Exception {
        ServerInterface server = user.getAuthServer();
        RootFolderInterface rootFolder = server.getRootFolder();
        List folders = null;
        if ( rootFolder != null ) {
            folders = rootFolder.getSASFolders();
        }

        return folders;
    }

    /**
     * The returned root lists the home folder first, then each Folder, StoredProcess,
     * CommonTaskModel or CommonTaskTemplate from the root's SAS folders, in server order.
     */
    public MetadataTreeObject getBIPRoot() throws Exception {
        RemoteSession rs = com.ralnoro.ep.sascoder.utilities.Util.getCurrentSession();
        Locale locale = rs.DirectoryService.getLocale();
        UserContextInterface user = rs.DirectoryService.getUserContext();
        ServerInterface server = user.getAuthServer();
        // get root folder
        RootFolderInterface rootFolder = server.getRootFolder();
        List folders = null;
        if ( rootFolder != null ) {
            folders = rootFolder.getSASFolders();
        }

        // get home folder
        FolderInterface homeFolder = server.getHomeFolder( null, null, null, true );

        // build objects
        MetadataTreeObject rootNode = new MetadataTreeObject();
        // The display name comes from the SASFoldersTitle.txt entry of the locale's resource
        // bundle, so the root title follows the session locale.
        rootNode.setName( NLSUtils.getResourceBundle( null, locale ).getString( "SASFoldersTitle.txt" ) );
        // "_root_" serves as both id and path because this node has no metadata object behind it.
        rootNode.setId( "_root_" );
        rootNode.setPath( "_root_" );
        rootNode.setType( "root" );

        String mungePath = null;

        List<MetadataTreeObject> nodes = new ArrayList<MetadataTreeObject>();
        MetadataTreeObject home = new MetadataTreeObject();
        home.setName( homeFolder.getName() );
        home.setId( homeFolder.getReposId() );
        home.setMetdataId( homeFolder.getReposId() );
        // Example: "/Shared Data/Reports" becomes "~ps~Shared Data~ps~Reports".
        home.setPath( homeFolder.getPathUrl().getAbsolutePath().replace( "/", "~ps~" ));
        home.setType( homeFolder.getType());
        nodes.add(home);

        Iterator i = folders.iterator();
        while (i.hasNext()) {
            MetadataInterface f = (MetadataInterface) i.next();
            // Type names are compared ignoring case.
            if ( f.getType().equalsIgnoreCase("Folder") || f.getType().equalsIgnoreCase( "StoredProcess" ) ) {
                MetadataTreeObject childNode = new MetadataTreeObject();
                childNode.setName( f.getName() );
                childNode.setMetdataId( f.getReposId() );
                childNode.setId( f.getReposId() );
                mungePath = f.getPathUrl().getAbsolutePath().replace( "/", "~ps~" );
                childNode.setPath( mungePath );
                childNode.setType( f.getType() );
                nodes.add( childNode );
            } else if (f.getType().equalsIgnoreCase("CommonTaskModel") || f.getType().equalsIgnoreCase("CommonTaskTemplate" )){
                CTMMetadataTreeObject childNode = new CTMMetadataTreeObject();
                childNode.setName( f.getName() );
                childNode.setMetdataId( f.getReposId() );
                childNode.setId( f.getReposId() );
                mungePath = f.getPathUrl().getAbsolutePath().replace( "/", "~ps~" );
                childNode.setPath( mungePath );
                childNode.setType( f.getType() );
                // Items of these two types are cast to ReportDocumentInterface. Their bytes are
                // decoded with the platform default charset, and unlike getBIPTreeObjects, any
                // failure here propagates out of the method.
                ReportDocumentInterface rdi = (ReportDocumentInterface) f;
                childNode.setCtmPayload( new String(rdi.getDocumentContent()));
                nodes.add( childNode );
            }
        }
        rootNode.setChildren( nodes );

        return rootNode;
    }

    /**
     * path is parsed by PathUrl.newPathUrlFromAbsolutePath. Child nodes also carry description,
     * location, dates and keywords, which getBIPRoot does not set.
     */
    public MetadataTreeObject getBIPTreeObjects( String path ) throws Exception {
        RemoteSession rs = com.ralnoro.ep.sascoder.utilities.Util.getCurrentSession();
        UserContextInterface user = rs.DirectoryService.getUserContext();
        ServerInterface server = user.getAuthServer();
        PathUrl metadataPath = PathUrl.newPathUrlFromAbsolutePath( server, path );
        MetadataInterface folder = server.getObjectByPath( metadataPath );

        /*
         * Uses the PublicObjectContainerInterface, which provides
         * the getChildren method.
         */
        String mungePath = null;
        // This stays null, not an empty list, when the object is not a
        // PublicObjectContainerInterface, so the returned node then has null children.
        List<MetadataTreeObject> nodes = null;
        if ( folder instanceof PublicObjectContainerInterface ) {
            nodes = new ArrayList<>();
            List children = ((PublicObjectContainerInterface) folder).getChildren();
            Iterator i = children.iterator();

            while( i.hasNext()) {
                MetadataInterface metaObj = (MetadataInterface) i.next();
                if ( metaObj.getType().equalsIgnoreCase( "Folder" ) || metaObj.getType().equalsIgnoreCase( "StoredProcess" ) ) {
                    MetadataTreeObject childNode = new MetadataTreeObject();
                    childNode.setName( metaObj.getName() );
                    childNode.setMetdataId( metaObj.getReposId() );
                    childNode.setId( metaObj.getReposId() );
                    childNode.setType( metaObj.getType() );
                    childNode.setDescription( metaObj.getDescription() );
                    // The location comes from the child's getPath, given the parent folder's name.
                    childNode.setLocation( metaObj.getPath( folder.getName() ));
                    childNode.setCreated( metaObj.getCreateDate().toString() );
                    childNode.setModified( metaObj.getModifyDate().toString() );
                    childNode.setKeywords( metaObj.getKeywords() );
                    mungePath = metaObj.getPathUrl().getAbsolutePath().replace( "/", "~ps~" );
                    childNode.setPath( mungePath );
                    nodes.add( childNode );
                } else if (metaObj.getType().equalsIgnoreCase("CommonTaskModel") || metaObj.getType().equalsIgnoreCase("CommonTaskTemplate" )){
                    CTMMetadataTreeObject childNode = new CTMMetadataTreeObject();
                    childNode.setName( metaObj.getName() );
                    childNode.setMetdataId( metaObj.getReposId() );
                    childNode.setId( metaObj.getReposId() );
                    childNode.setType( metaObj.getType() );
                    childNode.setDescription( metaObj.getDescription() );
                    childNode.setLocation( metaObj.getPath( folder.getName() ));
                    childNode.setCreated( metaObj.getCreateDate().toString() );
                    childNode.setModified( metaObj.getModifyDate().toString() );
                    childNode.setKeywords( metaObj.getKeywords() );
                    // If reading the payload fails, the error is logged at debug level and the
                    // node is still added, just without a payload.
                    try {
                        ReportDocumentInterface rdi = (ReportDocumentInterface) metaObj;
                        byte[] bytes = rdi.getDocumentContent();
                        childNode.setCtmPayload( new String(bytes));
                    } catch ( Exception e ) {
                        _logger.debug("Unable to setup CTM payload.", e );

                    }
                    mungePath = metaObj.getPathUrl().getAbsolutePath().replace( "/", "~ps~" );
                    childNode.setPath( mungePath );
                    nodes.add( childNode );
                }
            }
        }

        // The returned node describes the requested object itself and holds the children gathered
        // above.
        MetadataTreeObject node = new MetadataTreeObject();
        node.setId( folder.getReposId() );
        node.setMetdataId( folder.getReposId() );
        node.setName( folder.getName() );
        mungePath = folder.getPathUrl().getAbsolutePath().replace( "/", "~ps~" );
        node.setPath( mungePath );
        node.setChildren( nodes );
        node.setType( folder.getType());

        return node;
    }

    /**
     * Casts the object at path to Folder and returns its raw children, not tree objects.
     */
    public List getBIPTreeObjects( UserContextInterface user, String path ) throws Exception {
        ServerInterface server = user.getAuthServer();
        PathUrl metadataPath = PathUrl.newPathUrlFromAbsolutePath( server, path );
        Folder folder = (Folder) server.getObjectByPath( metadataPath );

        return folder.getChildren();
    }

    /**
     * Assigns the library found at path in the workspace of the session identified by uuid. Any
     * object that is not a SASLibraryInterface raises an exception. The library's libref map
     * supplies the Name, Engine, Path and Options values for AssignLibref, and the generated
     * libname statement is printed to standard output.
     */
    public void assignLibref( String path, String uuid ) throws Exception {
        RemoteSession rs = com.ralnoro.ep.sascoder.utilities.Util.getCurrentSession();
        UserContextInterface user = rs.DirectoryService.getUserContext();
        ServerInterface server = user.getAuthServer();
        PathUrl metadataPath = PathUrl.newPathUrlFromAbsolutePath( server, path );
        MetadataInterface obj = server.getObjectByPath( metadataPath );
        IWorkspace ws = null;

        if ( obj instanceof SASLibraryInterface ) {
            SASLibraryInterface lib = (SASLibraryInterface) obj;
            Map assMap = lib.generateLibrefMap( null,
                    true,
                    true,
                    false,
                    null );
            String libnameStmt = lib.generateLibref();
            System.out.println( "*****************************************" );
            System.out.println( libnameStmt );
            System.out.println( "*****************************************" );
            System.out.println( "now what?" );
            assMap.keySet();
            // The session is looked up by uuid through the SessionManager singleton, which is
            // separate from the current session used to resolve the path.
            ws = SessionManager.getSessionManager().getSession( uuid).connectReservedEx();
            try {
                // Assignment failures are logged at debug level and rethrown unchanged.
                ws.DataService().AssignLibref( (String)assMap.get("Name"), (String)assMap.get("Engine"), (String)assMap.get("Path"),(String)assMap.get("Options"));
            } catch ( Exception e ) {
                _logger.debug( "Unable to assign libref.", e );
                throw e;
            }
        } else {
            throw new Exception( "Error assigning library." );
        }
    }

    /**
     * Creates a new item named name in the folder at destinationPath, writes payload as its
     * content, then reads it back by its own path and prints the stored content.
     */
    public void save( String destinationPath, String name, int saveType, String payload, HttpServletRequest nativeRequest ) throws Exception {
        RemoteSession rs = com.ralnoro.ep.sascoder.utilities.Util.getCurrentSession();
        UserContextInterface user = rs.DirectoryService.getUserContext();
        ServerInterface server = user.getAuthServer();
        PathUrl metadataPath = PathUrl.newPathUrlFromAbsolutePath( server, destinationPath );
        FolderInterface folder = (FolderInterface) server.getObjectByPath( metadataPath );
        ReportDocumentInterface targetObject = null;

        if ( saveType == BIPTreeService.SAVE_CTM ) {
            targetObject = (ReportDocumentInterface) folder.addNewItem( name, "CommonTaskModel" );
        } else if ( saveType == BIPTreeService.SAVE_CTK ) {
            targetObject = (ReportDocumentInterface) folder.addNewItem( name, "CommonTaskTemplate" );
        }
        targetObject.update();
        String encoding = nativeRequest.getParameter( "encoding" );
        // If the request has no encoding parameter, UTF-8 is used. An unsupported encoding name
        // makes getBytes throw UnsupportedEncodingException.
        if ( encoding == null ) {
            encoding = "UTF-8";
        }

        // getBytes uses the "encoding" value read above.
        targetObject.setDocumentContent( payload.getBytes( encoding ) );

        PathUrl purl = targetObject.getPathUrl();
        // The read-back decodes with the platform default charset, not the request encoding, and
        // the result is only printed.
        ReportDocumentInterface confirm = (ReportDocumentInterface) server.getObjectByPath( purl );
        byte[] barray = confirm.getDocumentContent();
        String savedContent = new String( barray );
        System.out.println( "task--> \n" + savedContent );
    }

    /**
     * Any object at path that implements ReportDocumentInterface is deleted, whatever its type.
     */
    public void deleteCTM( String path ) throws Exception {
        RemoteSession rs = com.ralnoro.ep.sascoder.utilities.Util.getCurrentSession();
        UserContextInterface user = rs.DirectoryService.getUserContext();
        ServerInterface server = user.getAuthServer();
        PathUrl metadataPath = PathUrl.newPathUrlFromAbsolutePath( server, path );

        // A missing object or a wrong type is logged and rethrown to the caller.
        try {
            ReportDocumentInterface ctmObj = (ReportDocumentInterface) server.getObjectByPath( metadataPath );
            ctmObj.delete();
        } catch ( Exception e ) {
            _logger.debug( "Unable to delete CTM.", e );
            throw e;
        }
    }

    public WorkspaceService getWorkspaceService() {
        return workspaceService;
    }

    public void setWorkspaceService(WorkspaceService workspaceService) {
        this.workspaceService = workspaceService;
    }
}
