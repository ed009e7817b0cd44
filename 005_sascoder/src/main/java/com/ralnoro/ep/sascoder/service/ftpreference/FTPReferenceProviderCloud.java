/*
 * Cloud variant of FTPReferenceProvider in which FTP features are not offered. Each shown method
 * either returns null or returns without touching the request or response, so no headers, body or
 * error status are written. Callers must treat a null result as "not available" rather than as a
 * failure.
 */
package com.ralnoro.ep.sascoder.service.ftpreference;

import com.ralnoro.ep.sascoder.rest.representations.FTPReference;
import com.ralnoro.ep.sascoder.rest.representations.TreeObject;
import com.ralnoro.ep.sascoder.rest.representations.WorkspaceObject;

import java.util.ArrayList;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FTPReferenceProviderCloud implements FTPReferenceProvider {

    /**
     * No connection is attempted. The caller receives null and the response keeps the container's
     * default status, normally 200.
     */
    @Override
    public FTPReference testFTPConnection(String uuid, String ftpRefName,
            String ftpRefType, HttpServletRequest nativeRequest,
            HttpServletResponse response) {
        // Not available....
        return null;
    }

    @Override
    public ArrayList<FTPReference>
            listFTPReferences(String uuid, HttpServletRequest nativeRequest,
                    HttpServletResponse response) {
        // not available....
        return null;
    }

    @Override
    public FTPReference getFtpReference(String uuid,
            HttpServletRequest nativeRequest, HttpServletResponse response,
            String aFileRefName) {
        // not available....
        return null;
    }

    /**
     * Writes no body, so a client sees an empty response instead of file content.
     */
    @Override
    public void getFileContent(String uuid, HttpServletRequest nativeRequest,
            HttpServletResponse response) {
        // not available....
    }

    @Override
    public FTPReference createFTPReference(String uuid, String ftpRefName,
            String ftpRefType, HttpServletRequest aRequest,
            HttpServletResponse response) {
        // not available....
        return null;
    }

    @Override
    public void deleteFTPReference(String uuid, String fileRefName,
            HttpServletRequest aRequest, HttpServletResponse response) {
        // not available....
    }

    /**
     * Declares Exception to match the contract but never throws.
     */
    @Override
    public void downloadFtpReference(String uuid, HttpServletRequest aRequest,
            HttpServletResponse response) throws Exception {
        // not available....
    }

    /**
     * Nothing is read from the request, so an uploaded body is left unconsumed.
     */
    @Override
    public WorkspaceObject uploadFtpReference(String uuid,
            HttpServletRequest nativeRequest, HttpServletResponse response)
            throws Exception {
        // not available....
        return null;
    }

    @Override
    public WorkspaceObject saveFileToFTP(String uuid,
            HttpServletRequest nativeRequest, HttpServletResponse response)
            throws Exception {
        // not available....
        return null;
    }

    @Override
    public WorkspaceObject saveFileRefToFTP(String uuid,
            HttpServletRequest nativeRequest, HttpServletResponse response)
            throws Exception {
        // not available....
        return null;
    }

    @Override
    public void setCancelRequested(String uuid, String ftpOper,
            HttpServletRequest nativeRequest, HttpServletResponse response)
            throws Exception {
        // not available....
    }

    /**
     * Returns null, not an empty Vector, so callers that iterate the result must check for null
     * first.
     */
    @Override
    public Vector<WorkspaceObject>
            getFolderContent(HttpServletRequest nativeRequest,
                    HttpServletResponse response, String uuid) throws Exception {
        // not available....
        return null;
    }

    @Override
    public String deleteJson(String sessionId,
            HttpServletRequest nativeRequest, HttpServletResponse response)
            throws Exception {
        // not available....
        return null;
    }

    @Override
    public void openFtpReference(String uuid, HttpServletRequest aRequest,
            HttpServletResponse response) throws Exception {
        // not available....
    }

    @Override
    public void openFtpFileReference(String uuid, HttpServletRequest aRequest,
            HttpServletResponse response) throws Exception {
        // not available....
    }

    /**
     * The given treeObject is ignored and not echoed back; the result is always null.
     */
    @Override
    public TreeObject putFile(TreeObject treeObject, String sessionId, String id, HttpServletRequest nativeRequest,
            HttpServletResponse response) {
        // not available
        return null;
    }
}
