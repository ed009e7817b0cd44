package com.ralnoro.ep.sascoder.service.tables;

import com.ralnoro.ep.sascoder.rest.representations.Column;
import com.ralnoro.ep.sascoder.rest.representations.Libref;
import com.ralnoro.ep.sascoder.rest.representations.RestSession;
import com.ralnoro.ep.sascoder.rest.representations.Table;
import com.ralnoro.ep.sascoder.service.TablesService;
import com.ralnoro.ep.sascoder.session.SessionManager;
import com.ralnoro.ep.sascoder.utilities.GeneralUtilities;
import com.ralnoro.ep.sascoder.utilities.LibrariesUtilities;
import com.ralnoro.ep.sascoder.utilities.SASUtils;
import com.ralnoro.iom.SAS.IWorkspace;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.springframework.web.bind.annotation.PathVariable;

public class TablesProviderIntegrated implements TablesProvider {

	Logger logger = Logger.getLogger(this.getClass());

	TablesService _tablesService;

	public static final String LOG_PART = "log";
	public static final String OUTPUT_URI_PART = "output";

	public static final String MEDIATYPE_JSON = "application/json";
	public static final String MEDIATYPE_URL_ENCODED = "application/x-www-form-urlencoded";

	/**
	 * @see com.ralnoro.ep.sascoder.service.tables.TablesProvider#
	 *      getTables(java.lang.String, javax.servlet.http.HttpServletRequest,
	 *      javax.servlet.http.HttpServletResponse)
	 */
	@SuppressWarnings("unchecked")
	@Override
	public HashMap<String, Object> getTables(
			@PathVariable("session") String uuid,
			HttpServletRequest nativeRequest,
			HttpServletResponse response) {
		try {
			// start the CORS support
			response.setHeader("Access-Control-Allow-Origin", "*");
			String uid = GeneralUtilities.getDevelopmentUUID(response,
					uuid.trim());
			RestSession session = SessionManager.getSessionManager().getSession(
					uid.trim());
			session.validateCookie(nativeRequest);
			HashMap<String, Object> tables = this._tablesService.getTables(
					null, session.connect());
			return tables;
		} catch (Exception e) {
			// store the exception encoded into the header
			response.setHeader("Exception", SASUtils.encodeException(e));

			// choose your own http status code to return
			response.setStatus(404);
		}

		return null;
	}

	/**
	 * @see com.ralnoro.ep.sascoder.service.tables.TablesProvider#
	 *      getTablesLib(java.lang.String, java.lang.String,
	 *      javax.servlet.http.HttpServletRequest,
	 *      javax.servlet.http.HttpServletResponse)
	 */
	@Override
	public List<Table> getTablesLib(@PathVariable("session") String uuid,
			@PathVariable("libname") String libname,
			HttpServletRequest nativeRequest, HttpServletResponse response) {
		try {
			// start the CORS support
			response.setHeader("Access-Control-Allow-Origin", "*");
			String uid = GeneralUtilities.getDevelopmentUUID(response,
					uuid.trim());
			RestSession session = SessionManager.getSessionManager().getSession(
					uid.trim());
			session.validateCookie(nativeRequest);

			IWorkspace sasSingleWs = session.connect();
			Libref lib = LibrariesUtilities.getLibnameWithConcats(sasSingleWs,
					libname);

			@SuppressWarnings("unchecked")
			HashMap<String, Object> tables = this._tablesService.getTables(
					libname, session.connect());
			@SuppressWarnings("unchecked")
			List<String> t = (List<String>) tables.get(libname);
			List<Table> tbls = new ArrayList<Table>();
			tbls = _tablesService.getTableMetadata(libname, t,
					session.connect(), lib.isReadOnly());
			return tbls;
		} catch (Exception e) {
			// store the exception encoded into the header
			response.setHeader("Exception", SASUtils.encodeException(e));

			// choose your own http status code to return
			response.setStatus(404);
		}

		return null;
	}

