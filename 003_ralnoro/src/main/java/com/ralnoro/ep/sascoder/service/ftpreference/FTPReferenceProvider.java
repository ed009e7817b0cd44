/*
 * Declares the operations a provider must supply for FTP references. These cover testing and
 * creating a reference, listing or fetching references, streaming file content, uploading and
 * saving files, listing a folder, deleting, and requesting cancellation. Almost every method
 * receives the servlet request and response alongside a session id, so an implementation reads its
 * inputs from the request and writes headers, status or body straight to the response. Methods
 * declared with throws Exception leave failure handling to the caller; the others return a value
 * or nothing.
 */
package com.ralnoro.ep.sascoder.service.ftpreference;

import com.ralnoro.ep.sascoder.rest.representations.FTPReference;
import com.ralnoro.ep.sascoder.rest.representations.TreeObject;
import com.ralnoro.ep.sascoder.rest.representations.WorkspaceObject;

import java.util.ArrayList;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * <p>
 * <b>FTPReferenceProvider</b> is the interface that implementers have to
 * provide in order that the SAS<sup>&#174;</sup> Coder FTPReferenceService
 * object to operate properly. These methods must be implemented.
 * </p>
 * 
 */
public interface FTPReferenceProvider
{
  /**
   * The two String arguments after the session id are passed through unchanged by the integrated
   * implementation, which names them differently.
   */
  public FTPReference testFTPConnection(String wsSessionID, String aFileRefName,
      String aFileRefType, HttpServletRequest request,
      HttpServletResponse response);

  public ArrayList<FTPReference> listFTPReferences(String wsSessionID,
      HttpServletRequest request, HttpServletResponse response);

  public FTPReference getFtpReference(String wsSessionID,
      HttpServletRequest request, HttpServletResponse response,
      String ftpReferenceName);

  /**
   * Returns nothing, so the content and any error status must be written to the response itself.
   */
  public void getFileContent(String wsSessionID, HttpServletRequest request,
      HttpServletResponse response);

  public FTPReference createFTPReference(String wsSessionID,
      String aFileRefName, String aFileRefType, HttpServletRequest request,
      HttpServletResponse response);

  public void deleteFTPReference(String wsSessionID, String aFileRefName,
      HttpServletRequest request, HttpServletResponse response);

  public void downloadFtpReference(String wsSessionID,
      HttpServletRequest request, HttpServletResponse response) throws Exception;

  public WorkspaceObject uploadFtpReference(String wsSessionID,
      HttpServletRequest request, HttpServletResponse response) throws Exception;

  public WorkspaceObject saveFileToFTP(String wsSessionID,
      HttpServletRequest request, HttpServletResponse response) throws Exception;

  public WorkspaceObject saveFileRefToFTP(String wsSessionID,
      HttpServletRequest request, HttpServletResponse response) throws Exception;

  /**
   * Unlike its neighbours, the session id comes last here, named id.
   */
  public Vector<WorkspaceObject> getFolderContent(HttpServletRequest request,
      HttpServletResponse response, String id) throws Exception;

  public String deleteJson(String wsSessionID, HttpServletRequest request,
      HttpServletResponse response) throws Exception;

  public void openFtpReference(String wsSessionID, HttpServletRequest request,
      HttpServletResponse response) throws Exception;

  public void openFtpFileReference(String wsSessionID,
      HttpServletRequest request, HttpServletResponse response) throws Exception;
  
  /**
   * Takes a tree object to create rather than reading the target from the request.
   */
  public TreeObject putFile(TreeObject treeObject, String sessionId, String id,
      HttpServletRequest request, HttpServletResponse response);

  public void setCancelRequested(String wsSessionID, String ftpOper,
      HttpServletRequest request, HttpServletResponse response) throws Exception;
}
