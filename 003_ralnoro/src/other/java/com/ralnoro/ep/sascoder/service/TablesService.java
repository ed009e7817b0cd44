/*
 * Works with the members of SAS libraries through an IWorkspace. Member listings and existence
 * checks run SQL against sashelp.vtable over an MVAConnection built on the workspace's
 * DataService; each method opens its own connection and closes it in a finally block. getTables
 * can instead walk every assigned libref through the DataService API. Metadata and row counts are
 * delegated to RestSession, with the engine and the Hadoop, DBMS and read-only flags taken from
 * LibrariesUtilities, and deletion goes through ILibref.DeleteMember.
 */
package com.ralnoro.ep.sascoder.service;

import com.ralnoro.ep.sascoder.rest.representations.Libref;
import com.ralnoro.ep.sascoder.rest.representations.RestSession;
import com.ralnoro.ep.sascoder.rest.representations.Table;
import com.ralnoro.ep.sascoder.utilities.LibrariesUtilities;
import com.ralnoro.ep.sascoder.utilities.SASUtils;
import com.ralnoro.ep.sascoder.utilities.SecureString;
import com.ralnoro.iom.SAS.IDataServicePackage.NoLibrary;
import com.ralnoro.iom.SAS.ILibref;
import com.ralnoro.iom.SAS.IWorkspace;
import com.ralnoro.iom.SAS.LNameNoAssign;
import com.ralnoro.iom.SAS.NoAccessMethod;
import com.ralnoro.iom.SASIOMDefs.GenericError;
import com.ralnoro.iom.SASIOMDefs.StringSeqHolder;
import com.ralnoro.rio.MVAConnection;

import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

import org.apache.log4j.Logger;

public class TablesService {
	private static Logger logger = Logger.getLogger(TablesService.class);

	public static String defUser = "exampleUser"; 
	public static String defPass = "<password>";
	
	/**
	 * Returns entries as MEMNAME.MEMTYPE: a member CLASS of type DATA gives CLASS.DATA, with both
	 * values trimmed to drop padding. The library name is validated before it goes into the SQL
	 * and is upper-cased for the comparison.
	 */
	public List<String> getTableList(String libname, IWorkspace workspace) throws Exception {
	
		Properties jdbcProps = new Properties();
		MVAConnection connection = new MVAConnection(workspace.DataService(),jdbcProps);
		
		List<String> tables = new ArrayList<String>();
		
		SASUtils.validateSASName(libname);
		

		String sql = "select memname,memtype from sashelp.vtable where libname='"+libname.toUpperCase()+"'";
		try {

			Statement st = connection.createStatement();
			ResultSet rs = st.executeQuery(sql);
			
			while(rs.next()) {
				String table = rs.getString(1);
				String type = rs.getString(2);
				tables.add(table.trim()+"."+type.trim());
				
			}
			rs.close();
			st.close();
			
			
		} catch(Exception e) {
			// A failed query returns the entries read so far, possibly none, instead of throwing;
			// the finally block still closes the connection.
			return tables;
		} finally {
			connection.close();
		}
	
		
		return tables;
		
		
	}

	/**
	 * Static, so it can be called without an instance. Gives false when either name is null, when
	 * no row matches, or when anything fails, and failures are logged only at debug level.
	 */
	public static boolean datasetExists(String libraryName, String memberName,IWorkspace workspace) {
		boolean exists = false;
		
		try {
			if(libraryName != null && memberName != null) {
				 
				Properties jdbcProps = new Properties();
				MVAConnection connection = new MVAConnection(workspace.DataService(),jdbcProps);
				

				// Single quotes are doubled so the names stay inside their SQL literals
				String sql = "select memname,memtype from sashelp.vtable where libname='"+libraryName.toUpperCase().replace("'", "''")+"' and memname='"+memberName.toUpperCase().replace("'", "''")+"'";
				try {

					Statement st = connection.createStatement();
					
					ResultSet rs = st.executeQuery(sql);
					
					// Returning from inside the try still runs the finally block, so the
					// connection is closed.
					if(rs.next()) {
						return true;	
					}
					rs.close();
					st.close();
					
				} catch(Exception e) {
						
					logger.debug("Unable to determine if dataset exists",e);
					
				} finally {
					connection.close();
				}
			}


				
			
		} catch(Exception e) {
		
			logger.debug("Unable to determine if dataset exists",e);

		}

		
		return exists;
		
	}
	
	
	
