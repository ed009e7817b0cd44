/*
 * Serves a SAS session's user preferences over HTTP. The preferences are files in the
 * "preferences" folder under the session's studio data directory. Each method looks up the
 * RestSession by the trimmed UUID and validates the request's session cookie. It then reads, lists
 * or deletes files through the session connection's file service, except for writing, which the
 * session itself handles. Errors from lookup, validation or I/O become a 404 response with an
 * encoded "Exception" header instead of being thrown. Reads assign a DISK fileref for each key and
 * release the stream and fileref in a finally block.
 */
package com.ralnoro.ep.sascoder.service.preferences;

import com.ralnoro.ep.sascoder.rest.representations.RestSession;
import com.ralnoro.ep.sascoder.service.contentworkspace.ContentWorkspaceProvider;
import com.ralnoro.ep.sascoder.session.SessionManager;
import com.ralnoro.ep.sascoder.utilities.SASUtils;
import com.ralnoro.ep.sascoder.webdms.service.sas.SasWorkspaceService;
import com.ralnoro.iom.SAS.IBinaryStream;
import com.ralnoro.iom.SAS.IFileInfo_1_1;
import com.ralnoro.iom.SAS.IFileInfo_1_1Helper;
import com.ralnoro.iom.SAS.IFileService;
import com.ralnoro.iom.SAS.IFileServicePackage.ListFilesMode;
import com.ralnoro.iom.SAS.IFileServicePackage.TypeCategorySeqHolder;
import com.ralnoro.iom.SAS.IFileref;
import com.ralnoro.iom.SAS.StreamOpenMode;
import com.ralnoro.iom.SASIOMDefs.DateTimeSeqHolder;
import com.ralnoro.iom.SASIOMDefs.LongSeqHolder;
import com.ralnoro.iom.SASIOMDefs.OctetSeqHolder;
import com.ralnoro.iom.SASIOMDefs.StringSeqHolder;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.codehaus.jackson.map.ObjectMapper;
import org.omg.CORBA.StringHolder;
import org.springframework.web.bind.annotation.PathVariable;

public class PreferencesProviderIntegrated implements PreferencesProvider {
	/** Logger for this class. */
	Logger logger = Logger.getLogger(this.getClass());

	/** Content workspace provider. */
	private ContentWorkspaceProvider contentProvider;

	/** Internal workspace provider. */
	private SasWorkspaceService sasWorkspaceService;

	/** JSON mediatype */
	public static final String MEDIATYPE_JSON = "application/json";

	/**
	 * Check that a preference key names a file directly inside the preferences folder.
	 */
	private static boolean isPreferenceName(String name) {
		// Accepts a name only if it is non-null, has no forward or back slash and is not exactly
		// ".."; for example "theme.key" passes, while "a/b", "..\\x" and ".." fail.
		return name != null && name.indexOf('/') < 0 && name.indexOf('\\') < 0 && !name.equals("..");
	}


