/*
 * Implements the provider by delegating to an injected FTPReferenceService, and to a TreeService
 * for putFile. Around each delegation it adds the HTTP work: it cuts target paths out of the
 * request URI after a session-specific prefix, sets Content-Disposition and caching headers, and
 * turns failures into an "Exception" header with a 404 status in the methods that do not declare
 * throws. Both services arrive through setters and stay null until set, so the instance-delegating
 * methods fail until wiring is done. The file creation, deletion and path decoding helpers are
 * called statically on FTPReferenceService and do not depend on the injected instance.
 */
package com.ralnoro.ep.sascoder.service.ftpreference;

import com.ralnoro.ep.sascoder.rest.representations.FTPReference;
import com.ralnoro.ep.sascoder.rest.representations.File;
import com.ralnoro.ep.sascoder.rest.representations.Folder;
import com.ralnoro.ep.sascoder.rest.representations.RestSession;
import com.ralnoro.ep.sascoder.rest.representations.TreeObject;
import com.ralnoro.ep.sascoder.rest.representations.WorkspaceObject;
import com.ralnoro.ep.sascoder.service.FTPReferenceService;
import com.ralnoro.ep.sascoder.service.TreeService;
import com.ralnoro.ep.sascoder.session.SessionManager;
import com.ralnoro.ep.sascoder.utilities.SASUtils;
import com.ralnoro.ep.sascoder.utilities.StringUtil;

import java.io.InputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.springframework.util.MultiValueMap;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.multipart.support.DefaultMultipartHttpServletRequest;

public class FTPReferenceProviderIntegrated implements FTPReferenceProvider
{
  /**
   * Logs under the interface's class name rather than this class.
   */
  private static Logger _logger = Logger.getLogger(FTPReferenceProvider.class);
  /**
   * Set through setFtpReferenceService; the delegating methods dereference it without a null
   * check.
   */
  private FTPReferenceService ftpReferenceService;
  private TreeService         treeService;


  /**
   * Any exception from the service is not rethrown: it is encoded into the "Exception" response
   * header, the status becomes 404, and null is returned.
   */
  @Override
  public FTPReference testFTPConnection(String aSessionId,
      String aServerName, String aUserId, HttpServletRequest request,
      HttpServletResponse response)
  {
    try
    {
      return ftpReferenceService.testFTPConnection(aSessionId, aServerName, aUserId, request, response);
    }
    catch (Exception e)
    {
      response.setHeader("Exception", SASUtils.encodeException(e));
      response.setStatus(HttpServletResponse.SC_NOT_FOUND);
      return null;
    }
  }

  @Override
  public ArrayList<FTPReference> listFTPReferences(String aSessionId,
      HttpServletRequest request, HttpServletResponse response)
  {
    return null;
  }

  @Override
  public FTPReference getFtpReference(String aSessionId, HttpServletRequest request,
      HttpServletResponse response, String aFileRefName)
  {
    return null;
  }

  /**
   * Streams the file with the download flag true and mode "filecontent"; failures follow the same
   * header-plus-404 pattern and also print the stack trace.
   */
  @Override
  public void getFileContent(String wsSession, HttpServletRequest request,
      HttpServletResponse response)
  {
    try
    {
      ftpReferenceService.returnFileStream(wsSession,
          request, response, true, "filecontent");
    }
    catch (Exception e)
    {
      response.setHeader("Exception", SASUtils.encodeException(e));
      response.setStatus(HttpServletResponse.SC_NOT_FOUND);
      e.printStackTrace();
    }
  }
  
  public void returnFileStream(RestSession wsSession, String aFileRefName, HttpServletResponse response, boolean dl) throws Exception
  {
  }


