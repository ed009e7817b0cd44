/*
 * Reads, deletes and resets per-user preference files kept under the preferences folder of a
 * session's studio data directory, using the SAS file service that session.connect() exposes. Each
 * method first looks up the RestSession by the trimmed uuid and calls validateSomething on the
 * request, and only then touches files. Any failure at that level is reported through an Exception
 * header holding the encoded exception and status 404. Reads assign a temporary fileref to the
 * file and stream it, and a finally block closes the stream and deassigns the fileref. Keys that
 * contain a .. path segment are refused by isPreferenceKey before any path is built.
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

	Logger logger = Logger.getLogger(this.getClass());

	private ContentWorkspaceProvider contentProvider;
	private SasWorkspaceService sasWorkspaceService;


	public static final String MEDIATYPE_JSON = "application/json";

	/**
	 * Splits on both forward and back slashes and rejects null or any segment that is exactly ..,
	 * so a/../b and ..\x fail while ..foo and a/b pass; nothing else about the key is checked.
	 */
	private static boolean isPreferenceKey(String key) {
		if (key == null) {
			return false;
		}
		for (String part : key.split("[/\\\\]")) {
			if (part.equals("..")) {
				return false;
			}
		}
		return true;
	}


	/**
	 * Sets User Preferences
	 * @param uuid
	 * @param nativeRequest
	 * @param response
	 * @throws Exception
	 */
	@Override
	public void setPreferences(@PathVariable("session") String uuid, HttpServletRequest nativeRequest,
							   HttpServletResponse response) throws Exception {
		try{
			// Once validated, the whole request is handed to the session; any failure, including a
			// missing session, becomes status 404.
			RestSession session = SessionManager.getSessionManager().getSession(uuid.trim()); 
			if (session == null) throw new Exception("Invalid session.");
			session.validateSomething(nativeRequest);
			session.setPreferences(uuid, nativeRequest, response);
		}catch(Exception e){
			e.printStackTrace();
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setStatus(HttpServletResponse.SC_NOT_FOUND);
		}
	}

	/**
	 * Get User Preference, Returns a comma delimited file holding preferences.
	 * @param uuid
	 * @param nativeRequest
	 * @param response
	 * @throws Exception
	 */
	@Override
	public void getPreferences(@PathVariable("session") String uuid, HttpServletRequest nativeRequest,
							   HttpServletResponse response) throws Exception {
		try {
			RestSession session = SessionManager.getSessionManager().getSession(uuid.trim()); 
			if (session == null) throw new Exception("Invalid session.");
			session.validateSomething(nativeRequest);

			String key = nativeRequest.getParameter("key");
			if(key == null) { throw new Exception("Preference key is null."); }

			response.setHeader("Cache-control", "no-cache");
			response.setHeader("Cache-control", "no-store");
			response.setHeader("Pragma", "no-cache");
			response.setHeader("Expires", "0");

			// The key parameter may name several files separated by commas, each used as a file
			// name as given with no .key suffix; their contents are joined in order with a comma
			// between, so keys a,b yield the bytes of a, a comma, then the bytes of b.
			String[] keys = key.split(",");
			String directory = session.getStudioDataDirectory()  + "/preferences/";

			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			for (int i = 0; i < keys.length; i++)
			{
				if (!isPreferenceKey(keys[i])) { throw new Exception("Invalid preference key."); }
				String path = directory + keys[i];
				IFileService fileService = session.connect().FileService();
				org.omg.CORBA.StringHolder assName = new org.omg.CORBA.StringHolder();
				IBinaryStream sasStream = null;
				OctetSeqHolder data = null;
				IFileref fileref = null;
				try {
					// assign a fileref to the preference file
					fileref = fileService.AssignFileref("", "DISK", path, "", assName);
					// use the file
					fileService.UseFileref(fileref.FilerefName());
					// open the file into an IBinaryStream
					sasStream = fileref.OpenBinaryStream(StreamOpenMode.StreamOpenModeForReading);
					// The file is read in 4096-byte chunks until Read returns a null or empty
					// buffer; everything is held in bos and written only after all keys have been
					// read.
					data = new OctetSeqHolder();
					sasStream.Read(4096, data);
					response.setContentType("text/plain;charset=utf-8");
					while (null != data.value && data.value.length != 0) {
						bos.write(data.value);

						sasStream.Read(4096, data);
					}
					//separate Key preferences with a comma if more then one is being returned
					if(i < keys.length-1){
						bos.write(",".getBytes());
					}
				} catch (Exception ignore) {
					// If any key cannot be opened or read, the response becomes just {} and the
					// method returns at once, dropping what was buffered for earlier keys; the
					// finally block still closes the stream and deassigns the fileref.
					String empty = "{}";
					response.setContentType("text/plain");
					response.getOutputStream().write(empty.getBytes("UTF-8"));
					return;
				} finally {
					// The null checks cover a failure at AssignFileref or OpenBinaryStream, where
					// there is no stream or fileref to release.
					if (sasStream != null) {
						sasStream.Close();
					}
					if (fileref != null) {
						fileService.DeassignFileref(fileref.FilerefName());
					}
				}
			}
			//return Batch preferences
			if(bos.size() > 0){
				// When nothing was buffered, as when every file was empty, the caller gets {}
				// rather than an empty body.
				response.getOutputStream().write(bos.toByteArray());
			}else{
				String empty = "{}";
				response.setContentType("text/plain");
				response.getOutputStream().write(empty.getBytes("UTF-8"));
			}
		} catch (final Exception e) {
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setStatus(HttpServletResponse.SC_NOT_FOUND);
		}
	}

	/**
	 * Get User Preferences for a list of keys, Returns a map of key to preference data.
	 * @param uuid
	 * @param nativeRequest
	 * @param response
	 * @throws Exception
	 */
	@SuppressWarnings("rawtypes")
	@Override
	public Map<String,Map> getPreferencesBatch(@PathVariable("session") String uuid, HttpServletRequest nativeRequest,
											   HttpServletResponse response) throws Exception {

		Map<String,Map> prefs = new HashMap<String,Map>();
		try {

			RestSession session = SessionManager.getSessionManager().getSession(uuid.trim()); 
			if (session == null) throw new Exception("Invalid session.");
			session.validateSomething(nativeRequest);
			ObjectMapper mapper = new ObjectMapper();
			Map<String,Object> keys = null;
			// The body must be a JSON object with a keys array, for example
			// {"keys":["editor","layout"]}; if keys is absent, keyList is null and the iterator
			// call throws, which the outer catch turns into 404 with an empty map.
			keys = mapper.readValue(nativeRequest.getInputStream(),Map.class);
			List<String> keyList = (List<String>) keys.get("keys");
			String directory = session.getStudioDataDirectory()  + "/preferences/";
			Iterator<String> keyIter = keyList.iterator();
			while(keyIter.hasNext()){
				String key = keyIter.next();
				// Keys rejected by isPreferenceKey are skipped without error, and each accepted
				// key gets .key appended, so editor is read from preferences/editor.key.
				if (!isPreferenceKey(key)) { continue; }
				String path = directory + key + ".key";
				IFileService fileService = session.connect().FileService();
				org.omg.CORBA.StringHolder assName = new org.omg.CORBA.StringHolder();
				IBinaryStream sasStream = null;
				OctetSeqHolder data = null;
				IFileref fileref = null;
				try {
					// assign a fileref to the preference file
					fileref = fileService.AssignFileref("", "DISK", path, "", assName);
					// use the file
					fileService.UseFileref(fileref.FilerefName());
					// open the file into an IBinaryStream
					sasStream = fileref.OpenBinaryStream(StreamOpenMode.StreamOpenModeForReading);
					data = new OctetSeqHolder();
					IFileInfo_1_1 fileInfo = IFileInfo_1_1Helper.narrow(fileref);
					// The whole file is requested in one Read of the size the file service
					// reports, rather than in chunks.
					int fileSize = (int)fileInfo.Filesize();
					sasStream.Read(fileSize, data);
					// The bytes are parsed as a JSON object; a missing, unreadable or non-JSON
					// file makes this block throw into the empty catch, so the returned map holds
					// only the keys that loaded.
					Map prefData = mapper.readValue(data.value, 0, data.value.length, Map.class);
					prefs.put(key, prefData);
				} catch (Exception ignore) {} finally {
					if (sasStream != null) {
						sasStream.Close();
					}
					if (fileref != null) {
						fileService.DeassignFileref(fileref.FilerefName());
					}
				}
			}
		} catch (final Exception e) {
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setStatus(HttpServletResponse.SC_NOT_FOUND);
		}
		// The map is returned even after an outer failure, holding whatever loaded before the
		// error alongside the 404 status.
		return prefs;
	}

	/**
	 * Deletes a preference from the preferences directory.
	 * @param uuid
	 * @param nativeRequest
	 * @param response
	 * @throws Exception
	 */
	@Override
	public void deletePreference(@PathVariable("session") String uuid, HttpServletRequest nativeRequest,
			HttpServletResponse response) throws Exception {
		try {
			RestSession session = SessionManager.getSessionManager().getSession(uuid.trim()); 
			if (session == null) throw new Exception("Invalid session.");
			session.validateSomething(nativeRequest);

			String key = nativeRequest.getParameter("key");
			if(key == null) { throw new Exception("Preference key is null."); }

			// Here the key is used as the file name unchanged, with no .key suffix.
			if (!isPreferenceKey(key)) { throw new Exception("Invalid preference key."); }

			String path = session.getStudioDataDirectory()  + "/preferences/" + key;
			IFileService fileService = session.connect().FileService();
			// Deletion failures are swallowed, so deleting a missing preference still returns
			// normally with no error header.
			try{
				//delete the preference
				fileService.DeleteFile(path);
			}catch(Exception ie){
				// a missing preference is not an error
			}
		} catch (final Exception e) {
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setStatus(HttpServletResponse.SC_NOT_FOUND);
		}
	}

	/**
	 * Resets the preference named by key, or all the preferences for "resetALL.key".
	 * @param uuid
	 * @param nativeRequest
	 * @param response
	 * @throws Exception
	 */
	@Override
	public void resetPreferences(@PathVariable("session") String uuid, HttpServletRequest nativeRequest,
			HttpServletResponse response) throws Exception {
		try {
			RestSession session = SessionManager.getSessionManager().getSession(uuid.trim()); 
			if (session == null) throw new Exception("Invalid session.");
			session.validateSomething(nativeRequest);

			String key = nativeRequest.getParameter("key");

			String path = session.getStudioDataDirectory()  + "/preferences";
			IFileService fileService = session.connect().FileService();


			// ListFiles fills these holders for the preferences folder; only the names are used
			// below.
			ListFilesMode childrenfileMode = ListFilesMode.ListFilesModePath;
			boolean[] childrenFieldInclusionMask = new boolean[0];						
			StringHolder childrenListedPath = new StringHolder();
			StringSeqHolder childrenNames = new StringSeqHolder();
			StringSeqHolder childrenTypeNames = new StringSeqHolder();
			TypeCategorySeqHolder childrenTypeCategories = new TypeCategorySeqHolder();						
			LongSeqHolder childrenSizes = new LongSeqHolder();
			DateTimeSeqHolder childrenModtimes = new DateTimeSeqHolder();
			StringSeqHolder childrenEngines = new StringSeqHolder();

			fileService.ListFiles(path, childrenfileMode, childrenFieldInclusionMask, childrenListedPath, childrenNames, 
					childrenTypeNames, childrenTypeCategories, childrenSizes, childrenModtimes, childrenEngines);


			// Each listed entry is deleted when its name equals key exactly, or every entry when
			// key is resetALL.key; a failure on one file is printed and the loop moves on. With no
			// key parameter, key is null, so each comparison throws inside the per-file try and
			// nothing is deleted, with no error status set.
			for (int i = 0; i < childrenNames.value.length; i++) {
				String childFile = path + "/" + childrenNames.value[i];
				try{
					//delete the preference
					if(key.equals(childrenNames.value[i]) || key.equals("resetALL.key")){ fileService.DeleteFile(childFile); }
				}catch(Exception ie){
					ie.printStackTrace();
				}
			}
		} catch (final Exception e) {
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setStatus(HttpServletResponse.SC_NOT_FOUND);
		}
	}

}
