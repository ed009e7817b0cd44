/*
 * Serves SQL query and distinct-value lookups for a session by reading paging and query input from
 * the HTTP request and delegating to the injected SqlService. In both methods firstobs and numobs
 * default to 0 when the parameter is absent. A service failure becomes an encoded Exception header
 * with status 400 and a null result.
 */
package com.ralnoro.ep.sascoder.service.sql;

import com.ralnoro.ep.sascoder.rest.representations.DistinctResults;
import com.ralnoro.ep.sascoder.rest.representations.QueryResults;
import com.ralnoro.ep.sascoder.service.SqlService;
import com.ralnoro.ep.sascoder.utilities.FileUtilities;
import com.ralnoro.ep.sascoder.utilities.SASUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;

@Controller
public class SqlProviderIntegrated implements SqlProvider {
	SqlService sqlService;
	Logger logger = Logger.getLogger(getClass());

	@Override
	public QueryResults get(@PathVariable("session") String uuid, HttpServletRequest nativeRequest, HttpServletResponse response) throws IOException {
		int firstobs = 0;
		int numobs = 0;
		InputStream is = nativeRequest.getInputStream();
		// The whole request body, read as UTF-8, is the query text.
		String fullQuery = FileUtilities.getStreamString(is, "UTF-8");

		String strFirstobs = nativeRequest.getParameter("firstobs");
		if (strFirstobs != null) {
			// A non-numeric value throws NumberFormatException before the try, so it is not mapped
			// to the 400 header.
			firstobs = Integer.parseInt(strFirstobs);
		}

		String strNumobs = nativeRequest.getParameter("numobs");
		if (strNumobs != null) {
			numobs = Integer.parseInt(strNumobs);
		}

		QueryResults r = null;
		try {
			r = sqlService.getResults(uuid, fullQuery, firstobs, numobs);
			return r;
		} catch (Exception e) {
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
		}

		return null;
	}

	@Override
	public DistinctResults getDistinct(@PathVariable("session") String uuid, String requestBody, HttpServletRequest nativeRequest, HttpServletResponse response) throws IOException {
		int firstobs = 0;
		int numobs = 0;
		String strFirstobs = nativeRequest.getParameter("firstobs");
		if (strFirstobs != null) {
			firstobs = Integer.parseInt(strFirstobs);
		}

		String strNumobs = nativeRequest.getParameter("numobs");
		if (strNumobs != null) {
			numobs = Integer.parseInt(strNumobs);
		}

		String libref="";
		String member="";
		String column="";
		String type="";
		// The body is decoded once as a whole, then split on & and =, keeping only the text up to
		// the next = as the value. Example: libref=WORK&member=A&column=X gives libref WORK,
		// member A and column X. Pairs without a value or with other keys are ignored, and a
		// repeated key keeps its last value.
		String[] allParams = URLDecoder.decode(requestBody, "UTF-8").split("&");
		for (int ap = 0; ap < allParams.length; ap++){
			if (allParams[ap].split("=")[0].equals("libref") && allParams[ap].split("=").length > 1){
				libref=allParams[ap].split("=")[1];
			} else if (allParams[ap].split("=")[0].equals("member") && allParams[ap].split("=").length > 1) {
				member=allParams[ap].split("=")[1];
			} else if (allParams[ap].split("=")[0].equals("column") && allParams[ap].split("=").length > 1) {
				column=allParams[ap].split("=")[1];
			} else if (allParams[ap].split("=")[0].equals("type") && allParams[ap].split("=").length > 1) {
				type=allParams[ap].split("=")[1];
			}
		}
		// member and column each go through two more decodes after the body-level one; libref and
		// type are used as split.
		member = URLDecoder.decode(member, "UTF-8");
		column = URLDecoder.decode(column, "UTF-8");
		member = URLDecoder.decode(member, "UTF-8");
		column = URLDecoder.decode(column, "UTF-8");

		DistinctResults r = null;
		try {
			r = sqlService.getDistinctValues(uuid, libref, member, column, type, firstobs, numobs);
			return r;
		} catch (Exception e) {
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
		}

		return null;
	}

	public SqlService getSqlService() {
		return sqlService;
	}

	/**
	 * Both request methods call sqlService without a null check, so it must be set before requests
	 * arrive.
	 */
	public void setSqlService(SqlService sqlService) {
		this.sqlService = sqlService;
	}
}