  /**
   * Same error convention as testFTPConnection: a failure yields null plus an encoded "Exception"
   * header and a 404 status.
   */
  @Override
  public FTPReference createFTPReference(String aSessionId, 
      String aServerName, String aUserId, HttpServletRequest request,
      HttpServletResponse response)
  {
    try
    {
      return ftpReferenceService.createFTPReference(aSessionId, aServerName, aUserId, request, response);
    }
    catch (Exception e)
    {
      response.setHeader("Exception", SASUtils.encodeException(e));
      response.setStatus(HttpServletResponse.SC_NOT_FOUND);
      return null;
    }
  }

  @Override
  public void deleteFTPReference(String aSessionId, String aFileRefName,
      HttpServletRequest request, HttpServletResponse response)
  {
  }  
  
  @Override
  public void downloadFtpReference(String aSessionId, HttpServletRequest request,
      HttpServletResponse response) throws Exception
  {
    // Parameter names are lowercased so that "fileName" or "FILENAME" both land on the "filename"
    // key; if two names differ only in case, the one enumerated last wins.
    Enumeration<?> e = request.getParameterNames();
    Properties downloadProps = new Properties();

    while (e.hasMoreElements())
    {
      String name = (String)e.nextElement();
      String value = request.getParameter(name);
      downloadProps.setProperty(name.toLowerCase(), value);
    }

    // A request with no filename parameter falls back to "default.txt".
    String n = downloadProps.getProperty("filename", "default.txt");
    String safeName = URLDecoder.decode(n, "UTF-8");
    safeName = StringUtil.getSafeDownloadFile(safeName, "download");

    // When decoding and sanitising leave the raw value unchanged, a plain filename is enough.
    if (safeName.equals(n))
    {
      response.setHeader("Content-Disposition", "attachment; filename="   
          + safeName);
    }
    else
    {
      // Commas and semicolons are percent-escaped in the sanitised name because either would split
      // the Content-Disposition parameters.
      safeName = safeName.replaceAll(",", "%2C")
          .replaceAll(";", "%3B");
      // The filename* parameter carries the raw, still-encoded value with CR and LF removed and
      // apostrophes escaped, since an apostrophe delimits the charset and language parts of that
      // syntax.
      response.setHeader("Content-Disposition", "attachment; filename=" 
          + safeName
          + "; filename*=UTF-8''"
          + StringUtil.removeReturnAndNewline(n).replaceAll("'", "%27"));
    }
    // Headers are set before streaming because they cannot be changed once the body has been
    // committed.
    ftpReferenceService.returnFileStream(aSessionId, 
        request, response, true, "download");
    
  }  

