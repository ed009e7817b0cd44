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

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.json.JSONObject;
import org.omg.CORBA.StringHolder;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Profile;
import org.springframework.core.env.Environment;
import org.springframework.stereotype.Service;

/**
 * Active only under the "lite" profile; preferences are stored as files in the session's state
 * directory on the SAS server.
 */
@Service("studioAppDataProvider")
@Profile("lite")
public class StudioAppDataProviderLite implements StudioAppDataProvider {

	private static final Logger _logger = LogManager
			.getLogger(StudioAppDataProviderLite.class);

	/**
	 * Plain HashMap read and written only while synchronized on itself, so all threads share one
	 * lock object per key; entries are never removed.
	 */
	private HashMap<String, Object> fileLockHash = new HashMap<String, Object>();

	/**
	 * 0x2000 = 8192 bytes, the chunk size for reads and writes to the server.
	 */
	private static final int BufferSize = 0x2000;

	@Autowired
	private Environment _environment;

	public StudioAppDataProviderLite() {
		super();
	}

	@Override
	public void setStudioAppData(String uuid,
			HttpServletRequest nativeRequest,
			HttpServletResponse response) throws Exception {

		try {
			RestSession session = SessionManager.getSessionManager().getSession(
					uuid.trim());
			if (session == null) {
				throw new Exception("Invalid session.");
			}
			setStudioAppData2(session, nativeRequest, response);
		} catch (Exception e) {
			// Errors here are logged at debug level and reported with an Exception header and status.
			_logger.debug("Unable to set studio app data 2", e);
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setStatus(404);
		}
	}

	private void setStudioAppData2(RestSession session,
			HttpServletRequest nativeRequest,
			HttpServletResponse response) throws Exception {
		String key = nativeRequest.getParameter("key");
		if (key == null) {
			throw new Exception("Preference key is null.");
		}
		try {
			String path = statePath(session, key);
			// make sure only one thread is writing one preference at a
			// time
			Object lock;
			synchronized (fileLockHash) {
				lock = fileLockHash.get(key);
				if (lock == null) {
					lock = new Object();
					fileLockHash.put(key, lock);
				}
			}
			synchronized (lock) {

				String payload = FileUtilities.getStreamString(
						nativeRequest.getInputStream(), "UTF-8");
				// This one key is stored as Java properties lines, not JSON, because the batch
				// reader loads it with Properties. Its entry order comes from a hashtable, not the
				// JSON order.
				if (key.equalsIgnoreCase("sasstudio."
						+ "optionPreferencesSASPPAccordion" + ".key")) {
					Properties accordionStateProps = new Properties();
					JSONObject jsonObj = new JSONObject(payload);
					Iterator it = jsonObj.keys();
					while (it.hasNext()) {
						String jsonKey = (String) it.next();
						accordionStateProps.setProperty(jsonKey,
								jsonObj.optString(jsonKey));
					}
					Enumeration keys = accordionStateProps.keys();
					StringBuffer sb = new StringBuffer("");
					while (keys != null && keys.hasMoreElements()) {
						String key1 = (String) keys.nextElement();
						String value = accordionStateProps.getProperty(key1);
						sb.append(key1);
						sb.append("=");
						sb.append(value);
						sb.append(System.getProperty("line.separator"));
					}
					// getBytes() uses the platform charset here, while the file is then re-encoded
					// as UTF-8; non-ASCII values may change on non-UTF-8 platforms.
					InputStream contents = new ByteArrayInputStream(sb
							.toString().getBytes());
					copyStreamToFile(session, contents, path, "UTF-8");
				} else {
					InputStream contents = new ByteArrayInputStream(
							payload.getBytes("UTF-8"));
					copyStreamToFile(session, contents, path, "UTF-8");
				}
			}
		} catch (Exception e) {
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setStatus(404);
		}
	}

