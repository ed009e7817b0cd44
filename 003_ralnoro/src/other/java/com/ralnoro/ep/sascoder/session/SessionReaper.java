package com.ralnoro.ep.sascoder.session;

import com.ralnoro.ep.sascoder.rest.representations.RestSession;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

/**
 * This class kills off inactive sessions. A session without access from the
 * client is kept alive for two hours (eight hours for DNT hosts, three hours
 * in SINGLE mode).
 * 
 */
public class SessionReaper extends Thread {

	/**
	 * Used only as a timed sleep. Nothing calls notify on it, so each cycle always waits the full
	 * period.
	 */
	Object waitObject = new Object();

	/**
	 * Logger
	 */
	Logger logger = Logger.getLogger(getClass());

	@Override
	public void run() {
		logger.debug("Session reaper has started.");
		while (true) { // Forever
			synchronized (waitObject) {
				// Wait for two minutes.
				try {
					// Runs every two minutes, so a session can outlive its timeout by up to about
					// two minutes.
					waitObject.wait(2 * 60 * 1000);
					ConcurrentHashMap<String, RestSession> sessions = SessionManager
							.getSessionManager().getSessions();
					// get the sas mode from spring.
					String mode = SessionManager.getSessionManager()
							.getSasMode();
					// Get the current time in millis.
					long now = System.currentTimeMillis();
					// A list of sessions to terminate.
					Vector killList = new Vector();
					// Loop over all the elements.
					int count = 0;
					Set set = sessions.entrySet();
					Iterator iterator = set.iterator();
					while (iterator.hasNext()) {
						Map.Entry entry = (Map.Entry) iterator.next();
						RestSession session = (RestSession) entry.getValue();
						long lastPing = session.getLastPingTime().getTime();
						long la = session.getLastAccessedTime().getTime();
						// Inactivity is measured from whichever came later, the last access or the
						// last ping.
						if (lastPing > la) {
							la = lastPing;
						}
						long minutes = 120;
						// Is this a DNT session?
						if (session.getSasHost().indexOf("DNT") != -1) {
							minutes = 8 * 60;
						}
						// SINGLE mode overrides the DNT value. For example, a DNT host in SINGLE
						// mode times out after 180 minutes, not 480.
						if (mode.equalsIgnoreCase("SINGLE"))
							minutes = 180;
						
						// The limit is in milliseconds. For example, 120 minutes equals 7,200,000
						// ms.
						if (((now - la) >= (60 * 1000 * minutes))) {
							// Session is too old (inactive)
							// put it in the list of sessions to kill.
							killList.add(session);
						} else {
							count++;
						}
					}

					logger.debug("Reaper thread found " + count
							+ " active sessions.");
					logger.debug("Reaper thread found " + killList.size()
							+ " inactive sessions.");

					// Now that looping over the session hashtable is done,
					// kill all the inactive sessions.
					for (int i = 0; i < killList.size(); i++) {
						RestSession session = (RestSession) killList.get(i);
						SessionManager.getSessionManager().closeSession(
								session.getId(), null);
						logger.debug("NOTE: Session " + session.getId()
								+ " by " + session.getOwner() + " killed.");
					}
				} catch (Exception e) {
					// The catch is inside the loop, so one failed close abandons the rest of this
					// cycle but does not stop the thread.
					logger.error("Exception in session reaper thread.", e);
				}
			}
		}
	}
}