  @SuppressWarnings("unchecked")
  @Override
  public WorkspaceObject uploadFtpReference(String aSessionId, HttpServletRequest request,
      HttpServletResponse response) throws Exception
  {
    String agent = request.getHeader("user-agent");
    boolean ieHack = false;
    if (agent != null && agent.indexOf("MSIE") > -1)
    {
      if (agent.toLowerCase().indexOf("msie 9.0;") > -1)
        ieHack = true;
      if (agent.toLowerCase().indexOf("mozilla/5") == -1)
        ieHack = true;
    }

    // The cast requires a multipart request; any other request type raises ClassCastException.
    DefaultMultipartHttpServletRequest multiRequest = (DefaultMultipartHttpServletRequest)request;
    MultiValueMap<String, MultipartFile> files = multiRequest.getMultiFileMap();
    Set<String> keys = files.keySet();
    File ftpFile = null;
    String objectType = "";
    RestSession session = SessionManager.getSessionManager().getSession(aSessionId.trim());

    // Both the token and the URI are lowercased, so the prefix matches regardless of case, and
    // lastIndexOf takes its final occurrence.
    String ftprefsToken = ("/" + aSessionId + "/ftprefs/upload/").toLowerCase();

    Iterator<String> keyIter = keys.iterator();
    while (keyIter.hasNext())
    {
      String basePath = session.getUserDirectory();

      int idx = request.getRequestURI().toLowerCase().lastIndexOf(ftprefsToken);
      String urlPath = request.getRequestURI().substring(idx + ftprefsToken.length());

      // A "~type~" marker splits the path from a type suffix, e.g. "docs~type~folder" gives
      // objectType "folder" and urlPath "docs/".
      if (urlPath.indexOf("~type~") > -1)
      {
        objectType = urlPath.split("~type~")[1];
        urlPath = urlPath.split("~type~")[0] + "/";
      }

      // The path is decoded and forced to end in "/", so the file name appended below becomes a
      // child of that directory. The directory is recomputed for each key from the same URI, so
      // every key writes into the same directory.
      basePath = FTPReferenceService.getDecodedFtpObjectId(urlPath, "/", false);
      if (!basePath.endsWith("/"))
        basePath = basePath + "/";

      String key = keyIter.next();
      List<MultipartFile> fileList = files.get(key);
      Iterator<MultipartFile> fileIter = fileList.iterator();

      while (fileIter.hasNext())
      {
        MultipartFile file = fileIter.next();

        String fileName = file.getOriginalFilename();
        // Slashes, backslashes, asterisks, semicolons and question marks become underscores, so a
        // client name cannot add path segments; for example "a/b?.txt" becomes "a_b_.txt".
        if (fileName.indexOf("/") != -1 || fileName.indexOf("\\") != -1
            || fileName.indexOf("*") != -1 || fileName.indexOf(";") != -1
            || fileName.indexOf("?") != -1)
        {
          fileName = fileName.replaceAll("/", "_");
          fileName = fileName.replaceAll("\\\\", "_");
          fileName = fileName.replaceAll("\\*", "_");
          fileName = fileName.replaceAll(";", "_");
          fileName = fileName.replaceAll("\\?", "_");
        }
        String path = basePath + fileName;

        InputStream is = file.getInputStream();
        try
        {
          // Upload passes null for both encoding and file-reference name; a failure is logged and
          // rethrown, so the caller sees the exception.
          ftpFile = 
              FTPReferenceService.createFtpFile(aSessionId, 
                  response, path, is, null, null);
        }
        catch (Exception e)
        {
          _logger.error("Unable to create FTP file.", e);
          throw e;
        }
      }

      // The method returns only after the last key, and only if some file was created. ftpFile
      // then holds the most recently created file, so with several uploads the result describes
      // the last one; with no files it returns null.
      if (ftpFile != null && !keyIter.hasNext())
      {
        if (ieHack)
          throw new java.lang.RuntimeException("updated code not implemented.");
        WorkspaceObject createdObject = new WorkspaceObject();
        createdObject.setName(ftpFile.getName());
        createdObject.setModifiedDate(ftpFile.getModifiedDate());
        createdObject.setPath(ftpFile.getPath());
        createdObject.setLink(ftpFile.getLink());
        return createdObject;
      }
    }
    return null;
  }

  @Override
  public WorkspaceObject saveFileToFTP(String aSessionId, HttpServletRequest request,
      HttpServletResponse response) throws Exception
  {
    SessionManager.getSessionManager().getSession(aSessionId.trim());
    request.getRequestURL().toString();

    // The target path is the URI text after "/<session>/ftprefs/save/", matched case-insensitively
    // and passed on undecoded, with the raw request body as content. A missing encoding parameter
    // is passed as null.
    String head = new String("/" + aSessionId + "/ftprefs/save/").toLowerCase();
    int idx = request.getRequestURI().toLowerCase().lastIndexOf(head);
    String urlPath = request.getRequestURI().substring(idx + head.length());
    String encoding = request.getParameter("encoding");

    InputStream is = request.getInputStream();
    FTPReferenceService.createFtpFile(aSessionId, 
        response, urlPath, is, encoding, null);
    return null;
  }

