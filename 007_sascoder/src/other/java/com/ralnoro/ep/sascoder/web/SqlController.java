/*
 * Exposes two POST endpoints that pass the session id and the raw servlet request and response to
 * SqlProvider and return what it builds as the response body. The general endpoint passes no body,
 * so the provider reads its input from the request itself. The distinct-values endpoint accepts
 * only JSON and passes the body as a string. Nothing is caught here, so exceptions from the
 * provider propagate to the framework.
 */
package com.ralnoro.ep.sascoder.web;

import com.ralnoro.ep.sascoder.rest.representations.DistinctResults;
import com.ralnoro.ep.sascoder.rest.representations.QueryResults;
import com.ralnoro.ep.sascoder.service.sql.SqlProvider;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class SqlController implements ApplicationContextAware {
	// context will be initialized by spring in setter method
	ApplicationContext appContext;

	Logger logger = LogManager.getLogger(this.getClass());

	@Autowired
	SqlProvider sqlProvider;
	
	public static final String MEDIATYPE_JSON = "application/json";
	private static final String RESULTS_URI = "/sasexec/sessions/{session}/sql";
	private static final String DISTINCT_URI = "/sasexec/sessions/{session}/sqldistinct/";

	@RequestMapping(value = RESULTS_URI, method = RequestMethod.POST)
	public @ResponseBody
	QueryResults get(@PathVariable("session") String uuid, HttpServletRequest nativeRequest, HttpServletResponse response) throws IOException {
		// The response object is passed along, so the provider can set status or headers itself.
		QueryResults qr = sqlProvider.get(uuid, nativeRequest, response);
		return qr;
	}
	
	/**
	 * DISTINCT_URI ends with a slash, and the mapping is declared with that slash.
	 */
	@RequestMapping(value = DISTINCT_URI, method = RequestMethod.POST, consumes = MEDIATYPE_JSON)
	public @ResponseBody
	DistinctResults getDistinct(@PathVariable("session") String uuid, @RequestBody String requestBody, HttpServletRequest nativeRequest, HttpServletResponse response) throws IOException {
		DistinctResults r = sqlProvider.getDistinct(uuid, requestBody, nativeRequest, response);
		return r;
	}

	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		this.appContext = applicationContext;
	}
}
