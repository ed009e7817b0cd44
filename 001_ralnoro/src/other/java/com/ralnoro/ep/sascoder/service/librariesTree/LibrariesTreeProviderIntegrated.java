/*
 * Serves the REST calls for a library tree: each request method looks up the RestSession by id,
 * runs validateSomething on the incoming request, then either delegates to LibrariesTreeService or
 * works on a SAS workspace directly. Options come from request headers, a request parameter or a
 * form-style body split on "&" and "=". Library creation and table or library deletion work on a
 * workspace got from connectReservedEx, on the server named by the client or on the session's
 * default. The extended-attribute methods open an MVAConnection over that workspace, query the
 * whole table and unwrap the annotated result set to set or clear table-level or column-level
 * annotations. Every request method reports failure by putting the encoded exception in an
 * "Exception" response header and setting status 404 instead of throwing.
 */
package com.ralnoro.ep.sascoder.service.librariesTree;

import com.ralnoro.ep.sascoder.rest.representations.LibraryTreeObject;
import com.ralnoro.ep.sascoder.rest.representations.RestSession;
import com.ralnoro.ep.sascoder.service.LibrariesTreeService;
import com.ralnoro.ep.sascoder.session.SessionManager;
import com.ralnoro.ep.sascoder.utilities.LibrariesUtilities;
import com.ralnoro.ep.sascoder.utilities.NLSUtils;
import com.ralnoro.ep.sascoder.utilities.SASUtils;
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
	 * Backs every tree lookup, list, create and delete call. It is used without a null check, so
	 * it must be injected through setLibrariesTreeService before any request arrives.
	 */
	LibrariesTreeService librariesTreeService;
	public static final String MEDIATYPE_JSON = "application/json";
	/**
	 * Resolves one tree node for the path in id. Each option is read from a header and passed on
	 * as a string, so a missing flag becomes the literal "false" rather than null.
	 */
	@Override
	public LibraryTreeObject getJson(final String sessionId, String id,
			final HttpServletResponse response, HttpServletRequest nativeRequest)
	throws Exception {

		try
		{
			// These four headers stop browsers and proxies from reusing an earlier tree listing
			// after libraries or tables change.
			response.setHeader("Cache-control", "no-cache");
			response.setHeader("Cache-control", "no-store");
			response.setHeader("Pragma", "no-cache");
			response.setHeader("Expires", "0");

			RestSession session;
			session = SessionManager.getSessionManager().getSession(
					sessionId);
			// Runs before any header is read, so a request that fails this check never reaches the
			// service and ends in the 404 branch below.
			session.validateSomething(nativeRequest);
			String isMultipleWorkspace=nativeRequest.getHeader("isMultipleWorkspace");
			if(null==isMultipleWorkspace)
			{
				isMultipleWorkspace="false";
			}
			// The data set password may come from a header or, failing that, a request parameter;
			// if neither is present it becomes the empty string.
			String password=nativeRequest.getHeader("dataSetKey");
			if(null==password)
				password=nativeRequest.getParameter("dataSetKey");
			if(null==password)
				password="";
			// Only a non-empty key is URL-decoded and then passed through
			// SasPasswordString.decode, so an absent key reaches the service as "" rather than as
			// a decoded value.
			if (!password.equals("")) {
				password = SasPasswordString.decode(URLDecoder.decode(
						password, "UTF-8"));
			}
			String sortColumns=nativeRequest.getHeader("sortColumns");
			if(null==sortColumns)
			{
				sortColumns="false";
			}
			LibraryTreeObject createdObject;

			// The service receives the same session id, so it resolves the session itself; this
			// method only supplies the validated options.
			createdObject=librariesTreeService.getObjectFromPath(sessionId,id,isMultipleWorkspace,sortColumns,password);			
			return createdObject;

		}
		catch(Exception e){
			// The client reads the failure from these headers, since the body is null and 404 is
			// used for every kind of error, including a failed session check.
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setHeader("ExceptionClassName", e.getClass().getName());
			response.setStatus(404);
			return null;
		}
	}

	/**
	 * Same as getJson, except the data set key is taken from the request body instead of a header
	 * or parameter.
	 */
	@Override
	public LibraryTreeObject postJson(final String sessionId, String id,String requestBody,
			final HttpServletResponse response, HttpServletRequest nativeRequest)
	throws Exception {

		try
		{
			response.setHeader("Cache-control", "no-cache");
			response.setHeader("Cache-control", "no-store");
			response.setHeader("Pragma", "no-cache");
			response.setHeader("Expires", "0");

			RestSession session;
			session = SessionManager.getSessionManager().getSession(
					sessionId);
			session.validateSomething(nativeRequest);
			String isMultipleWorkspace=nativeRequest.getHeader("isMultipleWorkspace");
			if(null==isMultipleWorkspace)
			{
				isMultipleWorkspace="false";
			}
			String password="";
			String[] allParams=requestBody.split("&");
			// Only the first "&" pair of the body is examined. For "dataSetKey=abc&x=1" the
			// password is "abc"; for "x=1&dataSetKey=abc" or "dataSetKey=" it stays "". The value
			// is passed on as it appears in the body, with no URL or SasPasswordString decoding.
			if(allParams[0].split("=").length>1 && allParams[0].split("=")[0].equals("dataSetKey"))
				password=allParams[0].split("=")[1];
			
			String sortColumns=nativeRequest.getHeader("sortColumns");
			if(null==sortColumns)
			{
				sortColumns="false";
			}
			LibraryTreeObject createdObject;

			createdObject=librariesTreeService.getObjectFromPath(sessionId,id,isMultipleWorkspace,sortColumns,password);			
			return createdObject;

		}
		catch(Exception e){
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setHeader("ExceptionClassName", e.getClass().getName());
			response.setStatus(404);
			return null;
		}
	}

	//Get all the libraries details
	@Override
	public List<LibraryTreeObject> getJsonList(final String sessionId,
			final HttpServletResponse response, HttpServletRequest nativeRequest) throws Exception 
	{
		try
		{	
			response.setHeader("Cache-control", "no-cache");
			response.setHeader("Cache-control", "no-store");
			response.setHeader("Pragma", "no-cache");
			response.setHeader("Expires", "0");

			RestSession session;
			session = SessionManager.getSessionManager().getSession(
					sessionId);
			session.validateSomething(nativeRequest);
			List<LibraryTreeObject> createdObjects;
			// Returns whatever list the service builds for the session. On failure only the
			// "Exception" header is set, not "ExceptionClassName".
			createdObjects=librariesTreeService.getLibList(sessionId);
			return createdObjects;
		}
		catch(Exception e){
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setStatus(404);
			return null;
		}
	}



	/**
	 * Creates a library named by id on the server given in newObject, or on the session's default
	 * server when that name is "". The no-cache headers are set before the try block, so they are
	 * sent even if the session lookup fails.
	 */
	@Override
	public LibraryTreeObject updateJson(LibraryTreeObject newObject, 
			final String sessionId, String id,
			final HttpServletRequest nativeRequest,
			final HttpServletResponse response) throws Exception {
		response.setHeader("Cache-control", "no-cache");
		response.setHeader("Cache-control", "no-store");
		response.setHeader("Pragma", "no-cache");
		response.setHeader("Expires", "0");
		IWorkspace sasSingleWs=null; 
		try {
			//Get session
			RestSession session = SessionManager.getSessionManager().getSession(
					sessionId);
			session.validateSomething(nativeRequest);

			id=id.trim(); 
			ResourceBundle bundle=null;
			bundle = NLSUtils.getResourceBundle(null, session.lookupLocale());
			// An existing libref is detected by success: if getLibnameWithConcats returns
			// normally, a localized "library exists" exception is thrown. The catch for Exception
			// logs and rethrows it, and the outer catch turns it into a 404.
			try
			{
				//Get the workspace for the session
				if(!newObject.getServerName().equals(""))
					sasSingleWs=session.connectReservedEx(newObject.getServerName());
				else
					sasSingleWs=session.connectReservedEx();
				//An existing libref means the library cannot be created again
				LibrariesUtilities.getLibnameWithConcats(sasSingleWs,id);
				// The message is the library.exists.txt bundle text with "{0}" replaced by the
				// trimmed id.
				throw new Exception (bundle.getString("library.exists.txt").replace("{0}", id));
			}
			catch(LNameNoAssign e){
			}
			catch (Exception e){
				e.printStackTrace();
				throw e;
			}
			//Remove the invalid characters from the sas name
			id=SASUtils.validateSASName(id);

			// Reached only when the libref lookup raised LNameNoAssign, which the empty catch
			// treats as "free to create".
			if (sasSingleWs == null)
				return null;

			LibraryTreeObject t;
			// The library itself is described entirely by newObject; the service does the
			// assignment on the reserved workspace.
			t=librariesTreeService.createLibrary(sasSingleWs, newObject);
			return t;
		}catch(Exception e){
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setStatus(404);
			return null;
		}
	}

	/*
	 * Delete Lib or table  
	 */
	@Override
	public void deleteLib(final String sessionId, String id,
			final HttpServletRequest nativeRequest,
			final HttpServletResponse response) throws Exception {
		// Removes either a whole library or one table, chosen by the "isLibrary" header. Every
		// value, including names, is read from headers, not from the path id.
		try
		{
			response.setHeader("Cache-control", "no-cache");
			response.setHeader("Cache-control", "no-store");
			response.setHeader("Pragma", "no-cache");
			response.setHeader("Expires", "0");
			RestSession session = SessionManager.getSessionManager().getSession(
					sessionId);
			session.validateSomething(nativeRequest);
			IWorkspace sasSingleWs=null; 
			//Get the workspace for the session
			String serverName=nativeRequest.getHeader("serverName");
			// A missing or empty serverName header falls back to the session's default workspace.
			if(serverName!=null && !serverName.equals(""))
				sasSingleWs=session.connectReservedEx(serverName);
			else
				sasSingleWs=session.connectReservedEx();
			
			String isLibrary=nativeRequest.getHeader("isLibrary");
			// Only the exact string "true" selects library removal; any other value, or no header,
			// deletes a table instead.
			if (isLibrary!=null && isLibrary.equals("true"))
			{
				String libName=nativeRequest.getHeader("name");
				librariesTreeService.deassignLib(sasSingleWs, libName);
				// Cached rows for every table in the library are dropped so later reads do not
				// return data from the deassigned library.
				session.removeCachedTableRowsForLib(libName);
			}
			else
			{
				String tableName=nativeRequest.getHeader("name"); 
				String libName=nativeRequest.getHeader("library"); 
				String tableType=nativeRequest.getHeader("type");
				//get the password of the table
				String password = nativeRequest
				.getHeader("dataSetKey");
					// Unlike getJson, the key is read only from the header, with no
					// request-parameter fallback; a non-empty value is URL-decoded and
					// SasPasswordString-decoded.
					if (null == password)
						password = "";
					if (!password.equals("")) {
						password = SasPasswordString.decode(URLDecoder
								.decode(password, "UTF-8"));
					}						
				librariesTreeService.deleteTable(sasSingleWs, libName, tableName, tableType, password);
				// The cache key is "library.table" built from the raw header values, e.g.
				// "sashelp" and "cars" give "sashelp.cars".
				session.removeCachedTableRows(libName+"."+tableName);					
			}

		}
		catch(Exception e){
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setHeader("ExceptionClassName", e.getClass().getName());
			response.setStatus(404);
		}
	}

	/**
	 * Adds, or with isModify true overwrites, one extended attribute on a table or on one of its
	 * columns. A NumberFormatException from a non-numeric value, a duplicate attribute or an SQL
	 * failure all end in the 404 branch, not in a thrown SQLException.
	 */
	@Override
	public void createExtendedAttr(final String sessionId, String requestBody, boolean isModify,
			final HttpServletRequest nativeRequest,
			final HttpServletResponse response) throws SQLException {
		String type = "";
		  String libraryName = "";
		  String tableName = "";
		  String columnName = "";
		  String attributeName = "";
		  String attributeValue = "";
		  String attributeType = "";
		  MVAConnection connection = null;
		  ResultSet result = null;
		  Statement statement = null;
		  MVAAnnotatedResultSet attrs = null;
		try
		{
			// Each pair is split on "="; a value is taken only when text follows the "=". "type="
			// leaves type as "", and "attributeValue=a=b" yields "a" because only the second piece
			// is kept. Values are not URL-decoded.
			String[] allParams=requestBody.split("&");
			for (int ap=0; ap<allParams.length; ap++)
			{
				if(allParams[ap].split("=")[0].equals("type") && allParams[ap].split("=").length>1 )
					  type = allParams[ap].split("=")[1];
				else if(allParams[ap].split("=")[0].equals("libraryName")&& allParams[ap].split("=").length>1)
					libraryName = allParams[ap].split("=")[1];
				else if(allParams[ap].split("=")[0].equals("tableName")&& allParams[ap].split("=").length>1)
					tableName = allParams[ap].split("=")[1];
				else if(allParams[ap].split("=")[0].equals("columnName")&& allParams[ap].split("=").length>1)
					columnName = allParams[ap].split("=")[1];
				else if(allParams[ap].split("=")[0].equals("attributeName")&& allParams[ap].split("=").length>1)
					attributeName = allParams[ap].split("=")[1];
				else if(allParams[ap].split("=")[0].equals("attributeValue")&& allParams[ap].split("=").length>1)
					attributeValue = allParams[ap].split("=")[1];
				else if(allParams[ap].split("=")[0].equals("attributeType")&& allParams[ap].split("=").length>1)
					attributeType = allParams[ap].split("=")[1];
			}

			RestSession session = SessionManager.getSessionManager().getSession(
					sessionId);
			session.validateSomething(nativeRequest);
			IWorkspace sasSingleWs = null;
			String serverName=nativeRequest.getHeader("serverName");
			// This inner try owns the JDBC objects; its finally closes them in reverse order of
			// opening, whether the update succeeds or throws.
			try
			{	
				//Get the workspace for the session
				if(serverName!=null && !serverName.equals(""))
					sasSingleWs=session.connectReservedEx(serverName);
				else
					sasSingleWs=session.connectReservedEx();
			
		

		  Properties jdbcProps = new Properties();
		  connection = new MVAConnection(sasSingleWs.DataService(), jdbcProps);
		  // A scrollable, updatable statement is requested here, and the query result must unwrap
		  // to MVAAnnotatedResultSet before any annotation can be read or written.
		  statement = connection.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_UPDATABLE);
		  // The whole table is selected only to obtain an annotated result set for it; the rows
		  // themselves are not read.
		  result = statement.executeQuery("select * from " + tableReference(libraryName, tableName) + ";");
		  // Without the annotated wrapper there is no way to reach the attributes, so the call
		  // fails with this message.
		  if (!result.isWrapperFor(MVAAnnotatedResultSet.class))
		    throw new Exception("ResultSet annotations are not supported. Use a result set generated from getTable()" +
		    		"(e.g., SELECT * FROM lib.table) with a SAS 9.4+ workspace server.\n");
		  attrs = result.unwrap(MVAAnnotatedResultSet.class);
		  // Only type "table" targets the result-set (table) annotation; any other value,
		  // including an empty one, targets the column in columnName.
		  if(type.equals("table"))
		  {
		    // When adding, an existing attribute of the same name is an error; when modifying, the
		    // value is written whether or not the attribute exists. Any attributeType other than
		    // "char" is parsed as a double, so "12.5" is stored as 12.5 and "abc" fails.
		    if ((isModify == false) && (!attrs.hasResultSetAnnotation(attributeName)))
		    {
		      if (attributeType.equals("char"))
		        attrs.setStringResultSetAnnotation(attributeName, attributeValue);
		      else
		        attrs.setDoubleResultSetAnnotation(attributeName, Double.parseDouble(attributeValue));
		    }
		    else if(isModify == true)
		    {
		      if (attributeType.equals("char"))
		        attrs.setStringResultSetAnnotation(attributeName, attributeValue);
		      else
		        attrs.setDoubleResultSetAnnotation(attributeName, Double.parseDouble(attributeValue));
		    }
		    else
		    	throw new Exception("Extended attribute with name " + attributeName + " is already present in table "
				          + libraryName.toUpperCase() + "." + tableName.toUpperCase() );	
		  } else {
		    // Same add-or-overwrite rule as the table branch, checked against the named column's
		    // annotation.
		    if ((isModify == false) && (!attrs.hasColumnAnnotation(columnName, attributeName)))
		    {
		      if (attributeType.equals("char"))
		        attrs.setStringColumnAnnotation(columnName, attributeName, attributeValue);
		      else
		        attrs.setDoubleColumnAnnotation(columnName, attributeName, Double.parseDouble(attributeValue));
		    } else if(isModify == true)
		    {
		      if (attributeType.equals("char"))
		        attrs.setStringColumnAnnotation(columnName, attributeName, attributeValue);
		      else
		        attrs.setDoubleColumnAnnotation(columnName, attributeName, Double.parseDouble(attributeValue));
		    }
		    else
		    	throw new Exception("Extended attribute with name " + attributeName + " is already present in table "
				          + libraryName.toUpperCase() + "." + tableName.toUpperCase() +"for column " + columnName);
		  }
		  // Closing the annotated view happens only on success; the finally block still closes the
		  // underlying result set, statement and connection.
		  attrs.close();
		}finally
		{
		  if (result != null)
		    result.close();
		  if (statement != null)
		    statement.close();
		  if (connection != null)
		    connection.close();
		}

	}
		catch(Exception e){
			// Like getJsonList, no "ExceptionClassName" header is added here.
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setStatus(404);
		}
	}

	/**
	 * Clears one extended attribute from the table or from a column, using the same body parsing,
	 * connection setup and cleanup as createExtendedAttr.
	 */
	@Override
	public void deleteExtendedAttr(final String sessionId, String requestBody,
			final HttpServletRequest nativeRequest,
			final HttpServletResponse response) throws SQLException {
		String type = "";
		  String libraryName = "";
		  String tableName = "";
		  String columnName = "";
		  String attributeName = "";
		  MVAConnection connection = null;
		  ResultSet result = null;
		  Statement statement = null;
		  MVAAnnotatedResultSet attrs = null;
		try
		{
			String[] allParams=requestBody.split("&");
			for (int ap=0; ap<allParams.length; ap++)
			{
				// Only type, libraryName, tableName, columnName and attributeName are read here;
				// any other keys in the body are ignored.
				if(allParams[ap].split("=")[0].equals("type") && allParams[ap].split("=").length>1 )
					  type = allParams[ap].split("=")[1];
				else if(allParams[ap].split("=")[0].equals("libraryName")&& allParams[ap].split("=").length>1)
					libraryName = allParams[ap].split("=")[1];
				else if(allParams[ap].split("=")[0].equals("tableName")&& allParams[ap].split("=").length>1)
					tableName = allParams[ap].split("=")[1];
				else if(allParams[ap].split("=")[0].equals("columnName")&& allParams[ap].split("=").length>1)
					columnName = allParams[ap].split("=")[1];
				else if(allParams[ap].split("=")[0].equals("attributeName")&& allParams[ap].split("=").length>1)
					attributeName = allParams[ap].split("=")[1];
			}

			RestSession session = SessionManager.getSessionManager().getSession(
					sessionId);
			session.validateSomething(nativeRequest);
			IWorkspace sasSingleWs = null;
			String serverName=nativeRequest.getHeader("serverName");
			try
			{	
				//Get the workspace for the session
				if(serverName!=null && !serverName.equals(""))
					sasSingleWs=session.connectReservedEx(serverName);
				else
					sasSingleWs=session.connectReservedEx();
				
		

		  Properties jdbcProps = new Properties();
		  connection = new MVAConnection(sasSingleWs.DataService(), jdbcProps);
		  statement = connection.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_UPDATABLE);
		  result = statement.executeQuery("select * from " + tableReference(libraryName, tableName) + ";");
		  if (!result.isWrapperFor(MVAAnnotatedResultSet.class))
		    throw new Exception("ResultSet annotations are not supported. Use a result set generated from getTable()" +
		    		"(e.g., SELECT * FROM lib.table) with a SAS 9.4+ workspace server.\n");
		  attrs = result.unwrap(MVAAnnotatedResultSet.class);
		  
		  // Type "table" clears the table annotation; any other type clears the attribute on
		  // columnName.
		  if(type.equals("table")) {
			  attrs.clearResultSetAnnotation(attributeName);
		  } else {
		    attrs.clearColumnAnnotation(columnName, attributeName);
		  }
		  attrs.close();
		}finally
		{
		  if (result != null)
		    result.close();
		  if (statement != null)
		    statement.close();
		  if (connection != null)
		    connection.close();
		}
		}
		catch(Exception e){
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setStatus(404);
		}
	}

	/**
	 * Clears the named attribute exactly as deleteExtendedAttr does, with the table-versus-column
	 * test written the other way round; no new value is read from the body.
	 */
	@Override
	public void modifyExtendedAttr(final String sessionId, String requestBody,
			final HttpServletRequest nativeRequest,
			final HttpServletResponse response) throws SQLException {
		String type = "";
		  String libraryName = "";
		  String tableName = "";
		  String columnName = "";
		  String attributeName = "";
		  MVAConnection connection = null;
		  ResultSet result = null;
		  Statement statement = null;
		  MVAAnnotatedResultSet attrs = null;
		try
		{
			String[] allParams=requestBody.split("&");
			for (int ap=0; ap<allParams.length; ap++)
			{
				if(allParams[ap].split("=")[0].equals("type") && allParams[ap].split("=").length>1 )
					  type = allParams[ap].split("=")[1];
				else if(allParams[ap].split("=")[0].equals("libraryName")&& allParams[ap].split("=").length>1)
					libraryName = allParams[ap].split("=")[1];
				else if(allParams[ap].split("=")[0].equals("tableName")&& allParams[ap].split("=").length>1)
					tableName = allParams[ap].split("=")[1];
				else if(allParams[ap].split("=")[0].equals("columnName")&& allParams[ap].split("=").length>1)
					columnName = allParams[ap].split("=")[1];
				else if(allParams[ap].split("=")[0].equals("attributeName")&& allParams[ap].split("=").length>1)
					attributeName = allParams[ap].split("=")[1];
			}
			
			RestSession session = SessionManager.getSessionManager().getSession(
					sessionId);
			session.validateSomething(nativeRequest);
			IWorkspace sasSingleWs = null;
			String serverName=nativeRequest.getHeader("serverName");
			try
			{	
				//Get the workspace for the session
				if(serverName!=null && !serverName.equals(""))
					sasSingleWs=session.connectReservedEx(serverName);
				else
					sasSingleWs=session.connectReservedEx();
		
		  Properties jdbcProps = new Properties();
		  connection = new MVAConnection(sasSingleWs.DataService(), jdbcProps);
		  statement = connection.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_UPDATABLE);
		  result = statement.executeQuery("select * from " + tableReference(libraryName, tableName) + ";");
		  if (!result.isWrapperFor(MVAAnnotatedResultSet.class))
		    throw new Exception("ResultSet annotations are not supported. Use a result set generated from getTable()" +
		    		"(e.g., SELECT * FROM lib.table) with a SAS 9.4+ workspace server.\n");
		  attrs = result.unwrap(MVAAnnotatedResultSet.class);
		  
		  // A non-"table" type clears the column attribute; "table" clears the table-level
		  // attribute.
		  if(!type.equals("table"))
		    attrs.clearColumnAnnotation(columnName, attributeName);
		  else
		    attrs.clearResultSetAnnotation(attributeName);
		  
		  attrs.close();
		}finally
		{
		  if (result != null)
		    result.close();
		  if (statement != null)
		    statement.close();
		  if (connection != null)
		    connection.close();
		}	
		}
		catch(Exception e){
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setStatus(404);
		}
	}

	
	/**
	 * Builds the "LIB.TABLE" name used in the SELECT. Both parts pass through validateSASName and
	 * are then upper-cased, so "work" and "cars" become "WORK.CARS" if validateSASName leaves them
	 * as they are.
	 */
	private static String tableReference(String libraryName, String tableName) throws Exception {
		//Remove the invalid characters from the sas names
		return SASUtils.validateSASName(libraryName).toUpperCase() + "."
				+ SASUtils.validateSASName(tableName).toUpperCase();
	}

	public LibrariesTreeService getLibrariesTreeService() {
		return librariesTreeService;
	}
	
	/**
	 * Injection point for the service used by the tree, list, create and delete calls; the
	 * extended-attribute methods do not use it.
	 */
	public void setLibrariesTreeService(LibrariesTreeService librariesTreeService) {
		this.librariesTreeService = librariesTreeService;
	}
}