  @Override
  public WorkspaceObject saveFileRefToFTP(String aSessionId, HttpServletRequest request,
      HttpServletResponse response) throws Exception
  {
    SessionManager.getSessionManager().getSession(aSessionId.trim());
    request.getRequestURL().toString();

    // For file references the URI remainder is a reference name rather than a path, so null is
    // passed as the path.
    String head = new String("/" + aSessionId + "/ftpfilerefs/save/").toLowerCase();
    int idx = request.getRequestURI().toLowerCase().lastIndexOf(head);
    String fileRefName = request.getRequestURI().substring(idx + head.length());
    // Decoded twice so a doubly encoded segment resolves fully, e.g. "a%2520b" becomes "a%20b" and
    // then "a b".
    fileRefName = URLDecoder.decode(fileRefName,"UTF-8");
    fileRefName = URLDecoder.decode(fileRefName,"UTF-8"); 
    String encoding = request.getParameter("encoding");

    InputStream is = request.getInputStream();
    FTPReferenceService.createFtpFile(aSessionId, response, null, is, encoding, fileRefName);
    return null;
  }

  @Override
  public Vector<WorkspaceObject> getFolderContent(HttpServletRequest request,
      HttpServletResponse response, String aSessionId) throws Exception
  {
    String url = request.getRequestURI().toString();

    // Returns null when the URI lacks the folder marker; otherwise everything after its first
    // occurrence is passed on undecoded.
    int ftprefsIdx = url.indexOf("/ftprefs/folder/");
    if (ftprefsIdx == -1)
    {
      return null;
    }

    int fullPathIdx = ftprefsIdx + new String("/ftprefs/folder/").length();
    String fullPath = url.substring(fullPathIdx);

    ArrayList<WorkspaceObject> all = ftpReferenceService.getFolderContent(aSessionId, fullPath);

    // All children are wrapped in a single Folder inside a one-element vector.
    Folder folder = new Folder();
    folder.setChildren(new Vector<WorkspaceObject>(all));
    Vector<WorkspaceObject> ret = new Vector<WorkspaceObject>();
    ret.add(folder);
    return ret;
  }


  @Override
  public String deleteJson(String wsSessionID,
      HttpServletRequest request, HttpServletResponse response) throws Exception
  {
    // Takes the last URI segment; String.split drops trailing empty strings, so a trailing slash
    // still yields the segment before it.
    String realId = request.getRequestURI()
        .split("/")[request.getRequestURI().split("/").length - 1];
    if (!realId.startsWith("ftpShortcuts"))
    {
      // Each pass protects literal plus signs as %2B so decoding cannot turn them into spaces,
      // then restores them. For example, "a+b%2520c" becomes "a+b%20c" after the first pass and
      // "a+b c" after the second.
      realId = URLDecoder.decode(realId.replace("+", "%2B"), "UTF-8").replace("%2B", "+");
      realId = URLDecoder.decode(realId.replace("+", "%2B"), "UTF-8").replace("%2B", "+");
    }
    try
    {
      response.setHeader("Cache-control", "no-cache");
      response.setHeader("Cache-control", "no-store");
      response.setHeader("Pragma", "no-cache");
      response.setHeader("Expires", "0");
      SessionManager.getSessionManager()
              .getSession(wsSessionID);

      if (realId.contains(".106115112"))
      {
        realId = realId.replace(".106115112", ".jsp");
      }
      // "~ps~" stands in for the path separator, so "ftpShortcuts_folder~ps~data~ps~old" becomes
      // the directory path "data/old".
      String completePath = realId.replaceAll("~ps~", "/");

      boolean isDirectory = false;

      if (completePath.startsWith("ftpShortcuts_folder/"))
      {
        completePath = completePath.replaceFirst("ftpShortcuts_folder/", "");
        isDirectory = true;
      }
      else if (completePath.startsWith("ftpShortcuts_file/"))
      {
        completePath = completePath.replaceFirst("ftpShortcuts_file/", "");
        isDirectory = false;
      }
      else
      {
        // Any other prefix ends in the catch block, which returns this message with a 404 status.
        throw new Exception("Unspecified type of the file to be deleted");
      }
      
      FTPReference ftpRefObj = 
          FTPReferenceService.deleteFtpFile(wsSessionID, completePath, isDirectory);
      // A null result or a non-empty list of connection errors both count as failure.
      if (ftpRefObj==null || (ftpRefObj.getConnectionErrors()!=null && ftpRefObj.getConnectionErrors().size()>0))
      {
        throw new Exception("Error deleting a file from the FTP server");
      }
      // Success is signalled by this fixed string; failure returns the exception message instead.
      return "returnThis";
    }
    catch (Exception e)
    {
      response.setHeader("Exception", SASUtils.encodeException(e));
      response.setStatus(HttpServletResponse.SC_NOT_FOUND);
      return e.getMessage();
    }
  }
  
