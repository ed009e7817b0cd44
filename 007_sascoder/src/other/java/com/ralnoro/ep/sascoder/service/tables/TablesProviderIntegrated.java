/*
 * Answers table, column and row-count metadata requests for a SAS session. Each method looks up
 * the RestSession by its trimmed id, reserves a workspace on the named server or on the default
 * one, and hands the names to _tablesService, which must be set through setTablesService before
 * any request. getTablesMeta and getColumnsMeta take serverName from request parameters and reject
 * ids and names holding control characters, while the post methods and getTableRows read their
 * options from a form-encoded body. Any exception becomes an Exception header, status 404 and a
 * null or -1 result; most methods also add an ExceptionClassName header.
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TablesProviderIntegrated implements TablesProvider {
    Logger logger = LogManager.getLogger(getClass());
    /**
     * Stays null until setTablesService is called; every request method uses it, so an unset
     * service makes each request fail with 404.
     */
    TablesService _tablesService;
    public final static String LOG_PART = "log";
    public final static String OUTPUT_URI_PART = "output";
    public final static String MEDIATYPE_JSON = "application/json";
    public final static String MEDIATYPE_URL_ENCODED = "application/x-www-form-urlencoded";
    /**
     * \PC matches one character outside the Unicode "Other" category (control, format,
     * private-use, unassigned, surrogate), and the anchors require every character to match;
     * "lib\n" fails, and the empty string passes.
     */
    private static final Pattern noCtrlCharsPattern = Pattern.compile("^(\\PC)*$");
    

    @Override
    public HashMap<String,Object> getTables(String sessionId, HttpServletRequest nativeRequest, HttpServletResponse response) {
        try {
            // A null session id throws at trim, and the catch below turns that into a 404 like any
            // other failure.
            RestSession s = SessionManager.getSessionManager().getSession(sessionId.trim());
            HashMap<String, Object> tables = null ;            
            tables = _tablesService.getTables(null, s.connectReservedEx());
            return tables; 
        } catch(Exception e) {
        	// Every failure, whatever its cause, is reported as 404 with the encoded exception in
        	// a header.
        	response.setHeader("Exception", SASUtils.encodeException(e));
            response.setStatus(404);
            return null ;
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<Table> getTablesLib(String sessionId, String libname, HttpServletRequest nativeRequest, HttpServletResponse response) {
        try {
            RestSession s = SessionManager.getSessionManager().getSession(sessionId.trim());
            List<Table> tbls = new ArrayList<Table>();
            IWorkspace sasSingleWs = s.connectReservedEx();
            // The Libref supplies the read-only, Hadoop, DBMS and engine flags passed on below; a
            // null result would throw at lib.isReadOnly() and end as 404.
            Libref lib = LibrariesUtilities.getLibnameWithConcats(sasSingleWs, libname);
            HashMap<String,Object> tables = _tablesService.getTables(libname, sasSingleWs);
            // The service returns a map keyed by library name, so the table list is read back
            // under the same libname key; the cast is unchecked, hence the suppression on the
            // method.
            List<String> t = (List<String>)tables.get(libname);
            tbls = _tablesService.getTableMetadata(libname, t, sasSingleWs, lib.isReadOnly(), lib.getIsHadoop(), lib.getIsDBMS(), lib.getEngine());
            return tbls;
        } catch(Exception e) {
        	response.setHeader("Exception", SASUtils.encodeException(e));
            response.setStatus(404);
            return null ;
        }
    }

    @Override
    public Table getTablesMeta(final String sessionId, final String libname, String tableName, final String returnExtendedAttributes, final String getViewColumnCountString, final HttpServletRequest nativeRequest, final HttpServletResponse response) {
    	try { 
    		// parseBoolean yields true only for "true" in any case; null or any other text gives
    		// false.
    		Boolean getViewColumnCount =  Boolean.parseBoolean(getViewColumnCountString);
			// The raw id is checked before trimming, so a null id throws here and ends as 404.
			Matcher m = noCtrlCharsPattern.matcher(sessionId);
			if (m.matches() == false) {
            	throw new Exception("Invalid session id");
			}
            RestSession s = SessionManager.getSessionManager().getSession(sessionId.trim());
            IWorkspace sasSingleWs = null;
            try {
	            // Decoding turns "+" into a space, and a malformed escape such as "%zz" throws
	            // IllegalArgumentException, which the catch rewraps into a RuntimeException.
	            tableName = URLDecoder.decode(tableName , "UTF-8");
			} catch (Exception e) {
				throw new RuntimeException("ID string decode failed:" + e.getMessage());
			}

            final String serverName = nativeRequest.getParameter("serverName");
			// No password is ever set in this method, so the service always gets null for this
			// argument.
			SecureString password = null;
			// serverName is only checked when present; null or empty falls through to the default
			// workspace below.
			if (serverName != null) {
				m = noCtrlCharsPattern.matcher(serverName);
				if (m.matches() == false) {
	            	throw new Exception("Invalid server name");
				}
			}
            if(null != serverName && !serverName.equals("")) {
                sasSingleWs = s.connectReservedEx(serverName);
            } else {
                sasSingleWs = s.connectReservedEx();
            }
            // The workspace is already reserved when a blank table name returns null here, and
            // this path sets no error header or status.
            if (tableName == null || tableName.trim().length() <= 0)
            {
                return null;
            }

			m = noCtrlCharsPattern.matcher(tableName);
			if (m.matches() == false) {
            	throw new Exception("Invalid table name");
			}			
			// A null libname throws here and is reported as 404.
			m = noCtrlCharsPattern.matcher(libname);
			if (m.matches() == false) {
            	throw new Exception("Invalid library name");
			}

            return _tablesService.getTableMetadata(s, libname, tableName, sasSingleWs,
                    serverName, password, returnExtendedAttributes, getViewColumnCount);
        } catch(Exception e) {
            response.setHeader("Exception",  SASUtils.encodeException(e));
            response.setHeader("ExceptionClassName", e.getClass().getName());
            response.setStatus(404);
            return null ;
        }
    }
    
    @Override
    public Table postTablesMeta(final String sessionId, final String libname, String tableName, final String requestBody, final String returnExtendedAttributes, final String getViewColumnCountString, final HttpServletRequest nativeRequest, final HttpServletResponse response) {
        try {
            Boolean getViewColumnCount =  Boolean.parseBoolean(getViewColumnCountString);
            RestSession s = SessionManager.getSessionManager().getSession(sessionId.trim());
            IWorkspace sasSingleWs = null;
            String serverName = "";
            String isMultipleWorkspace ="";
            String clearCache="false";
            // The body is split on "&" and each part on "=", so only the text between the first
            // and second "=" is kept: "serverName=a=b" yields "a". Keys must match exactly, a
            // later duplicate overwrites an earlier one, and values are not URL-decoded.
            String[] allParams = requestBody.split("&");
            for (int ap = 0; ap < allParams.length; ap++) {
            	if (allParams[ap].split("=")[0].equals("isMultipleWorkspace") && allParams[ap].split("=").length > 1) {
            		isMultipleWorkspace=allParams[ap].split("=")[1];
            	} else if (allParams[ap].split("=")[0].equals("serverName") && allParams[ap].split("=").length > 1) {
            		serverName=allParams[ap].split("=")[1];
            	} else if (allParams[ap].split("=")[0].equals("clearCache") && allParams[ap].split("=").length > 1) {
            		clearCache=allParams[ap].split("=")[1];
            	}
			}			
        	try {
        		tableName = URLDecoder.decode( tableName , "UTF-8");
			} catch (Exception e) {
				throw new RuntimeException("ID string decode failed:" + e.getMessage());
			}
            if(null != serverName && !serverName.equals("")) {
                sasSingleWs = s.connectReservedEx(serverName);
            } else {
                sasSingleWs = s.connectReservedEx();
            }
            if (tableName == null || tableName.trim().length() <= 0)
            {
                return null;
            }
            // Only the exact string "true" clears the cache; the key is libname, a dot and the
            // decoded table name, removed before the metadata is fetched.
            if (clearCache.equals("true")) {
                s.removeCachedTableRows(libname + "." + tableName);
            }	
            
            return _tablesService.getTableMetadata(s, libname, tableName, sasSingleWs,
                    serverName, null, returnExtendedAttributes, getViewColumnCount);
        } catch(Exception e) {
            response.setHeader("Exception", SASUtils.encodeException(e));
            response.setHeader("ExceptionClassName", e.getClass().getName());
            response.setStatus(404);
            return null ;
        }
    }
    
	@Override
	public Object getColumnsMeta(final String sessionId, final String columnId, final String returnExtendedAttributes, final HttpServletRequest nativeRequest, final HttpServletResponse response) {
    	Table tableMetadata = null;
    	Column columnProperty = null;

    	try {
			String libraryName = "";
			String tableName = "";
			String columnName = "";

			Matcher m = noCtrlCharsPattern.matcher(sessionId);
			if (m.matches() == false) {
            	throw new Exception("Invalid session id");
			}
            RestSession s = SessionManager.getSessionManager().getSession(sessionId.trim());
            final String serverName = nativeRequest.getParameter("serverName");
			if (serverName != null) {
				m = noCtrlCharsPattern.matcher(serverName);
				if (m.matches() == false) {
	            	throw new Exception("Invalid server name");
				}
			}
            
			SecureString password = null;
            IWorkspace sasSingleWs = null;
            if(null != serverName && !serverName.equals("")) {
                sasSingleWs = s.connectReservedEx(serverName);
            } else {
                sasSingleWs = s.connectReservedEx();
            }
            
            // String.split drops trailing empty parts, so "libraries~L~T~A~" gives four parts, and
            // an inner "~~" leaves an empty part that the loop below folds into the next one:
            // "a~~b" becomes "a" and "~b".
            String[] arr = columnId.split("~");
            List<String> list = new ArrayList<String>();
            boolean addNow = false;

            // An empty part means the next part started with "~"
            for (String s1:arr) {
            	if (s1 != null && s1.length()>0) {
            		if (addNow) {
            			s1 = "~" + s1;
            			addNow = false;
            		}
            		list.add(s1);
            	} else {
            		addNow = true;
            	}
            }
            
            arr = list.toArray(new String[list.size()]);

            // Four parts give library, table and column after the first part; five parts skip the
            // first two. Any other count leaves all three names empty.
            if (arr.length==4){
            	libraryName = arr[1];
                tableName = arr[2];
                columnName = arr[3];
            } else if (arr.length==5){
            	libraryName = arr[2];
                tableName = arr[3];
                columnName = arr[4];
            }
            
            // This restores the trailing "~" that split removed: "libraries~L~T~A~" has four parts
            // and ends with "~", so the column name becomes "A~".
            if (columnId.endsWith(arr.length == 5 ? "~~" : "~")){
            	columnName = columnName + "~";
            }

			m = noCtrlCharsPattern.matcher(libraryName);
			if (m.matches() == false) {
            	throw new Exception("Invalid library name");
			}			
			m = noCtrlCharsPattern.matcher(tableName);
			if (m.matches() == false) {
            	throw new Exception("Invalid table name");
			}			
        	
        	tableMetadata = _tablesService.getTableMetadata(s, libraryName, tableName, sasSingleWs, "", password, returnExtendedAttributes, false);
        	Column[] columns = tableMetadata.getColumns();
        	
        	// The name match is case-sensitive and the last match wins; if no column matches,
        	// columnProperty stays null and the setter below throws, giving 404.
        	for (int i = 0; i < columns.length; i++) {
	            if (columns[i].getName().equals(columnName)) {
	            	columnProperty = columns[i];
	            }
            }
        	
        	// A null attribute list would throw in iterator() and be reported as 404.
        	ArrayList<String> arrList = tableMetadata.getExtendedColumnAttr();
        	
        	// Keeps only the extended attributes whose entries start with the column name. An entry
        	// that also starts with a longer column name, such as "AB" for "A", belongs to that column.
        	Iterator<String> it = arrList.iterator();
        	// Removal goes through the iterator so that the list can shrink while it is walked
        	// without a ConcurrentModificationException.
        	while (it.hasNext()) {
        		if (!belongsToColumn(it.next(), columnName, columns)) {
        			it.remove();
        		}
        	}
        	
        	columnProperty.setExtendedColumnAttr(arrList);
        	// The table-level extended attribute info is attached unchanged to the single column
        	// returned.
        	columnProperty.setExtendedAttrInfo(tableMetadata.getExtendedAttrInfo());
            
        	return columnProperty;
        	
        } catch(Exception e) {
            response.setHeader("Exception", SASUtils.encodeException(e));
            response.setHeader("ExceptionClassName", e.getClass().getName());
            response.setStatus(404);
            return null ;
        }
	}	

    @Override
    public Object postColumnsMeta(final String sessionId, final String columnId, final String requestBody, final String returnExtendedAttributes, final HttpServletRequest nativeRequest, final HttpServletResponse response) {
    	Table tableMetadata = null;
    	Column columnProperty = null;
    	
    	try {
			RestSession s = SessionManager.getSessionManager().getSession(sessionId.trim());
            String isMultipleWorkspace ="";
            String serverName = "";
            String tableName = "";
            String columnName = "";
            String libraryName ="";
            
            // Same body parsing as postTablesMeta: exact keys, the value between the first and
            // second "=", later duplicates overwrite, no decoding here.
            String[] allParams = requestBody.split("&");
            
            for (int ap = 0; ap < allParams.length; ap++) {
            	if (allParams[ap].split("=")[0].equals("isMultipleWorkspace") && allParams[ap].split("=").length > 1) {
            		isMultipleWorkspace=allParams[ap].split("=")[1];
            	} else if (allParams[ap].split("=")[0].equals("serverName") && allParams[ap].split("=").length > 1) {
            		serverName=allParams[ap].split("=")[1];
            	} else if (allParams[ap].split("=")[0].equals("tableName") && allParams[ap].split("=").length > 1) {
            		tableName=allParams[ap].split("=")[1];
            	} else if (allParams[ap].split("=")[0].equals("columnName") && allParams[ap].split("=").length > 1) {
            		columnName=allParams[ap].split("=")[1];
            	}
			}			
            
            // The offset 10 is the length of "libraries~"; for "x~libraries~SASHELP~CLASS~Age" the
            // rest is "SASHELP~CLASS~Age", cut at its first "~" to "SASHELP". With no "~" after
            // the name, substring(0, -1) throws and the request ends as 404.
            int libraryStart = columnId.indexOf("libraries~");
            libraryName = columnId.substring(libraryStart + 10);
            int libraryEnd = libraryName.indexOf("~");
            libraryName = libraryName.substring(0, libraryEnd);
            if (null == tableName) {
            	tableName="";
            }
            
			if (!tableName.equals("")) {
				// Protecting "+" keeps it from decoding to a space: "A+B" becomes "A%2BB" and
				// decodes back to "A+B". The trailing replace then turns any "%2B" left after
				// decoding into "+".
				tableName = URLDecoder.decode(tableName.replace("+","%2B"), "UTF-8").replace("%2B", "+");
			}
			
			IWorkspace sasSingleWs = null;
            
			if(null != serverName && !serverName.equals("")) {
                sasSingleWs = s.connectReservedEx(serverName);
            } else {
                sasSingleWs = s.connectReservedEx();
            }
			
			// Each "%7E%" (with its trailing percent sign) becomes "~" before the normal decode,
			// in which "+" does become a space.
			columnName = columnName.replace("%7E%", "~");
			columnName = URLDecoder.decode(columnName, "UTF-8");
			
			tableMetadata = _tablesService.getTableMetadata(s, libraryName, tableName, sasSingleWs, "", null, returnExtendedAttributes, false);
        	Column[] columns = tableMetadata.getColumns();
        	
        	for (int i = 0; i < columns.length; i++) {
	            if (columns[i].getName().equals(columnName)) {
	            	columnProperty = columns[i];
	            }
            }
        	
        	ArrayList<String> arrList = tableMetadata.getExtendedColumnAttr();
        	
        	// Unlike getColumnsMeta, a null attribute list is passed on unfiltered here.
        	if (arrList != null) {
        		Iterator<String> it = arrList.iterator();
        		while (it.hasNext()) {
        			if (!belongsToColumn(it.next(), columnName, columns)) {
        				it.remove();
        			}
        		}
        	}
        	
        	columnProperty.setExtendedColumnAttr(arrList);
        	columnProperty.setExtendedAttrInfo(tableMetadata.getExtendedAttrInfo());
            
        	return columnProperty;
        	
        } catch(Exception e) {
            response.setHeader("Exception", SASUtils.encodeException(e));
            response.setHeader("ExceptionClassName", e.getClass().getName());
            response.setStatus(404);
            return null ;
        }
	}		
    
    public TablesService getLibnameService() {
        return _tablesService;
    }

    public void setTablesService(final TablesService tablesService) {
        _tablesService = tablesService;
    }

    /**
     * An entry belongs to the column only when it starts with that name and with no longer column
     * name; any longer name that prefixes the entry must itself start with columnName. With an
     * empty columnName, every entry not claimed by a non-empty column name is kept.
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
    
    @Override
    public int getTableRows(final String sessionId, final String libname, String tableName, final String requestBody, final HttpServletRequest nativeRequest, final HttpServletResponse response) {
    	try {
            RestSession s = SessionManager.getSessionManager().getSession(sessionId.trim());
            IWorkspace sasSingleWs = null;
            String serverName = "";
			SecureString password = null;
			
            // Reads serverName and dataSetKey from the form body, with the same exact-key,
            // first-value-segment rule as the other post methods.
            String[] allParams = requestBody.split("&");
            for (int ap = 0; ap < allParams.length; ap++) {
            	if (allParams[ap].split("=")[0].equals("serverName") && allParams[ap].split("=").length > 1) {
            		serverName=allParams[ap].split("=")[1];
            	} else if (allParams[ap].split("=")[0].equals("dataSetKey") && allParams[ap].split("=").length > 1) {
            		password = SecureString.createFromString(allParams[ap].split("=")[1]);
            	}
			}			
			
            try {
            	// The table name is decoded twice
	            tableName = URLDecoder.decode(tableName , "UTF-8");
	            // For example "A%2520B" becomes "A%20B" on the first pass and "A B" on this one.
	            tableName = URLDecoder.decode(tableName , "UTF-8");
	        } catch (Exception e) {
	        	throw new RuntimeException("ID string decode failed:" + e.getMessage());
	        }        
            
            // A non-empty key is URL-decoded, passed through SasPasswordString.decode and wrapped
            // again; an empty key is passed on as it is.
            if (password != null && password.length() > 0) {
                password = SecureString.createFromString(SasPasswordString.decode(URLDecoder.decode(password.unsealAsString() , "UTF-8")));
            }
            if (null != serverName && !serverName.equals("")) {
                sasSingleWs = s.connectReservedEx(serverName);
            } else {
                sasSingleWs = s.connectReservedEx();
            }

            // -1 also signals failure in the catch below, so only the headers and the 404 status
            // tell a blank table name from an error.
            if (tableName == null || tableName.trim().length() <= 0) {
                return -1;
            }
            
            return  _tablesService.getTableRows(s, libname, tableName, sasSingleWs,
                    serverName, password);
        } catch(Exception e) {
            response.setHeader("Exception", SASUtils.encodeException(e));
            response.setHeader("ExceptionClassName", e.getClass().getName());
            response.setStatus(404);
            return -1;
        }
    }
}
