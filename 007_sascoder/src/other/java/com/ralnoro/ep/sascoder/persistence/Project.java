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

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Implements a project workspace for model-driven development
 * Name - logical name of project
 * Path - file path of project file
 * ParentPath - folder containing user workspaces
 * WorkFolder - working folder managed by Persistence APIs
 * Filename - filename of project file (regardless of extension)
 * m_fExists - true if project file exists on disk
 */
@Remoting(Remoting.Level.CALL)
public class Project extends RemoteObject
{
	public Project(String project, String usersDir, String workDir, boolean fExists) throws Exception
	{
		String extension = FileUtil.getExtension(project);
		if (StringUtil.isNullOrEmpty(extension))
		{
			Name = project;
			Filename = FileUtil.combinePaths(project, Extension);
		}
		else
		{
			Name = project.replace(FileUtil.getExtension(project), "");
			Filename = project;
		}
		Path = FileUtil.combinePaths(usersDir, Filename);
		ParentPath = usersDir;
		m_fExists = fExists;
		
		m_PG = new PatternGraph(c_PGName);
		String WorkFolderName = String.format("%s_%s", Name, Util.getUniqueKey(8, false));
		WorkFolder = FileUtil.combinePaths(workDir, WorkFolderName);
		
		m_Validator = new Validator();
		m_Builder = new Builder(m_PG, WorkFolder);
		
		FileUtil.createDirectoryWithRetry(new File(WorkFolder));
		if (!fExists)
		{
			m_PG.addPattern(c_Info, c_Info);
			for (String patterns : m_Validator.getPatterns()) 
			{
				m_PG.addPattern(patterns, patterns);
			}
			
			Item content = new Item(Item.eItemType.Note, null);
			content.Version = c_Version;
			content.Content = c_Version;
			Element version = m_PG.newElement("Version", content);
			m_PG.addLink(c_Info, version);
		}
		
		m_PG.enableUndo(true);
	}
	
	@Override
	public String getKey() { return String.format("%s%s", getClass().getName(), IID); }
	
	public void open() throws Exception
	{
		ZipInputStream zis = null;
		String sourceFilename = null;
		
		 if (m_fExists)
		 {
			try
			{
				//unzip project file
				sourceFilename = FileUtil.combinePaths(Name, Extension);
				String sourceFullPath = FileUtil.combinePaths(WorkFolder, sourceFilename);
				zis  = new ZipInputStream(new FileInputStream(sourceFullPath));
				ZipEntry ze = null;
				byte[] buffer = new byte[4096];
				File baseDir = new File(WorkFolder).getCanonicalFile();
				while ((ze = zis.getNextEntry()) != null)
				{
					FileOutputStream fos = null;
					try
					{
						String fullPath = FileUtil.combinePaths(WorkFolder, ze.getName());
						File target = new File(fullPath).getCanonicalFile();
						if (!target.toPath().startsWith(baseDir.toPath()))
						{
							throw new Exception(String.format("Entry is outside the work folder [%s]", ze.getName()));
						}
						fos = new FileOutputStream(target);
						int nBytes;
						while ((nBytes = zis.read(buffer, 0, buffer.length)) != -1)
						{
							fos.write(buffer, 0, nBytes);
						}
						zis.closeEntry();
					}
					catch (Exception ex)
					{ 
						_logger.error(String.format("Exception writing file %s: ", ze.getName()), ex);
					}
					finally
					{
						if (fos != null)
							fos.close();
					}
				}
				
			}
			catch(Exception ex)
			{
				_logger.error(String.format("Exception reading file %s: ", sourceFilename), ex);
			}
			finally
			{
				if (zis != null)
					zis.close();
			}

			//read Pattern Graph XML into memory
			String pgFilename = FileUtil.combinePaths(WorkFolder, Name, ".xml");
			String pgXML = FileUtil.readAllText(pgFilename);
			m_PG.fromXML(pgXML);
		}
	}
	
