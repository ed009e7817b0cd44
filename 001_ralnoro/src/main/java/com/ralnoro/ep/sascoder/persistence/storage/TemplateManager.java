/*
 * Keeps one user session's catalog of task and code snippet templates and serves it as trees of
 * TemplateObject nodes. Predefined tasks, snippets and utilities come from JSON catalogs under the
 * web context and are filtered by the license information LicenseManager returns for the session.
 * Per-user My Tasks, My Snippets and favorites are JSON lists kept in the user's data directory
 * through the remote StorageManager. The get*Object methods load a list, group it by category into
 * taskcatagorymap or snippetcatagorymap, and register the nodes that later id lookups need in
 * taskidmap or snippetidmap; a root request ('~') clears those maps and, for snippets, creates the
 * nodes the other branches look up, so it must come first. updateObject, addObject and the delete
 * methods edit the in-memory wrappers, save the matching JSON list, and create, move, rename or
 * delete the task and snippet files; public methods are synchronized on the instance.
 */
package com.ralnoro.ep.sascoder.persistence.storage;

import com.ralnoro.ep.sascoder.rest.representations.License;
import com.ralnoro.ep.sascoder.rest.representations.Licenses;
import com.ralnoro.ep.sascoder.rest.representations.RestSession;
import com.ralnoro.ep.sascoder.rest.representations.SetInit;
import com.ralnoro.ep.sascoder.rest.representations.SetInitSlot;
import com.ralnoro.ep.sascoder.rest.representations.TemplateItem;
import com.ralnoro.ep.sascoder.rest.representations.TemplateObject;
import com.ralnoro.ep.sascoder.rest.representations.TemplateWrapper;
import com.ralnoro.ep.sascoder.service.contentworkspace.ContentWorkspaceProviderIntegrated;
import com.ralnoro.ep.sascoder.session.LicenseManager;
import com.ralnoro.ep.sascoder.session.SessionManager;
import com.ralnoro.ep.sascoder.utilities.FileUtil;
import com.ralnoro.ep.sascoder.utilities.FileUtilities;
import com.ralnoro.ep.sascoder.utilities.NLSUtils;
import com.ralnoro.ep.sascoder.utilities.xml.XDocument;
import com.ralnoro.ep.sascoder.utilities.xml.XElement;
import com.ralnoro.ep.sascoder.web.SessionController;
import com.ralnoro.ep.sascoder.webdms.service.sas.SasWorkspaceService;
import com.ralnoro.iom.SAS.IFileService;
import com.ralnoro.iom.SAS.IWorkspace;

import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.log4j.Logger;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;
import org.springframework.context.ApplicationContext;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.bootstrap.DOMImplementationRegistry;
import org.w3c.dom.ls.DOMImplementationLS;
import org.w3c.dom.ls.LSOutput;
import org.w3c.dom.ls.LSSerializer;

/**
 * One instance serves the RestSession passed to its constructor; every field except the static
 * store paths and constants belongs to that instance.
 */
public class TemplateManager {
    /**
     * Gives each of the seven wrappers an empty list so getTemplatesData() is non-null before any
     * load, then builds the three predefined store paths by appending the source names supplied by
     * the workspace service bean to the fixed base folders. For example, a task source x.json.txt
     * gives the task base folder followed by x.json.txt. The store fields are static, so each
     * construction rewrites the paths that every instance then reads.
     */
    public TemplateManager(RestSession session) {
        this.session = session;
        taskswpr = new TemplateWrapper<TemplateItem>();
        taskswpr.setTemplatesData(new ArrayList<TemplateItem>());
        snippetswpr = new TemplateWrapper<TemplateItem>();
        snippetswpr.setTemplatesData(new ArrayList<TemplateItem>());
        mytaskswpr = new TemplateWrapper<TemplateItem>();
        mytaskswpr.setTemplatesData(new ArrayList<TemplateItem>());
        mysnippetswpr = new TemplateWrapper<TemplateItem>();
        mysnippetswpr.setTemplatesData(new ArrayList<TemplateItem>());
        favoritesnippetswpr = new TemplateWrapper<TemplateItem>();
        favoritesnippetswpr.setTemplatesData(new ArrayList<TemplateItem>());
        favoritetaskswpr = new TemplateWrapper<TemplateItem>();
        favoritetaskswpr.setTemplatesData(new ArrayList<TemplateItem>());
        utilitieswpr = new TemplateWrapper<TemplateItem>();
        utilitieswpr.setTemplatesData(new ArrayList<TemplateItem>());
        // The bean is looked up by name in the application context held by SessionController; a
        // missing bean makes getBean throw, and the manager is not created.
        ApplicationContext ctxt = SessionController.getApplicationContext();    
        SasWorkspaceService sasWorkspaceService = (SasWorkspaceService) ctxt.getBean("sasWorkspaceService");
        taskstore = taskstoreBase + sasWorkspaceService.getTaskSource();
        snippetstore = snippetstoreBase + sasWorkspaceService.getSnippetSource();
        utilitiesstore = utilitiesstoreBase + sasWorkspaceService.getUtilitiesSource();
    }


    /**
     * Serializes the whole favorite-snippet wrapper to JSON with Jackson and stores it under the
     * user's studio data directory at the same relative path loadSnippetFavorites reads, replacing
     * the previous content. A failure is printed and rethrown, so callers such as renameItem,
     * addObject and deleteSnippetObject see it only after their in-memory change has already been
     * made.
     */
    private void saveSnippetFavorites() throws Exception {
        BufferedWriter writer = null;
        try {
            String userpath = session.getStudioDataDirectory();  
            String favorites = "/preferences/SWE.favoritesnippets.json.txt";
            ObjectMapper mapper = new ObjectMapper();
            StringWriter w = new StringWriter();
            mapper.writeValue(w, favoritesnippetswpr);
            String jsonString = w.toString();
            // Nothing is written for an empty JSON string, so an existing file is never replaced
            // by empty content.
            if (jsonString != null && jsonString.length() > 0) {
                // StorageManager is read from the remote session on every save; save gets the
                // session id, the folder, the relative file name and the content, and the last
                // argument, which copyObject uses for an encoding, is left null here.
                StorageManager sm = session.getRemoteSession().StorageManager;
                sm.save(session.getId(), userpath, favorites, jsonString, null);
            }

        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (writer != null) {
                    writer.close();
                }
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
        }
    }

    /**
     * Same flow as saveSnippetFavorites for favoritetaskswpr, written to the task favorites file
     * in the preferences folder; renameItem, addObject and deleteTaskObject call it right after
     * changing that list.
     */
    private void saveTaskFavorites() throws Exception {
        BufferedWriter writer = null;
        try {
            String userpath = session.getStudioDataDirectory();    
            String favorites = "/preferences/SWE.favoritetasks.json.txt";
            ObjectMapper mapper = new ObjectMapper();
            StringWriter w = new StringWriter();
            mapper.writeValue(w, favoritetaskswpr);
            String jsonString = w.toString();
            if (jsonString != null && jsonString.length() > 0) {
                StorageManager sm = session.getRemoteSession().StorageManager;
                sm.save(session.getId(), userpath, favorites, jsonString, null);
            }

        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (writer != null) {
                    writer.close();
                }
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
        }
    }

