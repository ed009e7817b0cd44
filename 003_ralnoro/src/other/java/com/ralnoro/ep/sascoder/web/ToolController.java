/*
 * Spring MVC controller with three POST endpoints, each keyed by a session uuid in the path:
 * generate import code, generate an output data set name, and check whether a data set exists.
 * Each handler looks up the RestSession, takes its locale, casts the JSON body to a Map, does its
 * work and writes the result to the response as UTF-8 plain text. Failures inside the handler's
 * try block are logged, turned into a localized message, URI-encoded into an "Exception" response
 * header and given status 500. The name and exists handlers also need a RemoteSession, which they
 * read from the HTTP session under a key named by a request header.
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

 /**
 * Provides other data munging tool calls.
 * 
 *
 */
@Controller
public class ToolController implements ApplicationContextAware{
	
	/**
	 * Set once by Spring through setApplicationContext, before requests are served.
	 */
	ApplicationContext appContext;
	Logger logger = Logger.getLogger(getClass());		
	/**
	 * Fetched by type and configured in setApplicationContext.
	 */
	CodeGenerationService cqsCodeGenerationService; 
	
	public static final String MEDIATYPE_JSON= "application/json";					//$NON-NLS-1$
	private static final String CODE_GEN_URI = "/tool/import/{uuid}/codegen";		//$NON-NLS-1$
	private static final String NAME_GEN_URI = "/tool/{uuid}/datanamegen";			//$NON-NLS-1$
	private static final String EXISTS_URI = "/tool/{uuid}/exists";					//$NON-NLS-1$
	
	/**
	 * Generates import code and writes it to the response as plain text.
	 * 
	 * @param uuid - A session uuid.
	 * @param request - The import model.
	 * @param nativeRequest - Servlet API
	 * @param response - Servlet API
	 * @throws Exception
	 */
	@RequestMapping(value=CODE_GEN_URI, method=RequestMethod.POST)
	@ResponseBody
	public void generateImport(
			@PathVariable("uuid") String uuid,
			@RequestBody Object request,
			HttpServletRequest nativeRequest, 
			HttpServletResponse response) throws Exception{

		logger.debug("Generating code for query.");								 //$NON-NLS-1$
		// The uuid is trimmed, so surrounding whitespace in the path still matches a session. An
		// unknown session throws here, before the try block, so it leaves the handler as an
		// exception instead of setting the "Exception" header and status 500.
		RestSession session = SessionManager.getSessionManager().getSession(uuid.trim());		
		if(null == session){
			throw new Exception("Invalid session.");							 //$NON-NLS-1$
		}
		Locale locale = session.lookupLocale();
		
		try {
			
			// A body that is not a JSON object fails this cast with a ClassCastException, which
			// the first catch below handles.
			Map model = (Map) request;
			ImportModel importModel = new ImportModel(model, locale);
			// The generator gets the raw (untrimmed) uuid as its session id, together with the
			// model and locale.
			ImportServicesGenerator ctlGenerator = new ImportServicesGenerator(importModel, locale, uuid /* session id */);
			String generatedCode = ctlGenerator.generate();		
			StringBuilder requestCodeBuilder = new StringBuilder();
			requestCodeBuilder.append(generatedCode);
			Writer writer = null;
			try {				
				// The charset is set before getOutputStream, and the writer also encodes as UTF-8,
				// so the bytes match the declared charset.
				response.setCharacterEncoding("utf-8");							 //$NON-NLS-1$
				response.setContentType("text/plain");							 //$NON-NLS-1$
				writer = new java.io.OutputStreamWriter(response.getOutputStream(),"utf-8"); //$NON-NLS-1$
				writer.write(requestCodeBuilder.toString()); 
		    }			 
			finally{
				 // The writer stays null if getOutputStream or the writer constructor throws, so
				 // close is only called on a writer that exists; closing also flushes the written
				 // text.
				 if (null != writer){
					 writer.close();
				 }
			}			
		}
		
		catch (ClassCastException ex){
			logger.error("Unable to generate import model.",ex); //$NON-NLS-1$
			
			// An empty or null message is replaced by the bundle's generic unknown-error text, so
			// the header never carries a blank reason.
			String exceptionMessage = ex.getLocalizedMessage();
	    	if(null == exceptionMessage || "".equals(exceptionMessage)){ //$NON-NLS-1$
	    		exceptionMessage = NLSUtils.getResourceBundle(null, locale).getString("QueryUnknownError.txt");  //$NON-NLS-1$
	    	}
	    	
	    	else if("java.lang.Long cannot be cast to java.lang.Integer".equals(exceptionMessage)){  //$NON-NLS-1$
	    		exceptionMessage = NLSUtils.getResourceBundle(null, locale).getString("QueryIntegerRangeError.txt");  //$NON-NLS-1$
	    	}
	    	
	    	// The chosen message is placed into the localized QueryCodeGenError.fmt template.
	    	String formattedMessage = NLSUtils.formatMessage(NLSUtils.class, session.lookupLocale(),
					"QueryCodeGenError.fmt", exceptionMessage); //$NON-NLS-1$
			// The message is URI-encoded so localized text can travel in an HTTP header; the
			// client reads the reason from this header and the status from the 500.
			response.setHeader("Exception", SASUtils.encodeURI(formattedMessage));
			response.setStatus(500);
		}
		
		catch (Exception ex){
			logger.error("Unable to generate import model.",ex); //$NON-NLS-1$
			
			String exceptionMessage = ex.getLocalizedMessage();
	    	if(null == exceptionMessage || "".equals(exceptionMessage)){ //$NON-NLS-1$
	    		exceptionMessage = NLSUtils.getResourceBundle(null, locale).getString("QueryUnknownError.txt");  //$NON-NLS-1$
	    	}
	    	
	    	String formattedMessage = NLSUtils.formatMessage(NLSUtils.class, session.lookupLocale(),
					"QueryCodeGenError.fmt", exceptionMessage); //$NON-NLS-1$
			response.setHeader("Exception", SASUtils.encodeURI(formattedMessage));
			response.setStatus(500);
		}
	}
	
