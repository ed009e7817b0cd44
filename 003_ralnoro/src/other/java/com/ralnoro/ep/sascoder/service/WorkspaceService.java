/*
 * Exposes the server's file system to REST callers: it lists directories into Folder and File
 * representations with self links, finds single files or paths, writes files from streams or
 * strings, creates, renames and deletes folders, and maps request URIs back to server paths. Most
 * methods resolve the RestSession for the uuid through SessionManager, connect to the workspace
 * and call the IOM file service. getObjects fills the ListFiles output holders and hands them to
 * getAll, which builds one representation per entry and can recurse back into getObjects for
 * folder children. Many operations assign a fileref, use it and then deassign it, so new steps
 * must keep that pairing. OS strings taken from the session or the host system select the
 * z/OS-specific branches.
 */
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
import com.ralnoro.iom.SAS.IFileService_1_4;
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

import org.apache.log4j.Logger;
import org.omg.CORBA.StringHolder;

/**
 * The only instance state is the sasWorkspaceService reference set through its accessor; every
 * operation takes the session uuid and looks the session up again.
 */
public class WorkspaceService {

	/**
	 * Written ahead of the encoded bytes by the string createFile, and only when addbom is set and
	 * the encoding string equals "UTF-8" exactly, so "utf-8" in lower case gets no prefix.
	 */
	private static final byte[] Utf8Bom = { (byte) 0xef, (byte) 0xbb, (byte) 0xbf };
	
	private static final Logger _logger = Logger.getLogger(WorkspaceService.class);
	
	SasWorkspaceService sasWorkspaceService;
	
	/**
	 * Turns the parallel ListFiles output arrays into representations: index i of names,
	 * typeNames, typeCategories, sizes and modtimes describes one entry, so every array must be at
	 * least as long as names. A null names.value, as when nothing was listed, gives an empty
	 * Vector. Any exception escaping the loop is logged and null is returned, and entries already
	 * built are lost.
	 */
	public Vector<WorkspaceObject> getAll(String url, String pathSpecified, String uuid, StringHolder listedPath, StringSeqHolder names, StringSeqHolder typeNames,
			TypeCategorySeqHolder typeCategories, LongSeqHolder sizes, DateTimeSeqHolder modtimes, StringSeqHolder engines, boolean getChildren) {
		try{
			Vector<WorkspaceObject> all = new Vector<WorkspaceObject>();
			
			RestSession session = SessionManager.getSessionManager().getSession(uuid);
	
			if( null != names.value ) {
				for (int i = 0; i < names.value.length; i++) {
					// Converting into a GMT calendar makes the stored millisecond value
					// independent of the JVM's default time zone.
					Calendar gmttime = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
					DateConverter.corbaToJava(modtimes.value[i], gmttime);
					long d = gmttime.getTimeInMillis();
					Integer fileSize = sizes.value[i];
					TypeCategory typeCat = typeCategories.value[i];
					// Entries under the user directory become relative: with user directory
					// /home/u, listed path /home/u/data and entry a.sas, the path
					// /home/u/data/a.sas loses the directory and the slash after it, leaving
					// data/a.sas.
					String path = listedPath.value + "/" + names.value[i];
					if (path.startsWith(session.getUserDirectory())) {
						path = path.substring((session.getUserDirectory().length() + 1));
					}
					String myUrl = getBaseUrl(url, uuid);
					// Trace for uuid U: with pathSpecified "data" the URI becomes
					// /sasexec/sessions/U/workspace/data, gets a "/" and then the name, giving
					// .../workspace/data/a.sas; with an empty pathSpecified it already ends in
					// "/", so no second slash is added and the result is .../workspace/a.sas.
					// myUrl starts from the base ending in "/workspace/", so it gains "data/a.sas"
					// or just "a.sas".
					String myUri = "/sasexec/sessions/" + uuid + "/workspace/" + pathSpecified;
					if (pathSpecified.length() > 0) {
						myUrl += pathSpecified + "/" + names.value[i];
					} else {
						myUrl += names.value[i];
					}
					if (pathSpecified.length() > 0 || !myUri.endsWith("/")) {
						myUri += "/";
					}
					myUri += names.value[i];
					// Category value 0 is built as a Folder; every other category is built as a
					// File that also carries size and type name.
					if (typeCat.value() == 0) {
						Folder f = new Folder();
						f.setPath(path);
						f.setName(names.value[i]);
						f.setModifiedDate(d);
						Link link = new Link("self", myUri, "GET", myUrl);
						f.setLink(link);
						// Children come from getObjects with includeChildren true, so the whole
						// subtree under the folder is walked; a failure for one folder is logged
						// and that folder is still added, without children, instead of ending the
						// listing.
						if (getChildren) {
							try {
								Vector<WorkspaceObject> children = getObjects(url, uuid, path, true, "");
								f.setChildren(children);
							} catch(Exception e){
								_logger.error("Unable to get workspace objects.", e);
							}
						}
						all.add(f);
					} else {
						File f = new File();
						f.setPath(path);
						f.setName(names.value[i]);
						f.setModifiedDate(d);
						f.setSize(fileSize.toString());
						f.setContentType(typeNames.value[i]);
						Link link = new Link("self", myUri, "GET", myUrl);
						f.setLink(link);
						all.add(f);
					}
				}
			}
			return all;
		} catch (Exception e) {
			_logger.error("Unable to get workspace objects.", e);
			return null;
		}
	}

