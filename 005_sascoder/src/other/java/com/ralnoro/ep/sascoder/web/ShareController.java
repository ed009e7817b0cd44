/*
 * Accepts a POST to the share-mail URI, reads the recipient, subject, content, attachment, cc,
 * types, file name and optional summary from the request, and hands them with the resolved session
 * to the injected mail service. The path id must map to a live session whose cookie check passes
 * before anything is sent. Any exception from the lookup, the validation or the send is logged and
 * returned as a 404 with an Exception header. On success only a request attribute and the content
 * type are set, and no body is written.
 */
package com.ralnoro.ep.sascoder.web;

import com.ralnoro.ep.sascoder.rest.representations.RestSession;
import com.ralnoro.ep.sascoder.service.mail.MailService;
import com.ralnoro.ep.sascoder.session.SessionManager;
import com.ralnoro.ep.sascoder.utilities.FileUtilities;
import com.ralnoro.ep.sascoder.utilities.SASUtils;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.util.UriUtils;

@Controller
public class ShareController implements ApplicationContextAware {
   
    ApplicationContext appContext;
    Logger logger = Logger.getLogger(this.getClass());

    @Autowired
    MailService studioMailService;

    public final static String MEDIATYPE_JSON = "application/json";

    
    //global URI constants
    private static final String MAIL_URI      = "/sasexec/share/mail/{session}";
   
    @RequestMapping(value = { MAIL_URI},
            method = RequestMethod.POST)
    protected @ResponseBody void doPost(@PathVariable("session") String uuid, HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        //Get parameters
        String recipient = request.getParameter("to");
        String subject = request.getParameter("subject");
        // Decoding runs twice, so a value the client percent-encoded twice comes out plain:
        // "a%2520b" becomes "a%20b" and then "a b". Content and file name get the same treatment
        // below.
        subject = UriUtils.decode(subject, "UTF-8");
        subject = UriUtils.decode(subject, "UTF-8");
        
        String textContent = request.getParameter("content");
        textContent        = UriUtils.decode(textContent, "UTF-8");
        textContent        = UriUtils.decode(textContent, "UTF-8");
        String attachURL    = request.getParameter("attachment");
        String ccRecipients = request.getParameter("cc");
        String types        = request.getParameter("types");
        // Splits the comma-separated type list; String.split drops trailing empty entries, so
        // "x,y," gives two elements.
        String[] arrTypes   = types.split(",");
        String fileName     = request.getParameter("fileName");
        fileName            = UriUtils.decode(fileName, "UTF-8");
        fileName            = UriUtils.decode(fileName, "UTF-8");      
        String summary      = request.getParameter("summary");
        // The body is read only when a summary parameter is present, and the body text then
        // replaces that parameter's value.
        if (null != summary) {
            //Message Summary may come in as content in the body - check if it's there, otherwise leave
            summary = FileUtilities.getStreamString(request.getInputStream(), "UTF-8");
        }
            
        try {
        	 // Leading and trailing whitespace in the path id is ignored by the lookup.
        	 RestSession session = SessionManager.getSessionManager().getSession(uuid.trim());
             if (session == null) {
             	throw new Exception("Invalid session.");
             }
             // Runs before send, so a cookie check that throws stops the mail and lands in the
             // catch below.
             session.validateCookie(request);
             studioMailService.send(session, recipient, ccRecipients, subject, textContent, attachURL, arrTypes, fileName, summary);
        } catch (Exception e) {
            logger.error(e.toString());
            // Every failure, including a missing session or a mail error, is reported the same
            // way: the encoded exception goes in this header and the status is 404.
            response.setHeader("Exception", SASUtils.encodeException(e));
            response.setStatus(404);
            return;
        }
        
        request.setAttribute("message", "Mail succesfully sent!");
        response.setContentType("text/html;charset=utf-8");
    }

	@Override
	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		appContext = applicationContext;
		
	}
}
