/*
 * Keeps one logger class and builds a new reflection-based adapter from it for each context.
 */
package com.ralnoro.util.log;

public class Log4jReflectionLoggerFactory implements LoggerFactoryInterface {
	private Class _loggerClass;
	/**
	 * Looks up the log4j Logger class by name; if it is absent, the ClassNotFoundException is
	 * rethrown inside an IllegalStateException.
	 */
	public Log4jReflectionLoggerFactory() {
		try {
			_loggerClass = Class.forName("org.apache.log4j.Logger");
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}
	public Log4jReflectionLoggerFactory(Class loggerClass) {
		_loggerClass = loggerClass;
	}
	public CommonLoggerInterface makeNewLoggerInstance(String context) {
		return new Log4jReflectionLoggerAdapter(_loggerClass, context);
	}
}