	public String getBaseUrl(String url, String uuid) {
		int idx = url.indexOf("/" + uuid + "/workspace");

		url = url.substring(0, idx) + "/" + uuid + "/workspace/";
		return url;
	}
	
	/**
	 * Assigns a temporary fileref, through FTPReferenceService when isFTP is set and as a DISK
	 * fileref otherwise, reads its status value and reports true only for status 0. Once assigned,
	 * the fileref is deassigned in the finally block whether or not the status read succeeds.
	 */
	public static boolean fileExists(String uuid, String path, boolean isFTP) throws Exception {

		IFileref fileRef = null;
		int value = -1;
		IWorkspace sasWs = SessionManager.getSessionManager().getSession(uuid).connect();
		IFileService fileService = sasWs.FileService();

		try {
			StringHolder assignName = new StringHolder();
			if (isFTP){
				fileRef = FTPReferenceService.createCorbaFileReference(uuid, path);
			}else{
				fileRef = fileService.AssignFileref("        ", "DISK", path, "", assignName);
			}
			IFileInfo_1_1 fileInfo = IFileInfo_1_1Helper.narrow(fileRef);
			value = fileInfo.StatusValue();
		} finally {
			if (fileRef != null) {
				fileService.DeassignFileref(fileRef.FilerefName());
			}
		}
		if (value == 0) {
			return true;
		} else {
			return false;
		}
	}
	
	/*
	 * Return a file.
	 */
	public static File findFile(String url, String uuid, String path) throws Exception {
		// Backslashes become slashes, so backslash-separated paths are split and matched the same
		// way as slash paths.
		path = path.replace('\\', '/');
		int idx = path.lastIndexOf("/");
		String parentPath = "";
		String memberName = "";
		// With no slash, a path with parentheses is a data set plus member: "A.B(MEM)" lists
		// parent "A.B" and matches member "MEM". Without parentheses the whole path is listed as
		// the parent.
		if (idx == -1) {
			int lastParen = path.lastIndexOf('(');
			if (lastParen > -1) {
				parentPath = path.substring(0, lastParen);
				int lastRightParen = path.lastIndexOf(')');
				if (lastRightParen > -1) {
					memberName = path.substring(lastParen + 1, lastRightParen);
				}
			} else {
				parentPath = path;
			}
		} else {
			// The parent is everything before the last slash, so "/u/data/a.sas" gives "/u/data".
			// When the last slash is also the first, idx moves past it and the parent keeps it:
			// "/a.sas" gives "/" and "data/a.sas" gives "data/".
			int fidx = path.indexOf("/");
			if (idx == fidx) // only one slash: keep it in the parent path
				idx++;

			parentPath = path.substring(0, idx);
		}
		IOMWorkspace sasWs  = SessionManager.getSessionManager().getSession(uuid).connectProxy();
		IFileService_1_4 fileService = sasWs.getIFileService();
		RestSession session = SessionManager.getSessionManager().getSession(uuid);
		ListFilesMode fileMode = ListFilesMode.ListFilesModePath;
		boolean[] fieldInclusionMask = new boolean[0];
		StringHolder listedPath = new StringHolder();
		StringSeqHolder names = new StringSeqHolder();
		StringSeqHolder typeNames = new StringSeqHolder();
		TypeCategorySeqHolder typeCategories = new TypeCategorySeqHolder();
		LongSeqHolder sizes = new LongSeqHolder();
		DateTimeSeqHolder modtimes = new DateTimeSeqHolder();
		StringSeqHolder engines = new StringSeqHolder();
		// If the parent does not exist nothing is listed, and the method falls through to return
		// null.
		if (fileService.DoesFileExist(parentPath)) {
			fileService.ListFiles(parentPath, fileMode, fieldInclusionMask, listedPath, names, typeNames, typeCategories, sizes, modtimes, engines);
			String myName = path;
			// Entries are matched by suffix: a member name when one was parsed, otherwise the
			// path, with only its first character removed when it lies under the user directory.
			if (memberName.length() > 0) {
				myName = memberName;
			} else {
				if (path.startsWith(session.getUserDirectory() + "/")) {
					myName = path.substring(1);
				}
			}
			for (int i = 0; i < names.value.length; i++) {
				String value = listedPath.value;
				value = value.replaceAll("\\\\", "/");
				String thispath = value + "/" + names.value[i];
				// The first entry whose full listed path ends with myName and whose category is
				// not 0 is returned; folders with a matching name are skipped and the scan goes
				// on.
				if (thispath.endsWith(myName)) {
					TypeCategory typeCat = typeCategories.value[i];
					Calendar gmttime = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
					DateConverter.corbaToJava(modtimes.value[i], gmttime);
					long d = gmttime.getTimeInMillis();
					if (typeCat.value() != 0) {
						File f = new File();
						f.setPath(path);
						f.setName(names.value[i]);
						f.setModifiedDate(d);
						f.setSize(new Integer(sizes.value[i]).toString());
						f.setContentType(typeNames.value[i]);
						// For a member the link goes back to the full path, so "A.B(MEM)" links to
						// /sasexec/sessions/U/workspace/A.B(MEM) and not to the bare member.
						if (memberName.length() > 0) {
							myName = path;
						}
						// A slash is inserted only when myName lacks a leading one, so "/u/a.sas"
						// and "u/a.sas" both give .../workspace/u/a.sas.
						Link link = new Link("self", "/sasexec/sessions/" + uuid + "/workspace" + (myName.startsWith("/") ? "" : "/") + myName, "GET", url);
						f.setLink(link);
						return f;
					}
				}
			}
		}
		return null;
	}

