/*
 * Serves three POST endpoints that each take a session uuid in the path and a JSON body: one turns
 * the body into generated import code, one asks DataUtilities for an output data set name, and one
 * checks whether a library member exists. Each handler first resolves the RestSession through
 * SessionManager and takes its locale, then casts the body to a Map and reads its keys. Results
 * are written as UTF-8 plain text straight to the servlet response. Failures inside the try are
 * logged and reported as a localized message in the "Exception" header with status 500.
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

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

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

/**
 * This class is responsible for providing SASCoder tools APIs which are used internally by SASCoder
 * clients.
 */
@Controller
public class ToolController implements ApplicationContextAware {

    /**
     * Set by setApplicationContext when Spring initializes the bean, and used there to look up and
     * configure the code generation service.
     */
    ApplicationContext appContext;
	
	Logger logger = LogManager.getLogger(this.getClass());
	
    /**
     * Filled in setApplicationContext from the context's bean factory, not by field injection.
     */
    CodeGenerationService cqsCodeGenerationService;

    public static final String MEDIATYPE_JSON = "application/json";
    
    /**
     * The {uuid} segment of each path is the key used for the SessionManager lookup in every
     * handler.
     */
    private static final String CODE_GEN_URI = "/tool/import/{uuid}/codegen";
   
    private static final String NAME_GEN_URI = "/tool/{uuid}/datanamegen";
   
    private static final String EXISTS_URI = "/tool/{uuid}/exists";

    /**
     * The ImportModel built from the JSON map and the locale feeds ImportServicesGenerator, and
     * the text that generate() returns becomes the response body.
     */
    @RequestMapping(value = CODE_GEN_URI, method = RequestMethod.POST, consumes = MEDIATYPE_JSON)
    public @ResponseBody void generateImport(
            @PathVariable("uuid") String uuid,
            @RequestBody Object jsonStringMap,
            HttpServletRequest nativeRequest,
            HttpServletResponse response) throws Exception {

        logger.debug("Generating code for query.");
        
        // The uuid is trimmed before the lookup, so whitespace around the path segment still
        // matches. An unknown session throws before the try, so it bypasses the localized header
        // and status handling below.
        RestSession session = SessionManager.getSessionManager().getSession(uuid.trim());
        if (null == session) {
            throw new Exception("Invalid session.");
        }

        // The session locale drives both parsing of the import model and the resource bundles used
        // for error text.
        Locale locale = session.lookupLocale();
        
    	try {
    	    // If the body was not a JSON object, for example an array, this cast throws
    	    // ClassCastException and the first catch handles it.
    	    Map jsonMap = (Map) jsonStringMap;
    	    ImportModel importModel = new ImportModel(jsonMap, locale);
    	    ImportServicesGenerator ctlGenerator = new ImportServicesGenerator(importModel, locale, uuid);
    	    String generatedCode = ctlGenerator.generate();
	        
            /* Render the response */

            StringBuilder requestCodeBuilder = new StringBuilder();
            requestCodeBuilder.append(generatedCode);

            Writer writer = null;

            // The writer is closed in finally so the text is flushed and the stream released even
            // when write throws; such a write failure then reaches the generic catch below.
            try {
                response.setCharacterEncoding("utf-8");
                response.setContentType("text/plain");
                writer = new OutputStreamWriter(
                    response.getOutputStream(), "utf-8");
                writer.write(requestCodeBuilder.toString());
            }
            finally {
                if (null != writer) {
                    writer.close();
                }
            }
    	} catch (ClassCastException ex) {
    		// The message is mapped in three ways: the exact Long-to-Integer cast text is replaced
    		// by a localized range error, a null or empty message is replaced by the unknown-error
    		// text, and any other message is kept as is.
    		logger.error("Unable to generate import model.", ex);
    		String exceptionMessage = ex.getLocalizedMessage();
    		if (null != exceptionMessage && !"".equals(exceptionMessage)) {
    			// A message of exactly this form comes from casting a Long value to Integer, for
    			// example a number too large for int. It is swapped for the
    			// "QueryIntegerRangeError.txt" bundle text.
    			if ("java.lang.Long cannot be cast to java.lang.Integer".equals(exceptionMessage)) {
    				ResourceBundle rsrcBndl = NLSUtils.getResourceBundle(null, locale);
    				exceptionMessage = rsrcBndl.getString("QueryIntegerRangeError.txt");
    			}
    		} else {
    			ResourceBundle rsrcBndl = NLSUtils.getResourceBundle(null, locale);
				exceptionMessage = rsrcBndl.getString("QueryUnknownError.txt");
			}
    		
    		// The chosen text is inserted into the "QueryCodeGenError.fmt" pattern and URI-encoded
    		// by SASUtils so it can be carried as a header value. The client reads the reason from
    		// the "Exception" header alongside status 500.
    		String formattedMessage = NLSUtils.formatMessage(NLSUtils.class,
                session.lookupLocale(),
                "QueryCodeGenError.fmt", exceptionMessage);
			response.setHeader("Exception", SASUtils.encodeURI(formattedMessage));
	        response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
    	} catch (Exception ex) {
    		
    		// Any other failure, including I/O errors while writing, takes the same header and
    		// status path, but only a null or empty message is replaced.
    		logger.error("Unable to generate import model.", ex);
    		String exceptionMessage = ex.getLocalizedMessage();
    		
    		if (null == exceptionMessage || "".equals(exceptionMessage)) {
    			ResourceBundle rsrcBndl = NLSUtils.getResourceBundle(null, locale);
    			exceptionMessage = rsrcBndl.getString("QueryUnknownError.txt");
    		}
    		
    		String formattedMessage = NLSUtils.formatMessage(NLSUtils.class,
                session.lookupLocale(),
                "QueryCodeGenError.fmt", exceptionMessage);
			response.setHeader("Exception", SASUtils.encodeURI(formattedMessage));
	        response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
    	}
    }
    
