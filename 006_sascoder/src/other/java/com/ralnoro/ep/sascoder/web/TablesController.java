/*
 * Serves REST endpoints under /sasexec/sessions/{session} for listing tables, reading or posting
 * table and column metadata, and counting table rows. Each handler only reshapes its path values
 * and hands them, with the raw servlet request and response, to the injected TablesProvider. Table
 * names, and the column id in the POST column handler, carry '/' as "~ps~" and get it back before
 * delegation. The column handlers ignore Spring's bound columnId and decode the last URI segment
 * themselves, twice. Return values become the response body through @ResponseBody.
 */
package com.ralnoro.ep.sascoder.web;

import com.ralnoro.ep.sascoder.rest.representations.Table;
import com.ralnoro.ep.sascoder.service.tables.TablesProvider;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class TablesController implements ApplicationContextAware {

	/**
	 * Filled in by Spring through setApplicationContext once the bean is created.
	 */
	ApplicationContext _appContext;
	Logger logger = Logger.getLogger(getClass());
	public static final String MEDIATYPE_JSON = "application/json";

	/**
	 * Every handler delegates to this provider, so it must be injected before any request is
	 * served.
	 */
	@Autowired
	TablesProvider tablesProvider;

	// Tables
	private static final String GET_TABLES_URI = "/sasexec/sessions/{session}/tables";
	private static final String GET_TABLESLIB_URI = "/sasexec/sessions/{session}/tables/{libname}";
	/**
	 * Shares its pattern with POST_TABLESMETA_URI; only the HTTP method picks getTablesMeta or
	 * postTablesMeta.
	 */
	private static final String GET_TABLESMETA_URI = "/sasexec/sessions/{session}/tables/{libname}/{table}";
	private static final String POST_TABLESMETA_URI = "/sasexec/sessions/{session}/tables/{libname}/{table}";
	/**
	 * Same pattern as POST_COLUMNSMETA_URI, told apart by HTTP method.
	 */
	private static final String GET_COLUMNSMETA_URI = "/sasexec/sessions/{session}/columns/{columnId}";
	private static final String POST_COLUMNSMETA_URI = "/sasexec/sessions/{session}/columns/{columnId}";
	private static final String GET_TABLEROWS_URI = "/sasexec/sessions/{session}/tableRows/{libname}/{table}";

	@RequestMapping(value = GET_TABLES_URI, method = RequestMethod.GET)
	@ResponseBody
	public HashMap<String, Object> getTables(
			@PathVariable(value = "session") String uuid,
			HttpServletRequest nativeRequest, HttpServletResponse response) {

		// The session segment is passed on as uuid and the provider's map is returned unchanged as
		// the body.
		return this.tablesProvider.getTables(uuid, nativeRequest, response);
	}

	@RequestMapping(value = GET_TABLESLIB_URI, method = RequestMethod.GET)
	@ResponseBody
	public List<Table> getTablesLib(
			@PathVariable(value = "session") String uuid,
			@PathVariable(value = "libname") String libname,
			HttpServletRequest nativeRequest, HttpServletResponse response) {

		return this.tablesProvider.getTablesLib(uuid, libname, nativeRequest,
				response);
	}

	/**
	 * returnExtendedAttributes and getViewColumnCount carry no annotation, so Spring binds them
	 * from request parameters of the same names and leaves them null when those are absent.
	 */
	@RequestMapping(value = GET_TABLESMETA_URI, method = RequestMethod.GET)
	@ResponseBody
	public Table getTablesMeta(
			@PathVariable(value = "session") String uuid,
			@PathVariable(value = "libname") String libname,
			@PathVariable(value = "table") String tableName,
			String returnExtendedAttributes, String getViewColumnCount,
			HttpServletRequest nativeRequest, HttpServletResponse response) {

		// A literal '/' in the table name would add path segments and miss this mapping, so
		// clients send "~ps~" instead: "dir~ps~t1" becomes "dir/t1".
		tableName = tableName.replace("~ps~", "/");

		return this.tablesProvider.getTablesMeta(uuid, libname, tableName,
				returnExtendedAttributes, getViewColumnCount, nativeRequest,
				response);
	}

	@RequestMapping(value = POST_TABLESMETA_URI, method = RequestMethod.POST)
	@ResponseBody
	public Table postTablesMeta(@PathVariable(value = "session") String uuid,
			@PathVariable(value = "libname") String libname,
			@PathVariable(value = "table") String tableName,
			String returnExtendedAttributes, String getViewColumnCount,
			HttpServletRequest nativeRequest, HttpServletResponse response) {
		tableName = tableName.replace("~ps~", "/");

		return this.tablesProvider.postTablesMeta(uuid, libname, tableName,
				returnExtendedAttributes, getViewColumnCount, nativeRequest,
				response);
	}

	@RequestMapping(value = GET_COLUMNSMETA_URI, method = RequestMethod.GET)
	@ResponseBody
	public Object getColumnsMeta(@PathVariable(value = "session") String uuid,
			@PathVariable(value = "columnId") String columnId,
			String returnExtendedAttributes, HttpServletRequest nativeRequest,
			HttpServletResponse response) throws UnsupportedEncodingException {

		// Take the raw column id from the last segment of the request URI and
		// URL-decode it, keeping literal '+' characters.
		String encodedColumnId = nativeRequest.getRequestURI().split("/")[nativeRequest
				.getRequestURI().split("/").length - 1];

		// Turning '+' into "%2B" first stops URLDecoder from reading it as a space: "a+b%20c"
		// becomes "a%2Bb%20c", then "a+b c". Split drops trailing empty strings, so a trailing
		// slash still yields the id, and a malformed escape such as "%zz" makes decode throw
		// IllegalArgumentException.
		columnId = URLDecoder.decode(encodedColumnId.replace("+", "%2B"),
				"UTF-8").replace("%2B", "+");

		// Road-kill hack for 2nd pass.
		columnId = URLDecoder.decode(columnId.replace("+", "%2B"), "UTF-8")
				.replace("%2B", "+");

		// The provider's result is returned as an untyped Object and serialized as-is.
		return this.tablesProvider.getColumnsMeta(uuid, columnId,
				returnExtendedAttributes, nativeRequest, response);
	}

	@RequestMapping(value = POST_COLUMNSMETA_URI, method = RequestMethod.POST)
	@ResponseBody
	public Object postColumnsMeta(@PathVariable(value = "session") String uuid,
			@PathVariable(value = "columnId") String columnId,
			String returnExtendedAttributes, HttpServletRequest nativeRequest,
			HttpServletResponse response) throws UnsupportedEncodingException {

		// '/' arrives encoded as '~ps~' in the URL; restore it here before
		// URL-decoding the column id taken from the request URI.
		String encodedColumnId = nativeRequest.getRequestURI().split("/")[nativeRequest
				.getRequestURI().split("/").length - 1];

		// Unlike the GET handler, "~ps~" is restored before decoding, so "a~ps~b" enters decoding
		// as "a/b".
		encodedColumnId = encodedColumnId.replace("~ps~", "/");

		// After the second pass, "%252B" ends as "+": the first decode yields "%2B", and the
		// trailing replace turns that into '+'.
		columnId = URLDecoder.decode(encodedColumnId.replace("+", "%2B"),
				"UTF-8").replace("%2B", "+");

		// Road-kill hack for 2nd pass.
		columnId = URLDecoder.decode(columnId.replace("+", "%2B"), "UTF-8")
				.replace("%2B", "+");

		return this.tablesProvider.postColumnsMeta(uuid, columnId,
				returnExtendedAttributes, nativeRequest, response);
	}

	@Override
	public void setApplicationContext(ApplicationContext applicationContext)
			throws BeansException {

		// Kept on the controller; no handler here reads it.
		this._appContext = applicationContext;
	}

	/**
	 * Returns the number of rows of the given table.
	 */
	@RequestMapping(value = GET_TABLEROWS_URI, method = RequestMethod.POST)
	@ResponseBody
	public int getTableRows(@PathVariable(value = "session") String uuid,
			@PathVariable(value = "libname") String libname,
			@PathVariable(value = "table") String tableName,
			HttpServletRequest nativeRequest, HttpServletResponse response) {

		// Same "~ps~" to '/' restoration as the metadata handlers, so "dir~ps~t1" reaches the
		// provider as "dir/t1".
		tableName = tableName.replace("~ps~", "/");

		// The provider's int count is written directly as the response body.
		return this.tablesProvider.getTableRows(uuid, libname, tableName,
				nativeRequest, response);
	}

}