	/**
	 * @see com.ralnoro.ep.sascoder.service.tables.TablesProvider#
	 *      getTablesMeta(java.lang.String, java.lang.String, java.lang.String,
	 *      java.lang.String, javax.servlet.http.HttpServletRequest,
	 *      javax.servlet.http.HttpServletResponse)
	 */
	@Override
	public Table getTablesMeta(@PathVariable("session") String uuid,
			@PathVariable("libname") String libname,
			@PathVariable("table") String tableName,
			String returnExtendedAttributes,
			HttpServletRequest nativeRequest, HttpServletResponse response) {
		try {
			// start the CORS support
			response.setHeader("Access-Control-Allow-Origin", "*");
			String uid = GeneralUtilities.getDevelopmentUUID(response,
					uuid.trim());
			RestSession session = SessionManager.getSessionManager().getSession(
					uid.trim());
			session.validateCookie(nativeRequest);
			IWorkspace sasSingleWs = null;

			// the table name is taken from the last segment of the request URI and decoded twice
			tableName = nativeRequest
					.getRequestURI()
					.split("/")[nativeRequest.getRequestURI().split("/").length - 1];
			try {
				tableName = URLDecoder.decode(tableName, "UTF-8");
				tableName = URLDecoder.decode(tableName, "UTF-8");
			} catch (Exception e) {
				throw new RuntimeException("ID string decode failed:"
						+ e.getMessage());
			}
			String serverName = nativeRequest.getParameter("serverName");
			// allow user to override and retrieve metadata from serverName
			// other than current serverName
			String password = nativeRequest.getParameter("password");
			if (null == password) {
				password = "";
			}

			if (null != serverName && !serverName.equals("")) {
				sasSingleWs = session.connect(serverName);
			} else {
				sasSingleWs = session.connect();
			}

			if (tableName == null || tableName.trim().length() <= 0) {
				// no table name given
				return null;
			}

			String selector = "true";
			return this._tablesService.getTableMetadata(session, libname,
					tableName, sasSingleWs, serverName, password, selector,
					returnExtendedAttributes);
		} catch (Exception e) {
			// store the exception encoded into the header
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setHeader("ExceptionClassName", e.getClass().getName());

			// choose your own http status code to return
			response.setStatus(404);
		}

		return null;
	}

	@Override
	public Object getColumnsMeta(@PathVariable("session") String uuid,
			@PathVariable("columnId") String columnId,
			String returnExtendedAttributes, HttpServletRequest nativeRequest,
			HttpServletResponse response) {
		Table tableMetadata = null;
		Column columnProperty = null;

		try {
			// start the CORS support
			response.setHeader("Access-Control-Allow-Origin", "*");
			String uid = GeneralUtilities.getDevelopmentUUID(response,
					uuid.trim());
			RestSession session = SessionManager.getSessionManager().getSession(
					uid.trim());
			session.validateCookie(nativeRequest);

			String serverName = nativeRequest.getParameter("serverName");
			// allow user to override and retrieve metadata from serverName
			// other than current serverName
			IWorkspace sasSingleWs = null;
			if (null != serverName && !serverName.equals("")) {
				sasSingleWs = session.connect(serverName);
			} else {
				sasSingleWs = session.connect();
			}

			String[] arr = columnId.split("~");
			String libraryName = "";
			String tableName = "";
			String columnName = "";
			// scenario when library name and table name are also separated by tilde
			if (arr.length == 4) {
				libraryName = arr[1];
				tableName = arr[2];
				columnName = arr[3];
			}
			// scenario when the id has one extra leading part
			if (arr.length == 5) {
				libraryName = arr[2];
				tableName = arr[3];
				columnName = arr[4];
			}
			
			String selector = "true";
			
			tableMetadata = this._tablesService.getTableMetadata(session,
					libraryName, tableName, sasSingleWs, "", "", selector,
					returnExtendedAttributes);
			Column[] columns = tableMetadata.getColumns();
			for (int i = 0; i < columns.length; i++) {
				if (columns[i].getName().equals(columnName)) {
					columnProperty = columns[i];
				}
			}

			// keep only the extended attributes of the requested column
			ArrayList<String> arrList = tableMetadata.getExtendedColumnAttr();
			Iterator<String> it = arrList.iterator();
			while (it.hasNext()) {
				if (!belongsToColumn(it.next(), columnName, columns)) {
					it.remove();
				}
			}
			columnProperty.setExtendedColumnAttr(arrList);
			return columnProperty;
		} catch (Exception e) {
			// store the exception encoded into the header
			response.setHeader("Exception", SASUtils.encodeException(e));

			// choose your own http status code to return
			response.setStatus(404);

			return null;
		}
	}

	/**
	 * @return the tables service
	 */
	public TablesService getLibnameService() {
		return this._tablesService;
	}

	/**
	 * @param tablesService
	 *            the tables service to set
	 */
	public void setTablesService(TablesService tablesService) {
		this._tablesService = tablesService;
	}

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

}
