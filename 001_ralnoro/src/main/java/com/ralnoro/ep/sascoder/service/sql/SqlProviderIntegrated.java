/*
 * Serves SQL queries and distinct-value lookups for a session. It parses paging parameters and
 * request content, then hands them to the SqlService in sqlService, which must be set through
 * setSqlService before either method is called. get reads the full query from the request body,
 * swaps the first pw= token it finds for its decoded form, and asks the service for results.
 * getDistinct pulls libref, member, column and type out of a form-style body. Both methods report
 * a service failure by putting the encoded exception in an Exception response header, setting
 * status 400 and returning null.
 */
package com.ralnoro.ep.sascoder.service.sql;

import com.ralnoro.ep.sascoder.rest.representations.DistinctResults;
import com.ralnoro.ep.sascoder.rest.representations.QueryResults;
import com.ralnoro.ep.sascoder.service.SqlService;
import com.ralnoro.ep.sascoder.utilities.FileUtilities;
import com.ralnoro.ep.sascoder.utilities.SASUtils;
import com.ralnoro.util.SasPasswordEncodingException;
import com.ralnoro.util.SasPasswordString;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;

@Controller
public class SqlProviderIntegrated implements SqlProvider {

	SqlService sqlService;
    Logger logger = Logger.getLogger(this.getClass());

	/**
	 * Get SQL results from a fully formed query string sent in the request body.
	 * The optional firstobs and numobs request parameters are used for paging.
	 * 
	 * @param uuid
	 * @param nativeRequest
	 * @param response
	 * @throws IOException
	 */
	@Override
	public QueryResults get(@PathVariable("session") String uuid, HttpServletRequest nativeRequest,
			HttpServletResponse response) throws java.io.IOException {

		int firstobs = 0;
		int numobs = 0;

		InputStream is = nativeRequest.getInputStream(); 
		// The body is read whole as UTF-8 and is the complete SQL text; nothing else in the
		// request carries the query.
		String fullQuery = FileUtilities.getStreamString(is, "UTF-8"); 

		String encodedPassword = "";
		String decodedPassword = "";
		String onlyPassword = "";
		
		// Matches pw= followed by optional whitespace, a braced word and more word characters, for
		// example pw= {tag}abc; only the first match is handled, so a second pw= token passes
		// through unchanged.
		Pattern pass_regex = Pattern.compile("((pw=\\s*\\{\\w+\\}\\w+))");

		Matcher matcher = pass_regex.matcher(fullQuery);
		
		// Get encoded password, decode it and replace in fullQuery
		if (matcher.find()) {
			onlyPassword = matcher.group(0);
			// For pw= {tag}abc this keeps " {tag}abc" with its leading space; the trimmed copy is
			// decoded, but the untrimmed text is what gets replaced, so the space before it stays
			// in the query.
			encodedPassword = onlyPassword.split("pw=")[1];
			try{
				decodedPassword = SasPasswordString.decode(URLDecoder.decode(encodedPassword.trim(), "UTF-8"));
				fullQuery = fullQuery.replace(encodedPassword, decodedPassword);
			} catch(SasPasswordEncodingException e){
				// A token that cannot be decoded ends the request with 400 before the query is
				// ever run.
				response.setHeader("Exception", SASUtils.encodeException(e));
				response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
				return null;
			}

		}
		
		
		// parse the query parameters
		String strFirstobs = nativeRequest.getParameter("firstobs");
		// Both paging values stay 0 when absent; a non-numeric value makes parseInt throw
		// NumberFormatException, which is not caught here and leaves the method.
		if (strFirstobs != null)
			firstobs = Integer.parseInt(strFirstobs);

		String strNumobs = nativeRequest.getParameter("numobs");
		if (strNumobs != null)
			numobs = Integer.parseInt(strNumobs);

		QueryResults r = null;
		try {
			r = sqlService.getResults(uuid, fullQuery, firstobs, numobs);
		} catch (final Exception e) {
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setStatus(HttpServletResponse.SC_BAD_REQUEST);

			return null;
		}
		return r;
	}
	

	/**
	 * Gets the distinct values for provided libref/member/column combination.
	 */
	@Override	
	public DistinctResults getDistinct(@PathVariable("session") String uuid, String requestBody, HttpServletRequest nativeRequest,
			HttpServletResponse response) throws java.io.IOException {
		
		
		int firstobs = 0;
		int numobs = 0;

		// parse the query parameters
		String strFirstobs = nativeRequest.getParameter("firstobs");
		if (strFirstobs != null)
			firstobs = Integer.parseInt(strFirstobs);

		String strNumobs = nativeRequest.getParameter("numobs");
		if (strNumobs != null)
			numobs = Integer.parseInt(strNumobs);
		
		String libref = "" ; 
		String member = "";
		String column = "";
		String type = "";
		
		// The whole body is URL-decoded first and then split into name=value pairs; a pair with no
		// value, such as column=, is ignored and the field stays empty, and a later duplicate name
		// overwrites an earlier one.
		String[] allParams = URLDecoder.decode(requestBody, "UTF-8").split("&");
		
		for (int ap=0; ap<allParams.length; ap++) {
			if (allParams[ap].split("=")[0].equals("libref") && allParams[ap].split("=").length > 1) {
				libref = allParams[ap].split("=")[1];				
			} 
			else if (allParams[ap].split("=")[0].equals("member") && allParams[ap].split("=").length > 1) {	
				member = allParams[ap].split("=")[1];				
			} 
			else if (allParams[ap].split("=")[0].equals("column") && allParams[ap].split("=").length > 1) {	
				column = allParams[ap].split("=")[1];				
			}
			else if (allParams[ap].split("=")[0].equals("type") && allParams[ap].split("=").length > 1) {	
				type = allParams[ap].split("=")[1];				
			}
		}
		
		// member and column get two further decodes each on top of the body-wide one, so %252541
		// becomes %2541, then %41, then A; libref and type are decoded only once.
		member = URLDecoder.decode(member, "UTF-8");
		column = URLDecoder.decode(column, "UTF-8");
		member = URLDecoder.decode(member, "UTF-8");
		column = URLDecoder.decode(column, "UTF-8");
		

		DistinctResults r = null;
		try {
			r = sqlService.getDistinctValues(uuid, libref, member, column, type, firstobs, numobs);
		} catch (final Exception e) {
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setStatus(HttpServletResponse.SC_BAD_REQUEST);

			return null;
		}
		return r;
	}
	
	
	public SqlService getSqlService() {
		return sqlService;
	}
	public void setSqlService(SqlService sqlService) {
		this.sqlService = sqlService;
	}

}
