/*
 * Manages a session's FTP shortcuts and runs file operations on FTP servers, either by generating
 * SAS statements or by assigning filerefs through the workspace file service. Shortcut paths of
 * the form "shortcutName/sub/path" are split by parseFtpRefStr, which finds the shortcut by name
 * and returns its host, port, credentials and folder. Generated code runs through the session's
 * executeSASCode, and any ERROR lines it returns decide the HTTP status set on the response.
 * Streaming methods assign a fileref, open a binary stream, copy 4096-byte chunks, then close the
 * stream and deassign in finally. The shared state is the session's shortcut list, found through
 * SessionManager by uuid; createFTPReference appends to it and re-sorts it.
 */
package com.ralnoro.ep.sascoder.service;

import com.ralnoro.ep.sascoder.rest.representations.FTPReference;
import com.ralnoro.ep.sascoder.rest.representations.File;
import com.ralnoro.ep.sascoder.rest.representations.FileReferenceObject;
import com.ralnoro.ep.sascoder.rest.representations.RestSession;
import com.ralnoro.ep.sascoder.rest.representations.WorkspaceObject;
import com.ralnoro.ep.sascoder.session.SessionManager;
import com.ralnoro.ep.sascoder.utilities.NLSUtils;
import com.ralnoro.ep.sascoder.utilities.SASUtils;
import com.ralnoro.iom.SAS.IBinaryStream;
import com.ralnoro.iom.SAS.IFileService;
import com.ralnoro.iom.SAS.IFileref;
import com.ralnoro.iom.SAS.IWorkspace;
import com.ralnoro.iom.SAS.StreamOpenMode;
import com.ralnoro.iom.SASIOMDefs.OctetSeqHolder;
import com.ralnoro.util.SasPasswordString;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.omg.CORBA.StringHolder;

public class FTPReferenceService
{
   /**
    * Matches any name that contains at least one of the listed characters, because matches() must
    * cover the whole string and the leading and trailing .* allow anything around that character.
    * For example "report.txt" and "my file-1" do not match, while "a/b" and "x:y" do, and callers
    * reject those. Dot, hyphen, underscore and space are not in the set.
    */
   final public String FTP_NAME_PATTERN = ".*(\\{|\\}|\\[|\\]|\\,|\\;|\\:|\"|\'|\\\\|\\/|\\+|\\<|\\>|\\?|\\@|\\#|\\$|\\%|\\*|\\^|\\&|\\(|\\)|\\=|\\!|\\|).*";
   
   /**
    * Tests a new shortcut's settings by running a SAS listing of the remote folder, then loading
    * its content through the session. The request parameters user, password, key, host and path
    * supply the connection, and host may carry ":port". If SAS reports errors and response is
    * non-null, the last error goes into the Exception header with status 404, and the content is
    * not loaded. With a null response, the method goes on to load the content anyway. Connection
    * errors from the content load also give status 404.
    */
   public FTPReference testFTPConnection(String uuid, String ftpRefName, String ftpRefType, HttpServletRequest nativeRequest, HttpServletResponse response) throws Exception 
   {
      String ftpUserName = nativeRequest.getParameter("user");
      String ftpEncodedPassword = nativeRequest.getParameter("password");
      String ftpEncodedKey = nativeRequest.getParameter("key");
      String ftpServerURL = nativeRequest.getParameter("host");
      String ftpServerPath = nativeRequest.getParameter("path");
      
      // A blank path means the server root, so the CD option below always gets a value.
      if (StringUtils.isBlank(ftpServerPath))
         ftpServerPath="/";
      
      FTPReference ftpRefObj = new FTPReference(ftpRefName,ftpRefType,ftpServerURL,ftpServerPath,ftpUserName,ftpEncodedPassword,ftpEncodedKey);
      String ftpFilePath = ftpRefObj.getFtpRefPath();
      // For example "host:2121" gives host "host" and port "2121", and a bare "host" gets port
      // "21".
      String ftpServerHost = getServerHostParts(ftpServerURL).get(0);
      String ftpServerPort = getServerHostParts(ftpServerURL).get(1);

      String sasCode = "ODS LISTING;\n";
      // The LIST option makes the fileref read a directory listing of the CD folder rather than
      // the contents of a file.
      sasCode+="FILENAME _FTPREF_ FTP '' LIST ";
      sasCode+="USER = '" + sasQuoted(ftpUserName) + "' PASS = '" + sasQuoted(ftpEncodedPassword) + "'";
      sasCode+=" HOST = '" + sasQuoted(ftpServerHost) + "' PORT = " + sasPort(ftpServerPort) + " CD = '" + ftpFilePath.replaceAll("'", "''") + "'";
      sasCode += ";\n";
      sasCode+="data _null_;\n";
      sasCode+="length file_info $1024;\n";
      sasCode+="infile _ftpref_ DLM='|';\n";
      sasCode+="input file_info;\n";
      // Each listing line is searched for '<DIR>'. A match writes an ERROR line and stops the
      // step, and executeSASCode reports that line among its errors, so the test fails for such
      // servers.
      sasCode+="x=index(file_info,'<DIR>');\n";
      sasCode+="if (x>0) then put 'ERROR: Only unix style FTP servers are supported.';\n";
      sasCode+="if (x>0) then stop;\n";
      sasCode+="run;";
      // Clearing the fileref lets later generated code in the same session reuse the name
      // _FTPREF_.
      sasCode+="FILENAME _FTPREF_ CLEAR;\n";
   
      ArrayList<String> listMessages= new ArrayList<>();
      ArrayList<String> errors =executeSASCode(sasCode, uuid, listMessages);
      
      if (errors.size() > 0) 
      {
        if ( response != null) 
        {
           // Only the text of the last error goes back in the header.
           response.setHeader("Exception", errors.get(errors.size()-1));
           response.setStatus(HttpServletResponse.SC_NOT_FOUND);
           return ftpRefObj;
        }
      }  
      // The object returned by the session replaces ftpRefObj, so the caller gets the one that
      // holds the children and any connection errors.
      ftpRefObj = loadFtpRefContent(uuid,ftpRefObj);
      if (response != null && ftpRefObj.getConnectionErrors()!=null && ftpRefObj.getConnectionErrors().size()>0)
      {  
         response.setStatus(HttpServletResponse.SC_NOT_FOUND);
      }
      return ftpRefObj;
   }


   
   /**
    * Looks up the session for uuid on each call and lets it fill in the folder listing for
    * ftpRefObj.
    */
   private FTPReference loadFtpRefContent(String uuid, FTPReference ftpRefObj) throws Exception
   {
      RestSession session = SessionManager.getSessionManager().getSession(uuid);
      return session.loadFtpRefContent(uuid, ftpRefObj);
   }

