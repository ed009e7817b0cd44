/*
 * Serves three POST endpoints under /tool that each look up a client session by the UUID in the
 * path, read a JSON map from the body, and write a plain UTF-8 text result straight to the servlet
 * response: generated import code, a generated output data set name, or a data set's existence
 * status. Each handler resolves the session and its locale first, outside its try block, so a
 * missing session raises an exception to the framework. Failures after that point become a
 * localized, URI-encoded "Exception" header with status 500 and an empty body. The two data
 * handlers also take a remote session from the HTTP session, keyed by a request header. Spring
 * injects the application context, and a code generation service is fetched from it and
 * configured.
 */
package com.ralnoro.ep.sascoder.web;

import com.ralnoro.ep.sascoder.directory.DirectoryService;
import com.ralnoro.ep.sascoder.rest.representations.RestSession;
import com.ralnoro.ep.sascoder.session.RemoteSession;
import com.ralnoro.ep.sascoder.session.SessionManager;
import com.ralnoro.ep.sascoder.utilities.NLSUtils;
import com.ralnoro.ep.sascoder.utilities.SASUtils;
import com.ralnoro.ep.sascoder.utilities.StringUtil;
import com.ralnoro.ep.sascoder.utilities.query.DataUtilities;
import com.ralnoro.ep.sascoder.utilities.tools.ImportModel;
import com.ralnoro.ep.sascoder.utilities.tools.ImportServicesGenerator;
import com.ralnoro.svcs.common.query.generation.services.CodeGenerationService;

import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

/*
 * Handles Tools requests.
 */
@Controller
public class ToolController implements ApplicationContextAware {

	
	/**
	 * Set by setApplicationContext when Spring creates this bean.
	 */
	ApplicationContext appContext;

	Logger logger = Logger.getLogger(getClass());
	
	/**
	 * Looked up by type in setApplicationContext, then configured under the bean name
	 * cqsCodeGenerationService.
	 */
	CodeGenerationService cqsCodeGenerationService;

	public static final String MEDIATYPE_JSON = "application/json";

	private static final String CODE_GEN_URI = "/tool/import/{uuid}/codegen";

	private static final String NAME_GEN_URI = "/tool/{uuid}/datanamegen";

	private static final String EXISTS_URI = "/tool/{uuid}/exists";
	
	
	/**
	 * Builds an ImportModel from the request map and the session locale, hands it to
	 * ImportServicesGenerator together with the UUID, and streams the returned code as text/plain;
	 * because the method is void, only the writer below produces the body.
	 */
	@RequestMapping(value = CODE_GEN_URI, method = RequestMethod.POST)
	@ResponseBody
	public void generateImport(@PathVariable("uuid") String uuid, @RequestBody Object body, HttpServletRequest nativeRequest,
			HttpServletResponse response) throws Exception {
		
		logger.debug("Generating code for query.");		

		// The UUID is trimmed before lookup; an unknown session throws here, before the try block,
		// so it never reaches the error-header handling below.
		RestSession session = SessionManager.getSessionManager().getSession(uuid.trim());
		if (null == session) {
			throw new Exception("Invalid session.");
		}

		// Read before the try so both catch blocks can localize their messages.
		Locale locale = session.lookupLocale();
	    
		try {		
			// A body that is not a JSON object fails this cast and lands in the ClassCastException
			// branch.
			Map request = (Map) body;

			ImportModel importModel = new ImportModel(request, locale);
			ImportServicesGenerator ctlGenerator = new ImportServicesGenerator(importModel, locale, uuid);

			String generatedCode = ctlGenerator.generate();

			StringBuilder requestCodeBuilder = new StringBuilder();
			requestCodeBuilder.append(generatedCode);

			Writer writer = null;
			try {
				response.setCharacterEncoding("utf-8");
				response.setContentType("text/plain");
				// Encoding and content type are set before getOutputStream so the declared charset
				// matches the UTF-8 writer.
				writer = new OutputStreamWriter(response.getOutputStream(), "utf-8");
				writer.write(requestCodeBuilder.toString());
			} finally {
				if (null != writer) {
					writer.close();
				}
			}

		}
		catch (ClassCastException ex) {
			ex.printStackTrace();
			String exceptionMessage = ex.getLocalizedMessage();

			// If the error is that the number is too big.
			if (null != exceptionMessage && !"".equals(exceptionMessage)) {
				// Only this exact message text is swapped for the integer range error; any other
				// non-empty message is shown as it is.
				if ("java.lang.Long cannot be cast to java.lang.Integer".equals(exceptionMessage)) {
					exceptionMessage = NLSUtils.getResourceBundle(null, locale).getString("QueryIntegerRangeError.txt");
				}
			} else {
				// A null or empty message falls back to the generic unknown-error text.
				exceptionMessage = NLSUtils.getResourceBundle(null, locale).getString("QueryUnknownError.txt");
			}
			
			String formattedMessage = NLSUtils.formatMessage(NLSUtils.class, session.lookupLocale(), "QueryCodeGenError.fmt", exceptionMessage);
			// The formatted message is URI-encoded so localized text can travel in a header; the
			// body stays empty and the status is 500.
			response.setHeader("Exception", SASUtils.encodeURI(formattedMessage));			
			response.setStatus(500);
		} catch (Exception ex) {
			ex.printStackTrace();
			String exceptionMessage = ex.getLocalizedMessage();			
			if (null == exceptionMessage || "".equals(exceptionMessage)) {
				exceptionMessage = NLSUtils.getResourceBundle(null, locale).getString("QueryUnknownError.txt");
			}
			
			String formattedMessage = NLSUtils.formatMessage(NLSUtils.class, session.lookupLocale(), "QueryCodeGenError.fmt", exceptionMessage);
			response.setHeader("Exception", SASUtils.encodeURI(formattedMessage));
			response.setStatus(500);
		}

	}