	/*
	 * Return a file or a folder, or a marker object for z/OS data sets and
	 * relative paths on Windows.
	 */
	public WorkspaceObject getObjectFromPath(String url, String uuid, String path) throws Exception {
		IOMWorkspace sasWs = SessionManager.getSessionManager().getSession(uuid).connectProxy();
		IHostSystem hs = sasWs.getIHostSystem();
		StringSeqHolder software = new StringSeqHolder();
		VariableArray2dOfStringHolder hardware = new VariableArray2dOfStringHolder();
		hs.GetInfo(software, hardware);
		// Elements 2 to 4 of the host software info are joined with spaces; the branches below
		// only test this string for substrings.
		String os = software.value[2] + " " + software.value[3] + " " + software.value[4];
		IFileService_1_4 fileService = sasWs.getIFileService();
		RestSession session = SessionManager.getSessionManager().getSession(uuid);
		// The parent of the path is listed so the target itself appears as an entry; an empty path
		// lists in user mode.
		ListFilesMode fileMode = ListFilesMode.ListFilesModeParentOfPath;
		if (path.length() == 0) {
			fileMode = ListFilesMode.ListFilesModeUser;
		}
		boolean[] fieldInclusionMask = new boolean[0];
		StringHolder listedPath = new StringHolder();
		StringSeqHolder names = new StringSeqHolder();
		StringSeqHolder typeNames = new StringSeqHolder();
		TypeCategorySeqHolder typeCategories = new TypeCategorySeqHolder();
		LongSeqHolder sizes = new LongSeqHolder();
		DateTimeSeqHolder modtimes = new DateTimeSeqHolder();
		StringSeqHolder engines = new StringSeqHolder();
		StringHolder assignedNameHldr = new StringHolder();
		// This fileref is assigned before the branches, and each branch deassigns it.
		IFileref fileRef = fileService.AssignFileref("        ", "DISK", path, "", assignedNameHldr);
		IFileInfo_1_1 fileInfo = IFileInfo_1_1Helper.narrow(fileRef);
		
		// Relative means empty, or not starting with a letter, "/", "!SASROOT" (any case) or "\"
		// and containing no backslash; && binds before ||, so "./x" and "~/x" are relative while
		// "data/x" counts as absolute because it starts with a letter.
		if (path.length() == 0 || !Character.isLetter(path.charAt(0)) && !path.startsWith("/") && !path.toUpperCase().startsWith("!SASROOT") && !path.startsWith("\\") && !path.contains("\\")) { //$NON-NLS-1$
			// Not an absolute path
			fileService.DeassignFileref(fileRef.FilerefName());
			// When the OS string contains "DNT" or "WIN", a WorkspaceObject with only its name set
			// is returned instead of any listing.
			if (os.contains("DNT") || os.contains("WIN")) {
				WorkspaceObject obj = new WorkspaceObject();
				obj.setName("DNTFileObject");
				return obj;
			}
			// On other systems relative paths are resolved against the user directory before
			// listing; the entries are then matched below against the original relative path.
			String builtPath = session.getUserDirectory() + "/" + path;
			if (fileService.DoesFileExist(builtPath)) {
				fileService.ListFiles(builtPath, fileMode, fieldInclusionMask, listedPath, names, typeNames, typeCategories, sizes, modtimes, engines);
			}
		} else if (os.indexOf("z/OS") > -1) {
			// Message and status are read before deassigning because fileInfo is the same fileref
			// narrowed; status 6 is raised as an exception carrying the server's message.
			String msg = fileInfo.StatusMessage();
			int val = fileInfo.StatusValue();
			fileService.DeassignFileref(fileRef.FilerefName());
			if (val == 6) {
				Exception e = new Exception(msg);
				throw e;
			}
			// A path without a slash is a data set name. It counts as a member only when it ends
			// in ")" with a "(" before it and one to eight characters between them: "A.B(MEMBER1)"
			// is a member, while "A.B()" and "A.B(NINECHARS)" are flat.
			if (path.indexOf('/') == -1) { // It's a data set name
				int rightParenIndex = path.indexOf(')');
				int leftParenIndex = path.indexOf('(');
				if (rightParenIndex == path.length() - 1 
						&& leftParenIndex > -1
						&& leftParenIndex < rightParenIndex
						&& rightParenIndex - leftParenIndex > 1 
						&& rightParenIndex - leftParenIndex < 10) { // Ends in a member name
					WorkspaceObject obj = new WorkspaceObject();
					obj.setName("MVSPartitionedDatasetMember");
					return obj;
				} else {
					WorkspaceObject obj = new WorkspaceObject();
					obj.setName("MVSFlatDataset");
					return obj;
				}
			}
			if (fileService.DoesFileExist(path)) {
				fileService.ListFiles(path, fileMode, fieldInclusionMask, listedPath, names, typeNames, typeCategories, sizes, modtimes, engines);
			}
		} else { // Non-mainframe absolute path
			// Paths containing two consecutive backslashes are not listed; a Folder is built from
			// the fileref's own physical name and modified time, and the fileref is deassigned
			// only after both have been read.
			if (path.indexOf("\\\\") > -1) {
				Link link = null;
				Folder folder = new Folder();
				folder.setPath(path);
				folder.setName(fileInfo.PhysicalName());
				// Backslash paths keep the raw path as the link href; other paths get the
				// session's workspace URI.
				if (path.contains("\\")) {
					link = new Link("self", path, "GET", url);
				} else {
					link = new Link("self", "/sasexec/sessions/" + uuid + "/workspace/" + path, "GET", url);
				}
				folder.setLink(link);
				Calendar gmttime = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
				DateConverter.corbaToJava(fileInfo.ModifiedTime(), gmttime);
				long d = gmttime.getTimeInMillis();
				folder.setModifiedDate(d);
				fileService.DeassignFileref(fileRef.FilerefName());
				return folder;
			}
			fileService.DeassignFileref(fileRef.FilerefName());
			if (fileService.DoesFileExist(path)) {
				fileService.ListFiles(path, fileMode, fieldInclusionMask, listedPath, names, typeNames, typeCategories, sizes, modtimes, engines);
			}
		}

		// The last "/" segment lets a "!SASROOT" path match any listed entry ending in that
		// segment: "!SASROOT/a/b" matches on "b".
		String sasrootEndPath = null;
		String[] parts = path.split("/");
		if (parts.length > 0) {
			sasrootEndPath = parts[parts.length - 1];
		}
		
		if( null != names.value ) {
			for (int i = 0; i < names.value.length; i++) {
				// Two candidate paths are built, one with "/" between listedPath and the name and
				// one without, which covers a listedPath that already ends in a separator.
				String thispath = listedPath.value + "/" + names.value[i];
				thispath = thispath.replace('\\', '/');
				String thissinglepath = listedPath.value + names.value[i];
				thissinglepath = thissinglepath.replace('\\', '/');
				if (thispath.endsWith(path) || thissinglepath.endsWith(path)
						|| (path.toUpperCase().startsWith("!SASROOT") && thispath.endsWith(sasrootEndPath))) {
					if (thissinglepath.endsWith(path)) {
						thispath = thissinglepath;
					}
					TypeCategory typeCat = typeCategories.value[i];
					Calendar gmttime = Calendar.getInstance(TimeZone.getTimeZone("GMT"));			
					DateConverter.corbaToJava(modtimes.value[i], gmttime);
					long d = gmttime.getTimeInMillis();
					// The first match is returned: a folder carries the matched listed path, a
					// file the requested path with a link href of url plus "/" and the name.
					if (typeCat.value() == 0) {
						Link link = null;
						Folder folder = new Folder();
						folder.setPath(thispath);
						folder.setName(names.value[i]);
						if (path.contains("\\")) {
							link = new Link("self", path, "GET", url);
						} else {
							link = new Link("self", "/sasexec/sessions/" + uuid + "/workspace/" + path, "GET", url);
						}
						folder.setLink(link);
						folder.setModifiedDate(d);
						return folder;
					} else {
						File f = new File();
						f.setPath(path);
						f.setName(names.value[i]);
						f.setModifiedDate(d);
						f.setSize(new Integer(sizes.value[i]).toString());
						f.setContentType(typeNames.value[i]);
						Link link = new Link("self", "/sasexec/sessions/" + uuid + "/workspace/" + path, "GET", url + "/" + names.value[i]);
						f.setLink(link);
						return f;
					}
				}
			}
		}
		// Reached when nothing was listed or no entry matched the requested path.
		return null;
	}

