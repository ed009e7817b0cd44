/*
 * Builds the list of file references shown for a SAS workspace and checks names for new ones.
 * listFileReferences asks the workspace file service for every fileref as parallel arrays and
 * keeps entries whose assignment context value is 0. It substitutes the session's stored FTP
 * reference when one matches by name, drops reserved and system names, and sorts the result by the
 * session locale. validateFileRefInput rejects a name that the file service already knows or that
 * fails the name pattern.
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
	 * A letter or underscore followed by one to seven letters, digits, underscores or hyphens, so
	 * names are 2 to 8 characters long: "a" and "abcdefghi" fail, while "my_ref" passes.
	 */
	private static final String VALID_NAME_PATTERN = "^[a-zA-Z_][a-zA-Z0-9_-]{1,7}$";
	
	public static ArrayList<FileReferenceObject> listFileReferences(RestSession session, IWorkspace sasWs, String serverName) throws Exception {
		
		ArrayList<FileReferenceObject> fileReferences = new ArrayList<FileReferenceObject>();
	  
    try {
    	boolean fieldInclusionMask[] = new boolean[] { true,true, true, true };
		StringSeqHolder names = new StringSeqHolder();
		AssignmentContextSeqHolder assignmentCtxtSeqHolder = new AssignmentContextSeqHolder();
		StringSeqHolder paths = new StringSeqHolder();
		StringSeqHolder accessMethods = new StringSeqHolder();	
		
		// The four output holders are filled as parallel arrays, so index i in names, assignment
		// contexts, paths and access methods describes the same fileref.
		sasWs.FileService().ListFilerefs(fieldInclusionMask, names, assignmentCtxtSeqHolder, paths, accessMethods);
		
		for (int i = 0; i < names.value.length; i++) {
			if (assignmentCtxtSeqHolder.value[i].value() == 0) {
				FileReferenceObject fileRefObj = null;
				
				// For FTP entries, the session's stored reference with the same name (compared
				// ignoring case) is used instead. Its path is not rewritten below.
				if (accessMethods.value[i].equalsIgnoreCase("FTP")) {
					ArrayList<FileReferenceObject> ftpFileRefs = session.getFtpFileRefs();

					for (int j = 0; j < ftpFileRefs.size(); j++) {
						FileReferenceObject ref = ftpFileRefs.get(j);
						if (names.value[i].equalsIgnoreCase(ref.getName())) {
							fileRefObj = ref;
							break;
						}
					}
				}
				
				if (fileRefObj == null) {
					// Backslashes become forward slashes, so C:\data\in.csv is stored as
					// C:/data/in.csv. The holder array itself is changed.
					if (paths.value[i].indexOf("\\") > -1) {
						paths.value[i] = paths.value[i].replace("\\", "/");
					}

					fileRefObj = new FileReferenceObject(names.value[i], paths.value[i], accessMethods.value[i], serverName, "");
				}

				// This drops names starting with # or fildes, entries whose access method is blank
				// after trimming, and the listed reserved names. Every name check here ignores
				// case except the # prefix.
				if (!fileRefObj.getName().startsWith("#") && fileRefObj.getAccessMethod().trim().length() > 0 
						&& !fileRefObj.getName().equalsIgnoreCase("__xlsxml") && !fileRefObj.getName().equalsIgnoreCase("_pdfout")
						&& !fileRefObj.getName().equalsIgnoreCase("_dataout") && !fileRefObj.getName().equalsIgnoreCase("_rtfout")
						&& !fileRefObj.getName().equalsIgnoreCase("_gsfname") && !fileRefObj.getName().equalsIgnoreCase("_htmlout")
						&& !fileRefObj.getName().equalsIgnoreCase("sasautos") && !fileRefObj.getName().equalsIgnoreCase("saslua")
						&& !fileRefObj.getName().equalsIgnoreCase("stdin") && !fileRefObj.getName().equalsIgnoreCase("stdout")
						&& !fileRefObj.getName().equalsIgnoreCase("stderr") && !fileRefObj.getName().toLowerCase().startsWith("fildes")) {
					
					fileReferences.add(fileRefObj);
				}
			} 
		}  // for
	    
      	// The en_US locale uses the plain name comparator, and every other locale gets a
      	// comparator built for that locale.
      	if ("en_US".equals(session.lookupLocale().toString())) {
      		Collections.sort(fileReferences, FileReferenceObject.nameComparator);
      	} 
      	else {
      		Collections.sort(fileReferences, FileReferenceObject.getComparator(session.lookupLocale()));
      	}
      	
	  } catch (Exception e) {
		throw(e);
	  }
	  
	  return fileReferences;
	}

	
	/**
	 * Throws if the name is already in use or fails the name pattern; a GenericError from the
	 * lookup is swallowed.
	 */
	public static void validateFileRefInput(IFileService aFileService, String aFileRefName) throws Exception {
		try {
			IFileref tmpFileRef = aFileService.UseFileref(aFileRefName);
			if (tmpFileRef != null) {
		    	String errMsg = "A file shortcut named "
		    			+ "\"" + aFileRefName + "\"" 
		    			+ " already exists.";
		    	throw new Exception(errMsg);
			}
			
		} catch (GenericError ge) {
			// Leave this blank: We don't want NNF Exceptions here
		} // try use fileref

		Pattern pattern = Pattern.compile(VALID_NAME_PATTERN);
		Matcher matcher = pattern.matcher(aFileRefName);
		boolean isValidName = matcher.matches();
		if(! isValidName) {
			throw(new Exception("Invalid File Reference name"));
		}
	} // validateFileRefInput()
}
