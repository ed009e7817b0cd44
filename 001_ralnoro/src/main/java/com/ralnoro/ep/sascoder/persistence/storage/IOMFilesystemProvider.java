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

import org.apache.log4j.Logger;
import org.omg.CORBA.StringHolder;
import org.springframework.context.ApplicationContext;

/**
 * The Class IOMFilesystemProvider.
 */
public class IOMFilesystemProvider implements IStorageProvider
{

	private String saveStorageType;
	private String retrieveStorageType;
	private FTPReferenceService ftpReferenceService;
	private IFileService m_iFS;
	private String m_HomePath;
	private String m_StudioDataPath;

	/**
	 * Failures here are logged and swallowed, so m_iFS or ftpReferenceService can stay null. Later
	 * calls on them would then throw.
	 */
	public IOMFilesystemProvider(IWorkspace iWS, String homePath, String studioDataPath)
	{
		try {
			// Create a file service from the IOM connection
			m_iFS = iWS.FileService();
			m_HomePath = homePath;
			m_StudioDataPath = studioDataPath;
			ApplicationContext ctxt = SessionController.getApplicationContext();
			ftpReferenceService = (FTPReferenceService) ctxt.getBean("ftpReferenceService");
		}
		catch (Exception e) {
			s_Logger.error("Exception creating IOMFilesystemProvider: ", e);
			e.printStackTrace();
		}

	}

	/**
	 * @return the saveStorageType
	 */
	public String getSaveStorageType() {
		return saveStorageType;
	}

	/**
	 * @param type the saveStorageType to set
	 */
	public void setSaveStorageType(String type) {
		this.saveStorageType = type;
	}

	/**
	 * @return the retrieveStorageType
	 */
	public String getRetrieveStorageType() {
		return retrieveStorageType;
	}

	/**
	 * @param type the retrieveStorageType to set
	 */
	public void setRetrieveStorageType(String type) {
		this.retrieveStorageType = type;
	}


	public String getHomePath()
	{
		return m_HomePath;
	}

	public String getStudioDataPath()
	{
		return m_StudioDataPath;
	}

	public boolean exists(String uuid, String path ) throws Exception
	{
		return exists( uuid, path, false, false );
	}

	public boolean exists(String uuid, String path, Boolean target ) throws Exception
	{
		return exists( uuid, path, target, false );
	}

	public boolean exists(String uuid, String path, Boolean target, Boolean bDir ) throws Exception
	{
		IFileref iFileref  = null;
		try
		{
			Boolean ftp = false;

			// target selects which setting applies: saveStorageType for a destination,
			// retrieveStorageType otherwise. The FTP path also needs a non-null uuid.
			if ( target && saveStorageType != null && saveStorageType.equalsIgnoreCase("ftprefs"))
				ftp = true;

			if ( !target && retrieveStorageType != null && retrieveStorageType.equalsIgnoreCase("ftprefs"))
				ftp = true;

			if ( uuid != null && ftp)
				iFileref	= FTPReferenceService.createCorbaFileReference ( uuid, path, bDir);
			else
			{
				StringHolder aName 	= new StringHolder();
				// An empty fileref name lets the server generate one into aName. The finally block
				// deassigns the fileref whichever branch created it.
				iFileref = m_iFS.AssignFileref( "" , "DISK" , resolveHomePath(path) , "" , aName );	
			}

			IFileInfo_1_1 iFI = IFileInfo_1_1Helper.narrow( iFileref ) ;

			// See if the file exist.	
			return iFI.StatusValue() == Status.StatusFileExists.value();
		}
		finally
		{		
			if(iFileref != null) {
				m_iFS.DeassignFileref(iFileref.FilerefName());
			}	
		}
	}

