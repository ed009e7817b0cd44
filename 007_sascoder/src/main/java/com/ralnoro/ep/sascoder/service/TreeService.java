/*
 * Builds the file-browser tree that a client sees from three sources: files on the server
 * workspace, folder shortcuts stored in preferences and settings, and FTP shortcuts. It also
 * creates, deletes, moves and copies the items in that tree. getObjectFromPath is the main entry.
 * It classifies the environment with getConfigurationDetails, turns "_root_" or an item id into a
 * physical path, and builds a TreeObject. Its children come from loadWorkspaceChildren,
 * loadFtpChildren or the shortcut loaders, which read raw entries through loadFolderShortcuts and
 * validate them with checkPath. Ids encode "/" as "~ps~", and a "folderShortcuts" or
 * "ftpShortcuts" prefix steers later calls to the workspace file service or the FTP service. The
 * two service fields are filled from the application context on every getObjectFromPath call, so
 * methods that read them depend on that call, or the setter, having run first.
 */
package com.ralnoro.ep.sascoder.service;

import com.ralnoro.ep.sascoder.directory.workspace.iom.IOMWorkspace;
import com.ralnoro.ep.sascoder.rest.representations.FTPReference;
import com.ralnoro.ep.sascoder.rest.representations.FolderShortcut;
import com.ralnoro.ep.sascoder.rest.representations.RestSession;
import com.ralnoro.ep.sascoder.rest.representations.SASStudioServerUtils;
import com.ralnoro.ep.sascoder.rest.representations.TreeObject;
import com.ralnoro.ep.sascoder.rest.representations.WorkspaceObject;
import com.ralnoro.ep.sascoder.service.contentworkspace.ContentWorkspaceProviderIntegrated;
import com.ralnoro.ep.sascoder.session.SessionManager;
import com.ralnoro.ep.sascoder.utilities.MetadataUtilities;
import com.ralnoro.ep.sascoder.utilities.NLSUtils;
import com.ralnoro.ep.sascoder.utilities.SASUtils;
import com.ralnoro.ep.sascoder.web.SessionController;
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
import com.ralnoro.iom.SAS.IWorkspace;
import com.ralnoro.iom.SAS.StreamOpenMode;
import com.ralnoro.iom.SASIOMDefs.DateTimeSeqHolder;
import com.ralnoro.iom.SASIOMDefs.GenericError;
import com.ralnoro.iom.SASIOMDefs.LongSeqHolder;
import com.ralnoro.iom.SASIOMDefs.OctetSeqHolder;
import com.ralnoro.iom.SASIOMDefs.StringSeqHolder;
import com.ralnoro.net.util.DateConverter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;
import java.util.TimeZone;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.codehaus.jackson.map.ObjectMapper;
import org.omg.CORBA.StringHolder;
import org.springframework.context.ApplicationContext;

/**
 * Class responsible for retrieving the files/directories on the user's WIP
 * space
 */
public class TreeService {
	/**
	 * Both services are looked up from the Spring context at the start of getObjectFromPath. They
	 * stay null on an instance until that call or setSasWorkspaceService has run, and
	 * getConfigurationDetails, createObject and the FTP branches read them.
	 */
	private SasWorkspaceService sasWorkspaceService;
	private FTPReferenceService ftpReferenceService;

	static Logger _logger = Logger
			.getLogger(TreeService.class.getClass());

	/* String denoting if a favorite points to a Workspace or FTP location */
	private static final String LOCATION_WORKSPACE = "workspaceShortcut";
	/**
	 * Selects which store loadFolderShortcuts reads and how each raw entry is split. Workspace
	 * entries keep their path in field 1, while FTP entries keep the host in field 2 and the path
	 * in field 3.
	 */
	private static final String LOCATION_FTP = "ftpShortcut";

	/* Prefixes of the ids of shortcut based tree items */
	private static final String FTP_SHORTCUTS = "ftpShortcuts";
	/**
	 * Id prefixes. A workspace shortcut id is the prefix followed directly by the "~ps~"-encoded
	 * path, e.g. "folderShortcuts~ps~home~ps~u". FTP ids put a "~ps~" between the prefix and the
	 * shortcut name, e.g. "ftpShortcuts~ps~conn~ps~dir".
	 */
	private static final String FOLDER_SHORTCUTS = "folderShortcuts";

	/**
	 * Case-insensitive comparison that treats a null flag as no match. A missing
	 * browseRemoteDirectoriesTree therefore falls through to the default branches of each caller.
	 */
	private static boolean isEqual(String flag, String type) {
		return flag != null && flag.equalsIgnoreCase(type);
	}

