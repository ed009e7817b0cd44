package com.ralnoro.util.log;

/**
 * Common logging factory class.  Use this class to fetch a
 * commong logger instance via the static getLogger method.
 *
 */
public class CommonLoggerFactory {

	private CommonLoggerFactory() {
	}

	/**
	 *
	 * Gets a LoggerFactoryInterface which returns logger instances.
	 * If org.apache.log4j.Logger is available in the classpath,
	 * an instance of Log4jReflectionLoggerFactory is returned.
	 * Otherwise, a JavaLoggerFactory instance is returned.
	 * 
	 * If the system property com.ralnoro.util.log.debug is true, this method will
	 * write messages to System.out that provide information about the Logger 
	 * implementation used.
	 *
	 * @return the desired logger factory instance
	 */
	public static LoggerFactoryInterface getInstance() {
		// Boolean.getBoolean is true only when the system property equals "true" ignoring case; if
		// it is missing, the result is false.
		boolean debug = Boolean.getBoolean("com.ralnoro.util.log.debug");
		String log4jLoggerClassName = "org.apache.log4j.Logger";		
		try {
			// The factory is chosen again on every call, so the log4j presence check repeats for
			// each logger requested.
			Class log4jLoggerClass = Class.forName(log4jLoggerClassName);
			return new Log4jReflectionLoggerFactory(log4jLoggerClass);
		}
		catch (Exception e) {
			if (debug) say("could not load " + log4jLoggerClassName + ": " + e);
			if (debug) say("using java.util.logging factory");
			return new JavaLoggerFactory();
		}
	}

	/**
	 * Gets a logger instance using the fully-qualified classname of the 
	 * specified class parameter.
	 * Equivalent to getLogger(clazz.getName()).
	 *
	 * @param clazz the class instance for which a logger instance is desired
	 * @return the logger instance
	 * @see getLogger(String)
	 */
	public static CommonLoggerInterface getLogger(Class clazz) {

		// A null clazz throws NullPointerException here.
		return getLogger(clazz.getName());
	}

	/**
	 * Gets a logger instance using the given String as context.
	 * Will return an instance of Log4jReflectionLoggerAdapter, if
	 * org.apache.log4j.Logger is available in the classpath.
	 * Otherwise, will return an instance of
	 * JavaLoggerAdapter.  In debug mode, may write information
	 * to System.out about what kind of logger instance is used
	 *
	 * @param context the desired context for the logger adapter
	 * @return the logger instance
	 */
	public static CommonLoggerInterface getLogger(String context) {

		// A fresh factory and a new adapter are built for each call; nothing is cached.
		LoggerFactoryInterface loggerFactory = getInstance();
		return loggerFactory.makeNewLoggerInstance(context);
	}

	/**
	 * Writes to System.out, not through a logger, since no logger has been chosen yet.
	 */
	private static void say(String s) {
		System.out.println(s);
	}
}
