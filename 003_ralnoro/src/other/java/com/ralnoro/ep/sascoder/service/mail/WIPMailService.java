/*
 * Sends a job-result e-mail by filling a Mail object and handing it to a mail service bean looked
 * up from the Spring web application context. send first calls retrieveMailService; if no mail
 * bean can be found it returns without sending and without an error. Recipients come from
 * semicolon-separated strings, the sender address from configuration settings and the display name
 * from the local user's identity. Each requested result file is read into bytes and attached, log
 * files being renamed to HTML and given inline styles, and an optional summary is attached as HTML
 * before sending.
 */
package com.ralnoro.ep.sascoder.service.mail;

import com.ralnoro.ep.sascoder.rest.representations.RestSession;
import com.ralnoro.ep.sascoder.utilities.MailUtilities;
import com.ralnoro.ep.sascoder.utilities.NLSUtils;
import com.ralnoro.ep.sascoder.utilities.SASUtils;
import com.ralnoro.services.information.metadata.IdentityInterface;
import com.ralnoro.services.user.UserContextInterface;
import com.ralnoro.svcs.authentication.helper.UserSessionFactory;
import com.ralnoro.svcs.config.client.ConfigurationServiceInterface;
import com.ralnoro.svcs.mail.client.Mail;
import com.ralnoro.svcs.mail.client.MailAddress;
import com.ralnoro.svcs.mail.client.MailServiceInterface;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.StringWriter;
import java.nio.charset.Charset;
import java.util.Locale;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.mail.internet.MimeUtility;

import org.apache.commons.io.IOUtils;
import org.apache.log4j.Logger;
import org.springframework.context.ApplicationContext;
import org.springframework.web.context.ContextLoader;

/**

 * Mail service implementation that uses WIP (SVCS) Mail services to send e-mail

 */
public class WIPMailService implements MailService
{
	/**
	 * Logger 
	 */
	private Logger logger = Logger.getLogger(getClass());

	/**
	 * Mail service interface
	 */
	private MailServiceInterface _mailService;

	/**
	 * Configuration Service
	 */
	private ConfigurationServiceInterface _configService;

	/**
	 * User Session Factory
	 */
	private UserSessionFactory _userSessionFactory;

