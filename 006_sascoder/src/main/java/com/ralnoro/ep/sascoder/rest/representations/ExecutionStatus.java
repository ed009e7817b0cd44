/*
 * Immutable snapshot of a queued count, a running count and a language event string, all fixed in
 * the constructor and exposed only through getters.
 */
package com.ralnoro.ep.sascoder.rest.representations;

public class ExecutionStatus {
	private int _queued;
	private int _running;
	private String _languageEvent;
	
	public ExecutionStatus(int queued, int running, String languageEvent) {
		_queued = queued;
		_running = running;
		_languageEvent = languageEvent;
	}
	
	public int getQueued() { 
    	return _queued; 
    }
    
    public int getRunning() { 
    	return _running; 
    }
    
    public String getLanguageEvent() { 
    	return _languageEvent; 
    }
    
}
