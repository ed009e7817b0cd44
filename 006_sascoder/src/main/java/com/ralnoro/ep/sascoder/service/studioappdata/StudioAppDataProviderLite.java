/*
 * Stores and reads per-key preference data as files in the "state" folder of the session's studio
 * data directory, using the remote file service reached through the session's connection. The
 * HTTP-facing methods read the key from the request and report failures by setting an Exception
 * header and a 404 status instead of throwing. The RestSession overloads are called directly with
 * a key and value. Every file path comes from statePath; stored values are written through
 * copyStreamToFile and read through copyFileToStream, and each of these assigns a fileref, streams
 * in 8192-byte chunks and deassigns it in finally. Both writers and the single-key reader hold a
 * per-key lock taken from a shared map.
 */
package com.ralnoro.ep.sascoder.service.studioappdata;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.ralnoro.ep.sascoder.rest.representations.RestSession;
import com.ralnoro.ep.sascoder.session.SessionManager;
import com.ralnoro.ep.sascoder.utilities.FileUtilities;
import com.ralnoro.ep.sascoder.utilities.SASUtils;
import com.ralnoro.iom.SAS.IBinaryStream;
import com.ralnoro.iom.SAS.IFileInfo;
import com.ralnoro.iom.SAS.IFileInfoHelper;
import com.ralnoro.iom.SAS.IFileService;
import com.ralnoro.iom.SAS.IFileServicePackage.ListFilesMode;
import com.ralnoro.iom.SAS.IFileServicePackage.TypeCategorySeqHolder;
import com.ralnoro.iom.SAS.IFileref;
import com.ralnoro.iom.SAS.StreamOpenMode;
import com.ralnoro.iom.SASIOMDefs.DateTimeSeqHolder;
import com.ralnoro.iom.SASIOMDefs.LongSeqHolder;
import com.ralnoro.iom.SASIOMDefs.OctetSeqHolder;
import com.ralnoro.iom.SASIOMDefs.StringSeqHolder;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.json.JSONObject;
import org.omg.CORBA.StringHolder;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Profile;
import org.springframework.core.env.Environment;
import org.springframework.stereotype.Service;

/**
 * Registered under the bean name studioAppDataProvider and created only when the "lite" profile is
 * active.
 */
@Service("studioAppDataProvider")
@Profile({ "lite" })
public class StudioAppDataProviderLite implements StudioAppDataProvider 
{
	private static final Logger _logger = LogManager.getLogger(StudioAppDataProviderLite.class);
	
	// Maps a preference key to the lock object that writers and the single-key reader synchronize
	// on. It is keyed by the key alone, not the full path, so the same key in different sessions
	// shares one lock.
	private ConcurrentHashMap<String, Object> fileLockHash = new ConcurrentHashMap<String, Object>();
	
	// Buffer size for stream copies
	private static final int BufferSize = 8192;
	
	@Autowired
	private Environment _environment;
	
	@Override
	public void setStudioAppData(String session, HttpServletRequest request,
			HttpServletResponse response) throws Exception 
	{
		try
		{
			// Failures, including an invalid session, are logged at debug level and reported with
			// an Exception header and status.
			RestSession mySession = SessionManager.getSessionManager().getSession(session.trim());
			if (mySession == null)
			{
				throw new Exception("Invalid session.");
			}
			
			setStudioAppData2(mySession, request, response);
		}
		catch (Exception e)
		{
			_logger.debug("Unable to set studio app data 2", e);
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setStatus(HttpServletResponse.SC_NOT_FOUND);
		}
	}
	
