/*
 * Offers three POST endpoints under /query/{uuid} that work on a query session: turn a JSON query
 * model into SAS code, pick an unused output data set name, and report whether a data set exists.
 * Each looks up the RestSession for the trimmed uuid and uses its locale for parsing and messages,
 * then writes a plain-text UTF-8 reply. A failure inside the main try becomes a 500 with a
 * localized, URI-encoded "Exception" header instead of a body. The name and existence endpoints
 * also fetch a RemoteSession from the HTTP session, keyed by the "RemoteSession-Id" header.
 */
package com.ralnoro.ep.sascoder.web;

import com.ralnoro.ep.sascoder.directory.DirectoryService;
import com.ralnoro.ep.sascoder.rest.representations.RestSession;
import com.ralnoro.ep.sascoder.session.RemoteSession;
import com.ralnoro.ep.sascoder.session.SessionManager;
import com.ralnoro.ep.sascoder.utilities.NLSUtils;
import com.ralnoro.ep.sascoder.utilities.SASUtils;
import com.ralnoro.ep.sascoder.utilities.StringUtil;
import com.ralnoro.ep.sascoder.utilities.Util;
import com.ralnoro.ep.sascoder.utilities.query.CommonQueryServicesGenerator;
import com.ralnoro.ep.sascoder.utilities.query.DataUtilities;
import com.ralnoro.ep.sascoder.utilities.query.QueryModel;
import com.ralnoro.ep.sascoder.utilities.query.QueryOutputType;
import com.ralnoro.svcs.common.query.generation.services.CodeGenerationService;

