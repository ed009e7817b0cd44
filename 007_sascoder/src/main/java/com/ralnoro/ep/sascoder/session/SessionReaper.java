/*
 * Background thread that scans the registered REST sessions every two minutes and closes those
 * idle past a timeout chosen per session.
 */
package com.ralnoro.ep.sascoder.session;

import com.ralnoro.ep.sascoder.rest.representations.RestSession;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SessionReaper extends Thread{

	Object waitObject;
	Logger logger;

	public SessionReaper(){
		super();
		logger = LogManager.getLogger(this.getClass());

		waitObject = new Object();		
	}

	@Override
	public void run(){		
		logger.debug("Session reaper has started.");

		while(true){
			// Holding the monitor is required to call wait, which acts here as a 120,000 ms pause.
			synchronized(waitObject){
				try{
					//Note: reaped frequency is every 2 minutes...
					waitObject.wait(2 * 60 * 1000);

					ConcurrentHashMap<String,RestSession> sessions = SessionManager.getSessionManager().getSessions(); 
					String mode = SessionManager.getSessionManager().getSasMode();
					long now = System.currentTimeMillis();					
					int count = 0;

					Vector killList = new Vector();

					Set set = sessions.entrySet();
					Iterator iterator = set.iterator();
					while(iterator.hasNext()) {
						Map.Entry me = (Map.Entry)iterator.next();
						RestSession session = (RestSession)me.getValue();

						long lastPing = session.getLastPingTime().getTime();
						long lastAccess = session.getLastAccessedTime().getTime();

						// Idle time counts from the later of the last ping and the last access.
						if (lastPing > lastAccess){
							lastAccess = lastPing;
						}

						// Inactivity timeout in minutes: 2 hours by default, longer for DNT hosts
						// and for single-user mode.
						long minutes = 120;
						if (session.getSasHost().indexOf("DNT") != -1){
							minutes = 480;
						}
						// Checked after the DNT test, so single mode gives 180 minutes even for
						// DNT hosts.
						if (mode.equalsIgnoreCase("SINGLE")){
							minutes = 180;
						}

						// Example: 120 minutes gives 7,200,000 ms of allowed idle time.
						if ( (now - lastAccess) >= (minutes * 60 * 1000)){
							killList.add(session);
						}
						else
						{
							count++;
						}
					}

					logger.debug("Reaper thread found " + count + " active sessions.");
					logger.debug("Reaper thread found " + killList.size() + " inactive sessions.");

					// Sessions are closed only after the scan ends; if one close throws, the rest
					// wait until the next cycle.
					for(int i=0;i<killList.size();++i){
						RestSession session = (RestSession)killList.get(i);
						SessionManager.getSessionManager().closeSession(session.getId(), null);						
						logger.debug("NOTE: Session " + session.getId() + " by " + session.getOwner() + " killed.");
					}

				}
				catch(Exception e){
					// Catching here keeps the endless loop, and so the reaper, running.
					logger.error("Exception in session reaper thread.", e);
				}
			}
		}
	}
}
