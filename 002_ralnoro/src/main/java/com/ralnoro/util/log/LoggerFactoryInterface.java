package com.ralnoro.util.log;

/**
 * Makes the loggers of one logging implementation.
 */
public interface LoggerFactoryInterface {

	/** A new logger for the context (usually a class name). */
	public CommonLoggerInterface makeNewLoggerInstance(String context);
}
