/*
 * Tracks open projects in a map keyed by project path and moves their archives between a
 * StorageManager and each project's work folder. newProject and loadUserProject register a project
 * before writing it and calling saveProject, because saveProject finds projects only through that
 * map. openProject copies the stored archive into the work folder and opens it before registering
 * it. The reserved user project lives in the storage home path, is loaded on first request and is
 * also cached in the current RemoteSession; closeProject drops both the map entry and the session
 * cache entry.
 */
package com.ralnoro.ep.sascoder.persistence;

import com.ralnoro.ep.sascoder.persistence.storage.StorageManager;
import com.ralnoro.ep.sascoder.session.RemoteSession;
import com.ralnoro.ep.sascoder.utilities.FileUtil;
import com.ralnoro.ep.sascoder.utilities.StringUtil;
import com.ralnoro.ep.sascoder.utilities.Util;
import com.ralnoro.ep.sascoder.utilities.rmp.IEventCallback;
import com.ralnoro.ep.sascoder.utilities.rmp.RemoteObject;

import java.io.FileInputStream;
import java.util.HashMap;

import org.apache.log4j.Logger;

public class ProjectManager extends RemoteObject
{
    public ProjectManager(IEventCallback iEC, StorageManager sm) throws Exception
    {
        super(iEC);
        m_SM = sm;
    }

    public Project newProject(String name, String parentPath) throws Exception
    {
        if (StringUtil.isNullOrEmpty(name))
            throw new Exception("Project name must be specified");

        if (name.equalsIgnoreCase(c_UPName))
            throw new Exception("Project name is reserved");

        // Strips the extension text so the Project constructor appends Project.Extension itself;
        // for example "demo.txt" becomes "demo".
        name = name.replace(FileUtil.getExtension(name), "");
        String path = FileUtil.combinePaths(parentPath, name, Project.Extension);
        if (m_SM.exists(path))
            throw new Exception("A project already exists with the specified name");

        Project project = new Project(name, parentPath, m_SM.TempPath, false);
        // Registered before saving because saveProject looks the project up in m_Projects and
        // throws if it is absent.
        m_Projects.put(project.Path, project);

        // write builds the archive in the work folder and saveProject then copies that archive to
        // storage, so this order is required.
        project.write();
        saveProject(project.Path);

        return project;
    }

    public Project openProject(String path) throws Exception
    { 
        // The reserved name skips the storage and already-open checks, so repeated calls return
        // the same cached instance.
        if (path.equalsIgnoreCase(c_UPName))
        {
            if (!m_Projects.containsKey(m_UPKey))
                loadUserProject();

            return m_Projects.get(m_UPKey);
        }

        if (!m_SM.exists(path))
            throw new Exception("Project with specfied path does not exist");

        if (m_Projects.containsKey(path))
            throw new Exception("Project is already open");

        // Splits on the last '/', so "a/b/demo.cws" gives parent "a/b", file "demo.cws" and name
        // "demo"; a path with no '/' makes substring throw.
        int ndx = path.lastIndexOf('/');
        String parentPath = path.substring(0, ndx);
        String filename = path.substring(ndx + 1);
        String name = filename.replace(FileUtil.getExtension(filename), "");

        // Passing true stops the constructor from seeding a new graph, because open loads the
        // graph from the archive instead.
        Project project = new Project(name, parentPath, m_SM.TempPath, true);
        String workPath = FileUtil.combinePaths(project.WorkFolder, name, Project.Extension);

        // Places the stored archive where Project.open expects to read it.
        m_SM.retrieve(path, workPath);

        project.open();
        // Registered only after open returns, so a failed open leaves no map entry.
        m_Projects.put(project.Path, project);

        return project;
    }

    public void saveProject(String path) throws Exception
    {
        if (!m_Projects.containsKey(path))
            throw new Exception("Project does not exist");

        FileInputStream fs = null;
        try 
        {
            Project project = m_Projects.get(path);
            // Reads the archive produced by Project.write, so write must have run first or the
            // file is missing or out of date.
            fs = new FileInputStream(FileUtil.combinePaths(project.WorkFolder, project.Filename));
            m_SM.save(project.ParentPath, project.Filename, fs);
        } 
        finally 
        {
            if (fs != null)
                fs.close();
        }
    }

    public void closeProject(String path) throws Exception
    {
        if (!m_Projects.containsKey(path))
            throw new Exception("Project does not exist");

        Project project = m_Projects.get(path);
        // Removed before close so the entry is gone even if deleting the work folder throws.
        m_Projects.remove(path);
        project.close();

        RemoteSession rs = Util.getCurrentSession();
        rs.removeCachedObject(project.getKey());
    }

    @Override
    public String getKey()
    {
        // Combines the class name with the inherited IID value.
        return String.format("%s%s", this.getClass().getName(), IID);
    }

    public void close()
    {
        try 
        {
            Project userProject = m_Projects.get(m_UPKey);
        } 
        catch (Exception e) 
        {
            e.printStackTrace();
        }
    }

    private void loadUserProject() throws Exception 
    {
        String path = FileUtil.combinePaths(m_SM.getHomePath(), c_UPName, Project.Extension);
        boolean fExists = m_SM.exists(path);

        // An existing stored file is retrieved and opened; otherwise a freshly seeded graph is
        // written and saved to the home path.
        Project userProject = new Project(c_UPName, m_SM.getHomePath(), m_SM.TempPath, fExists);
        String workPath = FileUtil.combinePaths(userProject.WorkFolder, c_UPName, Project.Extension);
        m_Projects.put(userProject.Path, userProject);

        if (fExists)
        {
            m_SM.retrieve(path, workPath);
            userProject.open();
        } 
        else 
        {
            userProject.write();
            saveProject(userProject.Path);
        }

        RemoteSession rs = Util.getCurrentSession();
        // Cached in the session under the project's key; closeProject removes that same key.
        rs.addCachedObject(userProject.getKey(), userProject);

        // Set last, so until loading completes openProject keeps calling loadUserProject.
        m_UPKey = userProject.Path;
    }

    /**
     * Open projects keyed by Project.Path.
     */
    HashMap<String, Project> m_Projects = new HashMap<String, Project>();
    StorageManager m_SM;
    /**
     * Map key of the user project; null until loadUserProject completes.
     */
    String m_UPKey;

    private static final Logger _logger = Logger.getLogger(ProjectManager.class.getName());
    /**
     * Reserved project name; newProject rejects it regardless of case.
     */
    static final String c_UPName = "UserProject";
}