    /**
     * Persists mytaskswpr, both its declared category names and its task items, as JSON at
     * tasks/mytasks.json.txt under the user's data directory. Nearly every My Tasks change
     * (register, move, rename, category add or delete, delete) calls it right after editing the
     * in-memory list, so the stored file mirrors memory only when this succeeds; a failure is
     * printed and rethrown.
     */
    private void saveMyTasks() throws Exception {
        BufferedWriter writer = null;
        try {
            String userpath = session.getStudioDataDirectory();    
            String mytasks = "/tasks/mytasks.json.txt";  
            ObjectMapper mapper = new ObjectMapper();
            StringWriter w = new StringWriter();
            mapper.writeValue(w, mytaskswpr);
            String jsonString = w.toString();
            if (jsonString != null && jsonString.length() > 0) {
                StorageManager sm = session.getRemoteSession().StorageManager;
                sm.save(session.getId(), userpath, mytasks, jsonString, null);
            }

        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (writer != null) {
                    writer.close();
                }
            } catch (IOException ioe) {
                ioe.printStackTrace();
                throw ioe;
            }
        }
    }

    /**
     * Persists mysnippetswpr at snippets/mysnippets.json.txt in the same way; registerSnippet,
     * renameMySnippet, renameItem, addObject and deleteSnippetObject call it after their edits,
     * and a failure is printed and rethrown.
     */
    private void saveMySnippets() throws Exception {
        BufferedWriter writer = null;
        try {
            String userpath = session.getStudioDataDirectory();   
            String mysnippets = "/snippets/mysnippets.json.txt";
            ObjectMapper mapper = new ObjectMapper();
            StringWriter w = new StringWriter();
            mapper.writeValue(w, mysnippetswpr);
            String jsonString = w.toString();
            if (jsonString != null && jsonString.length() > 0) {
                StorageManager sm = session.getRemoteSession().StorageManager;
                sm.save(session.getId(), userpath, mysnippets, jsonString, null);
            }

        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (writer != null) {
                    writer.close();
                }
            } catch (IOException ioe) {
                ioe.printStackTrace();
                throw ioe;
            }
        }
    }

    /**
     * Replaces mytaskswpr with the list decoded from tasks/mytasks.json.txt when that file exists;
     * with no file, or a null read, the in-memory list stays as it is. getTaskObject('MyTasks')
     * calls it on every request, so that branch always shows what was last saved.
     */
    private void loadMyTasks() throws Exception {
        try {
            StorageManager sm;
            String userpath = session.getStudioDataDirectory();    
            String favorites = "/tasks/mytasks.json.txt";
            String path = FileUtil.combinePaths(userpath, favorites);

            // With no saved file yet, as before the first task is copied, the existence check
            // skips the read and the empty list from the constructor stays.
            sm = session.getRemoteSession().StorageManager;
            if (sm.exists(path)) {
                String jsonString = sm.retrieve(path, null);
                if (jsonString != null) {
                    ObjectMapper mapper = new ObjectMapper();
                    // The anonymous TypeReference keeps the TemplateItem element type at run time,
                    // so Jackson fills the list with TemplateItem objects rather than generic
                    // maps.
                    mytaskswpr =
                            mapper.readValue(jsonString, new TypeReference<TemplateWrapper<TemplateItem>>() {
                            });
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            // a failed load keeps the current list
        }
    }

    /**
     * Same as loadMyTasks for snippets/mysnippets.json.txt, except that a read or parse failure is
     * printed and rethrown to getSnippetObject('MySnippets') instead of being swallowed.
     */
    private void loadMySnippets() throws Exception {
        try {
            StorageManager sm;
            String userpath = session.getStudioDataDirectory();  
            String favorites = "/snippets/mysnippets.json.txt";
            String path = FileUtil.combinePaths(userpath, favorites);

            sm = session.getRemoteSession().StorageManager;
            if (sm.exists(path)) {
                String jsonString = sm.retrieve(path, null);
                if (jsonString != null) {
                    ObjectMapper mapper = new ObjectMapper();
                    mysnippetswpr =
                            mapper.readValue(jsonString, new TypeReference<TemplateWrapper<TemplateItem>>() {
                            });
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Reloads favoritesnippetswpr from the preferences file each time the Favorites node is
     * opened; an absent file leaves the list as is, and a read or parse failure is rethrown.
     */
    private void loadSnippetFavorites() throws Exception {
        try {
            StorageManager sm;
            String userpath = session.getStudioDataDirectory();  
            String favorites = "/preferences/SWE.favoritesnippets.json.txt";
            String path = FileUtil.combinePaths(userpath, favorites);

            sm = session.getRemoteSession().StorageManager;
            if (sm.exists(path)) {
                String jsonString = sm.retrieve(path, null);
                if (jsonString != null) {
                    ObjectMapper mapper = new ObjectMapper();
                    favoritesnippetswpr =
                            mapper.readValue(jsonString, new TypeReference<TemplateWrapper<TemplateItem>>() {
                            });
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }


    }

    /**
     * Reads the utilities catalog JSON from the web application folder into utilitieswpr, then
     * drops every item whose license requirements the session does not meet, by the same group
     * rules as loadTasks. Nothing changes when there is no SessionManager; a missing file, bad
     * JSON or a failure in the license check is printed and rethrown to
     * getTaskObject('Utilities').
     */
    private void loadUtilities() throws Exception {
        try {

            SessionManager sessionManager = SessionManager.getSessionManager();
            if (sessionManager != null) {
                String path = "";
                int length = sessionManager.getContextPath().length();
                path = sessionManager.getContextPath().substring(0, (length - 1));
                // The file that is opened is the one buildPathFromContext resolves for the static
                // utilities store path.
                path = sessionManager.buildPathFromContext(utilitiesstore);
                FileInputStream fs = new FileInputStream(path);
                String jsonString = FileUtilities.getStreamString(fs, "UTF-8");
                ObjectMapper mapper = new ObjectMapper();
                utilitieswpr =
                        mapper.readValue(jsonString, new TypeReference<TemplateWrapper<TemplateItem>>() {
                        });
                    
                    // The license information is fetched once and reused for every item's check.
                    SetInit setinit = LicenseManager.getLicenseManager().getSetInit(this.session);
                    // Walking from the last index down lets remove(i) delete an item without
                    // shifting the indexes still to be visited.
                    for(int i = utilitieswpr.getTemplatesData().size() -1 ; i >= 0; i--) {
                        TemplateItem item = utilitieswpr.getTemplatesData().get(i);
                        //is there any License entries
                        if (item.getLicenses() != null) {
                            // Each entry of getLicenses() is an alternative group: the item stays
                            // when any group passes, and a group passes only when every License in
                            // it passes. An empty list of groups, or an empty group, leaves the
                            // flag true and keeps the item; only a null getLicenses() skips the
                            // check entirely.
                            boolean validSnippet = true;
                            for (int j = 0; j < item.getLicenses().size(); j++) {
                                Licenses lics = item.getLicenses().get(j);
                                validSnippet = true;
                                for (int k = 0; k < lics.getLicense().size(); k++) {
                                    License lic = lics.getLicense().get(k);
                                    // A License fails when the session has no slot for its product
                                    // number, or when the slot's version lies outside the optional
                                    // minimum and maximum.
                                    SetInitSlot slot = setinit.getSlot(lic.getProductNumber());
                                    String strMinVer = lic.getMinimumVersion();
                                    // Version text has every M removed before it is parsed as a
                                    // double, so 9.4M3 becomes 9.43 and a slot version of 9.4
                                    // fails that minimum; text that is still not numeric makes
                                    // parseDouble throw, which fails the whole load.
                                    if (strMinVer != null)
                                        strMinVer = strMinVer.replace("M", "");
                                    String strMaxVer = lic.getMaximumVersion();
                                    if (strMaxVer != null)
                                        strMaxVer = strMaxVer.replace("M", "");

                                    // Both bounds are inclusive: a slot version equal to the
                                    // minimum or the maximum passes. A null slot fails before any
                                    // version is parsed, because the || short-circuits.
                                    if (slot == null || (strMinVer != null && Double.parseDouble(strMinVer) > slot.getProductVersion())
                                            || (strMaxVer != null && Double.parseDouble(strMaxVer) < slot.getProductVersion()))
                                    {
                                        validSnippet = false;
                                        break;
                                    }
                                }
                                if (validSnippet) {
                                    // at least one license listed is allowed so we're ok
                                    break;
                                }
                            }
                            if (validSnippet == false) {
                                // if we found no valid licenses in the valid section need to remove this snippet
                                utilitieswpr.getTemplatesData().remove(i);
                            }
                        }
                    }
            }


        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Replaces taskswpr with the predefined task catalog from the web application folder, removes
     * tasks whose license groups all fail (same rules as loadUtilities), then rebuilds
     * taskcatagorymap through loadTaskMap. A failure inside the license check is only printed, so
     * the catalog keeps whatever removals were made before it; loadTaskMap runs even without a
     * SessionManager, regrouping the list already in memory.
     */
    private void loadTasks() throws Exception {
        try {
            SessionManager sessionManager = SessionManager.getSessionManager();
            String path = "";
            if (sessionManager != null) {

                int length = sessionManager.getContextPath().length();
                path = sessionManager.getContextPath().substring(0, (length - 1));
                path = sessionManager.buildPathFromContext(taskstore);
                FileInputStream fs = new FileInputStream(path);
                String jsonString = FileUtilities.getStreamString(fs, "UTF-8");
                ObjectMapper mapper = new ObjectMapper();
                taskswpr =
                        mapper.readValue(jsonString, new TypeReference<TemplateWrapper<TemplateItem>>() {
                        });


                // Remove tasks that are not supported by the licenses we have
                try {
                    // Any exception from here to the end of the filtering loop is caught below, so
                    // a missing license source leaves the tasks unfiltered instead of failing the
                    // Tasks request.
                    SetInit setinit = LicenseManager.getLicenseManager().getSetInit(this.session);
                    // Tasks are visited from the end so that remove(i) never shifts an index that
                    // is still to come.
                    for (int i = taskswpr.getTemplatesData().size() - 1; i >= 0; i--) {
                        TemplateItem item = taskswpr.getTemplatesData().get(i);
                        // is there any License entries
                        if (item.getLicenses() != null) {
                            boolean validTask = true;
                            // Example: groups [[A], [B, C]] where the session has no slot for A
                            // but B and C are in range: the first group sets validTask false, the
                            // second resets it to true and breaks, so the task stays.
                            for (int j = 0; j < item.getLicenses().size(); j++) {
                                Licenses lics = item.getLicenses().get(j);
                                validTask = true;
                                for (int k = 0; k < lics.getLicense().size(); k++) {
                                    License lic = lics.getLicense().get(k);
                                    // The slot is looked up by the License's product number in the
                                    // license set fetched above.
                                    SetInitSlot slot = setinit.getSlot(lic.getProductNumber());
                                    // A maximum is stripped and compared the same way as the
                                    // minimum, but against the upper bound: a maximum of 9.3
                                    // rejects a slot version of 9.4.
                                    String strMinVer = lic.getMinimumVersion();
                                    if (strMinVer != null)
                                        strMinVer = strMinVer.replace("M", "");
                                    String strMaxVer = lic.getMaximumVersion();
                                    if (strMaxVer != null)
                                        strMaxVer = strMaxVer.replace("M", "");

                                    if (slot == null
                                            || (strMinVer != null && Double.parseDouble(strMinVer) > slot.getProductVersion())
                                            || (strMaxVer != null && Double.parseDouble(strMaxVer) < slot.getProductVersion()))
                                    {
                                        validTask = false;
                                        break;
                                    }
                                }
                                if (validTask) {
                                    // at least one license listed is allowed so we're ok
                                    break;
                                }
                            }
                            if (validTask == false) {
                                // no listed license set is valid, so remove this task
                                taskswpr.getTemplatesData().remove(i);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Grouping runs after the filtering, so only tasks that passed their license check
            // appear in the category lists.
            loadTaskMap();

        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Replaces snippetswpr with the predefined snippet catalog, applies the same license filter as
     * loadTasks but lets a failure there propagate, then adds the items to snippetcatagorymap
     * through loadSnippetMap. Nothing is read when there is no SessionManager.
     */
    private void loadSnippets() throws Exception {
        try {
            SessionManager sessionManager = SessionManager.getSessionManager();
            if (sessionManager != null) {
                String path = "";
                int length = sessionManager.getContextPath().length();
                path = sessionManager.getContextPath().substring(0, (length - 1));
                path = sessionManager.buildPathFromContext(snippetstore);
                FileInputStream fs = new FileInputStream(path);
                String jsonString = FileUtilities.getStreamString(fs, "UTF-8");
                ObjectMapper mapper = new ObjectMapper();
                snippetswpr = mapper.readValue(jsonString, new TypeReference<TemplateWrapper<TemplateItem>>() {});

                    SetInit setinit = LicenseManager.getLicenseManager().getSetInit(this.session);
                // Indexes run from the last item down, so removals in this loop never skip a
                // neighbour.
                for (int i = snippetswpr.getTemplatesData().size() - 1; i >= 0; i--) {
                    TemplateItem item = snippetswpr.getTemplatesData().get(i);
                    // is there any License entries
                    if (item.getLicenses() != null) {
                        boolean validSnippet = true;
                        for (int j = 0; j < item.getLicenses().size(); j++) {
                            Licenses lics = item.getLicenses().get(j);
                            validSnippet = true;
                            for (int k = 0; k < lics.getLicense().size(); k++) {
                                License lic = lics.getLicense().get(k);
                                SetInitSlot slot = setinit.getSlot(lic.getProductNumber());
                                String strMinVer = lic.getMinimumVersion();
                                if (strMinVer != null)
                                    strMinVer = strMinVer.replace("M", "");
                                String strMaxVer = lic.getMaximumVersion();
                                if (strMaxVer != null)
                                    strMaxVer = strMaxVer.replace("M", "");

                                // Example: a maximum of 9.3 against a slot version of 9.4 makes
                                // 9.3 < 9.4 true, so this License and its whole group fail.
                                if (slot == null
                                        || (strMinVer != null && Double.parseDouble(strMinVer) > slot.getProductVersion())
                                        || (strMaxVer != null && Double.parseDouble(strMaxVer) < slot.getProductVersion()))
                                {
                                    validSnippet = false;
                                    break;
                                }
                            }
                            if (validSnippet) {
                                // at least one license listed is allowed so we're ok
                                break;
                            }
                        }
                        if (validSnippet == false) {
                            // no listed license set is valid, so remove this snippet
                            snippetswpr.getTemplatesData().remove(i);
                        }
                    }
                }
            }

            // loadSnippetMap appends without clearing, so the category lists are fresh only when
            // clearSnippets has run before, as a root request does.
            loadSnippetMap();

        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Turns each category name in taskcatagorymap into a directory node: a node already in
     * taskidmap under that name is reused, otherwise a read-only CATEGORY node built from the name
     * is created and registered. HashMap key order is unspecified, so the list comes back
     * unordered and getTaskObject sorts it; opening one of these nodes later finds its tasks in
     * taskcatagorymap under the node's id.
     */
    private List<TemplateObject> getTaskCatagoricalItems() throws Exception {
        List<TemplateObject> list = new ArrayList<TemplateObject>();
        Set<String> keys = taskcatagorymap.keySet();
        for (String key : keys) {
            TemplateObject object = null;
            if (taskidmap.containsKey(key)) {
                object = taskidmap.get(key);
            } else {
                object = new TemplateObject(key);
                object.setName(key);
                object.setType("CATEGORY");
                object.setKey(key);
                object.setIsReadOnly(true);
                object.setIsDirectory(true);
                taskidmap.put(object.getId(), object);
            }
            list.add(object);
        }
        return list;
    }

    /**
     * Snippet counterpart of getTaskCatagoricalItems: reads the category names from
     * snippetcatagorymap, reuses or creates read-only CATEGORY nodes in snippetidmap, and leaves
     * sorting to getSnippetObject.
     */
    private List<TemplateObject> getSnippetCatagoricalItems() throws Exception {
        List<TemplateObject> list = new ArrayList<TemplateObject>();
        Set<String> keys = snippetcatagorymap.keySet();
        for (String key : keys) {
            TemplateObject object = null;
            if (snippetidmap.containsKey(key)) {
                object = snippetidmap.get(key);
            } else {
                object = new TemplateObject(key);
                object.setName(key);
                object.setType("CATEGORY");
                object.setKey(key);
                object.setIsReadOnly(true);
                object.setIsDirectory(true);
                snippetidmap.put(object.getId(), object);
            }
            list.add(object);
        }
        return list;
    }

    /**
     * Handles the register operation: the URL-decoded target picks the list, mytasks goes to
     * registerTask with the source as the task uri and no XML, mysnippets builds a snippet key
     * from the name and goes to registerSnippet, and any other target returns null.
     */
    private TemplateObject registerObject(LinkedHashMap<String, String> map) throws Exception {
        String target = map.get("target");
        target = URLDecoder.decode(target, "UTF-8");
        String uri = map.get("source");
        String name = map.get("name");
        // Boolean.parseBoolean gives true only for the text true in any case; a missing entry
        // gives false, so registerSnippet then throws on a duplicate key.
        boolean overwrite = Boolean.parseBoolean(map.get("overwrite"));
        if (target.equals("mytasks")) {
            return registerTask(uri, name, map, null);
        } else if (target.equals("mysnippets")) {
            String procs = map.get("procs");
            String version = map.get("version");
            String description = map.get("description");
            // Key example: name My Code.sas becomes My Code, then My CodeKey, then MyCodeKey; a
            // name a.b.sas ends as a_bKey because the remaining dot turns into an underscore.
            String key = name;
            key = key.replace(".sas", ""); // strip off the extension
            key = key + "Key";
            key = key.replace(" ", "");
            key = key.replace(".", "_");
            return registerSnippet(uri, name, key, procs, version, description, overwrite);
        }


        return null;
    }

    /**
     * Writes a task file with template values merged in, taking the XML from the request's xml
     * entry, else from the source file in storage, else from a predefined task file under midPath.
     * A target or source that starts with MyTasks is mapped into the user's tasks folder, and for
     * such a target the task is also registered in My Tasks and its Registration block rewritten
     * by scrubNLSKeys before saving. Always returns null; the outcome shows only in the saved file
     * and the My Tasks list.
     */
    private TemplateObject saveAsCTK(LinkedHashMap<String, String> map, String midPath) throws Exception {
        String source = map.get("source");
        String target = map.get("target");
        String name = map.get("name");
        String locale = map.get("localeDir");
        String templateValues = map.get("templateValues");
        String xmlString = map.get("xml");

        boolean regMyTask = false;

        SessionManager sessionManager = SessionManager.getSessionManager();
        String userpath = session.getStudioDataDirectory();
        String os = session.getSasOS();
        
        // Example: with a studio data directory /u/data, target MyTasks/Stats/Report.ctk becomes
        // /tasks/Stats/Report.ctk and then that path joined onto /u/data; only a leading MyTasks
        // is mapped, and only its first occurrence is replaced.
        if (target != null && target.indexOf("MyTasks") == 0)
        {
            target = target.replaceFirst("MyTasks", "/tasks");
            target = FileUtil.combinePaths(userpath, target);
            // Only targets inside My Tasks are registered; any other target is saved under the
            // path exactly as given.
            regMyTask = true;
        }
        
        if (source != null && source.indexOf("MyTasks") == 0)
        {
            source = source.replaceFirst("MyTasks", "/tasks");
            source = FileUtil.combinePaths(userpath, source);
        }

        StorageManager sm = session.getRemoteSession().StorageManager;
        // XML sent with the request wins; storage is read only when no xml entry came in and the
        // source exists there, using the session's OS string for the retrieve.
        if( xmlString == null ){
            if (source != null) {
                if (sm.fileExists(session.getId(), source)) {
                xmlString = sm.retrieveContent(session.getId(), source, os);
                }
            }
        }

        // This branch covers XML from the request or from storage; when neither produced any, the
        // predefined file under midPath is tried in the branch below.
        if (xmlString != null) {
            // merge in the template values
            if (templateValues != null && !"".equals(templateValues))
            {
                xmlString = appendTemplateValues(xmlString, templateValues);
            }

            // registerTask reads procedures, version and description from the merged XML before
            // scrubNLSKeys replaces Name, Description and Category with the request values, so the
            // list entry reflects the file's own Registration block.
            if (regMyTask)
            {
                // register in MyTasks
                registerTask(target, name, map, xmlString);

                // External general and parameter entities and external DTD loading are turned off,
                // so parsing reads nothing beyond the given text; every parser built in this class
                // uses the same three settings.
                DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
                docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                docBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
                ByteArrayInputStream input = new ByteArrayInputStream(xmlString.getBytes("UTF-8"));
                Document doc = docBuilder.parse(input);

                // need to remove nlsKey attibutes from Registration block only
                scrubNLSKeys(doc, map);
                // The DOM is serialized again so the saved text carries the rewritten Registration
                // block; for a target outside My Tasks the merged text is saved without being
                // parsed.
                xmlString = WriteXMLStringUTF8(doc);
            }

            // target is already a full path at this point, so the file name argument is empty.
            sm.save(session.getId(), target, "", xmlString, null);

            return null;
        } else if (midPath != null) {
            // Example: source tasks/anova.xml gives filename anova and resource file anova_nls.js,
            // which embedResources loads for the requested locale.
            String[] ctmFilename = source.split("/");
            String filename = ctmFilename[ctmFilename.length - 1].replace(".xml", "");
            String resourceFile = filename + "_nls.js";

            File f = checkedFile(midPath, new File(midPath + "/" + source));
            if (!f.exists())
                throw new Exception("Error finding the task source.");

            String ctmString;
            FileInputStream is = new FileInputStream(f);
            ctmString = FileUtilities.getStreamString(is, "UTF-8");

            // The task text must contain </Task>; the TemplateValues block is spliced in right
            // before the first one, and without it substring(0, -1) throws.
            int index = ctmString.indexOf("</Task>");

            String strTemplateValues = "\n<TemplateValues version=\"3.6\">\n<![CDATA[\n" + templateValues
                    + "\n]]>\n</TemplateValues>\n";
            String bagBegin = ctmString.substring(0, index);
            String bagEnd = ctmString.substring(index);

            ctmString = bagBegin + strTemplateValues + bagEnd;

            if (ctmString != null) {
                DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
                docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                docBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
                ByteArrayInputStream input = new ByteArrayInputStream(ctmString.getBytes("UTF-8"));
                Document doc = docBuilder.parse(input);
                // Dropping the last character of the context path, for example /srv/app/ to
                // /srv/app, gives the base path handed to embedResources.
                int length = sessionManager.getContextPath().length();
                String sessionPath = sessionManager.getContextPath().substring(0, (length - 1));

                // Localized strings replace the nlsKey placeholders before registration, so the
                // description registerTask reads from the file is resolved text.
                embedResources(sessionPath, locale, resourceFile, doc);
                ctmString = WriteXMLStringUTF8(doc);
                
                if (regMyTask)
                {
                    // Registration uses the localized XML; scrubNLSKeys then rewrites the same DOM
                    // and it is serialized again, so the saved file matches the request's name,
                    // description and category.
                    registerTask(target, name, map, ctmString);
                    scrubNLSKeys(doc, map);
                    ctmString = WriteXMLStringUTF8(doc);
                }

                sm.save(session.getId(), target, "", ctmString, null);

                return null;
            }
        }

        return null;
    }
    
    /**
     * Rewrites the direct Name, Description and Category children of each Registration element for
     * a My Tasks copy: each loses its nlsKey attribute, Name always takes the request name without
     * .xml, .ctm or .ctk, Description takes the request description when one was sent, and
     * Category takes the request category when it is not blank. An element that is absent is
     * appended to the block under the same conditions, and Name only for a non-blank name.
     * Example: name Report.ctk with category Stats yields Report and Stats.
     */
    private void scrubNLSKeys(Document doc, LinkedHashMap<String, String> map)
    {
        String name = map.get("name");
        name = name.replace(".xml", "");
        name = name.replace(".ctm", "");
        name = name.replace(".ctk", "");
        String description = map.get("description");
        String category = map.get("category");

        boolean categoryFound = false;
        boolean nameFound = false;
        boolean descFound = false;
        
        NodeList reg = doc.getElementsByTagName("Registration");
        // getElementsByTagName matches Registration elements at any depth; Name, Description and
        // Category elements outside a Registration block are left untouched.
        for (int j = reg.getLength() - 1; j >= 0; j--) 
        {
            Node regNode = reg.item(j);
            NodeList childNodes = regNode.getChildNodes();
            for (int z = 0; z < childNodes.getLength(); z++) 
            {
                Node child = childNodes.item(z);
                if ("Name".equals(child.getNodeName()))
                {
                    nameFound = true;
                    if (child.hasAttributes()) 
                    {
                        // removeNamedItem throws a DOMException when the attribute is absent, so
                        // an element here that has attributes must carry nlsKey among them.
                        child.getAttributes().removeNamedItem("nlsKey");
                    }
                    child.setTextContent(name);
                } 
                else if ("Description".equals(child.getNodeName())) 
                {
                    descFound = true;
                    if (child.hasAttributes()) 
                    {
                        child.getAttributes().removeNamedItem("nlsKey");
                    }
                    if (description != null)
                    {
                        child.setTextContent(description);
                    }
                }
                else if ("Category".equals(child.getNodeName())) 
                {
                    categoryFound = true;
                    if (child.hasAttributes()) 
                    {
                        child.getAttributes().removeNamedItem("nlsKey");
                    }
                    if (category != null && !"".equals(category.trim()))
                    {
                        child.setTextContent(category);
                    }
                }
            }
            // Elements are added only when the request has a usable value, so a blank name leaves
            // a missing Name element missing.
            if (nameFound == false && name != null && !"".equals(name.trim()))
            {
                // need to add this in
                Element nameElement = doc.createElement("Name");
                nameElement.setTextContent(name);
                regNode.appendChild(nameElement);
            }
            if (descFound == false && description != null)
            {
                // need to add this in
                Element descElement = doc.createElement("Description");
                descElement.setTextContent(description);
                regNode.appendChild(descElement);
            }
            if (categoryFound == false && category != null && !"".equals(category.trim()))
            {
                // need to add this in
                Element catElement = doc.createElement("Category");
                catElement.setTextContent(category);
                regNode.appendChild(catElement);
            }
        }
    }

    // embed the resource bundles
    private void embedResources(String sessionPath, String locale, String resourceFile, Document doc) {
        // we'll need to extract the property matching the element id from the correct properties file
        HashMap<String, String> resourceHash = NLSUtils.getResourceMap(sessionPath, locale, resourceFile,
                TemplateManager.taskresources);

        // resourceHash maps resource ids to localized strings and is built by
        // NLSUtils.getResourceMap from the session path, the locale, the resource file name and
        // the taskresources folder. Each call below rewrites one element type; only Option,
        // OptionTable and Column also get message or label attributes resolved.
        embedResourceForTag(doc, "Name", resourceHash);
        embedResourceForTag(doc, "Description", resourceHash);
        embedResourceForTag(doc, "Link", resourceHash);
        embedResourceForTag(doc, "Option", resourceHash);
        embedResourceForTag(doc, "Role", resourceHash);
        embedResourceForTag(doc, "OptionTable", resourceHash);
        embedResourceForTag(doc, "Column", resourceHash);
    }

    /**
     * Adds a new My Tasks category named by the request: the name joins mytaskswpr's categories,
     * the list is saved, and the folder tasks/<name> under the user's data directory is created if
     * absent. Returns the new category node, or null when the name is already a category, in which
     * case nothing is saved or created. The list is saved before the folder is made, so a folder
     * failure leaves the category recorded.
     */
    private TemplateObject addMyTasksCategory(LinkedHashMap<String, String> map) throws Exception {
        List<String> categories = mytaskswpr.getCategories();
        String name = map.get("name");
        if (!categories.contains(name)) {
            // This node's id and key are the bare name, while getTaskObject('MyTasks') and
            // renameMyTaskCategory build category ids as MyTasks-category-<name>.
            TemplateObject catObject = new TemplateObject(name);
            catObject.setName(name);
            catObject.setType("MYTASKS~CATEGORY");
            catObject.setParent("MyTasks");
            catObject.setKey(name);
            catObject.setIsReadOnly(false);
            catObject.setIsDirectory(true);
            categories.add(name);
            mytaskswpr.setCategories(categories);

            saveMyTasks();

            String userpath = session.getStudioDataDirectory();    
            String mytasks = "/tasks";
            String mytaskpath = FileUtil.combinePaths(userpath, mytasks);

            StorageManager sm = session.getRemoteSession().StorageManager;
            String categoryPath = FileUtil.combinePaths(mytaskpath, name);
            catObject.setUri(categoryPath);
            catObject.setUriParent(mytaskpath);
            if (sm.exists(categoryPath) == false)
            {
                // Go ahead and create this folder
                sm.createFolder(mytaskpath, name);
            }

            return catObject;
        }
        return null;
    }

    /**
     * Copies a task or snippet into the user's My Tasks or My Snippets and registers it. A task
     * source is read from storage when it exists there, otherwise from a predefined file under
     * midPath or, for an ITR task, from the request's xmlString; a snippet makes the same choice
     * with loadedContent. Returns what registerTask or registerSnippet returns, or null when
     * nothing was read or the target is neither mytasks nor mysnippets.
     */
    private TemplateObject copyObject(LinkedHashMap<String, String> map, String midPath) throws Exception {
        String encoding = map.get("encoding");

        String source = map.get("source");
        String target = map.get("target");
        target = URLDecoder.decode(target, "UTF-8");

        String locale = map.get("localeDir");
        String name = map.get("name");
        Boolean isITRTask = Boolean.parseBoolean(map.get("isITRTask"));
        Boolean isITRSnippet = Boolean.parseBoolean(map.get("isITRSnippet"));

        if (target.equals("mytasks")) {
            SessionManager sessionManager = SessionManager.getSessionManager();
            String userpath = session.getStudioDataDirectory();    
            String mytasks = "/tasks";
            String category = map.get("category"); // will be used later
            String fileExtension = map.get("fileExtension"); // will be ctk or ctm
            String templateValues = map.get("templateValues"); // will be used if this is a CTK
            // Without a fileExtension the copy is saved as .ctm.
            if (fileExtension == null || "".equals(fileExtension)) {
                fileExtension = ".ctm";
            }
            // Example: name Anova.xml and source tasks/Anova.xml give name Anova and resource file
            // Anova_nls.js; with category Stats and the default extension the copy goes to
            // <data>/tasks/Stats/Anova.ctm.
            name = name.replace(".xml", "");
            name = name.replace(".ctm", "");
            name = name.replace(".ctk", "");
            String[] ctmFilename = source.split("/");
            String filename = ctmFilename[ctmFilename.length - 1];
            filename = filename.replace(".xml", "");
            filename = filename.replace(".ctm", "");
            
            String resourceFile = filename + "_nls.js";

            StorageManager sm = session.getRemoteSession().StorageManager;
            // Drop into mytasks path if category has not been specified
            String mytaskpath = FileUtil.combinePaths(userpath, mytasks);

            // if the category has not been specified or is blank, then it will be placed right in
            // the mytasks subfolder
            // If the category has been specified, then we will add that folder at this level
            if (category != null && !"".equals(category.toLowerCase().trim()))
            {
                // add a folder for that category
                String categoryPath = FileUtil.combinePaths(mytaskpath, category);
                // The category folder is created on first use; because of the trimmed blank check
                // above, a whitespace-only category keeps the copy directly in the tasks folder.
                if (sm.exists(categoryPath) == false)
                {
                    // Go ahead and create this folder
                    sm.createFolder(mytaskpath, category);
                }
                mytaskpath = categoryPath;
            }
            
            String mytaskuri = FileUtil.combinePaths(mytaskpath, name + fileExtension);
            // A source found in storage is copied as its text: only a .ctk copy with template
            // values gets them merged, and the text is saved with the request encoding, without
            // removing Licenses or nlsKey attributes.
            if (sm.exists(source)) {
                String os = session.getSasOS();
                String jsonString = sm.retrieveContent(session.getId(), source, os);
                if (jsonString != null) {
                    if (".ctk".equals(fileExtension) && templateValues != null && !"".equals(templateValues))
                    {
                        // need to merge the template values
                        jsonString = appendTemplateValues(jsonString, templateValues);
                    }
                    // The file is saved by folder and file name, and registerTask then reads the
                    // Registration block from the copied text rather than reading the file back.
                    sm.save(session.getId(), mytaskpath, (name + fileExtension), jsonString, encoding);
                    return registerTask(mytaskuri, name, map, jsonString);
                }


            } else if (midPath != null) {
                File f = new File(midPath + "/" + source); // the predefined task file

                String ctmString = "";
                // An ITR task needs no file on disk because its XML comes from the request; any
                // other source must exist, and checkedFile rejects a path that resolves outside
                // midPath.
                if (!f.exists() && !isITRTask)
                    throw new Exception("Unable to copy task source.");
                if (isITRTask) {
                    ctmString = map.get("xmlString");
                } else {
                    FileInputStream is = new FileInputStream(checkedFile(midPath, f));
                    ctmString = FileUtilities.getStreamString(is, "UTF-8");

                }

                // The raw text is saved first and saved again at mytaskuri after the rewrite
                // below, so a parse failure still leaves the unmodified copy stored, but
                // unregistered.
                sm.save(session.getId(), mytaskpath, (name + fileExtension), ctmString, null);
                DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
                docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                docBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
                ByteArrayInputStream input = new ByteArrayInputStream(ctmString.getBytes("UTF-8"));
                Document doc = docBuilder.parse(input);

                // getElementsByTagName returns a live list that shrinks with each removal, so
                // Licenses elements are removed from the last to the first.
                NodeList nlLicenses = doc.getElementsByTagName("Licenses");
                for (int i = nlLicenses.getLength() - 1; i >= 0; i--) {
                    Node licenseNode = nlLicenses.item(i);
                    Node parent = licenseNode.getParentNode();
                    parent.removeChild(licenseNode);
                }

                // scrub the initial comment in cases where the task file contains one
                Node firstNode = doc.getFirstChild();
                // Only a comment that is the document's very first child is removed; comments
                // further in stay.
                if (firstNode.getNodeType() == Node.COMMENT_NODE) {
                    doc.removeChild(firstNode);
                }

                // scrubNLSKeys strips nlsKey from the Registration Name, Description and Category
                // first, so embedResources below leaves the request's values there and only
                // localizes the other nlsKey elements.
                scrubNLSKeys(doc, map);
                
                int length = sessionManager.getContextPath().length();
                String sessionPath = sessionManager.getContextPath().substring(0, (length - 1));

                embedResources(sessionPath, locale, resourceFile, doc);
                ctmString = WriteXMLStringUTF8(doc);
                // Template values are merged as text after serializing, through
                // appendTemplateValues, which also removes any TemplateValues block the file
                // already had.
                if (templateValues != null && !"".equals(templateValues))
                {
                    ctmString = appendTemplateValues(ctmString, templateValues);
                }
                sm.save(session.getId(), mytaskuri, "", ctmString, null);
                return registerTask(mytaskuri, name, map, ctmString);
            }
        } else if (target.equals("mysnippets")) {
            // overwrite lets a copy onto an existing My Snippets key return the existing entry
            // instead of failing in registerSnippet.
            boolean overwrite = Boolean.parseBoolean(map.get("overwrite"));
            String userpath = session.getStudioDataDirectory();    
            String mysnippets = "/snippets";

            // The key is built from the raw name before .sas is stripped: Hello World.sas gives
            // HelloWorld_sasKey, while the saved file is Hello World.sas in the snippets folder.
            String key = name;
            key = key + "Key";
            key = key.replace(" ", "");
            key = key.replace(".", "_");

            name = name.replace(".sas", "");

            // post the file to the server, using source or the contents depending on availability
            String[] codeFilename = source.split("/");
            String filename = codeFilename[codeFilename.length - 1];
            filename = filename.replace(".sas", "");
            filename = filename.replace(".txt", "");
            
            String mysnippetspath = FileUtil.combinePaths(userpath, mysnippets);
            String mysnippetsuri = FileUtil.combinePaths(mysnippetspath, (name + ".sas"));
            StorageManager sm = session.getRemoteSession().StorageManager;
            // Source is not in storage, read it from the local file or the loaded content
            if (sm.exists(source) == false) {
                // midPath is joined as text here; the local read below goes through checkedFile
                // against midPath.
                File f = new File(midPath + "/" + source); // the predefined snippet file
                String code = "";
                if (!f.exists() && !isITRSnippet)
                    throw new Exception("Unable to copy task source.");
                if (isITRSnippet) {
                    code = map.get("loadedContent");

                } else {

                    FileInputStream is = new FileInputStream(checkedFile(midPath, f));
                    code = FileUtilities.getStreamString(is, "UTF-8");

                }
                String procs = map.get("procs");
                String version = map.get("version");
                String description = map.get("description");
                // The code is saved as <name>.sas in the user's snippets folder and registered
                // with the procs, version and description sent with the request.
                sm.save(session.getId(), mysnippetspath, (name + ".sas"), code, null);
                return registerSnippet(mysnippetsuri, name, key, procs, version, description, overwrite);
            } else {
                String os = session.getSasOS();
                String jsonString="";
                // The source is read one of two ways depending on the upper-cased OS string: for
                // the OS name tested here ContentWorkspaceProviderIntegrated.doTextRead is used,
                // and every other OS reads through StorageManager with the request encoding.
                if ((os.toUpperCase()).indexOf("Z/OS") > -1) {
                    jsonString = ContentWorkspaceProviderIntegrated.doTextRead(session, source);
                } else {
                    jsonString = sm.retrieve(source, encoding);
                }
                String procs = map.get("procs");
                String version = map.get("version");
                String description = map.get("description");

                if (jsonString != null) {
                    sm.save(session.getId(), mysnippetspath, (name + ".sas"), jsonString, encoding);
                    return registerSnippet(mysnippetsuri, name, key, procs, version, description, overwrite);
                }
            }

        }
        return null;
    }

    /**
     * Resolves file to its canonical form and throws IOException unless it is base itself or lies
     * below base; a null base is taken as the current working directory. Example: base /app/mid
     * and file /app/mid/../conf/x.xml resolve to /app/conf/x.xml, which does not start with
     * /app/mid/, so it throws; /app/mid/tasks/a.xml passes and is returned in canonical form.
     */
    private static File checkedFile(String base, File file) throws IOException
    {
        String basePath = new File(base == null ? "" : base).getCanonicalPath();
        File canonical = file.getCanonicalFile();
        String path = canonical.getPath();
        // The separator is appended so that a sibling such as /app/middle does not count as lying
        // under /app/mid.
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        if (!path.equals(basePath) && !path.startsWith(prefix)) {
            throw new IOException("Invalid path: " + file.getPath());
        }
        return canonical;
    }

    /**
     * Replaces the task's TemplateValues with a new CDATA block placed just before the first
     * </Task>. The span from the first <TemplateValues to the end of the first </TemplateValues>
     * is cut out first, so repeated merges keep a single block. Example: <Task><A/></Task> with
     * values x=1 becomes <Task><A/>, then a version 3.6 TemplateValues block holding x=1, then
     * </Task>. The text must contain </Task>, or substring(0, -1) throws.
     */
    private String appendTemplateValues(String contents, String templateValues)
    {
        int templateStartIdx = contents.indexOf("<TemplateValues");
        if (templateStartIdx != -1)
        {
            // We need to find the end index of this tag and remove this element
            String strTemplateValues = "</TemplateValues>";
            int templateEndIdx =  contents.indexOf(strTemplateValues);
            String bagBegin = contents.substring(0, templateStartIdx);
            String bagEnd = contents.substring(templateEndIdx + strTemplateValues.length());
            contents = bagBegin + bagEnd;
        }
        int index = contents.indexOf("</Task>");

        String strTemplateValues = "\n<TemplateValues version=\"3.6\">\n<![CDATA[\n" + templateValues
                + "\n]]>\n</TemplateValues>\n";
        String bagBegin = contents.substring(0, index);
        String bagEnd = contents.substring(index);

        contents = bagBegin + strTemplateValues + bagEnd;
        return contents;
    }
    
    /**
     * Serializes a DOM document to a pretty-printed string through the DOM Load and Save API. The
     * UTF-8 setting goes into the XML declaration, while the characters land in a StringWriter, so
     * callers receive a Java String and the encoding happens later when it is saved.
     */
    private String WriteXMLStringUTF8(Document doc) throws Exception
    {
        DOMImplementationRegistry registry = DOMImplementationRegistry.newInstance();
        DOMImplementationLS implLS = (DOMImplementationLS)registry.getDOMImplementation("LS");
        LSSerializer lsSerializer = implLS.createLSSerializer();
        lsSerializer.getDomConfig().setParameter("format-pretty-print", true);
        LSOutput lsOutput = implLS.createLSOutput();
        lsOutput.setEncoding("UTF-8");
        StringWriter stringWriter = new StringWriter();
        lsOutput.setCharacterStream(stringWriter);
        lsSerializer.write(doc, lsOutput);
        return stringWriter.toString();
    }
    
    /**
     * Finds the registered node for a snippet by its path in My Snippets: the source's file name
     * minus .sas, .ctm and .txt becomes <data>/snippets/<name>.sas, and if mysnippetswpr has an
     * item with that uri, the node in snippetidmap with the same uri is returned. Returns null
     * when either lookup fails, including when snippetidmap holds no node for it yet. Example:
     * a/b/Code.txt looks for <data>/snippets/Code.sas.
     */
    public synchronized TemplateObject getMySnippet(String source) throws Exception
    {
        TemplateObject tobj = null;
        
        // Set up the path to the snippet file to look it up in the snippet map
        String userpath = session.getStudioDataDirectory();   
        String mysnippets = "/snippets";
        String[] codeFilename = source.split("/");
        String filename = codeFilename[codeFilename.length-1];
        filename = filename.replace(".sas", "");
        filename = filename.replace(".ctm", "");
        filename = filename.replace(".txt", "");
        String mysnippetspath = FileUtil.combinePaths(userpath, mysnippets);
        String mysnippetsuri = FileUtil.combinePaths(mysnippetspath, (filename + ".sas"));
        
        // If the object is in the snippetidmap, then return it
        for(TemplateItem item : mysnippetswpr.getTemplatesData())
        {
            // Uris are compared ignoring case, so Code.SAS and code.sas in the same folder match.
            if (item.getUri().equalsIgnoreCase(mysnippetsuri))
            {
                Set<String> keys = snippetidmap.keySet();
                for (String key : keys)
                {
                    TemplateObject object = snippetidmap.get(key);
                    String uri = object.getUri();
                    if (uri != null && uri.equalsIgnoreCase(mysnippetsuri))
                    {
                        tobj = object;
                        break;
                    }
                }
            }
        }
        
        return tobj;
    }
    
    /**
     * Checks storage for <data>/tasks/<source>; source is a path relative to the user's tasks
     * folder, for example Stats/Report.ctm.
     */
    public synchronized boolean myTaskExists(String source) throws Exception
    {
        // Set up the path to the task file to look it up in the my task map
        String userpath = session.getStudioDataDirectory();    
        String mytasks = "/tasks";
        StorageManager sm = session.getRemoteSession().StorageManager;
        String path = FileUtil.combinePaths(userpath, mytasks, source);

        return(sm.exists(path));
    }
    
    /**
     * Finds the My Tasks node for a task. It reads the source task XML (a .xml file under the web
     * context or a .ctm file in storage) and asks isTaskKeyInUse first; when that key is already
     * in the My Tasks list an empty new TemplateObject is returned. Otherwise it looks for a list
     * item at <data>/tasks/<name>.ctm and returns the taskidmap node with that uri, or null.
     */
    public synchronized TemplateObject getMyTask(String source) throws Exception
    {
        TemplateObject tobj = null;
        
        // Set up the path to the task file to look it up in the my task map
        String userpath = session.getStudioDataDirectory();    
        String mytasks = "/tasks";
        String[] ctmFilename = source.split("/");
        String filename = ctmFilename[ctmFilename.length-1];
        filename = filename.replace(".xml", "");
        filename = filename.replace(".ctm", "");
        String mytaskpath = FileUtil.combinePaths(userpath, mytasks);
        String mytaskuri = FileUtil.combinePaths(mytaskpath, (filename + ".ctm"));
        
        // get the registration block to figure the key
        String xmlString = null;
        
        // The extension includes its dot, as the comparisons with .xml and .ctm require, and is
        // lower-cased so Task.XML also matches.
        String ext = FileUtil.getExtension(source);
        
        if (ext != null) {
            ext = ext.toLowerCase();
            if (ext.equals(".xml")) {
                SessionManager sm = SessionManager.getSessionManager();
                if (sm != null) {
                    String path = "";
                    int length = sm.getContextPath().length();
                    path = sm.getContextPath().substring(0, (length - 1));
                    // Example: context path /srv/app/ and source ./resources/t.xml: the trimmed
                    // path /srv/app plus /resources/t.xml gives /srv/app/resources/t.xml, which
                    // checkedFile accepts only if it stays under the context path.
                    path = path + source.substring(1, source.length());
                    FileInputStream fs = new FileInputStream(checkedFile(sm.getContextPath(), new File(path)));
                    xmlString = FileUtilities.getStreamString(fs, "UTF-8");
                }
            } else if (ext.equals(".ctm")) {
                StorageManager sm = session.getRemoteSession().StorageManager;
                if (sm.exists(source)) {
                    xmlString = sm.retrieve(source, null);
                }
            }
        }
        
        // With no XML read, isTaskKeyInUse returns false and only the uri lookup below runs.
        Boolean flag = isTaskKeyInUse(xmlString);
        if (flag) {
            // An empty object, rather than null, is returned when the key is taken, so callers can
            // tell that case from not found.
            tobj = new TemplateObject();
        } else {
            // If the object is in the taskidmap, then return it
            for(TemplateItem item : mytaskswpr.getTemplatesData())
            {
                // This uri comparison is case-sensitive, unlike the one in getMySnippet.
                if (item.getUri().equals(mytaskuri))
                {
                    Set<String> keys = taskidmap.keySet();
                    for (String key : keys)
                    {
                        TemplateObject object = taskidmap.get(key);
                        String uri = object.getUri();
                        if (uri != null && uri.equals(mytaskuri))
                        {
                            tobj = object;
                            break;
                        }
                    }
                }
            }
        }
        
        return tobj;
    }
    
    /**
     * Dispatches a move: identical old and new uris, both null included, change nothing, and only
     * keys containing MyTasks are moved, by moveMyTask; anything else returns null.
     */
    private TemplateObject moveObject(LinkedHashMap<String, String> map) throws Exception
    {
        String oldUri = map.get("oldUri");
        String newUri = map.get("newUri");
        if (oldUri == newUri || (oldUri != null && oldUri.equals(newUri)))
        {
            // No changes made
            return null;
        }

        String key = map.get("key");
        if (key != null && !"".equals(key.trim()) && key.contains("MyTasks"))
        {
            return moveMyTask(map);
        }
        return null;
    }
    
    /**
     * Moves one My Tasks file to newUri and newCategory: the matching item gets the decoded uri,
     * the category (cleared when blank) and a rebuilt key; the file's Registration Category is
     * rewritten and saved at the new place; the old file is deleted through the workspace file
     * service; and the list is saved. Returns the updated item, or null when no item has the key.
     */
    private TemplateObject moveMyTask(LinkedHashMap<String, String> map) throws Exception
    {
        String newCat = map.get("newCategory");
        String newUri = map.get("newUri");
        String oldUri = map.get("oldUri");
        String key = map.get("key");

        IWorkspace sasWs = session.connect();
        IFileService fileService = sasWs.FileService();
        StorageManager sm = session.getRemoteSession().StorageManager;

        Iterator iterator = mytaskswpr.getTemplatesData().iterator();
        while (iterator.hasNext())
        {
            TemplateObject item = (TemplateItem) iterator.next();
            if (item.getKey() == key || item.getKey().equals(key))
            {
                // We're going to combine the newUri with the newCategory
                // and change the keys
                oldUri = URLDecoder.decode(oldUri, "UTF-8");
                newUri = URLDecoder.decode(newUri, "UTF-8");
                item.setUri(newUri);
                // Example: name Report, newUri /u/tasks/Stats/Report.ctm and newCategory Stats
                // give key MyTasks-Stats-ReportctmKey; with a blank category the key is
                // MyTasks-ReportctmKey.
                String newKey = "MyTasks-";
                if (newCat == null || "".equals(newCat.trim()))
                {
                    item.setCategory(null);
                }
                else
                {
                    item.setCategory(newCat);
                    newKey = newKey + newCat + "-";
                }
                String extension = FileUtil.getExtension(item.getUri());
                newKey = newKey + item.getName() + extension.replace(".", "") + "Key";
                item.setKey(newKey);

                // Now we have to physically move this file to the new location

                String namePlusExt = item.getName() + extension;
                // parentPath strips the name, extension and one separator from the end of newUri:
                // /u/tasks/Stats/Report.ctm minus 11 characters is /u/tasks/Stats. newUri
                // therefore has to end with the item's current name and extension.
                String parentPath = newUri.substring(0, newUri.length()
                        - (namePlusExt.length() + 1));
                
                // The file is rewritten rather than renamed so that its Registration Category
                // matches the new folder; a null or empty newCategory empties that element's text.
                if (sm.exists(oldUri))
                {
                    // Go ahead and pull the old object in which this represents
                    String jsonString = sm.retrieve(oldUri, null);

                    DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
                    docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                    docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                    docBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                    DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
                    ByteArrayInputStream input = new ByteArrayInputStream(jsonString.getBytes("UTF-8"));
                    Document doc = docBuilder.parse(input);
                    NodeList nlCategory = doc.getElementsByTagName("Category");
                    // Only Category elements that are direct children of Registration change; any
                    // other Category element in the file keeps its text.
                    for (int i = 0; i < nlCategory.getLength(); i++) {
                        Node catNode = nlCategory.item(i);
                        Node parent = catNode.getParentNode();
                        if ("Registration".equals(parent.getNodeName()))
                        {
                            catNode.setTextContent(newCat);
                        }
                    }

                    jsonString = WriteXMLStringUTF8(doc);

                    if (jsonString != null) {
                        // Write the task file to its new location
                        sm.save(session.getId(), parentPath, namePlusExt, jsonString, null);
                    }
                }
                // The old file is deleted only after the new copy is saved, so a failed save
                // throws before the original is touched.
                fileService.DeleteFile(oldUri);
                
                saveMyTasks();
                return item;
            }
        }
        
        return null;
    }

    /**
     * Routes a rename: nothing happens when the name is unchanged; a key containing
     * MyTasks-category renames a My Tasks folder, any other MyTasks key renames a task file, a
     * snippetidmap node flagged as a My Snippet renames its file, and anything else, such as a
     * favorite, only renames list entries through renameItem.
     */
    private TemplateObject renameObject(LinkedHashMap<String, String> map) throws Exception
    {
        // We need to see if it renamed into a specific category within my tasks (or favorites)
        String oldName = map.get("oldName");
        String newName = map.get("newName");
        if (oldName.equals(newName))
        {
            // Blank entry returned because they did not change anything
            return null;
        }
        String id = map.get("itemId");
        String key = map.get("key");
        
        if (key != null && !"".equals(key.trim()) && key.contains("MyTasks"))
        {
            if (key.contains("MyTasks-category"))
            {
                return renameMyTaskCategory(map);
            }
            else
            {
                return renameMyTask(map);
            }
        }
        TemplateObject object = snippetidmap.get(id);
        if (object != null && object.getIsMySnippet() == true) 
        {
            return renameMySnippet(map);
        }
        return renameItem(newName, id, key);
    }
    
    /**
     * Renames a My Tasks category and its folder. Each task in the old category gets the new
     * category, a key of the form MyTasks-<new>-<name><ext>Key, its Registration Category
     * rewritten in its file, and a uri in the new folder; then the category list swaps the names,
     * the folder is renamed through the workspace file service, the list is saved, and a fresh
     * category node is returned. Returns null when the old name is not a category.
     */
    private TemplateObject renameMyTaskCategory(LinkedHashMap<String, String> map) throws Exception
    {
        String oldName = map.get("oldName");
        String newName = map.get("newName");
        
        IWorkspace sasWs = session.connect();
        IFileService fileService = sasWs.FileService();
        StorageManager sm = session.getRemoteSession().StorageManager;
        String userpath = session.getStudioDataDirectory();    
        String mytasks = "/tasks";
        String path = FileUtil.combinePaths(userpath, mytasks);

        List<String> categories = mytaskswpr.getCategories();
        Iterator iterator = categories.iterator();
        while (iterator.hasNext())
        {
            String name = (String) iterator.next();
            // Once the category matches, the iterator variable is reused for the task list; the
            // method returns before the category loop could continue.
            if (name == oldName || name.equals(oldName))
            {
                String oldPath = FileUtil.combinePaths(path, oldName);
                String newPath = FileUtil.combinePaths(path, newName);
                
                // need to modify all of the tasks associated with this category
                iterator = mytaskswpr.getTemplatesData().iterator();
                while (iterator.hasNext())
                {
                    TemplateObject item = (TemplateItem) iterator.next();
                    if (item.getCategory() != null && !"".equals(item.getCategory().trim()) && oldName.equals(item.getCategory()))
                    {
                        item.setCategory(newName);
                        // Now we have to recalculate the uri and the key
                        String extension = ".ctm";
                        // Only .ctk is kept as is; any other file is treated as .ctm for the key
                        // and path. Example: task Report in category Old renamed to New gets key
                        // MyTasks-New-ReportctmKey and uri <data>/tasks/New/Report.ctm.
                        if (item.getUri().endsWith(".ctk"))
                            extension = ".ctk";
                        item.setKey("MyTasks-" + newName + "-" + item.getName() + extension.replace(".", "") + "Key");

                        // Instead of renaming it, need to grab and redeploy so we can change the
                        // category in the xml
                        String newUri = newPath;
                        // A task whose file is not in storage still gets its new category, key and
                        // uri in the list.
                        if (sm.exists(item.getUri()))
                        {
                            // Go ahead and pull the old object in which this represents
                            String jsonString = sm.retrieve(item.getUri(), null);

                            DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
                            docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                            docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                            docBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                            DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
                            ByteArrayInputStream input = new ByteArrayInputStream(jsonString.getBytes("UTF-8"));
                            Document doc = docBuilder.parse(input);
                            NodeList nlCategory = doc.getElementsByTagName("Category");
                            for (int i = 0; i < nlCategory.getLength(); i++) {
                                Node catNode = nlCategory.item(i);
                                Node parent = catNode.getParentNode();
                                if ("Registration".equals(parent.getNodeName()))
                                {
                                    catNode.setTextContent(newName);
                                }
                            }

                            jsonString = WriteXMLStringUTF8(doc);

                            // Write the updated task back before the folder is renamed
                            sm.save(session.getId(), oldPath, (item.getName() + extension), jsonString, null);
                        }                        

                        // The new uri is the new folder path joined with the task's name and
                        // extension, matching where the folder rename below places the file.
                        newUri = FileUtil.combinePaths(newUri, item.getName() + extension);
                        item.setUri(newUri);
                        item.setUriParent(newPath);
                    }
                }
                
                // The renamed category is appended at the end of the declared list; the tree view
                // sorts its children, so the order here does not show.
                mytaskswpr.getCategories().remove(oldName);
                mytaskswpr.getCategories().add(newName);
                
                // Perform the rename
                fileService.RenameFile(oldPath, newPath);
                
                saveMyTasks();

                // The returned node uses the MyTasks-category-<name> id form that
                // getTaskObject('MyTasks') builds and deleteTaskObject recognizes.
                String catId = "MyTasks-category-" + newName;
                TemplateObject cat = new TemplateObject(catId);
                cat.setName(newName);
                cat.setType("MYTASKS~CATEGORY");
                cat.setParent("MyTasks");
                cat.setUri(newPath);
                cat.setUriParent(path);
                cat.setKey(catId);
                cat.setIsReadOnly(false);
                cat.setIsDirectory(true);
                
                return cat;
            }
        }
        
        return null;
    }
    
    /**
     * Renames the My Tasks file whose key matches: sets the name, rebuilds the key from category,
     * new name and extension, renames the file in its category folder through the workspace file
     * service, updates the uri and saves the list. Always returns null. Example: A.ctk in category
     * Cat renamed to B gets key MyTasks-Cat-BctkKey and moves from <data>/tasks/Cat/A.ctk to
     * <data>/tasks/Cat/B.ctk.
     */
    private TemplateObject renameMyTask(LinkedHashMap<String, String> map) throws Exception
    {
        String oldName = map.get("oldName");
        String newName = map.get("newName");
        String key = map.get("key");

        IWorkspace sasWs = session.connect();
        IFileService fileService = sasWs.FileService();
        Iterator iterator = mytaskswpr.getTemplatesData().iterator();
        while (iterator.hasNext())
        {
            TemplateObject item = (TemplateItem) iterator.next();
            if (item.getKey() == key || item.getKey().equals(key))
            {
                item.setName(newName);
                
                String userpath = session.getStudioDataDirectory();    
                String mytasks = "/tasks";
                String path = FileUtil.combinePaths(userpath, mytasks);
                String extension = ".ctm";
                String newKey = "MyTasks-";
                if (item.getCategory() != null && !"".equals(item.getCategory().trim()))
                {
                    path = FileUtil.combinePaths(path, item.getCategory());
                    newKey = newKey + item.getCategory() + "-";
                }
                // Now we have to recalculate the uri and the key
                if (item.getUri().endsWith(".ctk"))
                    extension = ".ctk";
                newKey = newKey + newName + extension.replace(".", "") + "Key";
                item.setKey(newKey);
                
                oldName = oldName + extension;
                newName = newName + extension;
                
                String oldPath = FileUtil.combinePaths(path, oldName);
                String newPath = FileUtil.combinePaths(path, newName);
                
                // Perform the rename
                fileService.RenameFile(oldPath, newPath);
                
                item.setUri(newPath);
                saveMyTasks();
            }
        }
        
        return null;
    }
    
    /**
     * Renames a My Snippets file and entry: the matched item gets the new name and the key
     * <newName>Key, the file is renamed when it exists, and the uri is updated and the list saved
     * even when no file was found. The old file is taken as <oldName>.sas when the uri ends in
     * .sas and as <oldName>.sas.txt otherwise, while the new file is always <newName>.sas. Always
     * returns null. Example: Old at .../Old.sas.txt renamed to New moves to New.sas with key
     * NewKey.
     */
    private TemplateObject renameMySnippet(LinkedHashMap<String, String> map) throws Exception
    {
        String oldName = map.get("oldName");
        String newName = map.get("newName");
        String key = map.get("key");

        IWorkspace sasWs = session.connect();
        IFileService fileService = sasWs.FileService();
        StorageManager sm = session.getRemoteSession().StorageManager;
        
        Iterator iterator = mysnippetswpr.getTemplatesData().iterator();
        while (iterator.hasNext())
        {
            TemplateObject item = (TemplateItem) iterator.next();
            if (item.getKey() == key || item.getKey().equals(key))
            {
                item.setName(newName);
                
                String userpath = session.getStudioDataDirectory();    
                String mysnippets = "/snippets";
                String path = FileUtil.combinePaths(userpath, mysnippets);
                String extension = ".sas.txt";
                String newKey = newName + "Key";
                item.setKey(newKey);

                // Now we have to recalculate the uri and the key
                if (item.getUri().endsWith(".sas"))
                    extension = ".sas";
                
                // Add the extension back in 
                oldName = oldName + extension;
                newName = newName + ".sas";
                
                String oldPath = FileUtil.combinePaths(path, oldName);
                String newPath = FileUtil.combinePaths(path, newName);
                
                // Perform the rename
                if (sm.exists(oldPath))
                    fileService.RenameFile(oldPath, newPath);
                
                item.setUri(newPath);
                saveMySnippets();
            }
        }
        return null;
    }

    /**
     * Renames list entries without touching files: the id is looked up in snippetidmap, then
     * taskidmap. A favorite of type CODE or TASK gets the new name as both name and key in its
     * favorites list; a My Task or My Snippet gets the name plus a key cleaned by scrubKeyName;
     * the list is saved and the node renamed. Returns the node, or null when nothing matched by
     * key or the node fits none of these cases.
     */
    private TemplateObject renameItem(String name, String id, String key) throws Exception {
        TemplateObject object = snippetidmap.get(id);        
        if (object == null) {
            object = taskidmap.get(id);
        }
        if (object != null) {
            if (object.getIsFavorite()) {
                boolean modified = false;
                String type = object.getType();
                if (type.equals("CODE")) {
                    for (TemplateItem favorite : favoritesnippetswpr.getTemplatesData()) {
                        if (favorite.getKey().equals(key)) {
                            modified = true;
                            favorite.setName(name);
                            // Favorite keys take the raw name, so dots or slashes in it stay in
                            // the key unchanged.
                            favorite.setKey(name);
                            break;
                        }
                    }
                    if (modified) {
                        saveSnippetFavorites();
                        object.setName(name);

                        return object;
                    } else
                        return null;
                } else if (type.equals("TASK")) {
                    for (TemplateItem favorite : favoritetaskswpr.getTemplatesData()) {
                        if (favorite.getKey().equals(key)) {
                            modified = true;
                            favorite.setName(name);
                            favorite.setKey(name);
                            break;
                        }
                    }
                    if (modified) {
                        saveTaskFavorites();
                        object.setName(name);

                        return object;
                    } else
                        return null;
                }
            } else if (object.getIsMyTask()) {
                boolean modified = false;
                for (TemplateItem task : mytaskswpr.getTemplatesData()) {
                    if (task.getKey().equals(key)) {
                        modified = true;
                        task.setName(name);
                        String tkey = scrubKeyName(name);
                        task.setKey(tkey);
                        break;
                    }
                }
                if (modified) {
                    saveMyTasks();
                    object.setName(name);

                    return object;
                } else
                    return null;
            } else if (object.getIsMySnippet()) {
                boolean modified = false;
                for (TemplateItem snippet : mysnippetswpr.getTemplatesData()) {
                    if (snippet.getKey().equals(key)) {
                        modified = true;
                        snippet.setName(name);
                        String tkey = scrubKeyName(name);
                        snippet.setKey(tkey);
                        break;
                    }
                }
                if (modified) {
                    saveMySnippets();
                    object.setName(name);
                    return object;
                } else
                    return null;
            }
        }


        return null;
    }
    
    /**
     * Replaces %, #, backslash, /, ;, ? and . with underscores, then trims the ends. Example: a
     * name a/b.c? with surrounding spaces becomes a_b_c_.
     */
    private String scrubKeyName(String key)
    {
        String newKey = key;
        // Scrub specific characters for key
        newKey = newKey.replace('%', '_');
        newKey = newKey.replace('#', '_');
        newKey = newKey.replace('\\', '_');
        newKey = newKey.replace('/', '_');
        newKey = newKey.replace(';', '_');
        newKey = newKey.replace('?', '_');
        newKey = newKey.replace('.', '_').trim();
        
        return newKey;
    }

    /**
     * Entry point for edits named by operationName: copy, rename, register, saveAsCTK,
     * newMyTasksCategory and move each go to their own method; any other name returns null, and
     * names compare case-sensitively. Before dispatch the session's StorageManager is told which
     * storage to save to and read from, both defaulting to workspace, so every storage call made
     * by the operation uses them.
     */
    public synchronized TemplateObject updateObject(LinkedHashMap<String, String> map, String midPath) throws Exception
    {
        String operation = map.get("operationName");
        StorageManager sm = session.getRemoteSession().StorageManager;
        String saveStorageType = map.get("storageType");
        if ( saveStorageType == null ){
            saveStorageType = "workspace"; //default to workspace
        }
        sm.setSaveStorageType( saveStorageType );
        
        String retrieveStorageType = map.get("sourceStorageType");
        if ( retrieveStorageType == null ){
            retrieveStorageType = "workspace"; //default to workspace
        }
        sm.setRetrieveStorageType( retrieveStorageType );



        if (operation.equals("copy"))
        {
            return copyObject(map, midPath);
        }
        else if (operation.equals("rename"))
        {
            return renameObject(map);
        }
        else if (operation.equals("register"))
        {
            return registerObject(map);
        }
        else if (operation.equals("saveAsCTK"))
        {
            return saveAsCTK(map, midPath);
        }
        else if (operation.equals("newMyTasksCategory"))
        {
            return addMyTasksCategory(map);
        }
        else if (operation.equals("move"))
        {
            return moveObject(map);
        }

        return null;
    }

    /**
     * Adds the selected children of a container node to one of the user lists, chosen by the
     * container id Favorites, MyTasks or MySnippets. Each selected child is matched by key against
     * that list; a new key gets a copied TemplateItem and registers the child in the task or
     * snippet id map under <containerId>-<key>, and each handled child, new or not, gets that id
     * and the flags of that list. Returns the container after saving when something was added,
     * else null.
     */
    public synchronized TemplateObject addObject(TemplateObject template) throws Exception {
        // getChildren() must be non-null; an empty list adds nothing and the method returns null.
        int length = template.getChildren().size();
        List<TemplateObject> list = new ArrayList<TemplateObject>();
        if (length > 0) {
            for (TemplateObject item : template.getChildren()) {
                if (item.getIsSelected())
                        list.add(item);
            }
        }

        if (template.getId().equals("Favorites")) {
            int indextask = 0;
            int indexsnippet = 0;
            for (TemplateObject item : list) {
                String key = item.getKey();
                // Example: a task with key AnovaKey added to Favorites gets id Favorites-AnovaKey.
                String itemid = template.getId() + "-" + item.getKey();
                boolean alreadyExist = false; // Don't add duplicates
                String type = (item != null) ? item.getType() : "";
                if (type.equals("TASK")) {
                    for (TemplateItem favorite : favoritetaskswpr.getTemplatesData()) {
                        if (favorite.getKey().equals(key)) {
                            alreadyExist = true;
                            break;
                        }
                    }
                    if (alreadyExist == false) {
                        TemplateItem newitem = new TemplateItem();
                        newitem.setName(item.getName());
                        newitem.setDescription(item.getDescription());
                        newitem.setType(item.getType());
                        newitem.setKey(item.getKey());
                        newitem.setUri(item.getUri());
                        newitem.setProcs(item.getProcs());
                        newitem.setCategory(item.getCategory());
                        newitem.setLicenses(item.getLicenses());
                        newitem.setVersion(item.getVersion());
                        newitem.setIcon(item.getIcon());
                        favoritetaskswpr.getTemplatesData().add(newitem);
                        taskidmap.put(itemid, item);
                        indextask++;
                    }
                    item.setId(itemid);
                    item.setIsReadOnly(false);
                    item.setIsSelected(false);
                    item.setIsFavorite(true);
                    item.setIsMyTask(false);
                    item.setIsMySnippet(false);

                } else if (type.equals("CODE")) {
                    for (TemplateItem favorite : favoritesnippetswpr.getTemplatesData()) {
                        if (favorite.getKey().equals(key)) {
                            alreadyExist = true;
                            break;
                        }
                    }
                    if (alreadyExist == false) {
                        TemplateItem newitem = new TemplateItem();
                        newitem.setName(item.getName());
                        newitem.setDescription(item.getDescription());
                        newitem.setType(item.getType());
                        newitem.setKey(item.getKey());
                        newitem.setUri(item.getUri());
                        newitem.setProcs(item.getProcs());
                        newitem.setCategory(item.getCategory());
                        newitem.setLicenses(item.getLicenses());
                        newitem.setVersion(item.getVersion());
                        newitem.setIcon(item.getIcon());
                        favoritesnippetswpr.getTemplatesData().add(newitem);
                        snippetidmap.put(itemid, item);
                        indexsnippet++;
                    }
                    item.setId(itemid);
                    item.setIsReadOnly(false);
                    item.setIsSelected(false);
                    item.setIsFavorite(true);
                    item.setIsMyTask(false);
                    item.setIsMySnippet(false);

                } else if (type.equals("FILE")) {
                    // FILE items are user copies: a My Task goes to the task favorites and a My
                    // Snippet to the snippet favorites, and afterwards the item is flagged only as
                    // a favorite.
                    if (item.getIsMyTask()) {
                        for (TemplateItem favorite : favoritetaskswpr.getTemplatesData()) {
                            if (favorite.getKey().equals(key)) {
                                alreadyExist = true;
                                break;
                            }
                        }
                        if (alreadyExist == false) {
                            TemplateItem newitem = new TemplateItem();
                            newitem.setName(item.getName());
                            newitem.setDescription(item.getDescription());
                            newitem.setType(item.getType());
                            newitem.setKey(item.getKey());
                            newitem.setUri(item.getUri());
                            newitem.setProcs(item.getProcs());
                            newitem.setCategory(item.getCategory());
                            newitem.setLicenses(item.getLicenses());
                            newitem.setVersion(item.getVersion());
                            newitem.setIcon(item.getIcon());
                            favoritetaskswpr.getTemplatesData().add(newitem);
                            taskidmap.put(itemid, item);
                            indextask++;
                        }
                        item.setId(itemid);
                        item.setIsReadOnly(false);
                        item.setIsSelected(false);
                        item.setIsFavorite(true);
                        item.setIsMyTask(false);
                        item.setIsMySnippet(false);

                    } else if (item.getIsMySnippet()) {
                        for (TemplateItem favorite : favoritesnippetswpr.getTemplatesData()) {
                            if (favorite.getKey().equals(key)) {
                                alreadyExist = true;
                                break;
                            }
                        }
                        if (alreadyExist == false) {
                            TemplateItem newitem = new TemplateItem();
                            newitem.setName(item.getName());
                            newitem.setDescription(item.getDescription());
                            newitem.setType(item.getType());
                            newitem.setKey(item.getKey());
                            newitem.setUri(item.getUri());
                            newitem.setProcs(item.getProcs());
                            newitem.setCategory(item.getCategory());
                            newitem.setLicenses(item.getLicenses());
                            newitem.setVersion(item.getVersion());
                            newitem.setIcon(item.getIcon());
                            favoritesnippetswpr.getTemplatesData().add(newitem);
                            snippetidmap.put(itemid, item);
                            indexsnippet++;
                        }
                        item.setId(itemid);
                        item.setIsReadOnly(false);
                        item.setIsSelected(false);
                        item.setIsFavorite(true);
                        item.setIsMyTask(false);
                        item.setIsMySnippet(false);
                    }	
                }
            }
            // When any snippet was added only the snippet favorites are saved; the task favorites
            // are saved when only tasks were added.
            if (indexsnippet > 0) {
                saveSnippetFavorites();
                return template;
            } else if (indextask > 0) {
                saveTaskFavorites();
                return template;
            }

        } else if (template.getId().equals("MyTasks")) {
            int index = 0;
            for (TemplateObject item : list) {

                String key = item.getKey();
                String itemid = template.getId() + "-" + item.getKey();

                boolean alreadyExist = false; // Don't add duplicates
                // Duplicates are detected by key alone, so re-adding an item only changes its id
                // and flags.
                for (TemplateItem task : mytaskswpr.getTemplatesData()) {
                    if (task.getKey().equals(key)) {
                        alreadyExist = true;
                        break;
                    }
                }
                if (alreadyExist == false) {
                    TemplateItem newitem = new TemplateItem();
                    newitem.setName(item.getName());
                    newitem.setDescription(item.getDescription());
                    newitem.setType(item.getType());
                    newitem.setKey(item.getKey());
                    newitem.setUri(item.getUri());
                    newitem.setProcs(item.getProcs());
                    newitem.setCategory(item.getCategory());
                    newitem.setLicenses(item.getLicenses());
                    newitem.setVersion(item.getVersion());
                    newitem.setIcon(item.getIcon());
                    mytaskswpr.getTemplatesData().add(newitem);
                    taskidmap.put(itemid, item);
                    index++;
                }
                item.setId(itemid);
                item.setIsReadOnly(false);
                item.setIsSelected(false);
                item.setIsFavorite(false);
                item.setIsMyTask(true);
                item.setIsMySnippet(false);

            }
            if (index > 0) {
                saveMyTasks();
                return template;
            }

        } else if (template.getId().equals("MySnippets")) {
            int index = 0;
            for (TemplateObject item : list) {
                String key = item.getKey();
                String itemid = template.getId() + "-" + item.getKey();
                boolean alreadyExist = false;
                for (TemplateItem snippet : mysnippetswpr.getTemplatesData()) {
                    if (snippet.getKey().equals(key)) {
                        alreadyExist = true;
                        break;
                    }
                }
                if (alreadyExist == false) {
                    TemplateItem newitem = new TemplateItem();
                    newitem.setName(item.getName());
                    newitem.setDescription(item.getDescription());
                    newitem.setType(item.getType());
                    newitem.setKey(item.getKey());
                    newitem.setUri(item.getUri());
                    newitem.setProcs(item.getProcs());
                    newitem.setCategory(item.getCategory());
                    newitem.setLicenses(item.getLicenses());
                    newitem.setVersion(item.getVersion());
                    newitem.setIcon(item.getIcon());
                    mysnippetswpr.getTemplatesData().add(newitem);
                    snippetidmap.put(itemid, item);
                    index++;
                }
                item.setId(itemid);
                item.setIsReadOnly(false);
                item.setIsSelected(false);
                item.setIsFavorite(false);
                item.setIsMyTask(false);
                item.setIsMySnippet(true);

            }
            if (index > 0) {
                saveMySnippets();
                return template;
            }

        }
        return null;
    }
    
    /**
     * Removes a My Tasks category from the list, saves the list, and deletes its folder under
     * <data>/tasks when present. The id must start with MyTasks-category-, whose 17 characters are
     * dropped: MyTasks-category-Stats names Stats. Task entries in that category stay in the list.
     * Returns the id, or null for an unknown category.
     */
    private String deleteMyTaskCategory(String id) throws Exception
    {
        String cat = id.substring("MyTasks-category-".length());
        
        SessionManager sessionManager = SessionManager.getSessionManager();
        StorageManager sm = session.getRemoteSession().StorageManager;
        String userpath = session.getStudioDataDirectory();    
        String mytasks = "/tasks";
        List<String> categories = mytaskswpr.getCategories();
        Iterator iterator = categories.iterator();
        while (iterator.hasNext())
        {
            String name = (String) iterator.next();
            if (name == cat || name.equals(cat))
            {
                // Removing from the list during iteration works here only because the method
                // returns before next() is called again.
                mytaskswpr.getCategories().remove(name);
                saveMyTasks();
                String source = FileUtil.combinePaths(userpath, mytasks, name);
                
                if (sm.exists(source))
                {
                    sm.deleteFile(source);
                }
                
                return id;
            }
        }
        
        
        return null;
    }

    /**
     * Removes the first My Tasks item whose key equals id, saves the list, and deletes its file
     * when present; returns id, or null when no key matches. deleteTaskObject tries it first
     * because the My Tasks children built by getTaskObject use the item key as their id.
     */
    private String deleteMyTask(String id) throws Exception {
        TemplateItem removeItem = null;
        for (TemplateItem item : mytaskswpr.getTemplatesData()) {
            if (item.getKey() == id || item.getKey().equals(id)) {
                removeItem = item;
                break;
            }
        }

        if (removeItem != null) {
            mytaskswpr.getTemplatesData().remove(removeItem);

            saveMyTasks();
            
            String source = removeItem.getUri();
            StorageManager sm = session.getRemoteSession().StorageManager;
            if (sm.exists(source))
            {
                sm.deleteFile(source);
            }
            
            return id;
        }

        return null;
    }

    /**
     * Deletes a task node by id: a My Tasks category, a My Tasks item whose key is the id, or else
     * a taskidmap node that is a favorite or a My Task. Returns the id when something was removed
     * and null for a blank id or no match; a non-blank id found in none of these places and absent
     * from taskidmap throws.
     */
    public synchronized String deleteTaskObject(String id) throws Exception {
        if (id != null && !"".equals(id.trim()))
        {
            // Category ids are recognized by the MyTasks-category text anywhere in the id and
            // handled before any key match is tried.
            if (id.contains("MyTasks-category"))
            {
                return deleteMyTaskCategory(id);
            }
            else if (deleteMyTask(id) != null)
            {
                return id;
            }
            // Predefined tasks and favorites are reachable only through taskidmap, so the tree
            // must have listed them before they can be deleted.
            TemplateObject object = taskidmap.get(id);
            if (object == null)
            {
                throw new Exception("Object " + id + " not found.");
            }
            // For a favorite only the favorites entry is removed; the task it refers to is left
            // alone.
            if (object != null) {
                String key = object.getKey();
                TemplateItem removeItem = null;

                if (object.getIsFavorite()) {
                    for (TemplateItem item : favoritetaskswpr.getTemplatesData()) {
                        if (item.getKey() == key || item.getKey().equals(key)) {
                            removeItem = item;
                            break;
                        }
                    }
                    if (removeItem != null) {
                        favoritetaskswpr.getTemplatesData().remove(removeItem);
                        taskidmap.remove(id);
                        saveTaskFavorites();
                        return id;
                    } else
                        return null;
                } else if (object.getIsMyTask()) {
                    for (TemplateItem item : mytaskswpr.getTemplatesData()) {
                        if (item.getKey() == key || item.getKey().equals(key)) {
                            removeItem = item;
                            break;
                        }
                    }
                    if (removeItem != null) {
                        mytaskswpr.getTemplatesData().remove(removeItem);
                        taskidmap.remove(id);
                        saveMyTasks();
                        
                        String source = object.getUri();
                        StorageManager sm = session.getRemoteSession().StorageManager;
                        if (sm.exists(source))
                        {
                            sm.deleteFile(source);
                        }
                        return id;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Deletes a snippet node found in snippetidmap: a favorite loses only its favorites entry,
     * while a My Snippet also loses its file. Throws when the id is not registered, so the tree
     * must have been loaded first; returns the id, or null when the key is not in the matching
     * list or the node is neither kind.
     */
    public synchronized String deleteSnippetObject(String id) throws Exception {
        TemplateObject object = snippetidmap.get(id);
        if (object == null)
        {
            throw new Exception("Object " + id + " not found.");
        }
        if (object != null) {
            String key = object.getKey();
            TemplateItem removeItem = null;

            if (object.getIsFavorite()) {
                for (TemplateItem item : favoritesnippetswpr.getTemplatesData()) {
                    if (item.getKey() == key || item.getKey().equals(key)) {
                        removeItem = item;
                        break;
                    }
                }
                if (removeItem != null) {
                    favoritesnippetswpr.getTemplatesData().remove(removeItem);
                    snippetidmap.remove(id);
                    saveSnippetFavorites();
                    return id;
                } else
                    return null;
            } else if (object.getIsMySnippet()) {
                for (TemplateItem item : mysnippetswpr.getTemplatesData()) {
                    if (item.getKey() == key || item.getKey().equals(key)) {
                        removeItem = item;
                        break;
                    }
                }
                if (removeItem != null) {
                    mysnippetswpr.getTemplatesData().remove(removeItem);
                    snippetidmap.remove(id);
                    saveMySnippets();
                    String source = object.getUri();
                    StorageManager sm = session.getRemoteSession().StorageManager;
                    if (sm.exists(source))
                    {
                        sm.deleteFile(source);
                    }
                    return id;
                } else
                    return null;
            }

        }
        return null;
    }

    /**
     * Builds the task tree one level at a time. '~' resets both maps and returns the root with My
     * Tasks, Tasks and Utilities; MyTasks, Utilities and Tasks load their lists and return a node
     * with sorted children; any other id must name a category node in taskidmap, whose tasks come
     * from taskcatagorymap. Returns null for an unknown id.
     */
    public synchronized TemplateObject getTaskObject(String id) throws Exception {
        if (id.equals("~")) {
            // top level
            clearTasks();
            TemplateObject object = null;
            if (taskidmap.containsKey(id)) {
                object = taskidmap.get(id);
            } else {
                object = new TemplateObject(id);
                object.setName("Root");
                object.setKey("RootKey");
                object.setIsRoot(true);
                object.setIsReadOnly(true);
                object.setIsDirectory(true);
                object.setChildren(new ArrayList<TemplateObject>());
                taskidmap.put(id, object);
                {
                    // My Tasks
                    TemplateObject mytasks = null;
                    if (taskidmap.containsKey("MyTasks")) {
                        mytasks = taskidmap.get("MyTasks");
                    } else {
                        mytasks = new TemplateObject("MyTasks");
                        mytasks.setName("My Tasks");
                        mytasks.setKey("MyTasksKey");
                        mytasks.setIsReadOnly(true);
                        mytasks.setIsDirectory(true);
                        mytasks.setIcon("sasMyFolderIcon");
                        String studiodata = session.getStudioDataDirectory();
                        // The My Tasks node points at <data>/tasks, the folder where copies and
                        // category folders are written.
                        String path = FileUtil.combinePaths(studiodata, "/tasks");
                        mytasks.setUri(path);
                        taskidmap.put(mytasks.getId(), mytasks);
                    }
                    object.getChildren().add(mytasks);
                }
                {
                    // Predefined folder for all tasks
                    TemplateObject predefinedtasks = null;
                    if (taskidmap.containsKey("Tasks")) {
                        predefinedtasks = taskidmap.get("Tasks");
                    } else {
                        predefinedtasks = new TemplateObject("Tasks");
                        predefinedtasks.setName("Tasks");
                        predefinedtasks.setKey("TasksKey");
                        predefinedtasks.setIsReadOnly(true);
                        predefinedtasks.setIsDirectory(true);
                        predefinedtasks.setIcon("sasLockedFolderIcon");
                        taskidmap.put(predefinedtasks.getId(), predefinedtasks);
                    }
                    object.getChildren().add(predefinedtasks);
                }
                {
                    // Utilities folder
                    TemplateObject predefinedtools = null;
                    if (taskidmap.containsKey("Utilities")) {
                        predefinedtools = taskidmap.get("Utilities");
                    } else {
                        predefinedtools = new TemplateObject("Utilities");
                        predefinedtools.setName("Utilities");
                        predefinedtools.setKey("UtilitiesKey");
                        predefinedtools.setIsReadOnly(true);
                        predefinedtools.setIsDirectory(true);
                        predefinedtools.setIcon("sasUtilitiesIcon");
                        String studiodata = session.getStudioDataDirectory();
                        String path = FileUtil.combinePaths(studiodata, "/Utilities");
                        predefinedtools.setUri(path);
                        taskidmap.put(predefinedtools.getId(), predefinedtools);
                    }
                    object.getChildren().add(predefinedtools);
                }
            }
            return object;

        } else if (id.equals("MyTasks")) {
            // My Tasks
            TemplateObject object = new TemplateObject("MyTasks");
            // This node is built anew on each request and is not stored in taskidmap; loadMyTasks
            // rereads the saved list first.
            object.setName("My Tasks");
            object.setKey("MyTasksKey");
            object.setType("MYTASKS");
            object.setIsReadOnly(true);
            object.setIsDirectory(true);
            object.setIcon("sasMyFolderIcon");
            loadMyTasks();

            // Have to process the my tasks here
            HashMap<String, TemplateObject> catMap = new HashMap<String, TemplateObject>();
            List<String> categories = mytaskswpr.getCategories();
            String userpath = session.getStudioDataDirectory();    
            String mytasks = "/tasks";
            String path = FileUtil.combinePaths(userpath, mytasks);
            object.setUri(path);
            List<TemplateObject> children = new ArrayList<TemplateObject>();
            // Declared categories are added first so that empty category folders still show; an
            // item whose category was not declared gets a category node created on the fly below.
            if (categories != null && categories.size() > 0) {
                for (String cat : categories) {
                    if (!catMap.containsKey(cat)) {
                        String catId = "MyTasks-category-" + cat;
                        String catUri = FileUtil.combinePaths(path, cat);
                        TemplateObject catObject = new TemplateObject(catId);
                        catObject.setName(cat);
                        catObject.setType("MYTASKS~CATEGORY");
                        catObject.setParent("MyTasks");
                        catObject.setUri(catUri);
                        catObject.setUriParent(path);
                        catObject.setKey(catId);
                        catObject.setIsReadOnly(false);
                        catObject.setIsDirectory(true);
                        children.add(catObject);
                        catMap.put(catObject.getId(), catObject);
                    }
                }
            }
            List<TemplateItem> items = mytaskswpr.getTemplatesData();

            if (items != null && items.size() > 0) {
                for (TemplateItem item : items) {

                    // Child ids are the stored item keys, such as MyTasks-Stats-ReportctmKey,
                    // which deleteTaskObject passes straight to deleteMyTask.
                    TemplateObject child = new TemplateObject();
                    child.setName(item.getName());
                    child.setId(item.getKey());
                    child.setType(item.getType());
                    child.setKey(item.getKey());
                    child.setDescription(item.getDescription());
                    child.setUri(item.getUri());
                    child.setProcs(item.getProcs());
                    child.setCategory(item.getCategory());
                    child.setLicenses(item.getLicenses());
                    child.setIcon(item.getIcon());
                    child.setVersion(item.getVersion());
                    child.setIsReadOnly(false);
                    child.setIsMyTask(true);

                    // Items with a null category sit directly under My Tasks.
                    if (item.getCategory() != null) {
                        TemplateObject catObject = null;
                        String catKey = "MyTasks-category-" + item.getCategory();
                        if (catMap.containsKey(catKey)) {
                            catObject = catMap.get(catKey);
                            catObject.setHaveChildren(true);
                            catObject.addChild(child);
                        } else {
                            String catUri = FileUtil.combinePaths(path, item.getCategory());
                            catObject = new TemplateObject(catKey);
                            catObject.setName(item.getCategory());
                            catObject.setType("MYTASKS~CATEGORY");
                            catObject.setParent(object.getId());
                            catObject.setKey(catKey);
                            catObject.setUri(catUri);
                            catObject.setUriParent(path);
                            catObject.setIsReadOnly(false);
                            catObject.setIsDirectory(true);
                            children.add(catObject);
                            catObject.addChild(child);
                            catObject.setHaveChildren(true);
                            catMap.put(catObject.getId(), catObject);

                        }
                    } else
                        children.add(child);
                }
            }

            if (children != null && children.size() > 0) {
                // Sorting uses TemplateObject's natural order for en_US and the comparator
                // TemplateObject builds for the session locale otherwise; every sorted list in
                // this class follows the same rule.
                if ("en_US".equals(session.lookupLocale().toString())) {
                    // Default
                    Collections.sort(children); // Sort the items:
                } else {
                    // Use the Collator
                    Collections.sort(children, TemplateObject.getComparator(session.lookupLocale())); // Sort the items:
                }
                object.setChildren(children);
            }

            return object;
        } else if (id.equals("Utilities")) {
            // Utilities node
            TemplateObject object = new TemplateObject("Utilities");
            // Utilities mirrors the My Tasks branch but reads the predefined utilities catalog:
            // items are read-only and flagged as utilities, and category nodes use the
            // Utilities-category- prefix.
            object.setName("Utilities");
            object.setKey("UtilitiesKey");
            object.setType("UTILITIES");
            object.setIsReadOnly(true);
            object.setIsDirectory(true);
            object.setIcon("sasUtilitiesIcon");
            loadUtilities();

            // Have to process the utilities here
            HashMap<String, TemplateObject> catMap = new HashMap<String, TemplateObject>();
            List<String> categories = utilitieswpr.getCategories();
            String userpath = session.getStudioDataDirectory();    
            String utilities = "/utilities";
            String path = FileUtil.combinePaths(userpath, utilities);
            object.setUri(path);
            List<TemplateObject> children = new ArrayList<TemplateObject>();
            if (categories != null && categories.size() > 0) {
                for (String cat : categories) {
                    if (!catMap.containsKey(cat)) {
                        String catId = "Utilities-category-" + cat;
                        String catUri = FileUtil.combinePaths(path, cat);
                        TemplateObject catObject = new TemplateObject(catId);
                        catObject.setName(cat);
                        catObject.setType("UTILITIES~CATEGORY");
                        catObject.setParent("Utilities");
                        catObject.setUri(catUri);
                        catObject.setUriParent(path);
                        catObject.setKey(catId);
                        catObject.setIsReadOnly(false);
                        catObject.setIsDirectory(true);
                        children.add(catObject);
                        catMap.put(catObject.getId(), catObject);
                    }
                }
            }
            List<TemplateItem> items = utilitieswpr.getTemplatesData();

            if (items != null && items.size() > 0) {
                for (TemplateItem item : items) {

                    TemplateObject child = new TemplateObject();
                    child.setName(item.getName());
                    child.setId(item.getKey());
                    child.setType(item.getType());
                    child.setKey(item.getKey());
                    child.setDescription(item.getDescription());
                    child.setUri(item.getUri());
                    child.setProcs(item.getProcs());
                    child.setCategory(item.getCategory());
                    child.setLicenses(item.getLicenses());
                    child.setIcon(item.getIcon());
                    child.setVersion(item.getVersion());
                    child.setIsReadOnly(true);
                    child.setIsUtility(true);
                    String category = item.getCategory();
                    // An empty category counts as none here, so such items sit at the top level of
                    // Utilities.
                    if (category != null && category.length() > 0) {
                        TemplateObject catObject = null;
                        String catKey = "Utilities-category-" + item.getCategory();
                        if (catMap.containsKey(catKey)) {
                            catObject = catMap.get(catKey);
                            catObject.setHaveChildren(true);
                            catObject.addChild(child);
                        } else {
                            String catUri = FileUtil.combinePaths(path, item.getCategory());
                            catObject = new TemplateObject(catKey);
                            catObject.setName(item.getCategory());
                            catObject.setType("UTILITIES~CATEGORY");
                            catObject.setParent(object.getId());
                            catObject.setKey(catKey);
                            catObject.setUri(catUri);
                            catObject.setUriParent(path);
                            catObject.setIsReadOnly(false);
                            catObject.setIsDirectory(true);
                            children.add(catObject);
                            catObject.addChild(child);
                            catObject.setHaveChildren(true);
                            catMap.put(catObject.getId(), catObject);

                        }
                    } else
                        children.add(child);
                }
            }

            if (children != null && children.size() > 0) {
                if ("en_US".equals(session.lookupLocale().toString())) {
                    // Default
                    Collections.sort(children); // Sort the items:
                } else {
                    // Use the Collator
                    Collections.sort(children, TemplateObject.getComparator(session.lookupLocale())); // Sort the items:
                }
                object.setChildren(children);
            }

            return object;
        } else if (id.equals("Tasks")) {
            // predefined tasks
            TemplateObject object = new TemplateObject("Tasks");
            // The Tasks node reloads and license-filters the predefined catalog on each request
            // and lists only category nodes; the tasks themselves appear when a category is
            // opened.
            object.setName("Tasks");
            object.setKey("TasksKey");
            object.setIsReadOnly(true);
            object.setIsDirectory(true);
            object.setIcon("treeProjectFolder");
            loadTasks();

            List<TemplateObject> children = getTaskCatagoricalItems();

            if (children != null && children.size() > 0)
            {
                if ("en_US".equals(session.lookupLocale().toString()))
                {
                    // Default
                    Collections.sort(children); // Sort the items:
                }
                else
                {  
                    // Use the Collator
                    Collections.sort(children,TemplateObject.getComparator(session.lookupLocale())); // Sort the items:
                }
                object.setChildren(children);
            }
            return object;
        } else {
            // Any other id is looked up as a category node, and its children come from
            // taskcatagorymap under that same id, matching how getTaskCatagoricalItems creates
            // those nodes from category names. Example: category Statistics with task key AnovaKey
            // yields child id Statistics-AnovaKey of type TASK, registered in taskidmap so
            // favorites and deletes can find it.
            TemplateObject object = null;
            if (taskidmap.containsKey(id))
                object = taskidmap.get(id);
            if (object != null) {
                List<TemplateItem> items = taskcatagorymap.get(id);
                if (items != null && items.size() > 0) {
                    List<TemplateObject> children = new ArrayList<TemplateObject>();
                    for (TemplateItem item : items) {
                        String itemid = id + "-" + item.getKey();
                        TemplateObject child = new TemplateObject();
                        child.setName(item.getName());
                        child.setId(itemid);
                        child.setType("TASK");
                        child.setKey(item.getKey());
                        child.setDescription(item.getDescription());
                        child.setUri(item.getUri());
                        child.setProcs(item.getProcs());
                        child.setCategory(item.getCategory());
                        child.setLicenses(item.getLicenses());
                        child.setIcon(item.getIcon());
                        child.setVersion(item.getVersion());
                        children.add(child);
                        taskidmap.put(child.getId(), child);
                    }
                    if (children != null && children.size() > 0) {
                        if ("en_US".equals(session.lookupLocale().toString())) // Default
                        {
                            Collections.sort(children); // Sort the items:
                        } else // Use the Collator
                        {
                            Collections.sort(children, TemplateObject.getComparator(session.lookupLocale())); // Sort the items:
                        }
                        object.setChildren(children);
                    }
                }
                return object;
            }

        }
        return null;
    }

    /**
     * Snippet counterpart of getTaskObject. '~' clears both snippet maps and returns a root with
     * My Snippets and Snippets; Favorites, Snippets and MySnippets reload their lists and fill the
     * node already registered under that id; any other id names a category node whose snippets
     * come from snippetcatagorymap. Each branch returns null when its node is not registered, so
     * the root must be requested first.
     */
    public synchronized TemplateObject getSnippetObject(String id) throws Exception {
        if (id.equals("~")) {
            // top level
            clearSnippets();

            TemplateObject object = null;
            if (snippetidmap.containsKey(id))
                object = snippetidmap.get(id);
            else {
                // Root children keep this order, My Snippets then Snippets, and are not sorted.
                List<TemplateObject> children = new ArrayList<TemplateObject>();
                {
                    // My Snippets
                    TemplateObject snippets = new TemplateObject("MySnippets");
                    snippets.setName("My Snippets");
                    snippets.setKey("MySnippetsKey");
                    snippets.setIsReadOnly(true);
                    snippets.setIsDirectory(true);
                    children.add(snippets);
                    snippetidmap.put(snippets.getId(), snippets);
                }
                {
                    // Snippets
                    TemplateObject predefinedSnippets = new TemplateObject("Snippets");
                    predefinedSnippets.setName("Snippets");
                    predefinedSnippets.setKey("SnippetsKey");
                    predefinedSnippets.setIsReadOnly(true);
                    predefinedSnippets.setIsDirectory(true);
                    children.add(predefinedSnippets);
                    snippetidmap.put(predefinedSnippets.getId(), predefinedSnippets);
                }
                object = new TemplateObject(id);
                object.setName("Root");
                object.setKey("RootKey");
                object.setIsRoot(true);
                object.setIsReadOnly(true);
                object.setIsDirectory(true);
                object.setChildren(children);
                snippetidmap.put(id, object);
            }
            return object;

        } else if (id.equals("Favorites")) {
            // Favorites
            TemplateObject object = null;
            if (snippetidmap.containsKey(id))
                object = snippetidmap.get(id);
            if (object != null) {
                loadSnippetFavorites();
                List<TemplateItem> items = favoritesnippetswpr.getTemplatesData();
                if (items != null && items.size() > 0) {
                    List<TemplateObject> children = new ArrayList<TemplateObject>();
                    for (TemplateItem item : items) {
                        String itemid = id + "-" + item.getKey();

                        TemplateObject child = new TemplateObject();
                        child.setName(item.getName());
                        child.setId(itemid);
                        child.setType(item.getType());
                        child.setKey(item.getKey());
                        child.setDescription(item.getDescription());
                        child.setUri(item.getUri());
                        child.setProcs(item.getProcs());
                        child.setCategory(item.getCategory());
                        child.setLicenses(item.getLicenses());
                        child.setIcon(item.getIcon());
                        child.setVersion(item.getVersion());
                        // predefined snippets stay read-only
                        if (item.getUri().startsWith("./resources/sas/templates/"))
                        {
                            child.setIsReadOnly(true);
                        }
                        else
                        {
                            child.setIsReadOnly(false);
                        }
                        child.setIsFavorite(true);
                        children.add(child);
                        snippetidmap.put(child.getId(), child);
                    }
                    if (children != null && children.size() > 0) {
                        if ("en_US".equals(session.lookupLocale().toString())) // Default
                                Collections.sort(children); // Sort the items:
                        else
                            // Use the Collator
                            Collections.sort(children, TemplateObject.getComparator(session.lookupLocale())); // Sort the items:
                        object.setChildren(children);
                    }
                }
            }
            return object;

        } else if (id.equals("Snippets")) {

            // Snippets
            TemplateObject object = null;
            if (snippetidmap.containsKey(id))
                object = snippetidmap.get(id);
            if (object != null) {
                loadSnippets();

                // Children are reset before the category nodes are added, so repeated requests do
                // not stack duplicate entries.
                object.setChildren(new ArrayList<TemplateObject>());
                List<TemplateObject> children = getSnippetCatagoricalItems();

                if (children != null && children.size() > 0) {
                    if ("en_US".equals(session.lookupLocale().toString()))
                        // Default
                        Collections.sort(children); // Sort the items:
                    else
                        // Use the Collator
                        Collections.sort(children, TemplateObject.getComparator(session.lookupLocale())); // Sort the items:
                }
                object.getChildren().addAll(children);
            }
            return object;

        } else if (id.equals("MySnippets")) {
            // My Snippets
            TemplateObject object = null;
            if (snippetidmap.containsKey(id))
                object = snippetidmap.get(id);
            if (object != null) {
                loadMySnippets();
                List<TemplateItem> items = mysnippetswpr.getTemplatesData();

                if (items != null && items.size() > 0) {
                    List<TemplateObject> children = new ArrayList<TemplateObject>();
                    for (TemplateItem item : items) {

                        String itemid = id + "-" + item.getKey();
                        TemplateObject child = new TemplateObject();
                        child.setName(item.getName());
                        child.setId(itemid);
                        child.setType(item.getType());
                        child.setKey(item.getKey());
                        child.setDescription(item.getDescription());
                        child.setUri(item.getUri());
                        child.setProcs(item.getProcs());
                        child.setCategory(item.getCategory());
                        child.setLicenses(item.getLicenses());
                        child.setIcon(item.getIcon());
                        // A missing icon falls back to the default code icon named here.
                        if (child.getIcon() == null || child.getIcon() == "")
                            child.setIcon("sasCodeIcon");
                        child.setVersion(item.getVersion());
                        child.setIsReadOnly(false);
                        child.setIsMySnippet(true);

                        children.add(child);
                        snippetidmap.put(child.getId(), child);
                    }

                    if (children != null && children.size() > 0) {
                        if ("en_US".equals(session.lookupLocale().toString()))
                            // Default
                            Collections.sort(children); // Sort the items:
                        else
                            // Use the Collator
                            Collections.sort(children, TemplateObject.getComparator(session.lookupLocale())); // Sort the items:
                        object.setChildren(children);
                    }
                }

            }
            return object;

        } else {
            TemplateObject object = null;
            if (snippetidmap.containsKey(id))
                object = snippetidmap.get(id);
            if (object != null) {
                // Category nodes here were created by getSnippetCatagoricalItems from category
                // names, so this lookup finds their snippets; children get type CODE and an id of
                // <category>-<key>.
                List<TemplateItem> items = snippetcatagorymap.get(id);

                if (items != null && items.size() > 0) {
                    List<TemplateObject> children = new ArrayList<TemplateObject>();

                    for (TemplateItem item : items) {
                        String itemid = id + "-" + item.getKey();
                        TemplateObject child = new TemplateObject();
                        child.setName(item.getName());
                        child.setId(itemid);
                        child.setType("CODE");
                        child.setKey(item.getKey());
                        child.setDescription(item.getDescription());
                        child.setUri(item.getUri());
                        child.setProcs(item.getProcs());
                        child.setCategory(item.getCategory());
                        child.setLicenses(item.getLicenses());
                        child.setIcon(item.getIcon());
                        child.setVersion(item.getVersion());
                        children.add(child);
                        snippetidmap.put(child.getId(), child);

                    }
                    if (children != null && children.size() > 0) {
                        if ("en_US".equals(session.lookupLocale().toString()))
                            // Default
                            Collections.sort(children); // Sort the items:
                        else
                            // Use the Collator
                            Collections.sort(children, TemplateObject.getComparator(session.lookupLocale())); // Sort the items:
                        object.setChildren(children);
                    }
                }
                return object;
            }

        }
        return null;
    }

    /**
     * Returns a predefined task file from midPath with its nlsKey placeholders replaced by strings
     * for the given locale, or null when the file does not exist. The resource file name follows
     * the task file: tasks/anova.xml uses anova_nls.js. checkedFile rejects a source that resolves
     * outside midPath.
     */
    public synchronized String getLocalizedCtm(String source, String dojoLocale, String midPath) throws Exception {
        String xmlString = null;
        SessionManager sessionManager = SessionManager.getSessionManager();
        StorageManager sm = session.getRemoteSession().StorageManager;
        String[] ctmFilename = source.split("/");
        String filename = ctmFilename[ctmFilename.length - 1].replace(".xml", "");
        String resourceName = filename + "_nls.js";

        File f = checkedFile(midPath, new File(midPath, source));
        if (f.exists()) {
            FileInputStream is = new FileInputStream(f);
            String ctmString = FileUtilities.getStreamString(is, "UTF-8");

            if (ctmString != null) {
                // Replace the nls keys with the localized resource strings
                DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
                docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                docBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
                ByteArrayInputStream input = new ByteArrayInputStream(ctmString.getBytes("UTF-8"));
                Document doc = docBuilder.parse(input);
                // As in saveAsCTK, the context path minus its last character is the base handed to
                // embedResources.
                int length = sessionManager.getContextPath().length();
                String path = sessionManager.getContextPath().substring(0, (length - 1));

                embedResources(path, dojoLocale, resourceName, doc);
                ctmString = WriteXMLStringUTF8(doc);
                xmlString = ctmString;
            }
        }
        return xmlString;
    }

    /**
     * Regroups taskswpr by category into taskcatagorymap, starting from an empty map: items with a
     * null category go under Misc, null entries are skipped, and items in the ZOSKey category are
     * left out unless the session's OS string contains the matching OS name. Example: tasks with
     * categories Stats, null and Stats give Stats with two items and Misc with one.
     */
    private void loadTaskMap() throws Exception {
        List<TemplateItem> items = taskswpr.getTemplatesData();
        taskcatagorymap.clear();
        for (int i = 0; i < items.size(); i++) {
            TemplateItem item = items.get(i);

            if (item != null) {
                String key = item.getCategory();
                if ("ZOSKey".equals(item.getCategory()) && session.getSasOS().indexOf("z/OS") <= -1) {
                    // Do not display z/OS tasks
                    continue;
                }
                if (key == null)
                    key = "Misc";

                if (!taskcatagorymap.containsKey(key))
                    taskcatagorymap.put(key, new ArrayList<TemplateItem>());
                List<TemplateItem> children = taskcatagorymap.get(key);
                if (children != null) {
                    children.add(item);
                }
            }
        }
    }

    /**
     * Groups snippetswpr by category into snippetcatagorymap the same way, with null categories
     * under Misc, but appends to whatever lists are already there; clearSnippets, run by a root
     * request, is what empties the map.
     */
    private void loadSnippetMap() throws Exception {
        List<TemplateItem> items = snippetswpr.getTemplatesData();
        for (int i = 0; i < items.size(); i++) {
            TemplateItem item = items.get(i);
            if (item != null) {
                String key = item.getCategory();
                if (key == null)
                    key = "Misc";
                if (!snippetcatagorymap.containsKey(key))
                    snippetcatagorymap.put(key, new ArrayList<TemplateItem>());

                List<TemplateItem> children = snippetcatagorymap.get(key);
                if (children != null) {
                    children.add(item);

                }
            }
        }
    }

    /**
     * Forgets every registered task node and category grouping; id lookups fail until a root or
     * Tasks request rebuilds them.
     */
    private void clearTasks() {
        taskidmap.clear();
        taskcatagorymap.clear();
    }

    /**
     * Forgets every registered snippet node and category grouping; only the root request of
     * getSnippetObject calls it.
     */
    private void clearSnippets() {
        snippetidmap.clear();
        snippetcatagorymap.clear();
    }

    /**
     * Tells whether the task described by xmlString already has its key in the My Tasks list. The
     * key is the Registration GUID, or the Name when the GUID is *, with dots turned into
     * underscores and the ends trimmed: GUID * with Name My.Task gives My_Task. Returns false for
     * null XML or a Task without a Registration block.
     */
    private Boolean isTaskKeyInUse(String xmlString) throws Exception {
        if (xmlString != null) {
            XDocument xdoc = new XDocument(xmlString);
            XElement xtask = xdoc.element("Task");
            XElement xregistration = xtask.element("Registration");
            if (xregistration != null) {
                String tname = xregistration.element("Name").getValue();
                String tkey = xregistration.element("GUID").getValue();
                if (tkey.equalsIgnoreCase("*"))
                    tkey = tname;
                // Scrub specific characters for key
                tkey = tkey.replace('.', '_').trim();
                tname = tname.replace('.', '_').trim();

                boolean exist = false;
                for (TemplateItem item : mytaskswpr.getTemplatesData()) {
                    if (item.getKey() == tkey || item.getKey().equals(tkey)) {
                        exist = true;
                        break;
                    }
                }

                if (exist == true) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Refreshes a My Tasks item's description, procedures and version from the Registration block
     * of its task XML and saves the list. With a null item it finds the item by uri; with no XML
     * it reads the file at uri from storage. Missing Procedures, Version or Description elements
     * give empty strings, and a description sent in the request takes precedence over the file's.
     * Returns the item, or null when there is no XML or no Registration block.
     */
    private TemplateObject updateRegistration(TemplateObject item, String uri, String name,
    LinkedHashMap<String, String> map, String xmlString) throws Exception
    {  
        if (item == null)
        {
            // If null, go search the mytask list for the object
            Iterator iterator = mytaskswpr.getTemplatesData().iterator();
            while (iterator.hasNext()) 
            {
                TemplateObject o = (TemplateItem)iterator.next();
                if (o.getUri() == uri || o.getUri().equals(uri))
                {
                    item = o;
                    break;
                }
            }
        }
        
        StorageManager sm = session.getRemoteSession().StorageManager;
        if ((xmlString == null || "".equals(xmlString.trim())) && sm.exists(uri)) {
            xmlString = sm.retrieve(uri, null);
        }
        if (xmlString != null)
        {
            XDocument xdoc = new XDocument(xmlString);
            XElement xtask = xdoc.element("Task");
            XElement xregistration = xtask.element("Registration");
            if (xregistration != null)
            {
                String fileProcs="";
                if (xregistration.hasElements("Procedures"))
                    fileProcs = xregistration.element("Procedures").getValue();
                String fileVersion="";
                if (xregistration.hasElements("Version"))
                    fileVersion = xregistration.element("Version").getValue();
                String fileDescription="";
                if (xregistration.hasElements("Description"))
                    fileDescription = xregistration.element("Description").getValue();
                
                String description = map.get("description");
                if (description == null)
                {
                    // If a description came in from the parameters, then use that one
                    // otherwise use what came in the file.
                    description = fileDescription;
                }
                item.setDescription(description);
                item.setProcs(fileProcs);
                item.setVersion(fileVersion);

                saveMyTasks();
                return item;
            }
        }
        return null;
    }
    
    /**
     * Adds a task file to My Tasks or refreshes its entry. The XML comes from the argument or is
     * read from uri; an item already at that uri goes to updateRegistration. Otherwise a new FILE
     * item is built from the Registration block's Procedures, Version and Description (request
     * description first), a new category joins the list, the list is saved, and when taskidmap
     * holds the My Tasks node a matching child is added or updated and that node returned;
     * otherwise null.
     */
    private TemplateObject registerTask(String uri, String name, LinkedHashMap<String, String> map,
            String xmlString) throws Exception
    {
        StorageManager sm = session.getRemoteSession().StorageManager;
        if ((xmlString == null || "".equals(xmlString.trim())) && sm.exists(uri))
        {
            // must go retrieve the xml from the server
            xmlString = sm.retrieve(uri, null);
        }
        
        // Check to see if it exists in my tasks
        Iterator iterator = mytaskswpr.getTemplatesData().iterator();
        while (iterator.hasNext()) 
        {
            TemplateObject item = (TemplateItem)iterator.next();
            if (item.getUri() == uri || item.getUri().equals(uri))
            {
                // An existing entry is refreshed rather than duplicated; the uri comparison is
                // exact.
                return updateRegistration(item, uri, name, map, xmlString);
            }
        }
        
        if (xmlString != null)
        {
            XDocument xdoc = new XDocument(xmlString);
            XElement xtask = xdoc.element("Task");
            XElement xregistration = xtask.element("Registration");
            if (xregistration != null)
            {
                String tprocs = xregistration.element("Procedures").getValue();
                String tversion = xregistration.element("Version").getValue();
                String tdescription = xregistration.element("Description").getValue();
                
                boolean exist = false;
                
                TemplateItem newItem = null;
                if (newItem == null)
                    newItem = new TemplateItem();

                List<String> categories = mytaskswpr.getCategories();

                String category = map.get("category");
                String itemid="MyTasks";
                String ext = FileUtil.getExtension(uri);
                name = name.replace(".xml", "");
                name = name.replace(".ctm", "");
                name = name.replace(".ctk", "");
                // Example: name Report.ctk at uri .../Stats/Report.ctk with category Stats gives
                // name Report, tkey ReportctkKey and item key MyTasks-Stats-ReportctkKey; without
                // a category the key is MyTasks-ReportctkKey. Spaces and dots are removed first,
                // and scrubKeyName replaces the remaining listed characters.
                String tkey= name.trim();
                tkey = tkey + ext.replace(".", "");
                tkey = tkey + "Key";
                tkey = tkey.replace(".", "");
                tkey = tkey.replace(" ", "");
                tkey = scrubKeyName(tkey);
                
                // A whitespace-only category is treated as none; a new category is appended to the
                // declared list so getTaskObject shows its folder.
                if (category != null && !"".equals(category.toLowerCase().trim()))
                {
                    if (!categories.contains(category))
                    {
                        mytaskswpr.getCategories().add(category);
                    }
                    newItem.setCategory(category);
                    itemid = itemid + "-" + category;
                }
        
                itemid = itemid + "-" + tkey;
                String desc = map.get("description");
                if (desc == null)
                    desc = tdescription;
                newItem.setDescription(desc);
                newItem.setKey(itemid);
                newItem.setName(name);
                newItem.setProcs(tprocs);
                newItem.setVersion(tversion);
                newItem.setType("FILE");
                newItem.setUri(uri);
    
                newItem.setIsMyTask(true);

                // The item joins the list before the save, so a failed save leaves it in memory
                // but not in the stored file.
                mytaskswpr.getTemplatesData().add(newItem);
                
                saveMyTasks();
                
                // The My Tasks node registered by a root request is updated in place, so the node
                // returned to the caller already lists the new task.
                TemplateObject parent = taskidmap.get("MyTasks");
                if(parent != null) {
                    TemplateObject child = taskidmap.get(itemid);
                    if (child == null) {
                        child = new TemplateObject();
                        if(parent.getChildren() == null)
                            parent.setChildren(new ArrayList<TemplateObject>());
                        parent.getChildren().add(child);
                        taskidmap.put(child.getId(),child);
                    }
                    child.setName(newItem.getName());
                    child.setId(itemid);
                    child.setType(newItem.getType());
                    child.setKey(newItem.getKey());
                    child.setDescription(newItem.getDescription());
                    child.setUri(newItem.getUri());
                    child.setIcon(newItem.getIcon());
                    child.setProcs(newItem.getProcs());
                    child.setCategory(newItem.getCategory());
                    child.setVersion(newItem.getVersion());
                    child.setIsReadOnly(false);
                    child.setIsMyTask(true);
                    
                    return parent;
                }
            }
        }
    
        return null;
    }

    private static void embedResourceForTag(Document doc, String tag, HashMap<String, String> resourceMap) {
        NodeList nl = doc.getElementsByTagName(tag);
        int i = 0;
        for (i = 0; i < nl.getLength(); i++) {
            Node n = nl.item(i);
            NamedNodeMap map = n.getAttributes();
            Node key = map.getNamedItem("nlsKey");
            if (key != null) {
                String rscID = key.getNodeValue();
                String newString = resourceMap.get(rscID);
                newString = StringEscapeUtils.unescapeJava(newString);
                n.setTextContent(newString);
                map.removeNamedItem("nlsKey");
            }

            // Attribute pairs are resolved only for these three tags; for Name, Description, Link
            // and Role only the text is replaced.
            if (tag.equalsIgnoreCase("Option")) {
                Node message = null;
                Node messageKey = map.getNamedItem("missingMessageKey");
                if (messageKey != null) {
                    message = map.getNamedItem("missingMessage");
                    if (message != null) {
                        String rscID = messageKey.getNodeValue();
                        String newString = resourceMap.get(rscID);
                        newString = StringEscapeUtils.unescapeJava(newString);
                        message.setTextContent(newString);
                    }
                    map.removeNamedItem("missingMessageKey");
                }
                messageKey = map.getNamedItem("invalidMessageKey");
                if (messageKey != null) {
                    message = map.getNamedItem("invalidMessage");
                    if (message != null) {
                        String rscID = messageKey.getNodeValue();
                        String newString = resourceMap.get(rscID);
                        newString = StringEscapeUtils.unescapeJava(newString);
                        message.setTextContent(newString);
                    }
                    map.removeNamedItem("invalidMessageKey");
                }
                messageKey = map.getNamedItem("promptMessageKey");
                if (messageKey != null) {
                    message = map.getNamedItem("promptMessage");
                    if (message != null) {
                        String rscID = messageKey.getNodeValue();
                        String newString = resourceMap.get(rscID);
                        message.setTextContent(newString);
                    }
                    map.removeNamedItem("promptMessageKey");
                }
                messageKey = map.getNamedItem("rangeMessageKey");
                if (messageKey != null) {
                    message = map.getNamedItem("rangeMessage");
                    if (message != null) {
                        String rscID = messageKey.getNodeValue();
                        String newString = resourceMap.get(rscID);
                        newString = StringEscapeUtils.unescapeJava(newString);
                        message.setTextContent(newString);
                    }
                    map.removeNamedItem("rangeMessageKey");
                }
                messageKey = map.getNamedItem("selectMessageKey");
                if (messageKey != null) {
                    message = map.getNamedItem("selectMessage");
                    if (message != null) {
                        String rscID = messageKey.getNodeValue();
                        String newString = resourceMap.get(rscID);
                        newString = StringEscapeUtils.unescapeJava(newString);
                        message.setTextContent(newString);
                    }
                    map.removeNamedItem("selectMessageKey");
                }


            } else if (tag.equalsIgnoreCase("OptionTable")) {
                Node label = null;
                Node labelKey = map.getNamedItem("labelKey");
                if (labelKey != null) {
                    label = map.getNamedItem("label");
                    if (label != null) {
                        String rscID = labelKey.getNodeValue();
                        String newString = resourceMap.get(rscID);
                        newString = StringEscapeUtils.unescapeJava(newString);
                        label.setTextContent(newString);
                    }
                    map.removeNamedItem("labelKey");
                }
            } else if (tag.equalsIgnoreCase("Column")) {
                Node label = null;
                Node labelKey = map.getNamedItem("labelKey");
                if (labelKey != null) {
                    label = map.getNamedItem("label");
                    if (label != null) {
                        String rscID = labelKey.getNodeValue();
                        String newString = resourceMap.get(rscID);
                        newString = StringEscapeUtils.unescapeJava(newString);
                        label.setTextContent(newString);
                    }
                    map.removeNamedItem("labelKey");
                }
            }
        }
    }

    /**
     * Adds a snippet file to My Snippets. The name loses .sas, dots become underscores and it is
     * trimmed, and the key is used trimmed. A key already present, ignoring case, returns that
     * existing item when overwrite is set and throws otherwise; a new key gets a FILE item, the
     * list is saved, and the My Snippets node in snippetidmap, when present, gets a child with id
     * MySnippets-<key> and is returned. Example: name my.code.sas becomes my_code.
     */
    private TemplateObject registerSnippet(String uri, String name, String key, String procs,
            String version, String description, boolean overwrite) throws Exception
    {
        name = name.replaceAll("\\.sas", "");
        // Scrub specific characters for key
        name = name.replace('.', '_');
        name = name.trim();
        String tkey = key;
        String tname = name;
        tname = tname.trim();
        tkey = tkey.trim();
        
        boolean exist = false;
        TemplateItem newItem = null;
        for (TemplateItem item : mysnippetswpr.getTemplatesData())
        {
            if (item.getKey().equalsIgnoreCase(tkey))
            {
                exist = true;
                if (overwrite)
                {
                    // Keep the existing entry
                    return item;
                }
                // The duplicate check runs before anything is added or saved, so a rejected
                // snippet leaves the list unchanged.
                throw new Exception("My snippet " + name + " already exists.");
            }
        }
        if (newItem == null)
        {
            newItem = new TemplateItem();
        }
        
        newItem.setName(tname);
        newItem.setKey(tkey);
        newItem.setProcs(procs);
        newItem.setVersion(version);
        newItem.setDescription(description);
        newItem.setType("FILE");
        newItem.setUri(uri);
        if (exist == false)
        {
            mysnippetswpr.getTemplatesData().add(newItem);
        }
        
        saveMySnippets();
        
        TemplateObject parent = snippetidmap.get("MySnippets");
        if (parent != null)
        {
            String itemid = "MySnippets-" + newItem.getKey();
            // Registering the same key again reuses the existing child node, so the My Snippets
            // node gains no duplicate.
            TemplateObject child = snippetidmap.get(itemid);
            if (child == null)
            {
                child = new TemplateObject();
                if (parent.getChildren() == null)
                    parent.setChildren(new ArrayList<TemplateObject>());
                parent.getChildren().add(child);
                snippetidmap.put(child.getId(), child);
            }
            child.setName(newItem.getName());
            child.setId(itemid);
            child.setType(newItem.getType());
            child.setKey(newItem.getKey());
            child.setDescription(newItem.getDescription());
            child.setUri(newItem.getUri());
            child.setIcon(newItem.getIcon());
            child.setProcs(newItem.getProcs());
            child.setCategory(newItem.getCategory());
            child.setLicenses(newItem.getLicenses());
            child.setVersion(newItem.getVersion());
            child.setIsReadOnly(false);
            child.setIsMyTask(true);
            
            return parent;
        }
    
        return null;        
    }
    
    /**
     * Category name to predefined task items, rebuilt from scratch by loadTaskMap; Misc holds
     * items without a category.
     */
    private HashMap<String, List<TemplateItem>> taskcatagorymap = new HashMap<String, List<TemplateItem>>();
    /**
     * Category name to predefined snippet items, appended to by loadSnippetMap and emptied only by
     * clearSnippets.
     */
    private HashMap<String, List<TemplateItem>> snippetcatagorymap = new HashMap<String, List<TemplateItem>>();
    /**
     * Node id to task tree node; filled as the tree is browsed and by addObject and registerTask,
     * and cleared by a root request.
     */
    private HashMap<String, TemplateObject> taskidmap = new HashMap<String, TemplateObject>();
    /**
     * Node id to snippet tree node; filled as the snippet tree is browsed and by addObject and
     * registerSnippet, and cleared by a root request.
     */
    private HashMap<String, TemplateObject> snippetidmap = new HashMap<String, TemplateObject>();
    private static final Logger logger = Logger.getLogger(TemplateManager.class);
    /**
     * Resource folder passed to NLSUtils, together with the session path, when task strings are
     * localized.
     */
    private static final String taskresources = "resources/js/webdms/nls/";

    /**
     * Predefined task catalog as loaded and license-filtered by loadTasks; loadTaskMap groups it.
     */
    private TemplateWrapper<TemplateItem> taskswpr;
    /**
     * Predefined snippet catalog as loaded and license-filtered by loadSnippets; loadSnippetMap
     * groups it.
     */
    private TemplateWrapper<TemplateItem> snippetswpr;
    /**
     * Predefined utilities catalog as loaded and license-filtered by loadUtilities.
     */
    private TemplateWrapper<TemplateItem> utilitieswpr;
    /**
     * The user's favorite tasks, written by saveTaskFavorites after each change.
     */
    private TemplateWrapper<TemplateItem> favoritetaskswpr;
    /**
     * The user's favorite snippets, reloaded whenever the Favorites node opens and written by
     * saveSnippetFavorites.
     */
    private TemplateWrapper<TemplateItem> favoritesnippetswpr;
    /**
     * The user's My Snippets list, persisted at snippets/mysnippets.json.txt.
     */
    private TemplateWrapper<TemplateItem> mysnippetswpr;
    
    /**
     * The user's My Tasks list, including the declared category names, persisted at
     * tasks/mytasks.json.txt; most My Tasks operations edit it and then call saveMyTasks.
     */
    private TemplateWrapper<TemplateItem> mytaskswpr;
    /**
     * Supplies the user's data directory, the StorageManager, the workspace connection, the OS
     * string and the locale used throughout.
     */
    private RestSession session;

    /**
     * The initial store paths here are replaced in the constructor by the base folder plus the
     * configured source name.
     */
    private static String taskstore = "resources/sas/models/ctm.json.txt";
    /**
     * Base folder that the constructor joins with the configured task source to form taskstore.
     */
    private static String taskstoreBase = "resources/sas/models/";
    private static String snippetstore = "resources/sas/templates/templates.json.txt";
    private static String snippetstoreBase = "resources/sas/templates/";
    private static String utilitiesstore = "resources/sas/utilities/templates.json.txt";
    private static String utilitiesstoreBase = "resources/sas/utilities/";

}
