package com.ralnoro.ep.sascoder.service.mail;

import com.ralnoro.ep.sascoder.rest.representations.RestSession;
import com.ralnoro.util.SasPasswordEncodingException;
import com.ralnoro.util.SasPasswordString;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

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

import org.apache.log4j.Logger;

public class JavaMailService implements MailService
{
  Logger logger = org.apache.log4j.Logger.getLogger(getClass());
  
  Session mailSession = null;

  String hostName;
  String port;
  String username;
  String password;
  String domain;

  @Override
  public void send(RestSession session, String to, String ccRecipients, String subject, String msgContent, String attachURL, String[] suffixes,
      String fileName, String summary) throws Exception
  {
    // Use the session owner as the from address and append the domain if needed
    String from = session.getSasSysUserId();

    if (mailSession == null)
    {
      //Setup the SMTP properties and authentication
      Properties props = new Properties(System.getProperties());
      props.put("mail.transport.protocol", "smtp");
      props.put("mail.smtp.host", hostName);
      props.put("mail.smtp.user", username);
      props.put("mail.smtp.password", password);
      props.put("mail.smtp.port", port);
      props.put("mail.smtp.auth", String.valueOf(password != null && !password.isEmpty()));
      props.put("mail.debug", "true");
      // Set the mime parameter encoding to support non-ASCII characters
      props.put("mail.mime.encodeparameters", "true");
      props.put("mail.mime.decodeparameters", "true");
      
      // Create an authenticator 
      mailSession = Session.getInstance(props, new Authenticator() 
      {             
        protected PasswordAuthentication getPasswordAuthentication()  
        {                 
          return new PasswordAuthentication(username,password);             
        }
      });  
    }
    
    String charset = "UTF-8";

    try
    {
      //Construct the mime message
      MimeMessage msg = new MimeMessage(mailSession);
      
      // Make sure the domain starts with @ and append it to the from address
      if (false == domain.startsWith("@"))
      {
        from = from + "@";
      }
      from = from + domain;

      InternetAddress fromAddress = new InternetAddress(from);
      fromAddress.setPersonal(fromAddress.getPersonal(), charset);
      msg.setFrom(fromAddress);

      // Multiple to addresses can be separated by ";"
      String[] toArray = to.split(";");
      InternetAddress[] destinations = new InternetAddress[toArray.length];

      for (int ti = 0; ti < toArray.length; ti++)
      {
        destinations[ti] = new InternetAddress(toArray[ti].trim());
      }
      msg.setRecipients(Message.RecipientType.TO, destinations);

      // CC recipients, if set
      if (ccRecipients != null && !ccRecipients.equals(""))
      {
        String[] ccArray = ccRecipients.split(";");
        InternetAddress[] cc = new InternetAddress[ccArray.length];
        for (int ci = 0; ci < ccArray.length; ci++)
        {
          cc[ci] = new InternetAddress(ccArray[ci].trim());
        }
        
        msg.addRecipients(Message.RecipientType.CC, cc);
      }

      //set the email subject
      msg.setSubject(subject, charset);
      
      BodyPart messagePart = null;
      BodyPart attachmentPart = null;
      Multipart multipart = null;
      
      // Construct the message body
      if (msgContent != null)
      {
        messagePart = new MimeBodyPart();
        messagePart.setText(msgContent);
        multipart = new MimeMultipart();
        multipart.addBodyPart(messagePart);
      }

      // Attach output files, if requested and at least one additional output type is selected
      if (attachURL != null)
      {
        // Create a temp file in order to get the temp directory path
        File temp = File.createTempFile("mail", ".sas");
        File path = temp.getParentFile();
        temp.delete();

        // Read in the attached submissions
        int suffixCount = suffixes.length;
        if (suffixCount != 1 || !"".equals(suffixes[0]))
        {
          for (int i = 0; i < suffixCount; i++)
          {
            String suffix = suffixes[i].toLowerCase();
            String attachFileName = fileName + "." + suffixes[i];
      
            // Create the log html file name
            if (suffix.endsWith("log"))
            {
              attachFileName = attachFileName + ".html";
            }

            String attachmentType = suffixToMimeType(suffix);
      
            String submissionID = attachURL;
            File attachmentFile = resolveAttachmentFile(path, submissionID + "." + suffix);
            InputStream is = new FileInputStream(attachmentFile);
      
            // Create a byte array data source based on the file type
            ByteArrayDataSource ds = new ByteArrayDataSource(is, attachmentType);
            is.close();
      
            attachmentPart = new MimeBodyPart();
      
            attachmentPart.setDataHandler(new DataHandler(ds));
            // Encode the file name in UTF-8 to support non-ASCII characters
            attachmentPart.setFileName(MimeUtility.encodeText(attachFileName, "UTF-8", null));
      
            if (multipart == null)
            {
              multipart = new MimeMultipart();
            }
            multipart.addBodyPart(attachmentPart);
          }
        }
      }
        
      // Attach summary, if provided
      if (summary != null)
      {
        // Write out the summary file
        File summaryFile = new File(fileName + "_summary.html");
        FileOutputStream fop = new FileOutputStream(summaryFile);
        
        byte[] contentInBytes = summary.getBytes("UTF-8");
        fop.write(contentInBytes);
        fop.flush();
        fop.close();
      
        InputStream summaryIs = new FileInputStream(summaryFile);
      
        // Create a byte array data source based on the file type
        ByteArrayDataSource summaryDs = new ByteArrayDataSource(summaryIs, suffixToMimeType("html"));
        summaryIs.close();
      
        attachmentPart = new MimeBodyPart();
      
        attachmentPart.setDataHandler(new DataHandler(summaryDs));
        // Encode the file name in UTF-8 to support non-ASCII characters
        attachmentPart.setFileName(MimeUtility.encodeText(summaryFile.getName(), "UTF-8", null));
      
        if (multipart == null)
        {
          multipart = new MimeMultipart();
        }
        multipart.addBodyPart(attachmentPart);
      }

      // Add the multipart message
      if (multipart != null)
      {
        msg.setContent(multipart);
      }

      //send out the message
      Transport.send(msg);
    }
    catch (SendFailedException se)
    {
      throw se;
    }
  }

  private File resolveAttachmentFile(File directory, String name) throws IOException
  {
    File base = directory.getCanonicalFile();
    File file = new File(base, name).getCanonicalFile();
    if (!file.toPath().startsWith(base.toPath()) || file.equals(base))
    {
      throw new FileNotFoundException(name);
    }
    return file;
  }

  private String suffixToMimeType(String suffix)
  {
    // Keep html as the default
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

  public String getHostName()
  {
    return hostName;
  }

  public void setHostName(String hostName)
  {
    this.hostName = hostName;
  }

  public String getPort()
  {
    return port;
  }

  public void setPort(String port)
  {
    this.port = port;
  }

  public String getUsername()
  {
    return username;
  }

  public void setUsername(String username)
  {
    this.username = username;
  }

  public String getPassword()
  {
    return password;
  }

  public void setPassword(String password)
  {
    try
    {
      this.password = SasPasswordString.decode(password);
    }
    catch (SasPasswordEncodingException e)
    {
      this.password = password;
    }
  }

  public String getDomain()
  {
    return domain;
  }

  public void setDomain(String domain)
  {
    this.domain = domain;
  }

  @Override
  public boolean isConfigured()
  {
    boolean configured = false;

    if (getHostName() != null && false == getHostName().isEmpty())
    {
      configured = true;
    }

    return configured;
  }
}
