package com.ralnoro.ep.sascoder.service.mail;

import com.ralnoro.ep.sascoder.rest.representations.RestSession;
import com.ralnoro.ep.sascoder.utilities.MailUtilities;
import com.ralnoro.ep.sascoder.utilities.NLSUtils;
import com.ralnoro.ep.sascoder.utilities.SASUtils;
import com.ralnoro.ep.sascoder.utilities.SecureString;
import com.ralnoro.util.SasPasswordEncodingException;
import com.ralnoro.util.SasPasswordString;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.Locale;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.activation.DataHandler;
import javax.mail.Authenticator;
import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.PasswordAuthentication;
import javax.mail.SendFailedException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;
import javax.mail.util.ByteArrayDataSource;

import org.apache.commons.io.IOUtils;
import org.apache.log4j.Logger;

/**

 * Mail service implementation that uses JavaMail and SAS Utilities

 */
public class JavaMailService implements MailService
{
	/**
	 * Logger
	 */
	Logger		logger		= Logger.getLogger(getClass());

	/**
	 * Built on the first send and reused afterwards, so host, port or credentials set after that
	 * first send do not change this session.
	 */
	Session		mailSession	= null;
	
  /**
	 * Name of the SMTP host
	 */
  String hostName;
  
  /**
	 * Port of the Mail Sevice
	 */
  String port;
  
  /**
	 * Username used for the Mail Service
	 */
  String username;
  
  /**
	 * Password for the Mail Service
	 */
  SecureString password;
  
  /**
	 * Domain of the Mail service
	 */
  String domain;
  
  @Override
  public void send(RestSession session, String to, String ccRecipients, String subject, String msgContent, String submissionId, String[] suffixes, String fileName, String summary)
    throws Exception
  {
    String from = session.getSasSysUserId();
    
    if(mailSession == null)
    {
      // The system properties are read as defaults, but the puts below stay with this service's
      // own session, away from other code in the process.
      Properties props = new Properties(System.getProperties());
      
      props.put("mail.transport.protocol", "smtp");
      props.put("mail.smtp.host",  hostName);
      props.put("mail.smtp.user", username);
      
      if(password != null)
      {
    	  props.put("mail.smtp.password", password.unsealAsString());
      }
      else
      {
    	  props.put("mail.smtp.password", "");
      }
      props.put("mail.smtp.port", port);
      props.put("mail.smtp.auth", String.valueOf(password != null));
      // Turns on JavaMail protocol tracing for each send made through this session.
      props.put("mail.debug", "true");
      // Together with the decode setting below, this lets non-ASCII attachment names survive
      // encoding to the wire and back.
      props.put("mail.mime.encodeparameters","true");
      props.put("mail.mime.decodeparameters","true");
    
      // getInstance builds a session of this service's own, not the process-wide default one.
      mailSession = Session.getInstance(props, new Authenticator(){
    	  protected PasswordAuthentication getPasswordAuthentication(){
    		  // Called by JavaMail only when SMTP authentication is on, that is when a password is
    		  // set. The password is unsealed on each such call rather than kept as plain text.
    		  return new PasswordAuthentication(username, password.unsealAsString());
    	  }
      });
    }
    
    String charset = "UTF-8";
    
    try
    {
    	// create the message
        MimeMessage msg = new MimeMessage(mailSession);
        // Joins the user id and the domain with exactly one "@". A domain given as "@d" or as "d"
        // both give the user id plus "@d".
        if(false == domain.startsWith("@")){
        	from += "@";
        }
        from += domain;
        InternetAddress fromAddress = new InternetAddress(from);
        // Sets the personal name again with an explicit charset, so a non-ASCII display name is
        // MIME-encoded in the From header.
        fromAddress.setPersonal(fromAddress.getPersonal(), charset);
        msg.setFrom(fromAddress);
        // add the recipients
        String [] toArray = to.split(";");
        // The recipient list is separated by ";" and each entry is trimmed. For example, "a; b"
        // gives two addresses.
        InternetAddress [] destinations = new InternetAddress [toArray.length];
        
        for (int ti = 0; ti < toArray.length; ti++){
        	destinations[ti] = new InternetAddress(toArray[ti].trim());
        }
        msg.setRecipients(Message.RecipientType.TO, destinations);
        // CC recipients are optional. Null or empty means no CC header is added.
        if ((ccRecipients != null) && !ccRecipients.equals("")){
        	String [] ccArray = ccRecipients.split(";");
            InternetAddress [] cc = new InternetAddress [ccArray.length];
            
            for(int ci = 0; ci < ccArray.length; ci++){
            	cc[ci] = new InternetAddress(ccArray[ci].trim());
            }
          msg.addRecipients(Message.RecipientType.CC, cc);
        }
        msg.setSubject(MailUtilities.sanitizeSubject(subject), charset);
        MimeBodyPart messagePart = null;
        BodyPart attachmentPart = null;
        Multipart multipart = null;
        // Without body text there is no text part, and the multipart is only created if an
        // attachment or summary follows.
        if (msgContent != null)
        {
        // create and fill the first message body part
          messagePart = new MimeBodyPart();
          messagePart.setText(msgContent, charset);
        // create the Multipart and add its message part to it
          multipart = new MimeMultipart();
          multipart.addBodyPart(messagePart);
        }
        
        if (submissionId != null)
        {
          Boolean addStyles = false;
          int suffixCount = suffixes.length;
          // A single empty suffix means there is nothing to attach.
          if ((suffixCount == 1) && "".equals(suffixes[0]))
          {
        	// A single empty suffix means there is nothing to attach.
          }
          else
          {
        	// create a message body part for each file extension
            for (int i = 0; i < suffixCount; i++)
            {
              // The lower-cased suffix picks the MIME type and the result file. The suffix in its
              // original case is kept for the attachment name.
              String suffix = suffixes[i].toLowerCase();
              String attachFileName = fileName + "." + suffixes[i];
              // Log output is attached as HTML under a localized name, the file name plus the
              // LogSuffix text plus ".html".
              if (suffix.endsWith("log")){
            	String logSuffix = getResource(session.lookupLocale(), "LogSuffix.txt"); 
            	attachFileName = fileName + logSuffix + ".html";
            	addStyles = true;
              }
              String attachmentType = suffixToMimeType(suffix);
              String attachmentPath = SASUtils.generateResultPath(session, submissionId, "." + suffix);
              File attachmentFile = new File(attachmentPath);
              
              InputStream is = new FileInputStream(attachmentFile);
              // Styles are only injected for a suffix exactly equal to "log". If the file has no
              // "</head>", the content is left unchanged.
              if ((addStyles == true) && suffix.equals("log")){
            	  StringWriter writer = new StringWriter();
            	  IOUtils.copy(is, writer, "UTF-8");
            	  is.close();
            	  String styledContents = writer.toString();
            	  //Add the log styles to the header of the html.
            	  styledContents = styledContents.replace("</head>", "</head> <style> .sasNote{color:#00f}.sasError{color:red}.sasMessage{color:#000}.sasWarning{color:#008000}.sasSource{color:#000}</style>") ;
            	  is = new ByteArrayInputStream(styledContents.getBytes("UTF-8"));
              }
              // ByteArrayDataSource reads the whole stream into memory, so the stream can be
              // closed right after.
              ByteArrayDataSource ds = new ByteArrayDataSource(is, attachmentType);
              is.close();
              attachmentPart = new MimeBodyPart();
              attachmentPart.setDataHandler(new DataHandler(ds));
              // Encodes the file name so non-ASCII names are carried in the header.
              attachmentPart.setFileName(MimeUtility.encodeText(attachFileName, "UTF-8", null));
              // if no body components do it here.
              if (multipart == null)
              {
                multipart = new MimeMultipart();
              }
              // add this attachment
              multipart.addBodyPart(attachmentPart);
            }
          }
        }
        
        if(summary != null)
        {
          // Add a message part
        	String summarySuffix = getResource(session.lookupLocale(), "ProgramSummarySuffix.txt");
          // The summary is sent as an HTML attachment built from the string in memory, with no
          // file read from disk.
          ByteArrayDataSource summaryDs = new ByteArrayDataSource(summary.getBytes("UTF-8"), suffixToMimeType("html"));
          // The File is only used to take the final name component of the built name.
          File summaryFile = new File(fileName + summarySuffix + ".html");
          attachmentPart = new MimeBodyPart();
          attachmentPart.setDataHandler(new DataHandler(summaryDs));
          attachmentPart.setFileName(MimeUtility.encodeText(summaryFile.getName(), "UTF-8", null));
          // if no body components do it here.
          if (multipart == null)
          {
            multipart = new MimeMultipart();
          }
          // add this attachment
          multipart.addBodyPart(attachmentPart);
        }
        // set the multi part as the message's 'content'
        if (multipart != null)
        {
          // When there is no text, no attachments and no summary, no content is set on the
          // message.
          msg.setContent(multipart);
        }
        // and send the message
        Transport.send(msg);
      }
      catch (SendFailedException se)
		{
    	  //you get here in the case you have an invalid email address.
        throw (se);
      }
  }

