/*
 * Declares the operations a content workspace back end offers to the REST layer. These cover
 * browsing folders and content objects; creating folders and files singly, several at once, or
 * from drag-and-drop parts; moving, renaming and deleting objects; and maintaining an explorer
 * tree. They also cover reading a folder's modification time, checking whether a file exists and
 * producing an EGPConversionResult from an EGP JSON input map. Most methods take the servlet
 * request and response so an implementation can read request data and set headers or status
 * itself. Targets are identified by a session id or uuid string, or by folder and object paths.
 */
package com.ralnoro.ep.sascoder.service.contentworkspace;

import com.ralnoro.ep.sascoder.rest.representations.TreeObject;
import com.ralnoro.ep.sascoder.rest.representations.WorkspaceObject;
import com.ralnoro.sasstudio.tools.egp.utilities.EGPConversionResult;

import java.io.UnsupportedEncodingException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface ContentWorkspaceProvider
{
    /**
     * getFolder is overloaded three ways. Session and path give a TreeObject; request, response
     * and session give a Vector of WorkspaceObject; and parent path alone gives one
     * WorkspaceObject. The overloads are told apart by argument count and type.
     */
    public TreeObject getFolder(String aSessionId, String folderPath, HttpServletRequest servletRequest,
                                HttpServletResponse servletResponse) throws Exception;

    public Vector<WorkspaceObject> getFolder(HttpServletRequest servletRequest,
                                             HttpServletResponse servletResponse,
                                             String aSessionId) throws Exception;
    
    public TreeObject getFolderNoChildren(String aSessionId, String folderPath, HttpServletRequest servletRequest,
                                          HttpServletResponse servletResponse) throws Exception;

    /**
     * Takes only a session id and declares no checked exception, so an implementation can signal
     * failure only through unchecked exceptions.
     */
    public void deleteFolder(String aSessionId);

    /**
     * Callers need only catch Exception here, since it covers the declared
     * UnsupportedEncodingException; dateFormatType is left for the implementation to apply.
     */
    public Vector<WorkspaceObject> getContentObjects(HttpServletRequest aHttpRequest, HttpServletResponse aHttpResponse,
                                                     String objectPath, String parentPath, String dateFormatType) throws UnsupportedEncodingException, Exception;

    /**
     * Unlike the create methods, moving, renaming and deleting a content object return nothing and
     * declare no checked exception, so an implementation reports the outcome through the response
     * or an unchecked exception.
     */
    public void moveOrRenameContentObject(HttpServletRequest nativeRequest, HttpServletResponse response,
                                          String objectPath);

    public void deleteContentObject(HttpServletRequest nativeRequest, HttpServletResponse response,
                                    String objectPath);

    public WorkspaceObject createFolder(HttpServletRequest servletRequest, HttpServletResponse servletResponse,
                                        String mode, String body, String parentPath) throws Exception;

    public WorkspaceObject createFile(HttpServletRequest servletRequest, HttpServletResponse servletResponse,
                                      String mode, String body, String parentPath) throws Exception;

    /**
     * Drag-and-drop creation, like explorerRenameMove below, takes its input as a LinkedHashMap of
     * string parts, which iterates in insertion order.
     */
    public TreeObject createForDragAndDrop(LinkedHashMap<String, String> fileParts, String aUuid,
                                           HttpServletRequest servletRequest, HttpServletResponse servletResponse) throws Exception;

    public WorkspaceObject createMultipleFiles(HttpServletRequest servletRequest, HttpServletResponse servletResponse,
                                               String body, String parentPath, String encode) throws Exception;

    public TreeObject putFile(TreeObject file, String aUuid, String name, HttpServletRequest request, HttpServletResponse response);

    /**
     * deleteJson and deleteFromExplorer return a String rather than a TreeObject, unlike putFile
     * and addFolderExplorer.
     */
    public String deleteJson(String aUuid, String name, HttpServletRequest request, HttpServletResponse response) throws Exception;

    public TreeObject getExplorerJson(String aUuid, String name, HttpServletRequest request,
                                      HttpServletResponse response) throws Exception;

    public TreeObject getExplorerJsonFolders(String aUuid, String name, HttpServletRequest request,
                                             HttpServletResponse response) throws Exception;

    public TreeObject addFolderExplorer(TreeObject folderTree, String aUuid, String name, HttpServletRequest request,
                                        HttpServletResponse response) throws Exception;

    public String deleteFromExplorer(String aUuid, String name, HttpServletRequest request, HttpServletResponse response) throws Exception;

    public TreeObject explorerRenameMove(LinkedHashMap<String, String> fileParts, String aUuid,
                                         HttpServletRequest servletRequest, HttpServletResponse servletResponse) throws Exception;

    public String checkContentObjects(HttpServletRequest aHttpRequest, HttpServletResponse aHttpResponse,
                                      String objectPath, String parentPath, String objectName) throws Exception;

    /**
     * These two lookups take only a path and neither a request, a response nor a session id, and
     * they declare no checked exception.
     */
    public WorkspaceObject getFolderWithChildren(String parentPath);

    public WorkspaceObject getFolder(String parentPath);

    /**
     * The folder's modification time is returned as a primitive long, so an implementation cannot
     * return null.
     */
    public long getModified(HttpServletRequest servletRequest, HttpServletResponse servletResponse,
                            String folderPath) throws Exception;

    public EGPConversionResult extractCpf(String uuid, Map<String, Object> egpJsonInput, HttpServletRequest request,
                                          HttpServletResponse response) throws Exception;

    /**
     * Returns a boxed Boolean, so an implementation may return null, and unboxing that null at a
     * call site throws NullPointerException.
     */
    public Boolean isFileExists(String uuid, String filePath);
}
