package com.ralnoro.ep.sascoder.web;

import com.ralnoro.ep.sascoder.rest.representations.TreeObject;
import com.ralnoro.ep.sascoder.service.contentworkspace.ContentWorkspaceProvider;
import com.ralnoro.ep.sascoder.service.ftpreference.FTPReferenceProvider;
import com.ralnoro.ep.sascoder.utilities.SanitizeUtil;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import java.util.LinkedHashMap;

import org.apache.commons.text.StringEscapeUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * This class is responsible for providing APIs for:
 * 1) Retrieve tree JSON for server.
 * 2) Delete files on server and FTP.
 * 3) Modify existing files and folder names on server and FTP.
 * 4) Create new files and folders on server.
 * 5) Move files and folders through drag and drop on server.
 */
@Controller
public class TreeController {

    @Autowired
    ContentWorkspaceProvider contentProvider;

    @Autowired
    FTPReferenceProvider ftpProvider;

    Logger logger = LogManager.getLogger(this.getClass());

    /**
     * This method will return the subFolders and files as JSON.
     *
     * @param sessionId unique WebSession identification.
     * @param itemId id of the item to retrieve.
     * @param contextRequest HTTP GET request
     * @param response HTTP response
     * @return returns a TreeObject representing the requested item.
     * @throws Exception
     */
    @RequestMapping(value = "/sasexec/{sessionId}/{itemId:.*}", method = RequestMethod.GET)
    public @ResponseBody TreeObject getJson(
        @PathVariable("sessionId") String sessionId,
        @PathVariable("itemId") String itemId,
        HttpServletRequest contextRequest,
        HttpServletResponse response) throws Exception {
        return contentProvider.getFolder(sessionId, itemId, contextRequest, response);
    }

    /**
     * returns input folder tree object without its children.
     *
     * @param sessionId unique WebSession identification.
     * @param itemId folder uri path delimited by slashes (/)
     * @param contextRequest HTTP GET request
     * @param response HTTP response
     * @return TreeObject
     * @throws Exception
     */
    @RequestMapping(value = "/sasexec/{sessionId}/noChildren/{itemId}", method = RequestMethod.GET)
    public @ResponseBody TreeObject getJsonFolders(
        @PathVariable("sessionId") String sessionId,
        @PathVariable("itemId") String itemId,
        HttpServletRequest contextRequest,
        HttpServletResponse response) throws Exception {
        // If sanitizing throws, the warning is logged and the exception is passed on to the
        // caller.
        try {
            sessionId = SanitizeUtil.sanitizeSessionId(sessionId);
        } catch (Exception e) {
            logger.warn("Session Id sanitize failed with error: {}", e.getMessage());
            throw e;
        }

        return contentProvider.getFolderNoChildren(sessionId, itemId, contextRequest, response);
    }

    /**
     * updates the file or folder, on FTP when the id starts with "ftpShortcuts".
     * @param treeObject New state of the object
     * @param sessionId unique WebSession identification.
     * @param id id of the file or folder
     * @param contextRequest HTTP PUT request
     * @return updated TreeObject
     * @throws Exception if the file or folder cannot be updated.
     */
    @RequestMapping(value = "/sasexec/{sessionId}/{id}", method = RequestMethod.PUT, consumes = "application/json")
    public @ResponseBody TreeObject updateJson(
        @RequestBody TreeObject treeObject,
        @PathVariable("sessionId") String sessionId,
        @PathVariable("id") String id,
        HttpServletRequest contextRequest,
        HttpServletResponse response) throws Exception {
        try {
            sessionId = SanitizeUtil.sanitizeSessionId(sessionId);
        } catch (Exception e) {
            logger.warn("Session Id sanitize failed with error: {}", e.getMessage());
            throw e;
        }

        // Ids that start with "ftpShortcuts" go to the FTP provider and all others go to the
        // content workspace; the prefix check is case-sensitive.
        return id.startsWith("ftpShortcuts") ? ftpProvider.putFile(treeObject, sessionId, id, contextRequest, response) : contentProvider.putFile(treeObject, sessionId, id, contextRequest, response);
    }

    /**
     * removes specified file or folder, on FTP when the id starts with "ftpShortcuts".
     * @param sessionId unique WebSession identification.
     * @param id id of file or folder to be deleted
     * @param contextRequest HTTP DELETE request
     * @return String
     * @throws Exception - if the item could not be deleted.
     */
    @RequestMapping(value = "/sasexec/{sessionId}/{id}", method = RequestMethod.DELETE)
    public @ResponseBody String deleteJson(
        @PathVariable("sessionId") String sessionId,
        @PathVariable("id") String id,
        HttpServletRequest contextRequest,
        HttpServletResponse response) throws Exception {
        // Both values are HTML-escaped before they are used, so ids containing characters such as
        // & or < reach the providers in escaped form, and the prefix check below runs on the
        // escaped id.
        sessionId = StringEscapeUtils.escapeHtml4(sessionId);
        id = StringEscapeUtils.escapeHtml4(id);
        // The FTP branch receives only the session id and the request, so it must get the target
        // item from the request itself rather than from id.
        return id.startsWith("ftpShortcuts") ? ftpProvider.deleteJson(sessionId, contextRequest, response) : contentProvider.deleteJson(sessionId, id, contextRequest, response);
    }

    /**
     * This method is responsible to create Folders/Files in server through drag and drop.
     *
     * @param child map representing the file or folder.
     * @param sessionId unique WebSession identification.
     * @param contextRequest HTTP POST request
     * @param response HTTP response
     * @return TreeObject representing the new file or folder.
     * @throws Exception
     */
    @RequestMapping(value = "/sasexec/{sessionId}", method = RequestMethod.POST, consumes = "application/json")
    public @ResponseBody TreeObject DnDJson(
        @RequestBody LinkedHashMap<String, String> child,
        @PathVariable("sessionId") String sessionId,
        HttpServletRequest contextRequest,
        HttpServletResponse response) throws Exception {

        try {
            sessionId = SanitizeUtil.sanitizeSessionId(sessionId);
        } catch (Exception e) {
            logger.warn("Session Id sanitize failed with error: {}", e.getMessage());
            throw e;
        }

        // The child map keeps its insertion order because it is a LinkedHashMap, so the provider
        // sees the JSON fields in the order the client sent them.
        return contentProvider.createForDragAndDrop(child, sessionId, contextRequest, response);
    }
}
