/*
 * Declares a logging contract where each message carries an int severity level, plus an optional
 * category string and throwable. Level-named methods mirror the generic log overloads, and
 * setLevel, getLevel and the enabled checks expose a threshold for callers.
 */
package com.ralnoro.workspace;

public interface ILogger {

	/**
	 * Severity constants are spaced 10000 apart, ordered from DEBUG lowest to FATAL highest.
	 */
	public final static int FATAL  = 50000;
    public final static int ERROR  = 40000;
    public final static int WARN   = 30000;
    public final static int INFO   = 20000;
    public final static int DEBUG  = 10000;
    /**
     * The generic overloads take one of the level constants as an int, while the named methods
     * below fix the level by name.
     */
    public void log(int level, Object message);
	public void log(int level, Object message, Throwable t) ;
	public void log(int level, Object message, String category) ;
	public void log(int level, Object message, String category, Throwable t) ;
	public void setLevel(int level);
	public int getLevel();
	/**
	 * Callers can test a level, optionally per category, before building a costly message.
	 */
	public boolean isLevelEnabled(int level);
	public boolean isLevelEnabled(int level, String category);
	public void debug(Object message);
	public void debug(Object message, Throwable t);
	public void debug(Object message, String category);
	public void debug(Object message, String category , Throwable t) ;
	public boolean isDebugEnabled();
	public boolean isDebugEnabled(String category);
	public void info(Object message) ;
	public void info(Object message, Throwable t) ;
	public void info(Object message, String category) ;
	public void info(Object message, String category, Throwable t) ;
	public boolean isInfoEnabled() ;
	public boolean isInfoEnabled(String category);
	public void warn(Object message);
	public void warn(Object message, Throwable t);
	public void warn(Object message, String category);
	public void warn(Object message, String category, Throwable t) ;
	public void error(Object message);
	public void error(Object message, Throwable t);
	public void error(Object message, String category);
	public void error(Object message, String category, Throwable t);
	public void fatal(Object message) ;
	public void fatal(Object message, Throwable t);
	public void fatal(Object message, String category) ;
	public void fatal(Object message, String category, Throwable t) ;
}
