/*
 * Keeps a project as a pattern graph that is saved as XML and zipped, with every other file in a
 * private temp work folder, into one archive named from Name plus Extension. The constructor works
 * out names and paths, creates the work folder and seeds the graph of a new project. For an
 * existing project, open unpacks the archive and loads the graph XML. update validates and applies
 * XML requests and then rewrites the archive through write, and close deletes the work folder. The
 * query methods return graph elements as XML strings.
 */
package com.ralnoro.ep.sascoder.persistence;

import com.ralnoro.ep.sascoder.persistence.model.Builder;
import com.ralnoro.ep.sascoder.persistence.model.Validator;
import com.ralnoro.ep.sascoder.utilities.FileUtil;
import com.ralnoro.ep.sascoder.utilities.StringUtil;
import com.ralnoro.ep.sascoder.utilities.Util;
import com.ralnoro.ep.sascoder.utilities.patterngraph.Element;
import com.ralnoro.ep.sascoder.utilities.patterngraph.Pattern;
import com.ralnoro.ep.sascoder.utilities.patterngraph.PatternGraph;
import com.ralnoro.ep.sascoder.utilities.rmp.RemoteObject;
import com.ralnoro.ep.sascoder.utilities.rmp.Remoting;
import com.ralnoro.ep.sascoder.utilities.xml.XAttribute;
import com.ralnoro.ep.sascoder.utilities.xml.XElement;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.apache.log4j.Logger;

@Remoting(Remoting.Level.CALL)
public class Project extends RemoteObject
{
    public Project(String name, String parentPath, String tempPath, boolean fExists) throws Exception
    {
        super(null);

        String ext = FileUtil.getExtension(name);
        // A name without an extension gets Extension appended to form Filename; a name with one
        // keeps it as Filename and drops it from Name, so "demo" yields Name "demo" and Filename
        // from "demo" plus ".cws".
        if (StringUtil.isNullOrEmpty(ext))
        {
            Name = name;
            Filename = FileUtil.combinePaths(name, Extension);
        }
        else
        {
            Name = name.replace(FileUtil.getExtension(name), "");
            Filename = name;
        }

        Path = FileUtil.combinePaths(parentPath, Filename);
        ParentPath = parentPath;
        m_fExists = fExists;

        m_PG = new PatternGraph(c_PGName);
        // The random suffix gives projects with the same name separate work folders.
        String uniqueName = String.format("%s_%s", Name, Util.getUniqueKey(8, false));
        WorkFolder = FileUtil.combinePaths(tempPath, uniqueName);
        // Rejects names whose work folder would resolve outside tempPath, such as names with
        // parent-directory segments; the check runs before any folder is created.
        if (!new File(WorkFolder).getCanonicalFile().toPath().startsWith(new File(tempPath).getCanonicalFile().toPath()))
            throw new IllegalArgumentException(String.format("Invalid project name [%s]", name));

        m_Validator = new Validator();
        // The Builder edits this same graph and works in the same folder that write zips.
        m_Builder = new Builder(m_PG, WorkFolder);

        FileUtil.createDirectoryWithRetry(new File(WorkFolder));

        // Only a new project is seeded; an existing one gets its graph from open.
        if (!fExists)
        {
            m_PG.addPattern(c_Info, c_Info);

            // Each validator pattern is added with the same string as both its name and its label.
            for (String s: m_Validator.getPatterns())
                m_PG.addPattern(s, s);

            // Records c_Version in a Note item linked under the Info pattern.
            Item item = new Item(Item.eItemType.Note, null);
            item.Version = c_Version;
            item.Content = c_Version;
            Element e = m_PG.newElement("Version", item);
            m_PG.addLink(c_Info, e);
        }
        m_PG.enableUndo(true);
    }

    @Override
    public String getKey()
    {
        return String.format("%s%s", this.getClass().getName(), IID);
    }

