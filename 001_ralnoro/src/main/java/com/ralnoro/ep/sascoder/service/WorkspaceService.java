package com.ralnoro.ep.sascoder.service;

import com.ralnoro.ep.sascoder.directory.workspace.iom.IOMWorkspace;
import com.ralnoro.ep.sascoder.rest.representations.File;
import com.ralnoro.ep.sascoder.rest.representations.Folder;
import com.ralnoro.ep.sascoder.rest.representations.Link;
import com.ralnoro.ep.sascoder.rest.representations.RestSession;
import com.ralnoro.ep.sascoder.rest.representations.WorkspaceObject;
import com.ralnoro.ep.sascoder.service.contentworkspace.ContentWorkspaceProviderIntegrated;
import com.ralnoro.ep.sascoder.session.SessionManager;
import com.ralnoro.ep.sascoder.utilities.NLSUtils;
import com.ralnoro.ep.sascoder.utilities.SASUtils;
import com.ralnoro.ep.sascoder.webdms.service.sas.SasWorkspaceService;
import com.ralnoro.iom.SAS.IBinaryStream;
import com.ralnoro.iom.SAS.IFileInfo_1_1;
import com.ralnoro.iom.SAS.IFileInfo_1_1Helper;
import com.ralnoro.iom.SAS.IFileService;
import com.ralnoro.iom.SAS.IFileServicePackage.ListFilesMode;
import com.ralnoro.iom.SAS.IFileServicePackage.TypeCategory;
import com.ralnoro.iom.SAS.IFileServicePackage.TypeCategorySeqHolder;
import com.ralnoro.iom.SAS.IFileref;
import com.ralnoro.iom.SAS.IHostSystem;
import com.ralnoro.iom.SAS.ITextStream;
import com.ralnoro.iom.SAS.IWorkspace;
import com.ralnoro.iom.SAS.StreamOpenMode;
import com.ralnoro.iom.SASIOMDefs.DateTimeSeqHolder;
import com.ralnoro.iom.SASIOMDefs.LongSeqHolder;
import com.ralnoro.iom.SASIOMDefs.StringSeqHolder;
import com.ralnoro.iom.SASIOMDefs.VariableArray2dOfStringHolder;
import com.ralnoro.net.util.DateConverter;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.Vector;

import javax.servlet.http.HttpServletResponse;

import org.omg.CORBA.StringHolder;

/**
 * Maps SAS IOM file service listings and file references to REST Folder and File representations,
 * and writes uploaded content to files on the SAS server.
 */
public class WorkspaceService {
	/**
	 * The three bytes of the UTF-8 byte order mark, written ahead of the content only when addbom
	 * is set and the encoding is exactly "UTF-8".
	 */
	private final static byte Utf8Bom[] = new byte[] { (byte) 0xef, (byte) 0xbb,
			(byte) 0xbf };

	SasWorkspaceService sasWorkspaceService;

