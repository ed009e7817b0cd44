/*
 * Lists and checks SAS file references in a workspace through its IOM file service.
 * listFileReferences fetches the filerefs as parallel sequences and normalizes path separators. It
 * keeps only those in assignment context 0 that have an access method, do not start with "#" and
 * are not in a fixed set of names. It then sorts them with a comparator chosen by the session's
 * locale. validateFileRefInput first fails if the name already resolves to a fileref, then fails
 * if the name does not fit VALID_NAME_PATTERN.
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

public class FileReferenceUtilities
{
    /**
     * Requires a letter or underscore followed by 1 to 7 letters, digits, underscores or hyphens:
     * "my_ref1" passes, while "a" (too short) and "1abc" (digit first) fail.
     */
    private static final String VALID_NAME_PATTERN = "^[a-zA-Z_][a-zA-Z0-9_-]{1,7}$";

    public static ArrayList<FileReferenceObject> listFileReferences(RestSession session, IWorkspace sasWs, String serverName) throws Exception
    {
        ArrayList<FileReferenceObject> fileReferences = new ArrayList<FileReferenceObject>();

        try
        {
            boolean[] fieldInclusionMask =
            {
                true, true, true, true
            };
            StringSeqHolder names = new StringSeqHolder();
            AssignmentContextSeqHolder assignmentCtxtSeqHolder = new AssignmentContextSeqHolder();
            StringSeqHolder paths = new StringSeqHolder();
            StringSeqHolder accessMethods = new StringSeqHolder();
            // The call fills the holders; the loop below reads their value arrays index by index,
            // taking entry i of each as one fileref.
            sasWs.FileService().ListFilerefs(fieldInclusionMask, names, assignmentCtxtSeqHolder, paths, accessMethods);

            for (int i = 0; i < names.value.length; i++)
            {
              // Every backslash becomes a forward slash, so C:\data\in.txt becomes C:/data/in.txt.
              if (paths.value[i].indexOf("\\") >-1) {
                paths.value[i] = paths.value[i].replace("\\", "/") ;
              }

                /* keep only filerefs of assignment context 0 with an access method, skipping internal ones */
                FileReferenceObject fileRefObj = null;
                fileRefObj = new FileReferenceObject(names.value[i], paths.value[i], accessMethods.value[i], serverName, "");

                // The name checks ignore case, so "_WEBOUT" is dropped too, and an access method
                // made only of blanks counts as missing.
                if (assignmentCtxtSeqHolder.value[i].value() == 0
                                && !fileRefObj.getName().startsWith("#")
                                && fileRefObj.getAccessMethod().trim().length() > 0 
                                && !fileRefObj.getName().equalsIgnoreCase("__xlsxml") 
                                && !fileRefObj.getName().equalsIgnoreCase("_pdfout")
                                && !fileRefObj.getName().equalsIgnoreCase("_dataout")
                                && !fileRefObj.getName().equalsIgnoreCase("_rtfout")
                                && !fileRefObj.getName().equalsIgnoreCase("_gsfname")
                                && !fileRefObj.getName().equalsIgnoreCase("_webout")
                                && !fileRefObj.getName().equalsIgnoreCase("sasautos")
                   )
                {
                    fileReferences.add(fileRefObj);
                }
            }
            // en_US uses the plain name comparator; any other locale gets a comparator built for
            // that locale.
            if ("en_US".equals(session.lookupLocale().toString()))
            {
                Collections.sort(fileReferences, FileReferenceObject.nameComparator);
            }
            else
            {
                Collections.sort(fileReferences, FileReferenceObject.getComparator(session.lookupLocale()));
            }
        }
        catch (Exception e)
        {
            throw e;
        }
        
        return fileReferences;
    }

    public static void validateFileRefInput(IFileService aFileService, String aFileRefName) throws Exception
    {
        try
        {
            // A non-null result means the name is already taken; the Exception thrown here is not
            // a GenericError, so the catch below lets it through.
            IFileref tmpFileRef = aFileService.UseFileref(aFileRefName);
            if(tmpFileRef != null)
            {
                String errMsg = "A file shortcut named \"" + aFileRefName + "\" already exists.";
                throw new Exception(errMsg);
            }
        }
        catch (GenericError fileRefException)
        {
            //eat as expected result is "The Filereference <FILE_NAME> does not exist."
        }

        // validate name value
        Pattern pattern = Pattern.compile(VALID_NAME_PATTERN);
        Matcher matcher = pattern.matcher(aFileRefName); 
        // matches requires the whole name to fit the pattern, not just a prefix.
        boolean isValidName = matcher.matches();
        if(!isValidName)
        {
            throw new Exception("Invalid File Reference name");
        }
    }
}
