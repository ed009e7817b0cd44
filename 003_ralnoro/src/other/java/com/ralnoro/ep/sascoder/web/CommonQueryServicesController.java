/*
 * Spring MVC controller for three POST endpoints under /query/{uuid}: generating query code,
 * choosing an output data set name, and checking whether a data set exists. Each handler looks up
 * the RestSession by the trimmed uuid and throws if it is absent. It then reads the JSON body as a
 * Map, does its work and writes a plain-text UTF-8 response. Failures after the session lookup are
 * logged at debug level and answered with status 500 and a localized message in an Exception
 * header. The code generation service is fetched from the Spring context in setApplicationContext,
 * so that call must come before generateQuery runs.
 */
package com.ralnoro.ep.sascoder.web;

import com.ralnoro.ep.sascoder.directory.DirectoryService;
import com.ralnoro.ep.sascoder.rest.representations.RestSession;
import com.ralnoro.ep.sascoder.session.RemoteSession;
import com.ralnoro.ep.sascoder.session.SessionManager;
import com.ralnoro.ep.sascoder.utilities.NLSUtils;
import com.ralnoro.ep.sascoder.utilities.SASUtils;
import com.ralnoro.ep.sascoder.utilities.StringUtil;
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

@Controller
public class CommonQueryServicesController implements ApplicationContextAware{

     ApplicationContext appContext;
      
      Logger logger = Logger.getLogger(getClass());

      /**
       * Set only in setApplicationContext; stays null until Spring calls it.
       */
      CodeGenerationService cqsCodeGenerationService;
       
       final public static String MEDIATYPE_JSON = "application/json";
	
	   private static final String CODE_GEN_URI = "/query/{uuid}/codegen";    
	   @RequestMapping( value = CODE_GEN_URI,
	               method = RequestMethod.POST )
	   public @ResponseBody
	   void generateQuery(@PathVariable("uuid") String uuid,
	                           @RequestBody Object body,
	                           HttpServletRequest nativeRequest,
	                           HttpServletResponse response) throws Exception
	   {
		   logger.debug("Generating code for query.");
	        RestSession session = SessionManager.getSessionManager().getSession(uuid.trim());
	       
			// This throw is outside the inner try, so an unknown session skips the
			// Exception-header path and reaches Spring's exception handling instead.
			if (null == session) 
			{
				throw new Exception("Invalid session.");
			}
			Locale locale = session.lookupLocale();
	       
		   try 
		   {	
			    // A body that is not a JSON object fails this cast, and the catch below turns that
			    // into a 500.
			    Map query = (Map)body;
			   QueryModel queryModel = new QueryModel(query,locale);
		            
			   CommonQueryServicesGenerator cqsGenerator = new CommonQueryServicesGenerator(queryModel,locale);
		       String generatedSql = cqsGenerator.generate(cqsCodeGenerationService);
		       
		       StringBuilder queryCodeBuilder = new StringBuilder();
		       // Table and View outputs wrap the generated SQL in macro calls joined by CRLF line
		       // breaks. If generateLibrefDotMember returned WORK.OUT, the text would be
		       // "%web_drop_table(WORK.OUT);", a blank line, the SQL, a blank line, then
		       // "%web_open_table(WORK.OUT);". Other output types get the SQL alone.
		       if(queryModel.getOutputType() == QueryOutputType.Table ||
		    	  queryModel.getOutputType() == QueryOutputType.View){
		    	  
		    	  String librefDotMember = queryModel.generateLibrefDotMember();
		    	   
		    	  queryCodeBuilder.append("%web_drop_table(" + librefDotMember + ");"+"\r\n\r\n");
		    	  queryCodeBuilder.append(generatedSql);      	  
		    	  queryCodeBuilder.append("\r\n\r\n");
		    	  queryCodeBuilder.append("%web_open_table(" + librefDotMember +  ");");
		    	  
		       }else{
		    	   queryCodeBuilder.append(generatedSql);
		       }
		       
		       Writer writer = null;
		       try{
			       // The header charset and the writer's charset are both UTF-8, so the declared
			       // encoding matches the bytes written. Closing the writer in finally also closes
			       // the response output stream.
			       response.setCharacterEncoding("utf-8");
			       response.setContentType("text/plain");
			       writer = new OutputStreamWriter(response.getOutputStream(),"utf-8");
			       writer.write(queryCodeBuilder.toString());
		       }
		       finally{
		    	   if(null != writer)
		    		   writer.close();   
		       }
		   }
		   catch(Exception ex)
		   {
			   logger.debug("Unable to generate query.", ex);
			   
			   String exceptionMessage = ex.getLocalizedMessage();
			   // A null or empty exception message is replaced with the QueryUnknownError.txt
			   // resource for the session locale, so the formatted message always has text to
			   // insert.
			   if(null == exceptionMessage || "".equals(exceptionMessage))
				   exceptionMessage = NLSUtils.getResourceBundle(null, locale).getString("QueryUnknownError.txt");
			   
			   String formattedMessage = NLSUtils.formatMessage(NLSUtils.class, session.lookupLocale(), "QueryCodeGenError.fmt",  exceptionMessage);
			   // The formatted message is passed through SASUtils.encodeURI and sent in the
			   // Exception header, and status 500 marks the failure for the client.
			   response.setHeader("Exception", SASUtils.encodeURI(formattedMessage));
			   response.setStatus(500);
		   }
	   }
	   