	/**
	 * Check to see if the folder exists. If it does, return it. If it doesn't,
	 * return null.
	 */
	public IFileInfo_1_1 checkObjectFromPath(String url, String uuid, String path) throws Exception {

		// Assigns a fileref for the path, lets getObjects probe it by listing, and then reports
		// the fileref's info. Listing errors with the message "Undetermined I/O failure." give
		// null, ones containing "is not a directory" are tolerated, and all others propagate.
		// Status 6 also gives null.
		RestSession session = SessionManager.getSessionManager().getSession(uuid);
		IWorkspace sasWs = session.connect();
		IHostSystem hs = sasWs.Utilities().HostSystem();
		StringSeqHolder software = new StringSeqHolder();
		VariableArray2dOfStringHolder hardware = new VariableArray2dOfStringHolder();
		hs.GetInfo(software, hardware);
		String os = software.value[2] + " " + software.value[3] + " " + software.value[4];
		IFileService fileService = sasWs.FileService();
		IFileref fileRef = null;
		StringHolder assignedNameHldr = new StringHolder();
		IFileInfo_1_1 fileInfo = IFileInfo_1_1Helper.narrow(null);

		// Unlike getObjectFromPath, a leading "!" or "%" counts as absolute here; any other path
		// is joined under the user directory. An empty path makes charAt(0) throw
		// StringIndexOutOfBoundsException.
		if (Character.isLetter(path.charAt(0)) || path.startsWith("/") || path.contains("\\") || path.startsWith("!") || path.startsWith("%")) { //$NON-NLS-1$
			fileRef = fileService.AssignFileref("        ", "DISK", path, "", assignedNameHldr);
			fileInfo = IFileInfo_1_1Helper.narrow(fileRef);

		} else { // Not an absolute path
			fileRef = fileService.AssignFileref("        ", "DISK", session.getUserDirectory() + "/" + path, "", assignedNameHldr);
			fileInfo = IFileInfo_1_1Helper.narrow(fileRef);
		}

		try {
			// A flat z/OS data set is rejected before listing; its message matches neither
			// tolerated text, so the catch rethrows it.
			if (isMVSFlatFile(session, path)) {
				throw new Exception("You cannot create a folder shortcut for a non-partitioned z/OS dataset.");
			}
			// The listing result is discarded; the call only serves to raise the server's errors
			// for this path.
			getObjects(url, uuid, path, false, "folderShortcut");
		} catch (Exception e) {
			if (e.getMessage().equals("Undetermined I/O failure.")) {
				return null;
			} else if (!e.getMessage().contains("is not a directory")) {
				throw e;
			}
		}
		if (fileInfo.StatusValue() == 6) {
			return null;
		}
		return fileInfo;
	}