	/**
	 * Generates an output data set name and writes it to the response as plain text.
	 * 
	 * @param uuid - A session uuid.
	 * @param request - The request model.
	 * @param nativeRequest - Servlet API
	 * @param response - Servlet API
	 * @throws Exception
	 */
	@RequestMapping(value=NAME_GEN_URI, method=RequestMethod.POST)
	@ResponseBody
	public void generateOutputName(
			@PathVariable("uuid") String uuid,
			@RequestBody Object request,
			HttpServletRequest nativeRequest, 
			HttpServletResponse response) throws Exception{

		logger.debug("Generating output data name.");							 //$NON-NLS-1$
		RestSession session = SessionManager.getSessionManager().getSession(uuid.trim());		
		if(null == session){
			throw new Exception("Invalid session.");							 //$NON-NLS-1$
		}
		Locale locale = session.lookupLocale();
		
		try {
			
			// Keys missing from the body come back as null and are passed on unchanged; a value of
			// the wrong type fails its cast and lands in the catch below.
			Map model = (Map) request;
			String libref               = (String) model.get("libref");          //$NON-NLS-1$
			String baseName             = (String) model.get("baseName");        //$NON-NLS-1$
			List reservedList           = (List) model.get("reservedList");      //$NON-NLS-1$
			
			DataUtilities dataUtilities = new DataUtilities();
			
			// The result is null when there is no HTTP session or no RemoteSession-Id header, and
			// it is passed to generateDataSetName as it is.
			RemoteSession remoteSesssion = fishRemoteSessionOutOfHttpSession(nativeRequest);
			// The reserved list is passed with the libref and base name, and the generated name is
			// written back as the whole response body.
			String newName = dataUtilities.generateDataSetName(remoteSesssion, libref, baseName, reservedList);
						
			Writer writer = null;
			try {				
				response.setCharacterEncoding("utf-8");							 //$NON-NLS-1$
				response.setContentType("text/plain");							 //$NON-NLS-1$
				writer = new java.io.OutputStreamWriter(response.getOutputStream(),"utf-8"); //$NON-NLS-1$
				writer.write(newName); 
		    }			 
			finally{
				 if (null != writer){
					 writer.close();
				 }
			}			
		}		
		
		catch (Exception ex){
			logger.error("Unable to generate output data name.",ex); //$NON-NLS-1$
			
			String exceptionMessage = ex.getLocalizedMessage();
	    	if(null == exceptionMessage || "".equals(exceptionMessage)){ //$NON-NLS-1$
	    		exceptionMessage = NLSUtils.getResourceBundle(null, locale).getString("QueryUnknownError.txt");  //$NON-NLS-1$
	    	}
	    	
	    	String formattedMessage = NLSUtils.formatMessage(NLSUtils.class, session.lookupLocale(),
					"QueryGenereratingDatasetNameError.fmt", exceptionMessage); //$NON-NLS-1$
			response.setHeader("Exception", SASUtils.encodeURI(formattedMessage));
			response.setStatus(500);
		}
	}
	