    public void open() throws Exception
    {
        // Runs only for an existing project, whose archive must already sit in the work folder as
        // Name plus Extension; ProjectManager places it there through retrieve.
        if (m_fExists)
        {
            ZipInputStream zis = null;
            String zipName = null;
            try 
            {
                zipName = FileUtil.combinePaths(Name, Extension);
                String zipPath = FileUtil.combinePaths(WorkFolder, zipName);

                zis = new ZipInputStream(new FileInputStream(zipPath));
                // One 4096-byte buffer is reused for every entry.
                byte[] buf = new byte[4096];
                ZipEntry ze;
                while ((ze = zis.getNextEntry()) != null)
                {
                    FileOutputStream fos = null;
                    try {
                        // Entries are restored flat under the work folder by their stored names,
                        // matching how write stores them.
                        String path = FileUtil.combinePaths(WorkFolder, ze.getName());
                        // Skip entries that would be extracted outside the work folder
                        if (!new File(path).getCanonicalPath().startsWith(new File(WorkFolder).getCanonicalPath() + File.separator)) {
                            _logger.error(String.format("Skipping invalid entry %s", ze.getName()));
                            continue;
                        }
                        fos = new FileOutputStream(path);
                        int nBytes;
                        while ((nBytes = zis.read(buf, 0, buf.length)) != -1) {
                            fos.write(buf, 0, nBytes);
                        }
                        zis.closeEntry();
                    } catch (Exception ex) {
                        _logger.error(String.format("Exception writing file %s: ", ze.getName()), ex);
                    } finally {
                        if (fos != null)
                            fos.close();
                    }
                }
            }
            catch (Exception ex)
            {
                _logger.error(String.format("Exception reading file %s: ", zipName), ex);
            }
            finally
            {
                if (zis != null)
                    zis.close();
            }

            // The graph comes from Name.xml, the file that write produces before zipping.
            String path = FileUtil.combinePaths(WorkFolder, Name, ".xml");
            String pg = FileUtil.readAllText(path);
            m_PG.fromXML(pg);
        }
    }

    public void close() throws Exception
    {
        // Removes the whole folder, including the archive, so the archive must be saved to storage
        // before this call.
        File f = new File(WorkFolder);
        if (f.exists())
            FileUtil.deleteRecursive(f);
    }

    /**
     * Rewrites the graph XML, then zips every file in the work folder into Name plus Extension in
     * that same folder. Errors are logged and rethrown; a failure on a single file is only logged.
     */
    public void write() throws Exception
    {
        ZipOutputStream zos = null;
        try
        {
                // The XML is written first so that the directory listing below includes it.
                String path = FileUtil.combinePaths(WorkFolder, Name, ".xml");
                FileUtil.writeAllText(path, m_PG.toXML());

                File dir = new File(WorkFolder);
                // The listing is taken before the archive stream opens; an archive left by an
                // earlier write appears in it and is excluded by the name check.
                File list[] = dir.listFiles();
                String zipName = FileUtil.combinePaths(Name, Extension);
                String zipPath = FileUtil.combinePaths(WorkFolder, zipName);

            // Opening this stream truncates any earlier archive.
            zos = new ZipOutputStream(new FileOutputStream(zipPath));
            byte[] buf = new byte[4096];
            for (File file: list)
            {
                String filename = file.getName();
                // The case-insensitive comparison keeps the archive from being zipped into itself.
                if (!filename.equalsIgnoreCase(zipName))
                {
                    FileInputStream fis = null;
                    try {
                        fis = new FileInputStream(FileUtil.combinePaths(WorkFolder, filename));
                        zos.putNextEntry(new ZipEntry(filename));
                        int len;
                        while ((len = fis.read(buf)) > 0) {
                            zos.write(buf, 0, len);
                        }
                        zos.closeEntry();
                    } catch (Exception ex) {
                        _logger.error(String.format("Exception during io %s -> %s: ", filename, zipPath), ex);
                    } finally {
                        if (fis != null)
                            fis.close();
                    }
                }
            }
        } 
        catch (Exception ex) 
        {
            _logger.error("Exception during file save: ", ex);
            // Rethrown after logging so update and ProjectManager.newProject see the failure.
            throw ex;
        }
        finally
        {
            if (zos != null)
                zos.close();
        }
    }