	/**
	 * Save a SAS formatted string to a file.
	 * 
	 * @param uuid uuid
	 * @param parentPath parent path to save file to
	 * @param name name of file
	 * @param inString the file contents in SAS format.
	 * @param encoding of file
	 * @exception Exception Could not save file
	 */
	public void save(String uuid, String parentPath, String name, String inString, String encoding ) throws Exception
	{
		IFileref iFileref	= null;
		IBinaryStream iBS	= null;
		InputStream strStream = null;

		try
		{
			if ( "ftprefs".equalsIgnoreCase(saveStorageType)  )
				iFileref = FTPReferenceService.createCorbaFileReference ( uuid, parentPath );
			else
			{
				// Create a name and then reference to allow access
				StringHolder aName 	= new StringHolder();		
				String path	= FileUtil.combinePaths(resolveHomePath(parentPath), name);
				iFileref = m_iFS.AssignFileref( "" , "DISK" , path , "encoding='binary'" , aName );
			}

			m_iFS.UseFileref ( iFileref.FilerefName()) ;

			// Open the file for writing
			iBS = iFileref.OpenBinaryStream ( StreamOpenMode.StreamOpenModeForWriting ) ;

			// Encodes with the given charset, or with UTF-8 when encoding is null.
			strStream = new ByteArrayInputStream( inString.getBytes( encoding != null ? encoding : "UTF-8" ) );

			byte[] buffer = new byte[c_BufferSize];
			int count = strStream.read(buffer);
			while (count != -1)
			{
				// Write sends the whole array, so a short read is trimmed to count bytes. For
				// example, 5000 bytes are written as one 4096-byte block and then one 904-byte
				// block.
				if (count < c_BufferSize)
					buffer = Arrays.copyOf(buffer, count);

				iBS.Write( buffer );
				count = strStream.read(buffer);
			}
		}
		finally {
			// Cleanup runs even after a failed write: the source stream is closed first, then the
			// binary stream, then the fileref is deassigned.
			if ( strStream != null ) {
				strStream.close();
			}

			// Close the file
			if(iBS != null) {
				iBS.Close() ;
			}

			// Dereference the file for SAS reference
			if(iFileref != null) {
				m_iFS.DeassignFileref(iFileref.FilerefName());
			}
		}
	}

	/**
	 * Save a binary stream
	 * 
	 * @param parentPath parent path of file
	 * @param name name of file
	 * @param contents binary file contents
	 * @exception Exception Could not save file
	 */
	public void save(String parentPath, String name, InputStream contents ) throws Exception
	{
		IFileref iFileref	= null;
		IBinaryStream fs	= null;

		try
		{
			String path = FileUtil.combinePaths(resolveHomePath(parentPath), name);

			// Create a name and then reference to allow access
			StringHolder aName 	= new StringHolder();		
			iFileref	= m_iFS.AssignFileref( "" , "DISK" , path , "encoding='binary'" , aName );
			m_iFS.UseFileref ( iFileref.FilerefName()) ;

			// Open the file for writing
			fs			= iFileref.OpenBinaryStream ( StreamOpenMode.StreamOpenModeForWriting ) ;

			byte[] buffer = new byte[c_BufferSize];
			int count = contents.read( buffer );
			while (count != -1)
			{
				// Same trimming as the string save, so that no stale bytes from an earlier read
				// are written.
				if (count < c_BufferSize)
					buffer = Arrays.copyOf(buffer, count);

				fs.Write( buffer );
				count = contents.read(buffer);
			}
		}
		finally {
			// Close the file
			if ( fs 		!= null) {fs.Close() ;}

			// Dereference the file for SAS reference
			if ( iFileref 	!= null ) { m_iFS.DeassignFileref( iFileref.FilerefName()); }
		}
	}

	public String retrieve(String path, String encoding) throws Exception
	{
		return retrieveFile(null, path, encoding);
	}


	/**
	 * Retrieve.
	 * 
	 * @param uuid uuid.
	 * @param path the path to retrieve
	 * @param encoding charset encoding of content
	 * 
	 * @return the string
	 * 
	 * @exception Exception Could not retrieve content
	 */
	public String retrieveFile(String uuid, String path, String encoding) throws Exception
	{
		// An empty os string means the z/OS branch in retrieveContent never applies here.
		return retrieveContent(uuid, path, "", encoding);
	}