	private void setStudioAppData2(RestSession session, HttpServletRequest request, HttpServletResponse response) throws Exception
	{
		
		// The key comes from the query parameter, and the file body comes from the request input
		// stream.
		String key = request.getParameter("key");
		if (key == null)
			throw new Exception("Preference key is null.");
		
		try 
		{
			// Building the path before taking the lock means that a key with a ".." segment fails
			// without ever creating a lock entry.
			String path = statePath(session, key);
			// The lock is looked up and created in one atomic step, so all threads writing one key
			// share one lock.
			Object lock = fileLockHash.computeIfAbsent(key, k -> new Object());
			synchronized (lock)
			{
				// The whole body is read as UTF-8 while the lock is held, so two writes to one key
				// cannot interleave on the server file.
				String payload = FileUtilities.getStreamString(request.getInputStream(), "UTF-8");
				// The accordion key is stored as properties-style name=value lines instead of
				// JSON, because getStudioAppDataBatch reads that key back with Properties.load.
				// For example, {"a":"1","b":"2"} becomes the lines a=1 and b=2, in the properties'
				// own order.
				if (key.equalsIgnoreCase("sasstudio.optionPreferencesSASPPAccordion.key"))
				{
					// Store the accordion state as name=value lines
					Properties accordionStateProps = new Properties();
					
					JSONObject jsonObj = new JSONObject(payload);
					Iterator it = jsonObj.keys();
					while (it.hasNext())
					{
						String jsonKey = (String)	it.next();
						accordionStateProps.setProperty(jsonKey, jsonObj.optString(jsonKey));
					}
					
					Enumeration keys = accordionStateProps.keys();
					StringBuffer sb = new StringBuffer("");
					while (keys != null && keys.hasMoreElements())
					{
						String key1 = (String) keys.nextElement();
						String value = accordionStateProps.getProperty(key1);
						
						sb.append(key1);
						sb.append("=");
						sb.append(value);
						sb.append(System.getProperty ("line.separator"));
					}
					// These bytes use the platform default charset, and copyStreamToFile then
					// decodes and re-encodes them as UTF-8.
					InputStream contents = new ByteArrayInputStream(sb.toString().getBytes());
					copyStreamToFile(session, contents, path, "UTF-8");
				}
				else
				{
					InputStream contents = new ByteArrayInputStream(payload.getBytes("UTF-8"));
					copyStreamToFile(session, contents, path, "UTF-8");
				}
			}
		}
		catch (Exception e) 
		{
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setStatus(HttpServletResponse.SC_NOT_FOUND);
		}
	}

	@Override
	public void getStudioAppData(String session, HttpServletRequest request,
			HttpServletResponse response) throws Exception 
	{
		try
		{
			RestSession mySession = SessionManager.getSessionManager().getSession(session.trim());
			if (mySession == null)
			{
				throw new Exception("Invalid session.");
			}
			
			String key = request.getParameter("key");
			if (key == null)
				throw new Exception("Preference key is null.");
			// Caching headers stop the browser from serving stale preference data.
			response.setHeader("Cache-control", "no-cache");
			response.setHeader("Cache-control", "no-store");
			response.setHeader("Pragma", "no-cache");
			response.setHeader("Expires", "0");
			
			// The key parameter may name several keys separated by commas. Each key is read in
			// turn, and its contents are joined into one comma-separated body without any
			// surrounding brackets.
			String keys[] = key.split(",");
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			
			// Concatenate the contents of each requested key, separated by commas
			for (int i = 0; i < keys.length; i++)
			{
				try
				{
					String path = statePath(mySession, keys[i]);
					// Comparing the buffer size before and after the read tells whether this key
					// added any bytes. For example, with "a,b", where a holds {"x":1} and b does
					// not exist, the reply is {"x":1},{}.
					int sizeBefore = bos.size();
					copyFileToStream(mySession, path, bos);
					// A missing or empty file of a list still gives {} for its place
					if (keys.length > 1 && bos.size() == sizeBefore)
						bos.write("{}".getBytes("UTF-8"));
					if (i < keys.length - 1)
						bos.write(",".getBytes());
				}
				catch (Exception e)
				{
					//Not an error if a file does not exist -- need to return back {} for the file
					String empty = "{}";
					// An exception on any key throws away what was gathered so far and replies
					// with a bare {}.
					response.setContentType("text/plain");
					response.getOutputStream().write(empty.getBytes("UTF-8"));
					return;
				}
			}
			// An empty buffer happens only for a single key whose file is missing or empty, and
			// that case also replies with {}.
			if (bos.size() > 0)
			{
				response.getOutputStream().write(bos.toByteArray());
			}
			else
			{
				//Not an error if a file does not exist -- need to return back {} for the file
				String empty = "{}";
				response.setContentType("text/plain");
				response.getOutputStream().write(empty.getBytes("UTF-8"));
			}
		}
		catch (Exception e) 
		{
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setStatus(HttpServletResponse.SC_NOT_FOUND);
		}
	}
	
