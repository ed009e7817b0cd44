package com.ralnoro.util.log.log4j;

import com.ralnoro.util.log.Log4jReflectionLoggerFactory;

/**
 * Logger factory that logs through log4j.
 */
public class Log4JFactory extends Log4jReflectionLoggerFactory {

	public Log4JFactory() {
		// The class literal must resolve, so constructing this factory needs log4j on the
		// classpath.
		super(org.apache.log4j.Logger.class);
	}
}
