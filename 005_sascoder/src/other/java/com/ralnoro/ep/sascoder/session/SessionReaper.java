/*
 * Background thread that wakes about every two minutes, measures each session's idle time against
 * a timeout picked from its host and the SAS mode, and closes expired sessions through
 * SessionManager.closeSession.
 */
package com.ralnoro.ep.sascoder.session;

import com.ralnoro.ep.sascoder.rest.representations.RestSession;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

public class SessionReaper extends Thread {
		
	Object waitObject = new Object();
	  
	Logger logger = Logger.getLogger(getClass());
	
	@Override
	public void run() {
		logger.debug("Session reaper has started.");
		while ( true )
		{
			synchronized(waitObject) 
			{
				try 
				{
					// Nothing here notifies waitObject, so this acts as a two-minute pause between
					// scans.
					waitObject.wait(120000);
					ConcurrentHashMap<String,RestSession> sessions = SessionManager.getSessionManager().getSessions();
					String mode = SessionManager.getSessionManager().getSasMode();
					long now = System.currentTimeMillis();
					Vector <RestSession> killList = new Vector<RestSession>();
					
					int count = 0;
					Set <Map.Entry<String, RestSession>> set = sessions.entrySet();
					Iterator<Map.Entry<String, RestSession>> iterator = set.iterator();
					while ( iterator.hasNext())
					{
						Map.Entry<String, RestSession> entry = (Map.Entry<String, RestSession>) iterator.next();
						RestSession session = entry.getValue();
						long la = session.getLastAccessedTime().getTime();
						// Idle limit in minutes: 120 by default, 480 for hosts containing "DNT",
						// and 180 in SINGLE mode, which overrides DNT. A session idle for 150
						// minutes is kept in SINGLE mode but closed otherwise.
						long minutes = 	120;
						if ( session.getSasHost().indexOf("DNT") != -1 ) minutes = 480;
						if ( mode.equalsIgnoreCase("SINGLE"))
							minutes = 180;
						if ( ( now - la ) >= (60000*minutes))
							killList.add(session);
						else count++;
					}
					
					logger.debug("Reaper thread found " + count + " active sessions." );
					logger.debug("Reaper thread found " + killList.size() + " inactive sessions." );
				
					// Any exception from a close ends this pass, leaving the remaining sessions
					// for the next scan.
					for ( int i = 0; i < killList.size(); i++ )
					{
						RestSession session = killList.get(i);
						SessionManager.getSessionManager().closeSession(session.getId(), null);
						logger.debug("NOTE: Session " + session.getId() + " by " + session.getOwner() + " killed.");
					}
					
				} catch (Exception ignore ) {
					ignore.printStackTrace();
					logger.error(ignore.getMessage());

				}
			}
		}
	}
}