	public void close() throws Exception
	{
		File workFolder = new File(WorkFolder);
		if(workFolder.exists()){
			FileUtil.deleteRecursive(workFolder);
		}
	}
	public void write() throws Exception
	{
		ZipOutputStream zos = null;
		try
		{
			//save Pattern Graph XML
			String pgFilename = FileUtil.combinePaths(WorkFolder, Name, ".xml");
			FileUtil.writeAllText(pgFilename, m_PG.toXML());
			
			//zip work folder files
			File folder = new File(WorkFolder);
			File[] listOfFiles = folder.listFiles(); 
			String projFileName = FileUtil.combinePaths(Name, Extension);
			String projFullPath = FileUtil.combinePaths(WorkFolder, projFileName);
			zos = new ZipOutputStream(new FileOutputStream(projFullPath));
			byte[] buffer = new byte[4096];
			
			for (File file : listOfFiles)
			{
				String filename =file.getName();
				if(!filename.equalsIgnoreCase(projFileName))
				{
					FileInputStream fis = null;
					try
					{
						String fullPath = FileUtil.combinePaths(WorkFolder, filename);
						fis = new FileInputStream(fullPath);
						zos.putNextEntry(new ZipEntry(filename));
						int length;
						while ((length = fis.read(buffer)) > 0)
						{
							zos.write(buffer, 0, length);
						}
						zos.closeEntry();
					}
					catch (Exception ex)
					{
						_logger.error(String.format("Exception during io [%s] [%s]: ", filename, projFullPath), ex);
					}
					finally
					{
						if (fis != null)
							fis.close();
					}
				}
			}
		}
		catch (Exception ex)
		{
			_logger.error("Exception during file save: ", ex);
			throw ex;
		}
		finally
		{
			if (null != zos)
				zos.close();
		}
	}
	
	public String update(String request) throws Exception
	{
		XElement req = XElement.parse(request);
		if (!m_Validator.validateRequest(req))
		{
			throw new Exception(m_Validator.ErrorMessage);
		}
		
		String r = m_Builder.processRequest(req);
		if (r==null) throw new Exception(m_Builder.ErrorMessage);
		write();
		return r;
	}

	/**
	 * Returns XML strings of assets contained in current project
	 * @return XML strings of assets contained in current project
	 */
	public String[] getAssets()
	{		
		ArrayList<Element> list = m_PG.getElements(c_Asset);
		String[] outlist = new String[list.size()];
		int i=0;
		for (Element e : list)
		{
			Item item = (Item)e.Data;
			XElement xe = new XElement("Asset", new XElement("ID", e.ID), new XElement("label", e.Label), item.toXML());
			outlist[i++] = xe.toString();
		}
		return outlist;
	}

	/**
	 * Returns XML strings of assets related to the specified asset
	 * @param assetID Identifier of desired asset
	 * @return XML strings of assets related to the specified asset
	 */
	public String[] getRelated(String assetID)
	{		
		Element target = m_PG.findElement(assetID);
		if (target==null) throw new IllegalArgumentException(String.format("Asset does not exist [%s]", assetID));
		
		ArrayList<String> list = new ArrayList();
		for (Pattern p : m_PG.getPatterns())
		{
			for (Element e : m_PG.getAdjacentElements(p.Name, target))
			{
				Item item = (Item)e.Data;
				XElement xe = new XElement("Asset", new XElement("ID", e.ID), new XElement("label", e.Label), item.toXML());
				list.add(xe.toString());
			}
		}
		
		return list.toArray(new String[0]);
	}

	/**
	 * Unlinks the specified asset from current project workspace
	 * @param assetID Identifier of desired asset
	 */
	public void removeAsset(String assetID) throws Exception
	{		
		Element target = m_PG.findElement(assetID);
		if (target==null) throw new IllegalArgumentException(String.format("Asset does not exist [%s]", assetID));
		m_PG.removeLink(c_Asset, target);
	}

	/**
	 * Creates a new folder in the current project workspace
	 * @param folderName Name of folder to be added
	 * @param parentID Parent folder containing the new folder
	 * @return Identifier of the new folder
	 */
	public String newFolder(String folderName, String parentID) throws Exception
	{
		XElement request = new XElement("Request", new XAttribute("operation","update"), new XElement("Folder", new XAttribute("label", folderName)));
		if (!StringUtil.isNullOrEmpty(parentID))
		{
			request.element("Folder").add(new XElement("Parent", parentID));
		}
		return update(request.toString());
	}

	public String Filename;
	
	/**
	 * Name of project (without extension)
	 */
	@Remoting(Remoting.Level.TRANSFER)	
	public String Name;
	
	/**
	 * Full path and filename of project
	 */
    @Remoting(Remoting.Level.TRANSFER)
	public String Path;
	
	/**
	 * Path containing Project file
	 */
	public String ParentPath;

	/**
	 * Workspace folder for storing file-based assets
	 */
	public String WorkFolder;
		
	/**
	 * Extension of Project files
	 */
	public static final String Extension = ".cws";
	
	/*
	 * true if project file exists on disk; false if to be created
	 */
	boolean m_fExists;

	Validator m_Validator;
	Builder m_Builder;
	PatternGraph m_PG;
	
	private static final Logger _logger = LogManager.getLogger(com.ralnoro.ep.sascoder.persistence.Project.class.getName());
	
	static final String c_PGName = "com.ralnoro.ep.sascoder.persistence.Project";
	static final String c_Asset = "Asset";
	static final String c_History = "History";
	static final String c_Info = "Info";
	static final String c_Version = "1";
}