   /**
    * Runs the generated code in the session for uuid. Callers treat a non-empty returned list as
    * failure, and listMessages is passed on for the session to fill.
    */
   private ArrayList<String> executeSASCode(String sasCode, String uuid,
         ArrayList<String> listMessages) throws Exception
   {
      RestSession session = SessionManager.getSessionManager().getSession(uuid);
      return session.executeSASCode(sasCode, uuid, listMessages);
   }

   /**
    * Searches the session's shortcut list for a name, ignoring case, and returns the first match
    * or null. Both a stored name and the requested name are passed through
    * SasPasswordString.decode before comparing when they start with {SAS001}.
    */
   public FTPReference getFtpReference(String uuid, String ftpConnectionName) throws Exception 
   {
      ArrayList<FTPReference> ftpShortcuts = getFtpShortcuts(uuid);
      for(int i=0; i<ftpShortcuts.size(); i++)
      {
         FTPReference ftpRef = ftpShortcuts.get(i);
         String ftpRefName = ftpRef.getFtpRefName();
         if (ftpRefName.startsWith("{SAS001}")) ftpRefName = SasPasswordString.decode(ftpRefName);
         // Reassigning the requested name inside the loop means later iterations compare against
         // the decoded value.
         if (ftpConnectionName.startsWith("{SAS001}")) ftpConnectionName = SasPasswordString.decode(ftpConnectionName);
         
         if (ftpRefName.equalsIgnoreCase(ftpConnectionName))
            return ftpRef;
      }
      return null;
   }

   /**
    * A shortcut matches only when both its host name and its path equal the arguments, ignoring
    * case. The first such shortcut is returned, or null if none matches.
    */
   public FTPReference findFtpReference(String uuid, String aHost, String aPath) throws Exception
   {
      ArrayList<FTPReference> ftpShortcuts = getFtpShortcuts(uuid);
      for(int i=0; i<ftpShortcuts.size(); i++)
      {
         FTPReference ftpRef = ftpShortcuts.get(i);
         if (ftpRef.getFtpHostName().equalsIgnoreCase(aHost) && ftpRef.getFtpRefPath().equalsIgnoreCase(aPath))
            return ftpRef;
      }
      return null;   
   }
   
   /**
    * Stores a shortcut only after testFTPConnection succeeds. If the test set status 404, the
    * tested object is returned without being saved. Otherwise, when it has no connection errors,
    * it is appended to the session list, the list is sorted with the locale comparator, and the
    * result is stored back through setFtpShortcuts.
    */
   public FTPReference createFTPReference(String uuid, String ftpRefName, 
         String ftpRefType, HttpServletRequest nativeRequest, 
         HttpServletResponse response) throws Exception
   {
      FTPReference ftpRefObj = testFTPConnection(uuid,ftpRefName,ftpRefType,nativeRequest,response);
      if (response!=null && response.getStatus()==HttpServletResponse.SC_NOT_FOUND)
      {  
         return ftpRefObj;
      }
      if (ftpRefObj.getConnectionErrors().size()==0)
      {   
         ArrayList<FTPReference> ftpShortcuts = getFtpShortcuts(uuid);
         ftpShortcuts.add(ftpRefObj);
         //re-sort the list
         RestSession session = SessionManager.getSessionManager().getSession(uuid);
         Comparator<FTPReference> ftpRefComp = FTPReference.getComparator(session.lookupLocale());
         Collections.sort(ftpShortcuts,ftpRefComp);
         setFtpShortcuts(uuid, ftpShortcuts);
      }   
      return ftpRefObj;
   }

