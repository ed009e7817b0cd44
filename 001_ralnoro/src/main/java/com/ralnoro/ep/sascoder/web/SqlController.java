/*
 * Exposes two POST endpoints under a session path that pass the session id, the raw servlet
 * request and the response to the injected SqlProvider, and return its result as the response
 * body. The controller holds no query logic of its own. Spring stores its application context here
 * through the ApplicationContextAware callback.
 */
package com.ralnoro.ep.sascoder.web;

import com.ralnoro.ep.sascoder.rest.representations.DistinctResults;
import com.ralnoro.ep.sascoder.rest.representations.QueryResults;
import com.ralnoro.ep.sascoder.service.sql.SqlProvider;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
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
	ApplicationContext appContext;

	Logger logger = Logger.getLogger(this.getClass());

	@Autowired
	SqlProvider sqlProvider;

	public static final String MEDIATYPE_JSON = "application/json";

	private static final String RESULTS_URI = "/sasexec/sessions/{session}/sql";
	private static final String DISTINCT_URI = "/sasexec/sessions/{session}/sqldistinct/";

	@RequestMapping(value = SqlController.RESULTS_URI, method = RequestMethod.POST)
	public @ResponseBody
	QueryResults get(@PathVariable("session") String uuid,
			HttpServletRequest nativeRequest, HttpServletResponse response)
			throws IOException {
		// No @RequestBody parameter is declared here, so Spring leaves the request body unread and
		// the provider can read it from nativeRequest itself.
		return sqlProvider.get(uuid, nativeRequest, response);
	}

	@RequestMapping(value = SqlController.DISTINCT_URI, method = RequestMethod.POST)
	public @ResponseBody
	DistinctResults getDistinct(@PathVariable("session") String uuid,
			@RequestBody String requestBody, HttpServletRequest nativeRequest,
			HttpServletResponse response) throws IOException {
		// Spring has already read the request body into requestBody, so the provider gets the text
		// and the native request separately.
		return sqlProvider.getDistinct(uuid, requestBody,
				nativeRequest, response);
	}

	/**
	 * Spring calls this once when it creates the bean and stores the context in appContext.
	 */
	public void setApplicationContext(ApplicationContext applicationContext)
			throws BeansException {
		this.appContext = applicationContext;
	}

}