	@Override
	public void send(RestSession session, String to, String ccRecipients, String subject, String msgContent, String submissionId, String[] suffixes, String fileName, String summary)
			throws Exception
	{
		String from = null;
		String fromName = null;

		retrieveMailService();

		if (null != _mailService)
		{
			Mail mail = new Mail();
			// set the encoding mechanism
			String charset = mail.getCharset();
			// The charset read from the new Mail is discarded, so the message is always sent as
			// UTF-8.
			charset = "UTF-8";
			mail.setCharset(charset);

			// add the recipients
			String [] toArray = to.split(";");
			// For "a@x; b@y" the split gives two entries, each trimmed; an empty string gives one
			// empty entry.
			MailAddress [] destinations = new MailAddress [toArray.length];
			for (int ti = 0; ti < toArray.length; ti++){
                destinations[ti] = new MailAddress(toArray[ti].trim(), null); 
            }
			// The CC list is set only when the string is non-empty, so a null or "" value leaves
			// the Mail's CC addresses untouched.
			if ((ccRecipients != null) && !ccRecipients.equals("")){
				String [] ccArray = ccRecipients.split(";");
				MailAddress [] cc = new MailAddress [ccArray.length];
				for (int ci = 0; ci < ccArray.length; ci++){
					cc[ci] = new MailAddress(ccArray[ci].trim(), null);
				}
				mail.setCcAddresses(cc);
			}
			mail.setToAddresses(destinations);
			
			// Get the display name for the from user
			if (null != _userSessionFactory)
			{
				// Runs only when the user-session factory bean was found; otherwise fromName stays
				// null.
				UserContextInterface userContext = _userSessionFactory.getLocalUser();
				IdentityInterface identity = userContext.getPerson();
				fromName = identity.getName();
			}

			// the from e-mail address is the configured default
			if (null == _configService)
			{
				logger.error("Unable to retrieve default from e-mail address.");
				// The message comes from the resource bundle, falling back to the key text itself
				// if the lookup fails.
				throw new Exception(getResource(session.lookupLocale(), "UnableToFindFromAddress.txt"));
			}
			else
			{
				Properties settings = _configService.getSettings("SAS Application Infrastructure");
				from = settings.getProperty("Email.DefaultFrom");
			}
			MailAddress fromAddress = new MailAddress(from, fromName);
			mail.setFromAddress(fromAddress);

			mail.setSubjectSanitize(MailUtilities.removeLineTerminators(subject));

			mail.setTextMessage(msgContent);

			if (submissionId != null)
			{
				Boolean addStyles = false;
				int suffixCount = suffixes.length;
				// A single empty suffix means no result files are attached, even though a
				// submission id was given.
				if ((suffixCount == 1) && "".equals(suffixes[0]))
				{
				}
				else
				{
					// create an attachment for each file extension
					for (int i = 0; i < suffixCount; i++)
					{
						String suffix = suffixes[i].toLowerCase();
						// For fileName "report" and suffix "PDF", the attachment is named
						// "report.PDF", while the path lookup uses the lower-cased "pdf".
						String attachFileName = fileName + "." + suffixes[i];
						// Any suffix ending in "log" is renamed to fileName plus the localized log
						// suffix plus ".html".
						if (suffix.endsWith("log")){
							String logSuffix = getResource(session.lookupLocale(), "LogSuffix.txt"); 
							attachFileName = fileName + logSuffix + ".html";
							addStyles = true;
						}
						String attachmentPath = SASUtils.generateResultPath(session, submissionId, "." + suffix);
						File attachmentFile = new File(attachmentPath);

						InputStream is = null;
						try{
							is = new FileInputStream(attachmentFile);
							// Only the exact suffix "log" is restyled: the file is decoded as
							// UTF-8 and a style block is inserted after each "</head>".
							if ((addStyles == true) && suffix.equals("log")){
								StringWriter writer = new StringWriter();
								IOUtils.copy(is, writer, "UTF-8");
								// The file stream is closed here because it is replaced by a byte
								// stream; the finally block closes whichever stream is current.
								is.close();
								String styledContents = writer.toString();
								//Add the log styles to the header of the html.
								styledContents = styledContents.replace("</head>", "</head> <style> .sasNote{color:#00f}.sasError{color:red}.sasMessage{color:#000}.sasWarning{color:#008000}.sasSource{color:#000}</style>") ;
								is = new ByteArrayInputStream(styledContents.getBytes("UTF-8"));
							}
							ByteArrayOutputStream os = new ByteArrayOutputStream();
							byte[] buffer = new byte[1024];
							int bytesRead;
							bytesRead = is.read(buffer);
							// Copies the stream in 1024-byte chunks until read reports no more
							// bytes.
							while (bytesRead > 0)
							{
								os.write(buffer, 0, bytesRead);
								bytesRead = is.read(buffer);
							}
							// encodeText leaves a pure ASCII name as it is and otherwise turns it
							// into a MIME encoded word, so non-ASCII names survive in the header.
							mail.addAttachment(MimeUtility.encodeText(attachFileName, "UTF-8", null), os.toByteArray());
						}finally{
							if(null != is){
								is.close();
							}
						}
					}
				}
			}

            if(summary != null)
            {
              String summarySuffix = getResource(session.lookupLocale(), "ProgramSummarySuffix.txt"); 
              // The summary text is encoded as UTF-8 bytes and named fileName plus the localized
              // summary suffix plus ".html".
              mail.addAttachment(MimeUtility.encodeText(fileName + summarySuffix + ".html", "UTF-8", null), summary.getBytes(Charset.forName("UTF-8")));
            }

			_mailService.send(mail);
		}
	}

	@Override
	public boolean isConfigured()
	{
		retrieveMailService();
		return (null != _mailService);
	}

	/**
	 * Retrieve the Mail Service instance from the application context if we
	 * haven't already retrieved it.
	 */
	private void retrieveMailService()
	{
		// The lookup runs only while no mail bean is held; if no web context exists, the fields
		// stay null and the next call tries again.
		if (null == _mailService)
		{
			// Get mail service from the application context
			ApplicationContext ctx = ContextLoader.getCurrentWebApplicationContext();
		    if(null != ctx)
		    {
		        _mailService = (MailServiceInterface) ctx.getBean("mailService");
		        
	            // Get configuration service
	            _configService = (ConfigurationServiceInterface) ctx.getBean("svcs.configurationService");
	            
		        _userSessionFactory = (UserSessionFactory) ctx.getBean("userSessionFactory");
		    }
		}
	}
	
  /**
   * Get a message from the NLS resource bundle
   * @param locale
   *   locale for message lookup
   * @param key
   *   key of resource
   * @return string representation of message
   */
  private String getResource(Locale locale, String key)
  {
    // The key is the fallback value whenever the bundle is missing or lacks the key.
    String value = key;
    ResourceBundle resources = null;
    try
    {
    	resources = NLSUtils.getResourceBundle(WIPMailService.class, locale);
      
      if(null != resources){
    	  value = resources.getString(key);  
      }
    }
    catch (Exception ex)
    {
      // do nothing. The value is set at the beginning of the function
    }
    
    return value;
  }
}