	/**
	 * Returns true only on z/OS, and only when the listing has exactly one entry whose name equals
	 * the path ignoring case and whose category is not a directory. Example: "MVS:USER.DATA" is
	 * listed, the "MVS:" prefix is stripped in any case, and a single non-directory entry
	 * "USER.DATA" gives true.
	 */
	public static boolean isMVSFlatFile(RestSession session, String path) throws Exception {
		String os = session.getSasOS();
		if (os.toUpperCase().indexOf("Z/OS") > -1) {
			IOMWorkspace sasWs = session.connectProxy();
			IFileService_1_4 fileService = sasWs.getIFileService();
			ListFilesMode fileMode = ListFilesMode.ListFilesModePath;
			if (path.length() == 0) {
				fileMode = ListFilesMode.ListFilesModeUser;
			}
			boolean[] fieldInclusionMask = new boolean[0];
			StringHolder listedPath = new StringHolder();
			StringSeqHolder names = new StringSeqHolder();
			StringSeqHolder typeNames = new StringSeqHolder();
			TypeCategorySeqHolder typeCategories = new TypeCategorySeqHolder();
			LongSeqHolder sizes = new LongSeqHolder();
			DateTimeSeqHolder modtimes = new DateTimeSeqHolder();
			StringSeqHolder engines = new StringSeqHolder();
			try {
				// A path ending in "*" is listed directly without an existence check; other paths
				// are listed only when DoesFileExist reports them.
				if (os.toUpperCase().indexOf("Z/OS") > -1 && path.endsWith("*")) {
					fileService.ListFiles(path, fileMode, fieldInclusionMask, listedPath, names, typeNames, typeCategories, sizes, modtimes, engines);
					if (path.toUpperCase().startsWith("MVS:")) {
						path = path.substring(4);
					}
					if (names.value.length == 1 && names.value[0].equalsIgnoreCase(path)) {
						if (typeCategories.value[0] == TypeCategory.TypeCategoryDirectory) {
							return false;
						} else {
							return true;
						}
					} else {
						return false;
					}

				} else if (fileService.DoesFileExist(path)) {
					fileService.ListFiles(path, fileMode, fieldInclusionMask, listedPath, names, typeNames, typeCategories, sizes, modtimes, engines);
					if (path.toUpperCase().startsWith("MVS:")) {
						path = path.substring(4);
					}
					if (names.value.length == 1 && names.value[0].equalsIgnoreCase(path)) {
						if (typeCategories.value[0] == TypeCategory.TypeCategoryDirectory) {
							return false;
						} else {
							return true;
						}
					} else {
						return false;
					}
				} else {
					return false;
				}
			} catch (Exception e) {
				throw e;
			}
		} else { // Definitely not z/OS, so not an MVS data set
			return false;
		}
	}

	/**
	 * Get all objects from a path.
	 */
	public Vector<WorkspaceObject> getObjects(String url, String uuid, String path, boolean includeChildren, String objectType) throws Exception {
		// Lists the path, or uses user mode when it is empty, and passes the holders to getAll
		// with the path as pathSpecified. A path that does not exist leaves the holders empty, so
		// getAll returns an empty Vector; getAll's null on failure is passed on as is.
		RestSession session = SessionManager.getSessionManager().getSession(uuid);
		IOMWorkspace sasWs = session.connectProxy();
		IFileService_1_4 fileService = sasWs.getIFileService();
		Vector<WorkspaceObject> all = new Vector<WorkspaceObject>();
		ListFilesMode fileMode = ListFilesMode.ListFilesModePath;
		if (path.length() == 0) {
			fileMode = ListFilesMode.ListFilesModeUser;
		}
		boolean[] fieldInclusionMask = new boolean[0];
		StringHolder listedPath = new StringHolder();
		StringSeqHolder names = new StringSeqHolder();
		StringSeqHolder typeNames = new StringSeqHolder();
		TypeCategorySeqHolder typeCategories = new TypeCategorySeqHolder();
		LongSeqHolder sizes = new LongSeqHolder();
		DateTimeSeqHolder modtimes = new DateTimeSeqHolder();
		StringSeqHolder engines = new StringSeqHolder();
		if (url.toLowerCase().endsWith("/workspace/") || url.toLowerCase().endsWith("/workspace")) {
			if (fileService.DoesFileExist(path)) {
				fileService.ListFiles(path, fileMode, fieldInclusionMask, listedPath, names, typeNames, typeCategories, sizes, modtimes, engines);
			}
		} else {
			if (fileService.DoesFileExist(path)) {
				fileService.ListFiles(path, fileMode, fieldInclusionMask, listedPath, names, typeNames, typeCategories, sizes, modtimes, engines);
			}
		}

		all = getAll(url, path, uuid, listedPath, names, typeNames, typeCategories, sizes, modtimes, engines, includeChildren);
		return all;
	}

