/*
 * Maps the base adapter's integer levels onto java.util.logging levels, then forwards each log
 * call and each enabled check to one wrapped Logger.
 */
package com.ralnoro.util.log;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * CommonLoggerInterface implementation that logs messages using the
 * java.util.logging API.
 */
public final class JavaLoggerAdapter extends AbstractLoggerAdapter {

	private Logger _logger;

	JavaLoggerAdapter(Logger javaLogger) {
		_logger = javaLogger;
	}
	
	/** {@inheritDoc}
	 */
	protected void log(int level, String message, Throwable t) {
		Level l = getLevel(level);		
		_logger.log(l, message, t);
	}

	/** {@inheritDoc}
	 */
	protected boolean isEnabledFor(int level) {
		Level l = getLevel(level);
		return _logger.isLoggable(l);
	}
	
	/**
	 * Debug becomes FINE, so debug output appears only when the logger accepts FINE; error and
	 * fatal both become SEVERE. Any other value, such as 250, throws IllegalArgumentException.
	 */
	private Level getLevel(int level) {
		switch (level) {
			case _levelDebug :
				return Level.FINE;
			case _levelInfo : 
				return Level.INFO;
			case _levelWarn : 
				return Level.WARNING;
			case _levelError : 
			case _levelFatal : 
				return Level.SEVERE;
			default : 
				throw new IllegalArgumentException("unknown level " + level);
		}
	}
}
