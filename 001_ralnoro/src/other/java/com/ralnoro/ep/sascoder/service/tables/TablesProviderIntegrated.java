/*
 * Serves table and column metadata for a session by looking up the RestSession from the trimmed
 * uuid, running its validateSomething check against the request, reserving a SAS workspace and
 * handing the work to the injected TablesService. setTablesService must be called before any
 * request. Until then each endpoint fails on the null service and reports that failure like any
 * other. Every endpoint turns a caught Exception into status 404 with an encoded "Exception"
 * header, and returns null, or -1 for row counts. POST variants read serverName, dataSetKey and
 * similar options from a url-encoded body, and the column endpoints split a tilde-separated column
 * id.
 */
package com.ralnoro.ep.sascoder.service.tables;

import com.ralnoro.ep.sascoder.rest.representations.Column;
import com.ralnoro.ep.sascoder.rest.representations.Libref;
import com.ralnoro.ep.sascoder.rest.representations.RestSession;
import com.ralnoro.ep.sascoder.rest.representations.Table;
import com.ralnoro.ep.sascoder.service.TablesService;
import com.ralnoro.ep.sascoder.session.SessionManager;
import com.ralnoro.ep.sascoder.utilities.LibrariesUtilities;
import com.ralnoro.ep.sascoder.utilities.SASUtils;
import com.ralnoro.iom.SAS.IWorkspace;
import com.ralnoro.util.SasPasswordString;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;

public class TablesProviderIntegrated implements TablesProvider {
	Logger logger = Logger.getLogger(this.getClass());
	/**
	 * Set only through setTablesService and null until then; a call before that raises
	 * NullPointerException, which the endpoints' catch blocks turn into a 404.
	 */
	TablesService _tablesService;

	public static final String LOG_PART = "log";
	public static final String OUTPUT_URI_PART = "output";
	public static final String MEDIATYPE_JSON = "application/json";
	public static final String MEDIATYPE_URL_ENCODED = "application/x-www-form-urlencoded";

	/**
	 * Lists the tables visible through the session's default reserved workspace, passing null as
	 * the library to the service.
	 */
	@Override
	
	public HashMap<String, Object> getTables(@PathVariable("session") String uuid, HttpServletRequest nativeRequest,
			HttpServletResponse response) {
		try {
			// A null uuid throws NullPointerException here, which is caught below and answered
			// with a 404.
			RestSession session = SessionManager.getSessionManager().getSession(uuid.trim());
			session.validateSomething(nativeRequest);
			HashMap<String, Object> tables = null;
			IWorkspace iw = null;

			try {
				iw = session.connectReservedEx();
				tables = _tablesService.getTables(null, iw);
				return tables;
			} catch (Throwable t) {
				throw t;
			}
		} catch (Exception e) {
			// Any failure, whether session lookup, validation or the service call, is reported the
			// same way with a null body.
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setStatus(404);
			return null;
		}
	}

	/**
	 * Returns one Table per table name in the library, enriched with the library's flags.
	 */
	@Override
	
	public List<Table> getTablesLib(@PathVariable("session") String uuid, @PathVariable("libname") String libname,
			HttpServletRequest nativeRequest, HttpServletResponse response) {
		try {
			
			RestSession session = SessionManager.getSessionManager().getSession(uuid.trim());
			session.validateSomething(nativeRequest);
			HashMap<String, Object> tables = null;
			IWorkspace iw = null;
			List<String> t;
			List<Table> tbls = new ArrayList<Table>();
			try {
				iw = session.connectReservedEx();
				// The library is resolved first so its read-only, Hadoop, DBMS and engine flags
				// can go with the table names to getTableMetadata.
				Libref lib=LibrariesUtilities.getLibnameWithConcats(iw, libname);
				tables = _tablesService.getTables(libname, iw);				
				// The service's map is keyed by library name and the value is cast unchecked to
				// List<String>; a missing key yields null, which is passed on as is.
				t = (List<String>) tables.get(libname);			
				tbls = _tablesService.getTableMetadata(libname, t, iw,lib.isReadOnly(), lib.getIsHadoop(), lib.getIsDBMS(), lib.getEngine());
				return tbls;
			} catch (Throwable x) {
				throw x;
			}
		} catch (Exception e) {
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setStatus(404);
			return null;
		}
	}
	
