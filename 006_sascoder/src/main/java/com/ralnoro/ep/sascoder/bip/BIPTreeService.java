/*
 * Builds client-side tree nodes from a metadata server's folder hierarchy, and creates, reads and
 * deletes the task documents stored in it. Each method without a user parameter gets the server
 * from the current session's user context through Util.getCurrentSession. Path-taking methods then
 * resolve a slash-separated absolute path into a metadata object with
 * PathUrl.newPathUrlFromAbsolutePath, using the path as given with no "~ps~" decoding here. Folder
 * contents become MetadataTreeObject nodes, and CommonTaskModel and CommonTaskTemplate items
 * become CTMMetadataTreeObject nodes that also carry the document bytes as a string. Node paths
 * have every "/" replaced by "~ps~" so they can travel as a URL parameter.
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

import javax.servlet.http.HttpServletRequest;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class BIPTreeService {
    private static final Logger _logger = LogManager.getLogger(BIPTreeService.class);

    /**
     * Values for the saveType argument of save: 1 adds a CommonTaskModel item and 2 adds a
     * CommonTaskTemplate item.
     */
    public static final int SAVE_CTM = 1;
    public static final int SAVE_CTK = 2;

    /**
     * Set through setWorkspaceService and returned by getWorkspaceService; no other method in this
     * class reads it.
     */
    WorkspaceService workspaceService;

    /**
     * The metadataId argument is not read. The result is the raw subfolder list of the current
     * user's home folder, fetched with UserFolderType.HOMEFOLDER, rather than tree nodes.
     */
    public List getBIPTreeObjectsOld(String metadataId) throws Exception {
        RemoteSession              rs           = Util.getCurrentSession();
        UserContextInterface       user         = rs.DirectoryService.getUserContext();
        rs.DirectoryService.getLocale();
        ServerInterface            server       = user.getAuthServer();
        FolderInterface            homeFolder   = server.getHomeFolder(null, UserFolderType.HOMEFOLDER, null, false);
        homeFolder.getItems();
        return homeFolder.getSubfolders();
    }

    /**
     * Returns the root folder's SAS folders for the given user, or null when the server has no
     * root folder, so callers must treat null separately from an empty list.
     */
    public List getBIPRoot(UserContextInterface user) throws Exception {


        ServerInterface            server       = user.getAuthServer();
        RootFolderInterface        rootFolder   = server.getRootFolder();
        List   folders      = null;

        if(rootFolder != null)
        {
        	folders = rootFolder.getSASFolders();
        }
        
        return folders;
    }
    
    /**
     * Builds a synthetic root node whose id and path are both "_root_" and whose name is the
     * localized SASFoldersTitle.txt string. Its children are the current user's home folder first,
     * then the top-level items of the four handled types in iterator order. If the server has no
     * root folder, the home node is the only child. Unlike the path-based getBIPTreeObjects, these
     * nodes carry no description, dates, location or keywords.
     */
    public MetadataTreeObject getBIPRoot() throws Exception {
        RemoteSession              rs           = Util.getCurrentSession();
        Locale                     locale       = rs.DirectoryService.getLocale();
        UserContextInterface       user         = rs.DirectoryService.getUserContext();
        ServerInterface            server       = user.getAuthServer();
        RootFolderInterface        rootFolder   = server.getRootFolder();
        List   folders      = null;

        if(rootFolder != null)
        {
        	folders = rootFolder.getSASFolders();
        }
      
        FolderInterface            homeFolder   = server.getHomeFolder(null, null, null, true);
        //need to add a user home node
        MetadataTreeObject rootNode = new MetadataTreeObject();
        rootNode.setName(NLSUtils.getResourceBundle(null, locale).getString("SASFoldersTitle.txt"));
        rootNode.setId("_root_");
        rootNode.setPath("_root_");
        rootNode.setType("root");
        String mungePath = null;
        List<MetadataTreeObject> nodes = new ArrayList<MetadataTreeObject>();
        
        //add in home folder.
        MetadataTreeObject home = new MetadataTreeObject();
        home.setName(homeFolder.getName());
        home.setId(homeFolder.getReposId());
        home.setMetdataId(homeFolder.getReposId());
        // munge the path so that it can sent via url parameter.
        home.setPath(homeFolder.getPathUrl().getAbsolutePath().replace("/", "~ps~"));
        home.setType(homeFolder.getType());
        
        nodes.add(home);
        
        if(folders != null) {
        Iterator i                = folders.iterator();
        
        while(i.hasNext()) {
        	MetadataInterface f = (MetadataInterface) i.next();
        	// Type names are compared case-insensitively, so "folder" also matches. Items of any
        	// other type are dropped from the tree.
        	if(f.getType().equalsIgnoreCase("Folder") || f.getType().equalsIgnoreCase("StoredProcess") ) {
        		MetadataTreeObject childNode = new MetadataTreeObject();
    	        childNode.setName(f.getName());
    	        childNode.setMetdataId(f.getReposId());
    	        childNode.setId(f.getReposId());
    	        // munge the path so that it can sent via url parameter.
    	        mungePath = f.getPathUrl().getAbsolutePath().replace("/", "~ps~");
    	        childNode.setPath(mungePath);
                childNode.setType(f.getType());
        		nodes.add(childNode);
        	}
        	else if(f.getType().equalsIgnoreCase("CommonTaskModel") || f.getType().equalsIgnoreCase("CommonTaskTemplate") ) {
        		CTMMetadataTreeObject childNode = new CTMMetadataTreeObject();
    	        childNode.setName(f.getName());
    	        childNode.setMetdataId(f.getReposId());
    	        childNode.setId(f.getReposId());
    	        // munge the path so that it can sent via url parameter.
    	        mungePath = f.getPathUrl().getAbsolutePath().replace("/", "~ps~");
    	        childNode.setPath(mungePath);    		
                childNode.setType(f.getType());
                
                // Here the cast and the content read are not guarded, so a task item that cannot
                // supply its document makes the whole call fail. The bytes are decoded with the
                // platform default charset.
                ReportDocumentInterface rdi = (ReportDocumentInterface)f;
                childNode.setCtmPayload(new String(rdi.getDocumentContent()));
    	        nodes.add(childNode);
        	}
        }
        }
        
        rootNode.setChildren(nodes);        
        return rootNode;
    }

    
    /**
     * Resolves the path and, when the object is a container, lists its children with the same type
     * filter as getBIPRoot, adding description, location, creation and modification dates, and
     * keywords. If the object is not a container, the returned node has null children, which
     * differs from the empty list returned for an empty container. The returned node describes the
     * resolved object itself, with only id, name, path and type set.
     */
    public MetadataTreeObject getBIPTreeObjects(String path) throws Exception {
        RemoteSession              rs           = Util.getCurrentSession();
        UserContextInterface       user         = rs.DirectoryService.getUserContext();
        ServerInterface            server       = user.getAuthServer();
        PathUrl                   metadataPath = PathUrl.newPathUrlFromAbsolutePath(server, path);

        MetadataInterface folder     = server.getObjectByPath(metadataPath);

        String mungePath = null;
        List<MetadataTreeObject> nodes     = null;

        if(folder instanceof PublicObjectContainerInterface) {
        	nodes = new ArrayList<MetadataTreeObject>();	
            PublicObjectContainerInterface container = (PublicObjectContainerInterface)folder;
            
            List children = container.getChildren();
            Iterator i                = children.iterator();
            while(i.hasNext()) {
            	MetadataInterface metaObj = (MetadataInterface) i.next();

            	if(metaObj.getType().equalsIgnoreCase("Folder") || metaObj.getType().equalsIgnoreCase("StoredProcess") ) {
            		MetadataTreeObject childNode = new MetadataTreeObject();
        	        childNode.setName(metaObj.getName());
        	        childNode.setMetdataId(metaObj.getReposId());
        	        childNode.setId(metaObj.getReposId());
                    childNode.setType(metaObj.getType());
                    childNode.setDescription(metaObj.getDescription());
                    // The location string comes from the child's getPath, given the name of the
                    // folder being listed.
                    childNode.setLocation(metaObj.getPath(folder.getName()));
                    childNode.setCreated(metaObj.getCreateDate().toString());
                    childNode.setModified(metaObj.getModifyDate().toString());
                    childNode.setKeywords(metaObj.getKeywords());                    
                    
        	        // munge the path so that it can sent via url parameter.
        	        mungePath = metaObj.getPathUrl().getAbsolutePath().replace("/", "~ps~");
        	        childNode.setPath(mungePath);
            		nodes.add(childNode);
            	}
            	else if(metaObj.getType().equalsIgnoreCase("CommonTaskModel") || metaObj.getType().equalsIgnoreCase("CommonTaskTemplate") ) {
            		CTMMetadataTreeObject childNode = new CTMMetadataTreeObject();
        	        childNode.setName(metaObj.getName());
        	        childNode.setMetdataId(metaObj.getReposId());
        	        childNode.setId(metaObj.getReposId());
                    childNode.setType(metaObj.getType());
                    childNode.setDescription(metaObj.getDescription());
                    childNode.setLocation(metaObj.getPath(folder.getName()));
                    childNode.setCreated(metaObj.getCreateDate().toString());
                    childNode.setModified(metaObj.getModifyDate().toString());
                    childNode.setKeywords(metaObj.getKeywords());
                    
                    // A failed cast or content read is logged at debug level only, and the node is
                    // still added without a payload, so one unreadable task does not fail the
                    // listing.
                    try {
                        ReportDocumentInterface rdi = (ReportDocumentInterface)metaObj;
                        
                        byte[] bytes =rdi.getDocumentContent();
                
                        childNode.setCtmPayload(new String(bytes));
                    }
                    catch(Exception e){
                        _logger.debug("Unable to setup CTM payload.", e);
                    }
        	        // munge the path so that it can sent via url parameter.
        	        mungePath = metaObj.getPathUrl().getAbsolutePath().replace("/", "~ps~");
        	        childNode.setPath(mungePath);
            		nodes.add(childNode);
            	}
            }
        }

        MetadataTreeObject node = new MetadataTreeObject();
        node.setId(folder.getReposId());
        node.setMetdataId(folder.getReposId());
        node.setName(folder.getName());
        // munge the path so that it can sent via url parameter.
        mungePath = folder.getPathUrl().getAbsolutePath().replace("/", "~ps~");
        node.setPath(mungePath);
        node.setChildren(nodes);
        node.setType(folder.getType());
        
        return node;
    }
    
    
    

    
    /**
     * Returns the raw child list rather than tree nodes, for an explicitly supplied user. The cast
     * requires the path to resolve to a Folder, so any other object type fails with a
     * ClassCastException.
     */
    public List getBIPTreeObjects(UserContextInterface user, String path) throws Exception {
        ServerInterface     server       = user.getAuthServer();
        PathUrl             metadataPath = PathUrl.newPathUrlFromAbsolutePath(server, path);
        Folder              folder       = (Folder) server.getObjectByPath(metadataPath);
        return folder.getChildren();
    }    
    
    
 
    /**
     * Looks up a SAS library by metadata path and assigns it as a libref in the workspace of the
     * session identified by uuid. The libref parameters come from the map built by
     * generateLibrefMap. Any object that is not a library ends in a generic "Error assigning
     * library." exception.
     */
    public void assignLibref(String path,String uuid) throws Exception {
        RemoteSession               rs           = Util.getCurrentSession();
        UserContextInterface        user         = rs.DirectoryService.getUserContext();
        ServerInterface             server       = user.getAuthServer();
        PathUrl                     metadataPath = PathUrl.newPathUrlFromAbsolutePath(server, path);

        MetadataInterface           obj          = server.getObjectByPath(metadataPath);
        IWorkspace                  ws           = null;

        if(obj instanceof SASLibraryInterface) {
            SASLibraryInterface   lib = (SASLibraryInterface)obj;
            Map assMap                = lib.generateLibrefMap(null, true, true, false, null );
            // The generated libname statement is only printed to standard output. The actual
            // assignment uses the map values below.
            String libnameStmt        = lib.generateLibref();
            System.out.println("*****************************************");
            System.out.println(libnameStmt);
            System.out.println("*****************************************");

            System.out.println("now what?");
            


            assMap.keySet();
            
            // Reserves a workspace connection from the session that SessionManager holds under the
            // given uuid.
            ws = SessionManager.getSessionManager().getSession(uuid).connectReservedEx();

            try {
            // The map values under the keys Name, Engine, Path and Options are cast to String and
            // passed in that order. A missing key is passed as null. A failure is logged at debug
            // level and then rethrown unchanged.
            ws.DataService().AssignLibref((String)assMap.get("Name"), (String)assMap.get("Engine"), (String)assMap.get("Path"), (String)assMap.get("Options"));
            }
            catch(Exception e) {
                _logger.debug("Unable to assign libref.", e);
                throw e;
            }

        }
        else {
            throw new Exception("Error assigning library.");
        }
        
    }




    /**
     * Creates a new item named name under destinationPath, which must resolve to a
     * FolderInterface, and stores payload as its document content. The item is updated before the
     * content is set. The request parameter "encoding" selects the charset used to turn payload
     * into bytes; an unknown charset name makes getBytes throw after the item already exists.
     * Afterwards the stored document is fetched again by its own path and printed to standard
     * output.
     */
    public void save(String                destinationPath,
                    String                name,
                    int                   saveType,
                    String                payload,
                    HttpServletRequest    nativeRequest) throws Exception {
        RemoteSession              rs       = Util.getCurrentSession();
        UserContextInterface       user     = rs.DirectoryService.getUserContext();
        ServerInterface            server   = user.getAuthServer();
        PathUrl                    metadataPath   = PathUrl.newPathUrlFromAbsolutePath(server, destinationPath);
        ReportDocumentInterface    targetObject   = null;
        FolderInterface            folder     = (FolderInterface)server.getObjectByPath(metadataPath);

        if(saveType == SAVE_CTM) {
            targetObject = (ReportDocumentInterface)folder.addNewItem(name, "CommonTaskModel");
        }
        else if(saveType == SAVE_CTK) {
            targetObject = (ReportDocumentInterface)folder.addNewItem(name, "CommonTaskTemplate");
        }
        
        targetObject.update();  //not entirely sure if this is necessary.
        // Get the encoding, set default if not found.
        String encoding = nativeRequest.getParameter("encoding");

        // The encoding parameter falls back to UTF-8 and is used when converting payload to bytes
        // below.
        if (encoding == null) {
            encoding = "UTF-8";
        }

        // Set the content
        targetObject.setDocumentContent(payload.getBytes(encoding));
        
        // The read-back decodes the stored bytes with the platform default charset rather than the
        // encoding used to write them. For non-ASCII payloads, the printed text can therefore
        // differ from what was sent, even though the stored bytes match.
        PathUrl               purl    = targetObject.getPathUrl();
        ReportDocumentInterface        confirm = (ReportDocumentInterface)server.getObjectByPath(purl);
        byte[] barray = confirm.getDocumentContent();
        String savedContent = new String(barray);
        System.out.println("task--> \n"+savedContent);
    }

    /**
     * Failures, including a path that is not a report document, are logged at debug level and
     * rethrown to the caller.
     */
    public void deleteCTM(String path) throws Exception {
        RemoteSession              rs           = Util.getCurrentSession();
        UserContextInterface       user         = rs.DirectoryService.getUserContext();
        ServerInterface            server       = user.getAuthServer();
        PathUrl                    metadataPath = PathUrl.newPathUrlFromAbsolutePath(server, path);

        try {
            // The lookup and cast sit inside the try, so a missing object or an object of the
            // wrong type is logged the same way as a failed delete.
            ReportDocumentInterface   ctmObj       = (ReportDocumentInterface)server.getObjectByPath(metadataPath);
            ctmObj.delete();
        }
        catch( Exception e ) {
            _logger.debug("Unable to delete CTM.", e);
            throw e;
        }
    }


	public WorkspaceService getWorkspaceService() {
		return workspaceService;
	}

	/**
	 * This is the only writer of workspaceService, meant for injection by whatever creates this
	 * service.
	 */
	public void setWorkspaceService(WorkspaceService workspaceService) {
		this.workspaceService = workspaceService;
	}
    
}