	   private static final String NAME_GEN_URI = "/query/{uuid}/datanamegen";    
	   @RequestMapping( value = NAME_GEN_URI,
	               method = RequestMethod.POST )
	   public @ResponseBody
	   void generateOutputName(@PathVariable("uuid") String uuid,
	                           @RequestBody Object body,
	                           HttpServletRequest nativeRequest,
	                           HttpServletResponse response) throws Exception
	   {		   
		   logger.debug("Generating output data name.");
			RestSession session = SessionManager.getSessionManager().getSession(uuid.trim());

			if (null == session) 
			{
				throw new Exception("Invalid session.");
			}
			Locale locale = session.lookupLocale();

			try 
			{
				Map request = (Map) body;
				// Missing keys come back as null and are passed to generateDataSetName unchanged.
				// A value of the wrong JSON type fails its cast, which the catch below answers
				// with a 500.
				String libref = (String) request.get("libref");
				String baseName = (String) request.get("baseName");
				List reservedList = (List) request.get("reservedList");

				DataUtilities dataUtilities = new DataUtilities();
				// This is null when there is no HTTP session, no RemoteSession-Id header, or no
				// attribute of that name; null is passed on as is.
				RemoteSession remoteSession = fishRemoteSessionOutOfHttpSession(nativeRequest);
				String newName = dataUtilities.generateDataSetName(
						remoteSession, libref, baseName, reservedList);

				Writer writer = null;
				try {
					response.setCharacterEncoding("utf-8");
					response.setContentType("text/plain");
					writer = new OutputStreamWriter(response.getOutputStream(),
							"utf-8");

					writer.write(newName);
				} 
				finally
				{
					if (null != writer) writer.close();
				}
			} 
			catch (Exception ex)
			{
				logger.debug("Unable to generate output name.", ex);

				String exceptionMessage = ex.getLocalizedMessage();
				if (null == exceptionMessage || "".equals(exceptionMessage))
					exceptionMessage = NLSUtils.getResourceBundle(null, locale)
							.getString("QueryUnknownError.txt");

				String formattedMessage = NLSUtils.formatMessage(
						NLSUtils.class, session.lookupLocale(),
						"QueryGenereratingDatasetNameError.fmt",
						exceptionMessage);
				response.setHeader("Exception",
						SASUtils.encodeURI(formattedMessage));
				response.setStatus(500);
			}
	   }
	   
	   private static final String EXISTS_URI = "/query/{uuid}/exists";    
	   @RequestMapping( value = EXISTS_URI,
	               method = RequestMethod.POST )
	   public @ResponseBody
	   void exists(@PathVariable("uuid") String uuid,
	                           @RequestBody Object body,
	                           HttpServletRequest nativeRequest,
	                           HttpServletResponse response) throws Exception
	   {		   
		   logger.debug("Checking if data exists.");
			RestSession session = SessionManager.getSessionManager().getSession(uuid.trim());

			if (null == session) 
			{
				throw new Exception("Invalid session.");
			}
			Locale locale = session.lookupLocale();

			try 
			{
				Map request = (Map) body;
				String libref = (String) request.get("libref");
				String member = (String) request.get("member");

				DataUtilities dataUtilities = new DataUtilities();
				RemoteSession remoteSession = fishRemoteSessionOutOfHttpSession(nativeRequest);
				// The body is the status constant's toString text.
				DirectoryService.eOutputDataset_Status status = dataUtilities.exists(remoteSession, libref, member);

				Writer writer = null;
				try {
					response.setCharacterEncoding("utf-8");
					response.setContentType("text/plain");
					writer = new OutputStreamWriter(response.getOutputStream(),
							"utf-8");

					writer.write(status.toString());
				} 
				finally
				{
					if (null != writer) writer.close();
				}
			} 
			catch (Exception ex)
			{
				logger.debug("Unable to check if data exists.", ex);

				String exceptionMessage = ex.getLocalizedMessage();
				if (null == exceptionMessage || "".equals(exceptionMessage))
					exceptionMessage = NLSUtils.getResourceBundle(null, locale)
							.getString("QueryUnknownError.txt");

				String formattedMessage = NLSUtils.formatMessage(
						NLSUtils.class, session.lookupLocale(),
						"QueryExistCheckError.fmt",
						exceptionMessage);
				response.setHeader("Exception",
						SASUtils.encodeURI(formattedMessage));
				response.setStatus(500);
			}
	   }
	
	   /**
	    * getSession(false) avoids creating an HTTP session. The RemoteSession-Id header value is
	    * used as the session attribute name, and the result is null whenever either piece is
	    * missing.
	    */
	   private RemoteSession fishRemoteSessionOutOfHttpSession(HttpServletRequest nativeRequest)
	   {
			RemoteSession remoteSession = null;
			HttpSession httpSession = nativeRequest.getSession(false);
			
			String remoteSessionId = nativeRequest.getHeader("RemoteSession-Id");
			
			if(null != httpSession && !StringUtil.isNullOrBlank(remoteSessionId))
				remoteSession = (RemoteSession)httpSession.getAttribute(remoteSessionId);
			
			return remoteSession;
	   }
	   
		/**
		 * Looks up the CodeGenerationService bean by type, then configureBean applies the
		 * definition named cqsCodeGenerationService to that instance.
		 */
		@Override
		public void setApplicationContext(ApplicationContext applicationContext) throws BeansException
		{
			this.appContext = applicationContext;
			
			  cqsCodeGenerationService = (CodeGenerationService)appContext.getAutowireCapableBeanFactory().getBean(CodeGenerationService.class);
		      appContext.getAutowireCapableBeanFactory().configureBean(cqsCodeGenerationService, "cqsCodeGenerationService");
		}
}
