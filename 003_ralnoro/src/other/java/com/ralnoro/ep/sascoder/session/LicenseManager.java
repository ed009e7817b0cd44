/*
 * Reads the SAS site license (setinit) details for each app server and caches them per server name
 * in a static map shared by the singleton. A first lookup submits a SAS script through the
 * session's workspace proxy, then reads the work.siteinfo and work.products tables that the
 * script's output is expected to hold over a JDBC-style MVAConnection. The values are copied into
 * a SetInit with one SetInitSlot per product, and the two work tables are then dropped.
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

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;
import org.springframework.context.ApplicationContext;

public class LicenseManager {

	// ============================================================
	// Members
	// ============================================================
	// Static logger variable
    private final static Logger _logger = Logger.getLogger(LicenseManager.class);
	private static LicenseManager licenseManager;
	/**
	 * Maps server name to its SetInit; the map is static, so all sessions on the same server share
	 * one entry.
	 */
	private static ConcurrentHashMap m_licenses = new ConcurrentHashMap();

	/**
	 * Creates the single instance lazily; synchronization keeps concurrent first calls from
	 * building two.
	 */
	public static synchronized LicenseManager getLicenseManager() {
		if (licenseManager == null) {
			licenseManager = new LicenseManager();
		}
		return licenseManager;
	}
	
	/**
	 * Gets the setinit info cached for the session's server, querying SAS if necessary.
	 */
	public SetInit getSetInit(HttpServletRequest nativeRequest, RestSession session) {
		// A cache hit skips the workspace round trip; a miss runs the full load in initSetInit.
		if ( m_licenses.get(session.getServerName()) != null ) {
			return (SetInit)m_licenses.get(session.getServerName()); 
		} else {
			return initSetInit(nativeRequest, session);
		}
	}
	/**
	 * Lookup only: returns null when nothing is cached for the server and never starts a load.
	 */
	public SetInit getSetInit(RestSession session) {
		if ( m_licenses.get(session.getServerName()) != null ) {
			return (SetInit)m_licenses.get(session.getServerName()); 
		}
		return null;
	}
    
    /**
	 * Loads the setinit info from the app server by submitting code to a workspace.
	 */
    private synchronized SetInit initSetInit(HttpServletRequest nativeRequest, RestSession session) {
    	try {
    		
    		_logger.debug("initSetInit() - entering.");
    		SetInit setInit = new SetInit();
    		// The object is cached before it is filled, so later lookups for this server,
    		// including after a failure, get this same instance instead of querying again.
    		m_licenses.put(session.getServerName(), setInit);

    		String codeFile = "";
   		   	ApplicationContext ctxt = SessionController.getApplicationContext();
    		SasWorkspaceService sasWorkspaceService = (SasWorkspaceService) ctxt.getBean("sasWorkspaceService");
    		boolean showCASTasks = sasWorkspaceService.isShowCASTasks();
    		// The workspace service's CAS-task flag selects the Viya variant of the setinit
    		// script.
    		if (showCASTasks)
    		{
    			codeFile = nativeRequest.getSession().getServletContext().getRealPath( "./resources/sas/getSetinitInfoViya.sas.txt" );
    		}
    		else
    		{
    			codeFile = nativeRequest.getSession().getServletContext().getRealPath( "./resources/sas/getSetinitInfo.sas.txt" );    			
    		}
    		
    		String code = FileUtilities.getStreamString(new FileInputStream(codeFile), "UTF-8");
	    	
	    	// Submit via proxy
	    	IOMWorkspace wsProxy = session.connectProxy();
	    	String url = nativeRequest.getRequestURL().toString();
	    	Submission submission = new Submission(url, session.getId(), code, "setinit");
	    	wsProxy.submit(submission, code, false);
	
	   		IWorkspace ws = wsProxy.getIWorkspace();
	        // The submission log is read only for debug output, and a failure to read it is logged
	        // without stopping the load.
	        if (_logger.isDebugEnabled()) {
	    		_logger.debug("Log from setinit submission:");
	            try {
	                String logFilePath = SASUtils.generateResultPath(
	                    session,
	                    submission.getId(),
	                    ".log");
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
	    	ResultSet rs;
	    	
	    	// Get sitename
	    	String sql = "select sitename,expiration,sitenum,grace,warn,warning_period,final_expiration from work.siteinfo";
	    	rs = s.executeQuery(sql);
	    	
	    	// Only the first row is used; with no rows the site fields keep their defaults but the
	    	// product slots are still read.
	    	if(rs.next()) {
	    		setInit.setSiteName( rs.getString("sitename").trim() );
	    		setInit.setSiteNum( rs.getString("sitenum").trim() );
	    		// Dates are stored as epoch milliseconds via getTime().
	    		setInit.setExpiration( rs.getDate("expiration").getTime() );
	    		setInit.setGrace(rs.getInt("grace"));
	    		setInit.setWarn(rs.getInt("warn"));
	    		setInit.setFinalExpiration( rs.getDate("final_expiration").getTime() );
	    		setInit.setWarningPeriod(rs.getDate("warning_period").getTime());
	    	} else {
	        	_logger.error("Unable to retrieve setinit info. work.siteinfo has 0 records.");
	    	}
	    	rs.close();
	    	s.close();
	    	
	    	s = connection.createStatement();
	    	
	    	// Get slots
	    	sql = "select prodname,prodnum,CustomVersionInfo from work.products";
	    	rs = s.executeQuery(sql);
	    	
	    	Vector slots = new Vector();
	    	while(rs.next()) {
	    		SetInitSlot slot = new SetInitSlot();
	    		
	    		// Slot name
	    		String name = rs.getString(1);
	    		slot.setProductName( name.trim() );
	    		
	    		// Slot number
	    		int prodNum = rs.getInt(2);
	    		slot.setProductNumber( prodNum );

	    		// Attempt to convert the CustomVersionInfo.  Should work for default
		    	String vString = rs.getString(3);
		    	// A blank CustomVersionInfo falls back to the session's SAS version.
		    	if ( vString.trim().length() == 0) {
		    		vString = session.getSasVersion() + "";
		    	} else {
		    		vString = vString.trim();
		    		// Remove all non-digits and non 'dots', that way 'R3' turns to '3'
		    		for(int i=0; i < vString.length(); i++) {
		    			char ch = vString.charAt(i);
		    			if ( !Character.isDigit(ch)  && ch != '.') {
		    				// Each character that is not a digit or dot is turned into a space,
		    				// and every occurrence is replaced at once, so the string length stays
		    				// the same during the loop. For example "9.4M5" becomes "9.4 5" and
		    				// then "9.45" once the spaces are removed.
		    				vString = vString.replace(ch, ' ');
		    			}
		    		}
		    		// Replace the spaces
		    		vString = vString.replaceAll(" ", "");
		    	}
	    		try{
	    			// If parsing fails, the error is logged and the slot is still added without a
	    			// version.
	    			slot.setProductVersion(Double.parseDouble(vString));
	    		}catch(Exception e){
	            	_logger.error("Unable to retrieve version.", e);
	    		}
	    		slots.add(slot);
	    		
	    	}
	    	setInit.setSlots( slots );
	    	rs.close();
	    	s.close();

	    	s = connection.createStatement();
	    	
	    	// Drop the work tables
	    	sql = "drop table work.products";
	    	// Drops the two work tables read above once their rows have been copied.
	    	s.execute(sql);
	    	
	    	sql = "drop table work.siteinfo";
	    	s.execute(sql);	    	
	    	
	    	return setInit;
    	} catch (Exception e) {
        	_logger.error("Unexpected error occured retieving setinint info.", e);
    	}
    	// On any exception a new empty SetInit is returned, while the partly filled instance stays
    	// in the cache.
    	return new SetInit();
    }


}
