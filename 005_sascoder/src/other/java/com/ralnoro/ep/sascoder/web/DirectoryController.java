package com.ralnoro.ep.sascoder.web;

import com.ralnoro.ep.sascoder.utilities.SASUtils;
import com.ralnoro.ep.sascoder.utilities.rmp.Invoker;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.codehaus.jackson.map.ObjectMapper;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * This controller serves the directory service for a AJAX request containing a sas programlang request envelope.
 */
@Controller
public class DirectoryController implements ApplicationContextAware {
	
   private final static String c_DirectoryService = "/sasexec/{session}/directory";
   
   ApplicationContext appContext;
   
   private final static Logger s_Logger = Logger.getLogger( DirectoryController.class.getName() );
   private final static String c_XML = "application/xml";   
  
   @RequestMapping(value=DirectoryController.c_DirectoryService, method=RequestMethod.POST)
   public @ResponseBody void directoryService( @PathVariable( "session" ) String  uuid, HttpServletRequest nativeRequest, HttpServletResponse response ) throws Exception {
	   try {
		   ObjectMapper mapper = new ObjectMapper();
		   // The body must be a JSON string literal, so the envelope arrives quoted and escaped; a
		   // bare XML body fails to parse and ends in the error path below.
		   String request = (( String )mapper.readValue( nativeRequest.getInputStream(), String.class ));
		   // The unquoted envelope is passed whole to the invoker, and its string result is
		   // written back as the XML reply.
		   String ret = Invoker.callMethod( request );
		   PrintWriter w = response.getWriter();
		   response.setContentType( DirectoryController.c_XML );
		   w.println( ret );
	   } catch ( Exception e ) {
		   response.setHeader( "Exception", SASUtils.encodeException( e ) );
		   // Every failure, whether in parsing or in the invocation, answers 404 with no body; the
		   // encoded exception travels only in the "Exception" header, so clients must read that
		   // header.
		   response.setStatus( HttpServletResponse.SC_NOT_FOUND );
	   }
   }
   
   /**
    * Sets the supported Spring application context.
    * <P>
    *  Invocation of this method is not intended to be public and is required only to support the implementation of the
    * ApplicationContextAware interface.
    * </P>
	* @param applicationContext The application context service.
	* @throws BeansException  Thrown if any errors occur in providing the implementation.
    */
   public void setApplicationContext( ApplicationContext applicationContext ) throws BeansException {
 	   this.appContext = applicationContext;	    	    	
   }
   

}
