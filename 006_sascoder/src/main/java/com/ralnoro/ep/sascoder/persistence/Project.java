/*
 * Keeps a project as a pattern graph of Item elements, backed by a private work folder, and stores
 * that whole folder as one zip archive. The constructor creates the folder under root with a
 * generated name. For a new project, it also seeds the graph with the Info pattern, the
 * validator's patterns and a version note. open extracts the archive into the folder and reloads
 * the graph from Name.xml, and write saves the graph XML and zips every top-level file. update,
 * and newFolder through it, validate and apply an XML request, then call write; close deletes the
 * folder.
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

/**
 Represents a stored project that contains all its items and the relationships between the items.
 */
@Remoting(Remoting.Level.CALL)
public class Project extends RemoteObject
{
    @Remoting(Remoting.Level.TRANSFER)
    public String Name;
    @Remoting(Remoting.Level.TRANSFER)
    public String Path;
    public String Filename;
    public String ParentPath;
    public String WorkFolder;

    public static final String Extension = ".cws";

    boolean m_fExists;
    Validator m_Validator;
    Builder m_Builder;
    PatternGraph m_PG;

    public Project(String name, String parent, String root, boolean fExists) throws Exception
    {
        String ext = FileUtil.getExtension(name);

        // If the name has no extension, Extension is combined onto it for Filename. Otherwise the
        // extension text is stripped to form Name, and the given name is kept as Filename.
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

        Path = FileUtil.combinePaths(parent, Filename);
        ParentPath = parent;

        m_fExists = fExists;
        m_PG = new PatternGraph(c_PGName);

        // The work folder name is Name, an underscore and a key from Util.getUniqueKey(8, false),
        // for example report_ followed by that key.
        String uniquename = String.format("%s_%s", Name, Util.getUniqueKey(8, false));
        WorkFolder = FileUtil.combinePaths(root, uniquename);

        m_Validator = new Validator();
        m_Builder = new Builder(m_PG, WorkFolder);

        // create the project subfolder - if it doesn't already exist
        FileUtil.createDirectoryWithRetry(new File(WorkFolder));

        // fill the graph with patterns if this is a new project
        if (fExists == false)
        {
            // Seeding runs only for new projects; existing ones get their graph from the archive
            // in open.
            m_PG.addPattern(c_Info, c_Info);

            for (String str : m_Validator.getPatterns())
            {
                m_PG.addPattern(str, str);
            }

            // The version note carries c_Version in both Version and Content and is linked under
            // the Info pattern as the element Version.
            Item item = new Item(Item.eItemType.Note, null);
            item.Version = c_Version;
            item.Content = c_Version;
            Element e = m_PG.newElement("Version", item);
            m_PG.addLink(c_Info, e);
        }

        // Undo is enabled only after the initial seeding.
        m_PG.enableUndo(true);
    }

    public String getKey()
    {
        // The key is the full class name followed directly by the inherited IID, with no
        // separator.
        return String.format("%s%s", getClass().getName(), IID);
    }

    /**
     * Opens this project and reloads its graph from the archive.
     *
     */
    public void open() throws Exception
    {
        // For a new project open does nothing, and the graph seeded by the constructor stays in
        // place.
        if (m_fExists)
        {
            ZipInputStream zis = null;
            String zipfile = null;

            try
            {
                // Expects the archive Name plus Extension inside the work folder. The folder name
                // is generated per instance, so the archive must be there before open is called.
                zipfile = FileUtil.combinePaths(Name, Extension);
                String zippath = FileUtil.combinePaths(WorkFolder, zipfile);

                zis = new ZipInputStream(new FileInputStream(zippath));
                ZipEntry ze;
                byte[] buffer = new byte[4096];

                while ((ze = zis.getNextEntry()) != null)
                {
                    FileOutputStream fos = null;
                    try
                    {
                        // Entry names are resolved against the work folder, and an entry whose
                        // canonical path is not under it throws. Like any write error, this is
                        // logged, that entry is skipped, and extraction continues.
                        String track = FileUtil.combinePaths(WorkFolder, ze.getName());
                        // refuse entries that would be written outside the work folder
                        if (!new File(track).getCanonicalPath().startsWith(new File(WorkFolder).getCanonicalPath() + File.separator))
                            throw new Exception("Entry is outside the work folder");
                        fos = new FileOutputStream(track);
                        int nBytes;
                        while ((nBytes = zis.read(buffer, 0, buffer.length)) != -1)
                        {
                            fos.write(buffer, 0, nBytes);
                        }
                        zis.closeEntry();
                    }
                    catch (Exception exIn)
                    {
                        _logger.error(String.format("Exception writing file %s: ", ze.getName()), exIn);
                    }
                    finally
                    {
                        if (fos != null) fos.close();
                    }
                }
            }
            catch (Exception exIn)
            {
                // A failure opening or reading the archive is only logged, not rethrown.
                _logger.error(String.format("Exception reading file %s: ", zipfile), exIn);
            }
            finally
            {
                if (zis != null) zis.close();
            }

            // reset the graph data
            String path = FileUtil.combinePaths(WorkFolder, Name, ".xml");
            // Reloading the graph from Name.xml is still attempted after a logged extraction
            // failure.
            String pgxml = FileUtil.readAllText(path);
            m_PG.fromXML(pgxml);
        }
    }