	/**
	 * This method is used to retrieve the TreeObject from a provided path.
	 * 
	 * @param sessionId
	 *            is used to identify the session
	 * @param path
	 *            is used to specify which object we want to retrieve
	 * @param onlyDirectories
	 *            is passed on when the children are loaded
	 * @return TreeObject specified at the path
	 */
	public TreeObject getObjectFromPath(String sessionId, String path,
			Boolean onlyDirectories, String browseRemoteDirectoriesTree) throws Exception {
		TreeObject treeItem = new TreeObject();
		boolean root = false;
		TreeObject parentItem = null;
		ResourceBundle bundle = null;

		boolean isWorkspaceFolderShortcut = false;
		boolean isFtpFolderShortcut = false;
		String wip_root = "";
		String objectName = null;
		boolean isWIPSystemRoot = false;

		// The services are fetched on every call and stored in the instance fields.
		// getConfigurationDetails, loadFtpChildren and the move and create methods read them later
		// through the fields.
		ApplicationContext ctxt = SessionController.getApplicationContext();
		ftpReferenceService = (FTPReferenceService) ctxt
				.getBean("ftpReferenceService");
		sasWorkspaceService = (SasWorkspaceService) ctxt
				.getBean("sasWorkspaceService");
		try {
			RestSession session = SessionManager.getSessionManager()
					.getSession(sessionId);
			String SASos = session.getSasOS();
			// The resource bundle follows the session locale, and every display label below, such
			// as the home, root and shortcut titles, is read from it.
			bundle = NLSUtils.getResourceBundle(null, session.lookupLocale());

			IWorkspace sasWs = SessionManager.getSessionManager()
					.getSession(sessionId).connect();
			IFileService fileService = sasWs.FileService();
			MetadataUtilities metaUtils = new MetadataUtilities();
			// currentEnv names the combination of mode, server OS and configured root, e.g.
			// "BasicUnixUserRoot". The branches below use it to pick the starting path, label,
			// type and icon.
			String currentEnv = getConfigurationDetails(session);

			// The literal "_root_" asks for the top of the tree. The path is swapped for a
			// concrete starting location and root is set, so the method returns a synthetic server
			// node that wraps the resolved item.
			if (path.equalsIgnoreCase("_root_")) {
				/*
				 * In WIP mode the root is retrieved from the metadata
				 */
				if(sasWorkspaceService.getSasMode().equalsIgnoreCase("WIP")){
				   wip_root = metaUtils.getRoot();

				   // The Windows user root points at the Documents shell folder. Servers at
				   // version 9.4 or later get the FOLDERID token, and older ones get the CSIDL
				   // token.
				   if (currentEnv.equals("WIPWINUserRoot")) {
					    /* path as Shell Folder token */
					    path = "?CSIDL_PERSONAL\\.";
					    if(session.getSasVersion()>= 9.4)
					    	path = "?FOLDERID_Documents\\";
					    objectName = bundle.getString("FilesMyDocuments.txt");
					    treeItem.setType(currentEnv);
					    treeItem.setIcon("sasUserWorkspaceIcon");
				   } else if (currentEnv.equals("WIPUnixUserRoot")) {
					    path = "~";
					    objectName = bundle.getString("FilesHome.txt");
					    treeItem.setType(currentEnv);
					    treeItem.setIcon("sasUserWorkspaceIcon");
				   } else if (currentEnv.equals("WIPWINSystemRoot")) {
					    /* location name is static */
					    treeItem.setType(currentEnv);
				   } else if (currentEnv.equals("WIPUnixSystemRoot") || currentEnv.equals("WIPZOSSystemRoot")) {
					    // Unix and z/OS system roots list from "//". The Windows system-root
					    // branch above leaves the path as "_root_", and its drives are added later
					    // through LoadAllDrivesforWIP.
					    path = "//";
					    objectName = bundle.getString("FilesRoot.txt");
					    treeItem.setType(currentEnv);
				   } else if (currentEnv.equals("WIPWINCustomPathRoot") || currentEnv.equals("WIPUnixCustomPathRoot") || currentEnv.equals("WIPZOSCustomPathRoot")) {
					    path = wip_root;
					    objectName = bundle.getString("Files.txt") + " (" + wip_root	+ ")";
					    treeItem.setType(currentEnv);
				   } else if (currentEnv.equals("WIPZOSUserRoot")) {
					    path = session.getUserDirectory();
					    objectName = bundle.getString("FilesHome.txt");
					    treeItem.setType(currentEnv);
					    treeItem.setIcon("sasUserWorkspaceIcon");
				   } else {
					    // Any other environment string, including "WIPZOSInternal", starts at the
					    // session user directory with no type, icon or label set.
					    path = session.getUserDirectory();
				   }
				}else if(sasWorkspaceService.getSasMode().equalsIgnoreCase("IOM") || sasWorkspaceService.getSasMode().equalsIgnoreCase("IOMLIGHT") ||sasWorkspaceService.getSasMode().equalsIgnoreCase("WIPLITE")) {
					// The Basic modes (IOM, IOMLIGHT, WIPLITE) take the custom root from the
					// workspace service configuration, whereas WIP mode reads it from metadata.
					wip_root = sasWorkspaceService.getCustomPathRoot();
					if(currentEnv.equals("BasicUnixCustomPathRoot")) {
							path = wip_root;
							objectName = bundle.getString("Files.txt") + " (" + wip_root + ")";
							treeItem.setType(currentEnv);
					}else if(currentEnv.equals("BasicUnixSystemRoot")) {
							path = "//";
							objectName = bundle.getString("FilesRoot.txt");
							treeItem.setType(currentEnv);
					}else if(currentEnv.equals("BasicUnixUserRoot")) {
							path = session.getUserDirectory();
							objectName = bundle.getString("FilesHome.txt");
							treeItem.setType(currentEnv);
							treeItem.setIcon("sasUserWorkspaceIcon");
					}else if(currentEnv.equals("BasicWINCustomPathRoot")) {
						    path = wip_root;
						    objectName = bundle.getString("Files.txt") + " (" + wip_root + ")";
						    treeItem.setType(currentEnv);
					}else if(currentEnv.equals("BasicWINSystemRoot")) {
							treeItem.setType(currentEnv);
					}else if(currentEnv.equals("BasicWINUserRoot")) {
							path = "?CSIDL_PERSONAL\\.";
							if(session.getSasVersion() >= 9.4)
							    	path = "?FOLDERID_Documents\\";
							objectName = bundle.getString("FilesMyDocuments.txt");
							treeItem.setIcon("sasUserWorkspaceIcon");
							treeItem.setType(currentEnv);
					}else{
							path = session.getUserDirectory();
					}
					// When an auto-login user and a non-empty password are both configured, Unix
					// roots are relabelled with the projects title. Only the label changes; the
					// path chosen above is kept.
					if(currentEnv.startsWith("BasicUnix") && !sasWorkspaceService.getAutoLoginUser().equals("") && sasWorkspaceService.getAutoLoginPassword().length() != 0){
						objectName = bundle.getString("MyProjectsTitle.txt");
					}
				}else if(sasWorkspaceService.getSasMode().equalsIgnoreCase("Single")) {
					// Single mode always starts from the user directory. The type is recorded so
					// later steps can recognise "SingleWindows" and add drives and shortcuts.
					treeItem.setType(currentEnv);
					path = session.getUserDirectory();
				}else{
					path = session.getUserDirectory();
				}

				// Every "_root_" request reaches this point and is marked as a root, whatever mode
				// matched above.
				root = true;
				// Custom roots may hold <userid> or <username> tokens. After they are resolved,
				// the path is probed with a throwaway fileref. A status value of 6 sets the item
				// type to "PathNotValid", but the item is still built and returned.
				if (currentEnv.indexOf("CustomPathRoot") > -1) {
					// resolve the custom path
					path = resolveCustomPath(session, path, currentEnv);
					objectName = bundle.getString("Files.txt") + " (" + path + ")";
					StringHolder assignedNameHldr = new StringHolder();
					IFileInfo_1_1 fileInfo = IFileInfo_1_1Helper.narrow(null);
					IFileref fileRef = fileService.AssignFileref("        ",
							"DISK", path, "", assignedNameHldr);
					fileInfo = IFileInfo_1_1Helper.narrow(fileRef);
					if(fileInfo.StatusValue() == 6)
						 treeItem.setType("PathNotValid");
				}
			
			}

			// The synthetic server node is named after the lower-cased host and becomes the return
			// value for root requests. Its children are assembled in the root block further down.
			if (root) {
				parentItem = new TreeObject();
				parentItem.setName(session.getSasSysHostName().toLowerCase());
				parentItem.setId("_root_");
				parentItem.setUri("_root_");
				parentItem.setUriParent("");
				parentItem.setEditable(false);
				parentItem.setType(currentEnv);
				parentItem.setIsDirectory(Boolean.TRUE);
				parentItem.setIcon("sasLogicalServerIcon");
			}
			String uri = null;
			String physicalName = null;
			String uriParent = null;
			Long modTime = 0L;
			Double objectSize = 0.0;
			// One GMT calendar is reused to convert the file service's modified time into epoch
			// milliseconds.
			Calendar gmttime = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
			StringHolder assignedNameHldr = null;
			IFileref fileRef = null;
			IFileInfo_1_1 fileInfo = null;

			// Ids use "~ps~" in place of "/", so they are turned back into a path first. The uri
			// additionally normalises backslashes, e.g. "C:~ps~data\\x" gives completePath
			// "C:/data\\x" and uri "C:/data/x".
			String completePath = path.replaceAll("~ps~", "/");
			uri = completePath.replace("\\", "/");

			// "~" stands for the home directory and is replaced by the session user directory in
			// the path, completePath and uri alike.
			if (completePath.equalsIgnoreCase("~")) {
				/* Home directory */
				completePath = session.getUserDirectory();
				path = session.getUserDirectory();
				uri = path;
			} else if (completePath.startsWith(FOLDER_SHORTCUTS)) {
				isWorkspaceFolderShortcut = true;
				completePath = completePath.replaceFirst(FOLDER_SHORTCUTS, "");
				path = path.replaceFirst(FOLDER_SHORTCUTS, "");
				uri = completePath;
			} else if (completePath.startsWith(FTP_SHORTCUTS)) {
				isFtpFolderShortcut = true;
				completePath = completePath.replaceFirst(FTP_SHORTCUTS + "/", "");
				uri = completePath;
			} else if (completePath.equals("_folderShortcutsRoot_")) {
				TreeObject returnFolderShortcutRoot = new TreeObject();
				returnFolderShortcutRoot.setName(bundle.getString("Shortcuts.txt"));
				returnFolderShortcutRoot.setId("_folderShortcutsRoot_");
				returnFolderShortcutRoot.setUri("_folderShortcutsRoot_");
				returnFolderShortcutRoot.setType("folderShortcutRoot");
				returnFolderShortcutRoot.setIsDirectory(Boolean.TRUE);

				ArrayList<TreeObject> retChildren = new ArrayList<TreeObject>();
				retChildren = loadFolderShortcutRoot(sessionId, LOCATION_WORKSPACE, "");

				// Create "Home" (in Unix) or "My Documents" (in Windows)
				// folders and add them as first folder shortcuts
				currentEnv = getConfigurationDetails(session);
				// Built-in entries are inserted at index 0, or 0 and 1, so they appear before the
				// stored shortcuts. In SingleWindows the desktop comes first and Documents second.
				if (currentEnv.equals("WIPWINSystemRoot") || currentEnv.equals("BasicWINSystemRoot")) {
					String myDocPath = "?CSIDL_PERSONAL\\.";
					if(session.getSasVersion() >= 9.4)
						myDocPath = "?FOLDERID_Documents\\";
					String myDocName = bundle.getString("MyDocuments.txt");
					retChildren
							.add(0, addAsShortcut(session, myDocPath, myDocName, "sasUserWorkspaceIcon"));

				} else if (currentEnv.equals("WIPUnixSystemRoot")) {
					retChildren.add(0, addAsShortcut(session, "~", bundle.getString("Home.txt"), "sasUserWorkspaceIcon"));                 	
				} else if (currentEnv.equals("BasicUnixSystemRoot")) {
					retChildren.add(0, addAsShortcut(session, session.getUserDirectory(), bundle.getString("Home.txt"), "sasUserWorkspaceIcon"));                        
				} else if (currentEnv.equals("SingleWindows")) {
					String myDocPath = "?CSIDL_PERSONAL\\.";
					String desktopPath="?CSIDL_DESKTOPDIRECTORY\\";
					if(session.getSasVersion()>=9.4){
						myDocPath = "?FOLDERID_Documents\\";
						desktopPath = "?FOLDERID_Desktop\\";
					}
					String myDocName = bundle.getString("MyDocuments.txt");
					String desktopName=bundle.getString("Desktop.txt");
					retChildren.add(0, addAsShortcut(session,desktopPath,desktopName, "sasUserWorkspaceIcon"));
					retChildren.add(1, addAsShortcut(session, myDocPath, myDocName, "sasDocumentsIcon"));							
				} else if (currentEnv.equals("WIPZOSUserRoot")) {
					retChildren.add(0, addMyZOSFileShortcut(session));
				} else if (currentEnv.equals("WIPZOSSystemRoot")) {
					retChildren.add(0, addAsShortcut(session, session.getUserDirectory(), bundle.getString("Home.txt"), "sasUserWorkspaceIcon"));
					retChildren.add(1, addMyZOSFileShortcut(session));
				}

				returnFolderShortcutRoot.setChildren(retChildren);
				returnFolderShortcutRoot.setHaveChildren(Boolean.TRUE);

				// FTP shortcuts follow the workspace ones and get the FTP account icon here,
				// whatever browse mode was passed in.
				retChildren = loadFolderShortcutRoot(sessionId, LOCATION_FTP, browseRemoteDirectoriesTree);
				for (int i = 0; i < retChildren.size(); i++) {
					retChildren.get(i).setIcon("sasFTPAccountIcon");
					returnFolderShortcutRoot.getChildren().add(retChildren.get(i));
				}

				ftpReferenceService.loadFtpShortcuts(sessionId, browseRemoteDirectoriesTree);

				return returnFolderShortcutRoot;
			} 
			else if (completePath.equals("_ftpShortcutsRoot_")) {
				TreeObject returnFtpShortcutRoot = new TreeObject();
				returnFtpShortcutRoot
						.setName(bundle.getString("Shortcuts.txt"));
				returnFtpShortcutRoot.setId("_ftpShortcutsRoot_");
				returnFtpShortcutRoot.setUri("_ftpShortcutsRoot_");
				returnFtpShortcutRoot.setType("ftpShortcutRoot");
				returnFtpShortcutRoot.setIsDirectory(Boolean.TRUE);

				ArrayList<TreeObject> retChildren = new ArrayList<TreeObject>();

				retChildren = loadFolderShortcutRoot(sessionId, LOCATION_FTP, browseRemoteDirectoriesTree);

				returnFtpShortcutRoot.setChildren(retChildren);
				returnFtpShortcutRoot.setHaveChildren(Boolean.TRUE);

				return returnFtpShortcutRoot;
			} 
			else if ( ((currentEnv.equals("WIPWINSystemRoot") || currentEnv.equals("BasicWINSystemRoot")|| currentEnv.equals("SingleWindows")) && path.length() == 2 && path.endsWith(":"))) {
				completePath = completePath + "/";
			} else {
				// In WIP mode and in four Basic environments the path is used as given. Elsewhere,
				// relative paths are anchored through getCompletePath, e.g. "proj" becomes
				// "<userDirectory>/proj" on a non-z/OS server.
				if (!(sasWorkspaceService.getSasMode()
						.equalsIgnoreCase("WIP")
						|| currentEnv.equals("BasicWINUserRoot")
						|| currentEnv.equals("BasicUnixSystemRoot")
						|| currentEnv.equals("BasicWINCustomPathRoot")
						|| currentEnv.equals("BasicUnixCustomPathRoot")))
					completePath = getCompletePath(session, completePath);
			}

			int uriIdx = 0;
			
			// FTP items are not probed on the workspace. Unless a label is already set, the name
			// is the last segment of the shortcut-relative path, e.g. "conn/a/b" gives "b".
			if (isFtpFolderShortcut) {
				int slashIdx = completePath.lastIndexOf("/");

				if (objectName == null)
					objectName = (slashIdx == -1) ? completePath : completePath.substring(slashIdx + 1);

				treeItem.setName(objectName);
				treeItem.setId(path);
				treeItem.setUri(uri);
				treeItem.setType("ftpShortcutConn");
			} else {
				// z/OS data-set patterns that start with "MVS:" and end in "." or "*" are not
				// assigned as filerefs. The pattern itself serves as name, uri and uriParent.
				if (completePath.toUpperCase().startsWith("MVS:") && (completePath.endsWith(".") || completePath.endsWith("*"))){
					treeItem.setName(completePath);
					uriParent = completePath;
					treeItem.setUri(completePath);
				} else {
					// Other paths are resolved by the file service. The physical name, with
					// backslashes turned into slashes, supplies the uri and the default name, and
					// the file info supplies size and modified time.
					assignedNameHldr = new StringHolder();
					fileRef = fileService.AssignFileref("        ", "DISK", completePath, "", assignedNameHldr);
					fileInfo = IFileInfo_1_1Helper.narrow(fileRef);
					physicalName = fileInfo.PhysicalName();
					if (physicalName.indexOf("\\") > -1)
						physicalName = physicalName.replace("\\", "/");
					// The default name is the last "/" segment, unless a label was already chosen.
					// "/" has no segment, so it gets the root label below or an empty name.
					if (!physicalName.equalsIgnoreCase("/") && objectName == null)
						objectName = physicalName.split("/")[physicalName.split("/").length - 1];
					modTime = fileInfo.ModifiedTime();
					objectSize = fileInfo.Filesize();
					
					// A drive item's id drops its slashes, e.g. physical "D:/" gives id "D:".
					// Other ids encode slashes, e.g. "/home/u" gives "~ps~home~ps~u".
					if ((currentEnv.equals("BasicWINSystemRoot") || currentEnv.equals("SingleWindows") || currentEnv.equals("WIPWINSystemRoot")) && path.endsWith(":") && path.length() == 2) {
						path = physicalName.replaceAll("/", "");
					} else {
						path = physicalName.replaceAll("/", "~ps~");
					}
					if (physicalName.equals("/") && currentEnv.equals("BasicUnixSystemRoot")) {
						objectName = bundle.getString("FilesRoot.txt");
					} else if (physicalName.equals("/") && currentEnv.equals("WIPUnixSystemRoot")) {
						objectName = bundle.getString("FilesRoot.txt");
					} else if (isWorkspaceFolderShortcut && physicalName.equals("/")) {
						objectName = bundle.getString("FilesRoot.txt");
					} else if (objectName == null) {
						objectName = "";
					}
					treeItem.setName(objectName);
					treeItem.setUri(physicalName);
					// uriParent is everything before the last occurrence of the name, e.g.
					// "/home/u/proj" with name "proj" gives "/home/u/". A label that does not
					// occur in the path gives "". An empty name makes lastIndexOf return the
					// length, so uriParent becomes the whole path.
					uriIdx = physicalName.lastIndexOf(objectName);
					if (uriIdx == -1) {
						uriParent = "";
					} else
						uriParent = physicalName.substring(0, uriIdx);
					
					DateConverter.corbaToJava(modTime, gmttime);
					long d = gmttime.getTimeInMillis();
					treeItem.setModifiedDate(d);
					treeItem.setSize(""+objectSize+" bytes");
				}
				
				
				// Shortcut items keep the prefix so later requests for them take the shortcut
				// branch again.
				if (isWorkspaceFolderShortcut)
					treeItem.setId(FOLDER_SHORTCUTS + path);
				else
					treeItem.setId(path);
			}
			
			// A uri containing "MVS:" replaces the id with the unencoded completePath, keeping the
			// shortcut prefix when needed. Only a uri that starts with "MVS:" is flagged as a PDS.
			int indexOfMVS = uri.toUpperCase().indexOf("MVS:");
			if((indexOfMVS > -1) && (isWorkspaceFolderShortcut))
				treeItem.setId(FOLDER_SHORTCUTS + completePath);
			else if(indexOfMVS > -1)
				treeItem.setId(completePath);
			
			if(indexOfMVS == 0)
				treeItem.setIsPDS(true);
			
			treeItem.setUriParent(uriParent);
			treeItem.setIsDirectory(Boolean.TRUE);
			ArrayList<TreeObject> children = new ArrayList<TreeObject>();

			// Shortcut children are listed only when checkPath accepts the path, and their ids
			// stay under the shortcut prefix. The uri is passed as both uri and parent uri, so
			// each child's uriParent is this folder's uri.
			if (isWorkspaceFolderShortcut) {
				if (checkPath(sessionId, completePath, LOCATION_WORKSPACE))
					children = loadWorkspaceChildren(sessionId, completePath, FOLDER_SHORTCUTS + path, uri, uri, currentEnv, onlyDirectories, true);
			} else if (isFtpFolderShortcut) {
				// The path inside the FTP shortcut is whatever follows "ftpShortcuts~ps~<name>",
				// with the leading separator removed and the rest decoded, e.g.
				// "ftpShortcuts~ps~conn~ps~a~ps~b" gives "a/b". An unknown shortcut leaves the
				// children empty.
				FTPReference ftpRef = getFtpReference(sessionId, path, browseRemoteDirectoriesTree);

				if (ftpRef != null) {
					String ftpShortcutName = ftpRef.getFtpRefName();
					String ftpConnectionPath = FTP_SHORTCUTS + "~ps~"+ ftpShortcutName;
					String relativePath = path.substring(ftpConnectionPath.length());
					if (relativePath.startsWith("~ps~"))
						relativePath = relativePath.replaceFirst("~ps~", "");
					if (StringUtils.isNotBlank(relativePath))
						relativePath = relativePath.replaceAll("~ps~", "/");

					children = loadFtpChildren(sessionId, ftpRef,
							relativePath, uri, treeItem.getUri(), onlyDirectories);
				}
			} else {
				children = loadWorkspaceChildren(sessionId, completePath, path, uri, uri, currentEnv, onlyDirectories, false);
			}

			if (children.size() > 0) {
				treeItem.setHaveChildren(Boolean.TRUE);
			}
			// en_US uses the natural ordering of TreeObject. Every other locale uses the
			// locale-aware comparator that TreeObject provides.
			Comparator<TreeObject> treeObjComp = null;
			if ("en_US".equals(session.lookupLocale().toString())) {
				Collections.sort(children);
			} else {
				treeObjComp = TreeObject.getComparator(session.lookupLocale());
				Collections.sort(children, treeObjComp);
			}

			treeItem.setChildren(children);
			
			// The server node gets the shortcut entry first, if there is one. After it come all
			// drives on Windows-type environments, or otherwise the resolved root item. In
			// SERVER_FOLDER mode on a non-Windows environment the root item is left out. Errors
			// here are only logged.
			if (root) {
				try {
					ArrayList<TreeObject> parentChildren = new ArrayList<TreeObject>();
					TreeObject folderShortcutRoot = null;

					// In FTP and SERVER_FOLDER modes only the first loaded shortcut becomes the
					// top-level entry, not a container. Any other mode gets the full workspace
					// shortcut container built by getFolderShortcutsRoot.
					if (isEqual(browseRemoteDirectoriesTree, "FTP")) {
						ArrayList<TreeObject> shortcuts = loadFolderShortcutRoot(sessionId,
								LOCATION_FTP, browseRemoteDirectoriesTree);
						folderShortcutRoot = shortcuts.isEmpty() ? null : shortcuts.get(0);
					} else if (isEqual(browseRemoteDirectoriesTree, "SERVER_FOLDER")) {
						ArrayList<TreeObject> shortcuts = loadFolderShortcutRoot(sessionId,
								LOCATION_WORKSPACE, browseRemoteDirectoriesTree);
						folderShortcutRoot = shortcuts.isEmpty() ? null : shortcuts.get(0);
					} else {
						folderShortcutRoot = getFolderShortcutsRoot(sessionId,
								false, LOCATION_WORKSPACE, browseRemoteDirectoriesTree);
					}

					treeItem.setIsTopLevelNode(true);

					if (folderShortcutRoot != null) {
						folderShortcutRoot.setIsTopLevelNode(true);
						parentChildren.add(0, folderShortcutRoot);
					}

					if (currentEnv.equals("WIPWINSystemRoot") || currentEnv.equals("BasicWINSystemRoot") || currentEnv.equals("SingleWindows")) {
						parentChildren
								.addAll(LoadAllDrivesforWIP(session, currentEnv));
					}
					else if (!isEqual(browseRemoteDirectoriesTree, "SERVER_FOLDER")) {
						parentChildren.add(treeItem);
					}
					parentItem.setChildren(parentChildren);

				} catch (Exception e) {
					_logger.error("Unable to get object from path.", e);
				}
			}

			// On a z/OS server outside the three WIP z/OS environments, a "My z/OS files" node for
			// "MVS:<hlq>.*" is appended to the server node. The high-level qualifier comes from
			// the SYSPREF server option, or from the user id when that option is empty.
			if (SASos.indexOf("z/OS") > -1 && !currentEnv.equals("WIPZOSUserRoot") && !currentEnv.equals("WIPZOSSystemRoot") && !currentEnv.equals("WIPZOSCustomPathRoot")) {
				IWorkspace resWs = session.connectReservedEx();
				String hlq = SASStudioServerUtils.GetServerOption(resWs, "SYSPREF");
				if (hlq == null || hlq.length() == 0)
					hlq = session.getSasSysUserId();
				TreeObject treeChildItem = new TreeObject();
				treeChildItem.setName(bundle.getString("MyZosFiles.txt"));
				treeChildItem.setId("MVS:" + hlq + ".*");
				treeChildItem.setUri("MVS:" + hlq + ".*");
				treeChildItem.setModifiedDate(System.currentTimeMillis());
				treeChildItem.setSize("N/A");
				treeChildItem.setEditable(false);
				treeChildItem.setIsDirectory(Boolean.TRUE);
				treeChildItem.setIcon("sasServerIcon");
				treeChildItem.setHaveChildren(Boolean.TRUE);
				treeChildItem.setIsTopLevelNode(true);
				parentItem.getChildren().add(treeChildItem);

			}
		} catch (Exception invalidPath) {
			// the item is returned as far as it has been built
		}
		// Root requests return the server node and all others return the item itself.
		if (root)
			return parentItem;
		else
			return treeItem;
	}