	@Override
	public void setPreferences(@PathVariable("session") String uuid, HttpServletRequest nativeRequest,
			HttpServletResponse response) throws Exception {

		try {
			// Retrieve the sessions based on current uuid
			RestSession s = SessionManager.getSessionManager().getSession(uuid.trim());

			// If session does not exist, throw an exception
			if (s == null) {
				throw new Exception("Invalid session.");
			}
			
			// Validate the request's session cookie
			s.validateCookie(nativeRequest);
												
			// The session receives the raw request and response and does all parsing and writing
			// itself.
			s.setPreferences(uuid, nativeRequest,  response);
			
		} catch (Exception e) {
			// All failures, including an invalid session or cookie, are reported as 404 with the
			// encoded exception in a header.
			e.printStackTrace();
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setStatus(HttpServletResponse.SC_NOT_FOUND);
		}
	}

	
	@Override
	public void getPreferences(@PathVariable("session") String uuid, HttpServletRequest nativeRequest,
			HttpServletResponse response) throws Exception {

		try {
			// Retrieve the sessions based on current uuid
			RestSession s = SessionManager.getSessionManager().getSession(uuid.trim());

			// If session does not exist, throw an exception
			if (s == null) {
				throw new Exception("Invalid session.");
			}
			
			// Validate the request's session cookie
			s.validateCookie(nativeRequest);
			// "key" may hold several comma-separated file names; their contents are read in that
			// order and sent back joined by commas.
			String key = nativeRequest.getParameter("key");
			
			if (key == null) {
				throw new Exception("Preference key is null.");
			}
			
			response.setHeader("Cache-control", "no-cache");
			response.setHeader("Cache-control", "no-store");
			response.setHeader("Pragma", "no-cache");
			response.setHeader("Expires", "0");
			
			// Example: key "a.key,b.key" yields the paths ".../preferences/a.key" and
			// ".../preferences/b.key", with each name used exactly as given.
			String keys[] = key.split(",");
			String directory = s.getStudioDataDirectory() + "/preferences/";
			
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			
			for (int i=0; i<keys.length;i++) {
				
				String path = directory+keys[i];

				// A file service is taken from the session connection again for each key.
				IFileService fileService = s.connect().FileService();
				StringHolder assName = new StringHolder();
				IBinaryStream sasStream = null;
				OctetSeqHolder data = null;
				IFileref fileref=null;
				try {

					// The name is checked inside the inner try, so an invalid key is handled the
					// same as an unreadable file: the whole response becomes "{}".
					if (!isPreferenceName(keys[i])) {
						throw new Exception("Invalid preference key.");
					}

					// The fileref's own name, not the empty name passed here, is used for
					// UseFileref and for the deassign in finally.
					fileref = fileService.AssignFileref("", "DISK", path, "", assName);
					fileService.UseFileref(fileref.FilerefName());

					sasStream = fileref.OpenBinaryStream(StreamOpenMode.StreamOpenModeForReading);
					data = new OctetSeqHolder();

					// Reads 4096-byte chunks until a read returns null or empty data, appending
					// each chunk to the buffer.
					sasStream.Read(4096, data);

					response.setContentType("text/plain;charset=utf-8");

					while (data.value != null && data.value.length != 0) {
						bos.write(data.value);
						sasStream.Read(4096, data);
					}
					
					
					// A comma goes between file bodies but not after the last one, so two keys
					// give "<a>,<b>".
					if (i<(keys.length - 1)) {
						bos.write(",".getBytes());
					}
					
				} catch (Exception e) {
					
					// A failure on any key discards everything buffered so far and answers "{}"
					// with the status left unchanged. The return skips the remaining keys, but
					// finally still closes this key's stream and fileref.
					String empty = "{}";
					
					response.setContentType("text/plain");
					response.getOutputStream().write(empty.getBytes("UTF-8"));
					
					return;

				} finally {
					if (sasStream != null) {
						sasStream.Close();
					}

					if (fileref != null) {
						fileService.DeassignFileref(fileref.FilerefName());
					}
				}
				
			}

			// If every file was empty, nothing was buffered and "{}" is sent instead.
			if (bos.size() > 0) {
				
				response.getOutputStream().write(bos.toByteArray());
				
			} else {

				
				String empty = "{}";
				
				response.setContentType("text/plain");
				response.getOutputStream().write(empty.getBytes("UTF-8"));
				
			}
			
		} catch (Exception e) {

			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setStatus(HttpServletResponse.SC_NOT_FOUND);
		}
		
	}