	/**
	 * Reads serverName and dataSetKey from query parameters; the key is used as given, not decoded
	 * as in postTablesMeta.
	 */
	@Override
	public Table getTablesMeta(@PathVariable("session") String uuid, @PathVariable("libname") String libname,
			@PathVariable("table") String tableName, String returnExtendedAttributes,
			String getViewColumnCountString,HttpServletRequest nativeRequest, HttpServletResponse response) {
		Table tables = null;
		IWorkspace sasSingleWs = null;
		
		try {
			// parseBoolean gives true only for "true" in any letter case; null or any other text
			// gives false.
			Boolean getViewColumnCount = Boolean.parseBoolean(getViewColumnCountString);	
			RestSession session = SessionManager.getSessionManager()
					.getSession(uuid.trim());
			session.validateSomething(nativeRequest);			
			try{
				// Decoding twice undoes a double percent-encoding, e.g. "A%2520B" becomes "A%20B"
				// and then "A B"; a '+' also turns into a space.
				tableName=URLDecoder.decode(tableName,"UTF-8");
				tableName = URLDecoder.decode(tableName,"UTF-8");
			}catch(Exception e){
				// The decode failure is rewrapped as a RuntimeException with this prefix, so it
				// ends in the 404 branch with that message.
				throw new RuntimeException("ID string decode failed:" + e.getMessage());
			}
			String serverName = nativeRequest.getParameter("serverName");
			String password = nativeRequest.getParameter("dataSetKey");
			if (null == password) {
				password = "";
			}
			try {
				// A non-empty server name reserves a workspace on that server; null or "" falls
				// back to the session's default workspace.
				if (null != serverName && !serverName.equals("")) {
					sasSingleWs = session.connectReservedEx(serverName);
				} else {
					sasSingleWs = session.connectReservedEx();
				}
				// Checked only after the workspace is reserved; a blank name returns null without
				// setting any status or header.
				if (tableName == null || tableName.trim().length() <= 0) {
					return null;
				}

				tables = _tablesService.getTableMetadata(session,libname,
						tableName, sasSingleWs,
						serverName, password,
						returnExtendedAttributes,getViewColumnCount);
			} finally {

			}

			return tables;
		} catch (Exception e) {
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setHeader("ExceptionClassName", e.getClass().getName());
			response.setStatus(404);
			return null;
		}
	}

	/**
	 * Same as getTablesMeta but takes its options from the form body and can clear a cached entry
	 * first.
	 */
	@Override
	