	/**
	 * Create a file from a stream, written as text for z/OS text types and as
	 * binary otherwise.
	 */
	public File createFile(String url, String uuid, String path, String contentType, InputStream contents, HttpServletResponse response) throws Exception {
		// Writes the request stream to the path: as text only when the OS is z/OS and isTextType
		// accepts the path, and as binary otherwise. The cancel flag on the workspace wrapper is
		// checked before and after each chunk is written; on cancel the loop stops, but the stream
		// is still closed, the fileref deassigned and findFile's result returned.
		RestSession session = SessionManager.getSessionManager().getSession(uuid);
		IOMWorkspace iomWS = SessionManager.getSessionManager().getWorkspaceWrapper(session.getServerName(), uuid);
		IWorkspace sasWs = SessionManager.getSessionManager().getSession(uuid).connect();
		String os = SessionManager.getSessionManager().getSession(uuid).getSasOS();
		IFileService fileService = sasWs.FileService();

		StringHolder assName = new StringHolder();

		IFileref fileref = fileService.AssignFileref("", "DISK", path, "", assName);
		// The fileref is put into use before a stream is opened on it.
		fileService.UseFileref(fileref.FilerefName());

		byte[] b = new byte[32767];
		int bcount = 0;

		if (os.toUpperCase().indexOf("Z/OS") != -1 && ContentWorkspaceProviderIntegrated.isTextType(path, SessionManager.getSessionManager().getSession(uuid))) {
			// Handle text
			InputStreamReader reader = new InputStreamReader(contents, "UTF-8");
			char[] cb = new char[32767];
			bcount = reader.read(cb);
			ITextStream textStream = fileref.OpenTextStream(StreamOpenMode.StreamOpenModeForWriting, 0);
			while (bcount != -1) {
				String l = new String(cb, 0, bcount);
				if (iomWS.getCancelRequested()) {
					cancelCreateFile(uuid, response);
					break;
				} else {
					textStream.Write(l);
					if (iomWS.getCancelRequested()) {
						cancelCreateFile(uuid, response);
						break;
					}
				}
				bcount = reader.read(cb);
			}
			textStream.Close();
		} else { // Handle binary file
			IBinaryStream fileStream = fileref.OpenBinaryStream(StreamOpenMode.StreamOpenModeForWriting);
			bcount = contents.read(b);
			while (bcount != -1) {
				// copyOf trims the buffer to the bytes actually read, so a final read of 100 bytes
				// writes exactly 100 and no stale tail from the previous chunk.
				byte[] wb = Arrays.copyOf(b, bcount);
				if (iomWS.getCancelRequested()) {
					cancelCreateFile(uuid, response);
					break;
				} else {
					fileStream.Write(wb);
					if (iomWS.getCancelRequested()) {
						cancelCreateFile(uuid, response);
						break;
					}
				}
				bcount = contents.read(b);
			}
			fileStream.Close();
		}
		// The caller's stream is consumed and closed here.
		contents.close();
		fileService.DeassignFileref(fileref.FilerefName());
		// The result is whatever findFile reports after the write, and that can be null.
		File f = findFile(url, uuid, path);
		return f;
	}

	private void cancelCreateFile(String uuid, HttpServletResponse response) throws Exception {
		// Clearing the flag keeps the next request on the same workspace wrapper from being
		// cancelled; the response then gets status 404.
		RestSession session = SessionManager.getSessionManager().getSession(uuid);
		IOMWorkspace iomWS = SessionManager.getSessionManager().getWorkspaceWrapper(session.getServerName(), uuid);
		iomWS.setCancelRequested(false);
		response.setStatus(HttpServletResponse.SC_NOT_FOUND);
	}

