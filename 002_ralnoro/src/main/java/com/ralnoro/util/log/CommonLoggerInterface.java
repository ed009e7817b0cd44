package com.ralnoro.util.log;

/**
 * A logger of the common logging facade; adapters route it to log4j or java.util.logging.
 */
public interface CommonLoggerInterface {

	public void debug(String message);

	public void debug(String message, Throwable t);

	public void info(String message);

	public void info(String message, Throwable t);

	public void warn(String message);

	public void warn(String message, Throwable t);

	public void error(String message);

	public void error(String message, Throwable t);

	public void fatal(String message);

	public void fatal(String message, Throwable t);

	/**
	 * Callers can test these before building a costly message. There is no isFatalEnabled.
	 */
	public boolean isDebugEnabled();

	public boolean isInfoEnabled();

	public boolean isWarnEnabled();

	public boolean isErrorEnabled();
}