	/**
	 * Method to resolve name related tokens
	 * @param session
	 * @param path
	 * @param currentEnv
	 * @return resolved custom path.
	 */
	private String resolveCustomPath(RestSession session, String path, String currentEnv) {
		// WIP environments resolve <username> through metadata. Other environments put the server
		// user id in for both tokens, e.g. "/data/<username>" becomes "/data/u1" for user id u1.
		if(currentEnv.startsWith("WIP")){
			MetadataUtilities metaUtils = new MetadataUtilities();
			path = path.replace("<userid>", session.getSasSysUserId());
			path = path.replace("<username>", metaUtils.resolveWIPToken("<username>"));
		}else{
		    path = path.replace("<userid>", session.getSasSysUserId());
		    path = path.replace("<username>", session.getSasSysUserId());
		}
		return path;
	}
	/**
	 * Method to add the z/OS files folder shortcut.
	 * 
	 * @param session
	 *            RestSession
	 * @return TreeObject
	 */
	public TreeObject addMyZOSFileShortcut(RestSession session) {
		// The node is returned even on failure. Any exception is logged, and the node may then
		// lack its name and id.
		TreeObject myZOSAsShortcut = new TreeObject();
		try {
			IWorkspace resWs = session.connectReservedEx();
			// Same qualifier rule as in getObjectFromPath: the SYSPREF option, or the user id when
			// the option is null or empty.
			String hlq = SASStudioServerUtils.GetServerOption(resWs, "SYSPREF"); 
			if(hlq==null || hlq.length()==0){
				hlq= session.getSasSysUserId(); 
			}
			ResourceBundle bundle = NLSUtils.getResourceBundle(null,session.lookupLocale());
			myZOSAsShortcut.setName(bundle.getString("MyZosFiles.txt"));
			myZOSAsShortcut.setId("MVS:"+hlq+".*");
			myZOSAsShortcut.setUri("MVS:"+hlq+".*");
			myZOSAsShortcut.setModifiedDate(System.currentTimeMillis());
			myZOSAsShortcut.setSize("N/A");
			myZOSAsShortcut.setEditable(false);
			myZOSAsShortcut.setIsDirectory(Boolean.TRUE);
			myZOSAsShortcut.setIcon("sasServerIcon");
			myZOSAsShortcut.setHaveChildren(Boolean.TRUE);
			myZOSAsShortcut.setType("studioFolderShortcuts");
		} catch (Exception e) {
			_logger.error("Unable to add zOS shortcut.", e);
		}
		return myZOSAsShortcut;
	}

	/**
	 * Method to add a folder shortcut to the root object
	 * 
	 * @param session
	 *            RestSession
	 * @param path
	 *            String
	 * @param objectName
	 *            String
	 * @return TreeObject
	 */
	public TreeObject addAsShortcut(RestSession session, String path,
			String objectName, String iconClass) {
		// The file service resolves the path or shell-folder token to a physical location. The
		// node keeps the caller's display name but takes uri, size and date from the resolved
		// file. Its id is the shortcut prefix plus the physical path with "~ps~" separators, so
		// opening it takes the workspace shortcut branch.
		TreeObject documentsAsShortcut = new TreeObject();
		try {
			String SASos = session.getSasOS();
			IWorkspace sasWs = session.connect();
			IFileService fileService = sasWs.FileService();

			String completePath = path;
			String physicalName = null;
			String uriParent = null;
			int uriIdx = 0;
			Long modTime = 0L;
			Double objectSize = 0.0;
			Calendar gmttime = Calendar
					.getInstance(TimeZone.getTimeZone("GMT"));
			StringHolder assignedNameHldr = null;
			IFileref fileRef = null;
			IFileInfo_1_1 fileInfo = null;

			assignedNameHldr = new StringHolder();
			fileRef = fileService.AssignFileref("        ", "DISK",
					completePath, "", assignedNameHldr);
			fileInfo = IFileInfo_1_1Helper.narrow(fileRef);
			physicalName = fileInfo.PhysicalName();
			if (physicalName.indexOf("\\") > -1)
				physicalName = physicalName.replace("\\", "/");
			modTime = fileInfo.ModifiedTime();
			objectSize = fileInfo.Filesize();
			documentsAsShortcut.setName(objectName);
			// From here on, path holds the encoded physical path that is used only for the id.
			path = physicalName.replaceAll("/", "~ps~");

			documentsAsShortcut.setUri(physicalName);
			// The uriParent rule matches getObjectFromPath. A display name such as "Home" usually
			// does not occur in the path, which gives an empty uriParent.
			uriIdx = physicalName.lastIndexOf(objectName);
			if (uriIdx == -1)
				uriParent = "";
			else
				uriParent = physicalName.substring(0, uriIdx);
			DateConverter.corbaToJava(modTime, gmttime);
			long d = gmttime.getTimeInMillis();
			documentsAsShortcut.setModifiedDate(d);
			documentsAsShortcut.setSize(""+objectSize+" bytes");
			documentsAsShortcut.setType("studioFolderShortcuts");
			documentsAsShortcut.setIcon(iconClass);
			documentsAsShortcut.setId(FOLDER_SHORTCUTS + path);
			documentsAsShortcut.setHaveChildren(Boolean.TRUE);
			documentsAsShortcut.setEditable(false);

			documentsAsShortcut.setUriParent(uriParent);
			documentsAsShortcut.setIsDirectory(Boolean.TRUE);
		} catch (GenericError e) {
			_logger.error("Unable to add shortcut.", e);
		} catch (Exception e) {
			_logger.error("Unable to add shortcut.", e);
		}
		return documentsAsShortcut;
	}

	/**
	 * Method used to determine the current environment from the SAS mode,
	 * the operating system and the configured root
	 * 
	 * @param session
	 *            is used to retrieve the operating system
	 * @return the name of the current environment
	 */
	public String getConfigurationDetails(RestSession session){
		// WIP mode reads the metadata root: "NotPresent" or "." mean the user root, "$" the system
		// root, and anything else a custom path. Basic modes use the configured custom root and
		// the show-system-root flag. Single mode depends only on the OS. An unknown mode, or a
		// Basic mode on z/OS, yields "".
		String currentEnv="";
		String SASos = session.getSasOS();
		MetadataUtilities metaUtils = new MetadataUtilities();
		if(sasWorkspaceService.getSasMode().equalsIgnoreCase("WIP")){
			String wip_root = metaUtils.getRoot();
			// The OS is matched by substring, testing "WIN" before "z/OS", and every other OS
			// string is handled as Unix.
			if(SASos.indexOf("WIN") > -1){
				if(wip_root.equals("NotPresent") ||  wip_root.equals(".")){
					currentEnv = "WIPWINUserRoot";
				}else{
					if(wip_root.equals("$")){
						currentEnv = "WIPWINSystemRoot";
					}else{
						currentEnv = "WIPWINCustomPathRoot";
					}
				}
			}else if(SASos.indexOf("z/OS") > -1){
				// A null metadata root is handled only on z/OS, where it gives "WIPZOSInternal".
				// getObjectFromPath treats that value like any unmatched environment and starts at
				// the user directory.
				if(wip_root==null){
					currentEnv = "WIPZOSInternal";
				}else if(wip_root.equals("NotPresent") || wip_root.equals(".") ){
					currentEnv = "WIPZOSUserRoot";
				}else{
					if(wip_root.equals("$")){
						currentEnv = "WIPZOSSystemRoot";
					}else{
						currentEnv = "WIPZOSCustomPathRoot";
					}
				}
			}
			else{
				if(wip_root.equals("NotPresent") || wip_root.equals(".")){
					currentEnv = "WIPUnixUserRoot";
				}else{
					if(wip_root.equals("$")){
						currentEnv = "WIPUnixSystemRoot";
					}else{
						currentEnv = "WIPUnixCustomPathRoot";
					}
				}
			}
		}else if(sasWorkspaceService.getSasMode().equalsIgnoreCase("IOM") || sasWorkspaceService.getSasMode().equalsIgnoreCase("IOMLIGHT") ||sasWorkspaceService.getSasMode().equalsIgnoreCase("WIPLITE")) {
			if(SASos.indexOf("WIN") > -1){
				if(sasWorkspaceService.getCustomPathRoot().equals("")){
					if(sasWorkspaceService.isShowSystemRoot())
						currentEnv = "BasicWINSystemRoot";
					else
						currentEnv = "BasicWINUserRoot";
				}else
					currentEnv = "BasicWINCustomPathRoot";

			}else if(SASos.indexOf("z/OS") > -1)
				currentEnv="";
			else{
				if(sasWorkspaceService.getCustomPathRoot().equals("")){
					if(sasWorkspaceService.isShowSystemRoot())
						currentEnv = "BasicUnixSystemRoot";
					else
						currentEnv = "BasicUnixUserRoot";
				}else
					currentEnv = "BasicUnixCustomPathRoot";
			}
		}else if(sasWorkspaceService.getSasMode().equalsIgnoreCase("Single")){
			if(SASos.indexOf("WIN") > -1)
				currentEnv = "SingleWindows";
			else if(SASos.indexOf("z/OS") > -1)
				currentEnv = "SingleZOS";
			else
				currentEnv = "SingleUnix";
		}

		return currentEnv;

	}

