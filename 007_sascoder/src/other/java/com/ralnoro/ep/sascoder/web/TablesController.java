/*
 * Spring MVC controller for the REST endpoints under /sasexec/sessions/{session}, covering session
 * tables, library tables, table and column metadata, and table rows. Each handler only cleans up
 * path values and hands them, with the raw servlet request and response, to the injected
 * TablesProvider. Whatever the provider returns becomes the response body. Table names and POSTed
 * column ids arrive with "~ps~" in place of "/", because a real slash would split the path. Column
 * ids are taken from the raw request URI and decoded twice.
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

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class TablesController implements ApplicationContextAware{
	/**
	 * Set once by Spring through setApplicationContext when the bean is created.
	 */
	ApplicationContext _appContext;

	Logger logger = LogManager.getLogger(this.getClass());

	public static final String MEDIATYPE_JSON="application/json";

	/**
	 * Does all the real work; every handler returns this provider's result unchanged.
	 */
	@Autowired TablesProvider tablesProvider;
	/**
	 * The {session} segment is bound to the uuid parameter in every handler.
	 */
	private static final String GET_TABLES_URI = "/sasexec/sessions/{session}/tables";
	private static final String GET_TABLESLIB_URI = "/sasexec/sessions/{session}/tables/{libname}";
	/**
	 * The GET and POST constants share one template and are told apart only by HTTP method.
	 */
	private static final String GET_TABLESMETA_URI = "/sasexec/sessions/{session}/tables/{libname}/{table}";
	private static final String POST_TABLESMETA_URI = "/sasexec/sessions/{session}/tables/{libname}/{table}";
	private static final String GET_COLUMNSMETA_URI = "/sasexec/sessions/{session}/columns/{columnId}";
	private static final String POST_COLUMNSMETA_URI = "/sasexec/sessions/{session}/columns/{columnId}";
	/**
	 * Mapped to POST below, despite the constant's name, so the JSON body can be sent.
	 */
	private static final String GET_TABLEROWS_URI = "/sasexec/sessions/{session}/tableRows/{libname}/{table}";

	@RequestMapping(value=GET_TABLES_URI, method=RequestMethod.GET)
	public @ResponseBody HashMap<String, Object> getTables(@PathVariable("session") String uuid, HttpServletRequest nativeRequest, HttpServletResponse response) {

		return  tablesProvider.getTables(uuid, nativeRequest, response);

	}

	@RequestMapping(value=GET_TABLESLIB_URI, method=RequestMethod.GET)
	public @ResponseBody List<Table> getTablesLib(@PathVariable("session") String uuid, @PathVariable("libname") String libname,
			HttpServletRequest nativeRequest, HttpServletResponse response) {


		return  tablesProvider.getTablesLib(uuid, libname, nativeRequest, response);


	}

	/**
	 * returnExtendedAttributes and getViewColumnCount have no annotation, so Spring binds them
	 * from optional request parameters of the same name; absent ones arrive as null.
	 */
	@RequestMapping(value=GET_TABLESMETA_URI, method=RequestMethod.GET)
	public @ResponseBody Table getTablesMeta(@PathVariable("session") String uuid, @PathVariable("libname") String libname, 
			@PathVariable("table") String tableName,
			String returnExtendedAttributes, String getViewColumnCount,HttpServletRequest nativeRequest,
			HttpServletResponse response) {
		// "~ps~" stands in for a path separator inside the table name
		tableName=tableName.replace("~ps~","/");
		return tablesProvider.getTablesMeta(uuid, libname, tableName, returnExtendedAttributes, getViewColumnCount, nativeRequest, response);

	}

	/**
	 * Only JSON bodies are accepted, and the body is passed to the provider as an unparsed string.
	 */
	@RequestMapping(value=POST_TABLESMETA_URI, method=RequestMethod.POST, consumes={MediaType.APPLICATION_JSON_VALUE})
	public @ResponseBody Table postTablesMeta(@PathVariable("session") String uuid, @PathVariable("libname") String libname, @PathVariable("table") String tableName,
			@RequestBody String requestBody, String returnExtendedAttributes, String getViewColumnCount, HttpServletRequest nativeRequest, HttpServletResponse response) {

		tableName=tableName.replace("~ps~","/");
		return tablesProvider.postTablesMeta(uuid,libname,tableName,requestBody, returnExtendedAttributes, getViewColumnCount, nativeRequest, response);

	}

	@RequestMapping(value=GET_COLUMNSMETA_URI, method=RequestMethod.GET)
	public @ResponseBody Object getColumnsMeta(@PathVariable("session") String uuid, 
			@PathVariable("columnId") String columnId,String returnExtendedAttributes,
			HttpServletRequest nativeRequest,HttpServletResponse response) throws UnsupportedEncodingException {

		// Take the raw last path segment and decode it twice, keeping literal '+' characters
		String encodedColumnId=nativeRequest.getRequestURI().split("/")[nativeRequest.getRequestURI().split("/").length-1];
		// URLDecoder turns '+' into a space, so '+' is shielded as "%2B" first and restored after;
		// a "%2B" produced by decoding also ends up as '+'. Example: "a%252Bb" becomes "a%2Bb"
		// here and then "a+b" by the replace.
		columnId=URLDecoder.decode(encodedColumnId.replace("+", "%2B"),"UTF-8").replace("%2B","+");
		// The second pass removes a second layer of encoding: "x%2520y" becomes "x%20y" on the
		// first pass and "x y" on this one.
		columnId=URLDecoder.decode(columnId.replace("+", "%2B"),"UTF-8").replace("%2B","+");
		return tablesProvider.getColumnsMeta(uuid, columnId, returnExtendedAttributes,
				nativeRequest,response);

	}

	@RequestMapping(value=POST_COLUMNSMETA_URI, method=RequestMethod.POST, consumes={MediaType.APPLICATION_JSON_VALUE})
	public @ResponseBody Object postColumnsMeta(@PathVariable("session") String uuid, @PathVariable("columnId") String columnId,
			@RequestBody String requestBody, String returnExtendedAttributes, HttpServletRequest nativeRequest, HttpServletResponse response)
					throws UnsupportedEncodingException {

		String encodedColumnId=nativeRequest.getRequestURI().split("/")[nativeRequest.getRequestURI().split("/").length-1];
		// Unlike the GET handler, this one maps "~ps~" to "/" before decoding, so an encoded
		// "~ps~" would survive as text.
		encodedColumnId=encodedColumnId.replace("~ps~","/");
		columnId=URLDecoder.decode(encodedColumnId.replace("+", "%2B"),"UTF-8").replace("%2B","+");
		columnId=URLDecoder.decode(columnId.replace("+", "%2B"),"UTF-8").replace("%2B","+");
		
		return tablesProvider.postColumnsMeta(uuid,columnId,requestBody, returnExtendedAttributes, 
				nativeRequest, response);
	}


	/**
	 * Required by ApplicationContextAware; Spring calls it during bean initialisation.
	 */
	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		this._appContext = applicationContext;

	}

	/**
	 * Handles POST only; the int from the provider is written as the response body.
	 */
	@RequestMapping(value=GET_TABLEROWS_URI, method=RequestMethod.POST, consumes={MediaType.APPLICATION_JSON_VALUE})
	public @ResponseBody int getTableRows(@PathVariable("session") String uuid, @PathVariable("libname") String libname, @PathVariable("table") String tableName,
			@RequestBody String requestBody, HttpServletRequest nativeRequest, HttpServletResponse response) {

		// Same "~ps~" to "/" mapping as the metadata handlers, applied before the provider call.
		tableName=tableName.replace("~ps~","/");
		return tablesProvider.getTableRows(uuid,libname,tableName,requestBody,nativeRequest,response);
	}
}