	@Override
	public Map<String,Map> getPreferencesBatch(@PathVariable("session") String uuid, HttpServletRequest nativeRequest,
			HttpServletResponse response) throws Exception {

		// The map is returned even when the outer try fails, so callers can get an empty or
		// partial map together with a 404 status.
		Map<String,Map> prefs = new HashMap<>();
		
		try {
			// Retrieve the sessions based on current uuid
			RestSession s = SessionManager.getSessionManager().getSession(uuid.trim());

			// If session does not exist, throw an exception
			if (s == null) {
				throw new Exception("Invalid session.");
			}
			
			// Validate the request's session cookie
			s.validateCookie(nativeRequest);
			
			ObjectMapper mapper = new ObjectMapper();
			
			
			Map<String, Object> keys = null;

			// Read payload
			keys = mapper.readValue(nativeRequest.getInputStream(), Map.class);
			// The payload is a JSON object such as {"keys": ["a", "b"]}. Each key gets ".key"
			// appended to form its file name, so "a" reads ".../preferences/a.key".
			List keyList = (List) keys.get("keys");
			
			String directory = s.getStudioDataDirectory() + "/preferences/";

			for (Iterator keyIter = keyList.iterator(); keyIter.hasNext();) {
				
				String key = (String) keyIter.next();
				
				Map prefData = null;
				
				String path = directory+key+".key";

				IFileService fileService = s.connect().FileService();
				StringHolder assName = new StringHolder();
				IBinaryStream sasStream = null;
				OctetSeqHolder data = null;
				IFileref fileref=null;
				try {

					if (!isPreferenceName(key)) {
						throw new Exception("Invalid preference key.");
					}

					fileref = fileService.AssignFileref("", "DISK", path, "", assName);
					fileService.UseFileref(fileref.FilerefName());

					sasStream = fileref.OpenBinaryStream(StreamOpenMode.StreamOpenModeForReading);
					data = new OctetSeqHolder();

					// The file size reported by the fileref's file info is cast to int and used as
					// the length of a single read, so each file is read in one call.
					IFileInfo_1_1 fileInfo = IFileInfo_1_1Helper.narrow(fileref);
					
					
					int fileSize = (int) fileInfo.Filesize();
					
					sasStream.Read(fileSize, data);

					// Each file must hold a JSON object. It is stored under the key without the
					// ".key" suffix, and a file that fails to parse is left out of the map.
					prefData = mapper.readValue(data.value, 0, data.value.length, Map.class);
					
					
					
					prefs.put(key,  prefData);
					
				} catch(Exception e) {
					// Unreadable preferences are skipped
				} finally {
					if (sasStream != null) {
						sasStream.Close();
					}

					if (fileref != null) {
						fileService.DeassignFileref(fileref.FilerefName());
					}
					
				}
				
			}



		} catch (Exception e) {

			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setStatus(HttpServletResponse.SC_NOT_FOUND);
		}
		
		return prefs;
	}

	
	@Override
	public void deletePreference(@PathVariable("session") String uuid, HttpServletRequest nativeRequest,
			HttpServletResponse response) throws Exception {

		try {
			// Retrieve the sessions based on current uuid
			RestSession s = SessionManager.getSessionManager().getSession(uuid.trim());

			// If session does not exist, throw an exception
			if (s == null) {
				throw new Exception("Invalid session.");
			}
			
			// Validate the request's session cookie
			s.validateCookie(nativeRequest);
			
			String key = nativeRequest.getParameter("key");
			if (key == null) {
				throw new Exception("Preference key is null.");
			}
			
			// The name is validated before any path is built from it.
			if (!isPreferenceName(key)) {
				throw new Exception("Invalid preference key.");
			}
			
			String path = s.getStudioDataDirectory() + "/preferences/" + key;
			IFileService fileService = s.connect().FileService();
			
			// Any error from DeleteFile is swallowed, so the response keeps its default status
			// even if nothing was deleted.
			try {
				fileService.DeleteFile(path);
				
			} catch (Exception ignore) {
				
				
			}

			

		} catch (Exception e) {

			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setStatus(HttpServletResponse.SC_NOT_FOUND);
		}
		

	}

	
	@Override
	public void resetPreferences(@PathVariable("session") String uuid, HttpServletRequest nativeRequest,
			HttpServletResponse response) throws Exception {

		
		try {
			// Retrieve the sessions based on current uuid
			RestSession s = SessionManager.getSessionManager().getSession(uuid.trim());

			// If session does not exist, throw an exception
			if (s == null) {
				throw new Exception("Invalid session.");
			}
			
			// Validate the request's session cookie
			s.validateCookie(nativeRequest);
			// Here the key is only compared against names listed in the folder; it is never used
			// to build a path.
			String key = nativeRequest.getParameter("key");

			String path = s.getStudioDataDirectory() + "/preferences";
			IFileService fileService = s.connect().FileService();
			
			
			// List the files in the /preferences root directory
			
			    ListFilesMode childrenfileMode = ListFilesMode.ListFilesModePath;

			    // These holders receive the outputs of ListFiles; only childrenNames is read
			    // afterwards.
			    boolean[] childrenFieldInclusionMask = new boolean[] {};

			    StringHolder childrenListedPath= new StringHolder();

			    StringSeqHolder childrenNames= new StringSeqHolder();

			    StringSeqHolder childrenTypeNames= new StringSeqHolder();

			    TypeCategorySeqHolder childrenTypeCategories= new TypeCategorySeqHolder();

			    LongSeqHolder childrenSizes= new LongSeqHolder();

			    DateTimeSeqHolder childrenModtimes= new DateTimeSeqHolder();

			    StringSeqHolder childrenEngines= new StringSeqHolder();

			    // Lists the preferences folder; the loop below joins each returned name to path to
			    // form the file to delete.
			    fileService.ListFiles(path, childrenfileMode, 

			        childrenFieldInclusionMask, 

			        childrenListedPath, 

			        childrenNames, 

			        childrenTypeNames, 

			        childrenTypeCategories, 

			        childrenSizes, 

			        childrenModtimes, 

			        childrenEngines); 
			    
			    // Delete the file matching the key, or every file for "resetALL.key".
			    for (int i = 0; i < childrenNames.value.length; ++i) {
			    	String childFile = path + "/"
							+ childrenNames.value[i];

					try {
						// Example: key "theme.key" deletes only preferences/theme.key, while
						// "resetALL.key" deletes every listed entry.
						if(key.equals(childrenNames.value[i]) || (key.equals("resetALL.key"))){
							
							fileService.DeleteFile(childFile);
						
						}
					} catch (Exception ie) {
						// A failed delete is printed, and the loop goes on to the next entry.
						ie.printStackTrace();
					}
			    }
			} catch (Exception e) {
	
				// Session, cookie and listing errors end here as a 404 with the encoded exception.
				response.setHeader("Exception", SASUtils.encodeException(e));
				response.setStatus(HttpServletResponse.SC_NOT_FOUND);
			
		}
		
		

	}
}