	public Table postTablesMeta(@PathVariable("session") String uuid, @PathVariable("libname") String libname,
			@PathVariable("table") String tableName, @RequestBody String requestBody,
			String returnExtendedAttributes,String getViewColumnCountString
			,HttpServletRequest nativeRequest,
			HttpServletResponse response) {
		Table tables = null;
		IWorkspace sasSingleWs = null;
		// Only the exact text "true" from the body clears the cache; anything else, or no
		// clearCache pair, leaves it alone.
		String clearCache = "false";
		try {
			Boolean getViewColumnCount = Boolean.parseBoolean(getViewColumnCountString);					
			RestSession session = SessionManager.getSessionManager()
					.getSession(uuid.trim());
			session.validateSomething(nativeRequest);

			// Each pair is split on '=' and only the text before a second '=' is kept, e.g.
			// "dataSetKey=ab=c" yields "ab". Pairs without a value are skipped, a later duplicate
			// overwrites an earlier one, and values other than dataSetKey are not URL-decoded.
			String[] allParams = requestBody.split("&");
			String isMultipleWorkspace = "";
			String serverName = "";
			String password = "";
			for (int ap = 0; ap < allParams.length; ap++) {
					if (allParams[ap].split("=")[0].equals("isMultipleWorkspace")
						&& allParams[ap].split("=").length > 1) {
					isMultipleWorkspace = allParams[ap].split("=")[1];
				} else if (allParams[ap].split("=")[0].equals("serverName")
						&& allParams[ap].split("=").length > 1) {
					serverName = allParams[ap].split("=")[1];
				} else if (allParams[ap].split("=")[0].equals("dataSetKey")
						&& allParams[ap].split("=").length > 1) {
					password = allParams[ap].split("=")[1];
				} else if (allParams[ap].split("=")[0].equals("clearCache")
						&& allParams[ap].split("=").length > 1) {
					clearCache = allParams[ap].split("=")[1];
				}
			}
			try{
				tableName=URLDecoder.decode(tableName,"UTF-8");
				tableName = URLDecoder.decode(tableName,"UTF-8");
			}catch(Exception e){
				throw new RuntimeException("ID string decode failed:" + e.getMessage());
			}
			if (null == password) {
				password = "";
			}
			// A non-empty key is URL-decoded and then run through SasPasswordString.decode before
			// it reaches the service.
			if (!password.equals("")) {
				password = URLDecoder.decode(password, "UTF-8");				
				password = SasPasswordString.decode(password);
			}
			
			try {
				if (null != serverName && !serverName.equals("")) {
					sasSingleWs = session.connectReservedEx(serverName);
				} else {
					sasSingleWs = session.connectReservedEx();
				}
				if (tableName == null || tableName.trim().length() <= 0) {
					return null;
				}
				// Done before the metadata call; the cache key is the library name, a dot and the
				// decoded table name, e.g. "WORK.CARS".
				if(clearCache.equals("true")) // default value is false
				{
					session.removeCachedTableRows(libname +"."+ tableName);
				}
				tables = _tablesService.getTableMetadata(session,libname,
						tableName, sasSingleWs,
						serverName, password,returnExtendedAttributes,getViewColumnCount);
			} finally {

			}
			return tables;
		} catch (Exception e) {
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setHeader("ExceptionClassName", e.getClass().getName());
			response.setStatus(404);
			return null;
		}
	}
	
	/**
	 * Finds one column's metadata from a tilde-separated column id and attaches only the extended
	 * attributes that belong to that column.
	 */
	@Override
	public Object getColumnsMeta(@PathVariable("session") String uuid,
			@PathVariable("columnId") String columnId,
			String returnExtendedAttributes,
			HttpServletRequest nativeRequest, HttpServletResponse response) {
		IWorkspace sasSingleWs = null;
		Table tableMetadata = null;
		Column columnProperty = null;
		try {
			RestSession session = SessionManager.getSessionManager()
					.getSession(uuid.trim());
			session.validateSomething(nativeRequest);
			String serverName =  nativeRequest.getParameter("serverName");
			String password =  nativeRequest.getParameter("dataSetKey");
			if (null == password) {
				password = "";
			}
			try {
				if (null != serverName && !serverName.equals("")) {
					sasSingleWs = session.connectReservedEx(serverName);
				} else {
					sasSingleWs = session.connectReservedEx();
				}
				// String.split drops trailing empty strings and yields an empty string for each
				// "~~" or leading "~". An empty piece marks the next piece as starting with a
				// literal "~", so "a~LIB~TBL~~COL" gives column "~COL".
				String[] arr = columnId.split("~");
				List<String> list = new ArrayList<String>();
				boolean addNow = false;
				for (String s : arr) {
					if (s != null && s.length() > 0) {
						if(addNow){
							s = "~" + s;
							addNow=false;
						}
						list.add(s);
					} else {
						addNow = true;
					}
				}
				arr = list.toArray(new String[list.size()]);
				String libraryName = "";
				String tableName = "";
				String columnName = "";
				// Four pieces give library, table and column at positions 1 to 3, and five pieces
				// shift them by one; the leading piece or pieces are skipped. Any other count
				// leaves all three names as empty strings.
				if (arr.length == 4) {
					libraryName = arr[1];
					tableName = arr[2];
					columnName = arr[3];
				} else if (arr.length == 5) {
					libraryName = arr[2];
					tableName = arr[3];
					columnName = arr[4];
				}
				// Restores a trailing "~" that split dropped: "a~LIB~TBL~COL~" splits into four
				// pieces and ends with "~", so the column becomes "COL~".
				if(columnId.endsWith(arr.length == 5 ? "~~" : "~")){
					columnName = columnName + "~";
				}
				
				// Metadata is fetched with server name "" and without view column counts, whatever
				// serverName picked the workspace.
				tableMetadata = _tablesService.getTableMetadata(session,libraryName,
						tableName, sasSingleWs,
						"", password,returnExtendedAttributes,false);
				Column[] columns = tableMetadata.getColumns();
				// Name matching is exact and case-sensitive, and the last match wins; with no
				// match columnProperty stays null, and the setter below throws
				// NullPointerException, which ends in a 404.
				for (int i = 0; i < columns.length; i++) {

					if (columns[i].getName().equals(columnName)) {
						columnProperty = columns[i];
					}
				}
				
				ArrayList<String> arrList = tableMetadata.getExtendedColumnAttr();
				Iterator<String> it = arrList.iterator();
				while(it.hasNext()){
					// Keeps only the extended attribute entries whose text starts with the column
					// name; an entry that starts with a longer column name, such as "ABC" for "AB",
					// belongs to that column.
					if(!belongsToColumn(it.next(), columnName, columns)){
						it.remove();
					}
				}
				
				// The column returned carries the filtered attribute list and the table-level
				// extended attribute info.
				columnProperty.setExtendedColumnAttr(arrList);
				columnProperty.setExtendedAttrInfo(tableMetadata.getExtendedAttrInfo());
			} finally {

			}
			return columnProperty;
		} catch (Exception e) {
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setHeader("ExceptionClassName", e.getClass().getName());
			response.setStatus(404);
			return null;
		}
	}

	
	/**
	 * Same lookup as getColumnsMeta, with options and an encoded key taken from the form body.
	 */
	@Override
	