    @RequestMapping(value = NAME_GEN_URI, method = RequestMethod.POST, consumes = MEDIATYPE_JSON)
    public @ResponseBody void generateOutputName(
            @PathVariable("uuid") String uuid,
            @RequestBody Object jsonStringMap,
            HttpServletRequest nativeRequest,
            HttpServletResponse response) throws Exception {

        logger.debug("Generating output data name.");
        
        RestSession session = SessionManager.getSessionManager().getSession(uuid.trim());
        if (null == session) {
            throw new Exception("Invalid session.");
        }

        Locale locale = session.lookupLocale();
        
    	try {
    	    // A missing key yields null, which is passed on unchanged. A value of another JSON
    	    // type fails its cast and falls into the catch below.
    	    Map jsonMap = (Map) jsonStringMap;
    	    String libref = (String) jsonMap.get("libref");
    	    String baseName = (String) jsonMap.get("baseName");
    	    List reservedList = (List) jsonMap.get("reservedList");
    	    
            DataUtilities dataUtilities = new DataUtilities();
            // This may be null when there is no HTTP session or no usable header, and it is handed
            // to generateDataSetName in that state.
            RemoteSession remoteSession = fishRemoteSessionOutOfHttpSession(nativeRequest);
			String newName = dataUtilities.generateDataSetName(remoteSession, libref, baseName, 
				reservedList);
	        
            /* Render the response */


            Writer writer = null;

            try {
                response.setCharacterEncoding("utf-8");
                response.setContentType("text/plain");
                writer = new OutputStreamWriter(
                    response.getOutputStream(), "utf-8");
                // The body holds only the generated name, with no JSON wrapping.
                writer.write(newName);
            }
            finally {
                if (null != writer) {
                    writer.close();
                }
            }
    	} catch (Exception ex) {
    		
    		logger.error("Unable to generate output data name.", ex);
    		String exceptionMessage = ex.getLocalizedMessage();
    		
    		if (null == exceptionMessage || "".equals(exceptionMessage)) {
    			ResourceBundle rsrcBndl = NLSUtils.getResourceBundle(null, locale);
    			exceptionMessage = rsrcBndl.getString("QueryUnknownError.txt");
    		}
    		
    		// Same message handling as the generic catch in generateImport, but with the
    		// dataset-name error pattern.
    		String formattedMessage = NLSUtils.formatMessage(NLSUtils.class,
                session.lookupLocale(),
                "QueryGenereratingDatasetNameError.fmt", exceptionMessage);
			response.setHeader("Exception", SASUtils.encodeURI(formattedMessage));
	        response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
    	}
    }
    