   /**
    * Lists files in the folder ftpPath below the shortcut's path
    * @param uuid
    * @param ftpRef
    * @param ftpPath
    * @return
    * @throws Exception
    */
   public FTPReference listFtpFolder(String uuid, FTPReference ftpRef, String ftpPath) throws Exception
   {
      // For example, a shortcut named "docs" with path "/pub" and ftpPath "a/b" gives a temporary
      // reference named "docs_a_b" for "/pub/a/b". With a blank ftpPath, the shortcut's own name
      // and path are used. The credentials and type are copied from the shortcut, and this object
      // is not added to the session list.
      FTPReference ftpRefObj=null; 
      String ftpServerURL = ftpRef.getFtpHostName();
      String remoteFolderPath = ftpRef.getFtpRefPath();
      String pathWithUnderscores = "";
      if(StringUtils.isNotBlank(ftpPath)){
         if (StringUtils.isNotBlank(remoteFolderPath))
            remoteFolderPath+="/";
         remoteFolderPath += ftpPath;
         pathWithUnderscores = "_"+ftpPath.replaceAll("/","_");
      }
      ftpRefObj = new FTPReference(ftpRef.getFtpRefName()+pathWithUnderscores,ftpRef.getFtpRefType(),ftpServerURL,
                                   remoteFolderPath,ftpRef.getFtpUserName(),ftpRef.getFtpUserPassword(),
                                   ftpRef.getFtpUserKey());
      ftpRefObj = loadFtpRefContent(uuid,ftpRefObj);

      return ftpRefObj;
   }
   
   /**
    * @param uuid
    * @param ftpFolderPath
    * @return array of workspace objects
    * @throws Exception
    */
   public ArrayList<WorkspaceObject> getFolderContent(String uuid, String ftpFolderPath) throws Exception 
   {
      // Input has the form "shortcutName/encoded/sub/path". For example "docs/a%20b" splits at the
      // first slash into shortcut "docs" and path "a b" after one URL decode. "docs" alone lists
      // the shortcut root with an empty path. Each child's path is built from the undecoded
      // ftpFolderPath plus the child's plain name.
      String ftpRefName;
      String path = "";
      ftpRefName = ftpFolderPath;
      int pathIdx = ftpFolderPath.indexOf("/"); 
      if (pathIdx!=-1) 
      {
         // remove leading slash
         path = ftpFolderPath.substring(pathIdx+1);
         // A doubled slash such as "docs//x" leaves "/x", so one leading slash is trimmed to keep
         // the path relative to the shortcut folder.
         if (path.indexOf("/") == 0)
         {  
            path = path.substring(1);
         }   

         // now decode and substitute
         path = URLDecoder.decode(path, "UTF-8");
         ftpRefName = ftpFolderPath.substring(0, pathIdx);
      }      
    
      FTPReference ftpRefObj = getFtpReference(uuid, ftpRefName);
      
      ftpRefObj = listFtpFolder(uuid, ftpRefObj,path);      
      ArrayList<FTPReference> refChildren = ftpRefObj.getFTPRefChildren();
      ArrayList<WorkspaceObject> all = new ArrayList<WorkspaceObject>();
      for (int i=0; i<refChildren.size(); i++)
      {
         FTPReference childRef = refChildren.get(i);
         WorkspaceObject wsObj = new WorkspaceObject();
         wsObj.setName(childRef.getFtpRefName());
         wsObj.setModifiedDate(childRef.getModifiedDate());
         wsObj.setPath(ftpFolderPath+"/"+childRef.getFtpRefName());
         wsObj.setIsDirectory(childRef.getIsDirectory());
         all.add(wsObj);
      }
      return all;
   }
   
   /**
    * Streams a remote file to the response, as plain text or as a forced download when dl is true.
    * The target comes from the request URL after "/ftpfilerefs/<operation>/", which is an existing
    * fileref name used directly, or after "/ftprefs/<operation>/", which is a shortcut path for
    * which a temporary fileref is assigned and later deassigned. Failures are not thrown: they set
    * the Exception header to the encoded exception and the status to 404.
    */
   public void returnFileStream(String uuid, HttpServletRequest nativeRequest,
         HttpServletResponse response, boolean dl, String operation) throws Exception 
   {
      try 
      {  
         response.setHeader("Access-Control-Allow-Origin", "*");
         
         RestSession session = SessionManager.getSessionManager().getSession(uuid);
         
         IWorkspace ws = session.connect();
         IFileService fileService = ws.FileService(); 
       
         // Can serve both ftpfilerefs and ftprefs
         String url = nativeRequest.getRequestURL().toString();
         IFileref fileRef = null;
         
         String fileRefName = null; 
         int urlHeadIdx = -1;
         boolean deassignFileref = false;
         if (url.contains("ftpfilerefs")) 
         {
            // getRequestURL leaves out the query string, so the fileref name is the rest of the
            // path after the marker.
            urlHeadIdx = url.indexOf("/ftpfilerefs/"+operation+"/"); 
            int ftpFileRefIfx = urlHeadIdx + new String("/ftpfilerefs/"+operation+"/").length();
            fileRefName = url.substring(ftpFileRefIfx);
         }    
         else if (url.contains("ftprefs")) 
         {   
            // For example, with operation "view", ".../ftprefs/view/docs/a/f.txt" leaves
            // "docs/a/f.txt" for parseFtpRefStr.
            urlHeadIdx = url.indexOf("/ftprefs/"+operation+"/");
            int ftpRefIfx = urlHeadIdx + new String("/ftprefs/"+operation+"/").length();
            String ftpRefStr = url.substring(ftpRefIfx);
            
            fileRef = createCorbaFileReference(uuid, ftpRefStr);
            fileRefName = fileRef.FilerefName();
            // Only a fileref assigned here is deassigned in finally. A named fileref from the
            // ftpfilerefs form stays assigned.
            deassignFileref = true;
         }    
         else
            throw new Exception("Invalid URI");
         //now we have fileRefName
         // Download...setting content type will cause the servlet to send headers
         if (!dl)
         {   
            response.setContentType("text/plain"); // view only
         }
         else
         {   
            response.setContentType("application/force-download"); // to allow downloading for most browsers
            response.setHeader("Content-Transfer-Encoding", "binary");
            response.setHeader("Accept-Ranges", "bytes");
         }   
   
         OutputStream outStream = response.getOutputStream();        
         OctetSeqHolder data = null;
         IBinaryStream sasStream = null; 
         try 
         {
            // Looking the fileref up again by name gives the same access path for both URL forms.
            fileRef = fileService.UseFileref(fileRefName);
    
            sasStream = fileRef.OpenBinaryStream(StreamOpenMode.StreamOpenModeForReading);
            // read the stream and write it to the outStream 
            data =  new OctetSeqHolder();
            // Each call reads up to 4096 bytes. The loop treats a null or empty holder value as
            // the end of the file.
            sasStream.Read(4096,data);
            // Check the emptiness of the data
            while ( (data.value != null) && (data.value.length!=0))
            {
               outStream.write(data.value);     
               sasStream.Read(4096,data);
            }   
         } catch (Exception e) {
            // Rethrowing lets the outer catch set the error header, after finally has closed the
            // stream and deassigned the fileref.
            throw e;
         } finally 
         {
            // A cleanup failure sets the error header and returns. By Java rules, a return inside
            // finally discards any exception coming from the try, so in that case only the cleanup
            // error is reported.
            try {
               if(sasStream != null)
                  sasStream.Close();
               if (deassignFileref)
                  fileService.DeassignFileref(fileRef.FilerefName());
            } catch (Exception e) 
            {
               response.setHeader("Exception", SASUtils.encodeException(e));
               response.setStatus(HttpServletResponse.SC_NOT_FOUND);
               return;
            }
         }
      }   
      catch(Exception e)
      {
         response.setHeader("Exception", SASUtils.encodeException(e));
         response.setStatus(HttpServletResponse.SC_NOT_FOUND);
      }
   
   }
   