    /**
     * Closes this project and release its resources.
     *
     */
    public void close() throws Exception
    {
        // cleanup the work folder
        File f = new File(WorkFolder);
        // Deletes everything in the work folder, including the archive written there, so call
        // write first if changes must survive.
        if (f.exists())
            FileUtil.deleteRecursive(f);
    }

    /** Stores the project in persistent storage. */
    public void write() throws Exception
    {
        ZipOutputStream zos = null;

        try
        {
            // The graph XML is saved before the folder is listed, so it is included in the
            // archive.
            String path = FileUtil.combinePaths(WorkFolder, Name, ".xml");
            String xml = m_PG.toXML();
            FileUtil.writeAllText(path, xml);

            // list all the files in the work folder
            File dir = new File(WorkFolder);
            // The listing is taken before the zip stream creates the archive file. The archive
            // therefore appears in the list only on a later write, where the name check below
            // skips it.
            File[] list = dir.listFiles();

            String zipfile = FileUtil.combinePaths(Name, Extension);
            String zippath = FileUtil.combinePaths(WorkFolder, zipfile);
            zos = new ZipOutputStream(new FileOutputStream(zippath));

            byte[] buffer = new byte[4096];

            for (File f : list)
            {
                String filename = f.getName();

                // skip re-archiving the zip file itself
                if (filename.equalsIgnoreCase(zipfile))
                    continue;

                FileInputStream fis = null;
                try
                {
                    fis = new FileInputStream(FileUtil.combinePaths(WorkFolder, filename));
                    zos.putNextEntry(new ZipEntry(filename));

                    int length;
                    while ((length = fis.read(buffer)) > 0)
                    {
                        zos.write(buffer, 0, length);
                    }

                    zos.closeEntry();
                }
                catch (Exception exIn)
                {
                    // A failure on one file is logged, and the remaining files are still archived.
                    _logger.error(String.format("Exception during io ", filename, zippath), exIn);
                }
                finally
                {
                    if (fis != null)
                    {
                        fis.close();
                    }
                }
            }
        }
        catch (Exception exIn)
        {
            _logger.error("Exception during file save: ", exIn);
            // Errors outside the per-file loop are logged and rethrown, and the finally block
            // still closes the zip stream.
            throw exIn;
        }
        finally
        {
            if (zos != null) zos.close();
        }
    }

    //Updates this project's metadata.

    public String update(String request) throws Exception
    {
        XElement req = XElement.parse(request);

        // The request is applied only if the validator accepts it; a null id from the builder
        // signals failure with its ErrorMessage.
        if (!m_Validator.validateRequest(req))
        {
            throw new Exception(m_Validator.ErrorMessage);
        }

        String id = m_Builder.processRequest(req);

        if (id == null)
        {
            throw new Exception(m_Builder.ErrorMessage);
        }

        // persist the changes
        write();

        // Every successful update rewrites the graph XML and the whole archive before returning
        // the builder's id.
        return id;
    }

    /** Returns an array of all the project's assets. */
    public String[] getAssets()
    {
        // Each element of the Asset pattern becomes an Asset XML string holding its ID, its label
        // and the item's own XML, in the order the graph returns them.
        ArrayList<Element> list = m_PG.getElements(c_Asset);
        String[] outlist = new String[list.size()];
        int i = 0;

        for (Element e : list)
        {
            Item item = (Item)e.Data;
            XElement asset = new XElement(c_Asset,
                    new XElement("ID", e.ID),
                    new XElement("label", e.Label),
                    item.toXML());
            outlist[i++] = asset.toString();
        }

        return outlist;
    }

    /** Returns all assets linked to the specified one. */
    public String[] getRelated(String id)
    {
        Element target = m_PG.findElement(id);

        if (target == null)
            throw new IllegalArgumentException(String.format("Asset does not exist [%s]", id));

        ArrayList<String> alist = new ArrayList<String>();

        // Adjacent elements are gathered across every pattern without removing duplicates, so an
        // element reached through two patterns is listed twice.
        for (Pattern p : m_PG.getPatterns())
        {
            for (Element e : m_PG.getAdjacentElements(p.Name, target))
            {
                Item item = (Item)e.Data;
                XElement asset = new XElement(c_Asset,
                        new XElement("ID", e.ID),
                        new XElement("label", e.Label),
                        item.toXML());
                alist.add(asset.toString());
            }
        }

        return alist.toArray(new String[0]);
    }

    public void removeAsset(String id) throws Exception
    {
        Element e = m_PG.findElement(id);

        if (e == null)
            throw new IllegalArgumentException(String.format("Asset does not exist [%s]", id));

        // Only the Asset link is removed and nothing is written, so the change reaches storage on
        // the next write or update.
        m_PG.removeLink(c_Asset, e);
    }

    public String newFolder(String name, String parentid) throws Exception
    {
        // Builds a Request with operation update holding a Folder labelled name, plus a Parent
        // element when parentid is given. It is sent through update, so it is validated, applied
        // and saved.
        XElement req = new XElement("Request", new XAttribute("operation", "update"), new XElement("Folder", new XAttribute("label", name)));
        if (!StringUtil.isNullOrEmpty(parentid))
        {
            req.element("Folder").add(new XElement("Parent", parentid));
        }
        return update(req.toString());
    }

    private static final Logger _logger = Logger.getLogger(Project.class.getName());

    static final String c_PGName = "com.ralnoro.ep.sascoder.persistence.Project";
    static final String c_Asset = "Asset";
    static final String c_History = "History";
    static final String c_Info = "Info";
    static final String c_Version = "1";
}