	/**
	 * Method used to list the drives of the server as top level tree items
	 * 
	 * @param session
	 *            is used to connect to the server
	 * @return a List with all the matching TreeObjects
	 */
	public ArrayList<TreeObject> LoadAllDrivesforWIP(RestSession session,
			String currentEnv) {
		// Lists root-level entries in root mode, and only after "C:\\" is confirmed to exist.
		// Otherwise the list is returned empty. Each entry becomes a top-level node whose id and
		// uri use forward slashes.
		ArrayList<TreeObject> allDrive = new ArrayList<TreeObject>();
		try {
			IOMWorkspace sasWs = session.connectProxy();
			IFileService_1_4 fileService = sasWs.getIFileService();
			String host = sasWs.getIUtilities().HostSystem().DNSName().toLowerCase();
			String completePath = "";
			ListFilesMode fileMode = ListFilesMode.ListFilesModeRoot;
			// An empty inclusion mask is passed, so the listing returns whatever default fields
			// the file service provides.
			boolean[] fieldInclusionMask = new boolean[0];
			StringHolder listedPath = new StringHolder();
			StringSeqHolder names = new StringSeqHolder();
			StringSeqHolder typeNames = new StringSeqHolder();
			TypeCategorySeqHolder typeCategories = new TypeCategorySeqHolder();
			LongSeqHolder sizes = new LongSeqHolder();
			DateTimeSeqHolder modtimes = new DateTimeSeqHolder();
			StringSeqHolder engines = new StringSeqHolder();

             completePath = "C:\\";

			if (fileService.DoesFileExist(completePath)) {
				fileService.ListFiles(completePath, fileMode,
						fieldInclusionMask, listedPath, names, typeNames,
						typeCategories, sizes, modtimes, engines);

				int namesLength = names.value.length;
				String nameVal;
				int typeCatValue;
				TreeObject treeChildItem = new TreeObject();
				for (int i = 0; i < namesLength; i++) {
					nameVal = names.value[i];
					typeCatValue = typeCategories.value[i].value();
					try {
						treeChildItem = new TreeObject();
						// build the drive item
						if(currentEnv.equals("SingleWindows"))
							treeChildItem.setName(nameVal);
						else
							treeChildItem.setName(nameVal+" ("+host+")");
						treeChildItem.setId(nameVal.replace("\\", "/"));
						treeChildItem.setUri(nameVal.replace('\\', '/'));
						treeChildItem.setSize("N/A");
						treeChildItem.setEditable(false);
						treeChildItem.setIcon("sasDriveIcon");
						treeChildItem.setIsTopLevelNode(true);
						// The modified date is the current time shifted by the local zone offset,
						// not a value read from the drive.
						treeChildItem.setModifiedDate(System
								.currentTimeMillis()
								+ TimeZone
										.getDefault()
										.getOffset(
												System.currentTimeMillis()));
						// A category value of 0 is treated as a directory that can be expanded.
						// Every other category becomes a leaf.
						if (typeCatValue == 0) {
							treeChildItem.setHaveChildren(Boolean.TRUE);
							treeChildItem.setIsDirectory(Boolean.TRUE);
							treeChildItem.setChildren(null);
						} else {

							treeChildItem.setIsDirectory(Boolean.FALSE);
							treeChildItem.setHaveChildren(Boolean.FALSE);
							treeChildItem.setChildren(null);

						}
						allDrive.add(treeChildItem);

					} catch (Exception bf) {
						_logger.debug("Unable to load drives.", bf);
					}
				}
			}
		} catch (Exception we) {
			_logger.error("Unable to load drives.", we);
		}
		return allDrive;
	}

	/**
	 * Method used retrieve the FTP reference of a file.
	 * 
	 * @param sessionId
	 *            is used to identify the session
	 * @param path
	 *            is the path used to identify the reference
	 * @return the FTP reference of the file at the specified path or null if it
	 *         does not exist
	 */
	public static FTPReference getFtpReference(String sessionId, String path,  String browseRemoteDirectoriesTree) throws Exception {
		// Each FTP entry holds "~ps~"-separated fields: name, type, host, path, user, and then two
		// URL-encoded fields. The first entry matching the path becomes the reference, where a
		// match is either the connection id itself (ignoring case) or that id followed by "~ps~"
		// (case-sensitive).
		FTPReference ftpRef = null;
		String[] allFolderShortcuts = loadFolderShortcuts(sessionId,
				LOCATION_FTP, browseRemoteDirectoriesTree);

		for (int i = 0; i < allFolderShortcuts.length; i++) {
			String ftpShortcut = allFolderShortcuts[i];
			String parts[] = ftpShortcut.split("~ps~");
			String ftpShortcutName = parts[0];
			String ftpConnectionPath = FTP_SHORTCUTS + "~ps~"+ ftpShortcutName;

			/* The path is equal to the ftp shortcut name */
			boolean isFtpConnectionNode = path
					.equalsIgnoreCase(ftpConnectionPath);

			/* The path starts with the ftp shortcut name */
			boolean isFtpFileNode = path.startsWith(ftpConnectionPath + "~ps~");

			if (isFtpConnectionNode || isFtpFileNode) {

				String ftpShortcutType = parts[1];
				String ftpShortcutHost = parts[2];
				String ftpShortcutPath = parts[3];
				String ftpShortcutUser = parts[4];
				// The last two fields are stored URL-encoded and are decoded as UTF-8 before the
				// reference is built.
				String ftpShortcutPwd = java.net.URLDecoder.decode(parts[5],"UTF-8");
				String ftpShortcutKey = java.net.URLDecoder.decode(parts[6],"UTF-8");

				ftpRef = new FTPReference(ftpShortcutName, ftpShortcutType,
						ftpShortcutHost, ftpShortcutPath, ftpShortcutUser,
						ftpShortcutPwd, ftpShortcutKey);

				return ftpRef;
			}
		}

		// null means no shortcut owns the path, and getObjectFromPath then leaves the FTP item
		// without children.
		return null;
	}

	/**
	 * Method used to retrieve the folder shortcuts root tree object
	 * 
	 * @param sessionId
	 *            is used to identify the session
	 * @param isFolderShortcut
	 *            is passed on when the children of each shortcut are loaded
	 * @return folderShortcutRoot containing all the folder shortcuts
	 */
	private TreeObject getFolderShortcutsRoot(String sessionId,
			boolean isFolderShortcut, String foldersLocation, String browseRemoteDirectoriesTree)
			throws Exception {
		// Builds one container node for either location. Each non-empty entry is split on "~ps~",
		// validated with checkPath and turned into a child. Workspace shortcuts also list their
		// own children. Entries that fail the check are dropped without notice.
		RestSession session = SessionManager.getSessionManager().getSession(
				sessionId);
		String SasOS = session.getSasOS();
		ResourceBundle bundle = NLSUtils.getResourceBundle(null,
				session.lookupLocale());

		boolean workspaceFolderLocation = (foldersLocation
				.equalsIgnoreCase(LOCATION_WORKSPACE)) ? true : false;
		boolean ftpFolderLocation = (foldersLocation
				.equalsIgnoreCase(LOCATION_FTP)) ? true : false;

		TreeObject folderShortcutRoot = new TreeObject();

		if (workspaceFolderLocation) {
			folderShortcutRoot
					.setName(bundle.getString("Shortcuts.txt"));
			folderShortcutRoot.setId("_folderShortcutsRoot_");
			folderShortcutRoot.setUri("_folderShortcutsRoot_");
			folderShortcutRoot.setType("folderShortcutRoot");
		} else if (ftpFolderLocation) {
			folderShortcutRoot
					.setName(bundle.getString("Shortcuts.txt"));
			folderShortcutRoot.setId("_ftpShortcutsRoot_");
			folderShortcutRoot.setUri("_ftpShortcutsRoot_");
			folderShortcutRoot.setType("ftpShortcutRoot");
		}
		folderShortcutRoot.setIsDirectory(Boolean.TRUE);

		String[] allFolderShortcuts = loadFolderShortcuts(sessionId,
				foldersLocation, browseRemoteDirectoriesTree);

		// A null list means the preferences could not be parsed. The container is then returned
		// without children but still marked as having children.
		if (allFolderShortcuts != null && allFolderShortcuts.length > 0) {
			String fsName = "";
			String fsPath = "";
			ArrayList<TreeObject> fsChildren = new ArrayList<TreeObject>();
			ArrayList<TreeObject> favChildren = new ArrayList<TreeObject>();
			TreeObject fsTreeItem = new TreeObject();

			for (String fsEntry : allFolderShortcuts) {
				if (!fsEntry.equals("")) {
					fsChildren = new ArrayList<TreeObject>();
					String[] splits = fsEntry.split("~ps~");

					fsName = splits[0];
					boolean asciiEbcdic = false;
					if (workspaceFolderLocation) {
						fsPath = splits[1];
						// On z/OS, a workspace entry with a third field is flagged for
						// ASCII/EBCDIC conversion.
						if( splits.length > 2 && session.getSasOS().toUpperCase().indexOf("Z/OS") > -1 )
							asciiEbcdic = true;
						
					} else if (ftpFolderLocation) {
						fsPath = splits[2];
					}

					if (this.checkPath(sessionId, fsPath, foldersLocation)) {
						if (workspaceFolderLocation) {
							// isFolderShortcut is passed on as the child flag. With false, as
							// getObjectFromPath passes it, children are not typed
							// "folderShortcutItem" and PDS member ids omit the prefix.
							fsChildren = loadWorkspaceChildren(sessionId,
									fsPath, FOLDER_SHORTCUTS
											+ fsPath.replaceAll("/", "~ps~"),
									fsPath, "_root_", "", false,
									isFolderShortcut);

							fsTreeItem = new TreeObject();
							fsTreeItem.setName(fsName);
							fsTreeItem.setId(FOLDER_SHORTCUTS
									+ fsPath.replaceAll("/", "~ps~"));
							fsTreeItem.setUri(fsPath);
							fsTreeItem.setAsciiEbcdicConversionRequired(asciiEbcdic);
							// An "MVS:" path that does not end in "*" or "." is flagged as a PDS.
							// Pattern shortcuts are not flagged.
							if(SasOS.indexOf("z/OS") > -1){
								int indexOfMVS = fsPath.toUpperCase().indexOf("MVS:");
								boolean endsWithAsterisk = fsPath.endsWith("*");
								boolean endsWithPeriod = fsPath.endsWith(".");
								if((indexOfMVS == 0) && (!endsWithAsterisk) && (!endsWithPeriod))
							    		fsTreeItem.setIsPDS(true);
							}
							fsTreeItem.setUriParent("_root_");
							fsTreeItem.setType("folderShortcutDir");
						} else if (ftpFolderLocation) {
							fsChildren = new ArrayList<TreeObject>();

							fsTreeItem = new TreeObject();
							fsTreeItem.setName(fsName);
							fsTreeItem.setId(FTP_SHORTCUTS + "~ps~" + fsName);
							fsTreeItem.setUri(fsName);
							fsTreeItem.setUriParent("_root_");
							fsTreeItem.setType("ftpShortcutConn");
						}

						fsTreeItem.setIsDirectory(Boolean.TRUE);
						if (fsChildren.size() > 0)
							fsTreeItem.setHaveChildren(Boolean.TRUE);

						if ("en_US".equals(session.lookupLocale().toString())) {
							Collections.sort(fsChildren);
						} else {
							Comparator<TreeObject> treeObjComp = TreeObject
									.getComparator(session.lookupLocale());
							Collections.sort(fsChildren, treeObjComp);
						}

						fsTreeItem.setChildren(fsChildren);
						favChildren.add(fsTreeItem);
					}

				}
			}
			folderShortcutRoot.setChildren(favChildren);
		}

		folderShortcutRoot.setHaveChildren(Boolean.TRUE);

		return folderShortcutRoot;
	}