   /**
    * Uploads the stream is to a remote file named by path. The file name is checked against
    * FTP_NAME_PATTERN before any fileref is assigned. A temporary fileref is then opened for
    * writing, filled in chunks of up to 4096 bytes, and deassigned in finally. The method returns
    * null whenever it does not throw, and cleanup failures set the Exception header and status
    * 404.
    */
   public File createFtpFile(String uuid, HttpServletResponse response, String path, InputStream is) throws Exception
    {
       RestSession session = SessionManager.getSessionManager().getSession(uuid);
       ResourceBundle bundle = NLSUtils.getResourceBundle(null,session.lookupLocale());
       // parseFtpRefStr throws when the shortcut name is unknown, so no fileref is assigned for a
       // missing shortcut.
       HashMap parsed = parseFtpRefStr(uuid, path);
       String ftpFileName = (String) parsed.get("ftpFileName");
       if (ftpFileName.matches(FTP_NAME_PATTERN))
          throw new Exception(bundle.getString("GenericFtpInvalidCharacters.txt"));
       IWorkspace ws = session.connect();
       IFileService fileService = ws.FileService();        
       IBinaryStream sasStream = null;
       IFileref fileRef = createCorbaFileReference(uuid, path);
       try 
       {
          fileRef = fileService.UseFileref(fileRef.FilerefName());
          sasStream = fileRef.OpenBinaryStream(StreamOpenMode.StreamOpenModeForWriting);
          byte[] buffer = new byte[4096]; 
          int count = is.read(buffer, 0, buffer.length);
          while (count != -1) 
          {
             // Write only the bytes actually read
             if (count < buffer.length)
                buffer = Arrays.copyOf(buffer, count);
             sasStream.Write(buffer);
             count = is.read(buffer);
          }
       } catch (Throwable e) {
          throw e;
       } finally {
          try {
             if(sasStream != null)
                sasStream.Close();
             fileService.DeassignFileref(fileRef.FilerefName());
          } catch (Exception e) 
          {
             response.setHeader("Exception", SASUtils.encodeException(e));
             response.setStatus(HttpServletResponse.SC_NOT_FOUND);
             return null;
          }
       }
    
       return null;
    }