	@Override
	public Map getStudioAppDataBatch(RestSession session, HttpServletRequest request,
			HttpServletResponse response) throws Exception
	{
		Map<String, Map> prefs = new HashMap();
		try
		{
			ObjectMapper mapper = new ObjectMapper();
			Map<String,Object> requestBody = null;
			
			// The JSON body is expected to hold a "keys" list. If it is missing, the resulting
			// exception is caught by the outer handler, which sets the Exception header and
			// returns the map as built so far.
			requestBody = mapper.readValue(request.getInputStream(), Map.class);
			
			List keyList = (List)requestBody.get("keys");
			Iterator keyIter = keyList.iterator();
			
			while (keyIter.hasNext())
			{
				try
				{
					String key = (String)keyIter.next();
					// Keys are normalized to end in ".key", and the result map uses the normalized
					// name. So "theme" is read from state/theme.key and returned under
					// "theme.key".
					if (false == key.endsWith(".key"))
					{
						key = key + ".key";
					}
					String path = statePath(session, key);
					ByteArrayOutputStream bos = new ByteArrayOutputStream();					
					copyFileToStream(session, path, bos);
					// The accordion key is parsed back from the name=value lines written by
					// setStudioAppData2. Every other key is parsed as a JSON object.
					if (key.equalsIgnoreCase("sasstudio.optionPreferencesSASPPAccordion.key"))
					{
						ByteArrayInputStream bis = new ByteArrayInputStream(bos.toByteArray());
						Properties props = new Properties();
						props.load(bis);
						prefs.put(key, props);
					}
					else
					{
						byte data[] = bos.toByteArray();
						// A missing or empty file adds no entry for its key. Any failure on one
						// key, including JSON that does not parse as an object, skips only that
						// key.
						if (data.length > 0)
						{
							Map prefData = mapper.readValue(data, 0, data.length, Map.class);
							prefs.put(key, prefData);
						}
					}
				}
				catch (Exception e)
				{
					//exception expected if file does not exist and is not an error
				}		
			}
			// Add the user directory to the batch as an 'info' entry
			try { 
				// The "info" entry shares the map with the key entries and carries the user
				// directory path under "userDirectory".
				Map<String, Object> info = new HashMap();
				String userDirectory = session.getStudioDataDirectory();
				info.put("userDirectory", userDirectory);
				prefs.put("info", info);
			}
			catch (Exception e){}	

		}
		catch (Exception e)
		{
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setStatus(HttpServletResponse.SC_NOT_FOUND);			
		}
		return prefs;
	}

	/**
	 * Deletes the stored data file for the given key; failures are ignored.
	 */	
	@Override
	public void deleteStudioAppData(RestSession session, String key) throws Exception
	{
		String path = statePath(session, key);
		// Failures in statePath and connect happen outside the try block, so they still reach the
		// caller. Only the delete call itself is silenced.
		IFileService fileService = session.connect().FileService();		
		try
		{
			fileService.DeleteFile(path);
		}
		catch (Exception e)
		{
		}
	}
			
	@Override
	public void resetStudioAppData(RestSession session, HttpServletRequest request,
			HttpServletResponse response) throws Exception 
	{
		try
		{		
			String key = request.getParameter("key");
			String path = session.getStudioDataDirectory() + "/state";
		}
		catch (Exception e) 
		{
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setStatus(HttpServletResponse.SC_NOT_FOUND);
		}
	}

	/** Writes a preference value to the session's state directory */
	@Override
	public void setStudioAppData(RestSession session, String key, String value) throws Exception 
	{
		if (key == null)
			throw new Exception("Preference key is null.");
		String path = statePath(session, key);
		// The lock entry is created atomically, so this setter and the HTTP setter share one lock
		// per key.
		Object lock = fileLockHash.computeIfAbsent(key, k -> new Object());
		synchronized (lock)
		{
			InputStream is = new ByteArrayInputStream(value.getBytes("UTF-8"));
			copyStreamToFile(session, is, path, "UTF-8");
		}
	}
	
