/*
 * Serves the REST calls for a library tree over SAS workspace sessions: reading one tree level or
 * the list of libraries, creating a library, deleting a library or table, and adding, replacing or
 * clearing extended attributes on a table or column. The read and create calls delegate to the
 * injected LibrariesTreeService after looking up the session in SessionManager. The attribute
 * calls open their own MVAConnection on the session's reserved workspace and unwrap an annotated
 * result set. Every public call reports failure by putting an encoded exception in an "Exception"
 * response header and setting status 404, and does not throw.
 */
package com.ralnoro.ep.sascoder.service.librariesTree;

import com.ralnoro.ep.sascoder.rest.representations.LibraryTreeObject;
import com.ralnoro.ep.sascoder.rest.representations.RestSession;
import com.ralnoro.ep.sascoder.service.LibrariesTreeService;
import com.ralnoro.ep.sascoder.session.SessionManager;
import com.ralnoro.ep.sascoder.utilities.LibrariesUtilities;
import com.ralnoro.ep.sascoder.utilities.NLSUtils;
import com.ralnoro.ep.sascoder.utilities.SASUtils;
import com.ralnoro.ep.sascoder.utilities.SecureString;
import com.ralnoro.iom.SAS.IWorkspace;
import com.ralnoro.iom.SAS.LNameNoAssign;
import com.ralnoro.rio.MVAAnnotatedResultSet;
import com.ralnoro.rio.MVAConnection;
import com.ralnoro.util.SasPasswordString;