   /**
    * Deletes a remote file, or a directory when isDirectory is true, by running generated SAS
    * code. It returns the shortcut object from parseFtpRefStr with the run's error lines set as
    * its connection errors. A failed delete does not throw, so callers must check those errors.
    */
   public FTPReference deleteFtpFile(String uuid, String completePath, boolean isDirectory) throws Exception
   {
      RestSession session = SessionManager.getSessionManager().getSession(uuid);
      ResourceBundle bundle = NLSUtils.getResourceBundle(null,session.lookupLocale());
      HashMap parsed = parseFtpRefStr(uuid, completePath);
      String ftpFileName = (String) parsed.get("ftpFileName");
      if (ftpFileName.matches(FTP_NAME_PATTERN))
         throw new Exception(bundle.getString("GenericFtpInvalidCharacters.txt"));
   	  // Under the FTP protocol, RMD removes a directory and DELE removes a file. The command
   	  // reaches the server through the RCMD option, together with the quoted file name.
   	  String deleteCommand = isDirectory ? "RMD " : "DELE ";
      // The first block assigns _FTPREF_ with RCMD in the CD folder and runs a DATA step that
      // references it with FILEREF.
      String sasCode = "FILENAME _FTPREF_ FTP '" + ((String)parsed.get("ftpFileName")).replaceAll("'", "''") + "'";
      sasCode += " HOST='" + sasQuoted(parsed.get("ftpServerHost")) +"'" + " PORT=" + sasPort(parsed.get("ftpServerPort"));
      sasCode += " USER='" + sasQuoted(parsed.get("ftpUserName")) +"'" + " PASS=" + "'" + sasQuoted(parsed.get("ftpEncodedPassword")) + "'";
      sasCode += " CD='" + ((String)parsed.get("ftpFileFolder")).replaceAll("'", "''") + "'" + " RCMD=" +"'" + deleteCommand + ((String)parsed.get("ftpFileName")).replaceAll("'", "''") + "'" + ";\n";
      sasCode += "DATA _NULL_;\n";
      sasCode += "IF FILEREF(\'_FTPREF_\');\n";
      sasCode += "RUN;\n";
                 
      // The second block assigns _FTPREF_ again without RCMD and checks FEXIST. If the target
      // still exists, an ERROR line is written, so a delete that left the entry in place shows up
      // among the errors.
      sasCode+="FILENAME _FTPREF_ FTP '" + ((String)parsed.get("ftpFileName")).replaceAll("'", "''") + "'";
      sasCode+=" HOST='" + sasQuoted(parsed.get("ftpServerHost")) +"'" + " PORT=" + sasPort(parsed.get("ftpServerPort"));
      sasCode+=" USER='" + sasQuoted(parsed.get("ftpUserName")) +"'" + " PASS=" + "'" + sasQuoted(parsed.get("ftpEncodedPassword")) + "'";
      sasCode+=" CD='" + ((String)parsed.get("ftpFileFolder")).replaceAll("'", "''") + "'" + ";";
      sasCode += "DATA _NULL_;\n";
      sasCode += "RC=FEXIST(\'_FTPREF_\');\n";
      sasCode += "IF (RC=1) THEN PUT 'ERROR: Delete operation failed.';\n";
      sasCode += "RUN;\n";
      sasCode+="FILENAME _FTPREF_ CLEAR;\n";
      ArrayList<String> listMessages= new ArrayList<>();
      ArrayList<String> errors =executeSASCode(sasCode, uuid, listMessages);
      ((FTPReference)parsed.get("ftpRefObj")).setConnectionErrors(errors);     
      return (FTPReference)parsed.get("ftpRefObj");
   }

   /**
    * Deletes a folder tree depth first. Each child directory is handled by a recursive call, each
    * file is deleted with DELE, and only then is the folder itself removed with RMD. pathToFolder
    * must be in the doubly encoded form that parseFtpRefStr expects.
    */
   public void deleteFtpFolder(String uuid, String pathToFolder) throws Exception
   {
	  RestSession session = SessionManager.getSessionManager().getSession(uuid);
      ResourceBundle bundle = NLSUtils.getResourceBundle(null,session.lookupLocale());
      HashMap parsed = parseFtpRefStr(uuid, pathToFolder);
      String ftpFileName = (String) parsed.get("ftpFileName");
      if (ftpFileName.matches(FTP_NAME_PATTERN))
         throw new Exception(bundle.getString("GenericFtpInvalidCharacters.txt"));
	  // paths here are encoded twice, as parseFtpRefStr decodes them; the listing decodes once
	  ArrayList<WorkspaceObject> folderChildren = getFolderContent(uuid, URLDecoder.decode(pathToFolder, "UTF-8"));

	  for (int i=0; i<folderChildren.size(); i++)
	  {
		 WorkspaceObject folderChild = folderChildren.get(i);
		 // For example, a child named "a b" becomes "a+b" after one encoding and "a%2Bb" after
		 // two, and parseFtpRefStr decodes that back to "a b".
		 String folderChildPath = pathToFolder + "/" + URLEncoder.encode(URLEncoder.encode(folderChild.getName(), "UTF-8"), "UTF-8");
		 if (folderChild.getIsDirectory())
			 deleteFtpFolder(uuid, folderChildPath);
		 else
			deleteFtpFile(uuid, folderChildPath, false);
	  }
	  deleteFtpFile(uuid, pathToFolder, true);
   }
   