	/**
	 * With a libname, maps that one name, as given and not upper-cased, to its MEMNAME.MEMTYPE
	 * list, which is empty if the query fails. Without a libname, maps every libref from
	 * ListLibrefs to the data set names from ListDataSets. The listed IOM errors are logged and
	 * give null; other exceptions propagate.
	 */
	public HashMap<String,Object> getTables(String libname,IWorkspace workspace) throws Exception {
		
		HashMap<String,Object> data = new HashMap<String,Object>(); 
		try {
		
			StringSeqHolder tableList = new StringSeqHolder();
			List<String> tables = new ArrayList<String>();
			
			if(libname != null) {
				 
				Properties jdbcProps = new Properties();
				MVAConnection connection = new MVAConnection(workspace.DataService(),jdbcProps);
				
				
				SASUtils.validateSASName(libname);
				

				String sql = "select memname,memtype from sashelp.vtable where libname='"+libname.toUpperCase()+"'";
				try {

					Statement st = connection.createStatement();
					
					ResultSet rs = st.executeQuery(sql);
					
					//Loop through the result sets
					while(rs.next()) {
					
						String table = rs.getString(1);
						String type = rs.getString(2);
						tables.add(table.trim()+"."+type.trim());
						
					}
					rs.close();
					st.close();
					
					
				} catch(Exception e) {
							
				} finally {
					connection.close();
				}

				data.put(libname, tables);
				return data;
				
			} else {
						
				StringSeqHolder librefsHolder = new StringSeqHolder();
				
				workspace.DataService().ListLibrefs(librefsHolder);
				
				String[] librefs = librefsHolder.value;
				
				for(int i=0;i<librefs.length;i++) {
				
					ILibref libref = workspace.DataService().UseLibref(librefs[i]);
					
					libref.ListDataSets(tableList);
				
					for(int j=0;j<tableList.value.length;j++) {
						tables.add(tableList.value[j]);
					}
					
					data.put(librefs[i], tables);
					// A fresh list is started so each libref keeps its own entries instead of
					// sharing one list.
					tables = new ArrayList<String>();
					
				}
			}

			return data;
		
		} catch(NoAccessMethod e) {
			logger.error("Unable to get tables.",e);
		} catch (LNameNoAssign e) {
			logger.error("Unable to get tables.",e);
		} catch (NoLibrary e) {
			logger.error("Unable to get tables.",e);
		} catch (GenericError ge) {
			logger.error("Unable to get tables.",ge);
		}
		
		return null;
		
	}
	
	
	
	public Table getTableMetadata(RestSession session, String libname, String tableName, IWorkspace workspace,String serverName,SecureString password,String returnExtendedAttributes,Boolean getViewColumnCount) throws Exception {
		
		Table tableMetadata = null;
		
		// The library is looked up together with its concatenations, so its engine and flags can
		// be passed to the session and copied onto the result.
		Libref lib = LibrariesUtilities.getLibnameWithConcats(workspace,libname);
		
		boolean isHadoop = lib.getIsHadoop();
		boolean isDBMS = lib.getIsDBMS();

		tableMetadata = session.getTableMetadata(libname, tableName, workspace,password,"true",returnExtendedAttributes,getViewColumnCount,isHadoop,isDBMS,lib.getEngine());
	
		
		// The server name and read-only flag come from this call's arguments and library lookup,
		// not from the session.
		tableMetadata.setServerName(serverName);
		tableMetadata.setReadOnly(lib.isReadOnly());
		
		return tableMetadata;
		
		
	}
	
	/**
	 * Builds one bare Table per name, in list order, carrying only the library and the given
	 * flags; nothing is queried from the workspace.
	 */
	public List<Table> getTableMetadata(String libname, List<String> names, IWorkspace workspace,boolean isReadOnly,boolean isHadoop,boolean isDBMS,String engine) throws LNameNoAssign, NoLibrary, GenericError {
		
		List<Table> tables = new ArrayList<Table>();
		
		for(String tableName: names) { 
		
			Table tableMetadata = new Table(tableName);
			tableMetadata.setLibrary(libname);
			tableMetadata.setReadOnly(isReadOnly);
			tableMetadata.setIsHadoop(isHadoop);
			tableMetadata.setIsDBMS(isDBMS);
			tableMetadata.setEngine(engine);
			
			tables.add(tableMetadata);
			
		}
		
		return tables;
		
	}

	
	public void deleteTable(String lib, String table, String tableType, IWorkspace ws,SecureString password) throws Exception {
		
		ILibref libref = ws.DataService().UseLibref(lib);
		try {
			// Only the exact, case-sensitive string VIEW deletes with member type VIEW; any other
			// type passes an empty member type. A null password is sent as an empty string.
			if( tableType.equals("VIEW") ) {
				if (null != password) {
					libref.DeleteMember(table,"VIEW",password.unsealAsString());
				} else {
					libref.DeleteMember(table,"VIEW","");
				}
			}else {
				if (null != password) {
					libref.DeleteMember(table,"", password.unsealAsString());
				} else {
					libref.DeleteMember(table,"","");
				}
			}
		} catch (Exception e) {
			throw e;
		}
		
	}	
	
	/**
	 * Row counting is done by the session; this method passes its result through.
	 */
	public int getTableRows(RestSession session,String libname, String tableName, IWorkspace workspace,String serverName,SecureString password) throws Exception {

		int rows = session.getTableRows(libname, tableName, workspace,password);
		
		return rows;
		
		
	}
	
	

	
}