	/**
	 * Checks whether a data set exists and writes the status to the response as plain text.
	 * 
	 * @param uuid - A session uuid.
	 * @param request - The request model.
	 * @param nativeRequest - Servlet API
	 * @param response - Servlet API
	 * @throws Exception
	 */
	@RequestMapping(value=EXISTS_URI, method=RequestMethod.POST)
	@ResponseBody
	public void exists(
			@PathVariable("uuid") String uuid,
			@RequestBody Object request,
			HttpServletRequest nativeRequest, 
			HttpServletResponse response) throws Exception{

		logger.debug("Checking if data exists.");								 //$NON-NLS-1$
		RestSession session = SessionManager.getSessionManager().getSession(uuid.trim());		
		if(null == session){
			throw new Exception("Invalid session.");							 //$NON-NLS-1$
		}
		Locale locale = session.lookupLocale();
		
		try {
			
			Map model = (Map) request;
			String libref = (String) model.get("libref");          //$NON-NLS-1$
			String member = (String) model.get("member");          //$NON-NLS-1$
			
			DataUtilities dataUtilities = new DataUtilities();
			
			RemoteSession remoteSesssion = fishRemoteSessionOutOfHttpSession(nativeRequest);
			// The status value is written using its toString form.
			DirectoryService.eOutputDataset_Status status = dataUtilities.exists(remoteSesssion, libref, member);
									
			Writer writer = null;
			try {				
				response.setCharacterEncoding("utf-8");							 //$NON-NLS-1$
				response.setContentType("text/plain");							 //$NON-NLS-1$
				writer = new java.io.OutputStreamWriter(response.getOutputStream(),"utf-8"); //$NON-NLS-1$
				writer.write(status.toString()); 
		    }			 
			finally{
				 if (null != writer){
					 writer.close();
				 }
			}			
		}		
		
		catch (Exception ex){
			logger.error("Dataset exists check failed.",ex); //$NON-NLS-1$
			
			String exceptionMessage = ex.getLocalizedMessage();
	    	if(null == exceptionMessage || "".equals(exceptionMessage)){ //$NON-NLS-1$
	    		exceptionMessage = NLSUtils.getResourceBundle(null, locale).getString("QueryUnknownError.txt");  //$NON-NLS-1$
	    	}
	    	
	    	String formattedMessage = NLSUtils.formatMessage(NLSUtils.class, session.lookupLocale(),
					"QueryExistCheckError.fmt", exceptionMessage); //$NON-NLS-1$
			response.setHeader("Exception", SASUtils.encodeURI(formattedMessage));
			response.setStatus(500);
		}
	}
	
	/**
	 * Used to find the remote sesssion, if one exists, inside
	 * the HTTP session.
	 * 
	 * @param nativeRequest
	 * @return the remote session object that was found or null
	 * if one was not found.
	 */
	private RemoteSession fishRemoteSessionOutOfHttpSession(HttpServletRequest nativeRequest) {
		// Returns null unless both an HTTP session and a non-blank header are present.
		RemoteSession remoteSesssion = null;
		// Passing false looks up an existing HTTP session without creating one, so a request that
		// has no session yields null instead of a new session.
		HttpSession httpSession = nativeRequest.getSession(false);
		// The header value is the attribute key under which the RemoteSession was stored in the
		// HTTP session.
		String remoteSessionId = nativeRequest.getHeader("RemoteSession-Id");
		if ((null != httpSession) && (!StringUtil.isNullOrBlank(remoteSessionId))){
			remoteSesssion=(RemoteSession)httpSession.getAttribute(remoteSessionId);
		}
		return remoteSesssion;
	}
	
	/**
	 * @param applicationContext - Provided by Spring's DI framework.
	 * @throws BeansException - When something breaks.
	 * @see org.springframework.context.ApplicationContextAware#setApplicationContext(org.springframework.context.ApplicationContext)
	 */
	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		
		this.appContext = applicationContext;
		
		// The service is looked up by type and then configured under the bean name
		// "cqsCodeGenerationService", which applies that definition's property values, autowiring
		// and post-processors to this instance.
		this.cqsCodeGenerationService = appContext.getAutowireCapableBeanFactory().getBean(CodeGenerationService.class);
		appContext.getAutowireCapableBeanFactory().configureBean( cqsCodeGenerationService, "cqsCodeGenerationService" ); //$NON-NLS-1$
	}
}
