package com.ralnoro.ep.sascoder.service.mail;

import com.ralnoro.ep.sascoder.rest.representations.RestSession;
import com.ralnoro.ep.sascoder.utilities.NLSUtils;
import com.ralnoro.ep.sascoder.utilities.StringUtil;
import com.ralnoro.services.information.metadata.EmailInterface;
import com.ralnoro.services.information.metadata.IdentityInterface;
import com.ralnoro.services.information.metadata.PersonInterface;
import com.ralnoro.services.user.UserContextInterface;
import com.ralnoro.svcs.authentication.helper.UserSessionFactory;
import com.ralnoro.svcs.config.client.ConfigurationServiceInterface;
import com.ralnoro.svcs.mail.client.Mail;
import com.ralnoro.svcs.mail.client.MailAddress;
import com.ralnoro.svcs.mail.client.MailServiceInterface;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.mail.internet.MimeUtility;

import org.apache.log4j.Logger;
import org.springframework.context.ApplicationContext;
import org.springframework.web.context.ContextLoader;

/**
 * WIPMailService is the implementation of MailService that integrates
 * with the WIP MailService bean.
 */

public class WIPMailService implements MailService
{
  private Logger logger = org.apache.log4j.Logger.getLogger(getClass());

  private MailServiceInterface _mailService;
  private ConfigurationServiceInterface _configService;
  private UserSessionFactory _userSessionFactory;

  /**
   * @see com.ralnoro.ep.sascoder.service.mail.MailService#send(com.ralnoro.ep.sascoder.rest.representations.RestSession, java.lang.String, java.lang.String, java.lang.String, java.lang.String,
   *      java.lang.String, java.lang.String[], java.lang.String, java.lang.String)
   */
  @Override
  public void send(RestSession session, String to, String ccRecipients, String subject, String msgContent, String attachURL, String[] suffixes,
      String fileName, String summary) throws Exception
  {
    String from = null;
    String fromName = null;

    // Get MailService and ConfigService
    retrieveMailService();

    // Without a web application context the services stay null, and send returns without sending
    // or raising an error.
    if (null != _mailService)
    {
      // Create new mail object to send
      Mail mail = new Mail();

      mail.getCharset();
      mail.setCharset("UTF-8");

      // Setup to "To" addresses. Multiple addresses can be separated by ";" to support multiple e-mail addresses. 
      String[] toArray = to.split(";");

      // Setup the to addresses
      MailAddress[] destinations = new MailAddress[toArray.length];

      // String.split drops trailing empty entries, so "a@x;" yields one address, while "a@x;;b@x"
      // yields an empty middle entry. A null "to" throws NullPointerException.
      for (int ti = 0; ti < toArray.length; ti++)
      {
        destinations[ti] = new MailAddress(toArray[ti].trim(), null);
      }

      // CC addresses, if set
      if (ccRecipients != null && !ccRecipients.equals(""))
      {
        String[] ccArray = ccRecipients.split(";");
        MailAddress[] cc = new MailAddress[ccArray.length];
        for (int ci = 0; ci < ccArray.length; ci++)
        {
          cc[ci] = new MailAddress(ccArray[ci].trim(), null);
        }

        mail.setCcAddresses(cc);
      }

      // Setup the to addresses
      mail.setToAddresses(destinations);

      // Obtain the e-mail address for the user
      if (null != _userSessionFactory)
      {
        // Retrieve the user context for the user
        UserContextInterface userContext = _userSessionFactory.getLocalUser();

        IdentityInterface identity = userContext.getPerson();

        // Get user's name from his identity
        fromName = identity.getDisplayName();

        // If the identity is not a PersonInterface the cast fails. The error is logged, and the
        // configured default sender is used instead.
        try
        {
          // Cast to PersonInterface to access e-mail addresses
          @SuppressWarnings("deprecation")
          PersonInterface person = (PersonInterface) identity;
          @SuppressWarnings("unchecked")
          List<EmailInterface> addresses = person.getEmails();

          if (null != addresses && false == addresses.isEmpty())
          {
            // Taking the first e-mail address from the list
            EmailInterface emailInterface = addresses.get(0);
            if (null != emailInterface)
            {
              from = emailInterface.getAddress();
            }
          }
        }
        catch (Exception ex)
        {
          String message = "Unable to retrieve sender information from metadata.\n" + ex.toString();
          logger.error(message);
        }
      }

      // Only the address falls back here. fromName keeps the display name from metadata.
      if (StringUtil.isNullOrEmpty(from))
      {
        logger.info(String.format("No e-mail address found in metadata for user %s. Using default.", session.getOwner()));

        // Metadata failed so try config
        if (null == _configService)
        {
          logger.error("Unable to retrieve default from e-mail address.");
          // The message comes from the locale's bundle, or is the key itself if the lookup fails.
          throw new Exception(getResource(session.lookupLocale(), "UnableToFindFromAddress.txt"));
        }

        Properties settings = _configService.getSettings("SAS Application Infrastructure");
        from = settings.getProperty("Email.DefaultFrom");
      }

      // Setup the from address
      mail.setFromAddress(new MailAddress(from, fromName));

      // Set the subject
      mail.setSubject(subject);

      // Set the message text
      mail.setTextMessage(msgContent);

      // Attach output files, if requested and at least one additional output type is selected
      if (attachURL != null)
      {
        // Create a temp file in order to get the temp directory path
        File temp = File.createTempFile("mail", ".sas");
        // The temporary file is created only to find the system temp directory. It is deleted
        // right away, and attachments are read from that directory.
        File path = temp.getParentFile();
        temp.delete();

        // Read in the attached submissions
        int suffixCount = suffixes.length;
        // A single empty suffix means no extra output type was selected, so nothing is attached.
        // An empty array also skips the loop.
        if (suffixCount != 1 || !"".equals(suffixes[0]))
        {
          for (int i = 0; i < suffixCount; i++)
          {
            // The file on disk is looked up with the lower-cased suffix, but the attachment name
            // keeps the caller's case. For fileName "report" and suffix "LOG", the attachment is
            // "report.LOG.html" and the file read is "<attachURL>.log".
            String suffix = suffixes[i].toLowerCase();
            String attachFileName = fileName + "." + suffixes[i];

            // Create the log html file name
            if (suffix.endsWith("log"))
            {
              attachFileName = attachFileName + ".html";
            }

            String submissionID = attachURL;
            File attachmentFile = resolveAttachmentFile(path, submissionID + "." + suffix);
            InputStream is = null;

            // A missing or refused attachment file throws out of send after the stream is closed,
            // so no mail is sent at all.
            try
            {
              is = new FileInputStream(attachmentFile);

              ByteArrayOutputStream os = new ByteArrayOutputStream();
              byte[] buffer = new byte[1024];
              int bytesRead = is.read(buffer);

              // With a 1024-byte buffer, read returns at least one byte or -1, so the loop stops
              // only at end of file.
              while (bytesRead > 0)
              {
                os.write(buffer, 0, bytesRead);
                bytesRead = is.read(buffer);
              }

              // Encode the file name in UTF-8 to support non-ASCII characters
              mail.addAttachment(MimeUtility.encodeText(attachFileName, "UTF-8", null), os.toByteArray());
            }
            finally
            {
              if (null != is)
              {
                is.close();
              }
            }
          }
        }
      }

      // Attach summary, if provided
      if (summary != null)
      {
        // Encode the file name in UTF-8 to support non-ASCII characters
        mail.addAttachment(MimeUtility.encodeText(fileName + "_summary.html", "UTF-8", null), summary.getBytes(Charset.forName("UTF-8")));
      }

      // Attempt to send the e-mail
      _mailService.send(mail);
    }
  }