	public Object postColumnsMeta(@PathVariable("session") String uuid,
			@PathVariable("columnId") String columnId,@RequestBody String requestBody,
			String returnExtendedAttributes,
			HttpServletRequest nativeRequest, HttpServletResponse response) {
		IWorkspace sasSingleWs = null;
		Table tableMetadata = null;
		Column columnProperty = null;
		try {
			RestSession session = SessionManager.getSessionManager()
					.getSession(uuid.trim());
			session.validateSomething(nativeRequest);
			String[] allParams = requestBody.split("&");
			String isMultipleWorkspace = "";
			String serverName = "";
			String password = "";
			for (int ap = 0; ap < allParams.length; ap++) {
				if (allParams[ap].split("=")[0].equals("isMultipleWorkspace")
						&& allParams[ap].split("=").length > 1) {
					isMultipleWorkspace = allParams[ap].split("=")[1];
				} else if (allParams[ap].split("=")[0].equals("serverName")
						&& allParams[ap].split("=").length > 1) {
					serverName = allParams[ap].split("=")[1];
				} else if (allParams[ap].split("=")[0].equals("dataSetKey")
						&& allParams[ap].split("=").length > 1) {
					password = allParams[ap].split("=")[1];
				}
			}

			if (null == password) {
				password = "";
			}
			if (!password.equals("")) {
				password = URLDecoder.decode(password, "UTF-8");
				password = SasPasswordString.decode(password);
			}
			
			try {
				if (null != serverName && !serverName.equals("")) {
					sasSingleWs = session.connectReservedEx(serverName);
				} else {
					sasSingleWs = session.connectReservedEx();
				}
				String[] arr = columnId.split("~");
				List<String> list = new ArrayList<String>();
				boolean addNow = false;
				for (String s : arr) {
					if (s != null && s.length() > 0) {
						if(addNow){
							s = "~" + s;
							addNow=false;
						}
						list.add(s);
					} else {
						addNow = true;
					}
				}
				arr = list.toArray(new String[list.size()]);
				String libraryName = "";
				String tableName = "";
				String columnName = "";

				if (arr.length == 4) {
					libraryName = arr[1];
					tableName = arr[2];
					columnName = arr[3];
				} else if (arr.length == 5) {
					libraryName = arr[2];
					tableName = arr[3];
					columnName = arr[4];
				}
				// In this variant a literal tilde in the column name arrives as "%7E%", e.g.
				// "COL%7E%" becomes "COL~", instead of using the trailing-tilde check.
				columnName = columnName.replace("%7E%", "~");
				tableMetadata = _tablesService.getTableMetadata(session,libraryName,
						tableName, sasSingleWs,
						"", password,returnExtendedAttributes,false);
				
				Column[] columns = tableMetadata.getColumns();
				for (int i = 0; i < columns.length; i++) {

					if (columns[i].getName().equals(columnName)) {
						columnProperty = columns[i];
					}
				}
				
				ArrayList<String> arrList = tableMetadata.getExtendedColumnAttr();
				// Unlike getColumnsMeta this tolerates a null list, and the column then gets null
				// as its extended attributes.
				if(arrList != null){
					Iterator<String> it = arrList.iterator();
					while(it.hasNext()){
						if(!belongsToColumn(it.next(), columnName, columns)){
							it.remove();
						}
					}
				}	
				
				columnProperty.setExtendedColumnAttr(arrList);
				columnProperty.setExtendedAttrInfo(tableMetadata.getExtendedAttrInfo());
			} finally {

			}
			return columnProperty;
		} catch (Exception e) {
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setHeader("ExceptionClassName", e.getClass().getName());
			response.setStatus(404);
			return null;
		}
	}
	
	