    public String update(String request) throws Exception
    {
        XElement req = XElement.parse(request);
        // An invalid request throws the validator's message before the builder runs.
        if (!m_Validator.validateRequest(req))
            throw new Exception(m_Validator.ErrorMessage);

        String id = m_Builder.processRequest(req);
        // A null id is how the builder reports failure, with its reason in ErrorMessage.
        if (id == null)
            throw new Exception(m_Builder.ErrorMessage);

        // Rewrites only the archive in the work folder; storage receives it when
        // ProjectManager.saveProject runs.
        write();
        return id;
    }

    public String[] getAssets()
    {
        // Each element's Data is cast to Item, so every asset must carry one.
        ArrayList<Element> list = m_PG.getElements(c_Asset);
        String outlist[] = new String[list.size()];
        int i = 0;
        for (Element e: list)
        {
            Item item = (Item)e.Data;
            // Each asset becomes an Asset XML string that holds its ID, its label and the item's
            // own XML.
            XElement xe = new XElement("Asset",
                new XElement("ID", e.ID),
                new XElement("label", e.Label),
                item.toXML());
            outlist[i++] = xe.toString();
        }
        return outlist;
    }

    public String[] getRelated(String id)
    {
        Element target = m_PG.findElement(id);
        if (target == null)
            throw new IllegalArgumentException(String.format("Asset does not exist [%s]", id));

        ArrayList<String> list = new ArrayList<String>();
        // Neighbours are gathered across every pattern, so an element linked to the target under
        // two patterns appears twice.
        for (Pattern p: m_PG.getPatterns())
        {
            for (Element e: m_PG.getAdjacentElements(p.Name, target))
            {
                Item item = (Item)e.Data;
                XElement xe = new XElement("Asset",
                    new XElement("ID", e.ID),
                    new XElement("label", e.Label),
                    item.toXML());
                list.add(xe.toString());
            }
        }
        return list.toArray(new String[0]);
    }

    public void removeAsset(String id) throws Exception
    {
        Element e = m_PG.findElement(id);
        if (e == null)
            throw new IllegalArgumentException(String.format("Asset does not exist [%s]", id));

        // Only the Asset link is removed, and write is not called, so the archive reflects this at
        // the next write.
        m_PG.removeLink(c_Asset, e);
    }

    public String newFolder(String name, String parentID) throws Exception
    {
        XElement request = new XElement("Request", 
            new XAttribute("operation", "update"), 
            new XElement("Folder", new XAttribute("label", name)));

        // A Parent child is added only when parentID is given.
        if (!StringUtil.isNullOrEmpty(parentID))
            request.element("Folder").add(new XElement("Parent", parentID));

        // Going through update applies validation, building and the archive rewrite, and returns
        // the id of the new folder.
        return update(request.toString());
    }

    @Remoting(Remoting.Level.TRANSFER)
    public String Name;

    @Remoting(Remoting.Level.TRANSFER)
    public String Path;

    public String Filename;
    public String ParentPath;
    /**
     * Per-instance temp folder holding the graph XML, the extracted files and the archive.
     */
    public String WorkFolder;

    public static final String Extension = ".cws";
    /**
     * Decides whether the constructor seeds a new graph and whether open unpacks the archive.
     */
    boolean m_fExists;

    Validator m_Validator;
    Builder m_Builder;
    PatternGraph m_PG;

    private static final Logger _logger = Logger.getLogger(Project.class.getName());

    /**
     * Name given to the PatternGraph.
     */
    static final String c_PGName = "com.ralnoro.ep.sascoder.persistence.Project";

    /**
     * Pattern whose elements getAssets lists and removeAsset unlinks.
     */
    static final String c_Asset = "Asset";
    static final String c_History = "History";
    static final String c_Info = "Info";

    /**
     * Stored as both the version and the content of the Version note in new projects.
     */
    static final String c_Version = "1";
}
