/*
 * Sends a mail on behalf of a session and attaches output of a submission found by its URL.
 * Request parameters give the recipient, cc list, subject, body, attachment types and file name.
 * The subject, body and file name are decoded twice here before MailService.send receives them. A
 * missing session or submission, or a failure while sending, gives 404 with the encoded exception
 * in an "Exception" header. Success answers with an HTML content type and no body.
 */
package com.ralnoro.ep.sascoder.web;

import com.ralnoro.ep.sascoder.rest.representations.RestSession;
import com.ralnoro.ep.sascoder.rest.representations.Submission;
import com.ralnoro.ep.sascoder.service.mail.MailService;
import com.ralnoro.ep.sascoder.session.SessionManager;
import com.ralnoro.ep.sascoder.utilities.FileUtilities;
import com.ralnoro.ep.sascoder.utilities.SASUtils;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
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

	// context will be initialized by spring in setter method 
	ApplicationContext appContext;
	
	Logger logger = LogManager.getLogger(this.getClass());
	@Autowired
	MailService studioMailService;

	public static final String MEDIATYPE_JSON = "application/json";
	private static final String MAIL_URI = "/sasexec/share/mail/{session}";
	/* 
	 * MAIL
	 * Arguments:
	 * 		request.getParameter("to") - recipient to email address to send to
	 * 		request.getParameter("subject") - subject of email to send to
	 * 		request.getParameter("content") - content of email to send to
	 * Return:
	 * 		nothing on success; on failure an "Exception" header and status 404
	 */ 	
	@RequestMapping(value = MAIL_URI, method = RequestMethod.POST) 
	protected @ResponseBody
	void doPost(@PathVariable("session") 		String uuid, 
				 HttpServletRequest 			request,
		            HttpServletResponse 		response) throws ServletException, IOException { 
		// "to", "subject", "content" and "types" are expected to be present. A null subject,
		// content or types fails on the string calls before the try block, so that error escapes
		// this method without the Exception header.
		String recipient = request.getParameter("to");	 	
		String subject = request.getParameter("subject");
		//do some URL decoding uri parameters help
		subject = subject.replaceAll("%25", "subject08643Percent242230");
		subject = subject.replaceAll("\\+", "subject08643Plus242230");
		subject = UriUtils.decode(subject, "UTF-8");
		subject = UriUtils.decode(subject, "UTF-8");
		subject = subject.replaceAll("subject08643Percent242230","%");
		subject = subject.replaceAll("subject08643Plus242230", "+");
		String textContent = request.getParameter("content");	 
		// The content gets the same protection as the subject, using its own placeholder tokens.
		textContent = textContent.replaceAll("%25", "content08643Percent242230");
		textContent = textContent.replaceAll("\\+", "content08643Plus242230");
		textContent = UriUtils.decode(textContent, "UTF-8");
		textContent = UriUtils.decode(textContent, "UTF-8");
		textContent = textContent.replaceAll("content08643Percent242230","%");
		textContent = textContent.replaceAll("content08643Plus242230", "+");
		String attachURL = request.getParameter("attachment");
		String ccRecipients = request.getParameter("cc");	
		
		String types = request.getParameter("types");
		// A list such as "pdf,html" yields the array ["pdf", "html"], which is passed to the mail
		// service unchanged.
		String [] arrTypes = types.split(",");
		
		String fileName = request.getParameter("fileName");	 
		//do some URL decoding uri parameters help
		fileName = UriUtils.decode(fileName, "UTF-8");
		fileName = UriUtils.decode(fileName, "UTF-8");
		
		//Multi-Line Solution for Summary Param
		String summary = request.getParameter("summary");
		// The summary parameter only signals that a summary exists. Its text is read from the
		// request body as UTF-8, which allows several lines. Without the parameter the summary
		// stays null.
		if (null != summary){
			//Read the summary from the request body
			summary = FileUtilities.getStreamString(request.getInputStream(),"UTF-8");
		}	
		
		try
		{
			// See if we can find the session
			RestSession session = SessionManager.getSessionManager().getSession(uuid.trim());
			if (session == null)
				throw new Exception("Invalid session.");
			
			// See if we can find the submission
			Submission submission = SessionManager.getSessionManager().getSubmission(attachURL);
			// The attachment URL must name a known submission. Otherwise IllegalArgumentException
			// leads to the 404 handling below, along with an invalid session or a send failure.
			if (submission == null)
				throw new IllegalArgumentException();

			studioMailService.send(session, recipient, ccRecipients, subject, textContent, submission.getId(), arrTypes, fileName, summary); 
		} catch (Exception e) { 
			logger.error(e.toString());
			response.setHeader("Exception", SASUtils.encodeException(e));
    		response.setStatus(HttpServletResponse.SC_NOT_FOUND); 
    		return;
		} 

		// This is reached only after send returns without throwing.
		request.setAttribute("message", "Mail succesfully sent!"); 
		response.setContentType("text/html;charset=utf-8");
	}

	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		this.appContext = applicationContext;
	}


}