import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class CommonQueryServicesController implements ApplicationContextAware {

	ApplicationContext appContext;
	Logger logger = LogManager.getLogger(this.getClass());

	/**
	 * Set in setApplicationContext; generateQuery passes it to the generator.
	 */
	CodeGenerationService cqsCodeGenerationService;

	public final static String MEDIATYPE_JSON = "application/json";

	private final static String CODE_GEN_URI = "/query/{uuid}/codegen";
	private final static String NAME_GEN_URI = "/query/{uuid}/datanamegen";
	private final static String EXISTS_URI = "/query/{uuid}/exists";

	@RequestMapping(value={CODE_GEN_URI}, method=RequestMethod.POST, consumes="application/json")
	@ResponseBody
	public void generateQuery(@PathVariable("uuid") String uuid, @RequestBody Object body, HttpServletRequest nativeRequest, HttpServletResponse response)throws Exception {

		logger.debug("Generating code for query.");
		// The lookup happens before the try, so an unknown session escapes as an exception rather
		// than as the header-based error reply.
		RestSession session = SessionManager.getSessionManager().getSession(uuid.trim());
		if (null == session)
			throw new Exception("Invalid session.");
		
		Locale locale = session.lookupLocale();

		try
		{
			@SuppressWarnings("unchecked")
			Map<String, Object> query = (Map<String, Object>) body;

			// The map becomes a QueryModel, which the generator turns into SQL through the code
			// generation service.
			QueryModel queryModel = new QueryModel(query, locale);
			CommonQueryServicesGenerator cqsGenerator = new CommonQueryServicesGenerator(queryModel, locale);
			String generatedSql = cqsGenerator.generate(this.cqsCodeGenerationService);
			StringBuilder queryCodeBuilder = new StringBuilder();


			// Table or View output is wrapped: drop any existing member, run the SQL, then open
			// the result. For a Table the order is the drop step, a blank line, the SQL, a blank
			// line, then %web_open_table(lib.member);
			if ((queryModel.getOutputType() == QueryOutputType.Table ) || (queryModel.getOutputType() == QueryOutputType.View ))
			{
				String librefDotMember = queryModel.generateLibrefDotMember();
				// Names that Util reports as n-literalized get an inline exist check and a PROC
				// SQL drop instead of the %web_drop_table macro call.
				if (Util.isNliteralizedTableName(librefDotMember))
				{
					queryCodeBuilder.append("%if %sysfunc(exist(" + librefDotMember + ")) %then %do;\r\n" ); 
					queryCodeBuilder.append("proc sql;\r\n" ); 

					// Picks DROP TABLE or DROP VIEW to match the requested output type.
					if (queryModel.getOutputType() == QueryOutputType.Table )
						queryCodeBuilder.append("    drop table " + librefDotMember + ";\r\n" ); 
					else
						queryCodeBuilder.append("    drop view " + librefDotMember + ";\r\n" ); 

					queryCodeBuilder.append("run;\r\n\r\n" ); 

					queryCodeBuilder.append("%end;;\r\n\r\n" ); 
				}
				else
				{
					queryCodeBuilder.append("%web_drop_table(" + librefDotMember + ");\r\n\r\n" ); 
				}
				queryCodeBuilder.append(generatedSql);
				queryCodeBuilder.append("\r\n\r\n");
				queryCodeBuilder.append("%web_open_table(" + librefDotMember + ");");    				
			}
			else
			{
				// Any other output type gets the SQL alone, with no drop or open steps.
				queryCodeBuilder.append(generatedSql);
			}

			Writer writer = null;
			try {
				response.setCharacterEncoding("utf-8");
				response.setContentType("text/plain");
				// The writer is closed in finally, which also closes the response stream after the
				// single write.
				writer = new OutputStreamWriter(response.getOutputStream(), "utf-8");
				writer.write(queryCodeBuilder.toString());
			}
			finally {
				if(null != writer)
					writer.close();
			}
		}
		catch (Exception ex) 
		{
			this.logger.debug("Unable to generate query.", ex);
			String exceptionMessage = ex.getLocalizedMessage();

			// An exception with no message falls back to the bundle's generic unknown-error text,
			// so the formatted message is never built from a null or blank string.
			if ((null == exceptionMessage) || ("".equals(exceptionMessage)))
				exceptionMessage = NLSUtils.getResourceBundle(null, locale).getString("QueryUnknownError.txt");

			String formattedMessage = NLSUtils.formatMessage(NLSUtils.class, session.lookupLocale(), "QueryCodeGenError.fmt", exceptionMessage);
			// The message is URI-encoded so that localized text can travel in an HTTP header; the
			// body stays empty and the status is 500.
			response.setHeader("Exception", SASUtils.encodeURI(formattedMessage));
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}
	}

	@RequestMapping(value={NAME_GEN_URI}, method=RequestMethod.POST, consumes="application/json")
	@ResponseBody
	public void generateOutputName(@PathVariable("uuid") String uuid, @RequestBody Object body, HttpServletRequest nativeRequest, HttpServletResponse response)throws Exception {

		logger.debug("Generating output data name.");
		RestSession session = SessionManager.getSessionManager().getSession(uuid.trim());
		if (null == session)
			throw new Exception("Invalid session.");

		Locale locale = session.lookupLocale();
		try
		{
			@SuppressWarnings("unchecked")
			Map<String, Object> request = (Map<String, Object>) body;
			// Expects the keys "libref" and "baseName" as strings and "reservedList" as a list of
			// strings; a value of another type makes a cast throw, and the catch turns that into
			// the error header.
			String libref = (String) request.get("libref");
			String baseName = (String) request.get("baseName");
			@SuppressWarnings("unchecked")
			List<String> reservedList = (List<String>)request.get("reservedList");
			DataUtilities dataUtilities = new DataUtilities();
			// Can be null when there is no HTTP session or no RemoteSession-Id header; it is
			// passed to DataUtilities as is.
			RemoteSession remoteSession = fishRemoteSessionOutOfHttpSession(nativeRequest);
			String newName = dataUtilities.generateDataSetName(remoteSession, libref, baseName, reservedList);

			Writer writer = null;
			try {
				response.setCharacterEncoding("utf-8");
				response.setContentType("text/plain");
				writer = new OutputStreamWriter(response.getOutputStream(), "utf-8");
				writer.write(newName);
			}
			finally {
				if(null != writer)
					writer.close();
			}
		}
		catch (Exception ex) 
		{
			this.logger.debug("Unable to generate output name.", ex);
			String exceptionMessage = ex.getLocalizedMessage();

			if ((null == exceptionMessage) || ("".equals(exceptionMessage)))
				exceptionMessage = NLSUtils.getResourceBundle(null, locale).getString("QueryUnknownError.txt");

			String formattedMessage = NLSUtils.formatMessage(NLSUtils.class, session.lookupLocale(), "QueryGenereratingDatasetNameError.fmt", exceptionMessage);
			response.setHeader("Exception", SASUtils.encodeURI(formattedMessage));
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}
	}

	@RequestMapping(value={EXISTS_URI}, method=RequestMethod.POST, consumes="application/json")
	@ResponseBody
	public void exists(@PathVariable("uuid") String uuid, @RequestBody Object body, HttpServletRequest nativeRequest, HttpServletResponse response)throws Exception {

		logger.debug("Checking if data exists.");
		RestSession session = SessionManager.getSessionManager().getSession(uuid.trim());
		if (null == session)
			throw new Exception("Invalid session.");
		
		Locale locale = session.lookupLocale();

		try
		{
			@SuppressWarnings("unchecked")
			Map<String, Object> request = (Map<String, Object>) body;
			String libref = (String) request.get("libref");
			String member = (String) request.get("member");
			DataUtilities dataUtilities = new DataUtilities();
			RemoteSession remoteSession = fishRemoteSessionOutOfHttpSession(nativeRequest);

			// The status enum value is written back through its toString.
			DirectoryService.eOutputDataset_Status status = dataUtilities.exists(remoteSession, libref, member);
			Writer writer = null;
			try {
				response.setCharacterEncoding("utf-8");
				response.setContentType("text/plain");
				writer = new OutputStreamWriter(response.getOutputStream(), "utf-8");
				writer.write(status.toString());
			}
			finally {
				if(null != writer)
					writer.close();
			}
		}
		catch (Exception ex) 
		{
			this.logger.debug("Unable to check if data exists.", ex);
			String exceptionMessage = ex.getLocalizedMessage();

			if ((null == exceptionMessage) || ("".equals(exceptionMessage)))
				exceptionMessage = NLSUtils.getResourceBundle(null, locale).getString("QueryUnknownError.txt");

			String formattedMessage = NLSUtils.formatMessage(NLSUtils.class, session.lookupLocale(), "QueryExistCheckError.fmt", exceptionMessage);
			response.setHeader("Exception", SASUtils.encodeURI(formattedMessage));
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}
	}

	/**
	 * getSession(false) never creates a session; the header value names the HTTP session attribute
	 * that holds the RemoteSession. Returns null if there is no session or the header is missing
	 * or blank.
	 */
	private RemoteSession fishRemoteSessionOutOfHttpSession(HttpServletRequest nativeRequest) {
		RemoteSession remoteSession = null;
		HttpSession httpSession = nativeRequest.getSession(false);
		String remoteSessionId = nativeRequest.getHeader("RemoteSession-Id");
		if ((null != httpSession) && !StringUtil.isNullOrBlank(remoteSessionId))
			remoteSession = (RemoteSession)httpSession.getAttribute(remoteSessionId);
		return remoteSession;
	}

	@Override
	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		this.appContext = applicationContext;
		// Fetches the service bean by type, then applies the bean definition named
		// "cqsCodeGenerationService" to it, so the controller works with a configured instance.
		this.cqsCodeGenerationService = this.appContext.getAutowireCapableBeanFactory().getBean(CodeGenerationService.class);
		this.appContext.getAutowireCapableBeanFactory().configureBean(cqsCodeGenerationService, "cqsCodeGenerationService");
	}
}