  /**
   * Maps a lower-case suffix to a MIME type. Any suffix not listed, including "log", falls back to
   * text/html.
   */
  private String suffixToMimeType(String suffix)
  {
    String mimeType = "text/html";
    if (suffix.equals("pdf"))
    {
      mimeType = "application/pdf";
    }
    else if (suffix.equals("rtf"))
    {
      mimeType = "application/rtf";
    }
    else if (suffix.equals("sas"))
    {
      mimeType = "text/plain";
    }
    return mimeType;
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
    // When the bundle or key can't be found, the key itself is returned as the text.
    String value = key;
    ResourceBundle resources = null;
    try
    {
    	resources = NLSUtils.getResourceBundle(JavaMailService.class, locale);
      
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
  
  public String getHostName() {
	  return hostName;
  }

  public void setHostName(String hostName) {
	  this.hostName = hostName;
  }

  public String getPort() {
	  return port;
  }

  public void setPort(String port) {
	  this.port = port;
  }

  public String getUsername() {
	  return username;
  }

  public void setUsername(String username) {
	  this.username = username;
  }

  public void setPassword(String password) {
	  try{
		  // Accepts either an encoded password, which is decoded, or plain text, which is used as
		  // given when decoding fails.
		  this.password = new SecureString(SasPasswordString.decode(password).toCharArray());
	  }
	  catch(SasPasswordEncodingException e){
		  this.password = new SecureString(password.toCharArray());
	  }
  }

  public String getDomain() {
	  return domain;
  }

  public void setDomain(String domain) {
	  this.domain = domain;
  }
  
  @Override
  public boolean isConfigured()
  {
    // Only the host name is checked. Port, user and domain can still be unset.
    boolean configured = false;
    // The host name must be given for the Java Mail Service
    if(getHostName() != null && (!getHostName().isEmpty()))
    {
      configured = true;
    }
    
    return configured;
  }
}
