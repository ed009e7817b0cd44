package com.ralnoro.util.log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * CommonLoggerInterface implementation that uses reflection
 * to log messages using an instance of org.apache.log4j.Logger
 * or something similar.
 * 
 * This allows you to use log4j if it's in your classpath, but if it's
 * not, you don't get a ClassNotFoundException.
 */
public final class Log4jReflectionLoggerAdapter extends AbstractLoggerAdapter {

	private Class _levelClass;

	private Method _isEnabledForMethod;

	private Method _logMethod;

	private Object _logger;

	private Object _lDebug;

	private Object _lInfo;

	private Object _lWarn;

	private Object _lError;

	private Object _lFatal;

	/**
	 * All lookups happen once here, so log4j being absent or incompatible fails at construction
	 * rather than on first use.
	 */
	Log4jReflectionLoggerAdapter(Class log4jLoggerClass, String context) {
		try {
			// get the logger instance
			Method m =
				log4jLoggerClass.getMethod(
					"getLogger",
					new Class[] { String.class });
			// getLogger is static, so the receiver is null.
			_logger = m.invoke(null, new Object[] { context });

			// get the debug, info, etc level objects from org.apache.log4j.Level, 
			// static fields, and prepare for use in log method invocation
			_levelClass = Class.forName("org.apache.log4j.Level");
			_lDebug = _levelClass.getField("DEBUG").get(null);
			_lInfo = _levelClass.getField("INFO").get(null);
			_lWarn = _levelClass.getField("WARN").get(null);
			_lError = _levelClass.getField("ERROR").get(null);
			_lFatal = _levelClass.getField("FATAL").get(null);

			// prepare the methods
			Class priorityClass = Class.forName("org.apache.log4j.Priority");
			_isEnabledForMethod =
				log4jLoggerClass.getMethod(
					"isEnabledFor",
					new Class[] { priorityClass });
			_logMethod =
				log4jLoggerClass.getMethod(
					"log",
					new Class[] {priorityClass, Object.class, Throwable.class });
		} catch (Exception e) {
			throw handleReflectionException(e);
		}
	}

	/**
	 * Peels off every InvocationTargetException layer, so callers see the exception the log4j call
	 * itself threw.
	 */
	private RuntimeException handleReflectionException(Exception e) {
		Throwable t = e;
		while (t instanceof InvocationTargetException) {
			t = ((InvocationTargetException) t).getCause();
		}
		// Errors are thrown directly rather than returned, so this method never hands back a
		// wrapped Error.
		if (t instanceof Error) {
			// Allow good-guy errors such as ThreadDeath to propagate.
			throw (Error) t;
		}
		// could be a RuntimeException, could be a checked exception
		// can't handle checked exception because we don't have "throws" clause
		// so just allow non-checked exception to propogate, but wrap checked exception
		// in non-checked one
		return t instanceof RuntimeException
			? (RuntimeException) t
			: new RuntimeException(t);
	}

	/** {@inheritDoc}
	 */
	protected void log(int level, String message, Throwable t) {
		try {
			Object l = getLevel(level);
			// The message is passed as Object to match log4j's log(Priority, Object, Throwable)
			// signature; t may be null.
			_logMethod.invoke(_logger, new Object[] { l, message, t } );
		} catch (Exception e) {
			throw handleReflectionException(e);
		}
	}

	/** {@inheritDoc}
	 */
	protected boolean isEnabledFor(int level) {
		try {
			Object l = getLevel(level);
			Boolean result =
				(Boolean) _isEnabledForMethod.invoke(_logger, new Object[] { l } );
			return result.booleanValue();
		} catch (Exception e) {
			throw handleReflectionException(e);
		}
	}

	/**
	 * Must stay in step with the _level constants; an unknown int is rejected, not defaulted.
	 */
	private Object getLevel(int level) {
		switch (level) {
			case _levelDebug :
				return _lDebug;
			case _levelInfo :
				return _lInfo;
			case _levelWarn :
				return _lWarn;
			case _levelError :
				return _lError;
			case _levelFatal :
				return _lFatal;
			default :
				throw new IllegalArgumentException("unknown level " + level);
		}
	}
}