   /**
    * Creates dirName inside the folder named by parentPath, then checks that it exists. The last
    * segment of parentPath is parsed as ftpFileName, so both the folder and that segment are
    * joined back into the CD path. For example, shortcut path "/home", parentPath "docs/a/b" and
    * dirName "new" give CD '/home/a/b/new'. On failure it sets the Exception header and status 404
    * when response is non-null, and throws nothing.
    */
   public void makeDirectory(String uuid, String parentPath, String dirName, HttpServletResponse response) throws Exception {
	   RestSession session = SessionManager.getSessionManager().getSession(uuid);
       ResourceBundle bundle = NLSUtils.getResourceBundle(null,session.lookupLocale());
       if (dirName.matches(FTP_NAME_PATTERN))
           throw new Exception(bundle.getString("GenericFtpInvalidCharacters.txt"));

	  HashMap parsed = parseFtpRefStr(uuid, parentPath);
	  String sasCode = "FILENAME _FTPREF_ FTP '" + dirName.replaceAll("'", "''") + "'";
	  sasCode += " HOST='" + sasQuoted(parsed.get("ftpServerHost")) +"'" + " PORT=" + sasPort(parsed.get("ftpServerPort"));
	  sasCode += " USER='" + sasQuoted(parsed.get("ftpUserName")) +"'" + " PASS=" + "'" + sasQuoted(parsed.get("ftpEncodedPassword")) + "'";
	  	      
	  sasCode += " CD='";
      
	  // Empty parts are skipped, so no stray slash is added. For example, parentPath "docs" alone
	  // gives CD '/home/new'.
	  if(!StringUtils.isEmpty((String)parsed.get("ftpFileFolder")))
	     sasCode += ((String)parsed.get("ftpFileFolder")).replaceAll("'", "''") + "/";
	  if(!StringUtils.isEmpty((String)parsed.get("ftpFileName")))
	     sasCode +=((String)parsed.get("ftpFileName")).replaceAll("'", "''") + "/";
      sasCode += dirName.replaceAll("'", "''") + "'";
      sasCode += " NEW;\n";
      sasCode += "DATA _NULL_;\n";
      sasCode += "IF FILEREF(\'_FTPREF_\');\n";
      sasCode += "RUN;\n";
      
      // The second block lists the new directory and calls FEXIST. A result of 0 writes an ERROR
      // line, so a folder that was not created shows up in the errors.
      sasCode+="FILENAME _FTPREF_ FTP '' LIST ";
      sasCode += " HOST='" + sasQuoted(parsed.get("ftpServerHost")) +"'" + " PORT=" + sasPort(parsed.get("ftpServerPort"));
      sasCode += " USER='" + sasQuoted(parsed.get("ftpUserName")) +"'" + " PASS=" + "'" + sasQuoted(parsed.get("ftpEncodedPassword")) + "'";
      sasCode += " CD='";
      if(!StringUtils.isEmpty((String)parsed.get("ftpFileFolder")))
         sasCode += ((String)parsed.get("ftpFileFolder")).replaceAll("'", "''") + "/";
      if(!StringUtils.isEmpty((String)parsed.get("ftpFileName")))
         sasCode += ((String)parsed.get("ftpFileName")).replaceAll("'", "''") + "/";
      sasCode += dirName.replaceAll("'", "''") + "'" + ";\n";
      sasCode += "DATA _NULL_;\n";
      sasCode += "RC=FEXIST(\'_FTPREF_\');\n";
      sasCode += "IF (RC=0) THEN PUT 'ERROR: New folder operation failed.';\n";
      sasCode += "RUN;\n";
      sasCode+="FILENAME _FTPREF_ CLEAR;\n";
      ArrayList<String> listMessages= new ArrayList<>();
      ArrayList<String> errors =executeSASCode(sasCode, uuid, listMessages);
      if (errors.size() > 0)
      {
         if (response != null) {
            response.setHeader("Exception", "Failed to create folder '" + dirName + "'");
            response.setStatus(HttpServletResponse.SC_NOT_FOUND);
         }
      }
   }
   
   /**
    * Reads a whole remote file into memory and returns it decoded as UTF-8. The temporary fileref
    * from createCorbaFileReference is deassigned in finally. Failures while closing or deassigning
    * are only printed, so the content is still returned.
    */
   public String getFtpFileContent(String uuid, String filePath) throws Exception {

	  RestSession session = SessionManager.getSessionManager().getSession(uuid);   
	  
      IWorkspace ws = session.connect();
      IFileService fileService = ws.FileService();        
      IFileref ftpFileRef = createCorbaFileReference(uuid, filePath);
      String contentString = null;
      ByteArrayOutputStream outStream = new ByteArrayOutputStream();
      OctetSeqHolder data = null;
      IBinaryStream sasStream = null; 
      try 
      {
         ftpFileRef = fileService.UseFileref(ftpFileRef.FilerefName());

         sasStream=ftpFileRef.OpenBinaryStream(StreamOpenMode.StreamOpenModeForReading);
         // read the stream and write it to the outStream 
         data =  new OctetSeqHolder();
         sasStream.Read(4096,data);
         // Check the emptiness of the data
         while ( (data.value != null) && (data.value.length!=0))
         {
            outStream.write(data.value);
            sasStream.Read(4096,data);
         }               
         // Decoding once, after all chunks are joined, keeps multi-byte UTF-8 characters intact
         // even when a 4096-byte read splits them.
         contentString = outStream.toString("UTF-8");
         
      } catch (Exception e) {
         throw e; 
      } finally 
      {
         try {
            if(sasStream != null)
               sasStream.Close();
            fileService.DeassignFileref(ftpFileRef.FilerefName()); 
         } catch (Exception e) 
         {
            e.printStackTrace();
         }
      }

      return contentString;
	
   }
   
   /**
    * Creates a named SAS fileref that points at an FTP file and returns a FileReferenceObject
    * holding the generated statement. Errors from the run are set on the shortcut object. Any
    * error gives the Exception header, status 500 and a null result.
    */
   public FileReferenceObject createSASFileReference(String uuid, HttpServletRequest aRequest, HttpServletResponse response, String fileRefName, String ftpFilePath) throws Exception
   {
      HashMap parsed = parseFtpRefStr(uuid, ftpFilePath);
      String sasCode = sasCodeToCreateFtpFileref(uuid, fileRefName,ftpFilePath);
      ArrayList<String> listMessages= new ArrayList<>();
      ArrayList<String> errors =executeSASCode(sasCode, uuid, listMessages);
      ((FTPReference)parsed.get("ftpRefObj")).setConnectionErrors(errors);
      if (errors.size() > 0)
      {
         response.setHeader("Exception", "Failed to create file shortcut "+fileRefName);
         response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
         return null;
      }
      FileReferenceObject fileRefObj = new FileReferenceObject(fileRefName,ftpFilePath,"FTP",(String)parsed.get("ftpServerURL"),sasCode);
      return fileRefObj;
   }