	@Override
	public void getStudioAppData(String uuid,
			HttpServletRequest nativeRequest,
			HttpServletResponse response) throws Exception {

		try {
			RestSession session = SessionManager.getSessionManager().getSession(
					uuid.trim());
			if (session == null) {
				throw new Exception("Invalid session.");
			}
			String key = nativeRequest.getParameter("key");
			if (key == null) {
				throw new Exception("Preference key is null.");
			}
			// Tell client it should not cache data
			response.setHeader("Cache-control", "no-cache");
			// setHeader replaces the previous Cache-control value, so only "no-store" is sent.
			response.setHeader("Cache-control", "no-store");
			response.setHeader("Pragma", "no-cache");
			response.setHeader("Expires", "0");
			// A comma-separated key list returns the files joined by commas, e.g. "a,b" gives
			// contentA,contentB. The caller adds any surrounding brackets.
			String[] keys = key.split(",");
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			for (int i = 0; i < keys.length; i++) {
				try {
					String path = statePath(session, keys[i]);
					int sizeBefore = bos.size();
					copyFileToStream(session, path, bos);
					if (keys.length > 1 && bos.size() == sizeBefore) {
						bos.write("{}".getBytes("UTF-8"));
					}
					if (i < keys.length - 1) {
						bos.write(",".getBytes());
					}
				} catch (Exception e) {
					// error, return empty json
					String empty = "{}";
					response.setContentType("text/plain");
					response.getOutputStream().write(empty.getBytes("UTF-8"));
					return;
				}
			}
			if (bos.size() > 0) {
				response.getOutputStream().write(bos.toByteArray());
			} else {
				String empty = "{}";
				response.setContentType("text/plain");
				response.getOutputStream().write(empty.getBytes("UTF-8"));
			}
		} catch (Exception e) {
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setStatus(404);
		}

	}

	@Override
	public Map getStudioAppDataBatch(RestSession session,
			HttpServletRequest nativeRequest,
			HttpServletResponse response) throws Exception {

		Map<String, Map> prefs = new HashMap<String, Map>();
		try {
			ObjectMapper mapper = new ObjectMapper();
			Map<String, Object> keys = null;
			keys = mapper.readValue(nativeRequest.getInputStream(),
					Map.class);
			List keyList = (List) keys.get("keys");
			Iterator keyIter = keyList.iterator();
			while (keyIter.hasNext()) {
				try {
					String key = (String) keyIter.next();
					 
					// Keys are normalized to end in ".key" so callers may pass the bare name.
					if (false== key.endsWith(".key")) {
						key = key + ".key";
					}
					String path = statePath(session, key);
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					copyFileToStream(session, path, bos);
					// the accordion state is stored as properties, not JSON
					if (key.equalsIgnoreCase("sasstudio.optionPreferences"
							+ "SASPPAccordion" + "." + "key")) {
						ByteArrayInputStream bis = new ByteArrayInputStream(
								bos.toByteArray());
						Properties props = new Properties();
						props.load(bis);
						prefs.put(key, props);
					} else {
						byte[] data = bos.toByteArray();
						// Empty or missing files are omitted instead of being parsed as JSON.
						if (data.length > 0) {
							Map prefData = mapper.readValue(data, 0,
									data.length, Map.class);
							prefs.put(key, prefData);
						}
					}
				} catch (Exception e) {
					// If we can't find a preference, we don't return it
					// in the map
				}
			}
			try {
				Map<String, Object> info = new HashMap<String, Object>();
				// The "info" entry shares the map with preference keys, so a preference named
				// "info" would be overwritten.
				String userDirectory = session.getStudioDataDirectory();
				info.put("userDirectory", userDirectory);
				prefs.put("info", info);
			} catch (Exception e) {
				// ok to fail getting this info
			}
		} catch (Exception e) {
			// Status 404 is set, but whatever preferences were gathered are still returned.
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setStatus(404);
		}

		return prefs;
	}

	@Override
	public void deleteStudioAppData(RestSession session, String key)
			throws Exception {
		String path = statePath(session, key);
		IFileService fileService = session.connect().FileService();
		try {
			// A failed delete, such as a missing file, is ignored.
			fileService.DeleteFile(path);
		} catch (Exception e) {
			// do nothing
		}

	}

	@Override
	public void resetStudioAppData(RestSession session,
			HttpServletRequest nativeRequest,
			HttpServletResponse response) throws Exception {
		try {
			String key = nativeRequest.getParameter("key");
			// Computes a path but neither deletes nor writes anything; no state is reset.
			String s = session.getStudioDataDirectory() + "/" + "state";
		} catch (Exception e) {
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setStatus(404);
		}
	}

	@Override
	public void setStudioAppData(RestSession session, String key,
			String value) throws Exception {

		if (key == null) {
			throw new Exception("Preference key is null.");
		}
		String path = statePath(session, key);
		// make sure only one thread is writing one preference at a
		// time
		Object lock;
		synchronized (fileLockHash) {
			lock = fileLockHash.get(key);
			if (lock == null) {
				lock = new Object();
				fileLockHash.put(key, lock);
			}
		}
		synchronized (lock) {
			// A null value throws NullPointerException here.
			InputStream is = new ByteArrayInputStream(value.getBytes("UTF-8"));
			copyStreamToFile(session, is, path, "UTF-8");
		}
	}

