/*
 * Gathers SAS license (setinit) details per server and caches them in one static map keyed by
 * server name, reached through a lazily created singleton. On a cache miss, getSetInit with a
 * request runs a SAS program read from the web app in the session's workspace. It then reads the
 * resulting site and product tables through an MVAConnection into a SetInit with one slot per
 * product row, and drops those tables. The request-free getSetInit only reads the cache and
 * returns null on a miss.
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
import com.ralnoro.iom.SAS.IWorkspace;
import com.ralnoro.rio.MVAConnection;

import java.io.FileInputStream;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Properties;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

//either singleton or global variable
public class LicenseManager {

	private static final Logger _logger = Logger.getLogger(LicenseManager.class);
	
	private static LicenseManager licenseManager;
	private static ConcurrentHashMap m_licenses = new ConcurrentHashMap();
	
	/**
	 * Synchronized so that concurrent first calls all receive the same instance.
	 */
	public static synchronized LicenseManager 
	getLicenseManager() {		
		
		if(licenseManager==null) {
			licenseManager = new LicenseManager();
		} 
		
		return licenseManager;
	}
	
	public SetInit getSetInit(HttpServletRequest nativeRequest, RestSession session) {

		if(this.m_licenses.get(session.getServerName()) != null) {
			return (SetInit) this.m_licenses.get(session.getServerName());
		}
		else {
			return initSetInit(nativeRequest, session);	
		}
	}
	
	public SetInit getSetInit(RestSession session) {

		if(this.m_licenses.get(session.getServerName()) != null) {
			return (SetInit) this.m_licenses.get(session.getServerName());
		}
		else {
			return null;	
		}
	}
	
	private synchronized SetInit initSetInit(HttpServletRequest nativeRequest, RestSession session) {
		
		try 
		{
			_logger.debug("initSetInit() - entering.");
			SetInit setInit = new SetInit();
			// The object is cached before it is filled, so later lookups for this server return
			// this instance even while the queries run or after they fail.
			m_licenses.put(session.getServerName(), setInit);
			
			// The SAS program is loaded from a file under the web app root, which is why this path
			// needs the request to resolve it.
			String codeFile = nativeRequest.getSession().getServletContext().getRealPath("./resources/sas/getSetinitInfo.sas.txt");
			String code = FileUtilities.getStreamString(new FileInputStream(codeFile), "UTF-8");
			IOMWorkspace wsProxy = (IOMWorkspace)session.connectProxy();
			String url = nativeRequest.getRequestURL().toString();
			
			Submission submission = new Submission(url, session.getId(), code, "setinit");
			wsProxy.submit(submission, code, false);
			
			IWorkspace ws = wsProxy.getIWorkspace();

			// Reading the submission log from its result path is only attempted at debug level. A
			// failure to read it is logged and does not stop detection.
			if(_logger.isDebugEnabled()) 
			{
				_logger.debug("Log from setinit submission:");
				String logFilePath;
				
				try 
				{
					logFilePath = SASUtils.generateResultPath(session, submission.getId(), ".log");
					String logText = FileUtil.readAllText(logFilePath);
					_logger.debug(logText);
				} 
				catch (Exception ex) 
				{
					_logger.error("Unable to retrieve SAS log for setinit detection.",ex);
				}
	
			}
			
			Properties jdbcProps = new Properties();

			ws.LanguageService().Reset();
			MVAConnection connection = new MVAConnection(ws.DataService(), jdbcProps);
			Statement s = connection.createStatement();

			// Only the first row of work.siteinfo is used. The date columns are stored as
			// milliseconds since the epoch.
			String sql = "select sitename,expiration,sitenum,grace,warn,warning_period,final_expiration from work.siteinfo";
			ResultSet rs = s.executeQuery(sql);

			if(rs.next()) {
				
				setInit.setSiteName(rs.getString("sitename").trim());
				setInit.setSiteNum(rs.getString("sitenum").trim());     
				setInit.setExpiration(rs.getDate("expiration").getTime());
				setInit.setGrace(rs.getInt("grace"));    
				setInit.setWarn(rs.getInt("warn"));
				setInit.setFinalExpiration(rs.getDate("final_expiration").getTime()); 
				setInit.setWarningPeriod(rs.getDate("warning_period").getTime()); 
			}
			else {
				
				_logger.error("Unable to retrieve setinit info. work.siteinfo has 0 records.");
			}
			
			rs.close();
			s.close();
			
			s = connection.createStatement();
			sql = "select prodname,prodnum,CustomVersionInfo from work.products";
			rs = s.executeQuery(sql);
			SetInitSlot slot; 
			Vector slots = new Vector();
			
			while(rs.next()) {
				
				slot = new SetInitSlot();

				String name = rs.getString(1);
				slot.setProductName(name.trim());

				int prodNum = rs.getInt(2);
				slot.setProductNumber(prodNum);
				
				String vString = rs.getString(3);

				// A blank CustomVersionInfo falls back to the session's SAS version, converted to
				// text.
				if(vString.trim().length() == 0) {
					vString = session.getSasVersion() + "";
				}
				else {

					vString = vString.trim();

					// Every character other than a digit or '.' becomes a space, and the spaces
					// are then removed. For example, "v9.4" becomes " 9.4" and then "9.4", which
					// parses as 9.4.
					for(int i = 0; i < vString.length(); i++) {
						
						char ch = vString.charAt(i);

						if(!(Character.isDigit(ch) || ch == '.')) {

							vString = vString.replace(ch,' ');
						}
					}
					
					vString = vString.replaceAll(" ", ""); 
				}

				try 
				{	
					// If parsing fails, the error is logged, the version is left unset, and the
					// slot is still added.
					slot.setProductVersion(Double.parseDouble(vString));
				}
				catch(Exception e) 
				{
					_logger.error("Unable to retrieve version.",e);
				}
				
				slots.add(slot);

			}
			
			setInit.setSlots(slots);
			
			rs.close();
			s.close();

			s = connection.createStatement();

			// The two work tables are dropped once read, after both result sets have been closed.
			sql = "drop table work.products";
			s.execute(sql);

			sql = "drop table work.siteinfo";
			s.execute(sql);
			
			return setInit;
			
		}
		catch(Exception e) {
			
			// On any failure the caller gets a new empty SetInit, while the map keeps the instance
			// registered above with whatever fields were set before the error.
			_logger.error("Unexpected error occured retieving setinint info.",e);
			return new SetInit();
		}
	}
}