   /**
    * Builds one FILENAME statement. fileRefName goes in unquoted, so it must be a letter or
    * underscore followed by letters, digits or underscores: "_in1" passes, while "1in" or "my-ref"
    * throws. Every other value sits in single quotes with its quotes doubled, so a file named
    * "it's.txt" becomes 'it''s.txt'.
    */
   public String sasCodeToCreateFtpFileref(String uuid, String fileRefName, String ftpFilePath) throws Exception
   {
      HashMap parsed = parseFtpRefStr(uuid, ftpFilePath);
      if (!fileRefName.matches("[A-Za-z_][A-Za-z0-9_]*"))
         throw new Exception("Invalid file shortcut name: " + fileRefName);
      String sasCode = "FILENAME " + fileRefName + " FTP '" + ((String)parsed.get("ftpFileName")).replaceAll("'", "''") + "' ";
      sasCode += "USER = '" + sasQuoted(parsed.get("ftpUserName")) + "' PASS = '" + sasQuoted(parsed.get("ftpEncodedPassword")) + "'";
      sasCode += " HOST = '" + sasQuoted(parsed.get("ftpServerHost")) + "' PORT = " + sasPort(parsed.get("ftpServerPort")) + " CD = '" + ((String)parsed.get("ftpFileFolder")).replaceAll("'", "''") + "'";
      sasCode += ";\n";
      return sasCode;
   }
   
   /**
    * Turns "shortcut/sub/path/name" into a map of connection details. The string is URL-decoded
    * twice, so "a%2520b" becomes "a%20b" and then "a b". The first slash ends the shortcut name,
    * the last slash separates the folder from the file name, and the shortcut's own path is put in
    * front of the folder. For example, "docs/x/y/f.txt" with shortcut path "/pub" gives
    * ftpFileName "f.txt" and ftpFileFolder "/pub/x/y". It throws the localized not-found message
    * when no shortcut has that name.
    */
   private HashMap parseFtpRefStr(String uuid, String ftpRefStr) throws Exception
   {
      RestSession session = SessionManager.getSessionManager().getSession(uuid);
      ResourceBundle bundle = NLSUtils.getResourceBundle(null,session.lookupLocale());
      HashMap<String, Object> parsed = new HashMap<String, Object>();
      
      ftpRefStr = URLDecoder.decode(ftpRefStr, "UTF-8");
      ftpRefStr = URLDecoder.decode(ftpRefStr, "UTF-8");
      
      String ftpRefPath = "";
      parsed.put("ftpConnName",ftpRefStr);
      int ftpPathIdx = ftpRefStr.indexOf("/");
      // Without a slash, the whole string is the shortcut name, and both ftpFileName and
      // ftpFileFolder stay empty, so the folder becomes the shortcut path alone.
      if (ftpPathIdx!=-1)
      {  
         parsed.put("ftpConnName",ftpRefStr.substring(0,ftpPathIdx));
         ftpRefPath = ftpRefStr.substring(ftpPathIdx+1);
      }
      parsed.put("ftpFileName",ftpRefPath);
      parsed.put("ftpFileFolder","");
      int lastSepIdx = ftpRefPath.lastIndexOf("/");
      if (lastSepIdx!=-1) 
      {
         parsed.put("ftpFileName",ftpRefPath.substring(lastSepIdx+1)); 
         parsed.put("ftpFileFolder",ftpRefPath.substring(0,lastSepIdx));
      }
      
      String ftpConnName = (String)parsed.get("ftpConnName");
      parsed.put("ftpRefObj",getFtpReference(uuid, ftpConnName));
      FTPReference ftpRefObj = (FTPReference)parsed.get("ftpRefObj");
      if (ftpRefObj == null) {
          String shortcutDoesntExist = bundle.getString("ftp_shortcut.doesnt_exists.txt");
          // The "{0}" in the message template is replaced by plain string substitution.
          shortcutDoesntExist = shortcutDoesntExist.replace("{0}",ftpConnName);
          throw new Exception(shortcutDoesntExist);
      }
      parsed.put("ftpServerURL",ftpRefObj.getFtpHostName());      
      String ftpServerURL = (String)parsed.get("ftpServerURL");
      parsed.put("ftpServerHost",getServerHostParts(ftpServerURL).get(0));  
      parsed.put("ftpServerPort",getServerHostParts(ftpServerURL).get(1));       
      parsed.put("ftpUserName",ftpRefObj.getFtpUserName());
      parsed.put("ftpEncodedPassword",ftpRefObj.getFtpUserPassword());
      parsed.put("ftpRefDir",ftpRefObj.getFtpRefPath());
      String ftpRefDir = (String)parsed.get("ftpRefDir");
      if(StringUtils.isNotBlank(ftpRefDir)){
    	  String ftpFileFolder = (String)parsed.get("ftpFileFolder");
    	  if (StringUtils.isNotBlank(ftpFileFolder)){
    		  parsed.put("ftpFileFolder", ftpRefDir + "/" + ftpFileFolder);
    	  }
    	  else{
    		  parsed.put("ftpFileFolder", ftpRefDir);
    	  }
      }
      return parsed;
   }
   