	/**
	 * Create a file from text content in the given encoding (UTF-8 by default).
	 */
	public static File createFile(String url, String uuid, String path, String contentType, String contents, String encoding, boolean addbom) throws Exception {
		// Chooses the text or binary route from the path's extension, the OS and the CATALOG:
		// prefix; the binary route encodes the string itself and writes it in 1024-byte chunks.
		RestSession wsSession = SessionManager.getSessionManager().getSession(uuid);
		String os = wsSession.getSasOS();
		try {
			boolean catalog = false;
			String datasetName = path;
			// A path with no "/", no "~" and parentheses loses its member for the extension test:
			// "A.B.SAS(MEM)" is tested as "a.b.sas", which ends in ".sas" and counts as text.
			if (path.indexOf('/') == -1 && path.indexOf('~') == -1 && path.indexOf('(') > -1 && path.indexOf(')') > -1) {
				datasetName = path.substring(0, path.indexOf('('));
			}
			if (encoding == null) {
				encoding = "UTF-8";
			}

			boolean text = false;
			String lowerPath = datasetName.toLowerCase();

			if (lowerPath.endsWith(".txt") || lowerPath.endsWith(".sas") || lowerPath.endsWith(".log") || lowerPath.endsWith(".csv")
					|| lowerPath.endsWith(".source")) {
				text = true;
			}

			if (path.startsWith("CATALOG:")) {
				catalog = true;
			}

			// Handle z/OS-specific file types
			if (os.toUpperCase().indexOf("Z/OS") > -1 && !text) {
				// Extra z/OS text extensions are matched with endsWith on the lower-cased path, so
				// an entry only matches when its toString form is lower case.
				Vector v = SASUtils.getMVSTextExtensions(uuid);
				for (int i = 0; i < v.size(); i++) {
					if (lowerPath.endsWith(v.get(i).toString())) {
						text = true;
					}
				}
			}

			// Files under the studio data directory are written as binary
			if (lowerPath.indexOf(wsSession.getStudioDataDirectory()) > -1) {
				text = false;
			}

			// && binds before ||, so a CATALOG: path takes the text route on any OS, and other
			// text paths take it only on z/OS.
			if (catalog || os.toUpperCase().indexOf("Z/OS") > -1 && text) {
				return createTextFile(wsSession, url, uuid, path, contentType, contents);
			} else {
				IWorkspace sasWs = wsSession.connect();
				IFileService fileService = sasWs.FileService();
				StringHolder assName = new StringHolder();
				IFileref fileref = null;
				fileref = fileService.AssignFileref("        ", "DISK", path, "", assName);
				fileService.UseFileref(fileref.FilerefName());
				IBinaryStream fileStream = fileref.OpenBinaryStream(StreamOpenMode.StreamOpenModeForWriting);
				// getBytes throws UnsupportedEncodingException for an encoding name the JVM does
				// not know, before anything is written.
				ByteArrayInputStream bis = new ByteArrayInputStream(contents.getBytes(encoding));
				if (addbom) {
					// Because a null encoding was replaced with "UTF-8", a null encoding with
					// addbom set also gets the prefix.
					if ("UTF-8".equals(encoding)) {
						fileStream.Write(Utf8Bom);
					}
				}
				byte[] b = new byte[1024];
				int bcount = 0;
				bcount = bis.read(b);
				while (bcount != -1) {
					byte[] wb = Arrays.copyOf(b, bcount);
					fileStream.Write(wb);
					bcount = bis.read(b);
				}
				fileStream.Close();
				bis.close();
				fileService.DeassignFileref(fileref.FilerefName());
				// ".source" paths return null with no lookup of the written file.
				if (path.endsWith(".source")) {
					return null;
				}
				File f = findFile(url, uuid, path);
				return f;
			}
		} catch (Exception e) {
			throw e;
		}
	}

	public static File createTextFile(RestSession session, String url, String uuid, String path, String contentType, String contents) throws Exception {

		// CATALOG: paths replace the normal connection with connectReservedEx and assign a CATALOG
		// fileref with the 8-character prefix removed: "CATALOG:WORK.C.E.SOURCE" becomes
		// "WORK.C.E.SOURCE". If any step fails, including a TruncationException from writeMVSFile,
		// the fileref is deassigned before the exception is rethrown.
		IWorkspace sasWs = null;
		IFileref fileref = null;
		IFileService fileService = null;
		boolean reserved = false;
		try {
			sasWs = session.connect();
			if (path.startsWith("CATALOG:")) {
				sasWs = session.connectReservedEx();
				reserved = true;
			}
			fileService = sasWs.FileService();

			StringHolder assName = new StringHolder();

			if (path.startsWith("CATALOG:")) {
				fileref = fileService.AssignFileref("        ", "CATALOG", path.substring(8), "", assName);
			} else {
				fileref = fileService.AssignFileref("        ", "DISK", path, "", assName);
			}
			writeMVSFile(session, fileService, fileref, contents);
			fileService.DeassignFileref(fileref.FilerefName());
			if (path.endsWith(".source")) {
				return null;
			}
			File f = findFile(url, uuid, path);
			return f;
		} catch (Exception e) {
			if (fileService != null && fileref != null) {
				fileService.DeassignFileref(fileref.FilerefName());
			}
			throw e;
		}
	}

