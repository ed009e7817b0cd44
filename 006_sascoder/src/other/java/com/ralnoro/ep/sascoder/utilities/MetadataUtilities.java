/*
 * Reads user details and the default server's file navigation root from the current session's
 * directory service.
 */
package com.ralnoro.ep.sascoder.utilities;

import com.ralnoro.ep.sascoder.directory.Server;
import com.ralnoro.ep.sascoder.session.RemoteSession;

import org.apache.log4j.Logger;

/*
MetadataUtilities is a set of utility methods for various tasks that involve
getting information from metadata.
*/



public class MetadataUtilities {
   private static final Logger _logger = Logger.getLogger(MetadataUtilities.class.getName());	

   public String resolveWIPToken(String token) {
      String resolvedToken = token;
      RemoteSession rs = Util.getCurrentSession();
      // Only the exact tokens <userid> and <username> are replaced; any other token is returned
      // unchanged, and a null token throws from equals.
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
         return null;
      }
   }
}