	/** Reads a preference value from the session's state directory; returns "" if unavailable */
	@Override
	public String getStudioAppData(RestSession session, String key) 
	{
		String rc = "";
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// This is double-checked creation of the lock. It rechecks inside the map's monitor so
		// that two threads reading a new key still get the same lock object.
		Object lock = fileLockHash.get(key);
		if (lock == null)
		{
			synchronized (fileLockHash)
			{
				lock = fileLockHash.get(key);
				if (lock == null)
				{
					lock = new Object();
					fileLockHash.put(key, lock);
				}					
			}
		}
		synchronized (lock)
		{
			try
			{
				String path = statePath(session, key);
				copyFileToStream(session, path, bos);
				// A missing file writes nothing to the buffer, so the method returns "" rather
				// than throwing.
				if (bos.size() > 0)
					rc = bos.toString("UTF-8");
			}
			catch (Exception e)
			{
				// ignore if file not present
			}
		}
		return rc;
	}
	
	/** Builds the path of a preference key file inside the session's state directory */
	private static String statePath(RestSession session, String key) throws Exception
	{
		if (key != null)
		{
			// The key is split on both forward and back slashes, and any segment equal to ".." is
			// rejected. For example, "a/../b" throws, while "a..b" passes because it is one
			// segment.
			for (String segment : key.split("[/\\\\]"))
			{
				if (segment.equals(".."))
					throw new Exception("Invalid preference key.");
			}
		}
		// A null key passes the check and becomes the literal text "null" in the path.
		return session.getStudioDataDirectory() + "/state/" + key;
	}
	
	// Upload - File
	public void copyStreamToFile(RestSession session, 
			InputStream inputStream, String serverPath, String encoding) throws Exception
	{
		IFileService fileService = session.connect().FileService();
		
		IFileref fileref = null; 
		StringHolder assignedNameHldr = new StringHolder();
		IBinaryStream sasStream = null;
		InputStream bytesStream = inputStream; 
		
		try 
		{
			// The fileref is assigned to the target path, and the returned name is captured in
			// assignedNameHldr, which the finally block needs for deassigning.
			fileref = fileService.AssignFileref("        ", "DISK", serverPath, "", assignedNameHldr);
			
			fileService.UseFileref(fileref.FilerefName());
				
			sasStream = fileref.OpenBinaryStream(StreamOpenMode.StreamOpenModeForWriting);

			// Transcode if required
			if (encoding != null)
			{			
				// With an encoding given, the whole input is read into a String and then
				// re-encoded. If the content is empty, bytesStream still refers to the now-drained
				// input, so the loop writes nothing.
				String contents = convert(inputStream, encoding);
				if (contents != null && contents.length() > 0)
				{					
					bytesStream = new ByteArrayInputStream(contents.getBytes(encoding));
				}
			}
			
			byte[] readBuffer = new byte[BufferSize];
	
			int bytesRead = bytesStream.read(readBuffer);
			
			while (-1 != bytesRead)
			{										
				byte[] writeBuffer = readBuffer;
	
				// Write takes a whole array, so a short final chunk is copied into an array of its
				// exact length. For example, 10000 bytes are sent as 8192 bytes and then 1808
				// bytes.
				if (bytesRead != BufferSize)
				{		
		
					writeBuffer = new byte[bytesRead];
				
					System.arraycopy(readBuffer, 0, writeBuffer, 0, bytesRead);
				
				}
				
				sasStream.Write(writeBuffer);
	
				bytesRead = bytesStream.read(readBuffer);
			}

		}
		finally
		{				
			// Close the stream
			if (null != sasStream)
			{
				// The stream is closed before the fileref is deassigned, which is the reverse of
				// the order they were opened in.
				sasStream.Close();				
			}
			
			// De-assign reference
			if (null != fileref)
			{				
				// Must deassign to unlock file
				fileService.DeassignFileref(assignedNameHldr.value);				
			}						
		}		
	}
	
	public String convert(InputStream in, String encoding) throws IOException 
	{ 
	  ByteArrayOutputStream out = new ByteArrayOutputStream(); 
	  byte[] readBuffer = new byte[BufferSize];

	  int rd = in.read(readBuffer, 0, BufferSize);
	  while (rd >= 0)
	  {
		  out.write(readBuffer, 0, rd);
		  rd = in.read(readBuffer, 0, BufferSize);
	  }
	  
	  // All the bytes are gathered first, so a multi-byte character that spans two reads is
	  // decoded in one piece.
	  return new String(out.toByteArray(), encoding); 
	}
		
	public void copyFileToStream(RestSession session, 
			String serverPath, OutputStream outputStream) throws Exception
	{
		// A limit of -1 means the file size is used as the byte limit.
		copyFileToStream(session, serverPath, outputStream, -1);
	}
	
