/*
 * Writes and reads files through an IOM workspace's file service, either on disk or through FTP
 * file references. Each operation assigns a fileref, uses it, and deassigns it in a finally block,
 * so no fileref outlives the call. The save and retrieve storage types decide, for each direction,
 * whether a call that carries a uuid goes through FTPReferenceService instead of a DISK fileref.
 * Empty paths and paths starting with "~" resolve against the home path given at construction.
 */
package com.ralnoro.ep.sascoder.persistence.storage;

import com.ralnoro.ep.sascoder.service.FTPReferenceService;
import com.ralnoro.ep.sascoder.utilities.FileUtil;
import com.ralnoro.ep.sascoder.utilities.StringUtil;
import com.ralnoro.ep.sascoder.web.SessionController;
import com.ralnoro.iom.SAS.IBinaryStream;
import com.ralnoro.iom.SAS.IFileInfoPackage.Status;
import com.ralnoro.iom.SAS.IFileInfo_1_1;
import com.ralnoro.iom.SAS.IFileInfo_1_1Helper;
import com.ralnoro.iom.SAS.IFileService;
import com.ralnoro.iom.SAS.IFileref;
import com.ralnoro.iom.SAS.IWorkspace;
import com.ralnoro.iom.SAS.StreamOpenMode;
import com.ralnoro.iom.SASIOMDefs.OctetSeqHolder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Arrays;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.omg.CORBA.StringHolder;
import org.springframework.context.ApplicationContext;

public class IOMFilesystemProvider implements IStorageProvider {

	@Override
	public String getSaveStorageType() {
		return this.saveStorageType;
	}
	@Override
	public void setSaveStorageType(String storageType) {
		this.saveStorageType = storageType;
	}
	/**
	 * Compared case-insensitively with "ftprefs" by save, and by exists when target is true. A
	 * null value means disk.
	 */
	private String saveStorageType;
	
	@Override
	public String getRetrieveStorageType() {
		return this.retrieveStorageType;
	}
	@Override
	public void setRetrieveStorageType(String storageType) {
		this.retrieveStorageType = storageType;
	}
	/**
	 * Plays the same role for retrieveContent and for exists when target is false, and FTP is used
	 * there only when a uuid is also given.
	 */
	private String retrieveStorageType;
	
	private FTPReferenceService ftpReferenceService;
	/**
	 * Failures while getting the file service or the Spring bean are only logged, so construction
	 * can finish with m_iFS still null.
	 */
	public IOMFilesystemProvider(IWorkspace iWS, String homePath, String studioDataPath){
		try
		{
			m_iFS = iWS.FileService();
			m_HomePath = homePath;
			m_StudioDataPath = studioDataPath;
			ApplicationContext ctxt = SessionController.getApplicationContext();
			this.ftpReferenceService = (FTPReferenceService)ctxt.getBean("ftpReferenceService");
		}
		catch(Exception ex){
			s_Logger.error("Exception creating IOMFilesystemProvider: ", ex);
		}
	}
	@Override
	public String getHomePath() {return m_HomePath;}

	@Override
	public String getStudioDataPath() {return m_StudioDataPath;}
	
	@Override
	public boolean exists(String uuid, String path) throws Exception {
		return exists(uuid, path, false, false);
	}
	
	@Override
	public boolean exists(String uuid, String path, Boolean target) throws Exception {
		return exists(uuid, path, target, false);
	}