	/**
	 * Method used to load the children of a folder contained in WIP.
	 * 
	 * @param completePath
	 *            completePath is the path of the folder
	 * @param path
	 *            is used to add the correct id to the children
	 * @param uri
	 * @param uriParent
	 *            parent URI
	 * @param currentEnv
	 *            contains the current WIP environment
	 * @param onlyDirectories
	 * 
	 */
	private ArrayList<TreeObject> loadWorkspaceChildren(String sessionId,
			String completePath, String path, String uri, String uriParent,
			String currentEnv, Boolean onlyDirectories,
			Boolean isWorkspaceFolderShortcut) throws Exception {
		
		// Lists the folder with ListFiles in path mode and turns each entry into a node. Ids
		// extend the caller's already encoded path, which may carry a prefix, and uris extend uri.
		// z/OS data-set paths follow their own naming instead.
		RestSession session = SessionManager.getSessionManager().getSession(sessionId);
		IOMWorkspace sasWs = SessionManager.getSessionManager()
				.getSession(sessionId).connectProxy();
		IFileService_1_4 fileService = sasWs.getIFileService();
		String os = session.getSasOS();
		
		ArrayList<TreeObject> children = new ArrayList<TreeObject>();
		// Outside z/OS a missing folder gives an empty list. On z/OS an id ending in "*" is a
		// pattern and is listed without the existence check.
		if( os.toUpperCase().indexOf("Z/OS") ==-1 && !fileService.DoesFileExist(completePath)) {
			return children;
		}
		if( os.toUpperCase().indexOf("Z/OS") > -1 && !path.endsWith("*") && !fileService.DoesFileExist(completePath))
			return children;
		try{

			ListFilesMode childrenfileMode = ListFilesMode.ListFilesModePath;
			boolean[] childrenFieldInclusionMask = new boolean[0];
			StringHolder childrenListedPath = new StringHolder();
			StringSeqHolder childrenNames = new StringSeqHolder();
			StringSeqHolder childrenTypeNames = new StringSeqHolder();
			TypeCategorySeqHolder childrenTypeCategories = new TypeCategorySeqHolder();
			LongSeqHolder childrenSizes = new LongSeqHolder();
			DateTimeSeqHolder childrenModtimes = new DateTimeSeqHolder();
			StringSeqHolder childrenEngines = new StringSeqHolder();

			fileService.ListFiles(completePath, childrenfileMode,
					childrenFieldInclusionMask, childrenListedPath,
					childrenNames, childrenTypeNames, childrenTypeCategories,
					childrenSizes, childrenModtimes, childrenEngines);

			String childNameVal = null;
			String childName = null;
			TypeCategory childCategory = null;
			String childTypeName = null;
			TreeObject treeChildItem = new TreeObject();
			int childrenLength = childrenNames.value.length;
			String SasOS = session.getSasOS();
			String userDirectory = session.getUserDirectory();

			for (int j = 0; j < childrenLength; j++) {
				childNameVal = childrenNames.value[j];
				childName = childNameVal.toLowerCase();
				childCategory = childrenTypeCategories.value[j];
				childTypeName = childrenTypeNames.value[j];

				// A leading "." is skipped on every OS. The profile-folder names are compared in
				// lower case and are filtered only under the user directory of a WIN or DNT
				// server.
				try {
					// skip hidden entries and Windows profile folders in the user directory
					if(!((childNameVal.startsWith(".")) || (((SasOS.indexOf("WIN")>-1) || (SasOS.indexOf("DNT")>-1)) && completePath.startsWith(userDirectory) && (childName.startsWith("my music") || childName.startsWith("my pictures") || childName.startsWith("my videos")||
							childName.startsWith("ntuser.") || childName.startsWith("appdata") || childName.startsWith("pictures") || childName.startsWith("music") || childName.startsWith("saved games") ||
							childName.startsWith("links")|| childName.startsWith("searches")|| childName.startsWith("tracing")|| childName.startsWith("video")||
							childName.startsWith("contacts")|| childName.startsWith("favorites")|| childName.startsWith("recent")|| childName.startsWith("sendto")||
							childName.startsWith("printhood")|| childName.startsWith("application data")|| childName.endsWith(".ini") || childName.startsWith("local settings")||
							childName.startsWith("templates")|| childName.startsWith("nethood")|| childName.startsWith("start menu")|| childName.startsWith("cookies")||
							childName.startsWith("downloads")|| childName.startsWith("my documents"))))){

						treeChildItem = new TreeObject();
						treeChildItem.setName(childNameVal);
						String shortPath,shortUri,dsn;
						// Data-set naming applies on z/OS when the path has no "~", "/" or "\\". A
						// "*" pattern and a "." prefix list data sets; any other path is a PDS
						// whose members are shown in parentheses.
						if (SasOS.indexOf("z/OS") > -1 && completePath.indexOf("~")==-1
								&& completePath.indexOf("/")==-1
								&& completePath.indexOf('\\')==-1 ) {
							// For a "*" pattern the last character is cut from id and uri before
							// the child name is appended, e.g. uri "MVS:USER.*" and child "A.B"
							// give "MVS:USER.A.B".
							if (completePath.endsWith("*")){
								treeChildItem.setUriParent(null);
								shortPath = path.substring(0,path.length() - 1);
								treeChildItem.setId(shortPath+childNameVal);
								shortUri = uri.substring(0, uri.length() - 1);
								treeChildItem.setUri(shortUri+ childNameVal);
								treeChildItem.setSize("N/A");
								treeChildItem.setIsPartitionedDatasetMember(false);
								// The listing's type names mark bound libraries and migrated data
								// sets. MIGRAT1 and MIGRAT2 also record DISK or TAPE as the
								// migration location.
								if (childTypeName.equalsIgnoreCase("SASBOUND")){
									treeChildItem.setIsSASBound(true);
								}
								if( childTypeName.equalsIgnoreCase("MIGRAT") ) {
									treeChildItem.setIsMigrated(true);
								}else if( childTypeName.equalsIgnoreCase("MIGRAT1") ) {
									treeChildItem.setIsMigrated(true);
									treeChildItem.setMigrationLocation("DISK");
								}else if( childTypeName.equalsIgnoreCase("MIGRAT2") ) {
									treeChildItem.setIsMigrated(true);
									treeChildItem.setMigrationLocation("TAPE");
								}
								// Category 0 marks a partitioned data set, and anything else is
								// treated as sequential.
								if (childCategory.value() == 0) {
									treeChildItem.setIsPDS(true);
								} else {
									treeChildItem.setIsSequential(true);
								}

							} else if (completePath.endsWith(".")){
								dsn ="";
								dsn = uri + childNameVal;
								dsn = dsn.toUpperCase();
								treeChildItem.setUriParent(null);
								treeChildItem.setId(path +childNameVal);
								treeChildItem.setUri(uri +childNameVal);
								treeChildItem.setSize("N/A");
								treeChildItem.setIsPartitionedDatasetMember(false);
								if( childTypeName.equalsIgnoreCase("SASBOUND") ) {
									treeChildItem.setIsSASBound(true);
								}
								if( childTypeName.equalsIgnoreCase("MIGRAT") ) {
									treeChildItem.setIsMigrated(true);
								}else if( childTypeName.equalsIgnoreCase("MIGRAT1") ) {
									treeChildItem.setIsMigrated(true);
									treeChildItem.setMigrationLocation("DISK");
								}else if( childTypeName.equalsIgnoreCase("MIGRAT2") ) {
									treeChildItem.setIsMigrated(true);
									treeChildItem.setMigrationLocation("TAPE");
								}
								if (childCategory.value() == 0) {
									treeChildItem.setIsPDS(true);
								} else {
									treeChildItem.setIsSequential(true);
								}
							} else {
								// Each entry of a PDS is a member addressed as "dataset(member)",
								// e.g. "MVS:USER.SRC(PROG1)". The id omits the prefix unless this
								// is a shortcut listing.
								treeChildItem.setUriParent(null);
								if(isWorkspaceFolderShortcut){
									treeChildItem.setId(FOLDER_SHORTCUTS+completePath+"("+childNameVal+")");
								}
								else{
									treeChildItem.setId(completePath+"("+childNameVal+")");
								}
								treeChildItem.setUri(uri+"("+childNameVal+")");
								treeChildItem.setSize("N/A");
								treeChildItem.setIsPartitionedDatasetMember(true);
								treeChildItem.setIsPDS(false);
								treeChildItem.setIsSequential(false);
							}
						} else {
							// The uri is joined with "/" unless it already ends in a separator.
							// The id is joined with "~ps~" unless the path already ends with it,
							// e.g. "~ps~home~ps~u" and "a.sas" give "~ps~home~ps~u~ps~a.sas".
							treeChildItem.setUriParent(uriParent);
							if(uri.endsWith("/") || uri.endsWith("\\")){
								treeChildItem.setUri(uri + childNameVal);
							} else {
								treeChildItem.setUri(uri + "/" + childNameVal);
							}
							
							if (path.endsWith("~ps~"))
								treeChildItem.setId(path + childNameVal);
							else
								treeChildItem.setId(path + "~ps~"
										+ childNameVal);

							treeChildItem.setSize(""+childrenSizes.value[j]+" bytes");
						}

						// A child whose full uri equals the listed path is marked not editable.
						if (completePath.equalsIgnoreCase(uri + "/" + childNameVal))
							treeChildItem.setEditable(false);

						Calendar gmttime = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
						DateConverter.corbaToJava(childrenModtimes.value[j],gmttime);
						long d = gmttime.getTimeInMillis();
						treeChildItem.setModifiedDate(d);
						if (isWorkspaceFolderShortcut)
							treeChildItem.setType("folderShortcutItem");
		

						// Category 0 becomes an expandable directory and anything else a leaf.
						// Both leave children null, so each child's contents must be requested
						// separately.
						if (childrenTypeCategories.value[j].value() == 0) {
							treeChildItem.setHaveChildren(Boolean.TRUE);
							treeChildItem.setIsDirectory(Boolean.TRUE);
							treeChildItem.setChildren(null);
							children.add(treeChildItem);
						} else {

							treeChildItem.setIsDirectory(Boolean.FALSE);
							treeChildItem.setHaveChildren(Boolean.FALSE);
							treeChildItem.setChildren(null);
							children.add(treeChildItem);

						}
					}

				} catch (Exception bf) {
					_logger.error("Unable to load workspace children.", bf);
				}

			}
		} catch (Exception ex) {
			// A failure of the listing itself is logged, and whatever was collected so far is
			// returned.
			_logger.warn("Unable to list children.", ex);
		}
		return children;
	}

	/**
	 * Method used to load children of a FTP folder
	 * 
	 * @param uuid
	 *            is used to identify the session
	 * @param ftpRef
	 *            is used to connect to the FTP server
	 * @param path
	 *            is used to find the files inside the folder
	 * @param uri
	 * @param uriParent
	 *            parent URI
	 * 
	 * @param onlyDirectories
	 * 
	 * @return an ArrayList of TreeObjects representing the children of the
	 *         specified folder
	 */
	private ArrayList<TreeObject> loadFtpChildren(String uuid,
			FTPReference ftpRef, String path, String uri, String uriParent,
			Boolean onlyDirectories) throws Exception {
		// Listing is delegated to the FTP reference service. Ids are
		// "ftpShortcuts~ps~<shortcut>~ps~<path parts>~ps~<child>", e.g. shortcut "conn", path
		// "a/b" and child "c" give "ftpShortcuts~ps~conn~ps~a~ps~b~ps~c". A blank path omits the
		// path parts.
		ArrayList<TreeObject> treeChildren = new ArrayList<TreeObject>();
		FTPReference ftpRefObj = ftpReferenceService.listFtpFolder(uuid,
				ftpRef, path);

		if (ftpRefObj != null && ftpRefObj.getFTPRefChildren() != null) {
			for (int i = 0; i < ftpRefObj.getFTPRefChildren().size(); i++) {
				FTPReference ftpRefChild = ftpRefObj
						.getFTPRefChildren().get(i);
				TreeObject treeChildObj = new TreeObject();
				treeChildObj.setName(ftpRefChild.getFtpRefName());

				ftpRefObj.getFtpRefPath().replaceAll("/", "~ps~");
				String treeChildId = FTP_SHORTCUTS + "~ps~" + ftpRef.getFtpRefName()
						+ "~ps~";

				if (StringUtils.isNotBlank(path))
					treeChildId += path.replaceAll("/", "~ps~") + "~ps~";

				treeChildId += ftpRefChild.getFtpRefName();
				treeChildObj.setId(treeChildId);
				// Member marking comes from the dsorg of the listed folder, so every child of a
				// "PO" folder is marked as a partitioned data-set member.
				String dsorg = ftpRefObj.getDsorg();
				if (dsorg != null && dsorg.equals("PO"))
					treeChildObj.setIsPartitionedDatasetMember(true);
				else
					treeChildObj.setIsPartitionedDatasetMember(false);				
				treeChildObj.setUri(uri + "/" + ftpRefChild.getFtpRefName());
				treeChildObj.setUriParent(uriParent);
				// The type tells the client whether the FTP entry can be expanded
				// ("ftpShortcutDir") or only opened ("ftpShortcutItem").
				if (ftpRefChild.getIsDirectory()) {
					treeChildObj.setIsDirectory(true);
					treeChildObj.setType("ftpShortcutDir");
				} else {
					treeChildObj.setIsDirectory(false);
					treeChildObj.setType("ftpShortcutItem");
				}
				treeChildObj.setModifiedDate(ftpRefChild.getModifiedDate());
				treeChildObj.setOriginalModifiedDateString(ftpRefChild
						.getOriginalModifiedDateString());
				// FTP sizes are plain byte counts, without the " bytes" suffix that workspace
				// items get.
				treeChildObj.setSize(Long.toString(ftpRefChild.getFileSize()));
				treeChildren.add(treeChildObj);
			}
		}

		return treeChildren;
	}

	/**
	 * Method used to populate an array with all folder shortcuts, it calls the
	 * appropriate method based on the location of the shortcuts
	 * 
	 * @param sessionId
	 * @param foldersLocation
	 * 
	 * @return in array of Strings containing all the folder shortcuts
	 * @throws Exception 
	 */
	private static String[] loadFolderShortcuts(String sessionId,
			String foldersLocation, String browseRemoteDirectoriesTree) throws Exception {

		// Returns the raw "~ps~"-separated entries for one location. FTP entries come from the
		// session's preferences map. Workspace entries come from a JSON array in a preferences
		// file under the studio data directory. In both cases, global shortcuts of the matching
		// type (FTP or DISK) from the settings are appended.
		RestSession session = SessionManager.getSessionManager().getSession(
				sessionId);
		ApplicationContext ctxt = SessionController.getApplicationContext();
		SettingsService settingsService = (SettingsService) ctxt.getBean("settingsService");
		List globalShortcuts = null;
		try {
			// If the global settings cannot be read, only personal shortcuts are returned.
			globalShortcuts = settingsService.readShortcutsSettings(session);
		} catch (Exception e) {
			globalShortcuts = null;
		}
		
		
		if (foldersLocation.equalsIgnoreCase(LOCATION_FTP)) {
			ArrayList<String> ftpRefsPrefs = (ArrayList<String>) session.loadFtpShortcuts(browseRemoteDirectoriesTree).get("ftpRefsPrefs");

			if (globalShortcuts != null) {
				Iterator<FolderShortcut> it = globalShortcuts.iterator();
				while (it.hasNext()) {
					FolderShortcut fc  = it.next();
					if ("FTP".equalsIgnoreCase(fc.getType()))
						ftpRefsPrefs.add(fc.toString());
				}
			}
			return ftpRefsPrefs.toArray(new String[ftpRefsPrefs.size()]);
		} else {

			// SERVER_FOLDER browsing reads its own preferences file, so its shortcuts are kept
			// apart from the regular folder shortcuts.
			String prefsFile = (isEqual(browseRemoteDirectoriesTree, "SERVER_FOLDER")) ? "SWE.folderShortcutToBrowse.key" : "SWE.folderShortcuts.key";
			String path = session.getStudioDataDirectory() + "/preferences/" + prefsFile ;
			IFileService fileService = session.connect().FileService();
			StringHolder assName = new StringHolder();  
			IBinaryStream sasStream = null;
			OctetSeqHolder data = null;
			IFileref fileref = null;

			ByteArrayOutputStream bInput = new ByteArrayOutputStream();
			// obtain the filerefs
			try {
				// The file is read in 4096-byte chunks until Read returns a null or empty block.
				// Any error, such as a missing file, is ignored and leaves the buffer short or
				// empty.
				fileref = fileService.AssignFileref("", "DISK", path, "",assName);
				fileService.UseFileref(fileref.FilerefName());
				sasStream = fileref.OpenBinaryStream(StreamOpenMode.StreamOpenModeForReading);
				data = new OctetSeqHolder();
				sasStream.Read(4096, data); 
				while (data.value != null && data.value.length != 0) {
					
					bInput.write(data.value, 0, data.value.length);
					sasStream.Read(4096, data);

				}
			} catch(Exception e) {
			} finally {
				// The stream is closed and the fileref deassigned whether or not the read
				// succeeded.
				if (sasStream != null) {
					sasStream.Close(); 
				}            
				if(fileref!=null)
				  fileService.DeassignFileref(fileref.FilerefName());
			}
			
			String[] allEntries = null;

			String originalString = bInput.toString("UTF-8");
			try {
				List l;
				Object rawObjects = null;
				ObjectMapper mapper = new ObjectMapper();


				// Blank content means no personal shortcuts. Otherwise the JSON array is parsed
				// and each element's toString becomes an entry. A parse error turns the whole
				// result into null, which the workspace callers check for.
				if ((originalString == null) || ("".equals(originalString.trim()))) 
					l = new ArrayList();
				else {
					rawObjects = mapper.readValue(originalString.getBytes("UTF-8"), List.class);
					l = (List)rawObjects;
				}
				
				if (globalShortcuts != null) {
					Iterator<FolderShortcut> it = globalShortcuts.iterator();
					while (it.hasNext()) {
						FolderShortcut fc  = it.next();
						if ("DISK".equalsIgnoreCase(fc.getType()))
							l.add(fc.toString());
					}
				}

				allEntries = new String[l.size()];
				for (int i = 0; i < l.size(); i++) {
					allEntries[i] = l.get(i).toString();
				}
			} catch (Exception e2) {
				return null;
			}

			return allEntries;
		}
	}

