/*
 * Lists the file references known to a SAS workspace and checks names for new ones.
 * listFileReferences asks the workspace file service for every fileref's name, assignment context,
 * path and access method in parallel arrays, keeps the entries whose context value is 0, and drops
 * internal or system names. FTP entries come from the objects the session already holds, and other
 * entries are built fresh from the server's data. The result is sorted by name for the session's
 * locale. validateFileRefInput rejects a name already in use before it checks the name's form.
 */
package com.ralnoro.ep.sascoder.utilities;

import com.ralnoro.ep.sascoder.rest.representations.FileReferenceObject;
import com.ralnoro.ep.sascoder.rest.representations.RestSession;
import com.ralnoro.iom.SAS.IFileService;
import com.ralnoro.iom.SAS.IFileServicePackage.AssignmentContextSeqHolder;
import com.ralnoro.iom.SAS.IFileref;
import com.ralnoro.iom.SAS.IWorkspace;
import com.ralnoro.iom.SASIOMDefs.GenericError;
import com.ralnoro.iom.SASIOMDefs.StringSeqHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FileReferenceUtilities {
  /**
   * First character a letter or underscore, then 1 to 7 letters, digits, underscores or hyphens,
   * so names are 2 to 8 characters long: "mydata" passes, while "a" and "9abc" fail.
   */
  private static final String VALID_NAME_PATTERN = "^[a-zA-Z_][a-zA-Z0-9_-]{1,7}$";
  
  public static ArrayList<FileReferenceObject> listFileReferences(RestSession session, IWorkspace sasWs, String serverName) throws Exception {
    ArrayList<FileReferenceObject> fileReferences = new ArrayList<FileReferenceObject>();

    try {
      // All four flags are set, so ListFilerefs fills every holder; the loop indexes names,
      // contexts, paths and access methods in step by the same i.
      boolean fieldInclusionMask[] = { true, true, true, true };
      StringSeqHolder names = new StringSeqHolder();
      AssignmentContextSeqHolder assignmentCtxtSeqHolder = new AssignmentContextSeqHolder();
      StringSeqHolder paths = new StringSeqHolder();
      StringSeqHolder accessMethods = new StringSeqHolder();

      sasWs.FileService().ListFilerefs(fieldInclusionMask, names, assignmentCtxtSeqHolder, paths, accessMethods);

      int i = 0;
      // Only entries whose assignment context value equals 0 are kept; all others are skipped
      // without being looked at.
      int currentScope = 0;
      FileReferenceObject fileRefObj;
      while (i < names.value.length) {
        // We are only interested in filerefs that are in scope
        if (assignmentCtxtSeqHolder.value[i].value() == currentScope) {
          fileRefObj = null;
          // For FTP filerefs, reuse the reference object already stored in the session
          if (accessMethods.value[i].equalsIgnoreCase("FTP")) {
            // The name match is case-insensitive and takes the first match; a reused session
            // object keeps its own path, so the backslash rewrite below is not applied to it.
            ArrayList<FileReferenceObject> ftpFileRefs = session.getFtpFileRefs();
            for (int j = 0; j < ftpFileRefs.size(); j++) {
              FileReferenceObject ref = ftpFileRefs.get(j);
              if (names.value[i].equalsIgnoreCase(ref.getName())) {
                fileRefObj = ref;
                break;
              }
            }
          }
          if(fileRefObj == null){
            // Backslashes become forward slashes, so "C:\data\in.txt" is stored as
            // "C:/data/in.txt".
            if (paths.value[i].indexOf("\\") > -1) {
              paths.value[i] = paths.value[i].replace("\\", "/");
            }
            fileRefObj = new FileReferenceObject(names.value[i], paths.value[i], accessMethods.value[i], serverName,
                "");
          }
          // Entries are left out if the name starts with "#", the access method is blank, the name
          // equals one of the listed reserved names, or the name begins with "fildes" in any
          // letter case.
          if (!fileRefObj.getName().startsWith("#") && fileRefObj.getAccessMethod().trim().length() > 0
              && !fileRefObj.getName().equalsIgnoreCase("__xlsxml")
              && !fileRefObj.getName().equalsIgnoreCase("_pdfout")
              && !fileRefObj.getName().equalsIgnoreCase("_dataout")
              && !fileRefObj.getName().equalsIgnoreCase("_rtfout")
              && !fileRefObj.getName().equalsIgnoreCase("_gsfname")
              && !fileRefObj.getName().equalsIgnoreCase("_htmlout")
              && !fileRefObj.getName().equalsIgnoreCase("sasautos")
              && !fileRefObj.getName().equalsIgnoreCase("saslua")
              && !fileRefObj.getName().equalsIgnoreCase("stdin")
              && !fileRefObj.getName().equalsIgnoreCase("stdout")
              && !fileRefObj.getName().equalsIgnoreCase("stderr") 
              && !fileRefObj.getName().toLowerCase().startsWith("fildes")) {
            fileReferences.add(fileRefObj);
          }
        }
        i++;
      }

      // The "en_US" locale uses the fixed name comparator; any other locale gets a comparator
      // built for that locale.
      if ("en_US".equals(session.lookupLocale().toString())) {
        Collections.sort(fileReferences, FileReferenceObject.nameComparator);
      } else {
        Collections.sort(fileReferences, FileReferenceObject.getComparator(session.lookupLocale()));
      }

    } catch (Exception e) {
      throw e;
    }

    return fileReferences;
  }

  /**
   * Checks to see if another file shortcut exists with the given name,
   * and that the name is valid. Throws an exception if either check fails.
   * 
   * @param aFileService
   * @param aFileRefName
   * @throws Exception
   */
  public static void validateFileRefInput(IFileService aFileService, String aFileRefName) throws Exception{
    try {
      // A GenericError from this lookup means the name is not in use yet
      IFileref tmpFileRef = aFileService.UseFileref(aFileRefName);

      if (tmpFileRef != null) {
        // File shortcut already exists
        String errMsg="A file shortcut named \""+aFileRefName+"\" already exists.";
        throw new Exception(errMsg);
      }
    } catch (GenericError fileRefException) {
      // Ignore if file shortcut does not exist
    }

    // Check that the name is valid
    Pattern pattern = Pattern.compile(VALID_NAME_PATTERN);
    Matcher matcher = pattern.matcher(aFileRefName);
    boolean isValidName = matcher.matches();
    if(!isValidName){
      // Reference name is invalid
      throw new Exception("Invalid File Reference name");
    }
  }
}
