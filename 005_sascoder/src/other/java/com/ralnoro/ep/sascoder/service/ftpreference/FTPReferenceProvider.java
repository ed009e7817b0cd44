/*
 * Defines the contract for FTP reference operations behind REST endpoints. Every method takes the
 * session id together with the servlet request and response, so an implementation can read request
 * data and also write headers, body and status itself. Operations that return void report their
 * outcome only through the response.
 */
package com.ralnoro.ep.sascoder.service.ftpreference;

import com.ralnoro.ep.sascoder.rest.representations.FTPReference;
import com.ralnoro.ep.sascoder.rest.representations.TreeObject;
import com.ralnoro.ep.sascoder.rest.representations.WorkspaceObject;

import java.util.ArrayList;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface FTPReferenceProvider {
    /**
     * ftpRefType is passed as a string, and its accepted values are left to each implementation.
     */
    public FTPReference
            testFTPConnection(String uuid,
                    String ftpRefName,
                    String ftpRefType,
                    HttpServletRequest nativeRequest,
                    HttpServletResponse response);

    public ArrayList<FTPReference>
            listFTPReferences(String uuid,
                    HttpServletRequest nativeRequest,
                    HttpServletResponse response);

    public FTPReference getFtpReference(String uuid,
            HttpServletRequest nativeRequest,
            HttpServletResponse response,
            String aFileRefName);

    /**
     * Returns nothing; the file content is expected to be written straight to the response body.
     */
    public void getFileContent(String uuid,
            HttpServletRequest nativeRequest,
            HttpServletResponse response,
            String aFileRefName);

    public FTPReference
            createFTPReference(String uuid,
                    String aRefName,
                    String aFTPRefType,
                    HttpServletRequest aRequest,
                    HttpServletResponse response);

    public void deleteFTPReference(String uuid,
            String aFileRefName,
            HttpServletRequest aRequest,
            HttpServletResponse response);

    /**
     * Declares Exception, so callers must handle failures themselves, unlike the methods above
     * that do not declare it.
     */
    public void downloadFtpReference(String uuid,
            HttpServletRequest aRequest,
            HttpServletResponse response) throws Exception;

    public WorkspaceObject uploadFtpReference(String uuid,
            HttpServletRequest nativeRequest,
            HttpServletResponse response) throws Exception;

    public WorkspaceObject
            saveFileToFTP(String uuid,
                            HttpServletRequest nativeRequest,
                            HttpServletResponse response) throws Exception;

    /**
     * Takes the session id as its last parameter, unlike the other methods, where it comes first.
     */
    public Vector<WorkspaceObject>
            getFolderContent(HttpServletRequest nativeRequest,
                            HttpServletResponse response,
                            String uuid) throws Exception;

    public String
            deleteJson(String sessionId,
                         HttpServletRequest nativeRequest,
                         HttpServletResponse response) throws Exception;

    public void openFtpReference(String uuid,
            HttpServletRequest aRequest,
            HttpServletResponse response) throws Exception;

    public void openFtpFileReference(String uuid,
            HttpServletRequest aRequest,
            HttpServletResponse response) throws Exception;

    /**
     * Declares no checked exceptions, so an implementation must deal with them internally and
     * report through the result or the response.
     */
    public TreeObject
            putFile(TreeObject treeObject,
                    String sessionId,
                    String id,
                    HttpServletRequest nativeRequest,
                    HttpServletResponse response);    
}