	/**
	 * Method used to load the Folder Shortcuts Root
	 * 
	 * @param sessionId is used to identify the session
	 * 
	 * @param foldersLocation is used to decide if it's necessary to retrieve
	 * the WIP or FTP based folder shortcuts
	 * @param browseRemoteDirectoriesTree 
	 * 
	 * @return an ArrayList of TreeObjects representing all the folder shortcuts
	 */
	private ArrayList<TreeObject> loadFolderShortcutRoot(String sessionId,
			String foldersLocation, String browseRemoteDirectoriesTree) throws Exception {

		// Parses entries like getFolderShortcutsRoot but returns a flat list, and always marks
		// workspace children as shortcut items. It also flags "{GLOBAL}" entries, sets icons for
		// the matching browse mode, and copies host and path of FTP entries from fields 2 and 3.
		RestSession session = SessionManager.getSessionManager().getSession(
				sessionId);

		boolean workspaceFolderLocation = (foldersLocation
				.equalsIgnoreCase(LOCATION_WORKSPACE)) ? true : false;
		boolean ftpFolderLocation = (foldersLocation
				.equalsIgnoreCase(LOCATION_FTP)) ? true : false;

		ArrayList<TreeObject> favChildren = new ArrayList<TreeObject>();

		String[] allFolderShortcuts = loadFolderShortcuts(sessionId,
				foldersLocation, browseRemoteDirectoriesTree);

		if (allFolderShortcuts != null && allFolderShortcuts.length > 0) {
			String fsName = "";
			String fsPath = "";

			ArrayList<TreeObject> fsChildren = new ArrayList<TreeObject>();
			TreeObject fsTreeItem = new TreeObject();

			for (String fsEntry : allFolderShortcuts) {
				if (!fsEntry.equals("")) {
					fsChildren = new ArrayList<TreeObject>();
					String[] splits = fsEntry.split("~ps~");

					fsName = splits[0];
					boolean asciiEbcdic = false;
					if (workspaceFolderLocation) {
						fsPath = splits[1];
						if( splits.length > 2 && session.getSasOS().toUpperCase().indexOf("Z/OS") > -1 )
							asciiEbcdic = true; // the entry has a field after the path
					} else if (ftpFolderLocation) {
						fsPath = splits[2];
					}

					if (checkPath(sessionId, fsPath, foldersLocation)) {
						if (workspaceFolderLocation) {
							fsChildren = loadWorkspaceChildren(sessionId,
									fsPath, FOLDER_SHORTCUTS
											+ fsPath.replaceAll("/", "~ps~"),
									fsPath, "_root_", "", false, true);

							fsTreeItem = new TreeObject();
							fsTreeItem.setName(fsName);
							fsTreeItem.setId(FOLDER_SHORTCUTS
									+ fsPath.replaceAll("/", "~ps~"));
							fsTreeItem.setUri(fsPath);
							fsTreeItem.setUriParent("_root_");
							fsTreeItem.setType("folderShortcutDir");
							if (isEqual(browseRemoteDirectoriesTree, "SERVER_FOLDER"))
								fsTreeItem.setIcon("sasServerIcon");
							fsTreeItem.setAsciiEbcdicConversionRequired(asciiEbcdic);
							if (fsEntry.contains("{GLOBAL}")) {
								fsTreeItem.setGlobal(true);
							}
						} else if (ftpFolderLocation) {
							fsChildren = new ArrayList<TreeObject>();

							fsTreeItem = new TreeObject();
							fsTreeItem.setName(fsName);
							fsTreeItem.setId(FTP_SHORTCUTS + "~ps~" + fsName);
							fsTreeItem.setUri(fsName);
							fsTreeItem.setUriParent("_root_");
							fsTreeItem.setType("ftpShortcutConn");
							if (isEqual(browseRemoteDirectoriesTree, "FTP"))
								fsTreeItem.setIcon("sasFTPAccountIcon");

							if (fsEntry.contains("{GLOBAL}")) {
								fsTreeItem.setGlobal(true);
							}
							fsTreeItem.setGlobalFtpPath(splits[3]);
							fsTreeItem.setGlobalFtpHost(splits[2]);
						}

						fsTreeItem.setIsDirectory(Boolean.TRUE);
						if (fsChildren.size() > 0)
							fsTreeItem.setHaveChildren(Boolean.TRUE);

						if ("en_US".equals(session.lookupLocale().toString())) {
							Collections.sort(fsChildren);
						} else {
							Comparator<TreeObject> treeObjComp = TreeObject
									.getComparator(session.lookupLocale());
							Collections.sort(fsChildren, treeObjComp);
						}

						fsTreeItem.setChildren(fsChildren);
						favChildren.add(fsTreeItem);
					}
				}
			}
		}

		return favChildren;
	}

	/**
	 * @param uuid
	 *            Used for identify the session
	 * @param path
	 *            object you want to validate
	 * @return boolean true if this object exist
	 * @throws Exception 
	 */
	private Boolean checkPath(String uuid, String path, String foldersLocation) throws Exception {
		// Only workspace paths are probed; FTP shortcut paths are always reported present. An
		// empty path throws inside the try, is logged and counts as absent.
		Boolean isPresent = false;
		IFileref fileRef = null;
		IFileService fileService = null;
		// for validating the path for folder shortcuts configured in workspace
		try {
			
		 if (foldersLocation.equalsIgnoreCase(LOCATION_WORKSPACE)) {
			RestSession session = SessionManager.getSessionManager().getSession(uuid);
			IWorkspace sasWs = session.connect();
			fileService = sasWs.FileService();

			StringHolder assignedNameHldr = new StringHolder();
			IFileInfo_1_1 fileInfo = IFileInfo_1_1Helper.narrow(null);

			// A path is treated as relative unless it starts with a letter, "/", "!" or "%" or
			// contains a backslash. A relative path is anchored at the user directory, e.g.
			// "../shared" becomes "<userDir>/../shared".
			if(!((Character.isLetter(path.charAt(0))) || (path.startsWith("/")) ||	(path.contains("\\")) || //absolute paths
					(path.startsWith("!")) || (path.startsWith("%")))) //special paths
			{
				// relative path - generate absolute path by appending user dir
				fileRef = fileService.AssignFileref("        ", "DISK", session.getUserDirectory() + "/" + path, "",assignedNameHldr);
				fileInfo = IFileInfo_1_1Helper.narrow(fileRef);
			
		    }else if(session.getSasOS().toUpperCase().indexOf("Z/OS") > -1 && (path.endsWith(".") || path.endsWith("*")) && (!(path.startsWith("/"))) && (!(path.contains("\\")))) {

		    	   try {
		    		   if(!WorkspaceService.isMVSFlatFile(session, path))
		    			   isPresent = true;
				   }catch(Exception e) {
					   isPresent = false;
				   }
		     }else {
				fileRef = fileService.AssignFileref("        ", "DISK", path, "", assignedNameHldr);
					fileInfo = IFileInfo_1_1Helper.narrow(fileRef);
			}
			
			// fileInfo stays null on the pattern branch, which keeps that branch's result. An
			// assigned path with status 6 is absent, and any other status counts as present.
			if (fileInfo != null) {
				if(fileInfo.StatusValue() == 6)
					isPresent = false;
				else
					isPresent = true;
			}
		} else {
			isPresent = true;
		}
		} catch(Exception e)	{
			_logger.error("Unable to check path.", e);
		} finally {
			// The throwaway fileref is deassigned even when the probe failed.
			if(fileService != null && fileRef != null)
				fileService.DeassignFileref(fileRef.FilerefName());
		}

		return isPresent;
	}

	/**
	 * @param sessionId
	 *            Used for identify the session
	 * @return the folder shortcut entries whose paths are not valid
	 * @throws Exception 
	 */
	public ArrayList<String> getinvalidFolderShortcuts(String sessionId) throws Exception {
		// Returns whole entries, not just paths, whose field 1 fails checkPath. Only workspace
		// shortcuts from the regular preferences file (empty browse mode) are checked.
		String foldersLocation = LOCATION_WORKSPACE;
		String[] allFolderShortcuts = loadFolderShortcuts(sessionId,
				foldersLocation, "");
		ArrayList<String> invalidFolderShortcuts = new ArrayList<String>();
		
		if (allFolderShortcuts != null && allFolderShortcuts.length > 0) {
			String fsPath = "";
			for(String fsEntry : allFolderShortcuts) {
				if(!fsEntry.equals("")) {
			     fsPath = fsEntry.split("~ps~")[1];
				 if (!this.checkPath(sessionId, fsPath, foldersLocation)) {
					  invalidFolderShortcuts.add(fsEntry);
				}
			}
			}
		}
		return invalidFolderShortcuts;
	}


	/**
	 * Method which creates a new object at the specified path
	 * 
	 * @param sessionId
	 *            is used to identify the logic session
	 * @param treeObject
	 *            is used to provide the path
	 * 
	 * @throws Exception
	 */
	public void createObject(String sessionId, TreeObject treeObject,
			HttpServletRequest nativeRequest, HttpServletResponse response) throws Exception {
		
		// The object to create is the last child of treeObject. Its uri gives the target path, and
		// its isDirectory flag chooses between making a directory and writing a new file with a
		// placeholder comment.
		TreeObject addTreeObject = treeObject.getChildren().get(
				treeObject.getChildren().size() - 1);

		IWorkspace sasWs = SessionManager.getSessionManager()
				.getSession(sessionId).connect();
		RestSession session = SessionManager.getSessionManager().getSession(sessionId);
		IFileService fileService = sasWs.FileService();

		// FTP is recognised from the parent's id prefix, and FTP uris are left encoded.
		boolean isFtpLocation = treeObject.getId().startsWith(FTP_SHORTCUTS);

		String contents = "/* Enter your code here */";
		
		String path = "";

		path = addTreeObject.getUri();
		if(!isFtpLocation) {
			//the path arrives encoded twice
			path = URLDecoder.decode(path, "UTF-8");
			path = URLDecoder.decode(path, "UTF-8");
		}
		// Relative anchoring through getCompletePath is skipped for shortcut folders and items and
		// for FTP.
		if (!treeObject.getType().equals("folderShortcutDir") && !treeObject.getType().equals("folderShortcutItem") && !isFtpLocation) {
			path = getCompletePath(session, path);
		}

		if (addTreeObject.getIsDirectory()) {
			// The parent is everything before the last slash, but a lone leading slash is kept,
			// e.g. "/new" gives "/", "/a/new" gives "/a", and a path with no slash gives "".
			int lastSlash = path.lastIndexOf("/");
			int firstSlash = path.indexOf("/");
			
			if (lastSlash == firstSlash) {
				lastSlash++;
			}
			String parentPath = path.substring(0, lastSlash);
			if (isFtpLocation) {
				ftpReferenceService.makeDirectory(sessionId, parentPath, addTreeObject.getName(), response);
			} else {
				fileService.MakeDirectory(parentPath, addTreeObject.getName());
			}
			treeObject.setHaveChildren(Boolean.TRUE);
		} else {
			// The placeholder is written in 1024-byte chunks, encoded with the platform default
			// charset. The stream is then closed and the fileref deassigned.
			StringHolder assName = new StringHolder();
			IFileref fileref = fileService.AssignFileref("", "DISK", path, "",
					assName);
			fileService.UseFileref(fileref.FilerefName());

			IBinaryStream fileStream = fileref.OpenBinaryStream(StreamOpenMode.StreamOpenModeForWriting);
			ByteArrayInputStream bis = new ByteArrayInputStream(contents.getBytes());

			byte[] b = new byte[1024];
			int read;
			while ((read = bis.read(b)) != -1)
				fileStream.Write(Arrays.copyOf(b, read));
			fileStream.Close();
			bis.close();
			fileService.DeassignFileref(fileref.FilerefName());
			treeObject.setHaveChildren(Boolean.TRUE);
		}

	}

	/**
	 * Method which deletes an object at the specified path
	 * 
	 * @param sessionId
	 *            is used to identify the logic session
	 * @param path
	 *            is used to find the object
	 * @throws Exception 
	 */