	/**
	 * Get all files from a parent directory
	 * 
	 * @param url
	 *            - the request url
	 * @param pathSpecified
	 *            - the path that was requested
	 * @param uuid
	 *            - the SAS session id
	 * @param listedPath
	 *            - actual path for parent directory
	 * @param names
	 *            - the file names
	 * @param typeNames
	 *            - file type names
	 * @param typeCategories
	 *            - types of objects
	 * @param sizes
	 *            - file sizes
	 * @param modtimes
	 *            - modified timestamps
	 * @param engines
	 *            - access engine names
	 * @param getChildren
	 *            - get children for a directory
	 * @return a Vector of representation objects
	 */
	public Vector<WorkspaceObject> getAll(String url, String pathSpecified,
			String uuid, StringHolder listedPath, StringSeqHolder names,
			StringSeqHolder typeNames, TypeCategorySeqHolder typeCategories,
			LongSeqHolder sizes, DateTimeSeqHolder modtimes,
			StringSeqHolder engines, boolean getChildren) {
		try {
			Vector<WorkspaceObject> all = new Vector<WorkspaceObject>();
			// The session is stored in a SessionManager.
			RestSession session = SessionManager.getSessionManager().getSession(
					uuid);
			Folder f = null;
			File fs = null;
			// Loop through the results and load them into Folder and File
			// objects.
			for (int i = 0; i < names.value.length; i++) {
				// adjust the date modified to GMT
				Calendar gmttime = Calendar.getInstance(TimeZone
						.getTimeZone("GMT"));
				DateConverter.corbaToJava(modtimes.value[i], gmttime);
				long d = gmttime.getTimeInMillis();
				// adjust the size
				Integer fileSize = sizes.value[i];
				// get the name
				String strFileName = names.value[i];
				// get the type description
				String typeDescription = typeNames.value[i];
				// get the type category
				TypeCategory typeCat = typeCategories.value[i];
				// The listed path plus the name is the full server path; when it lies under the
				// user directory the prefix and its separator are dropped, so "/home/u/a.sas" with
				// user directory "/home/u" becomes "a.sas".
				String path = listedPath.value + "/" + names.value[i];
				if (path.startsWith(session.getUserDirectory())) {
					path = path.substring(session.getUserDirectory().length() + 1);
				}
				// The self link repeats the request URL up to "/workspace/" and adds the requested
				// path and the entry name, so an empty requested path gives ".../workspace/name".
				String myUrl = getBaseUrl(url, uuid);
				String myUri = "/sasexec/sessions/" + uuid + "/workspace/"
						+ pathSpecified;
				if (pathSpecified.length() > 0) {
					myUrl += pathSpecified + "/" + names.value[i];
				} else
					myUrl += names.value[i];

				// With an empty requested path myUri already ends in "/workspace/", so no second
				// slash is added; otherwise a separator goes between the path and the name.
				if (pathSpecified.length() > 0 || !myUri.endsWith("/"))
					myUri += "/";
				myUri += names.value[i];
				// Category 0 is a folder; it has no size or content type
				if (typeCat.value() == 0) {
					f = new Folder();
					f.setPath(path);
					f.setName(strFileName);
					f.setModifiedDate(d);
					Link link = new Link("self", myUri, "GET", myUrl);
					f.setLink(link);

					if (getChildren) {
						try {
							Vector<WorkspaceObject> children = getObjects(url,
									uuid, path, true, "");
							f.setChildren(children);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					all.add(f);
				} else {
					fs = new File();
					fs.setPath(path);
					fs.setName(strFileName);
					fs.setModifiedDate(d);
					fs.setSize(fileSize.toString());
					fs.setContentType(typeDescription);
					Link link = new Link("self", myUri, "GET", myUrl);
					fs.setLink(link);
					all.add(fs);
				}
			}
			return all;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * generate the url for role=folder
	 * 
	 * @param url
	 * @param uuid
	 * @return
	 */
	public String getBaseUrl(String url, String uuid) {
		// generate the url for role=folder
		int idx = url.indexOf("/" + uuid + "/workspace");
		url = url.substring(0, idx) + "/" + uuid + "/workspace/";
		return url;
	}

	/**
	 * Checks to see if a file in the workspace exists.
	 * 
	 * @param uuid
	 *            - uuid for connection
	 * @param path
	 *            - path and file name
	 * @param isFTP
	 *            - the path is an FTP reference
	 * @return - true if the file exists otherwise it returns false
	 * @throws Exception
	 *             - invokes uncaught exceptions
	 */
	public static boolean fileExists(String uuid, String path, boolean isFTP)
			throws Exception {
		IFileref _fileRef = null;
		int value = -1;
		IWorkspace sasWs = SessionManager.getSessionManager().getSession(uuid)
				.connect();
		IFileService fileService = sasWs.FileService();
		try {
			StringHolder assignName = new StringHolder();
			if (isFTP) {
				_fileRef = FTPReferenceService.createCorbaFileReference(uuid,
						path);

			} else {
				// Eight blanks as the fileref name lets the server pick a name, which comes back
				// in assignName; the fileref is released in the finally block even when
				// StatusValue throws.
				_fileRef = fileService.AssignFileref("        ", "DISK", path,
						"", assignName);
			}
			IFileInfo_1_1 fileInfo = IFileInfo_1_1Helper.narrow(_fileRef);
			value = fileInfo.StatusValue();

		} finally {
			if (_fileRef != null)
				fileService.DeassignFileref(_fileRef.FilerefName());
		}

		// Only a status of 0 counts as existing; any other status value returns false.
		if (value == 0) {
			return true;
		}

		else {
			return false;
		}

	}

	/**
	 * Generate a File representation from a path
	 * 
	 * @param url
	 *            - url
	 * @param uuid
	 *            - session ID
	 * @param path
	 *            - path for a file
	 * @return - a derived Representation for the File
	 * @throws Exception
	 */
	public static File findFile(String url, String uuid, String path)
			throws Exception {
		path = path.replace('\\', '/');
		// get the file from the parent folder
		int idx = path.lastIndexOf("/");

		int fidx;
		String parentPath = "";
		String memberName = "";

		// Without a slash the path may be a partitioned dataset member, "LIB.DATA(MEM)": the
		// parent is the text before the last "(" and the member the text between the parentheses.
		if (idx == -1) {
			// check for member
			int lastParen = path.lastIndexOf('(');
			if (lastParen > -1) {
				parentPath = path.substring(0, lastParen);
				int lastRightParen = path.lastIndexOf(')');
				if (lastRightParen > -1)
					memberName = path.substring(lastParen + 1, lastRightParen);
			} else {
				parentPath = path;
			}
		} else {
			// the path has a single /, so we keep the / in the parent path
			// so we can list the root
			fidx = path.indexOf("/");
			// When the only slash is the leading one, as in "/a.sas", the parent keeps the slash
			// so the root is listed instead of an empty path.
			if (idx == fidx)
				idx++;

			parentPath = path.substring(0, idx);
		}

		// The session is stored in a SessionManager.
		IWorkspace sasWs = SessionManager.getSessionManager().getSession(uuid)
				.connect();
		IFileService fileService = sasWs.FileService();
		RestSession session = SessionManager.getSessionManager().getSession(
				uuid);

		// Setup parameters for the call to ListFiles
		ListFilesMode fileMode = ListFilesMode.ListFilesModePath;
		boolean fieldInclusionMask[] = new boolean[0];

		// Holder classes for ListFiles results
		StringHolder listedPath = new StringHolder();
		StringSeqHolder names = new StringSeqHolder();
		StringSeqHolder typeNames = new StringSeqHolder();
		TypeCategorySeqHolder typeCategories = new TypeCategorySeqHolder();
		LongSeqHolder sizes = new LongSeqHolder();
		DateTimeSeqHolder modtimes = new DateTimeSeqHolder();
		StringSeqHolder engines = new StringSeqHolder();

		// ListFiles to get the attributes
		fileService.ListFiles(parentPath, fileMode, fieldInclusionMask,
				listedPath, names, typeNames, typeCategories, sizes, modtimes,
				engines);

		String myName = path;

		if (memberName.length() > 0) {
			myName = memberName;
		} else {
			// The leading character is dropped only when the path lies under the user directory,
			// so the suffix match below still lines up with the listed path.
			if (path.startsWith(session.getUserDirectory() + "/"))
				myName = path.substring(1);
		}
		for (int i = 0; i < names.value.length; i++) {
			String value = listedPath.value;
			value = value.replaceAll("\\\\", "/");
			String thispath = value + "/" + names.value[i];

			// The first listed entry whose full path ends with the wanted name wins; folders are
			// skipped, and null is returned when only folders match.
			if (thispath.endsWith(myName)) {
				// The name, size, date modified and type are extracted,
				// and a File object is created.
				TypeCategory typeCat = typeCategories.value[i];
				Calendar gmttime = Calendar.getInstance(TimeZone
						.getTimeZone("GMT"));
				DateConverter.corbaToJava(modtimes.value[i], gmttime);
				long d = gmttime.getTimeInMillis();

				if (typeCat.value() != 0) {
					File f = new File();
					f.setPath(path);
					f.setName(names.value[i]);
					f.setModifiedDate(d);
					f.setSize(Integer.toString(sizes.value[i]));
					f.setContentType(typeNames.value[i]);
					// A member was matched by its member name alone, so the link uses the whole
					// path again.
					if (memberName.length() > 0) {
						myName = path;
					}
					Link link = new Link("self", "/sasexec/sessions/" + uuid
							+ "/workspace" + myName, "GET", url);
					f.setLink(link);
					return f;
				}
			}
		}

		return null;
	}

	/**
	 * Generate a File representation from a path
	 * 
	 * @param url
	 *            - url
	 * @param uuid
	 *            - session ID
	 * @param path
	 *            - path for a file, this can be a folder, flat file, etc.
	 * @return - a derived Representation for the File
	 * @throws Exception
	 */
	public WorkspaceObject getObjectFromPath(String url, String uuid,
			String path) throws Exception {
		// The session is stored in a SessionManager.
		IWorkspace sasWs = SessionManager.getSessionManager().getSession(uuid)
				.connect();

		IHostSystem hs = sasWs.Utilities().HostSystem();
		StringSeqHolder software = new StringSeqHolder();
		VariableArray2dOfStringHolder hardware = new VariableArray2dOfStringHolder();
		hs.GetInfo(software, hardware);
		// Fields 2 to 4 of the host software info are joined into one string for the checks below
		// that look for "z/OS", "DNT" and "WIN".
		String os = software.value[2] + " " + software.value[3] + " "
				+ software.value[4];

		IFileService fileService = sasWs.FileService();
		RestSession session = SessionManager.getSessionManager().getSession(
				uuid);

		// Setup parameters for the call to ListFiles
		ListFilesMode fileMode = ListFilesMode.ListFilesModeParentOfPath;
		// An empty path lists the user's default directory; otherwise the parent of the path is
		// listed so the path itself shows up among the entries.
		if (path.length() == 0)
			fileMode = ListFilesMode.ListFilesModeUser;
		boolean fieldInclusionMask[] = new boolean[0];

		// Holder classes for ListFiles results
		StringHolder listedPath = new StringHolder();
		StringSeqHolder names = new StringSeqHolder();
		StringSeqHolder typeNames = new StringSeqHolder();
		TypeCategorySeqHolder typeCategories = new TypeCategorySeqHolder();
		LongSeqHolder sizes = new LongSeqHolder();
		DateTimeSeqHolder modtimes = new DateTimeSeqHolder();
		StringSeqHolder engines = new StringSeqHolder();

		StringHolder assignedNameHldr = new StringHolder();
		IFileref fileRef = fileService.AssignFileref("        ", "DISK", path,
				"", assignedNameHldr);
		IFileInfo_1_1 fileInfo = IFileInfo_1_1Helper.narrow(fileRef);

		// ListFiles to get the attributes
		if (path.length() == 0 || Character.isLetter(path.charAt(0)) || path.startsWith("/")
				|| path.toUpperCase().startsWith("!SASROOT")
				|| path.startsWith("\\") || path.contains("\\")) {
			if (os.indexOf("z/OS") > -1) {
				String msg = fileInfo.StatusMessage();
				int val = fileInfo.StatusValue();
				fileService.DeassignFileref(fileRef.FilerefName());
				// Status 6 from the assigned fileref ends the lookup with the server's status
				// message as the exception text.
				if (val == 6) {
					Exception e = new Exception(msg);
					throw e;
				}
				
				// On z/OS a path with no slash is a dataset name; "NAME(MEM)" with one to eight
				// characters between the parentheses is a member, and anything else is a flat
				// dataset. For these only a marker object with a fixed name comes back.
				if (path.indexOf('/') > -1) {
					fileService.ListFiles(path, fileMode, fieldInclusionMask,
							listedPath, names, typeNames, typeCategories, sizes,
							modtimes, engines);
				} else {
										
					int rightParenIndex = path.indexOf(')');
					int leftParenIndex = path.indexOf('(');
					if (rightParenIndex == path.length() - 1
							&& leftParenIndex > -1) {
						if (leftParenIndex < rightParenIndex
								&& (rightParenIndex - leftParenIndex) > 1
								&& (rightParenIndex - leftParenIndex) < 10) {
							WorkspaceObject obj = new WorkspaceObject();
							obj.setName("MVSPartitionedDatasetMember");
							return obj;
						}
					}
     				
					WorkspaceObject obj = new WorkspaceObject();
					obj.setName("MVSFlatDataset");
					return obj;
				}
			} else {
				// A path containing a double backslash is answered from the fileref info alone,
				// without a listing.
				if (path.indexOf("\\\\") > -1) {
					Link link = null;
					Folder folder = new Folder();
					folder.setPath(path);
					folder.setName(fileInfo.PhysicalName());
					if (path.contains("\\")) {
						link = new Link("self", path, "GET", url);
					} else {
						link = new Link("self", "/sasexec/sessions/" + uuid
								+ "/workspace/" + path, "GET", url);
					}
					folder.setLink(link);

					// adjust the date modified to GMT
					Calendar gmttime = Calendar.getInstance(TimeZone
							.getTimeZone("GMT"));
					DateConverter.corbaToJava(fileInfo.ModifiedTime(), gmttime);
					long d = gmttime.getTimeInMillis();
					folder.setModifiedDate(d);
					fileService.DeassignFileref(fileRef.FilerefName());
					return folder;
				}
				fileService.DeassignFileref(fileRef.FilerefName());
				fileService.ListFiles(path, fileMode, fieldInclusionMask,
						listedPath, names, typeNames, typeCategories, sizes,
						modtimes, engines);
			}
		} else {
			fileService.DeassignFileref(fileRef.FilerefName());
			// relative paths are not resolved on Windows hosts
			if (os.contains("DNT") || os.contains("WIN")) {
				// On Windows hosts a relative path is not listed; only a marker object is
				// returned.
				WorkspaceObject obj = new WorkspaceObject();
				obj.setName("DNTFileObject");
				return obj;
			}
			// a relative path is resolved against the user's root directory
			fileService.ListFiles(session.getUserDirectory() + "/" + path,
					fileMode, fieldInclusionMask, listedPath, names, typeNames,
					typeCategories, sizes, modtimes, engines);
		}

		String sasrootEndPath = null;
		// The last segment of the path is used to match "!SASROOT" paths, whose listed path is
		// expanded and so does not end with the original text.
		String parts[] = path.split("/");
		if (parts.length > 0) {
			sasrootEndPath = parts[parts.length - 1];
		}

		// Loop through the results and return the object matching the path.
		for (int i = 0; i < names.value.length; i++) {
			String thispath = listedPath.value + "/" + names.value[i];
			thispath = thispath.replace('\\', '/');
			// Both "dir/name" and "dir"+"name" are tried, because a listed path may already end
			// with a separator.
			String thissinglepath = listedPath.value + names.value[i];
			thissinglepath = thissinglepath.replace('\\', '/');
			if (thispath.endsWith(path)
					|| thissinglepath.endsWith(path)
					|| (path.toUpperCase().startsWith("!SASROOT") && thispath
							.endsWith(sasrootEndPath))) {
				
				if (thissinglepath.endsWith(path)) {
					thispath = thissinglepath;
				}
				// The name, size, date modified and type are extracted,
				// and a Folder or File object is created.
				TypeCategory typeCat = typeCategories.value[i];

				// adjust the date modified to GMT
				Calendar gmttime = Calendar.getInstance(TimeZone
						.getTimeZone("GMT"));
				DateConverter.corbaToJava(modtimes.value[i], gmttime);
				long d = gmttime.getTimeInMillis();

				// Category 0 is a folder; it has no size or content type
				if (typeCat.value() == 0) {
					Link link = null;
					Folder folder = new Folder();
					folder.setPath(thispath);
					folder.setName(names.value[i]);
					if (path.contains("\\")) {
						link = new Link("self", path, "GET", url);
					} else {
						link = new Link("self", "/sasexec/sessions/" + uuid
								+ "/workspace/" + path, "GET", url);
					}
					folder.setLink(link);
					folder.setModifiedDate(d);
					return folder;
				} else {
					File f = new File();
					f.setPath(path);
					f.setName(names.value[i]);
					f.setModifiedDate(d);
					f.setSize(Integer.toString(sizes.value[i]));
					f.setContentType(typeNames.value[i]);
					Link link = new Link("self", "/sasexec/sessions/" + uuid
							+ "/workspace/" + path, "GET", url + "/"
							+ names.value[i]);
					f.setLink(link);
					return f;
				}
			}
		}

		return null;
	}

	/**
	 * Validate a path
	 * 
	 * @param url
	 *            - url
	 * @param uuid
	 *            - session id
	 * @param path
	 *            - path for a file, this can be a folder, flat file, etc.
	 * @return - an IFileInfo_1_1 IDL reference
	 * @throws Exception
	 */
	public IFileInfo_1_1 checkObjectFromPath(String url, String uuid,
			String path) throws Exception {
		// The session is stored in a SessionManager.
		RestSession session = SessionManager.getSessionManager().getSession(
				uuid);
		IWorkspace sasWs = session.connect();

		IHostSystem hs = sasWs.Utilities().HostSystem();
		StringSeqHolder software = new StringSeqHolder();
		VariableArray2dOfStringHolder hardware = new VariableArray2dOfStringHolder();
		hs.GetInfo(software, hardware);
		String os = software.value[2] + " " + software.value[3] + " "
				+ software.value[4];

		IFileService fileService = sasWs.FileService();
		StringHolder assignedNameHldr = new StringHolder();
		// fileInfo starts as a narrowed null and is replaced by the narrowed fileref in either
		// branch.
		IFileInfo_1_1 fileInfo = IFileInfo_1_1Helper.narrow(null);
		IFileref fileRef = null;

		// drive letter, /, \, ! and % paths are used as they are
		if (Character.isLetter(path.charAt(0)) || path.startsWith("/")
				|| path.contains("\\") || path.startsWith("!")
				|| path.startsWith("%")) {
			fileRef = fileService.AssignFileref("        ", "DISK", path, "",
					assignedNameHldr);
			fileInfo = IFileInfo_1_1Helper.narrow(fileRef);
		} else {
			// a relative path is resolved against the user's root directory
			fileRef = fileService.AssignFileref("        ", "DISK", session
					.getUserDirectory() + "/" + path, "", assignedNameHldr);
			fileInfo = IFileInfo_1_1Helper.narrow(fileRef);
		}

		try {
			// Listing the path proves it is a folder; a z/OS flat dataset is refused because a
			// folder shortcut cannot point at it.
			if (isMVSFlatFile(session, path)) {
				throw new Exception(
						"You cannot create a folder shortcut for a non-partitioned z/OS dataset.");
			} else {
				getObjects(url, uuid, path, false, "folderShortcut");
			}
		} catch (Exception e) {
			// "Undetermined I/O failure." makes the path invalid and returns null; a "not a
			// directory" message is accepted, so plain files pass on to the status check; any
			// other error is rethrown.
			if (e.getMessage().equals("Undetermined I/O failure.")) {
				return null;
			} else if (e.getMessage().contains("is not a directory")) {

			} else {
				throw e;
			}
		}

		// Status 6 also marks the path invalid and returns null.
		if (fileInfo.StatusValue() == 6) {
			return null;
		}

		return fileInfo;
	}

	/**
	 * Check if the path is an MVS flat file
	 * 
	 * @param session
	 * @param path
	 *            - path
	 * @return - true if the file is a flat file
	 * @throws Exception
	 */
	public static boolean isMVSFlatFile(RestSession session, String path)
			throws Exception {
		String os = session.getSasOS();

		if (os.toUpperCase().indexOf("Z/OS") > -1) {
			IWorkspace sasWs = session.connect();

			IFileService fileService = sasWs.FileService();

			// Setup parameters for the call to ListFiles
			ListFilesMode fileMode = ListFilesMode.ListFilesModePath;
			if (path.length() == 0)
				fileMode = ListFilesMode.ListFilesModeUser;
			boolean fieldInclusionMask[] = new boolean[0];

			// Holder classes for ListFiles results
			StringHolder listedPath = new StringHolder();
			StringSeqHolder names = new StringSeqHolder();
			StringSeqHolder typeNames = new StringSeqHolder();
			TypeCategorySeqHolder typeCategories = new TypeCategorySeqHolder();
			LongSeqHolder sizes = new LongSeqHolder();
			DateTimeSeqHolder modtimes = new DateTimeSeqHolder();
			StringSeqHolder engines = new StringSeqHolder();

			// ListFiles to get the attributes
			try {
				fileService.ListFiles(path, fileMode, fieldInclusionMask,
						listedPath, names, typeNames, typeCategories, sizes,
						modtimes, engines);
				
				// A leading "MVS:" prefix is removed before comparing names, since the listed name
				// does not carry it.
				if (path.toUpperCase().startsWith("MVS:"))
					path = path.substring(4);
				
				// A flat file must list exactly one entry with the same name, ignoring case, and
				// that entry must not be a directory; off z/OS the result is always false.
				if(names.value.length != 1 ||
						(names.value.length == 1 && !names.value[0].equalsIgnoreCase(path)))
					return false;
				
				if (typeCategories.value[0] != TypeCategory.TypeCategoryDirectory) {
					return true;
				}
				return false;
			} catch (Exception e) {
				throw e;
			}
		}
		return false;
	}

	/**
	 * Get all objects for a path
	 * 
	 * @param url
	 *            - url
	 * @param uuid
	 *            - session ID
	 * @param path
	 *            - path of file
	 * @param includeChildren
	 *            - extract children to a folder
	 * @return - a Vector of representation objects
	 * @throws Exception
	 */
	public Vector<WorkspaceObject> getObjects(String url, String uuid,
			String path, boolean includeChildren, String objectType)
			throws Exception {
		// The session is stored in a SessionManager.
		RestSession session = SessionManager.getSessionManager().getSession(
				uuid);
		IWorkspace sasWs = session.connect();

		IFileService fileService = sasWs.FileService();
		Vector<WorkspaceObject> all = new Vector<WorkspaceObject>();

		// Setup parameters for the call to ListFiles
		ListFilesMode fileMode = ListFilesMode.ListFilesModePath;
		if (path.length() == 0)
			fileMode = ListFilesMode.ListFilesModeUser;
		boolean fieldInclusionMask[] = new boolean[0];

		// Holder classes for ListFiles results
		StringHolder listedPath = new StringHolder();
		StringSeqHolder names = new StringSeqHolder();
		StringSeqHolder typeNames = new StringSeqHolder();
		TypeCategorySeqHolder typeCategories = new TypeCategorySeqHolder();
		LongSeqHolder sizes = new LongSeqHolder();
		DateTimeSeqHolder modtimes = new DateTimeSeqHolder();
		StringSeqHolder engines = new StringSeqHolder();

		// ListFiles to get the attributes
		if (url.toLowerCase().endsWith("/workspace/")
				|| url.toLowerCase().endsWith("/workspace")) {
			fileService.ListFiles(path, fileMode, fieldInclusionMask,
					listedPath, names, typeNames, typeCategories, sizes,
					modtimes, engines);
		} else {
			fileService.ListFiles(path, fileMode, fieldInclusionMask,
					listedPath, names, typeNames, typeCategories, sizes,
					modtimes, engines);
		}

		all = getAll(url, path, uuid, listedPath, names, typeNames,
				typeCategories, sizes, modtimes, engines, includeChildren);

		return all;
	}

	/**
	 * Write an uploaded stream to a file on the SAS server
	 * 
	 * @param url
	 * @param uuid
	 * @param path
	 * @param contentType
	 * @param contents
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public File createFile(String url, String uuid, String path,
			String contentType, InputStream contents,
			HttpServletResponse response) throws Exception {
		RestSession session = SessionManager.getSessionManager().getSession(
				uuid);
		IOMWorkspace iomWS = SessionManager.getSessionManager()
				.getWorkspaceWrapper(session.getServerName(), uuid);

		IWorkspace sasWs = SessionManager.getSessionManager().getSession(uuid)
				.connect();
		String os = SessionManager.getSessionManager().getSession(uuid)
				.getSasOS();

		IFileService fileService = sasWs.FileService();
		StringHolder assName = new StringHolder();
		IFileref fileref = fileService.AssignFileref("", "DISK", path, "",
				assName);
		fileService.UseFileref(fileref.FilerefName());
		byte[] b = new byte[32767];
		int bcount = 0;
		// On z/OS text types are written through a text stream, one String per buffer read, so the
		// server converts the encoding; everything else is copied byte for byte.
		if (os.toUpperCase().indexOf("Z/OS") != -1
				&& ContentWorkspaceProviderIntegrated.isTextType(path, SessionManager
						.getSessionManager().getSession(uuid))) {

			InputStreamReader reader = new InputStreamReader(contents);
			char[] c = new char[b.length];
			bcount = reader.read(c);
			ITextStream textStream = fileref.OpenTextStream(
					StreamOpenMode.StreamOpenModeForWriting, 0);
			while (bcount != -1) {
				// Decodes with the JVM default charset through a reader, so a multibyte character
				// is never split across two reads.
				String l = new String(c, 0, bcount);
				// Cancel is checked before and after each write; on cancel the loop stops, the
				// streams are still closed and the partly written file is left in place.
				if (iomWS.getCancelRequested()) {
					cancelCreateFile(uuid, response);
					break;
				}
				textStream.Write(l);
				if (iomWS.getCancelRequested()) {
					cancelCreateFile(uuid, response);
					break;
				}
				bcount = reader.read(c);
			}
			textStream.Close();

		} else {
			IBinaryStream fileStream = fileref
					.OpenBinaryStream(StreamOpenMode.StreamOpenModeForWriting);

			bcount = contents.read(b);
			while (bcount != -1) {
				// Only the bcount bytes just read are sent, so a short last read does not write
				// stale bytes left in the buffer from an earlier read.
				byte[] wb = Arrays.copyOf(b, bcount);
				if (iomWS.getCancelRequested()) {
					cancelCreateFile(uuid, response);
					break;
				}
				fileStream.Write(wb);

				if (iomWS.getCancelRequested()) {
					cancelCreateFile(uuid, response);
					break;
				}
				bcount = contents.read(b);
			}

			fileStream.Close();
		}

		contents.close();
		fileService.DeassignFileref(fileref.FilerefName());
		return findFile(url, uuid, path);
	}

	/**
	 * Handle cancel request
	 * 
	 * @param uuid
	 * @param response
	 * @throws Exception
	 */
	private void cancelCreateFile(String uuid, HttpServletResponse response)
			throws Exception {
		RestSession session = SessionManager.getSessionManager().getSession(
				uuid);
		IOMWorkspace iomWS = SessionManager.getSessionManager()
				.getWorkspaceWrapper(session.getServerName(), uuid);
		// Clears the cancel flag so the next upload on this workspace is not cancelled at once,
		// then answers the request with 404.
		iomWS.setCancelRequested(false);
		response.setStatus(HttpServletResponse.SC_NOT_FOUND);
	}

	/**
	 * Write string contents to a file on the SAS server
	 * 
	 * @param url
	 * @param uuid
	 * @param path
	 * @param contentType
	 * @param contents
	 * @param encoding
	 * @param addbom
	 * @return
	 * @throws Exception
	 */
	public static File createFile(String url, String uuid, String path,
			String contentType, String contents, String encoding,
			boolean addbom) throws Exception {
		RestSession wsSession = SessionManager.getSessionManager().getSession(
				uuid);
		String os = wsSession.getSasOS();

		try {
			boolean catalog = false;
			String datasetName = path;
			// strip the member name from a partitioned dataset
			if (path.indexOf('/') == -1 && path.indexOf('~') == -1) {
				if (path.indexOf('(') > -1 && path.indexOf(')') > -1) {
					datasetName = path.substring(0, path.indexOf('('));
				}
			}

			if (encoding == null) {
				encoding = "UTF-8";
			}

			boolean text = false;
			String lowerPath = datasetName.toLowerCase();
			if (lowerPath.endsWith(".txt") || lowerPath.endsWith(".sas")
					|| lowerPath.endsWith(".log")
					|| lowerPath.endsWith(".csv")
					|| lowerPath.endsWith(".source")) {
				text = true;
			}

			if (path.startsWith("CATALOG:")) {
				catalog = true;
			}

			// On z/OS the host's own text extensions add to the fixed list of text extensions.
			if (os.toUpperCase().indexOf("Z/OS") > -1 && !text) {
				Vector v = SASUtils.getMVSTextExtensions(uuid);
				for (int i = 0; i < v.size(); i++) {
					if (lowerPath.endsWith(v.get(i).toString())) {
						text = true;
					}
				}
			}
			
			// Paths inside the studio data directory are always written as binary, even with a
			// text extension.
			if(lowerPath.indexOf(wsSession.getStudioDataDirectory())>-1){
				text = false;
			}

			// Catalog entries and z/OS text files go through record-oriented text writing; all
			// other content is encoded with the given charset and written as bytes.
			if (catalog || os.toUpperCase().indexOf("Z/OS") > -1 && text) {
				return createTextFile(wsSession, url, uuid, path, contentType,
						contents);

			} else {
				IWorkspace sasWs = wsSession.connect();

				IFileService fileService = sasWs.FileService();
				StringHolder assName = new StringHolder();
				IFileref fileref = null;
				fileref = fileService.AssignFileref("        ", "DISK", path,
						"", assName);
				fileService.UseFileref(fileref.FilerefName());
				IBinaryStream fileStream = fileref
						.OpenBinaryStream(StreamOpenMode.StreamOpenModeForWriting);

				ByteArrayInputStream bis = new ByteArrayInputStream(contents
						.getBytes(encoding));
				if (addbom && "UTF-8".equals(encoding)) {
					fileStream.Write(Utf8Bom);
				}
				byte[] b = new byte[1024];
				int bcount = bis.read(b);
				while (bcount != -1) {
					byte[] wb = Arrays.copyOf(b, bcount);
					fileStream.Write(wb);
					bcount = bis.read(b);
				}

				fileStream.Close();
				bis.close();
				fileService.DeassignFileref(fileref.FilerefName());

				// ".source" files return no representation, so callers get null on success.
				if (path.endsWith(".source")) {
					return null;
				} else {
					return findFile(url, uuid, path);
				}
			}
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * Create a text file. If MVS then deal with line lengths and truncation
	 * 
	 * @param session
	 * @param url
	 * @param uuid
	 * @param path
	 * @param contentType
	 * @param contents
	 * @return the File that was created
	 * @throws Exception
	 */
	public static File createTextFile(RestSession session, String url,
			String uuid, String path, String contentType, String contents)
			throws Exception {
		IWorkspace sasWs = null;
		IFileref fileref = null;
		IFileService fileService = null;
		boolean reserved = false;
		try {

			sasWs = session.connect();
			if (path.startsWith("CATALOG:")) {
				// Catalog writes replace the plain connection with a reserved one; the text after
				// "CATALOG:" is the catalog entry name.
				sasWs = session.connectReservedEx();
				reserved = true;
			}
			fileService = sasWs.FileService();
			StringHolder assName = new StringHolder();
			if (path.startsWith("CATALOG:")) {
				fileref = fileService.AssignFileref("        ", "CATALOG",
						path.substring(8), "", assName);
			} else {
				fileref = fileService.AssignFileref("        ", "DISK", path,
						"", assName);
			}

			writeMVSFile(session, fileService, fileref, contents);
			fileService.DeassignFileref(fileref.FilerefName());

			if (path.endsWith(".source")) {
				return null;
			} else {
				return findFile(url, uuid, path);
			}
		} catch (Exception e) {
			// Releases the fileref before the exception propagates.
			if (fileService != null && fileref != null) {
				fileService.DeassignFileref(fileref.FilerefName());
			}
			throw e;
		}
	}

	public static void writeMVSFile(RestSession session,
			IFileService fileService, IFileref fileref, String contents)
			throws Exception {
		// Write all lines at once; the server reports the indexes of the
		// lines that were truncated to the record length.
		String lines[] = contents.split("\\r?\\n");
		LongSeqHolder truncatedLines = new LongSeqHolder();
		// A record length of 0, used when the file is not fixed-block, is passed as the stream's
		// line length.
		int maxLen = getRecordLength(fileref);
		fileService.UseFileref(fileref.FilerefName());
		ITextStream fileStream = fileref.OpenTextStream(
				StreamOpenMode.StreamOpenModeForWriting, maxLen);
		if (lines.length > 0) {
			fileStream.WriteLines(lines, truncatedLines);
		}
		fileStream.Close();

		// Report the truncated line numbers and the longest truncated line
		int truncLines[] = truncatedLines.value;
		int longest = 0;
		if (truncLines.length > 0) {
			String message = "";
			for (int j = 0; j < truncLines.length; j++) {
				// Truncated indexes are zero-based; the message lists them one-based, for example
				// indexes 0, 3 and 7 become "1, 4 and 8", along with the longest truncated line
				// length.
				if (lines[truncLines[j]].length() > longest)
					longest = lines[truncLines[j]].length();
				int lineno = truncLines[j] + 1;
				if (j == 0) {
					message = lineno + "";
				} else {
					if (j == truncLines.length - 1) {
						message = message + " and " + lineno;
					} else {
						message = message + ", " + lineno;
					}
				}
			}

			NLSUtils.getResourceBundle(null, session.lookupLocale());
			// Truncation is raised as an exception after the stream is closed, so the file is
			// still written with the shortened lines.
			throw new TruncationException(NLSUtils.formatMessage(
					NLSUtils.class, session.lookupLocale(),
					"ZOSTruncations.fmt", message, longest + ""));
		}
	}

	/**
	 * Get the record length from the info NameValues
	 * 
	 * @param fileref
	 *            - file reference
	 * @return - max record length
	 */
	public static int getRecordLength(IFileref fileref) {
		int recordLength = 0;
		try {
			IFileInfo_1_1 fileInfo = IFileInfo_1_1Helper.narrow(null);
			fileInfo = IFileInfo_1_1Helper.narrow(fileref);
			StringSeqHolder keys = new StringSeqHolder();
			StringSeqHolder vals = new StringSeqHolder();
			fileInfo.GetInfoProperties(keys, vals);
			String lrecl = "";
			String recfm = "";

			for (int j = 0; j < keys.value.length; j++) {
				if (keys.value[j].equalsIgnoreCase("LRECL")) {
					lrecl = vals.value[j];
				} else if (keys.value[j].equalsIgnoreCase("RECFM")) {
					recfm = vals.value[j];
				}
			}
			// Only a fixed-block record format with a known LRECL gives a length; otherwise, or
			// when reading the properties fails, the result is 0.
			if (recfm.toUpperCase().indexOf("FB") > -1 && lrecl.length() > 0)
				recordLength = new Integer(lrecl);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return recordLength;
	}

	/**
	 * Create a folder in the SAS Workspace
	 * 
	 * @param url
	 * @param uuid
	 * @param parent
	 * @param name
	 * @return
	 * @throws Exception
	 */
	public WorkspaceObject createFolder(String url, String uuid, String parent,
			String name) throws Exception {
		// The name of the folder that has been created is returned by
		// MakeDirectory. We use the name to get the folder from the
		// workspace.
		String createdName = null;
		IWorkspace sasWs = SessionManager.getSessionManager().getSession(uuid)
				.connect();
		RestSession session = SessionManager.getSessionManager().getSession(
				uuid);

		IFileService fileService = sasWs.FileService();
		// An empty parent creates the folder under the user directory; the name MakeDirectory
		// returns is looked up so the server's final path is used.
		if (parent.length() == 0)
			parent = session.getUserDirectory() + "/";
		createdName = fileService.MakeDirectory(parent, name);
		return getObjectFromPath(url, uuid, createdName);
	}

	/**
	 * Delete a file given a path
	 * 
	 * @param uuid
	 * @param path
	 * @throws Exception
	 */
	public static void delete(String uuid, String path) throws Exception {
		IWorkspace sasWs = SessionManager.getSessionManager().getSession(uuid)
				.connect();
		IFileService fileService = sasWs.FileService();
		fileService.DeleteFile(path);
	}

	/**
	 * Move a folder
	 * 
	 * @param parent
	 * @param uuid
	 * @param url
	 */
	public void moveFolder(String url, String uuid, String parent, String name,
			String newParent, String newName) throws Exception {
		IWorkspace sasWs = SessionManager.getSessionManager().getSession(uuid)
				.connect();
		RestSession session = SessionManager.getSessionManager().getSession(
				uuid);

		IFileService fileService = sasWs.FileService();

		if (parent.length() == 0)
			parent = session.getUserDirectory() + "/";
		if (newParent.length() == 0)
			newParent = session.getUserDirectory() + "/";

		// Both sides are resolved to full names by the server before the rename; an empty parent
		// on either side falls back to the user directory.
		String fullps = fileService.FullName(name, parent);
		String fullpd = fileService.FullName(newName, newParent);
		fileService.RenameFile(fullps, fullpd);
	}

	/**
	 * getRootPath A workspace root. Should include the user directory.
	 * 
	 * @param uuid - uuid of the system
	 * @param uri - URI for path
	 * @return the path
	 */
	public String getRootPath(String uuid, String uri) {
		try {
			RestSession session = SessionManager.getSessionManager()
					.getSession(uuid);
			String path = session.getUserDirectory();
			String ws = "/" + uuid + "/workspace/";
			ws = ws.toLowerCase();
			// The match ignores case and uses the last "/uuid/workspace/"; a URI without it gives
			// "".
			int idx = uri.toLowerCase().lastIndexOf(ws);

			if (idx == -1)
				return "";

			String pathPart = uri.substring(idx + ws.length());
			// "~ps~" in the URI stands for a path separator.
			pathPart = pathPart.replaceAll("~ps~", "/");
			// A path part that already starts with the user directory is taken as it is; otherwise
			// it is added under the user directory, and an empty part also yields "".
			if (pathPart.length() > 0 && !pathPart.startsWith(path))
				path += "/" + pathPart;
			else
				path = pathPart;
			return path;
		} catch (Exception e) {
			e.printStackTrace();

		}

		// Any failure falls back to ".".
		return ".";
	}

	/**
	 * @return the sasWorkspaceService
	 */
	public SasWorkspaceService getSasWorkspaceService() {
		return sasWorkspaceService;
	}

	/**
	 * @param sasWorkspaceService
	 *            the sasWorkspaceService to set
	 */
	public void setSasWorkspaceService(
			SasWorkspaceService sasWorkspaceService) {
		this.sasWorkspaceService = sasWorkspaceService;
	}

}