	// Download - File
	public void copyFileToStream(RestSession session, 
			String serverPath, OutputStream outputStream, int maxBytes) throws Exception
	{		
		IFileService fileService = session.connect().FileService();		
		IFileref fileref = null; 
		StringHolder assignedNameHldr = new StringHolder();
		IBinaryStream sasStream = null;
		
		int bytesRead = 0;
		try			
		{
			String os = session.getSasOS();
			// z/OS is detected by a case-insensitive substring match on the session's OS name.
			if (os.toUpperCase().indexOf("Z/OS") > -1)
			{
				fileref = fileService.AssignFileref("        ", "DISK", serverPath, "", assignedNameHldr);
			}
			else
			{
				// Assign with SHARE on systems other than z/OS
				fileref = fileService.AssignFileref("        ", "DISK", serverPath, "SHARE", assignedNameHldr);
			}
				
			IFileInfo fileInfo = IFileInfoHelper.narrow(fileref);
			
			// Status value 6 means the file does not exist
			if (6 != fileInfo.StatusValue())
			{
									
				sasStream = fileref.OpenBinaryStream(StreamOpenMode.StreamOpenModeForReading);
				
				// The file size is compared with the largest int value before it is cast. A larger
				// file throws, and so does any limit that would overflow maxBytes.
				Double dFileSize = fileInfo.Filesize();

				// Reject sizes that do not fit in an int
				if (dFileSize > 0x7FFFFFFF)
				{
					throw new IOException("File too big");
				}
				// If no maximum set, then use the file size
				if (maxBytes == -1)
				{
					maxBytes = dFileSize.intValue();			
				}

				OctetSeqHolder data = new OctetSeqHolder();
				
				// Read and passback in chunks
				int bytesToRead = (maxBytes < BufferSize) ? maxBytes : BufferSize;
				
				sasStream.Read(bytesToRead, data);
				// The count grows by the requested chunk size, not by the length actually
				// returned. For example, a 20000-byte file with no limit reads chunks at counts
				// 8192, 16384 and 24576, then stops after the third write. An empty chunk also
				// ends the loop.
				bytesRead = bytesToRead;
				while (data.value != null && data.value.length != 0)
				{						
					outputStream.write(data.value);
										
					if (bytesRead >= maxBytes)
					{
						break;
					}
					
					sasStream.Read(bytesToRead, data);
					bytesRead += bytesToRead;
				} 											
			} 
		}
		catch (Exception ex)
		{
			// The exception is logged at debug level and rethrown, so callers decide whether a
			// failed read counts as an error.
			_logger.debug("Unable to open a file", ex);
			throw ex;
		}
		finally 			
		{
			if (null != sasStream)
			{
				sasStream.Close();
			}					
			if (null != fileref)
			{
				// Must deassign to unlock file
				fileService.DeassignFileref(assignedNameHldr.value);
			}
		}
	}
	
	@Override
	public List<String> listFilesInDirectory(RestSession session)
			throws Exception 
	{
		StringHolder listedPath = new StringHolder();
		StringSeqHolder names = new StringSeqHolder();
		StringSeqHolder typenames = new StringSeqHolder();
		TypeCategorySeqHolder typeCategories = new TypeCategorySeqHolder();
		LongSeqHolder sizes = new LongSeqHolder();
		DateTimeSeqHolder modtimes = new DateTimeSeqHolder();
		StringSeqHolder engines = new StringSeqHolder();
		try
		{					
			String directory = session.getStudioDataDirectory() + "/state/";
			IFileService fileService = session.connect().FileService();			
			// Only the first field of the listing is requested, and only the names holder is
			// returned.
			boolean [] fieldInclusionMask = new boolean[] {true, false, false, false, false, false};
			fileService.ListFiles(directory,
					ListFilesMode.ListFilesModePath,
					fieldInclusionMask,
					listedPath,
					names,
					typenames,
					typeCategories,
					sizes,
					modtimes,
					engines);
		}
		catch (Exception ex)
		{
			// A failed listing is only logged, so the method returns null instead of throwing when
			// no names were filled in.
			_logger.debug("Unable to get list of file names in directory ", ex);			
		}
		return names.value != null ? Arrays.asList(names.value) : null;
	}	

}