   /**
    * Assigns a temporary FTP fileref through the workspace file service for the file named by
    * ftpRefStr. The file name is checked against FTP_NAME_PATTERN first. The fileref is requested
    * with a blank name, and callers read the result's FilerefName() to use it and then pass that
    * name to DeassignFileref. The options string carries the host, port, folder and credentials,
    * quoted the same way as the generated code.
    */
   public IFileref createCorbaFileReference(String uuid, String ftpRefStr) throws Exception
   {
      HashMap parsed = parseFtpRefStr(uuid, ftpRefStr);
      if (parsed ==null) return null;
      
      RestSession session = SessionManager.getSessionManager().getSession(uuid);
      ResourceBundle bundle = NLSUtils.getResourceBundle(null,session.lookupLocale());
      String ftpFileName = (String) parsed.get("ftpFileName");
      if (ftpFileName.matches(FTP_NAME_PATTERN))
         throw new Exception(bundle.getString("GenericFtpInvalidCharacters.txt"));
      StringHolder assignedNameHldr = new StringHolder();
      IFileService fileService = session.getWorkspace().FileService(); 
      String ftpHostOptions = "HOST='" + sasQuoted(parsed.get("ftpServerHost")) +"'" + " PORT=" + sasPort(parsed.get("ftpServerPort"));
      ftpHostOptions += " CD='" + sasQuoted(parsed.get("ftpFileFolder")) + "'";
      ftpHostOptions += " USER='" + sasQuoted(parsed.get("ftpUserName")) +"'" + " PASS=" + "'" + sasQuoted(parsed.get("ftpEncodedPassword")) + "'";
      IFileref fileRef = fileService.AssignFileref("    ", "FTP", (String)parsed.get("ftpFileName"), ftpHostOptions, assignedNameHldr);
      return fileRef;
   }

   /**
    * Works like the two-argument form, but places the caller's FILENAME options, followed by a
    * space, before the host options.
    */
   public IFileref createCorbaFileReference(String uuid, String ftpRefStr, String options) throws Exception
   {
      HashMap parsed = parseFtpRefStr(uuid, ftpRefStr);
      if (parsed ==null) return null;
      
      StringHolder assignedNameHldr = new StringHolder();
      RestSession session = SessionManager.getSessionManager().getSession(uuid);
      IFileService fileService = session.getWorkspace().FileService(); 
      
     String ftpHostOptions = "HOST='" + sasQuoted(parsed.get("ftpServerHost")) +"'" + " PORT=" + sasPort(parsed.get("ftpServerPort"));
     ftpHostOptions += " CD='" + sasQuoted(parsed.get("ftpFileFolder")) + "'";
     ftpHostOptions += " USER='" + sasQuoted(parsed.get("ftpUserName")) +"'" + " PASS=" + "'" + sasQuoted(parsed.get("ftpEncodedPassword")) + "'";
     IFileref fileRef = fileService.AssignFileref("    ", "FTP", (String)parsed.get("ftpFileName"),options+" "+ftpHostOptions, assignedNameHldr);
     return fileRef;
   }
   
   /**
    * String.valueOf turns null into "null". Each single quote is doubled so the value stays inside
    * a single-quoted SAS literal: "it's" becomes "it''s".
    */
   private static String sasQuoted(Object value)
   {
      return String.valueOf(value).replace("'", "''");
   }

   /**
    * The port is inserted unquoted, so after trimming it must be one or more digits. " 21 " gives
    * "21", while "21a", an empty value, or null (as "null") throws.
    */
   private static String sasPort(Object port) throws Exception
   {
      String portStr = String.valueOf(port).trim();
      if (!portStr.matches("\\d+"))
         throw new Exception("Invalid port: " + portStr);
      return portStr;
   }

   /**
    * Splits "host:port" into a two-element list [host, port]. The string is split only when it
    * yields exactly two parts; otherwise the whole string is the host. A missing or blank port
    * becomes "21". For example, "srv:2121" gives ["srv","2121"], "srv" gives ["srv","21"], and
    * "srv:" splits into one part, so the host stays "srv:" with port "21".
    */
   public static ArrayList <String> getServerHostParts(String ftpServerURL)
   {
      String ftpServerHost = ftpServerURL;
      String ftpServerPort = null;
      String[] parts = ftpServerURL.split(":");
      if (parts.length==2)
      {  
         ftpServerHost=parts[0];
         ftpServerPort=parts[1];
      }
      if (StringUtils.isBlank(ftpServerPort)) ftpServerPort= new String("21");
      ArrayList<String>hostParts=new ArrayList<String>();
      hostParts.add(ftpServerHost);
      hostParts.add(ftpServerPort);
      return hostParts;
   }   
   
   public ArrayList<FTPReference> loadFtpShortcuts(String uuid) throws Exception 
   {
      RestSession session = SessionManager.getSessionManager().getSession(uuid);
      return session.loadFtpShortcuts();
   }
   
   /**
    * getFtpShortcuts reads the session's shortcut list and setFtpShortcuts replaces it.
    * createFTPReference uses both to add a shortcut and re-sort the list.
    */
   private ArrayList<FTPReference> getFtpShortcuts(String uuid) throws Exception 
   {
      RestSession session = SessionManager.getSessionManager().getSession(uuid);
      return session.getFtpShortcuts();
   }
   
   private void setFtpShortcuts(String uuid, ArrayList<FTPReference> shortcuts) throws Exception 
   {
      RestSession session = SessionManager.getSessionManager().getSession(uuid);
      session.setFtpShortcuts(shortcuts);
   }
   
}
