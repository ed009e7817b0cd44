/*
 * Resolves values from the current remote session. resolveWIPToken swaps the exact tokens <userid>
 * and <username> for the directory service's user id and user name. getRoot reads the default
 * server's file navigation root.
 */
package com.ralnoro.ep.sascoder.utilities;

import com.ralnoro.ep.sascoder.directory.Server;
import com.ralnoro.ep.sascoder.session.RemoteSession;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class MetadataUtilities {
	private static final Logger _logger = LogManager.getLogger(MetadataUtilities.class.getName());

	public String resolveWIPToken(String token) {
		String resolvedToken = token;
		RemoteSession rs = Util.getCurrentSession();

		// Matching is exact and case-sensitive, so any other token comes back unchanged. A null
		// token throws NullPointerException here.
		if (token.equals("<userid>")) {
			resolvedToken = rs.DirectoryService.getUserid();
		}
		else if (token.equals("<username>")) {
			resolvedToken = rs.DirectoryService.getUserName();
		}

		return resolvedToken;
	}
	
	public String getRoot() {
		try {
	  		RemoteSession rs = Util.getCurrentSession();
	  		Server defaultServer = rs.DirectoryService.getServer(rs.DirectoryService.getDefaultServerName());
	  		
	  		return defaultServer.FileNavigationRoot;
	  	} 
	  	catch (Exception e) {
	  		_logger.error("Unable to get file navigation root.", e);
	  	}
	  
	  	return null;
	}
	
}
