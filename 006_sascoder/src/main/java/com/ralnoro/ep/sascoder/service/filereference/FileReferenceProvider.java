package com.ralnoro.ep.sascoder.service.filereference;

import com.ralnoro.ep.sascoder.rest.representations.FileReferenceObject;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * File reference operations keyed by a session id. Implementations report failures through the
 * servlet response, so callers check the response status rather than catching an exception.
 */
public interface FileReferenceProvider
{
    /**
     * Fetch the file reference associated to the given workspace identifier.
     *
     * @param id
     * The id of the SAS Workspace from which the file references are to be retrieved from.
     *
     * @return The FileReferenceObject that contains list of file references.
     *
     */
    public FileReferenceObject listFileReferences(String uuid, String id, HttpServletRequest servletRequest, HttpServletResponse servletResponse);

    /**
     * Fetch the specific file reference associated to the given session identifier and filereference name.
     * 
     * @param uuid
     * The id of the session whose file reference is to be retrieved
     * 
     * @param aFileRefName
     * The name of the file reference 
     * 
     * @return The FileReferenceObject that contains the file reference information.
     *
     */
    public FileReferenceObject getFileReference(String uuid, HttpServletRequest servletRequest, HttpServletResponse servletResponse, String aFileRefName);
    
    /**
     * Write the content of the given file reference to the response.
     * 
     * @param uuid
     * The id of the session whose file reference is to be read
     * 
     * @param aFileRefName
     * The name of the file reference 
     *
     */
    public void getFileContent(String uuid, HttpServletRequest servletRequest, HttpServletResponse servletResponse, String aFileRefName);    
    
    /**
     * Create a new file reference
     * 
     * @param uuid
     * The id of the session where the file reference is to be created
     * 
     * @param aFileRefName
     * The name of the file reference 
     * 
     * @param aPath
     * The path or URL associated to be associated to the new file reference
     * 
     * @param aChoice
     * The method of creating the file reference, for example FTP or URL
     * 
     * @return The FileReferenceObject that contains information to the new file reference
     *
     */
    public FileReferenceObject createFileReference(String uuid, String aFileRefName, String aPath, String aChoice, String serverName, HttpServletRequest servletRequest, HttpServletResponse servletResponse);
    
    /**
     * Deletes a file reference
     * 
     * @param uuid
     * The id of the session whose file reference is to be deleted
     * 
     * @param fileRefName
     * The name of the file reference 
     *
     */
    public void deleteFileReference(String uuid, String fileRefName, HttpServletRequest servletRequest, HttpServletResponse servletResponse);
}
