/*
 * Loads and caches per-server license information: site details plus one slot per licensed
 * product, read by running a program on the session's workspace and querying the tables it leaves
 * behind. Callers share one lazily created instance, and results live in a static map keyed by
 * server name. The first request for a server runs initSetInit, which picks a program file,
 * submits it, reads work.siteinfo and work.products over a data-service connection, then drops
 * both tables. The request-taking getter falls back to loading; the session-only getter reads the
 * cache and returns null on a miss.
 */
package com.ralnoro.ep.sascoder.session;

import com.ralnoro.ep.sascoder.directory.workspace.iom.IOMWorkspace;
import com.ralnoro.ep.sascoder.rest.representations.RestSession;
import com.ralnoro.ep.sascoder.rest.representations.SetInit;
import com.ralnoro.ep.sascoder.rest.representations.SetInitSlot;
import com.ralnoro.ep.sascoder.rest.representations.Submission;
import com.ralnoro.ep.sascoder.utilities.FileUtil;
import com.ralnoro.ep.sascoder.utilities.FileUtilities;
import com.ralnoro.ep.sascoder.utilities.SASUtils;
import com.ralnoro.ep.sascoder.web.SessionController;
import com.ralnoro.ep.sascoder.webdms.service.sas.SasWorkspaceService;
import com.ralnoro.iom.SAS.IWorkspace;
import com.ralnoro.rio.MVAConnection;

import java.io.FileInputStream;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Properties;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.context.ApplicationContext;

public class LicenseManager {

  /**
   * This class is a singleton.  The method {@code getLicenseManager()}
   * is the only way to get an instance of this class.
   */
  private static final Logger _logger = LogManager.getLogger(LicenseManager.class);
  private static LicenseManager licenseManager;
  /**
   * Maps server name to SetInit. An entry is added as soon as loading starts and stays there even
   * when loading later fails.
   */
  private static ConcurrentHashMap m_licenses = new ConcurrentHashMap();
  /**
   * Matches only strings with no character in Unicode category C (control, format, unassigned,
   * private-use, surrogate); an empty string also matches.
   */
  private static final Pattern noCtrlCharsPattern = Pattern.compile("^(\\PC)*$");

  /**
   * Returns an instance of the LicenseManager object.
   *
   * @return An instance of the LicenseManager object.
   */

  public static synchronized LicenseManager getLicenseManager() {
    // The method is synchronized, so concurrent first calls still create only one instance.
    if (licenseManager == null) {
      licenseManager = new LicenseManager();
    }
    return licenseManager;
  }


  public SetInit getSetInit(HttpServletRequest nativeRequest, RestSession session) {
    // The cache check is not synchronized, so two threads that miss at once both reach initSetInit
    // and run the load one after the other, each replacing the map entry.
    if (m_licenses.get(session.getServerName()) != null) {
      return ((SetInit) m_licenses.get(session.getServerName()));
    } else {
      return this.initSetInit(nativeRequest, session);
    }
  }

  public SetInit getSetInit(RestSession session) {
    if (m_licenses.get(session.getServerName()) != null) {
      return ((SetInit) m_licenses.get(session.getServerName()));
    }
    return null;
  }