	/**
	 * Reads libref, baseName and reservedList from the body and asks DataUtilities for a new data
	 * set name against the caller's remote session, writing that name as the whole response body.
	 */
	@RequestMapping(value = NAME_GEN_URI, method = RequestMethod.POST)
	@ResponseBody
	public void generateOutputName(@PathVariable("uuid") String uuid, @RequestBody Object body, HttpServletRequest nativeRequest,
			HttpServletResponse response) throws Exception{
		
		logger.debug("Generating output data name.");		

		RestSession session = SessionManager.getSessionManager().getSession(uuid.trim());
		if (null == session) {
			throw new Exception("Invalid session.");
		}

		Locale locale = session.lookupLocale();
	    
		try {
			Map request = (Map) body;

			String libref = (String) request.get("libref");			
			String baseName = (String) request.get("baseName");
			List reservedList = (List) request.get("reservedList");
			
			DataUtilities dataUtilities = new DataUtilities();
			// Null when there is no HTTP session or no usable RemoteSession-Id header; it is
			// passed on to DataUtilities as is.
			RemoteSession remoteSession = fishRemoteSessionOutOfHttpSession(nativeRequest);

			String newName = dataUtilities.generateDataSetName(remoteSession, libref, baseName, reservedList);
			
			Writer writer = null;
			try {
				response.setCharacterEncoding("utf-8");
				response.setContentType("text/plain");
				writer = new OutputStreamWriter(response.getOutputStream(), "utf-8");
				writer.write(newName);
			} finally {
				if (null != writer) {
					writer.close();
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			String exceptionMessage = ex.getLocalizedMessage();
			if (null == exceptionMessage || "".equals(exceptionMessage)) {
				exceptionMessage = NLSUtils.getResourceBundle(null, locale).getString("QueryUnknownError.txt");
			}
			String formattedMessage = NLSUtils.formatMessage(NLSUtils.class, session.lookupLocale(), "QueryGenereratingDatasetNameError.fmt", exceptionMessage);
			response.setHeader("Exception", SASUtils.encodeURI(formattedMessage));
			response.setStatus(500);
		}
		
	}

	
	/**
	 * Reads libref and member, asks DataUtilities for the data set status and writes the enum
	 * constant's toString text as the body; errors use the exist-check message format.
	 */
	@RequestMapping(value = EXISTS_URI, method = RequestMethod.POST)
	@ResponseBody
	public void exists(@PathVariable("uuid") String uuid, @RequestBody Object body, HttpServletRequest nativeRequest,
			HttpServletResponse response) throws Exception {

		logger.debug("Checking if data exists.");		

		RestSession session = SessionManager.getSessionManager().getSession(uuid.trim());
		if (null == session) {
			throw new Exception("Invalid session.");
		}

		Locale locale = session.lookupLocale();
	    
		try {
			Map request = (Map) body;

			String libref = (String) request.get("libref");
			String member = (String) request.get("member");
						
			DataUtilities dataUtilities = new DataUtilities();
			RemoteSession remoteSession = fishRemoteSessionOutOfHttpSession(nativeRequest);

			DirectoryService.eOutputDataset_Status status = dataUtilities.exists(remoteSession, libref, member);

			Writer writer = null;
			try {
				response.setCharacterEncoding("utf-8");
				response.setContentType("text/plain");
				writer = new OutputStreamWriter(response.getOutputStream(), "utf-8");
				writer.write(status.toString());
			} finally {
				if (null != writer) {
					writer.close();
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			String exceptionMessage = ex.getLocalizedMessage();
			if (null == exceptionMessage || "".equals(exceptionMessage)) {
				exceptionMessage = NLSUtils.getResourceBundle(null, locale).getString("QueryUnknownError.txt");
			}
			
			String formattedMessage = NLSUtils.formatMessage(NLSUtils.class, session.lookupLocale(), "QueryExistCheckError.fmt", exceptionMessage);
			response.setHeader("Exception", SASUtils.encodeURI(formattedMessage));
			response.setStatus(500);
		}
		
	}


	/**
	 * getSession(false) never creates an HTTP session; the RemoteSession-Id header value is the
	 * attribute key, so the result is null unless a session exists, the header is non-blank and an
	 * attribute is stored under that key.
	 */
	private RemoteSession fishRemoteSessionOutOfHttpSession(HttpServletRequest nativeRequest) {
		RemoteSession remoteSession = null;
		HttpSession httpSession = nativeRequest.getSession(false);
		String remoteSessionId = nativeRequest.getHeader("RemoteSession-Id");
		if (null != httpSession && ! StringUtil.isNullOrBlank(remoteSessionId)) {
			remoteSession = (RemoteSession) httpSession.getAttribute(remoteSessionId);
		}
		return remoteSession;
	}


	/**
	 * Spring calls this once the bean is created; getBean by type fails unless exactly one
	 * CodeGenerationService bean exists, and configureBean then applies the bean definition named
	 * cqsCodeGenerationService to that instance.
	 */
	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		this.appContext = applicationContext;	
		
		this.cqsCodeGenerationService = (CodeGenerationService) appContext.getAutowireCapableBeanFactory().getBean(CodeGenerationService.class);
		this.appContext.getAutowireCapableBeanFactory().configureBean(cqsCodeGenerationService, "cqsCodeGenerationService");
		
	}
}