import java.net.URLDecoder;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class LibrariesTreeProviderIntegrated implements LibrariesTreeProvider{
	private static Logger _logger = Logger.getLogger(LibrariesTreeProvider.class);

	/**
	 * Set through setLibrariesTreeService and used by getJson, postJson, getJsonList, updateJson
	 * and deleteLib. It must be set before these run; if it is null they fail inside their try
	 * blocks and answer 404.
	 */
	LibrariesTreeService librariesTreeService;
	
    public static final String MEDIATYPE_JSON = "application/json";
	
    /*
    Returns a LibraryTreeObject for the level of the library tree referenced by id.
    The optional "dataSetKey" header or parameter carries an encoded data set password.
	*/
	@Override
	public LibraryTreeObject getJson(String sessionId, String id, final HttpServletResponse response, final HttpServletRequest nativeRequest)  throws Exception
	{	
		try {
			response.setHeader("Cache-control", "no-cache");
			response.setHeader("Cache-control", "no-store");
	        response.setHeader("Pragma", "no-cache");
	        response.setHeader("Expires", "0");
	        
			// The returned session is not used here. The call stays inside the try, so any
			// exception it raises becomes the 404 response below.
			SessionManager.getSessionManager().getSession(sessionId);

			// Missing headers default to the string "false", because the service takes these flags
			// as strings and not as booleans.
			String isMultipleWorkspace = nativeRequest.getHeader("isMultipleWorkspace");
			if (null == isMultipleWorkspace){
				isMultipleWorkspace =  "false";
			}
			
			SecureString securePassword = null;
			// The dataSetKey header wins over the request parameter. For example, if only a
			// dataSetKey parameter is sent, the second check picks it up, and if both are sent the
			// parameter is ignored.
			if( null != nativeRequest.getHeader("dataSetKey")){
				securePassword = new SecureString(nativeRequest.getHeader("dataSetKey").toCharArray());
			}
			
			if (null == securePassword && null != nativeRequest.getParameter("dataSetKey")){
				securePassword = new SecureString(nativeRequest.getParameter("dataSetKey").toCharArray());
			}
			
			if (null != securePassword){
				// The raw key is first URL-decoded as UTF-8 and then passed through
				// SasPasswordString.decode. The plain password is wrapped in a new SecureString
				// before it reaches the service.
				securePassword = new SecureString ( SasPasswordString.decode(URLDecoder.decode(securePassword.unsealAsString(), "UTF-8")).toCharArray());
			}
			
			String sortColumns = nativeRequest.getHeader("sortColumns");
			if (null == sortColumns){
				sortColumns =  "false";
			}
			// securePassword stays null when neither the header nor the parameter is present.
			LibraryTreeObject createdObject = librariesTreeService.getObjectFromPath(sessionId, id, isMultipleWorkspace, sortColumns, securePassword);
			
			return createdObject;
		} catch (Exception e) {
			
			// The error is reported through headers and not through the body: the encoded
			// exception, its class name, and status 404. The null return gives an empty body.
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setHeader("ExceptionClassName", e.getClass().getName());
			response.setStatus(HttpServletResponse.SC_NOT_FOUND);

			return null;
		}
	}
	
	/**
	 * Same lookup as getJson, except that the password comes from the form-encoded request body
	 * and not from a header or parameter.
	 */
	@Override
	public LibraryTreeObject postJson(String sessionId, String id,  String requestBody, final HttpServletResponse response, final HttpServletRequest nativeRequest)  throws Exception
	{	
		try {
			response.setHeader("Cache-control", "no-cache");
			response.setHeader("Cache-control", "no-store");
	        response.setHeader("Pragma", "no-cache");
	        response.setHeader("Expires", "0");
	        
			SessionManager.getSessionManager().getSession(sessionId);

			String isMultipleWorkspace = nativeRequest.getHeader("isMultipleWorkspace");
			if (null == isMultipleWorkspace){
				isMultipleWorkspace =  "false";
			}

			SecureString password = null;
			String[] allParams = requestBody.split("&");
			// Only the first &-separated pair of the body is checked. For example,
			// "dataSetKey=abc&x=1" gives "abc", but "x=1&dataSetKey=abc" gives no password. The
			// value is used as sent, without the URL and SasPasswordString decoding that getJson
			// applies.
			if(allParams[0].split("=").length > 1 && allParams[0].split("=")[0].equals("dataSetKey")){
				password = SecureString.createFromString(allParams[0].split("=")[1]); 
			}
			
			String sortColumns = nativeRequest.getHeader("sortColumns");
			if (null == sortColumns){
				sortColumns =  "false";
			}
			LibraryTreeObject createdObject = librariesTreeService.getObjectFromPath(sessionId, id, isMultipleWorkspace, sortColumns, password);
			
			return createdObject;
		} catch (Exception e) {
			
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setHeader("ExceptionClassName", e.getClass().getName());
			response.setStatus(HttpServletResponse.SC_NOT_FOUND);

			return null;
		}
	}
	
	/**
	 * Returns the service's list of libraries for the session. On failure it sets only the
	 * Exception header and status 404, without ExceptionClassName.
	 */
	@Override
	public List<LibraryTreeObject> getJsonList(String sessionId, final HttpServletResponse response, final HttpServletRequest nativeRequest)  throws Exception
	{	
		try {
			response.setHeader("Cache-control", "no-cache");
			response.setHeader("Cache-control", "no-store");
	        response.setHeader("Pragma", "no-cache");
	        response.setHeader("Expires", "0");

			SessionManager.getSessionManager().getSession(sessionId);
			List<LibraryTreeObject> createdObjects = librariesTreeService.getLibList(sessionId);

			return createdObjects;
		} catch (Exception e) {
			
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setStatus(HttpServletResponse.SC_NOT_FOUND);

			return null;
		}

	}
	
	/*
	create the library given by id if it is not already assigned
	*/
	@Override
	public LibraryTreeObject updateJson(LibraryTreeObject newObject, String sessionId, String id , final HttpServletRequest nativeRequest, final HttpServletResponse response)  throws Exception
	{
		response.setHeader("Cache-control", "no-cache");
		response.setHeader("Cache-control", "no-store");
        response.setHeader("Pragma", "no-cache");
        response.setHeader("Expires", "0");

		
        // Declared outside the try so that the null check and createLibrary below can use the
        // workspace opened during the existence check.
        IWorkspace sasSingleWs = null;
		try {
			RestSession session = SessionManager.getSessionManager().getSession(sessionId);
			
			// The id is trimmed before the lookup, so " MYLIB " is checked as "MYLIB".
			id = id.trim();

			ResourceBundle bundle = null;
			// The bundle supplies the localized "library exists" message in the user's locale.
			bundle = NLSUtils.getResourceBundle(null, session.lookupLocale());

		    try{
				try{
					 // An empty server name means the session's default reserved workspace. Any
					 // other name connects to that server.
					 if( !newObject.getServerName().equals("")){
                			sasSingleWs = session.connectReservedEx(newObject.getServerName());
	        			} else {
        	 	 	 		sasSingleWs = session.connectReservedEx();
        				}
					// Works as an existence test. If the lookup returns normally, the library is
					// already assigned and the next line throws. If it throws LNameNoAssign, the
					// library is missing and creation goes ahead.
					LibrariesUtilities.getLibnameWithConcats(sasSingleWs, id);
					// The {0} placeholder is replaced with the id. This exception is also caught
					// by the catch(Exception) below, which logs it and rethrows it to the outer
					// handler.
					throw new Exception(bundle.getString("library.exists.txt").replace("{0}", id) );
				}
				catch(LNameNoAssign dummy)
				{
					// LNameNoAssign Needs to be ignored here: the library does not exist yet.
				}
				catch(Exception ex)
				{
					// The error is logged and then rethrown, so the outer catch still turns it
					// into the Exception header and status 404.
					_logger.error("Unable to retrieve library.",ex);
					throw ex;					
				}
			}
			catch(Throwable e){
				throw e;
			}
			
			id = SASUtils.validateSASName(id);
		    
			// Reached only when the existence check ended in LNameNoAssign. If the connect call
			// returned a null workspace, the method returns null with no error headers set.
			if (sasSingleWs == null) {
				return null;
			}
			// Creation uses the same workspace that the existence check used.
			LibraryTreeObject t = librariesTreeService.createLibrary(sasSingleWs, newObject);
			return t;
		} catch (Exception e) {
			
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setStatus(HttpServletResponse.SC_NOT_FOUND);

			return null;
		}
	}

	
	/**
	 * Removes either a library assignment or a table, chosen by request headers, and then drops
	 * the session's cached rows for it. Failures are reported only through response headers.
	 */
	@Override
	public void deleteLib(String sessionId, String id ,HttpServletRequest nativeRequest, final HttpServletResponse response)  throws Exception
	{
		try {
			response.setHeader("Cache-control", "no-cache");
			response.setHeader("Cache-control", "no-store");
	        response.setHeader("Pragma", "no-cache");
	        response.setHeader("Expires", "0");

	        RestSession session = SessionManager.getSessionManager().getSession(sessionId);
            IWorkspace sasSingleWs = null;
            
            // An absent or empty serverName header selects the default reserved workspace.
            String serverName = nativeRequest.getHeader("serverName");
		    try{
	        		if (serverName != null && !serverName.equals("") ) {
                			sasSingleWs = session.connectReservedEx(serverName);
	        		} else {
        	 	 	 		sasSingleWs = session.connectReservedEx(); 	 		
        			}
	  
			 // check if it is a library
			 		String isLibrary = nativeRequest.getHeader("isLibrary");
			 		// Only the exact header value "true" counts as a library. A missing header or
			 		// any other value takes the table branch.
			 		if( isLibrary != null && isLibrary.equals("true")){
				 		String libName = nativeRequest.getHeader("name");
				 		librariesTreeService.deassignLib(sasSingleWs, libName);
				 		// clean cache
				 		session.removeCachedTableRowsForLib(libName);
			 		} else {
			 			// otherwise it is a table
				 		String tableName = nativeRequest.getHeader("name");
				 		String libName = nativeRequest.getHeader("library");
				 		String tableType = nativeRequest.getHeader("type");
				 		SecureString password = null;
				 		
						// Unlike getJson, only a header is checked here. A key that is present but
						// empty is left undecoded and passed as an empty SecureString.
						if(nativeRequest.getHeader("dataSetKey") != null ) {
							password = SecureString.createFromString(nativeRequest.getHeader("dataSetKey"));
						}	
						
						// Non-empty keys are URL-decoded as UTF-8 and then
						// SasPasswordString-decoded, as in getJson.
						if (password != null && password.length() > 0){
							password = SecureString.createFromString ( SasPasswordString.decode(URLDecoder.decode(password.unsealAsString(), "UTF-8")) );
						}

				 		// The cache is cleared only after a successful delete, keyed as library
				 		// plus "." plus table. For example, library "work" and name "class" give
				 		// the key "work.class".
				 		librariesTreeService.deleteTable(sasSingleWs, libName, tableName, tableType, password);
				 		// clean cache
				 		session.removeCachedTableRows(libName+"."+tableName);
			 		}
        		} 
                catch(Throwable e){
                    throw e;
                }	
			
	    } catch (Exception e) {

	        response.setHeader("Exception", SASUtils.encodeException(e));
	        response.setHeader("ExceptionClassName", e.getClass().getName());
	        response.setStatus(HttpServletResponse.SC_NOT_FOUND);

		}
	}

	/**
	 * Adds an extended attribute (isModify false) or overwrites one (isModify true) at table or
	 * column level. It runs a query on the target table to get an annotated result set and then
	 * calls its annotation setters.
	 */
	@Override
	public void createExtendedAttr(String sessionId, String requestBody, boolean isModify , HttpServletRequest nativeRequest, HttpServletResponse response) throws SQLException {
		String type = "";
		String libraryName = "";
		String tableName = "";
		String columnName = "";
		String attributeName = "";
		String attributeValue = "";
		String attributeType = "";
		MVAConnection connection = null;
		java.sql.ResultSet result = null;
		Statement statement = null;
		MVAAnnotatedResultSet attrs = null;

		try {
			// Parses a form body by hand. A pair is taken only if it has a value after '='. A
			// repeated key keeps its last value. A value containing '=' keeps only the text up to
			// its next '='. For example, "attributeValue=a=b" gives "a".
			String [] allParams = requestBody.split("&");
			
			for (int ap =0; ap < allParams.length; ap++){
				if(allParams[ap].split("=")[0].equals("type") && allParams[ap].split("=").length > 1)
					type = allParams[ap].split("=")[1];
				
				else if(allParams[ap].split("=")[0].equals("libraryName") && allParams[ap].split("=").length > 1 )
					libraryName = allParams[ap].split("=")[1];

				else if(allParams[ap].split("=")[0].equals("tableName") && allParams[ap].split("=").length > 1  )
					tableName = allParams[ap].split("=")[1];
				
				else if(allParams[ap].split("=")[0].equals("columnName") && allParams[ap].split("=").length > 1  )
					columnName = allParams[ap].split("=")[1];
				
				else if(allParams[ap].split("=")[0].equals("attributeName") && allParams[ap].split("=").length > 1  )
					attributeName = allParams[ap].split("=")[1];
				
				else if(allParams[ap].split("=")[0].equals("attributeValue") && allParams[ap].split("=").length > 1  )
					attributeValue = allParams[ap].split("=")[1];	
				
				else if(allParams[ap].split("=")[0].equals("attributeType") && allParams[ap].split("=").length > 1  )
					attributeType = allParams[ap].split("=")[1];
			}
			
			// Only the column, attribute name and attribute value are URL-decoded. type,
			// libraryName, tableName and attributeType are compared and used exactly as sent.
			columnName = URLDecoder.decode(columnName, "UTF-8");
			attributeName = URLDecoder.decode(attributeName, "UTF-8");
			attributeValue = URLDecoder.decode(attributeValue, "UTF-8");
			
			RestSession session = SessionManager.getSessionManager().getSession(sessionId);
            IWorkspace sasSingleWs = null;
            
            String serverName = nativeRequest.getHeader("serverName");
	    try{
        		if (serverName != null && !serverName.equals("") ) {
                			sasSingleWs = session.connectReservedEx(serverName);
        		} else {
        	 	 		sasSingleWs = session.connectReservedEx(); 	 		
        		}
				// Each call builds a new JDBC connection on the workspace's data service with
				// empty properties. The finally block below closes it.
				final Properties jdbcProps = new Properties();
				connection = new MVAConnection(sasSingleWs.DataService(), jdbcProps);
	    		
	    		/**
				 * run a sql query to see if the attributes can be obtained. Annotated resultset is needed to set attributes
				 * 
				 */	
				statement = connection.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE , ResultSet.CONCUR_UPDATABLE);
				boolean isExtend = false;
				// Both names are checked before they are placed into the query text. Their return
				// values are not used.
				SASUtils.validMemberName(tableName, isExtend);
				SASUtils.validateSASName(libraryName);
				// Names are upper-cased and joined. For example, libraryName "sashelp" and
				// tableName "class" give "select * from SASHELP.CLASS;".
				result = statement.executeQuery("select * from " + libraryName.toUpperCase() + "." + tableName.toUpperCase()+";");
				// Annotations can only be set through the MVAAnnotatedResultSet wrapper. If the
				// result set does not wrap one, a localized "not supported" error is raised for
				// the upper-cased table name.
				if(result.isWrapperFor(MVAAnnotatedResultSet.class)){
					attrs = result.unwrap(MVAAnnotatedResultSet.class);
				}
				else{
					throw new Exception(NLSUtils.formatMessage(null, session.lookupLocale(), "ExtendedAttributeNotSupported.txt", libraryName.toUpperCase() + "." + tableName.toUpperCase()));
				}
	    		
	    		if(type.equals("table")){
	    			// In create mode the attribute is set only if it is absent. If it is present,
	    			// the localized "already present" error is thrown. In modify mode the value is
	    			// always written, whether or not it exists.
	    			if(!isModify && !attrs.hasResultSetAnnotation(attributeName)){
	    				// Any attributeType other than "char" is stored as a double. A value that
	    				// does not parse, such as "abc", throws NumberFormatException, which is
	    				// reported as 404.
	    				if(attributeType.equals("char")){
	    					attrs.setStringResultSetAnnotation(attributeName, attributeValue);
	    				}else{
	    					attrs.setDoubleResultSetAnnotation(attributeName, Double.parseDouble(attributeValue));
	    				}
	    			}
	    			else if(! isModify){
	    				throw new Exception(NLSUtils.formatMessage(null, session.lookupLocale(), "ExtendedAttributeAlreadyPresent2.txt", attributeName, libraryName.toUpperCase() + "." + tableName.toUpperCase()));
	    			}
	    			else if(attributeType.equals("char")){
	    				attrs.setStringResultSetAnnotation(attributeName, attributeValue);
	    			}else{
	    				attrs.setDoubleResultSetAnnotation(attributeName, Double.parseDouble(attributeValue));
	    			}
	    		}
	    		else{
	    			// Every type other than "table", including an empty or missing type, is
	    			// treated as a column attribute on columnName.
	    			if (!isModify && !attrs.hasColumnAnnotation(columnName, attributeName)){
	    				if(attributeType.equals("char")){
	    					attrs.setStringColumnAnnotation(columnName, attributeName, attributeValue);
	    				}else{
	    					attrs.setDoubleColumnAnnotation(columnName, attributeName, Double.parseDouble(attributeValue));
	    				}
	    			}
	    			else if(! isModify){
	    				throw new Exception(NLSUtils.formatMessage(null, session.lookupLocale(), "ExtendedAttributeAlreadyPresent1.txt", attributeName, libraryName.toUpperCase() + "." + tableName.toUpperCase(), columnName));
	    			}
	    			else if(attributeType.equals("char")){
	    				attrs.setStringColumnAnnotation(columnName, attributeName, attributeValue);
	    			}else{
	    				attrs.setDoubleColumnAnnotation(columnName, attributeName, Double.parseDouble(attributeValue));
	    			}
	    		}
	    				    		
	    		// The annotated result set is closed here only on success. The finally block still
	    		// closes the outer result, statement and connection either way.
	    		attrs.close();
        	 	 
        	}
			finally	{
				// Resources are closed in reverse order of opening. If a close throws, the outer
				// catch turns it into the error header as well.
				if (result != null)
					result.close();
				if (statement != null)
					statement.close();
				if (connection != null)
	        		connection.close();
			}
	    } catch (Exception e) {

	        // Any failure, including parse, validation, SQL or close errors, sets the Exception
	        // header and status 404 instead of propagating.
	        response.setHeader("Exception", SASUtils.encodeException(e));
	        response.setStatus(HttpServletResponse.SC_NOT_FOUND);

		}
	}

	/**
	 * Clears one extended attribute at table or column level. It uses the same body parsing,
	 * connection and annotated-result-set steps as createExtendedAttr.
	 */
	@Override
	public void deleteExtendedAttr(String sessionId, String requestBody, HttpServletRequest nativeRequest, HttpServletResponse response) throws SQLException {
		String type = "";
		String libraryName = "";
		String tableName = "";
		String columnName = "";
		String attributeName = "";
		MVAConnection connection = null;
		java.sql.ResultSet result = null;
		Statement statement = null;
		MVAAnnotatedResultSet attrs = null;
		try{
			
			String [] allParams = requestBody.split("&");
			
			for (int ap =0; ap < allParams.length; ap++){
				if(allParams[ap].split("=")[0].equals("type") && allParams[ap].split("=").length > 1)
					type = allParams[ap].split("=")[1];
				
				else if(allParams[ap].split("=")[0].equals("libraryName") && allParams[ap].split("=").length > 1 )
					libraryName = allParams[ap].split("=")[1];

				else if(allParams[ap].split("=")[0].equals("tableName") && allParams[ap].split("=").length > 1  )
					tableName = allParams[ap].split("=")[1];
				
				else if(allParams[ap].split("=")[0].equals("columnName") && allParams[ap].split("=").length > 1  )
					columnName = allParams[ap].split("=")[1];
				
				else if(allParams[ap].split("=")[0].equals("attributeName") && allParams[ap].split("=").length > 1  )
					attributeName = allParams[ap].split("=")[1];
			}
			
			// attributeValue and attributeType are not read for a clear. Only the column and
			// attribute names are URL-decoded.
			columnName = URLDecoder.decode(columnName, "UTF-8");
			attributeName = URLDecoder.decode(attributeName, "UTF-8");
			
			RestSession session = SessionManager.getSessionManager().getSession(sessionId);
            IWorkspace sasSingleWs = null;
            
            String serverName = nativeRequest.getHeader("serverName");
	    	try{
        		if (serverName != null && !serverName.equals("") ) {
                			sasSingleWs = session.connectReservedEx(serverName);
        		} else {
        	 	 		sasSingleWs = session.connectReservedEx(); 	 		
        		}
				final Properties jdbcProps = new Properties();
				connection = new MVAConnection(sasSingleWs.DataService(), jdbcProps);
		    	
		    	/**
				 * run a sql query to see if the attributes can be obtained. Annotated resultset is needed to set attributes as well
				 * 
				 */	
				statement = connection.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE , ResultSet.CONCUR_UPDATABLE);
				boolean isExtend = false;
				SASUtils.validMemberName(tableName, isExtend);
				SASUtils.validateSASName(libraryName);
				result = statement.executeQuery("select * from " + libraryName.toUpperCase() + "."  + tableName.toUpperCase()+";");
				if(result.isWrapperFor(MVAAnnotatedResultSet.class)){
					attrs = result.unwrap(MVAAnnotatedResultSet.class);
				}
				else{
					throw new Exception(NLSUtils.formatMessage(null, session.lookupLocale(), "ExtendedAttributeNotSupported.txt", libraryName.toUpperCase() + "." + tableName.toUpperCase()));
				}
				// "table" clears the result-set-level annotation. Any other type clears the
				// annotation on columnName.
				if(type.equals("table")){
					attrs.clearResultSetAnnotation(attributeName);
				}
				else{
					attrs.clearColumnAnnotation(columnName, attributeName);
				}
				attrs.close();
        	 	    
        	}
			finally	{
				if (result != null)
					result.close();
				if (statement != null)
					statement.close();
				if (connection != null)
	        		connection.close();
			}
	    } catch (Exception e) {

	        response.setHeader("Exception", SASUtils.encodeException(e));
	        response.setStatus(HttpServletResponse.SC_NOT_FOUND);

		}
	}

	/**
	 * Builds the same connection and annotated result set as deleteExtendedAttr and then clears
	 * the named attribute. It reads no new value from the body.
	 */
	@Override
	public void modifyExtendedAttr(String sessionId, String requestBody, HttpServletRequest nativeRequest, HttpServletResponse response) throws SQLException {
			String type = "";
			String libraryName = "";
			String tableName = "";
			String columnName = "";
			String attributeName = "";
			MVAConnection connection = null;
			java.sql.ResultSet result = null;
			Statement statement = null;
			MVAAnnotatedResultSet attrs = null;
			try{
				String [] allParams = requestBody.split("&");
				
				for (int ap =0; ap < allParams.length; ap++){
					if(allParams[ap].split("=")[0].equals("type") && allParams[ap].split("=").length > 1)
						type = allParams[ap].split("=")[1];
					
					else if(allParams[ap].split("=")[0].equals("libraryName") && allParams[ap].split("=").length > 1 )
						libraryName = allParams[ap].split("=")[1];

					else if(allParams[ap].split("=")[0].equals("tableName") && allParams[ap].split("=").length > 1  )
						tableName = allParams[ap].split("=")[1];
					
					else if(allParams[ap].split("=")[0].equals("columnName") && allParams[ap].split("=").length > 1  )
						columnName = allParams[ap].split("=")[1];
					
					else if(allParams[ap].split("=")[0].equals("attributeName") && allParams[ap].split("=").length > 1  )
						attributeName = allParams[ap].split("=")[1];
				}
				
				columnName = URLDecoder.decode(columnName, "UTF-8");
				attributeName = URLDecoder.decode(attributeName, "UTF-8");
				
				RestSession session = SessionManager.getSessionManager().getSession(sessionId);
	            IWorkspace sasSingleWs = null;
	            
	            String serverName = nativeRequest.getHeader("serverName");
		    
			try{
	        		if (serverName != null && !serverName.equals("") ) {
	                			sasSingleWs = session.connectReservedEx(serverName);
	        		} else {
	        	 	 		sasSingleWs = session.connectReservedEx(); 	 		
	        		}
					final Properties jdbcProps = new Properties();
					connection = new MVAConnection(sasSingleWs.DataService(), jdbcProps);
			    	
			    	/**
			    	 * run a sql query to see if the attributes can be obtained. Annotated resultset is needed to modify attributes as well
					 * 
					 */	
					statement = connection.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE , ResultSet.CONCUR_UPDATABLE);
					boolean isExtend = false;
					SASUtils.validMemberName(tableName, isExtend);
					SASUtils.validateSASName(libraryName);
					result = statement.executeQuery("select * from " + libraryName.toUpperCase() + "."  + tableName.toUpperCase()+";");
					if(result.isWrapperFor(MVAAnnotatedResultSet.class)){
						attrs = result.unwrap(MVAAnnotatedResultSet.class);
					}
					else{
						throw new Exception(NLSUtils.formatMessage(null, session.lookupLocale(), "ExtendedAttributeNotSupported.txt", libraryName.toUpperCase() + "." + tableName.toUpperCase()));
					}
					// The branch order is reversed compared with deleteExtendedAttr, but the
					// outcome is the same: "table" clears the table annotation, and anything else
					// clears the column annotation.
					if(!type.equals("table")){
						attrs.clearColumnAnnotation(columnName, attributeName);
					}
					else{
						attrs.clearResultSetAnnotation(attributeName);
					}
					attrs.close();
	        	    
	        	}
				finally	{
					if (result != null)
						result.close();
					if (statement != null)
						statement.close();
					if (connection != null)
		        		connection.close();
				}
		    } catch (Exception e) {

		        response.setHeader("Exception", SASUtils.encodeException(e));
		        response.setStatus(HttpServletResponse.SC_NOT_FOUND);

			}
		}

	public LibrariesTreeService getLibrariesTreeService() {
		return librariesTreeService;
	}

	/**
	 * Called while the object is wired up. Every service-backed call depends on this being set
	 * first.
	 */
	public void setLibrariesTreeService(LibrariesTreeService librariesTreeService) {
		this.librariesTreeService = librariesTreeService;
	}
}