  /**
   * @see com.ralnoro.ep.sascoder.service.mail.MailService#isConfigured()
   */
  @Override
  public boolean isConfigured()
  {
    retrieveMailService();
    // Uses the same lazy lookup as send, so this returns false while no web application context is
    // available.
    return (null != _mailService);
  }

  /*
   * Obtain the mail service, config service and user session factory from the web application context.
   */

  private void retrieveMailService()
  {
    // The lookup repeats until the mail service is found. After that, all three beans are kept and
    // never looked up again.
    if (null == _mailService)
    {
      ApplicationContext ctx = ContextLoader.getCurrentWebApplicationContext();
      if (null != ctx)
      {
        _mailService = (MailServiceInterface) ctx.getBean("mailService");
        _configService = (ConfigurationServiceInterface) ctx.getBean("svcs.configurationService");
        _userSessionFactory = (UserSessionFactory) ctx.getBean("userSessionFactory");
      }
    }
  }

  /*
   * Resolve the named file inside the given directory.
   */
  private File resolveAttachmentFile(File directory, String name) throws IOException
  {
    File base = directory.getCanonicalFile();
    File file = new File(base, name).getCanonicalFile();
    // Both paths are canonical, so ".." segments and symbolic links are already resolved. A name
    // that lands outside the directory, or on the directory itself, is refused with
    // FileNotFoundException before any file is opened.
    if (!file.toPath().startsWith(base.toPath()) || file.equals(base))
    {
      throw new FileNotFoundException(name);
    }
    return file;
  }

  /*
   * Get the requested resource from the properties file for the provided locale.
   */
  private String getResource(Locale locale, String key)
  {
    // Defaults to the key, so callers get text even when the bundle or the key is missing.
    String value = key;
    ResourceBundle resources = null;
    try
    {
      resources = NLSUtils.getResourceBundle(WIPMailService.class, locale);

      if (null != resources)
      {
        value = resources.getString(key);
      }
    }
    catch (Exception ex)
    {
    }

    return value;
  }
}
