/*
 * Serves REST requests about SAS tables and columns by resolving a session from its trimmed id and
 * obtaining a workspace from it. The workspace is the named server's when a non-empty serverName
 * is given, and the session default otherwise. Each request is then delegated to the injected
 * TablesService for table lists, table or column metadata, or row counts. Path table names are
 * URL-decoded twice. POST variants read serverName, dataSetKey and sometimes clearCache from a
 * form-style body. Failures set an "Exception" header with the encoded exception and status 404,
 * and return null, or -1 for row counts.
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
import com.ralnoro.ep.sascoder.utilities.SecureString;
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
	 * Performs every catalogue lookup; it is injected through setTablesService and never
	 * null-checked, so it must be set before any request method runs.
	 */
	TablesService _tablesService;

	public static final String LOG_PART = "log";
	public static final String OUTPUT_URI_PART = "output";
	public static final String MEDIATYPE_JSON = "application/json";
	public static final String MEDIATYPE_URL_ENCODED = "application/x-www-form-urlencoded";

	/**
	 * Get the tables of all librefs
	 * 
	 * @param uuid
	 *            SAS session id
	 * @param nativeRequest
	 *            HttpServletRequest
	 * @param response
	 *            HttpServletResponse
	 * @return map of tables
	 */
	@SuppressWarnings("unchecked")
	@Override
	public HashMap<String, Object> getTables(@PathVariable("session") String uuid, HttpServletRequest nativeRequest,
			HttpServletResponse response) {
		try {
			// The id is trimmed before lookup, so whitespace around the path segment is ignored; a
			// null uuid throws here and lands in the catch block.
			RestSession session = SessionManager.getSessionManager().getSession(uuid.trim());
			HashMap<String, Object> tables = null;
			try {
				// A null library name asks the service for all librefs; the result maps a library
				// name to its table names, the shape getTablesLib reads back for one library.
				tables = _tablesService.getTables(null, session.connectReservedEx());
				return tables;
			} finally {
			}
		} catch (Exception e) {
			// set exception
			response.setHeader("Exception", SASUtils.encodeException(e));
			// Any failure, from session lookup to the service call, becomes a 404 with the encoded
			// exception in the Exception header and a null body.
			response.setStatus(HttpServletResponse.SC_NOT_FOUND);
			return null;
		}
	}

	/**
	 * Get the list of tables within a library
	 * 
	 * @param uuid
	 *            RestSession id
	 * @param libname
	 *            name of library
	 * @param nativeRequest
	 *            HttpServletRequest
	 * @param response
	 *            HttpServletResponse
	 * @return list of tables
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List<Table> getTablesLib(@PathVariable("session") String uuid, @PathVariable("libname") String libname,
			HttpServletRequest nativeRequest, HttpServletResponse response) {
		try {
			RestSession session = SessionManager.getSessionManager().getSession(uuid.trim());
			List<Table> tbls = new ArrayList<Table>();
			try {
				IWorkspace sasSingleWs = session.connectReservedEx();
				// Looked up first because the library's read-only, Hadoop, DBMS and engine flags
				// are passed along with the table names to the metadata call.
				Libref lib = LibrariesUtilities.getLibnameWithConcats(sasSingleWs, libname);
				HashMap<String, Object> tables = _tablesService.getTables(libname, sasSingleWs);
				// Only this library's entry is read from the map, and the unchecked cast relies on
				// its value being a list of table names.
				List<String> t = (List<String>) tables.get(libname);
				tbls = _tablesService.getTableMetadata(libname, t, sasSingleWs, lib.isReadOnly(), lib.getIsHadoop(),
						lib.getIsDBMS(), lib.getEngine());
				return tbls;
			} finally {
			}
		} catch (Exception e) {
			// set exception
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setStatus(HttpServletResponse.SC_NOT_FOUND);
			return null;
		}

	}

	/**
	 * Get the list of columns within a table
	 * 
	 * @param uuid
	 *            SAS session id
	 * @param libname
	 *            SAS library reference
	 * @param tableName
	 *            SAS table name
	 */
	@Override
	public Table getTablesMeta(@PathVariable("session") String uuid, @PathVariable("libname") String libname,
			@PathVariable("table") String tableName, String returnExtendedAttributes,
			String getViewColumnCountString, HttpServletRequest nativeRequest, HttpServletResponse response) {
		try {
			// parseBoolean gives true only for "true" in any letter case; null or any other text
			// gives false, so view column counts are off by default.
			Boolean getViewColumnCount = Boolean.parseBoolean(getViewColumnCountString);
			RestSession session = SessionManager.getSessionManager().getSession(uuid.trim());
			IWorkspace sasSingleWs = null;
			try {
			    
                // Decoding twice turns a name encoded twice on the way in into plain text, e.g.
                // "A%2520B" becomes "A%20B" and then "A B".
                tableName = URLDecoder.decode(tableName, "UTF-8"); 
                tableName = URLDecoder.decode(tableName, "UTF-8");
            }catch (Exception e) {
                // A decode failure is rethrown unchecked and ends in the outer catch, so it is
                // reported as a 404.
                throw new RuntimeException("ID string decode failed:" + e.getMessage()); 
            }
			String serverName = nativeRequest.getParameter("serverName");
			SecureString password = null;
			// Here the key comes from the query string as sent, while the POST variants URL-decode
			// it and pass it through SasPasswordString.decode first.
			if(null!= nativeRequest.getParameter("dataSetKey"))
			{
				password = SecureString.createFromString(nativeRequest.getParameter("dataSetKey"));
			}
			// A non-empty serverName selects that server's workspace; a missing or empty one falls
			// back to the session's default workspace.
			if (null != serverName && !serverName.equals(""))
			{
				try{
					sasSingleWs = session.connectReservedEx(serverName);
				} finally {
				
				}
			} else {
				try {
					sasSingleWs = session.connectReservedEx();
				} finally {
				}
			}
			// A blank table name returns null without setting any header or status, unlike the
			// failure path.
			if (tableName != null && tableName.trim().length() > 0) {
				return _tablesService.getTableMetadata(session, libname, tableName, sasSingleWs, serverName, password, returnExtendedAttributes, getViewColumnCount);
			} else {
				return null;
			}

		} catch (Exception e) {
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setHeader("ExceptionClassName", e.getClass().getName());
			response.setStatus(HttpServletResponse.SC_NOT_FOUND);
			return null;
		}
	}
	/**
	 * Get the list of columns within a table, with the parameters passed in the request body.
	 * @param uuid
	 *            SAS session id
	 * @param libname
	 *            SAS library reference
	 * @param tableName
	 *            SAS table name
	 */
	@Override
	public Table postTablesMeta(@PathVariable("session") String uuid, @PathVariable("libname") String libname,
			@PathVariable("table") String tableName, @RequestBody String requestBody, String returnExtendedAttributes, 
			String getViewColumnCountString,HttpServletRequest nativeRequest, HttpServletResponse response) {
		
		try {
			Boolean getViewColumnCount = Boolean.parseBoolean(getViewColumnCountString);
			RestSession session = SessionManager.getSessionManager().getSession(uuid.trim());
			IWorkspace sasSingleWs = null;
			String serverName = "";
			SecureString password = null;
			// Defaults to "false"; only the exact, case-sensitive text "true" later clears cached
			// rows.
			String clearCache = "false";
			// The body is read as form pairs split on "&" and "=". Keys must match exactly, and a
			// later pair overrides an earlier one. Only the text between the first and second "="
			// is used, so "k=a=b" yields "a". A pair with no value is skipped.
			String[] allParams = requestBody.split("&");
			for (int ap = 0; ap < allParams.length; ap++) {
				if (allParams[ap].split("=")[0].equals("isMultipleWorkspace") && allParams[ap].split("=").length > 1) {
					String isMultipleWorkspace = allParams[ap].split("=")[1];
				} 
				else if (allParams[ap].split("=")[0].equals("serverName") && allParams[ap].split("=").length > 1) {
					serverName = allParams[ap].split("=")[1];
				} 
				else if (allParams[ap].split("=")[0].equals("dataSetKey") && allParams[ap].split("=").length > 1) {
				    // The key value is URL-decoded, then decoded by SasPasswordString, then
				    // wrapped as a SecureString; serverName, by contrast, is used without URL
				    // decoding.
				    password = SecureString.createFromString(SasPasswordString.decode(URLDecoder.decode(allParams[ap].split("=")[1], "UTF-8")));
				}
				else if (allParams[ap].split("=")[0].equals("clearCache") && allParams[ap].split("=").length > 1) {
					clearCache = allParams[ap].split("=")[1];
				}
			}
			try {
			    
                tableName = URLDecoder.decode(tableName, "UTF-8"); 
                tableName = URLDecoder.decode(tableName, "UTF-8");
            }catch (Exception e) {
                throw new RuntimeException("ID string decode failed:" + e.getMessage()); 
            }
			
			try {
				if (null != serverName && !serverName.equals("")) {
					sasSingleWs = session.connectReservedEx(serverName);
				} else {
					sasSingleWs = session.connectReservedEx();
				}
				if (tableName != null && tableName.trim().length() > 0) {
					if(clearCache.equals("true"))
					{
						// The cache key joins the library and the decoded table name with a dot,
						// e.g. "SASHELP.CARS". The removal happens before the metadata call.
						session.removeCachedTableRows(libname+"."+tableName);
					}
					return _tablesService.getTableMetadata(session, libname, tableName, sasSingleWs, serverName, password, returnExtendedAttributes, getViewColumnCount);
				} else {
					return null;
				}
			} finally {
			}

		} catch (Exception e) {
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setHeader("ExceptionClassName", e.getClass().getName());
			response.setStatus(HttpServletResponse.SC_NOT_FOUND);
			return null;
		}
		
	}
	
	/**
	 * Looks up one column named by a "~"-separated id and returns it with the table's extended
	 * attributes narrowed to that column. Only ids with 4 or 5 non-empty parts are understood; any
	 * other count leaves the library, table and column names empty.
	 */
	@Override
	public Object getColumnsMeta(@PathVariable("session") String uuid,
			@PathVariable("columnId") String columnId, String returnExtendedAttributes, HttpServletRequest nativeRequest,HttpServletResponse response) {

        Table tableMetadata = null;
        Column columnProperty = null;

        try
        {
            RestSession session = SessionManager.getSessionManager().getSession(uuid.trim());
            
            String serverName = nativeRequest.getParameter("serverName");
			SecureString password = null == nativeRequest.getParameter("dataSetKey") ? null : SecureString.createFromString(nativeRequest.getParameter("dataSetKey"));
			IWorkspace sasSingleWs = null;
			
			try
			{
			    if (null != serverName && !serverName.equals(""))
                {
                    try
                    {
                        sasSingleWs = session.connectReservedEx(serverName);
                    }
                    finally
                    {
                    }
                }
                else
                {
                    try
                    {
                        sasSingleWs = session.connectReservedEx();
                    }
                    finally
                    {
                    }
                }
			    
            	String[] arr = columnId.split("~");

            	List<String> list = new ArrayList<String>();
                boolean addNow = false;

                // An empty part between separators means the next part began with "~", so that "~"
                // is put back: "S~L~T~~C" splits to S, L, T, empty, C and ends as S, L, T, "~C",
                // giving column "~C".
                for (String s : arr) {
                    if(s != null && s.length() > 0){
                    	if(addNow) {
                    		s = "~" + s;
                    		addNow = false;
                    	}
                        list.add(s);
                    }
                    else {
                        addNow = true;
                    }
                }

                arr = list.toArray(new String[list.size()]);
                String libraryName = "";
                String tableName = "";
                String columnName = "";
                // With 4 parts the first is skipped and the rest are library, table and column;
                // with 5 parts the first two are skipped.
                if(arr.length == 4) {
                	// eg : library.SASHELP~table.CARS~columnName.Model
                	libraryName = arr[1];
                	tableName = arr[2];
                	columnName= arr[3];
                }

                else if(arr.length == 5) {
                	// eg : session.62P15~library.SASHELP~table.CARS~columnName.Make~ 
                	libraryName = arr[2];
                	tableName = arr[3];
                	columnName= arr[4];
                }
                // String.split drops trailing empty strings, so a "~" ending the column name is
                // lost by the split. It is restored here from the raw id. A 5-part id ends with a
                // separator of its own, so there the name's "~" shows as "~~".
                if(columnId.endsWith(arr.length == 5 ? "~~" : "~")) { 
                	// eg : session.62P15~library.SASHELP~table.CARS~columnName.Wheelbase~~
                	columnName = columnName + "~";
                }
                
                // The server name is passed as empty and view column counts as false whatever the
                // request held; serverName only affects which workspace was chosen above.
                tableMetadata = _tablesService.getTableMetadata(session, libraryName, tableName, sasSingleWs, "",password, returnExtendedAttributes, Boolean.FALSE);
                Column[] columns = tableMetadata.getColumns();

                // The scan does not stop at a match, so with duplicate names the last one wins; if
                // nothing matches, columnProperty stays null and the calls below throw into the
                // 404 path.
                for(int i = 0; i < columns.length; i++ ){
                    if(columns[i].getName().equals(columnName)){
                        columnProperty = columns[i];
                    }
                }

                // The shared attribute list is filtered in place. Only entries that start with the
                // column name are kept; an entry that starts with a longer column name, such as
                // "MakeCode" for "Make", belongs to that column.
                ArrayList<String> arrList = tableMetadata.getExtendedColumnAttr();
                // Extended attributes are absent when they were not asked for, so a null list is
                // passed through unfiltered, as in postColumnsMeta.
                if(arrList != null)
                {
                Iterator<String> it = arrList.iterator();

                while(it.hasNext()){
                    if(!belongsToColumn(it.next(), columnName, columns)){
                        it.remove();
                    }
                }
                }
                
                // The list attached here is the table metadata's own list after filtering, paired
                // with the table-level extended attribute info.
                columnProperty.setExtendedColumnAttr(arrList);
                columnProperty.setExtendedAttrInfo( tableMetadata.getExtendedAttrInfo());

                return columnProperty;
			}
			finally
			{
			    
			}
			 
        }
        catch(Exception ex){
            response.setHeader("Exception", SASUtils.encodeException(ex));
			response.setHeader("ExceptionClassName", ex.getClass().getName());
			response.setStatus(HttpServletResponse.SC_NOT_FOUND);
        }
        // Reached only after an exception, so a failed lookup returns null with the 404 and both
        // headers set.
        return null;
    }

	/**
	 * Performs the same column lookup as getColumnsMeta, but reads serverName and dataSetKey from
	 * a form-style body. Unlike getColumnsMeta, it does not restore a trailing "~" from the raw
	 * id; it turns "%7E%" in the column name into "~" instead.
	 */
	@Override
	public Object postColumnsMeta(@PathVariable("session") String uuid,
			@PathVariable("columnId") String columnId, @RequestBody String requestBody, String returnExtendedAttributes, HttpServletRequest nativeRequest,HttpServletResponse response) {

        Table tableMetadata = null;
        Column columnProperty = null;

        try
        {
            RestSession session = SessionManager.getSessionManager().getSession(uuid.trim());
            
            String serverName = "";
			SecureString password = null;
			
			// Parsed as in postTablesMeta, except that clearCache is not read here, so no cached
			// rows are ever removed by this method.
			String[] allParams = requestBody.split("&");
			// parse the request body parameters
			for (int ap = 0; ap < allParams.length; ap++)
			{
				if (allParams[ap].split("=")[0].equals("isMultipleWorkspace")
						&& allParams[ap].split("=").length > 1)
				{
					String isMultipleWorkspace = allParams[ap].split("=")[1];
				}
				else if (allParams[ap].split("=")[0].equals("serverName")
						&& allParams[ap].split("=").length > 1)
				{
					serverName = allParams[ap].split("=")[1];
				}
				else if (allParams[ap].split("=")[0].equals("dataSetKey")
						&& allParams[ap].split("=").length > 1)
				{
				    password = SecureString.createFromString(SasPasswordString.decode(URLDecoder.decode(allParams[ap].split("=")[1], "UTF-8")));
				}
			}
			
			IWorkspace sasSingleWs = null;
			
			try
			{
			    if (null != serverName && !serverName.equals(""))
                {
                    try
                    {
                        sasSingleWs = session.connectReservedEx(serverName);
                    }
                    finally
                    {
                    }
                }
                else
                {
                    try
                    {
                        sasSingleWs = session.connectReservedEx();
                    }
                    finally
                    {
                    }
                }
			    
            	String[] arr = columnId.split("~");

            	List<String> list = new ArrayList<String>();
                boolean addNow = false;

                for (String s : arr) {
                    if(s != null && s.length() > 0){
                    	if(addNow) {
                    		s = "~" + s;
                    		addNow = false;
                    	}
                        list.add(s);
                    }
                    else {
                        addNow = true;
                    }
                }

                arr = list.toArray(new String[list.size()]);
                String libraryName = "";
                String tableName = "";
                String columnName = "";
                if(arr.length == 4) {
                	// eg : library.SASHELP~table.CARS~columnName.Model
                	libraryName = arr[1];
                	tableName = arr[2];
                	columnName= arr[3];
                }

                else if(arr.length == 5) {
                	// eg : session.62P15~library.SASHELP~table.CARS~columnName.Make~ 
                	libraryName = arr[2];
                	tableName = arr[3];
                	columnName= arr[4];
                }
                
                // Replaces each "%7E%" sequence, e.g. "A%7E%B" becomes "A~B"; a "%7E" without the
                // trailing "%" is left unchanged.
                columnName = columnName.replace("%7E%", "~");
                tableMetadata = _tablesService.getTableMetadata(session, libraryName, tableName, sasSingleWs, "",password,returnExtendedAttributes, Boolean.FALSE);
                Column[] columns = tableMetadata.getColumns();

                for(int i = 0; i < columns.length; i++ ){
                    if(columns[i].getName().equals(columnName)){
                        columnProperty = columns[i];
                    }
                }

                ArrayList<String> arrList = tableMetadata.getExtendedColumnAttr();
                // A null list means extended attributes were not returned, and it is attached to
                // the column as null.
                if(arrList != null)
                {
                	Iterator<String> it = arrList.iterator();
	                while(it.hasNext()){
	                    if(!belongsToColumn(it.next(), columnName, columns)){
	                        it.remove();
	                    }
	                }
                }

                columnProperty.setExtendedColumnAttr(arrList);
                columnProperty.setExtendedAttrInfo( tableMetadata.getExtendedAttrInfo());

                return columnProperty;
			}
			finally
			{
			    
			}
			 
        }
        catch(Exception ex){
            response.setHeader("Exception", SASUtils.encodeException(ex));
			response.setHeader("ExceptionClassName", ex.getClass().getName());
			response.setStatus(HttpServletResponse.SC_NOT_FOUND);
        }
        return null;
    }
	
	
	
	/**
	 * Returns the same TablesService instance that setTablesService stored.
	 */
	public TablesService getLibnameService() {
		return _tablesService;
	}

	public void setTablesService(TablesService tablesService) {
		this._tablesService = tablesService;
	}

	/**
	 * An entry belongs to a column when it starts with that column's name and does not start with
	 * any longer column name. For column "Make" with columns "Make" and "Model", the entry
	 * "Make_fmt" is kept. The entry "Model_fmt" fails the first prefix test and is dropped.
	 */
	private static boolean belongsToColumn(String entry, String columnName, Column[] columns) {
		if (!entry.startsWith(columnName)) {
			return false;
		}
		for (Column c : columns) {
			String n = c.getName();
			// Only names longer than the requested one can claim an entry, so the requested column
			// never excludes itself.
			if (n.length() > columnName.length() && entry.startsWith(n)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Returns the service's row count. A result of -1 means either a blank table name or a
	 * failure, and only the Exception header and 404 status set on failure tell the two apart.
	 */
	@Override
	public int getTableRows(@PathVariable("session") String uuid,
			@PathVariable("libname") String libname, @PathVariable("table") String tableName, 
			@RequestBody String requestBody, HttpServletRequest nativeRequest, HttpServletResponse response) {
		try {
			RestSession session = SessionManager.getSessionManager().getSession(uuid.trim());
			IWorkspace sasSingleWs = null;
			String serverName = "";
			SecureString password = null;
			// Only serverName and dataSetKey are read from the body; other keys, including
			// clearCache, are ignored.
			String[] allParams = requestBody.split("&");
			for (int ap = 0; ap < allParams.length; ap++) {
				if (allParams[ap].split("=")[0].equals("serverName") && allParams[ap].split("=").length > 1) {
					serverName = allParams[ap].split("=")[1];
				} 
				else if (allParams[ap].split("=")[0].equals("dataSetKey") && allParams[ap].split("=").length > 1) {
				    password = SecureString.createFromString(SasPasswordString.decode(URLDecoder.decode(allParams[ap].split("=")[1], "UTF-8")));
				}
			}
			
			try {
			    
                // Decoded twice as in getTablesMeta, after the body is parsed and before the
                // workspace is connected, so a decode failure never opens a workspace.
                tableName = URLDecoder.decode(tableName, "UTF-8"); 
                tableName = URLDecoder.decode(tableName, "UTF-8");
            }catch (Exception e) {
                throw new RuntimeException("ID string decode failed:" + e.getMessage()); 
            }
			
			// The same server selection as the metadata methods: a non-empty serverName picks that
			// server, otherwise the session default is used.
			if (null != serverName && !serverName.equals("")) {
			    sasSingleWs = session.connectReservedEx(serverName);
			} else {
			    sasSingleWs = session.connectReservedEx();
			}
			if (tableName != null && tableName.trim().length() > 0) {
				return _tablesService.getTableRows(session,  libname, tableName, sasSingleWs, serverName, password);
			} else {
				return -1;
			}
		} catch (Exception e)
		{
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setHeader("ExceptionClassName", e.getClass().getName());
			response.setStatus(HttpServletResponse.SC_NOT_FOUND);
			return -1;
		}
	}
}
