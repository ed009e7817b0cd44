/*
 * Keeps license (setinit) data for each SAS server, cached by server name in a static map behind a
 * singleton. On a cache miss with a request available, initSetInit loads a SAS program from the
 * web app's resources and submits it on the session's workspace. It then reads site and product
 * rows over an MVA JDBC connection into a SetInit with one slot per product, and drops the work
 * tables it read.
 */
package com.ralnoro.ep.sascoder.session;

import com.ralnoro.ep.sascoder.rest.representations.RestSession;
import com.ralnoro.ep.sascoder.rest.representations.SetInit;
import com.ralnoro.ep.sascoder.rest.representations.SetInitSlot;
import com.ralnoro.ep.sascoder.utilities.FileUtilities;
import com.ralnoro.iom.SAS.ILanguageService;
import com.ralnoro.iom.SAS.IWorkspace;
import com.ralnoro.rio.MVAConnection;

import java.io.FileInputStream;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Properties;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServletRequest;

/**
 * This class is used to determine the license capabilities of the current SAS server. 
 * The class holds SetinitInfo for all of the SAS server connections.
 */
public class LicenseManager {

	private static LicenseManager licenseManager;

	/**
	 * Keys are server names and values are SetInit objects. Only successful loads are stored.
	 */
	private static ConcurrentHashMap m_licenses = new ConcurrentHashMap();

	public static synchronized LicenseManager getLicenseManager() {
		if (licenseManager == null) {
			licenseManager = new LicenseManager();
		}
		return licenseManager;
	}
	
	/**
	 * On a miss this runs the setinit program for the server, which needs the request to locate
	 * the program file.
	 */
	public SetInit getSetInit(HttpServletRequest nativeRequest,RestSession session){
		if(m_licenses.get(session.getServerName())!=null){
			return (SetInit)m_licenses.get(session.getServerName());
		}else{
			return initSetInit(nativeRequest,session);
		}
	}
	
	/**
	 * This variant only reads the cache and returns null for a server that has not been loaded.
	 */
	public SetInit getSetInit(RestSession session){
		if(m_licenses.get(session.getServerName())!=null){
			return (SetInit)m_licenses.get(session.getServerName());
		}else{
			return null;
		}
	}

	/**
	 * Declared synchronized, so loads through the singleton instance run one at a time.
	 */
	private synchronized SetInit initSetInit(
			HttpServletRequest nativeRequest,RestSession session) {
		
		//Every time a new server is connected to, then call setinit and store the information
		try {
			String codeFile = nativeRequest.getSession()
					.getServletContext()
					.getRealPath(
							"./resources/sas/getSetinitInfo.sas.txt");
			String code = FileUtilities.getStreamString(
					new FileInputStream(codeFile), "UTF-8");
			IWorkspace ws = session.connect();
			ILanguageService langService = ws.LanguageService();
			langService.Submit(code);
			langService.FlushLog(32767);
			langService.FlushLog(32767);

			// Now read the products and site information from
			// work.products and work.siteinfo
			Properties jdbcProps = new Properties();
			// The language service is reset before the work tables are read through the data
			// service.
			ws.LanguageService().Reset();
			MVAConnection connection = new MVAConnection(ws
					.DataService(), jdbcProps);
			SetInit  setInit = new SetInit();
			Statement statement = connection.createStatement();
			String sql = "select sitename,expiration,sitenum,grace,warn,warning_period,final_expiration from work.siteinfo";
			ResultSet rs = statement.executeQuery(sql);
			// Only the first siteinfo row is read.
			rs.next();
			setInit.setSiteName(rs.getString("sitename").trim());
			setInit.setSiteNum(rs.getString("sitenum").trim());
			setInit.setExpiration(rs.getDate("expiration").getTime());
			setInit.setGrace(rs.getInt("grace"));
			setInit.setWarn(rs.getInt("warn"));
			setInit.setFinalExpiration(rs.getDate("final_expiration").getTime());
			setInit.setWarningPeriod(rs.getDate("warning_period").getTime());
			// The entry is cached once the site fields are set. The product slots are added to the
			// same object further down.
			m_licenses.put(session.getServerName(), setInit);

			rs.close();
			statement.close();
			statement = connection.createStatement();
			sql = "select prodname,prodnum,CustomVersionInfo from work.products";
			rs = statement.executeQuery(sql);

			Vector slots = new Vector();
			while (rs.next()) {

				SetInitSlot slot = new SetInitSlot();
				String name = rs.getString(1);
				slot.setProductName(name.trim());
				int prodNum = rs.getInt(2);
				slot.setProductNumber(prodNum);

				String vString = rs.getString(3);
				// A blank custom version falls back to the session's SAS version.
				if (vString.trim().length() == 0) {
					vString = session.getSasVersion() + "";	
				}else{
					
					vString = vString.trim();
					
					// Every character that is not a digit or '.' becomes a space, and the spaces
					// are then stripped. For example, "V9.4" becomes " 9.4" and then "9.4", which
					// parses to 9.4.
					for(int i=0;i<vString.length();i++){
						char ch = vString.charAt(i);
						if(Character.isDigit(ch) || ch=='.'){
							continue;
						}else{
							vString = vString.replace(ch, ' ');
						}
					}
					vString = vString.replaceAll(" ", "");
				}
				
				// If parsing fails, the stack trace is printed, the slot keeps no parsed version,
				// and it is still added.
				try{
					slot.setProductVersion(Double.parseDouble(vString));
				}catch(Exception e){
					e.printStackTrace();
				}

				slots.add(slot);
			}
			
			setInit.setSlots(slots);

			rs.close();

			statement.close();
			statement = connection.createStatement();
			// Both work tables read above are dropped after use.
			sql = "drop table work.products";
			statement.execute(sql);
			sql = "drop table work.siteinfo";
			statement.execute(sql);

			return setInit;

		} catch (Exception e) {
			e.printStackTrace();
		}
		// After any failure an empty SetInit is returned and nothing new is cached, so a later
		// getSetInit with a request tries the load again.
		return new SetInit();
	}
}