	@Override
	public String getStudioAppData(RestSession session, String key) {
		// Every failure, including a bad key, gives "" rather than an exception.
		String rc = "";
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			String path = statePath(session, key);
			copyFileToStream(session, path, bos);
			if (bos.size() > 0) {
				rc = bos.toString("UTF-8");
			}
		} catch (Exception e) {
			// return empty string
		}
		return rc;
	}

	/**
	 * Copy a file to the SAS server.
	 *
	 * @param session
	 *            the session whose SAS Workspace Server receives the file.
	 * @param inputStream
	 *            contains the input to copy to the server.
	 * @param serverPath
	 *            the path to the file on the server.
	 * @param encoding
	 *            the encoding used to re-encode the input, or null.
	 */
	public void copyStreamToFile(RestSession session,
			InputStream inputStream, String serverPath, String encoding)
			throws Exception {
		IFileService fileService = session.connect().FileService();
		IFileref fileref = null;
		StringHolder assignedNameHldr = new StringHolder();
		IBinaryStream sasStream = null;
		InputStream bytesStream = inputStream;

		try {
			// A blank name asks the server to choose the fileref name, returned in
			// assignedNameHldr and used for deassignment.
			fileref = fileService.AssignFileref("        ", "DISK",
					serverPath, "", assignedNameHldr);
			fileService.UseFileref(fileref.FilerefName());
			sasStream = fileref
					.OpenBinaryStream(StreamOpenMode.StreamOpenModeForWriting);

			if (encoding != null) {
				// re-encode the input in the requested encoding
				String contents = convert(inputStream, encoding);
				if (contents != null && contents.length() > 0) {
					bytesStream = new ByteArrayInputStream(contents.getBytes(encoding));
				}
			}

			byte[] readBuffer = new byte[StudioAppDataProviderLite.BufferSize];
			int bytesRead = bytesStream.read(readBuffer);
			while (-1 != bytesRead) {
				byte[] writeBuffer = readBuffer;
				// adjust the buffer size if necessary
				if (bytesRead != StudioAppDataProviderLite.BufferSize) {
					writeBuffer = new byte[bytesRead];
					System.arraycopy(readBuffer, 0, writeBuffer, 0, bytesRead);
				}
				sasStream.Write(writeBuffer);
				// read the next set of bytes
				bytesRead = bytesStream.read(readBuffer);
			}
		} finally {
			if (null != sasStream) {
				sasStream.Close();
			}
			// Deassigns even after a write failure, so filerefs do not build up in the server
			// session.
			if (null != fileref) {
				fileService.DeassignFileref(assignedNameHldr.value);
			}
		}

	}

	private static String statePath(RestSession session, String key)
			throws Exception {
		// Rejects path separators and "." or "..", so a key cannot leave the state directory; a
		// null key passes and yields a path ending in "null".
		if (key != null && (key.indexOf('/') >= 0 || key.indexOf('\\') >= 0
				|| key.equals("..") || key.equals("."))) {
			throw new Exception("Invalid preference key.");
		}
		return session.getStudioDataDirectory() + "/" + "state" + "/" + key;
	}

	public String convert(InputStream in, String encoding) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] readBuffer = new byte[StudioAppDataProviderLite.BufferSize];
		int rd;
		// Reads until end of stream; a 0-byte read is appended as nothing and the loop continues.
		while (( rd = in.read(readBuffer, 0, StudioAppDataProviderLite.BufferSize ) ) >= 0) {
			out.write(readBuffer, 0, rd);
		}
		return new String(out.toByteArray(), encoding);
	}

	/**
	 * Copy a file from the SAS server to a Java OutputStream.
	 * @param session
	 *            the session whose SAS Workspace Server holds the file.
	 * @param serverPath
	 *            the path to the file on the server.
	 * @param outputStream
	 *            receives the output of the file from the server.
	 * @throws Exception
	 */
	public void copyFileToStream(RestSession session, String serverPath, OutputStream outputStream) throws Exception{
		// -1 means the whole file.
		copyFileToStream(session, serverPath, outputStream, -1);
	}


	/**
	 * Copy a file from the SAS server to a Java OutputStream.
	 * @param session
	 *            the session whose SAS Workspace Server holds the file.
	 * @param serverPath
	 *            the path to the file on the server.
	 * @param outputStream
	 *            receives the output of the file from the server.
	 * @param maxBytes
	 *            read this many bytes only and then stop.
	 * @throws Exception
	 */
	public void copyFileToStream(RestSession session, String serverPath, OutputStream outputStream, int maxBytes) throws Exception{
		IFileService fileService = session.connect().FileService();
		IFileref fileref = null;
		StringHolder assignedNameHldr = new StringHolder();
		IBinaryStream sasStream = null;
		int bytesRead = 0;

		try {
			String os = session.getSasOS();
			// The SHARE option is not passed on z/OS; every other OS opens the file shared.
			if(os.toUpperCase().indexOf("Z/OS") > -1){
				fileref = fileService.AssignFileref("        ", "DISK",
						serverPath, "", assignedNameHldr);

			}else{
				fileref = fileService.AssignFileref("        ", "DISK",
						serverPath, "SHARE", assignedNameHldr);
			}

			IFileInfo fileInfo = IFileInfoHelper.narrow(fileref);
			// Status 6 returns without writing anything, which callers treat as an empty file.
			if (6 == fileInfo.StatusValue()) {
				return;
			}
			sasStream = fileref
					.OpenBinaryStream(StreamOpenMode.StreamOpenModeForReading);
			Double dFileSize = fileInfo.Filesize();
			Double dMaxInt = (double) Integer.MAX_VALUE;
			// The file size must fit in an int, because maxBytes and the buffer sizes are ints.
			if (dFileSize > dMaxInt) {
				// the holder and write methods both take integer buffer sizes.
				throw new IOException("File too big");
			}
			if ( maxBytes==-1) maxBytes = dFileSize.intValue();
			OctetSeqHolder data = new OctetSeqHolder();

			// read at most one buffer at a time
			int bytesToRead = (maxBytes < StudioAppDataProviderLite.BufferSize) ? maxBytes
					: StudioAppDataProviderLite.BufferSize; 
			sasStream.Read(bytesToRead, data); 
			// Counts the requested bytes, not data.value.length, so a short read is still counted
			// as a full chunk. With maxBytes 10000, chunks of 8192 are read twice, so up to 16384
			// bytes may be written.
			bytesRead = bytesToRead;

			while ((null != data.value) && (0 != data.value.length)) {
				outputStream.write(data.value);

				if ((bytesRead >= maxBytes)) {
					return;
				}

				sasStream.Read(bytesToRead, data);
				bytesRead += bytesToRead;
			}
		} catch(Exception ex){
			_logger.debug("Unable to open a file",ex);
			throw ex;

		} finally {
			if (null != sasStream) {
				sasStream.Close();
			}
			if (null != fileref) {
				fileService.DeassignFileref(assignedNameHldr.value);
			}
		}
	}
	
	/**
	 * List and return the names of files in the session's state directory.
	 * This method does not list sub-directories.
	 * 
	 * @param session
	 *            the session whose SAS Workspace Server holds the directory.
	 */
	@Override
	public List<String> listFilesInDirectory(RestSession session) throws Exception {
		StringHolder listedPath = new StringHolder();
		StringSeqHolder names = new StringSeqHolder();
		StringSeqHolder typenames = new StringSeqHolder();
		TypeCategorySeqHolder typeCategories = new TypeCategorySeqHolder();
		LongSeqHolder sizes = new LongSeqHolder();
		DateTimeSeqHolder modtimes = new DateTimeSeqHolder();
		StringSeqHolder engines = new StringSeqHolder();

		try {
			String directory = session.getStudioDataDirectory() + "/state/";
			IFileService fileService = session.connect().FileService();

			// Only return the names of the files found in the directory
			// do not include last mod date or file size
			boolean[] fieldInclusionMask = { true, false, false, false,
					false, false };
			// On failure names.value stays null, so the method returns null rather than an empty
			// list.
			fileService.ListFiles(directory,
					ListFilesMode.ListFilesModePath, fieldInclusionMask,
					listedPath, names, typenames, typeCategories, sizes,
					modtimes, engines);
		} catch (Exception ex) {
			// When log level set to DEBUG, print exception
			_logger.debug("Unable to get list of file names in directory ", ex);
		}

		// Convert string sequence to list
		return names.value != null ? Arrays.asList(names.value) : null;
	}

}