	/**
	 * Getter for the service that setTablesService injects.
	 */
	public TablesService getLibnameService() {
		return _tablesService;
	}

	public void setTablesService(TablesService value) {
		this._tablesService = value;
	}

	/**
	 * An entry belongs to a column only if it starts with that name and with no longer column
	 * name; equal or shorter names can never claim it. All comparisons are case-sensitive and
	 * prefix-based, so each entry is checked against every column.
	 */
	private static boolean belongsToColumn(String entry, String columnName, Column[] columns) {
		if (!entry.startsWith(columnName)) {
			return false;
		}
		for (Column c : columns) {
			String n = c.getName();
			if (n.length() > columnName.length() && entry.startsWith(n)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Returns the row count from the service; -1 means a blank table name or any caught failure,
	 * and only the 404 status and headers tell the two apart.
	 */
	@Override
	public int getTableRows(@PathVariable("session") String uuid, @PathVariable("libname") String libname,
			@PathVariable("table") String tableName, @RequestBody String requestBody, HttpServletRequest nativeRequest,
			HttpServletResponse response) {
		
		IWorkspace sasSingleWs = null;
		try {
			RestSession session = SessionManager.getSessionManager()
					.getSession(uuid.trim());
			session.validateSomething(nativeRequest);
			// Only serverName and dataSetKey are read from the body here, with the same split
			// rules as postTablesMeta.
			String[] allParams = requestBody.split("&");
			String serverName = "";
			String password = "";
			for (int ap = 0; ap < allParams.length; ap++) {
				 if (allParams[ap].split("=")[0].equals("serverName")
						&& allParams[ap].split("=").length > 1) {
					serverName = allParams[ap].split("=")[1];
				} else if (allParams[ap].split("=")[0].equals("dataSetKey")
						&& allParams[ap].split("=").length > 1) {
					password = allParams[ap].split("=")[1];
				}
			}
			try{
				tableName=URLDecoder.decode(tableName,"UTF-8");
				tableName = URLDecoder.decode(tableName,"UTF-8");
			}catch(Exception e){
				throw new RuntimeException("ID string decode failed:" + e.getMessage());
			}
			if (null == password) {
				password = "";
			}
			if (!password.equals("")) {
				password = URLDecoder.decode(password, "UTF-8");				
				password = SasPasswordString.decode(password);
			}
			if (null != serverName && !serverName.equals("")) {
				sasSingleWs = session.connectReservedEx(serverName);
			} else {
				sasSingleWs = session.connectReservedEx();
			}
			// As in the other endpoints, the workspace is reserved before this check, and this -1
			// comes back without any status or header.
			if (tableName == null || tableName.trim().length() <= 0) {
				return -1;
			}

			return _tablesService.getTableRows(session,libname,
					tableName, sasSingleWs,
					serverName, password);
		} catch (Exception e) {
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setHeader("ExceptionClassName", e.getClass().getName());
			response.setStatus(404);
			return -1;
		}
	}
	
}
