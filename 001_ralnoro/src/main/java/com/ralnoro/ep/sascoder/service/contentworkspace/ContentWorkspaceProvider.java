/*
 * Declares the operations a content workspace backend offers for browsing, creating, moving,
 * deleting and checking folders and files. Most of them take the servlet request and response
 * along with their own arguments. Tree-shaped results come back as TreeObject, and listings come
 * back as WorkspaceObject or a Vector of them.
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
   * getFolder has three overloads: this one returns a TreeObject, the next returns a Vector of
   * WorkspaceObject entries for a folder, and the path-only one returns a single WorkspaceObject
   * with no servlet objects involved.
   */
  TreeObject getFolder(String id, String path, HttpServletRequest request, HttpServletResponse response) throws Exception;

  Vector<WorkspaceObject> getFolder(HttpServletRequest request, HttpServletResponse response, String folder) throws Exception;

  TreeObject getFolderNoChildren(String id, String path, HttpServletRequest request, HttpServletResponse response) throws Exception;

  void deleteFolder(String path);

  /**
   * offset and limit arrive as Strings, so any parsing and range handling is up to the
   * implementation.
   */
  Vector<WorkspaceObject> getContentObjects(HttpServletRequest request,
      HttpServletResponse response, String path, String offset, String limit)
      throws UnsupportedEncodingException, Exception;

  void moveOrRenameContentObject(HttpServletRequest request, HttpServletResponse response, String objectLocation);

  void deleteContentObject(HttpServletRequest request, HttpServletResponse response, String path);

  WorkspaceObject createFolder(HttpServletRequest request, HttpServletResponse response, String path, String folderName, String defaultFontSize) throws Exception;

  WorkspaceObject createFile(HttpServletRequest request, HttpServletResponse response, String path, String fileName, String defaultFontSize) throws Exception;

  /**
   * The map is typed as LinkedHashMap, so its entries reach the implementation in insertion order.
   */
  TreeObject createForDragAndDrop(LinkedHashMap<String, String> map, String parentPath, HttpServletRequest request, HttpServletResponse response) throws Exception;

  /**
   * Takes the same offset and limit strings as getContentObjects, but returns one WorkspaceObject
   * instead of a listing.
   */
  WorkspaceObject createMultipleFiles(HttpServletRequest request, HttpServletResponse response, String path, String offset, String limit) throws Exception;

  TreeObject putFile(TreeObject rootParent, String path, String data, HttpServletRequest request, HttpServletResponse response);

  String deleteJson(String path, String threaded, HttpServletRequest request, HttpServletResponse response) throws Exception;

  String checkContentObjects(HttpServletRequest request, HttpServletResponse response, String path, String filter, String sast) throws Exception;

  WorkspaceObject getFolderWithChildren(String path);

  WorkspaceObject getFolder(String path);

  long getModified(HttpServletRequest request, HttpServletResponse response, String objectLocation) throws Exception;

  EGPConversionResult extractCpf(String uuid, Map<String, Object> egpJsonInput, HttpServletRequest request, HttpServletResponse response) throws Exception;
  
  /**
   * The result is a boxed Boolean, so a caller that unboxes it fails if an implementation returns
   * null.
   */
  Boolean isFileExists(String folderUri,String fileName);
  

}