	public void deleteObject(String sessionId, String path) throws Exception {
		// "~ps~" is turned into "/" before the two URL decodings. A workspace shortcut prefix is
		// stripped; otherwise a relative path is anchored. The file service then deletes the
		// result, e.g. "proj~ps~a.sas" becomes "<userDir>/proj/a.sas".
		IWorkspace sasWs = SessionManager.getSessionManager()
				.getSession(sessionId).connect();
		IFileService fileService = sasWs.FileService();
		RestSession session = SessionManager.getSessionManager().getSession(sessionId);
		String completePath = path.replaceAll("~ps~","/");

		completePath = java.net.URLDecoder.decode(completePath,"UTF-8");
		completePath = java.net.URLDecoder.decode(completePath,"UTF-8");
		if (completePath.startsWith(FOLDER_SHORTCUTS)) {
			completePath = completePath.replaceFirst(FOLDER_SHORTCUTS, "");
		} else {
			completePath = getCompletePath(session, completePath);
		}

		fileService.DeleteFile(completePath);

	}

	/**
	 * Method which moves/copies an object to a specified path
	 * 
	 * @param sessionId
	 *            is used to identify the session
	 * @param oldParentPath
	 *            is the old path of the object
	 * @param newParentPath
	 *            is the new path of the object
	 * @param name
	 *            is used to find the object
	 * @param newName
	 *            is used to see if the name changed
	 * @param isDirectory
	 *            is used specify if the object is a directory
	 * @param isCopy
	 *            is used to detect weather it need to perform a move a copy
	 * 
	 * @return String with the new path of the object
	 * @throws Exception
	 */
	public String moveObject(String sessionId, String oldParentPath, String newParentPath, String name, String newName, Boolean isDirectory, Boolean isCopy) throws Exception{
		// Passes null request, response and workspace service. Those three are only used on the
		// z/OS text-conversion path in copyRemoteFolder.
		return moveObject(sessionId, oldParentPath, newParentPath, name, newName, isDirectory, isCopy, null, null, null);	
	}

	/**
	 * Resolves a full source and destination path, then either renames, copies, or copies and
	 * deletes the source. Returns the final name, which may differ from newName when copying had
	 * to pick a unique name.
	 */
	public String moveObject(String sessionId,String oldParentPath,String newParentPath,String name,String newName,Boolean isDirectory,Boolean isCopy, HttpServletRequest nativeRequest, HttpServletResponse response,WorkspaceService workSpaceService) throws Exception {
		IWorkspace sasWs = SessionManager.getSessionManager().getSession(sessionId).connect();
		IFileService fileService = sasWs.FileService();
		RestSession session = SessionManager.getSessionManager().getSession(sessionId);

		// Normalize specific strings
		oldParentPath = oldParentPath.replace("~ps~", "/");
		newParentPath = newParentPath.replace("~ps~", "/");
		name = name.replace("~ps~", "/");
		newName = newName.replace("~ps~", "/");
		
		String fullps;
		String fullpd;
		
		// This plain joined path is kept only for FTP sources, because non-FTP sources are
		// recomputed below with FullName.
		if (!oldParentPath.endsWith("/") && !oldParentPath.endsWith("\\"))
			fullps = oldParentPath + "/" + name;
		else
			fullps = oldParentPath + name;

		// A workspace source loses its shortcut prefix or is anchored, and an empty result becomes
		// the user directory. A path with no "/", "~" or "\\" and no "MVS:" prefix is treated as a
		// data set and gets "MVS:" before FullName joins the name.
		if (!oldParentPath.startsWith(FTP_SHORTCUTS)) {
			if (oldParentPath.startsWith(FOLDER_SHORTCUTS))
				oldParentPath = oldParentPath.replaceFirst(FOLDER_SHORTCUTS, "");
			else
				oldParentPath = getCompletePath(session, oldParentPath);

			if(oldParentPath.length() == 0)
				oldParentPath = session.getUserDirectory() + "/";
			if((oldParentPath.indexOf("/") > -1) || (oldParentPath.indexOf("~") > -1) || (oldParentPath.indexOf("\\") > -1) || (oldParentPath.toUpperCase().startsWith("MVS:")) ) {
			} else {
				oldParentPath = "MVS:" + oldParentPath;
			}
			fullps = fileService.FullName(name, oldParentPath);
		}

		if (!newParentPath.endsWith("/") && !newParentPath.endsWith("\\"))
			fullpd = newParentPath + "/" + newName;
		else
			fullpd = newParentPath + newName;

		if (!newParentPath.startsWith(FTP_SHORTCUTS)) {
			if (newParentPath.startsWith(FOLDER_SHORTCUTS))
				newParentPath = newParentPath.replaceFirst(FOLDER_SHORTCUTS, "");
			else
				newParentPath = getCompletePath(session, newParentPath);

			// The destination gets the "MVS:" prefix only when it has no separator or "~" and the
			// source was not already an "MVS:" path.
			if((newParentPath.indexOf("/") > -1) || (newParentPath.indexOf("~") > -1) || (newParentPath.indexOf("\\") > -1) ) {
			} else {
				if( (!oldParentPath.toUpperCase().startsWith("MVS:")))
				newParentPath = "MVS:" + newParentPath;
			}
			fullpd = fileService.FullName(newName,newParentPath);
		}

		// A move between workspace locations tries RenameFile first. If that throws, the object is
		// copied, recursively for directories, and the source is then removed.
		if (!isCopy && !oldParentPath.startsWith(FTP_SHORTCUTS) && !newParentPath.startsWith(FTP_SHORTCUTS)) {
			try {
				fileService.RenameFile(fullps, fullpd); 
			} catch(Exception e) {
				if (isDirectory) {
					newName = this.copyRemoteFolder(sessionId, oldParentPath, newParentPath, name, newName, isCopy, nativeRequest, response, workSpaceService);
				} else {
					newName = this.copyFileStreamToStream(sessionId, oldParentPath, newParentPath, name, newName);
				}
				if (!isCopy) {
					this.removeSourceObject(sessionId, oldParentPath, name, isDirectory);
				}
			}
		} else {
			// Copies, and moves where FTP is on only one side or the two FTP folders differ, go
			// through copy and then delete the source. A move within one FTP folder becomes a
			// rename on the FTP service.
			if (isCopy || !oldParentPath.startsWith(FTP_SHORTCUTS) || !newParentPath.startsWith(FTP_SHORTCUTS) || !oldParentPath.equalsIgnoreCase(newParentPath)) {
				// Copy to the destination, then remove the source when moving
				if (isDirectory) {
					newName = this.copyRemoteFolder(sessionId, oldParentPath, newParentPath, name, newName, isCopy, nativeRequest, response, workSpaceService);
				} else {
					newName = this.copyFileStreamToStream(sessionId, oldParentPath, newParentPath, name, newName);
				}
				if (!isCopy) {
					this.removeSourceObject(sessionId, oldParentPath, name, isDirectory);
				}
			} else {
				// The prefix plus one separator character is removed, leaving
				// "<shortcutName>/<path>" for the FTP service.
				oldParentPath = oldParentPath.substring(new String(FTP_SHORTCUTS).length() + 1);
				ftpReferenceService.renameFtpFile(sessionId, oldParentPath, name, newName);
			}
		}
		return newName;
	}

	/**
	 * Method which removes the source object after a successful copy/move 
	 * operation
	 * 
	 * @param sessionId
	 *            is used to identify the session
	 * @param oldParentPath
	 *            is used to identify source object's parent
	 * @param name
	 *            is used to identify the object
	 * @param isDirectory
	 *            is used to specify if the object is a directory
	 * 
	 * @throws Exception 
	 */
	public void removeSourceObject(String sessionId, String oldParentPath, String name, boolean isDirectory) throws Exception {

		// FTP sources are deleted through the FTP service once the prefix and separator are
		// stripped. Workspace directories are emptied depth-first by deleteWorkspaceFolder, and
		// files are deleted by their joined path.
		IWorkspace sasWs = SessionManager.getSessionManager().getSession(sessionId).connect();
		IFileService fileService = sasWs.FileService();
		String oldPath;
		if (oldParentPath.startsWith(FTP_SHORTCUTS)) {
			String oldFilePath = oldParentPath + "/" + name;
			oldFilePath = oldFilePath.substring(new String(FTP_SHORTCUTS).length() + 1);
			
			if (isDirectory)
				ftpReferenceService.deleteFtpFolder(sessionId, oldFilePath);
			else 
				FTPReferenceService.deleteFtpFile(sessionId, oldFilePath, false);
		} else if (isDirectory) {
			this.deleteWorkspaceFolder(sessionId, oldParentPath, name);
		} else {
			if (!oldParentPath.endsWith("/") && !oldParentPath.endsWith("\\"))
				oldPath = oldParentPath + "/" + name;
			else
				oldPath = oldParentPath + name;		
			
			fileService.DeleteFile(oldPath);
		}
	}

	/**
	 * Method which copy/move a remote folder to a source path 
	 * 
	 * @param uuid
	 *            is used to identify the session
	 * @param oldParentPath
	 *            is used to identify source object's parent
	 * @param newParentPath
	 *            is used to identify destination parent path
	 * @param name
	 *            is used to identify the object
	 * @param newName
	 * @param isCopy
	 *            is used to check the operation to perform (copy or move)
	 * @param nativeRequest
	 * @param response
	 * @param workSpaceService
	 * 
	 * @return String with the new path of the object
	 * @throws Exception 
	 */
	private String copyRemoteFolder(String uuid, String oldParentPath, String newParentPath, String name, String newName, boolean isCopy, HttpServletRequest nativeRequest, HttpServletResponse response, WorkspaceService workSpaceService) throws Exception {
		// Create destination dir
		newName = createRemoteFolder(uuid, newParentPath, newName);
		// createRemoteFolder may have chosen a unique name. The returned name is what builds the
		// destination folder path, so children land in the folder that was actually created.
		String oldFolderPath;
		if (!oldParentPath.endsWith("/") && !oldParentPath.endsWith("\\"))
			oldFolderPath = oldParentPath + "/" + name;
		else
			oldFolderPath = oldParentPath + name;

		String newFolderPath;
		if (!newParentPath.endsWith("/") && !newParentPath.endsWith("\\"))
			newFolderPath = newParentPath + "/" + newName;
		else
			newFolderPath = newParentPath + newName;

		// Get old dir content
		ArrayList<WorkspaceObject> oldFolderChildren = this.getRemoteFolderContent(uuid, oldFolderPath);

		// Subfolders recurse with their own names. Text files moving to or from FTP on a server
		// whose OS string starts with "Z/OS" go through the content provider. Everything else is a
		// byte copy under a unique name. The source is not removed here; moveObject does that
		// afterwards.
		for (int i = 0; i < oldFolderChildren.size(); i++) {
			WorkspaceObject remoteFile = oldFolderChildren.get(i);
			RestSession wsSession = SessionManager.getSessionManager().getSession(uuid);
			String os = wsSession.getSasOS();
			boolean text = ContentWorkspaceProviderIntegrated.isTextType(oldFolderChildren.get(i).getName(),wsSession);
			boolean fromFtp = (oldParentPath.indexOf("ftpShortcuts") == 0);
			boolean toFtp = (newParentPath.indexOf("ftpShortcuts") == 0);
			if(remoteFile.getIsDirectory()) {
				copyRemoteFolder(uuid, oldFolderPath, newFolderPath, 
						remoteFile.getName(), remoteFile.getName(), isCopy, 
						nativeRequest, response, workSpaceService);
			} 
			else if ( text && (fromFtp || toFtp) && os.toUpperCase().indexOf("Z/OS") == 0 ) {
				// convert text from ebcdic to ascii for text files between z/OS and ftp
				ContentWorkspaceProviderIntegrated wsProvider = new ContentWorkspaceProviderIntegrated();
				wsProvider.setWorkspaceService(workSpaceService);
				wsProvider.setTreeService(this);
				if ( fromFtp && toFtp )
					wsProvider.createFileFromToFTP(wsSession, nativeRequest, response, remoteFile.getName(), remoteFile.getIsDirectory(), isCopy, oldFolderPath, newFolderPath, remoteFile.getPath());
				else if ( fromFtp )
					wsProvider.createFileFromFTP(wsSession, nativeRequest, response, remoteFile.getName(), remoteFile.getIsDirectory(), isCopy, oldFolderPath, newFolderPath, remoteFile.getPath());
				else if ( toFtp )
					wsProvider.createFileToFTP(wsSession, nativeRequest, response, remoteFile.getName(), remoteFile.getIsDirectory(), isCopy, oldFolderPath, newFolderPath);
			}
			else {
				this.copyFileStreamToStream(uuid, oldFolderPath, newFolderPath, 
						remoteFile.getName(), remoteFile.getName());
			}
		}
		return newName;
	}

	/**
	 * Method which deletes a remote folder
	 * 
	 * @param uuid
	 *            is used to identify the logic session
	 * @param parentPath
	 *            the path under the folder to be deleted
	 * @param folderName
	 *            the name of the folder to be deleted
	 * @throws Exception 
	 */

	private void deleteWorkspaceFolder(String uuid, String parentPath, String folderName) throws Exception {
		// Depth-first: subfolders are emptied recursively and files deleted before DeleteFile
		// removes the folder itself, which comes last.
		IWorkspace sasWs = SessionManager.getSessionManager()
		.getSession(uuid).connect();
		IFileService fileService = sasWs.FileService();

		String folderPath;
		if (!parentPath.endsWith("/") && !parentPath.endsWith("\\"))
			folderPath = parentPath + "/" + folderName;
		else
			folderPath = parentPath + folderName;

		// Get old dir content
		ArrayList<WorkspaceObject> folderChildren = this.getRemoteFolderContent(uuid, folderPath);

		for (int i = 0; i < folderChildren.size(); i++) {
			WorkspaceObject remoteFile = folderChildren.get(i);
			if(remoteFile.getIsDirectory()) {
				deleteWorkspaceFolder(uuid, folderPath, remoteFile.getName());
			} else {
				fileService.DeleteFile(folderPath + "/" + remoteFile.getName());
			}
		}
		fileService.DeleteFile(folderPath);
	}