	/**
	 * target picks which storage type decides FTP: the save type when true, the retrieve type when
	 * false. target must not be null, because unboxing a null Boolean throws NullPointerException.
	 * bDir reaches only the FTP reference.
	 */
	@Override
	public boolean exists(String uuid, String path, Boolean target, Boolean bDir) throws Exception {
		
		IFileref iFileref = null;
	
		try
		{
			Boolean ftp=false;
			if (target) 
			{
				if ( saveStorageType!=null && saveStorageType.equalsIgnoreCase(("ftprefs"))) ftp = true;
			}
			else if ( retrieveStorageType!=null &&retrieveStorageType.equalsIgnoreCase(("ftprefs"))) ftp = true;
			
			if(uuid!=null && ftp)
			{
				// Create temp FTP filereference to existing object and check its status
				iFileref = FTPReferenceService.createCorbaFileReference(uuid, path, bDir);
			}
			else
			{
				StringHolder aName = new StringHolder();
				iFileref = m_iFS.AssignFileref("", "DISK", resolveHomePath(path), "", aName);
			}
			IFileInfo_1_1 iFI = IFileInfo_1_1Helper.narrow(iFileref);
			// Existence is read from the fileref's status, so the DISK branch assigns a fileref
			// even for a path that may not exist.
			return iFI.StatusValue() ==  Status.StatusFileExists.value();
		}
		finally {
			// Deassigning in finally releases the fileref even when the narrow or status call
			// throws.
			if(iFileref != null)   m_iFS.DeassignFileref(iFileref.FilerefName());
		}
		
	}
	@Override
	public void save(String uuid, String parentPath, String name, String inString, String encoding) throws Exception {
		
		IFileref iFileref = null;
		IBinaryStream iBS = null;
		InputStream strStream = null;	
		try {

			// With FTP references, name is not used, and the reference comes from uuid and
			// parentPath alone.
			if("ftprefs".equalsIgnoreCase(this.saveStorageType)) {
				iFileref = FTPReferenceService.createCorbaFileReference(uuid, parentPath);
			} else {
				StringHolder aName = new StringHolder();
				String path = FileUtil.combinePaths(resolveHomePath(parentPath), name);
				iFileref = m_iFS.AssignFileref("", "DISK", path, "encoding='binary'", aName);
			}

			m_iFS.UseFileref(iFileref.FilerefName());
			iBS = iFileref.OpenBinaryStream(StreamOpenMode.StreamOpenModeForWriting);

			// A null encoding means UTF-8. An unknown encoding name throws after the stream is
			// opened, and the finally block still closes it.
			strStream = new ByteArrayInputStream(inString.getBytes(encoding!=null?encoding:"UTF-8"));
			
			byte[] buffer = new byte[c_BufferSize];
			
			for (int count = strStream.read(buffer); count != -1; count = strStream.read(buffer))
			{
				// A short read copies the buffer down to count, so Write sends only the bytes
				// read, and later reads use the shorter buffer. Example: 5000 bytes give a
				// 4096-byte write, then a 904-byte one.
				if (count < c_BufferSize) buffer = Arrays.copyOf(buffer, count);
				iBS.Write(buffer);
			}
		} finally {
			
			// Resources close in reverse order of opening: the source stream, the binary stream,
			// then the fileref.
			if(strStream != null) strStream.close();
			if (iBS != null) iBS.Close();
			if(iFileref != null) m_iFS.DeassignFileref(iFileref.FilerefName());
		}
	}

	/**
	 * Always writes to disk, whatever saveStorageType is. The caller's stream is read to its end
	 * but not closed here.
	 */
	@Override
	public void save(String parentPath, String name, InputStream contents) throws Exception {
		
		IFileref iFileref = null;
		IBinaryStream fs = null;
		
		try {
			
			String path = FileUtil.combinePaths(resolveHomePath(parentPath), name);
			StringHolder aName = new StringHolder();
			iFileref = m_iFS.AssignFileref("", "DISK", path, "encoding='binary'", aName);
			m_iFS.UseFileref(iFileref.FilerefName());
			fs = iFileref.OpenBinaryStream(StreamOpenMode.StreamOpenModeForWriting);

			byte[] buffer = new byte[c_BufferSize];
			
			for (int count = contents.read(buffer); count != -1; count = contents.read(buffer))
			{
				// Uses the same short-read trimming as the string overload. A stream that returns
				// partial reads midway just leads to smaller later writes.
				if (count < c_BufferSize) buffer = Arrays.copyOf(buffer, count);
				fs.Write(buffer);
			}
		} finally {
			if(fs != null) fs.Close();
			if(iFileref != null) m_iFS.DeassignFileref(iFileref.FilerefName());
		}
	}
	
