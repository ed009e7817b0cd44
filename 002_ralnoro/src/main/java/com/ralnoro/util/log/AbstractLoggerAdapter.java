package com.ralnoro.util.log;

import java.text.MessageFormat;

/**
 * Abstract base class for logger adapter implementations.
 * Provides a default set of levels, as well as both "sub-methods"
 * and per-level method implementations.
 * Provides additional convenience methods for formatting strings.
 */
public abstract class AbstractLoggerAdapter implements CommonLoggerInterface {

	/**
	 * logging level ~ debug
	 */
	protected static final int _levelDebug = 100;
	
	/**
	 * logging level ~ info
	 */
	protected static final int _levelInfo = 200;
	
	/**
	 * logging level ~ warn
	 */
	protected static final int _levelWarn = 300;
	
	/**
	 * logging level ~ error
	 */
	protected static final int _levelError = 400;
	
	/**
	 * logging level ~ fatal
	 */
	protected static final int _levelFatal = 500;

	/**
	 * Plain levelled methods are overridable and go straight to log without checking the level;
	 * the enabled check is left to the subclass's log.
	 */
	public void debug(String message) {
		log(_levelDebug, message);
	}

	/**
	 * Unlike the other two-string overloads, this one joins pattern and s with a space instead of
	 * running MessageFormat, so braces in the pattern are kept literally.
	 */
	public final void debug(String pattern, String s) {
		// The level check runs before any string is built, so a disabled level costs no
		// concatenation or formatting.
		if (isDebugEnabled()) {		
			String message = pattern + " " + s;
			debug(message);	
		}
	}

	public void debug(String message, Throwable t) {
		log(_levelDebug, message, t);
	}

	public void error(String message) {
		log(_levelError, message);
	}

	/**
	 * Final, so subclasses cannot skip the level check or change how the pattern is formatted;
	 * formatting is skipped when the level is off.
	 */
	public final void error(String pattern, String s) {
		if (isErrorEnabled()) {		
			String message = formatMessage(pattern, s);
			error(message);
		}
	}

	public final void error(String pattern, String s, Throwable t) {
		if (isErrorEnabled()) {		
			String message = formatMessage(pattern, s);
			error(message, t);
		}
	}

	public void error(String message, Throwable t) {
		log(_levelError, message, t);
	}

	public void fatal(String message) {
		log(_levelFatal, message);
	}

	public void fatal(String message, Throwable t) {
		log(_levelFatal, message, t);
	}

	public void info(String message) {
		log(_levelInfo, message);
	}

	public final void info(String pattern, String s) {
		if (isInfoEnabled()) {		
			String message = formatMessage(pattern, s);
			info(message);
		}
	}

	public void info(String message, Throwable t) {
		log(_levelInfo, message, t);
	}

	public boolean isDebugEnabled() {
		return isEnabledFor(_levelDebug);
	}

	public boolean isErrorEnabled() {
		return isEnabledFor(_levelError);
	}

	public boolean isInfoEnabled() {
		return isEnabledFor(_levelInfo);
	}

	public boolean isWarnEnabled() {
		return isEnabledFor(_levelWarn);
	}

	public void warn(String message) {
		log(_levelWarn, message);
	}

	public void warn(String message, Throwable t) {
		log(_levelWarn, message, t);
	}

	public final void warn(String pattern, String s) {
		if (isWarnEnabled()) {		
			String message = formatMessage(pattern, s);
			warn(message);
		}
	}

	public final void warn(String pattern, String s, Throwable t) {
		if (isWarnEnabled()) {		
			String message = formatMessage(pattern, s);
			warn(message, t);
		}
	}

	/**
	 * Log a message with the given level.
	 * Equivalent to log(level, message, null).
	 * 
	 * This implementation invokes the more-specific log(int,String,Throwable) method,
	 * passing null for the Throwable param.  Subclasses can override if desired.
	 *
	 * @param level the logging level (100=debug, 200=info, 300=warn, 400=error)
	 * @param message the message to log
	 */
	protected void log(int level, String message) {
		// Routes every single-argument call to the abstract three-argument log, so a subclass only
		// has to implement that one method.
		log(level, message, null /*no throwable*/);
	}
	
	/**
	 * Log a message with the given level, and throwable.
	 *
	 * @param level the logging level (100=debug, 200=info, 300=warn, 400=error)
	 * @param message the message to log
	 * @param t the throwable
	 */
	protected abstract void log(int level, String message, Throwable t);
	
	/**
	 * Returns true if the given level would result in logging.
	 *
	 * @param level the logging level (100=debug, 200=info, 300=warn, 400=error)
	 * @return true if level would result in logging, false otherwise
	 */
	protected abstract boolean isEnabledFor(int level);
	
	/**
	 * A null pattern yields a null message rather than an exception; otherwise s fills {0}, e.g.
	 * "read {0}" with "a.txt" gives "read a.txt".
	 */
	private String formatMessage(String pattern, String s) {
		return pattern != null ? MessageFormat.format(pattern, s) : null;
	}

}