  /**
   * Returns null both on success and on failure; the caller can only tell them apart by the
   * "Exception" header and the 404 status.
   */
  @Override
  public TreeObject putFile(TreeObject treeObject, String sessionId, String id,
      HttpServletRequest request, HttpServletResponse response)
  {
    try
    {
      response.setHeader("Cache-control", "no-cache");
      response.setHeader("Cache-control", "no-store");
      response.setHeader("Pragma", "no-cache");
      response.setHeader("Expires", "0");
      SessionManager.getSessionManager()
          .getSession(sessionId);
      treeService.createObject(sessionId, treeObject, request, response);
    }
    catch (Exception e)
    {
      response.setHeader("Exception", SASUtils.encodeException(e));
      response.setStatus(HttpServletResponse.SC_NOT_FOUND);
      return null;
    }
    return null;
  }

  @Override
  public void openFtpReference(String wsSessionID, HttpServletRequest request,
      HttpServletResponse response) throws Exception
  {
    Enumeration<?> e = request.getParameterNames();
    Properties downloadProps = new Properties();

    while (e.hasMoreElements()) {
      String name = (String)e.nextElement();
      String value = request.getParameter(name);
      downloadProps.setProperty(name.toLowerCase(), value);
    }
    
    // Unlike downloadFtpReference, the filename is sanitised without URL decoding and no filename*
    // parameter is added.
    response.setHeader("Content-Disposition", "attachment; filename="   
        + StringUtil.getSafeDownloadFile(downloadProps.getProperty("filename", "default.txt")
            , "download"));
    ftpReferenceService.returnFileStream(wsSessionID, 
        request, response, true, "open");
  }
  
  @Override
  public void openFtpFileReference(String wsSessionID, HttpServletRequest request,
      HttpServletResponse response) throws Exception
  {
    Enumeration<?> e = request.getParameterNames();
    Properties downloadProps = new Properties();

    while (e.hasMoreElements()) {
      String name = (String)e.nextElement();
      String value = request.getParameter(name);
      downloadProps.setProperty(name.toLowerCase(), value);
    }
    
    // Behaves the same as openFtpReference, streaming with mode "open".
    response.setHeader("Content-Disposition", "attachment; filename="   
        + StringUtil.getSafeDownloadFile(downloadProps.getProperty("filename", "default.txt")
            , "download"));
    ftpReferenceService.returnFileStream(wsSessionID, 
        request, response, true, "open");
  }

  @Override
  public void setCancelRequested(String wsSessionID, String ftpOper, HttpServletRequest request, 
      HttpServletResponse response) throws Exception
  {
    // Passes the operation name straight to the service, which decides what to cancel.
    ftpReferenceService.setCancelRequested(wsSessionID, ftpOper, request, response);
  }
  
  public FTPReferenceService getFtpReferenceService()
  {
    return ftpReferenceService;
  }

  /**
   * Injection point for the service; it must be called before any method that delegates to
   * ftpReferenceService.
   */
  public void setFtpReferenceService(FTPReferenceService aFTPReferenceService)
  {
    ftpReferenceService = aFTPReferenceService;
  }

  public TreeService getTreeService()
  {
    return treeService;
  }

  /**
   * Injection point used only by putFile.
   */
  public void setTreeService(TreeService treeService)
  {
    this.treeService = treeService;
  }

}