	@Override
	public String retrieve(String path, String encoding) throws Exception {
		return retrieveFile(null, path, encoding);
	}
	@Override
	public String retrieveFile(String uuid, String path, String encoding) throws Exception {
		// An empty os turns off the z/OS zero stripping.
		return retrieveContent(uuid, path, "", encoding);
	}
	/**
	 * os must not be null, since it is upper-cased to look for "Z/OS". Content is read in chunks
	 * of up to 4096 bytes until Read returns a null or empty buffer.
	 */
	@Override
	public String retrieveContent(String uuid, String path, String os, String encoding) throws Exception {
		

		IFileref iFileref = null;
		IBinaryStream iBS = null;
		ByteArrayOutputStream out = null;
		try {
			
			if(uuid!=null && "ftprefs".equalsIgnoreCase(retrieveStorageType))
			{
				// Create temp FTP filereference to existing object
				iFileref = FTPReferenceService.createCorbaFileReference(uuid, path);
			}
			else
			{
				StringHolder aName = new StringHolder();
					iFileref = m_iFS.AssignFileref("", "DISK", resolveHomePath(path), "encoding='binary'", aName);
			}


			OctetSeqHolder buffer = new OctetSeqHolder();
			iBS = iFileref.OpenBinaryStream(StreamOpenMode.StreamOpenModeForReading);
			out = new ByteArrayOutputStream();

			iBS.Read(c_BufferSize, buffer);
			
			// Strip trailing zeros if talking to z/OS
			if (os.toUpperCase().indexOf("Z/OS") > -1 ) {
				while( buffer.value != null && buffer.value.length > 0 ) {
					// count backwards to find the first non-zero character.
					int tmp = buffer.value.length;
					for ( int idx = (buffer.value.length-1); idx >= 0; idx-- ) {
						if ( buffer.value[idx] != 0 ) break;
						tmp = idx;					
					}
					// if all we have is zeros, don't write out anything.
					byte[] chunk = Arrays.copyOf(buffer.value, tmp);
					out.write(chunk);
					iBS.Read(c_BufferSize, buffer);
				}
			}
			else 
			{
				while( buffer.value != null && buffer.value.length > 0 )
				{
					out.write(buffer.value);
					iBS.Read(c_BufferSize, buffer);
				}
			}
			
			// A null encoding decodes as UTF-8.
			String returnVal = new String(out.toByteArray(), encoding!=null?encoding:"UTF-8");

			// Strip off the Byte Order Marker if present
			if (returnVal.startsWith("\uFEFF")) {
				// Only one leading U+FEFF is dropped.
				returnVal = returnVal.substring(1);
			}

			return returnVal;
		} finally {
			if(iBS != null) iBS.Close();
			if (out != null) out.close();
			if(iFileref != null) m_iFS.DeassignFileref(iFileref.FilerefName());
		}
	}

	@Override
	public void deleteFile(String path) throws Exception 
	{
		// deleteFolder below makes the same DeleteFile call on the resolved path.
		m_iFS.DeleteFile(resolveHomePath(path));
	}
	
	@Override
	public String createFolder(String parentPath, String name) throws Exception 
	{
		// The path returned is whatever MakeDirectory reports, not one built here.
		String path = m_iFS.MakeDirectory(resolveHomePath(parentPath), name);
		return path;
	}

	@Override
	public void deleteFolder(String path) throws Exception 
	{
		m_iFS.DeleteFile(resolveHomePath(path));
	}
	
	
	/**
	 * Null or empty means the home path. A leading "~" makes String.replace substitute every "~",
	 * so with home /u/a, "~/x" becomes /u/a/x and "~/v~1" becomes /u/a/v/u/a1. Other paths pass
	 * through unchanged.
	 */
	private String resolveHomePath(String path)
	{
		if (StringUtil.isNullOrEmpty(path)) return m_HomePath;	
		if (path.startsWith("~")) return path.replace("~", m_HomePath);
		return path;
	}
	
	private IFileService	m_iFS;
	private String			m_HomePath;
	private String			m_StudioDataPath;
	
	private static final Logger s_Logger = LogManager.getLogger(IOMFilesystemProvider.class.getName());
	/**
	 * Chunk size for every Write and Read request.
	 */
	private static final int c_BufferSize = 4096;
}