	public static void writeMVSFile(RestSession session, IFileService fileService, IFileref fileref, String contents) throws Exception {
		// Splitting on LF or CRLF turns each line into one record; String.split drops trailing
		// empty strings, so trailing newlines add no empty records.
		String[] lines = contents.split("\\r?\\n");
		LongSeqHolder truncatedLines = new LongSeqHolder();
		// A record length of 0 is passed on when getRecordLength could not determine one.
		int maxLen = getRecordLength(fileref);
		fileService.UseFileref(fileref.FilerefName());
		ITextStream fileStream = fileref.OpenTextStream(StreamOpenMode.StreamOpenModeForWriting, maxLen);
		if (lines.length > 0) {
			fileStream.WriteLines(lines, truncatedLines);
		}
		fileStream.Close();
		// The file is already written and closed before truncation is reported. Indexes [0, 4, 6]
		// give the message "1, 5 and 7", a single index [2] gives "3", and longest is the greatest
		// length among the truncated lines.
		int[] truncLines = truncatedLines.value;
		int longest = 0;
		if (truncLines.length > 0) {
			String message = "";
			for (int j = 0; j < truncLines.length; j++) {
				if (lines[truncLines[j]].length() > longest) {
					longest = lines[truncLines[j]].length();
				}
				int lineno = truncLines[j] + 1;
				if (j == 0) {
					message = lineno + "";
				} else if (j == truncLines.length - 1) {
					message += " and " + lineno;
				} else {
					message += ", " + lineno;
				}
			}
			NLSUtils.getResourceBundle(null, session.lookupLocale());
			throw new TruncationException(NLSUtils.formatMessage(NLSUtils.class, session.lookupLocale(), "ZOSTruncations.fmt", message, longest + ""));
		}
	}

	/**
	 * Reads LRECL and RECFM from the fileref's info properties, matching keys in any case, where a
	 * later duplicate key wins. RECFM "FB" with LRECL "80" gives 80; a RECFM without "FB", or an
	 * empty LRECL, gives 0. Any failure, such as a non-numeric LRECL, is logged at debug level and
	 * also gives 0.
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
			if (recfm.toUpperCase().indexOf("FB") > -1 && lrecl.length() > 0) {
				recordLength = new Integer(lrecl);
			}
		} catch (Exception e) {
			_logger.debug("Unable to get record length.", e);
		}
		return recordLength;
	}

	/**
	 * Create a folder. Returns the folder that was created.
	 */
	public WorkspaceObject createFolder(String url, String uuid, String parent, String name) throws Exception {
		// An empty parent means the user directory plus "/". The name returned by MakeDirectory is
		// looked up through getObjectFromPath, so the result can also be a marker object or null,
		// just as that method returns.
		String createdName = null;
		IWorkspace sasWs = SessionManager.getSessionManager().getSession(uuid).connect();
		RestSession session = SessionManager.getSessionManager().getSession(uuid);
		IFileService fileService = sasWs.FileService();
		if (parent.length() == 0) {
			parent = session.getUserDirectory() + "/";
		}
		createdName = fileService.MakeDirectory(parent, name);
		WorkspaceObject f = getObjectFromPath(url, uuid, createdName);
		return f;
	}

	/**
	 * Delete a folder or file.
	 */
	public static void delete(String uuid, String path) throws Exception {
		// The path goes to DeleteFile as given, without being resolved against the user directory.
		IWorkspace sasWs = SessionManager.getSessionManager().getSession(uuid).connect();
		IFileService fileService = sasWs.FileService();
		fileService.DeleteFile(path);
	}

	/**
	 * Move or rename a folder.
	 */
	public void moveFolder(String url, String uuid, String parent, String name, String newParent, String newName) throws Exception {
		// FullName joins each name with its parent on the server, and RenameFile then moves the
		// source to the destination, so one call covers both rename and move; empty parents
		// default to the user directory plus "/".
		IWorkspace sasWs = SessionManager.getSessionManager().getSession(uuid).connect();
		RestSession session = SessionManager.getSessionManager().getSession(uuid);
		IFileService fileService = sasWs.FileService();
		if (parent.length() == 0) {
			parent = session.getUserDirectory() + "/";
		}
		if (newParent.length() == 0) {
			newParent = session.getUserDirectory() + "/";
		}
		String fullps = fileService.FullName(name, parent);
		String fullpd = fileService.FullName(newName, newParent);
		fileService.RenameFile(fullps, fullpd);
	}

	/**
	 * Maps a request URI to a server path using the last "/{uuid}/workspace/" in it, ignoring
	 * case. With user directory /home/u, ".../U/workspace/data~ps~sub" gives /home/u/data/sub; a
	 * part that already starts with the user directory is used as is. An empty part, or a URI
	 * without the marker, gives "", and any exception gives ".".
	 */
	public String getRootPath(String uuid, String uri) {
		try {
			RestSession session = SessionManager.getSessionManager().getSession(uuid);
			String path = session.getUserDirectory();
			String ws = "/" + uuid + "/workspace/";
			ws = ws.toLowerCase();
			int idx = uri.toLowerCase().lastIndexOf(ws);
			if (idx == -1) {
				return "";
			}
			String pathPart = uri.substring(idx + ws.length());
			// Change an escaped ~ps~ back to a "/"
			pathPart = pathPart.replaceAll("~ps~", "/");
			if (pathPart.length() > 0 && !pathPart.startsWith(path)) {
				path += "/" + pathPart;
			} else {
				path = pathPart;
			}
			return path;
		} catch (Exception e) {
			_logger.warn("Unable to get root path.");
			return ".";
		}
	}

	public SasWorkspaceService getSasWorkspaceService() {
		return sasWorkspaceService;
	}

	public void setSasWorkspaceService(SasWorkspaceService sasWorkspaceService) {
		this.sasWorkspaceService = sasWorkspaceService;
	}
}