	/**
	 * Method which returns the content of a remote folder. 
	 * 
	 * @param uuid
	 *            is used to identify the session
	 * @param parentPath
	 *            is the path that the content to be returned is under
	 * 
	 * @return ArrayList with the folder content
	 * @throws Exception
	 */
	private ArrayList<WorkspaceObject> getRemoteFolderContent(String uuid, String parentPath) throws Exception {
		// FTP folders are listed through the FTP service. A workspace folder that does not exist
		// returns null rather than an empty list.
		ArrayList<WorkspaceObject> list = null;

		// FTP shortcut paths are listed through the FTP service
		if (parentPath.startsWith(FTP_SHORTCUTS)) {
			String ftpParentFolder = parentPath.substring(new String(FTP_SHORTCUTS).length()+1);

			// the listing decodes the path after the connection name twice, so a "%" or "+" of
			// this decoded path is encoded for it
			int pathIdx = ftpParentFolder.indexOf("/") + 1;
			// For example "conn/a%b" is passed as "conn/a%2525b", and two decodings give back
			// "a%b". The connection name before the first slash is left as it is.
			list = ftpReferenceService.getFolderContent(uuid, ftpParentFolder.substring(0, pathIdx) + ftpParentFolder.substring(pathIdx).replace("%", "%2525").replace("+", "%252B"));
		} else {
			StringHolder listedPath = new StringHolder();
			StringSeqHolder names = new StringSeqHolder();
			StringSeqHolder typeNames = new StringSeqHolder();
			TypeCategorySeqHolder typeCats = new TypeCategorySeqHolder();
			LongSeqHolder sizes = new LongSeqHolder();
			DateTimeSeqHolder modtimes = new DateTimeSeqHolder();
			StringSeqHolder engines = new StringSeqHolder();

			IOMWorkspace sasWs = SessionManager.getSessionManager().getSession(uuid).connectProxy();
			IFileService_1_4 fileService = sasWs.getIFileService();

			if (fileService.DoesFileExist(parentPath)) {
				fileService.ListFiles(parentPath, ListFilesMode.ListFilesModePath, new boolean[0], listedPath, names, typeNames, typeCats, sizes, modtimes, engines);

				list = new ArrayList<WorkspaceObject>();
				for (int i = 0; i < names.value.length; i++) {
					WorkspaceObject wsObj = new WorkspaceObject();

					wsObj.setName(names.value[i]);
					wsObj.setModifiedDate(modtimes.value[i]);
					// FullName joins name and parent according to the server's own path rules, so
					// the stored path is absolute.
					String fullPath = fileService.FullName(names.value[i], parentPath);
					wsObj.setPath(fullPath);
					wsObj.setIsDirectory((typeCats.value[i] == TypeCategory.TypeCategoryDirectory));
					list.add(wsObj);
				}
			}
		}

		return list;
	}

	/**
	 * Method which creates a remote folder
	 * 
	 * @param uuid
	 *            is used to identify the session
	 * @param parentPath
	 *            is the path that the folder will be created at
	 * @param folderName
	 *            is the name of the folder to be created
	 * @return String with the name of the folder created
	 * @throws Exception 
	 */
	String createRemoteFolder(String uuid, String parentPath, String folderName) throws Exception {

		// The name is made unique in the parent first, so the returned name can differ from the
		// requested one. Callers must use it to build child paths.
		folderName = SASUtils.generateUniqueName(uuid, parentPath, folderName, true);
		// FTP shortcut paths are created through the FTP service
		if (parentPath.startsWith(FTP_SHORTCUTS)) {
			// The prefix and one separator are stripped before the path is handed to the FTP
			// service. No response object is passed.
			String ftpParentFolder = parentPath.substring(new String(FTP_SHORTCUTS).length()+1);

			ftpReferenceService.makeDirectory(uuid, ftpParentFolder, folderName, null);
		} else {
			IWorkspace sasWs = SessionManager.getSessionManager().getSession(uuid).connect();
			IFileService fileService = sasWs.FileService();
			fileService.MakeDirectory(parentPath, folderName);
		}
		return folderName;
	}



	/**
	 * Method which creates a new copy of Files denoted by content, at the
	 * specified location defined by the newParentPath and newName
	 * 
	 * @param sessionId
	 *            is used to identify the logic session
	 * @param content
	 *            is used to determine the input stream source
	 * @param newParentPath
	 *            is used to find the parent of target stream
	 * @param newName
	 *            is used to determine the target stream
	 * @param isCopy
	 *            is used to decide if a new copy of the output file is needed
	 * 
	 * @return the name of the resulting object in the target directory
	 */
	public String copyTextToStream(String sessionId, String content, String newParentPath, String newName, Boolean isCopy) throws Exception {

		// Normalize specific strings
		newParentPath = newParentPath.replace("~ps~", "/");
		newName = newName.replace("~ps~", "/");

		// Only copies get a unique name. Otherwise the named target is opened for writing as
		// given.
		if (isCopy) {
			newName = SASUtils.generateUniqueName(sessionId, newParentPath, newName);
		}

		// Create the output stream
		Object[] out = getFileStreamAndRef(sessionId, newParentPath + "/" + newName, StreamOpenMode.StreamOpenModeForWriting);

		// The workspace branch of getFileStreamAndRef never returns null, so this check concerns
		// the FTP branch.
		if(out == null) {
			throw new Exception("Invalid file path");
		}

		IBinaryStream outStream = (IBinaryStream) out[0];
		IFileref outRef = (IFileref) out[1];

		// Write the text to the output stream
		outStream.Write(content.getBytes(Charset.forName("UTF-8")));
		outStream.Close();

		RestSession session = SessionManager.getSessionManager().getSession(sessionId);
		// Deassign file refs
		IFileService fileService = session.connect().FileService();
		if (outRef != null) {
			fileService.DeassignFileref(outRef.FilerefName());        
		}
		return newName;
	}

	/**
	 * Method which creates a new copy of Files denoted by source, at the
	 * specified location defined by the target
	 * 
	 * @param sessionId
	 *            is used to identify the logic session
	 * @param oldParentPath
	 *            is the old path of the object
	 * @param newParentPath
	 *            is the new path of the object
	 * @param oldName
	 *            is the old name of the source file 
	 * @param newName
	 *            is used to determine the target stream
	 * 
	 * @return the name of the resulting object in the target directory
	 * @throws Exception 
	 */
	private String copyFileStreamToStream(String sessionId, String oldParentPath, String newParentPath, String oldName, String newName) throws Exception {

		// Get a unique name
		newName = SASUtils.generateUniqueName(sessionId, newParentPath, newName);
		// Open the input and output streams
		IBinaryStream inStream = null;
		// A unique destination name is always chosen first, so copying onto an existing name gives
		// a new name instead of overwriting.
		IFileref inRef = null;
		IBinaryStream outStream = null;
		IFileref outRef = null;
		RestSession session = SessionManager.getSessionManager().getSession(sessionId);
		// The workspace wrapper carries a cancel flag. It is checked before and after each
		// 4096-byte write, and when set it is cleared and the copy stops with "CANCELLED_BY_USER",
		// leaving a partly written target.
		IOMWorkspace iomWS = SessionManager.getSessionManager().getWorkspaceWrapper(session.getServerName(), sessionId);

		try {
			String oldPath;
			if (!oldParentPath.endsWith("/") && !oldParentPath.endsWith("\\"))
				oldPath = oldParentPath + "/" + oldName;
			else
				oldPath = oldParentPath + oldName;

			Object[] in = getFileStreamAndRef(sessionId, oldPath, StreamOpenMode.StreamOpenModeForReading);
			inStream = (IBinaryStream) in[0];
			inRef = (IFileref) in[1];

			String newPath;
			if (!newParentPath.endsWith("/") && !newParentPath.endsWith("\\"))
				newPath = newParentPath + "/" + newName;
			else
				newPath = newParentPath + newName;

			Object[] out = getFileStreamAndRef(sessionId, newPath, StreamOpenMode.StreamOpenModeForWriting);
			outStream = (IBinaryStream) out[0];
			outRef = (IFileref) out[1];

			if(in == null || out == null) {
				throw new Exception("Invalid file path");
			}

			OctetSeqHolder b = new OctetSeqHolder();

			inStream.Read(4096, b);
			while(b.value != null && b.value.length != 0) {
				
				if ( iomWS.getCancelRequested() ) {
					iomWS.setCancelRequested(false);
					throw new Exception("CANCELLED_BY_USER");
				}
				
				outStream.Write(b.value);
				
				if ( iomWS.getCancelRequested() ) {
					iomWS.setCancelRequested(false);
					throw new Exception("CANCELLED_BY_USER");
				}
				
				inStream.Read(4096, b);

			}

		} catch (Exception e ) {
			throw e;
		} finally {
			// Close the streams
			if (outStream != null) {
				outStream.Close();
			}
			if (inStream != null) {
				inStream.Close();
			}
			
			// Deassign file refs
			IFileService fileService = session.connect().FileService();
			if (inRef != null) {
				fileService.DeassignFileref(inRef.FilerefName());
			}
			if (outRef != null) {
				fileService.DeassignFileref(outRef.FilerefName());
			}
		}
		return newName;
	}

	/**
	 * @param sessionId
	 *            is used to identify the logic session
	 * @param filePath
	 *            is the path of the file
	 * @param streamOpenMode
	 *            is the mode of the IBinaryStream
	 * @return Object[] with two positions, IBinaryStream and IFileref
	 * @throws Exception 
	 */
	public Object[] getFileStreamAndRef(String sessionId, String filePath, StreamOpenMode streamOpenMode) throws Exception {
		// Returns {stream, fileref}. The caller must close the stream and deassign the fileref.
		// FTP paths lose the prefix and separator and are URL-encoded with "%20" for spaces, e.g.
		// "conn/my file" becomes "conn%2Fmy%20file".
		RestSession session = SessionManager.getSessionManager().getSession(sessionId);
		
		if (filePath.startsWith(FTP_SHORTCUTS)) {
			filePath = filePath.substring(new String(FTP_SHORTCUTS).length() + 1);
			// Encode the path before passing it to the FTP stream lookup
			filePath = URLEncoder.encode(filePath, "UTF-8").replace("+", "%20");

			return session.getFtpFileStreamAndRef(filePath, streamOpenMode);
		} else {
			Object[] res = new Object[2];
			IBinaryStream fileStream = null;
			IFileref fileRef = null;

			// The workspace shortcut prefix is followed directly by the path, so only the prefix
			// itself is cut.
			if (filePath.startsWith(FOLDER_SHORTCUTS)) {
				filePath = filePath.substring(new String(FOLDER_SHORTCUTS).length());
			}

			IFileService fileService = session.connect().FileService();
			StringHolder assignedName = new StringHolder();
			
			// The fileref must be assigned and in use before the binary stream can be opened in
			// the requested mode.
			fileRef = fileService.AssignFileref("", "DISK", filePath, "", assignedName);
			fileService.UseFileref(fileRef.FilerefName());
			fileStream = fileRef.OpenBinaryStream(streamOpenMode);

			res[0] = fileStream;
			res[1] = fileRef;
			return res;
		}
	}

	/**
	 * Method which deletes a remote file
	 * 
	 * @param sessionId
	 *            is used to identify the logic session
	 * @param filePath
	 *            the path of the file to be deleted
	 * @throws Exception 
	 */

	private void deleteRemoteFile(String sessionId, String filePath) throws Exception {
		// Same prefix handling as getFileStreamAndRef: FTP goes to the FTP service, and workspace
		// shortcut paths lose their prefix before DeleteFile.
		if (filePath.startsWith(FTP_SHORTCUTS)) {
			filePath = filePath.substring(new String(FTP_SHORTCUTS).length() + 1);

			FTPReferenceService.deleteFtpFile(sessionId, filePath, false);
		} else {
			if (filePath.startsWith(FOLDER_SHORTCUTS)) {
				filePath = filePath.substring(new String(FOLDER_SHORTCUTS).length());
			}

			RestSession session = SessionManager.getSessionManager().getSession(sessionId);
			IFileService fileService = session.connect().FileService();
			fileService.DeleteFile(filePath);
		}
	}

	/**
	 * Method used to retrieve the right absolute path for an object
	 * 
	 * @param session
	 * @param path
	 *            is the path that needs to be translated
	 * 
	 * @return String containing the proper absolute path
	 */
	public String getCompletePath(RestSession session, String path) {
		// On z/OS a path with no "/", "~" or "\\" is a data set, e.g. "USER.DATA" becomes
		// "MVS:USER.DATA". A bare drive gains a backslash ("C:" becomes "C:\\"). Absolute paths
		// and paths under the user directory are kept, and anything else is joined onto the user
		// directory.
		String completePath = path;

		if( (session.getSasOS().indexOf("z/OS") > -1 && path.indexOf('/') == -1 && path.indexOf('~') == -1 && path.indexOf('\\') == -1) ){
			if(path.toUpperCase().startsWith("MVS:"))
				completePath = path;
			else
				completePath = "MVS:" + path;
		}else if ( path.length() >= 2 && path.charAt(1) == ':' ) {
			completePath = path;

			if(path.length() == 2)
				completePath += "\\";
		} else if (path.startsWith("/")) {
			completePath = path;
		}	else if (path.startsWith(session.getUserDirectory())) {
			completePath = path;
		} else {
			completePath = session.getUserDirectory() + "/" + path;
		}

		return completePath;
	}

	public SasWorkspaceService getSasWorkspaceService() {
		return sasWorkspaceService;
	}

	/**
	 * A caller can inject the service here so that getConfigurationDetails works before any
	 * getObjectFromPath call. That call still replaces it with the bean from the application
	 * context.
	 */
	public void setSasWorkspaceService(SasWorkspaceService sasWorkspaceService) {
		this.sasWorkspaceService = sasWorkspaceService;
	}

}