	/**
	 * Retrieve content.
	 *
	 * @param uuid uuid.
	 * @param path the path
	 * @param os target os
	 * @param encoding charset encoding of content
	 * @return the string
	 * @exception Exception Could not retrieve content
	 */
	public String retrieveContent(String uuid, String path, String os, String encoding) throws Exception
	{
		IFileref iFileref = null;		
		IBinaryStream iBS = null ;
		ByteArrayOutputStream out = null;
		try
		{
			if ( uuid != null && "ftprefs".equalsIgnoreCase(retrieveStorageType))
				iFileref	= FTPReferenceService.createCorbaFileReference ( uuid, path);
			else
			{
				// Reference the file
				StringHolder aName 	= new StringHolder();			
				iFileref = m_iFS.AssignFileref( "" , "DISK" , resolveHomePath(path) , "encoding='binary'" , aName );
			}

			OctetSeqHolder buffer = new OctetSeqHolder();

			// File is open. Read bytes into a stringBuffer
			iBS = iFileref.OpenBinaryStream( StreamOpenMode.StreamOpenModeForReading );
			out = new ByteArrayOutputStream();			
			// Each iBS.Read() call will attempt to read 4096 bytes from the file
			iBS.Read( c_BufferSize, buffer );

			// Matches any os string containing "Z/OS", ignoring case. Trailing zero bytes of each
			// block are stripped. For example, a 4096-byte block whose last 96 bytes are zero
			// contributes 4000 bytes. An all-zero block contributes nothing, and reading
			// continues.
			if ( os.toUpperCase().indexOf("Z/OS") > -1  )
			{
				// A null or empty buffer from Read marks the end of the file.
				while ( buffer.value != null && buffer.value.length > 0 )
				{
					// Drop trailing zero bytes of each block
					int newLen = buffer.value.length;
					for(int i = buffer.value.length -1; i >=0 ; i--){
						if(buffer.value[i] != 0){
							break;
						}
						newLen = i;
					}


					byte[] truncated = Arrays.copyOf(buffer.value, newLen);
					out.write( truncated );
					iBS.Read( c_BufferSize, buffer );
				}
			}
			else
			{

				//While there are bytes to read
				while ( buffer.value != null && buffer.value.length > 0 )
				{
					out.write( buffer.value );
					// Get the next bunch of bytes from the file
					iBS.Read( c_BufferSize, buffer );
				}			
			}	

			String returnVal =  new String(out.toByteArray(), encoding != null ? encoding : "UTF-8" );

			// A leading byte-order mark decoded as U+FEFF is dropped from the returned text.
			if ( returnVal.startsWith("\ufeff") )
			{
				returnVal = returnVal.substring(1);
			}

			return returnVal;
		}
		finally
		{
			// Close the file
			if(iBS != null) {
				iBS.Close() ;
			}
			if(out != null) {
				out.close();
			}

			// Dereference the file for SAS reference
			if(iFileref != null) {
				m_iFS.DeassignFileref(iFileref.FilerefName());
			}	
		}
	}


	public void deleteFile(String path) throws Exception
	{
		m_iFS.DeleteFile(resolveHomePath(path));

	}

	public String createFolder(String parentPath, String name) throws Exception
	{
		return m_iFS.MakeDirectory(resolveHomePath(parentPath), name);
	}

	public void deleteFolder(String path) throws Exception
	{
		m_iFS.DeleteFile(resolveHomePath(path));
	}

	private String resolveHomePath(String path)
	{
		// A null or empty path maps to the home path. String.replace swaps every tilde, not just
		// the leading one, so "~/a~b" becomes home + "/a" + home + "b".
		if ( StringUtil.isNullOrEmpty(path) )
		{
			return m_HomePath;
		}
		if ( path.startsWith("~") )
		{
			return path.replace("~", m_HomePath);
		}
		else return path;
	}


	private static final Logger s_Logger = Logger.getLogger(IOMFilesystemProvider.class.getName());

	/**
	 * Block size for both the write loops and each Read request.
	 */
	private static final int c_BufferSize = 4096;

}
