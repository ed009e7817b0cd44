/*
 * Serves REST requests over a session's library tree: reading tree nodes and the library list,
 * creating and removing libraries or tables, and adding or clearing extended attributes on tables
 * and columns. The tree and library methods set no-cache headers, look up the session by id
 * through the SessionManager singleton, and then either call the injected LibrariesTreeService or
 * work directly on a reserved workspace from that session. The extended-attribute methods open a
 * JDBC connection on that workspace's data service, query the target table and unwrap the result
 * set to reach its annotations. Failures inside each method's try block are encoded into an
 * "Exception" response header with a 404 status, and null is returned where a value is expected.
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class LibrariesTreeProviderIntegrated implements LibrariesTreeProvider
{
/**
 * Logger keyed on the interface class, so its entries appear under that interface's name; only
 * updateJson writes to it, when a library lookup fails.
 */
private static Logger _logger = LogManager.getLogger(LibrariesTreeProvider.class);
	
	/**
	 * Backing service for tree reads, library creation and deletion. It has no default and is
	 * filled through setLibrariesTreeService, so a call before that fails inside the try blocks
	 * and ends as a 404.
	 */
	LibrariesTreeService librariesTreeService;
	
	public static final String MEDIATYPE_JSON = "application/json";
	
	/**
	 * Matches a whole string made only of characters outside Unicode category C (control, format,
	 * private-use, surrogate, unassigned). "abc" and the empty string pass, while "a\tb" fails on
	 * the tab.
	 */
	private static final Pattern noCtrlCharsPattern = Pattern.compile("^(\\PC)*$");
	
	/**
	 * Returns the tree node at id for a GET. The session id, the isMultipleWorkspace and
	 * sortColumns headers and the tableName parameter are each checked against noCtrlCharsPattern.
	 * A missing header defaults to "false" and a missing table name to "", so the service always
	 * receives non-null strings for these three values.
	 */
	@Override
	public LibraryTreeObject getJson(String sessionId, String id, HttpServletResponse response,
	        HttpServletRequest nativeRequest) throws Exception
	{
		try
		{
			response.setHeader("Cache-control", "no-cache");
			response.setHeader("Cache-control", "no-store");
			response.setHeader("Pragma", "no-cache");
			response.setHeader("Expires", "0");
			
			// reject values containing control characters
			Matcher m = noCtrlCharsPattern.matcher(sessionId);
			// Checked before the session lookup, so a session id holding a control character never
			// reaches SessionManager.
			if(!m.matches())
			{
				throw new Exception("Invalid session id"); 
			}
			
			// The returned session is not kept. The call is here so that any exception from the
			// lookup stops the request early and lands in the catch below.
			SessionManager.getSessionManager().getSession(sessionId);
			String isMultipleWorkspace = nativeRequest.getHeader("isMultipleWorkspace");
			if(null == isMultipleWorkspace)
			{
				isMultipleWorkspace = "false";
			}
			m = noCtrlCharsPattern.matcher(isMultipleWorkspace);
			if(!m.matches())
			{
				throw new IllegalArgumentException("Invalid workspace value"); 
			}
			String sortColumns = nativeRequest.getHeader("sortColumns");
			
		   if(null == sortColumns)
		   {
		      sortColumns = "false";
		   }
		   m = noCtrlCharsPattern.matcher(sortColumns);
			if(!m.matches())
			{
				throw new IllegalArgumentException("Invalid sort value"); 
			}
		
		   // The table name comes from a request parameter rather than a header and may be absent.
		   String tableName = nativeRequest.getParameter("tableName");
		    
		   if(null != tableName)
		   {
		    	// Decoding runs before the control-character check, so an encoded control such as
		    	// "%0A" turns into a newline and is then rejected.
		    	tableName = URLDecoder.decode( tableName, "UTF-8" );
		   }
		    
		    
		   if(null == tableName)
		   {
		    	tableName = "";
		   }
		   m = noCtrlCharsPattern.matcher(tableName);
			if(!m.matches())
			{
				throw new IllegalArgumentException("Invalid table name"); 
			}
		
			
			// Both callers in this class pass null as the last argument.
			return librariesTreeService.getObjectFromPath(sessionId, id,
			        tableName, isMultipleWorkspace, sortColumns, null);
		}
		catch(Exception e)
		{
			// The encoded exception and its class name go back as headers, with a 404 status and a
			// null body, instead of the exception propagating.
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setHeader("ExceptionClassName", e.getClass().getName());
			response.setStatus(HttpServletResponse.SC_NOT_FOUND);
			return null;
		}
		
	}
	
	/**
	 * Same lookup as getJson, but for a POST whose form-style body carries the table name. The
	 * table name and the path id are URL-decoded here but are not run through noCtrlCharsPattern.
	 */
	@Override
	public LibraryTreeObject postJson(String sessionId, String id, String requestBody, HttpServletResponse response, HttpServletRequest nativeRequest)
			throws Exception {
		try
		{
			response.setHeader("Cache-control", "no-cache");
			response.setHeader("Cache-control", "no-store");
			response.setHeader("Pragma", "no-cache");
			response.setHeader("Expires", "0");
			
			SessionManager.getSessionManager().getSession(sessionId);
			
			String isMultipleWorkspace = nativeRequest.getHeader("isMultipleWorkspace");
			if(null == isMultipleWorkspace)
			{
				isMultipleWorkspace = "false";
			}
			String tableName = "";
			// Splits the body into key=value pairs on "&", and a later tableName pair overwrites
			// an earlier one. For "tableName=WORK%2ECARS&x=1" the loop keeps "WORK%2ECARS" and
			// decodes it to "WORK.CARS". A bare "tableName=" splits to one element because
			// trailing empties are dropped, so it is skipped and the name stays "". A literal "="
			// inside the value cuts it at that point, so the value must arrive percent-encoded.
			String[] allParams = requestBody.split("&");
			for (int ap = 0; ap < allParams.length; ap++)
			{
				if (allParams[ap].split("=")[0].equals("tableName") && allParams[ap].split("=").length > 1)
				{
					tableName = allParams[ap].split("=")[1];
					tableName = URLDecoder.decode(tableName,"UTF-8");
				}
			}

			
			String sortColumns = nativeRequest.getHeader("sortColumns");
			if(null == sortColumns)
			{
				sortColumns = "false";
			}
			
			// The one-argument decode uses the platform default charset rather than the explicit
			// "UTF-8" used elsewhere in this class.
			id = URLDecoder.decode(id);
			
			return librariesTreeService.getObjectFromPath(sessionId, id,
			        tableName, isMultipleWorkspace, sortColumns, null);
		}
		catch(Exception e)
		{
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setHeader("ExceptionClassName", e.getClass().getName());
			response.setStatus(HttpServletResponse.SC_NOT_FOUND);
			return null;
		}
	}
	
	/**
	 * Returns the session's library list from the service. Unlike the other readers, it sends no
	 * ExceptionClassName header on failure.
	 */
	@Override
	public List<LibraryTreeObject> getJsonList(String sessionId, HttpServletResponse response,
	        HttpServletRequest nativeRequest) throws Exception
	{
		try
		{
			response.setHeader("Cache-control", "no-cache");
			response.setHeader("Cache-control", "no-store");
			response.setHeader("Pragma", "no-cache");
			response.setHeader("Expires", "0");
			SessionManager.getSessionManager().getSession(sessionId);
			return librariesTreeService.getLibList(sessionId);
		}
		catch(Exception e)
		{
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setStatus(HttpServletResponse.SC_NOT_FOUND);
			return null;
		}
	}
	
	/**
	 * Creates the library described by newObject, but only after confirming that the name in id is
	 * not yet assigned in the chosen workspace.
	 */
	@Override
	public LibraryTreeObject updateJson(LibraryTreeObject newObject, String sessionId, String id, HttpServletRequest nativeRequest, HttpServletResponse response)throws Exception
	{
		response.setHeader("Cache-control", "no-cache");
		response.setHeader("Cache-control", "no-store");
		response.setHeader("Pragma", "no-cache");
		response.setHeader("Expires", "0");
		// Declared outside the try so the code after the assignment check can pass the same
		// reserved workspace to createLibrary.
		IWorkspace sasSingleWs = null;
		
		try
		{
			RestSession session = SessionManager.getSessionManager().getSession(sessionId);
			id=id.trim();
			
			//check if this lib is already assigned, if it is, we throw an error
			ResourceBundle bundle = null;
			// The locale-specific bundle supplies the text of the "library exists" message.
			bundle = NLSUtils.getResourceBundle(null, session.lookupLocale());
			try 
		    {
				
				try
	            {
		                // A non-empty server name picks that server, and an empty one uses the
		                // session's default. A null name throws NullPointerException here, which
		                // ends in the 404 path.
		                if (!newObject.getServerName().equals("")) 
		                {
		                        sasSingleWs = session.connectReservedEx(newObject.getServerName());
		                } 
		                else 
		                {
		                        sasSingleWs = session.connectReservedEx();
		                }
	            
					
		        	// If this call returns normally, the libname is already assigned, so the next
		        	// line raises the exists error with id in place of "{0}". Because that
		        	// exception is thrown inside this try, it also passes through the generic
		        	// catch below, which logs and rethrows it.
		        	LibrariesUtilities.getLibnameWithConcats(sasSingleWs, id);
                    throw new Exception (bundle.getString("library.exists.txt").replace("{0}",id));
				}catch (LNameNoAssign notAssigned){
					//libname is not assigned yet, so it can be created
					
				}catch (Exception ex){
					// Every failure other than LNameNoAssign, the exists error included, is logged
					// and rethrown to the outer catch.
					_logger.error("Unable to retrieve library.",ex);
					throw ex;
					
				}
				
			
			}finally{
				
			}
			
			// Name validation runs only after the assignment check, and an exception from it stops
			// the request before the library is created.
			id = SASUtils.validateSASName(id, session);
			
			// Covers the case where no workspace was obtained without an exception; the caller
			// then gets null with no error header.
			if (sasSingleWs == null) return null;
			return librariesTreeService.createLibrary( sasSingleWs, newObject);

		
		}
		catch(Exception e)
		{

			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setStatus(HttpServletResponse.SC_NOT_FOUND);
			return null;
		}
		
	}
	
	/**
	 * Removes either a library assignment or a table, chosen by whether the isLibrary header
	 * equals "true", and then drops the session's cached table rows for what was removed.
	 */
	@Override
	public void deleteLib(String sessionId, String id, HttpServletRequest nativeRequest,
	        HttpServletResponse response) throws Exception
	{
		try
		{
			response.setHeader("Cache-control", "no-cache");
			response.setHeader("Cache-control", "no-store");
			response.setHeader("Pragma", "no-cache");
			response.setHeader("Expires", "0");
			RestSession session = SessionManager.getSessionManager().getSession(sessionId);
			IWorkspace sasSingleWs = null;
			// Server choice mirrors updateJson but comes from the serverName header; null or empty
			// falls back to the session default.
			String serverName = nativeRequest.getHeader("serverName");
			if (serverName != null && ! serverName.equals(""))
			{
				sasSingleWs = session.connectReservedEx(serverName);
			}
			else
			{
				sasSingleWs = session.connectReservedEx();
			}
			
			String isLibrary = nativeRequest.getHeader("isLibrary");
			if (isLibrary != null && isLibrary.equals("true"))
			{
				String libName = nativeRequest.getHeader("name");
				if (libName != null)
				{
					// Names are URL-decoded twice, so a doubly encoded header comes out plain:
					// "MY%2524LIB" becomes "MY%24LIB" and then "MY$LIB".
					libName = URLDecoder.decode(libName, "UTF-8");
				libName = URLDecoder.decode(libName, "UTF-8");
				}
				
				librariesTreeService.deassignLib(sasSingleWs, libName);
				
				// remove any cache table rows for this libname
				session.removeCachedTableRowsForLib(libName);
			}
			else
			{
				String tableName = nativeRequest.getHeader("name");
				if (tableName != null)
				{
				tableName = URLDecoder.decode(tableName, "UTF-8");
				tableName = URLDecoder.decode(tableName, "UTF-8");
				}
				
				String libName = nativeRequest.getHeader("library");
				if (libName != null)
				{
				libName = URLDecoder.decode(libName, "UTF-8");
				libName = URLDecoder.decode(libName, "UTF-8");
				}
				
				// Passed to deleteTable without decoding.
				String tableType = nativeRequest.getHeader("type");

				com.ralnoro.ep.sascoder.utilities.SecureString password = null;
				// The optional dataSetKey header carries the table's password.
				if (nativeRequest.getHeader("dataSetKey") != null)
				{
					password = com.ralnoro.ep.sascoder.utilities.SecureString.createFromString(nativeRequest.getHeader("dataSetKey"));
				}
				
				// A non-empty key is unsealed, URL-decoded, passed through
				// SasPasswordString.decode and resealed, so deleteTable receives the decoded
				// password. A missing key goes on as null, and an empty one goes on unchanged.
				if(password!=null && password.length() > 0)
				{
					password=SecureString.createFromString(SasPasswordString.decode(URLDecoder.decode(password.unsealAsString(), "UTF-8")));
				}
				
				// The cached rows, keyed as library and table joined by a dot (for example
				// "WORK.CARS"), are removed only if this delete returns normally.
				librariesTreeService.deleteTable(sasSingleWs, libName, tableName, tableType, password);
				
				// remove any cache table rows for this table
				session.removeCachedTableRows(libName + "." + tableName);
			}
		}
		catch(Exception e)
		{
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setHeader("ExceptionClassName", e.getClass().getName());
			response.setStatus(HttpServletResponse.SC_NOT_FOUND);
		}
	}
	
	/**
	 * Adds a named extended attribute to a table or to one of its columns, or overwrites it when
	 * isModify is true. A type of "table" targets the table, and any other value targets a column.
	 * All inputs come from the form-style body.
	 */
	@Override
	public void createExtendedAttr(String sessionId, String requestBody, boolean isModify, HttpServletRequest nativeRequest,
			HttpServletResponse response) throws SQLException 
	{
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
			// Each key=value pair fills one field. Unknown keys are ignored, and a key with an
			// empty value leaves its field at "". Afterwards only the column name, attribute name
			// and attribute value are URL-decoded; the type, library and table names are used as
			// sent.
			String[] allParams = requestBody.split("&");
			for (int ap = 0; ap < allParams.length; ap++) 
			{
				if (allParams[ap].split("=")[0].equals("type") && allParams[ap].split("=").length > 1) 
				{
					type = allParams[ap].split("=")[1];
				} 
				else if (allParams[ap].split("=")[0].equals("libraryName") && allParams[ap].split("=").length > 1) 
				{
					libraryName = allParams[ap].split("=")[1];
				} 
				else if (allParams[ap].split("=")[0].equals("tableName") && allParams[ap].split("=").length > 1) 
				{
					tableName = allParams[ap].split("=")[1];
				}
				else if (allParams[ap].split("=")[0].equals("columnName") && allParams[ap].split("=").length > 1) 
				{
					columnName = allParams[ap].split("=")[1];
				}
				else if (allParams[ap].split("=")[0].equals("attributeName") && allParams[ap].split("=").length > 1) 
				{
					attributeName = allParams[ap].split("=")[1];
				}
				else if (allParams[ap].split("=")[0].equals("attributeValue") && allParams[ap].split("=").length > 1) 
				{
					attributeValue = allParams[ap].split("=")[1];
				}
				else if (allParams[ap].split("=")[0].equals("attributeType") && allParams[ap].split("=").length > 1) 
				{
					attributeType = allParams[ap].split("=")[1];
				}
			}

			
			/* Decode the name of the column and attribute as the both may contain special characters */
			columnName = URLDecoder.decode(columnName,"UTF-8");
			attributeName = URLDecoder.decode(attributeName,"UTF-8");
			attributeValue = URLDecoder.decode(attributeValue,"UTF-8");
			
			RestSession session = SessionManager.getSessionManager().getSession(sessionId);
			IWorkspace sasSingleWs = null;
			String serverName = nativeRequest.getHeader("serverName");
			try
			{
				if ((serverName != null) && (!(serverName.equals(""))))
				{
					sasSingleWs = session.connectReservedEx(serverName);
				}
				else
				{
					sasSingleWs = session.connectReservedEx();
				}
				
				// Opens a JDBC connection on the workspace's data service with no extra
				// properties. The scroll-insensitive, updatable statement is used for the query
				// below.
				Properties jdbcProps = new Properties();
				connection = new MVAConnection(sasSingleWs.DataService(), jdbcProps);
				statement = connection.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_UPDATABLE);
		

		        boolean isExtend = SASUtils.isExtendMode(session);						
				// Member and library name checks run before the query text is built. Their results
				// are not kept, so only an exception from them stops the request.
				SASUtils.validMemberName(tableName,isExtend, session);
				SASUtils.validateSASName(libraryName, session);
						 
				// Builds an upper-cased two-level name, so "work" and "cars" give "WORK.CARS",
				// which is queried as "select * from WORK.CARS;".
				String tableNameToCheck = libraryName.toUpperCase() + "." + tableName.toUpperCase();
				result = statement.executeQuery("select * from " + tableNameToCheck + ";");
				// Annotations can be reached only through MVAAnnotatedResultSet, so a result set
				// that does not wrap it ends with the not-supported message.
				if (!result.isWrapperFor(MVAAnnotatedResultSet.class)) 
				{
					throw new Exception(NLSUtils.formatMessage(null, session.lookupLocale(), "ExtendedAttributeNotSupported.txt", tableNameToCheck));
				}
			  	attrs = result.unwrap(MVAAnnotatedResultSet.class);

				if (type.equals("table")) 
				{
					// There are three cases. When not modifying and the attribute is absent, it is
					// set. When not modifying and it is present, the already-present message is
					// raised. When modifying, it is set whether or not it exists. An attributeType
					// of "char" stores a string; any other type parses the value as a double, so
					// "abc" raises NumberFormatException into the 404 path.
					if ((isModify==false) && (attrs.hasResultSetAnnotation(attributeName) == false)) 
					{
						if (attributeType.equals("char"))
						{
							attrs.setStringResultSetAnnotation(attributeName, attributeValue);
						}
						else
						{
							attrs.setDoubleResultSetAnnotation(attributeName, Double.parseDouble(attributeValue));
						}
					}
					else
					{
						if (isModify == false)
						{
							throw new Exception(NLSUtils.formatMessage(null, session.lookupLocale(), "ExtendedAttributeAlreadyPresent2.txt", attributeName, tableNameToCheck));
						}
						else
						{
							if (attributeType.equals("char"))
							{
								attrs.setStringResultSetAnnotation(attributeName, attributeValue);
							}
							else
							{
								attrs.setDoubleResultSetAnnotation(attributeName, Double.parseDouble(attributeValue));
							}
						}
					}
				} 
				else 
				{
					// The same three cases apply to the column's annotations, and the
					// already-present message also names the column.
					if ((isModify==false) && (attrs.hasColumnAnnotation(columnName, attributeName) == false))
					{
						if (attributeType.equals("char"))
						{
							attrs.setStringColumnAnnotation(columnName, attributeName, attributeValue);
						}
						else
						{
							attrs.setDoubleColumnAnnotation(columnName, attributeName, Double.parseDouble(attributeValue));
						}
					} 
					else
					{
						if (isModify == false)
						{
							throw new Exception(NLSUtils.formatMessage(null, session.lookupLocale(), "ExtendedAttributeAlreadyPresent1.txt", attributeName, tableNameToCheck, columnName));
						}
						else
						{
							if (attributeType.equals("char"))
							{
								attrs.setStringColumnAnnotation(columnName, attributeName, attributeValue);
							}
							else
							{
								attrs.setDoubleColumnAnnotation(columnName, attributeName, Double.parseDouble(attributeValue));
							}
						}
					}
				}
				// Reached only on a normal run; the finally block below still closes the result
				// set, statement and connection either way.
				attrs.close();
			} 
			finally 
			{
				// Each resource is closed only if it was created, so a failure while connecting or
				// querying leaves the later ones null and skips them.
				if (result != null) result.close();
				if (statement != null) statement.close();
				if (connection != null) connection.close();
			}
		} 
		catch (Exception e)
		{	
			// Errors become an encoded header and a 404 status rather than a thrown exception.
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setStatus(HttpServletResponse.SC_NOT_FOUND);
		}
		
	}
	
    /**
     * Removes one named attribute from the table when type is "table", or from the given column
     * otherwise. The body parsing and connection steps match createExtendedAttr, without
     * attributeValue or attributeType.
     */
    @Override
	public void deleteExtendedAttr(String sessionId, String requestBody, HttpServletRequest nativeRequest,
			HttpServletResponse response) throws SQLException 
	{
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
				String[] allParams = requestBody.split("&");
				for (int ap = 0; ap < allParams.length; ap++) 
				{
					if (allParams[ap].split("=")[0].equals("type") && allParams[ap].split("=").length > 1) 
					{
					type = allParams[ap].split("=")[1];
					} 
					else if (allParams[ap].split("=")[0].equals("libraryName") && allParams[ap].split("=").length > 1) 
					{
					libraryName = allParams[ap].split("=")[1];
					} 
					else if (allParams[ap].split("=")[0].equals("tableName") && allParams[ap].split("=").length > 1) 
					{
					tableName = allParams[ap].split("=")[1];
					}
					else if (allParams[ap].split("=")[0].equals("columnName") && allParams[ap].split("=").length > 1) 
					{
					columnName = allParams[ap].split("=")[1];
					}
					else if (allParams[ap].split("=")[0].equals("attributeName") && allParams[ap].split("=").length > 1) 
					{
					attributeName = allParams[ap].split("=")[1];
					}
				}
				
				
				/* Decode the name of the column and attribute as the both may contain special characters */
				columnName = URLDecoder.decode(columnName,"UTF-8");
				attributeName = URLDecoder.decode(attributeName,"UTF-8");
			        
				RestSession session = SessionManager.getSessionManager().getSession(sessionId);
				IWorkspace sasSingleWs = null;
				String serverName = nativeRequest.getHeader("serverName");
				
			      try
			        {
			        	if ((serverName != null) && (!(serverName.equals(""))))
			        	{
			        		sasSingleWs = session.connectReservedEx(serverName);
			        	}
			        	else
			        	{
			        		sasSingleWs = session.connectReservedEx();
			        	}
				
			      	Properties jdbcProps = new Properties();
				connection = new MVAConnection(sasSingleWs.DataService(), jdbcProps);
				statement = connection.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_UPDATABLE);
		
		        boolean isExtend = SASUtils.isExtendMode(session);						
				SASUtils.validMemberName(tableName,isExtend, session);
				SASUtils.validateSASName(libraryName, session);
						 
				String tableNameToCheck = libraryName.toUpperCase() + "." + tableName.toUpperCase();
				// The table must be queried first, because the annotations are reached only
				// through the result set it returns.
				result = statement.executeQuery("select * from " + tableNameToCheck + ";");
				if (!result.isWrapperFor(MVAAnnotatedResultSet.class)) 
				{
					throw new Exception(NLSUtils.formatMessage(null, session.lookupLocale(), "ExtendedAttributeNotSupported.txt", tableNameToCheck));
				}
				attrs = result.unwrap(MVAAnnotatedResultSet.class);
				
				if (type.equals("table")) 
				{
					attrs.clearResultSetAnnotation(attributeName);
				}
				else
				{	
					attrs.clearColumnAnnotation(columnName, attributeName);
				}
				attrs.close();
					
			       }
				finally
				{
					if (result != null) result.close();
					if (statement != null) statement.close();
					if (connection != null) connection.close();
				}
			}				
			catch (Exception e)
			{
				response.setHeader("Exception", SASUtils.encodeException(e));
				response.setStatus(HttpServletResponse.SC_NOT_FOUND);
			}
		
	}

    /**
     * Parses the same five body fields as deleteExtendedAttr and, using the same connection steps,
     * clears the named table or column attribute. No new value is read from the body.
     */
    @Override
	public void modifyExtendedAttr(String sessionId, String requestBody, HttpServletRequest nativeRequest,
			HttpServletResponse response) throws SQLException 
	{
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
				String[] allParams = requestBody.split("&");
				for (int ap = 0; ap < allParams.length; ap++) 
				{
					if (allParams[ap].split("=")[0].equals("type") && allParams[ap].split("=").length > 1) 
					{
					type = allParams[ap].split("=")[1];
					} 
					else if (allParams[ap].split("=")[0].equals("libraryName") && allParams[ap].split("=").length > 1) 
					{
					libraryName = allParams[ap].split("=")[1];
					} 
					else if (allParams[ap].split("=")[0].equals("tableName") && allParams[ap].split("=").length > 1) 
					{
					tableName = allParams[ap].split("=")[1];
					}
					else if (allParams[ap].split("=")[0].equals("columnName") && allParams[ap].split("=").length > 1) 
					{
					columnName = allParams[ap].split("=")[1];
					}
					else if (allParams[ap].split("=")[0].equals("attributeName") && allParams[ap].split("=").length > 1) 
					{
					attributeName = allParams[ap].split("=")[1];
					} 
				}
				
				
				/* Decode the name of the column and attribute as the both may contain special characters */
				columnName = URLDecoder.decode(columnName,"UTF-8");
				attributeName = URLDecoder.decode(attributeName,"UTF-8");
			        
				RestSession session = SessionManager.getSessionManager().getSession(sessionId);
				IWorkspace sasSingleWs = null;
				String serverName = nativeRequest.getHeader("serverName");
				
			      try
			        {
			        	if ((serverName != null) && (!(serverName.equals(""))))
			        	{
			        		sasSingleWs = session.connectReservedEx(serverName);
			        	}
			        	else
			        	{
			        		sasSingleWs = session.connectReservedEx();
			        	}
				
			      		Properties jdbcProps = new Properties();
					connection = new MVAConnection(sasSingleWs.DataService(), jdbcProps);
					statement = connection.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_UPDATABLE);
		
		        	boolean isExtend = SASUtils.isExtendMode(session);						
					SASUtils.validMemberName(tableName,isExtend, session);
					SASUtils.validateSASName(libraryName, session);
						 
					String tableNameToCheck = libraryName.toUpperCase() + "." + tableName.toUpperCase();
					result = statement.executeQuery("select * from " + tableNameToCheck + ";");
					if (!result.isWrapperFor(MVAAnnotatedResultSet.class)) 
					{
						throw new Exception(NLSUtils.formatMessage(null, session.lookupLocale(), "ExtendedAttributeNotSupported.txt", tableNameToCheck));
					}
					attrs = result.unwrap(MVAAnnotatedResultSet.class);
				
					// Same choice as in deleteExtendedAttr: "table" clears a table-level
					// annotation, and anything else clears one on columnName.
					if (type.equals("table")) 
					{
						attrs.clearResultSetAnnotation(attributeName);
					}
					else
					{
						attrs.clearColumnAnnotation(columnName, attributeName);
					}
					attrs.close();
				}
				finally
				{
					if (result != null) result.close();
					if (statement != null) statement.close();
					if (connection != null) connection.close();
				}
		}				
		catch (Exception e)
		{
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setStatus(HttpServletResponse.SC_NOT_FOUND);
		}
		
	}		
	public LibrariesTreeService getLibrariesTreeService()
	{
		return librariesTreeService;
	}
	
	/**
	 * Injection point for the service. It must run before getJson, postJson, getJsonList,
	 * updateJson or deleteLib can reach the service.
	 */
	public void setLibrariesTreeService(LibrariesTreeService librariesTreeService)
	{
		this.librariesTreeService = librariesTreeService;
	}
	
	
}