    @RequestMapping(value = EXISTS_URI, method = RequestMethod.POST, consumes = MEDIATYPE_JSON)
    public @ResponseBody void exists(
            @PathVariable("uuid") String uuid,
            @RequestBody Object jsonStringMap,
            HttpServletRequest nativeRequest,
            HttpServletResponse response) throws Exception {

        logger.debug("Checking if data exists.");
        
        RestSession session = SessionManager.getSessionManager().getSession(uuid.trim());
        if (null == session) {
            throw new Exception("Invalid session.");
        }

        Locale locale = session.lookupLocale();
        
    	try {
    	    // "libref" and "member" together name the data set whose status is checked. A missing
    	    // key yields null.
    	    Map jsonMap = (Map) jsonStringMap;
    	    String libref = (String) jsonMap.get("libref");
    	    String member = (String) jsonMap.get("member");
    	    
            DataUtilities dataUtilities = new DataUtilities();
            RemoteSession remoteSession = fishRemoteSessionOutOfHttpSession(nativeRequest);
			// The remote session is looked up in the same way as in generateOutputName and may
			// likewise be null.
			DirectoryService.eOutputDataset_Status status = dataUtilities.exists(remoteSession, libref, member);
	        
            /* Render the response */


            Writer writer = null;

            try {
                response.setCharacterEncoding("utf-8");
                response.setContentType("text/plain");
                writer = new OutputStreamWriter(
                    response.getOutputStream(), "utf-8");
                // The status is sent as the text returned by its toString(), which the client must
                // match.
                writer.write(status.toString());
            }
            finally {
                if (null != writer) {
                    writer.close();
                }
            }
    	} catch (Exception ex) {
    		
    		// Failures are reported with the "QueryExistCheckError.fmt" pattern after the same
    		// null-or-empty fallback.
    		logger.error("Dataset exists check failed.", ex);
    		
    		String exceptionMessage = ex.getLocalizedMessage();
    		
    		if (null == exceptionMessage || "".equals(exceptionMessage)) {
    			ResourceBundle rsrcBndl = NLSUtils.getResourceBundle(null, locale);
    			exceptionMessage = rsrcBndl.getString("QueryUnknownError.txt");
    		}
    		
    		String formattedMessage = NLSUtils.formatMessage(NLSUtils.class,
                session.lookupLocale(),
                "QueryExistCheckError.fmt", exceptionMessage);
			response.setHeader("Exception", SASUtils.encodeURI(formattedMessage));
	        response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
    	}
    }

	/**
	 * Recovers the RemoteSession object from the http session.
	 * @param nativeRequest -HTTP request
	 */
	private RemoteSession fishRemoteSessionOutOfHttpSession(HttpServletRequest nativeRequest) {
		// Returns null unless an HTTP session already exists and the "RemoteSession-Id" header is
		// non-blank. The header value is used as the session attribute name, so a missing
		// attribute also yields null.
		RemoteSession remoteSession = null;
		// getSession(false) never creates a session, so a request without one simply gets a null
		// result.
		HttpSession httpSession = nativeRequest.getSession(false);
		String remoteSessionId = nativeRequest.getHeader("RemoteSession-Id");
		if (null != httpSession && !StringUtil.isNullOrBlank(remoteSessionId)) {
			remoteSession = (RemoteSession) httpSession.getAttribute(remoteSessionId);
		}
		return remoteSession;
	}

	/*
     * (non-Javadoc)
     * 
     * @see org.springframework.context.ApplicationContextAware#setApplicationContext(org.springframework
	 * .context.ApplicationContext)
     */
    @Override
    public void setApplicationContext(ApplicationContext applicationContext)
        throws BeansException {
        // Spring calls this once during bean initialization. The service is fetched by type, then
        // configureBean applies the bean definition registered as "cqsCodeGenerationService",
        // including autowiring and post-processors, to that instance.
        this.appContext = applicationContext;

        // Set up CC Query Service
        cqsCodeGenerationService = appContext.
            getAutowireCapableBeanFactory().
            getBean(CodeGenerationService.class);
        appContext.getAutowireCapableBeanFactory().configureBean(
            cqsCodeGenerationService,
            "cqsCodeGenerationService");
        
    }
    
}
