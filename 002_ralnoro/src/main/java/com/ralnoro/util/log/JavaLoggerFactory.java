/*
 * Wraps the java.util.logging Logger for a context name in a new JavaLoggerAdapter on each call.
 */
package com.ralnoro.util.log;

import java.util.logging.Logger;

/**
 * LoggerFactoryInterface implementation that returns JavaLoggerAdapter instances.
 */
public class JavaLoggerFactory implements LoggerFactoryInterface {
	public CommonLoggerInterface makeNewLoggerInstance(String context) {
		return new JavaLoggerAdapter(Logger.getLogger(context));		
	}
}