  private synchronized SetInit initSetInit(HttpServletRequest nativeRequest, RestSession session) {
    try {
      _logger.debug("initSetInit() - entering.");
      SetInit setInit = new SetInit();
      // The entry is stored before any query runs, so later lookups return this same object while
      // it is being filled in.
      m_licenses.put(session.getServerName(), setInit);
      String codeFile = "";
      ApplicationContext ctxt = SessionController.getApplicationContext();
      SasWorkspaceService sasWorkspaceService = (SasWorkspaceService) ctxt.getBean("sasWorkspaceService");
      boolean showCASTasks = sasWorkspaceService.isShowCASTasks();
      if (showCASTasks) {
        codeFile = nativeRequest.getSession().getServletContext().getRealPath("./resources/sas/getSetinitInfoViya.sas.txt");
      } else {
        codeFile = nativeRequest.getSession().getServletContext().getRealPath("./resources/sas/getSetinitInfo.sas.txt");
      }
      // If getRealPath returns null, the matcher throws, and the outer catch turns that into an
      // empty SetInit.
      Matcher m = noCtrlCharsPattern.matcher(codeFile);
      if (!m.matches()) {
        throw new IllegalArgumentException("Invalid file");
      }
      String code = FileUtilities.getStreamString(new FileInputStream(codeFile), "UTF-8");

      IOMWorkspace wsProxy = session.connectProxy();
      String url = nativeRequest.getRequestURL().toString();
      m = noCtrlCharsPattern.matcher(url);
      if (!m.matches()) {
        throw new IllegalArgumentException("Invalid request url");
      }
      // The submission carries the request URL, the session id and the label "setinit"; its id
      // also locates the log file read below.
      Submission submission = new Submission(url, session.getId(), code, "setinit");
      wsProxy.submit(submission, code, false);
      IWorkspace ws = wsProxy.getIWorkspace();

      if (_logger.isDebugEnabled()) {
        _logger.debug("Log from setinit submission:");
        // Failure to read the log is only logged and does not stop the load.
        try {
          String logFilePath = SASUtils.generateResultPath(session, submission.getId(), ".log");
          String logText = FileUtil.readAllText(logFilePath);
          _logger.debug(logText);
        } catch (Exception ex) {
          _logger.error("Unable to retrieve SAS log for setinit detection.", ex);
        }
      }
      Properties jdbcProps = new Properties();
      ws.LanguageService().Reset();
      MVAConnection connection = new MVAConnection(ws.DataService(), jdbcProps);

      Statement s = connection.createStatement();
      String sql = "select sitename,expiration,sitenum,grace,warn,warning_period,final_expiration from work.siteinfo";
      ResultSet rs = s.executeQuery(sql);
      // Only the first row is used. With no rows, the site fields keep their defaults. A null date
      // would throw on getTime and end the load through the outer catch.
      if (rs.next()) {
        setInit.setSiteName(rs.getString("sitename").trim());
        setInit.setSiteNum(rs.getString("sitenum").trim());
        setInit.setExpiration(rs.getDate("expiration").getTime());
        setInit.setGrace(rs.getInt("grace"));
        setInit.setWarn(rs.getInt("warn"));
        setInit.setFinalExpiration(rs.getDate("final_expiration").getTime());
        setInit.setWarningPeriod(rs.getDate("warning_period").getTime());
      } else {
        _logger.error("Unable to retrieve setinit info. work.siteinfo has 0 records.");
      }
      rs.close();
      s.close();

      s = connection.createStatement();
      sql = "select prodname,prodnum,CustomVersionInfo from work.products";
      rs = s.executeQuery(sql);
      Vector slots = new Vector();
      while (rs.next()) {
        SetInitSlot slot = new SetInitSlot();
        String name = rs.getString(1);
        slot.setProductName(name.trim());
        int prodNum = rs.getInt(2);
        slot.setProductNumber(prodNum);
        String vString = rs.getString(3);
        // A blank version falls back to the session's version. Otherwise every character other
        // than a digit or '.' becomes a space and the spaces are removed, so "R3.1a" gives "3.1"
        // and then 3.1.
        if (vString.trim().length() == 0) {
          vString = session.getSasVersion() + "";
        } else {
          vString = vString.trim();
          for (int i = 0; i < vString.length(); i++) {
            char ch = vString.charAt(i);
            if (!Character.isDigit(ch) && (ch != '.')) {
              vString = vString.replace(ch, ' ');
            }
          }
          vString = vString.replaceAll(" ", "");
        }
        // A value such as "1.2.3" fails to parse. The error is logged, the slot keeps its default
        // version, and it is still added.
        try {
        	slot.setProductVersion(Double.parseDouble(vString));
        }
        catch (Exception e) {
        	_logger.error("Unable to retrieve version.", e);
      	}
        slots.add(slot);
      }
      setInit.setSlots(slots);

      rs.close();
      s.close();

      s = connection.createStatement();
      sql = "drop table work.products";
      // The same statement is reused for both drops.
      s.execute(sql);

      sql = "drop table work.siteinfo";
      s.execute(sql);

      return setInit;
    } catch (Exception e) {
      // The caller gets a fresh empty SetInit, while the map keeps the partly filled object stored
      // earlier.
      _logger.error("Unexpected error occured retieving setinint info.", e);
      return new SetInit();
    }
  }

}
