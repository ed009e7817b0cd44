package com.ralnoro.workspace;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Appender;
import org.apache.log4j.Category;
import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.FileAppender;
import org.apache.log4j.Layout;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;

/**
 * Extension of log4j's Logger interface
 */
class WsLogger implements ILogger{
	/**
	 * Read once at class load, so every logger made after this point uses the main context fixed
	 * at that time.
	 */
	public static final String DEFAULT_LOGGING_CONTEXT = Workspace.getMainLoggingContext();
	
	private static final long serialVersionUID = 1L;
	
	public static final String DEFAULT_PATTERN = "%d [%t] %-5p %c - %m%n";

	// Map ( String sContext => WsLogger log )
	private static Map<String, WsLogger> s_mapLoggers = new HashMap<String, WsLogger>();
		
	// The root log, using the context of the MAIN logger
	private static WsLogger s_rootLogger = null;
		
	/**
	 * WsLogger constructor - do not call directly, use getLogger
	 */
	private WsLogger(){
		// The no-argument constructor always binds to the main context; getLogger and
		// getRootLogger use the String constructor instead.
		String context = DEFAULT_LOGGING_CONTEXT;
			
		m_log4j = Logger.getLogger(context);
		if (m_log4j == null){
			System.err.println("Error getting logger for context: " + context);
		}
	}
		
	private Logger	m_log4j;		
	
	/**
	 * Extension to log4j - factory
	 * @param context the logging context (e.g. "SYSTEM", "IO")
	 * @return the logger
	 */
	public static WsLogger getLogger(String context){
		// The cache is a plain HashMap with no locking, so concurrent first calls for one context
		// can each build a WsLogger and the last put wins.
		WsLogger ret = s_mapLoggers.get(context);
		if (ret == null){
			// Several WsLogger objects for one context still share one log4j Logger, because log4j
			// returns the same instance per name.
			ret = new WsLogger(context);
			s_mapLoggers.put(context, ret);
		}
		return ret;
	}	
	
	/**
	 * Get the root logger.
	 * The root logger has the same context as the main logger.
	 * @return the main logger
	 */
	public static WsLogger getRootLogger(){
		if (s_rootLogger == null){
			// Shares the log4j logger of the main context, so a level set here also changes any
			// cached WsLogger for that context.
			s_rootLogger = new WsLogger(DEFAULT_LOGGING_CONTEXT);
			
			// debug level when running in debug mode
			if (Workspace.isDebug())
				s_rootLogger.setLevel(Level.DEBUG_INT);
		}
		
		return s_rootLogger;
	}
	
	/**
	 * Extension to log4j - constructor.
	 * @param context
	 */
	private WsLogger(String context){
		m_log4j = Logger.getLogger(context);
		
		if (m_log4j == null){
			System.err.println("Error getting logger for context: " + context);
		}
	}
	
	/**
	 * Extension to log4j: log
	 * @see org.apache.log4j.Category#log(org.apache.log4j.Priority, java.lang.Object)
	 */
	public void log(int level, Object message) {
		// Level.toLevel falls back to DEBUG for an int that matches no level, so an unknown value
		// logs at DEBUG rather than failing.
		m_log4j.log(Level.toLevel(level), message);
	}

	/**
	 * Extension to log4j: log
	 * @see org.apache.log4j.Category#log(org.apache.log4j.Priority, java.lang.Object, java.lang.Throwable)
	 */
	public void log(int level, Object message, Throwable t) {
		m_log4j.log(Level.toLevel(level), message, t);
	}

	/**
	 * Extension to log4j: log
	 * @see org.apache.log4j.Category#log(java.lang.String, org.apache.log4j.Priority, java.lang.Object, java.lang.Throwable)
	 */
	public void log(int level, Object message, String loggingContext) {
		// Writes to the logger named by loggingContext, as warn(Object, String) does.
		Logger.getLogger(loggingContext).log(Level.toLevel(level), message);		
	}

	/**
	 * Extension to log4j: log
	 * @see org.apache.log4j.Category#log(java.lang.String, org.apache.log4j.Priority, java.lang.Object, java.lang.Throwable)
	 */
	public void log(int level, Object message, String loggingContext, Throwable t) {
		Logger.getLogger(loggingContext).log(Level.toLevel(level), message, t);		
	}

	/**
	 * Extension to log4j
	 * @param level - the level to test for
	 * @return true if priority at/below @arg level is enabled
	 */
	public boolean isLevelEnabled(int level){
		return m_log4j.isEnabledFor(Level.toLevel(level));
	}
	
	/**
	 * Extension to log4j
	 * @param level - the level to test for
	 * @param loggingContext  
	 * @return true if priority at/below @arg level is enabled
	 */
	public boolean isLevelEnabled(int level, String loggingContext){
		// loggingContext is not used; the check is against this instance's logger, unlike
		// isDebugEnabled(String) and isInfoEnabled(String).
		return m_log4j.isEnabledFor(Level.toLevel(level));
	}
	
	/**
	 * Log at DEBUG level
	 * @see org.apache.log4j.Category#debug(java.lang.Object)
	 */
	public void debug(Object message) {
		m_log4j.debug(message);
	}

	/**
	 * Log at DEBUG level
	 * @see org.apache.log4j.Category#debug(java.lang.Object, java.lang.Throwable)
	 */
	public void debug(Object message, Throwable t) {
		m_log4j.debug(message, t);
	}
	
	public void debug(Object message, String loggingContext){
		// Routes through log(int, Object, String), so the message goes to the logger named by
		// loggingContext.
		log(Level.DEBUG_INT, message, loggingContext);
	}

	public void debug(Object message, String loggingContext, Throwable t){
		log(Level.DEBUG_INT, message, loggingContext, t);
	}

	/**
	 * Extension to log4j: log
	 * @see org.apache.log4j.Category#isDebugEnabled
	 */
	public boolean isDebugEnabled() {
		return m_log4j.isDebugEnabled();
	}
	
	/**
	 * Extension to log4j: log
	 * @see org.apache.log4j.Category#isDebugEnabled
	 * @see ILogger#isDebugEnabled(String)
	 */
	public boolean isDebugEnabled(String loggingContext) {
		// Looks up the named logger, so this can differ from isDebugEnabled() on this instance.
		return Logger.getLogger(loggingContext).isDebugEnabled();
	}

	/**
	 * Log at INFO level
	 * @see org.apache.log4j.Category#info(java.lang.Object)
	 */
	public void info(Object message) {
		m_log4j.info(message);
	}

	/**
	 * Log at INFO level
	 * @see org.apache.log4j.Category#info(java.lang.Object, java.lang.Throwable)
	 */
	public void info(Object message, Throwable t) {
		m_log4j.info(message, t);
	}
	
	/**
	 * Log at INFO level
	 * @see org.apache.log4j.Category#info(java.lang.Object, java.lang.Throwable)
	 */
	public void info(Object message, String loggingContext){
		log(Level.INFO_INT, message, loggingContext);
	}

	/**
	 * Log at INFO level
	 * @see org.apache.log4j.Category#info(java.lang.Object, java.lang.Throwable)
	 */
	public void info(Object message, String loggingContext, Throwable t){
		log(Level.INFO_INT, message, loggingContext, t);
	}
	
	/**
	 * Extension to log4j: log
	 * @see org.apache.log4j.Category#isInfoEnabled
	 */
	public boolean isInfoEnabled() {
		return m_log4j.isInfoEnabled();
	}
	
	/**
	 * Extension to log4j: log
	 * @see org.apache.log4j.Category#isInfoEnabled
	 * @see ILogger#isInfoEnabled(String)
	 */
	public boolean isInfoEnabled(String loggingContext) {
		return Logger.getLogger(loggingContext).isInfoEnabled();
	}

	/**
	 * Log at WARN level
	 * @see org.apache.log4j.Category#warn(java.lang.Object)
	 */
	public void warn(Object message) {
		m_log4j.warn(message);
	}

	/**
	 * Log at WARN level
	 * @see org.apache.log4j.Category#warn(java.lang.Object, java.lang.Throwable)
	 */
	public void warn(Object message, Throwable t) {
		m_log4j.warn(message, t);
	}
	
	/**
	 * Log at WARN level
	 * @see org.apache.log4j.Category#warn(java.lang.Object)
	 */
	public void warn(Object message, String loggingContext) {
		// Like log(int, Object, String), warn writes to the logger named by loggingContext.
		Logger.getLogger(loggingContext).warn(message);
	}

	/**
	 * Log at WARN level
	 * @see org.apache.log4j.Category#warn(java.lang.Object, java.lang.Throwable)
	 */
	public void warn(Object message, String loggingContext, Throwable t) {
		Logger.getLogger(loggingContext).warn(message, t);
	}

	/**
	 * Log at ERROR level
	 * @see org.apache.log4j.Category#error(java.lang.Object)
	 */
	public void error(Object message) {
		m_log4j.error(message);
	}

	/**
	 * Log at ERROR level
	 * @see org.apache.log4j.Category#error(java.lang.Object, java.lang.Throwable)
	 */
	public void error(Object message, Throwable t) {
		m_log4j.error(message, t);
	}
	
	/**
	 * Log at ERROR level
	 */
	public void error(Object message, String loggingContext){
		log(Level.ERROR_INT, message, loggingContext);
	}

	/**
	 * Log at ERROR level
	 */
	public void error(Object message, String loggingContext, Throwable t){
		log(Level.ERROR_INT, message, loggingContext, t);
	}

	/**
	 * Log at FATAL level
	 * @see org.apache.log4j.Category#fatal(java.lang.Object)
	 */
	public void fatal(Object message) {
		m_log4j.fatal(message);
	}

	/**
	 * Log at FATAL level
	 * @see org.apache.log4j.Category#fatal(java.lang.Object, java.lang.Throwable)
	 */
	public void fatal(Object message, Throwable t) {
		m_log4j.fatal(message, t);
	}
	
	/**
	 * Log at FATAL level
	 */
	public void fatal(Object message, String loggingContext){
		log(Level.FATAL_INT, message, loggingContext);		
	}
	
	/**
	 * Log at FATAL level
	 */
	public void fatal(Object message, String loggingContext, Throwable t){
		log(Level.FATAL_INT, message, loggingContext, t);		
	}
	
	/**
	 * Extension to log4j - setLevel
	 * @param level
	 */
	public void setLevel(int level){
		m_log4j.setLevel(Level.toLevel(level));
	}


	/* (non-Javadoc)
	 * @see ILogger#getLevel()
	 */
	public int getLevel() {
		// Uses the effective level, so a level inherited from a parent logger is returned when
		// none was set on this logger.
		return m_log4j.getEffectiveLevel().toInt();
	}

	/**
	 * Sets the priority for loggers for the specified loggingContexts
	 * @param loggingContexts
	 * @param priority
	 */
	public static void setLoggerPriority(List loggingContexts, int priority){
		
		// A null list is ignored; entries that are not Strings are reported on stderr and skipped.
		if(loggingContexts != null){
			for (Iterator iterator = loggingContexts.iterator(); iterator.hasNext();) {
				Object object = iterator.next();
				
				if(object instanceof String){
					String loggingContext = (String)object;
					setLoggerPriority(loggingContext, priority);
				} else {
					System.err.println("Error setting logging priority for context of " + object);
				}				
			}			
		}
		
	}

	/**
	 * Sets the priority for loggers for the specified loggingContext
	 * @param loggingContext
	 * @param priority
	 */
	public static void setLoggerPriority(String loggingContext, int priority){
		// log4j creates a logger on first request, so this sets a level even for a context nothing
		// has logged to yet.
		Logger log4jLogger = Logger.getLogger(loggingContext);
		if(log4jLogger != null){
			log4jLogger.setLevel(Level.toLevel(priority));
		} else{
			System.err.println("Error setting logger priority for context: " + loggingContext);
		}
	}
	
	/**
	 * Sets an Appender for a loggingContext.
	 * @param loggingContext
	 * @param logFileName
	 */
	public static void setLoggerFile(String loggingContext, String logFileName){
		
		try{
			Logger log4jLogger = Logger.getLogger(loggingContext);
			if(log4jLogger != null){
				// Removing by name first means calling this again with the same file replaces the
				// appender instead of adding a second one writing the same file.
				log4jLogger.removeAppender(logFileName);
				Appender fileAppender= new FileAppender(new PatternLayout(DEFAULT_PATTERN), logFileName);
				// The file name is used as the appender name so the removeAppender call above can
				// find it later.
				fileAppender.setName(logFileName);
				log4jLogger.addAppender(fileAppender);
			}
			else{
				System.err.println("Error setting logger priority for context: " + loggingContext);
			}
		}
		catch(IOException ioe){		
			System.err.println("Unable to obtain file for logging: " + logFileName);
			ioe.printStackTrace();
		}		
	}
		
	/**
	 * Adds a FileAppender to a logger (no check on previous appenders)
	 * @param logger
	 * @param logFileName
	 */
	public static void addFileOutput(WsLogger logger, String logFileName){
		
		try{
			// With no prior removal, repeated calls add one more appender per call and each line
			// is written once per appender.
			Appender fileAppender = new FileAppender(new PatternLayout(DEFAULT_PATTERN), logFileName);
			fileAppender.setName(logFileName);
			logger.m_log4j.addAppender(fileAppender);
		}
		catch(IOException ioe){		
			System.err.println("Unable to obtain file for logging: " + logFileName);
			ioe.printStackTrace();
		}
	}

	/**
	 * Enables or disables console output for a loggingContext.
	 * @param loggingContext
	 * @param enabled
	 */
	public static void setConsoleLogging(String loggingContext, boolean enabled){
		
		Logger log4jLogger = Logger.getLogger(loggingContext);
		if(log4jLogger != null){
			// get the first console appender
			Appender consoleApp = null;
			List consoleAppenders = new ArrayList();
			// Gathers console appenders from this logger and, through additivity, its ancestors,
			// so inherited console output counts as present.
			getAllConsoleAppenders(log4jLogger, consoleAppenders);
			if(consoleAppenders.size() > 0){
				consoleApp = (Appender)consoleAppenders.get(0);
			}
			if(consoleApp == null && enabled){
				Appender consoleAppender = new ConsoleAppender(new PatternLayout(DEFAULT_PATTERN));
				// The name "System.out" is one of the two names the disable branch below looks
				// for.
				consoleAppender.setName("System.out");
				log4jLogger.addAppender(consoleAppender);
			}
			if(consoleApp != null && !enabled){
				Appender removeApp = getAppender(log4jLogger, "System.out");
				if(removeApp == null){
					removeApp = getAppender(log4jLogger, "SASConsoleAppender");
				}
				if(removeApp != null){
					// Removed from the logger that holds it, which may be an ancestor reached
					// through additivity.
					Category owner = log4jLogger;
					while(owner.getAppender(removeApp.getName()) != removeApp){
						owner = owner.getParent();
					}
					owner.removeAppender(removeApp);
				}
			}
			// let them know if multiple console appenders were found
			if(consoleAppenders.size() > 1){
				List names = new ArrayList();
				for (Iterator iterator = consoleAppenders.iterator(); iterator.hasNext();) {
					Appender app = (Appender) iterator.next();
					names.add(app.getName());
				}
				System.err.println("Multiple console appenders " + names + " found for " + loggingContext);
			}
		}
	}
	
	private static Appender getAppender(Category category, String appenderName){
		Appender returnValue = null;
		if(category != null){
			returnValue = category.getAppender(appenderName);
			// Ancestors are searched only while additivity is true, matching which appenders log4j
			// really calls for this logger.
			if(returnValue == null && category.getAdditivity()){
				returnValue = getAppender(category.getParent(), appenderName);
			}
		}
		return returnValue;
	}
	
	private static void getAllConsoleAppenders(Category category, List allApps){
		// add no matter what to check if multiple loggers have appenders
		if(category != null){
			for (Enumeration apps = category.getAllAppenders(); apps.hasMoreElements();) {
				Appender o = (Appender) apps.nextElement();
				// The contains check keeps an appender that is attached to several loggers in the
				// chain from being listed twice.
				if(o instanceof ConsoleAppender && !allApps.contains(o)){
					allApps.add(o);
				}
			}
			if(category.getAdditivity()){
				getAllConsoleAppenders(category.getParent(), allApps);					
			}
		}
	}
	
		
	/**
	 * Sets the pattern layout string for a loggingContext.
	 * @param loggingContext
	 * @param patternLayout
	 */
	public static void setLoggerFormat(String loggingContext, String patternLayout){
		Logger log4jLogger = Logger.getLogger(loggingContext);
		// One layout instance is shared by all appenders of this logger; appenders of parent
		// loggers are not changed.
		Layout layout = new PatternLayout(patternLayout);

		if(log4jLogger != null){
			Enumeration enumVar = log4jLogger.getAllAppenders();
			while (enumVar.hasMoreElements() ){
				Appender logAppender = (Appender) enumVar.nextElement();
				logAppender.setLayout(layout);
			}

		}
		else{
			System.err.println("Error setting logger priority for context: " + loggingContext);
		}
	}	


	/**
	 * Sets the additivity for a loggingContext.
	 * @param loggingContext
	 * @param value
	 */
	public static void setAdditivityAppenders(String loggingContext, boolean value){
		Logger log4jLogger = Logger.getLogger(loggingContext);
		// No null check, unlike the sibling methods; log4j always returns a logger for a name, so
		// this holds in practice.
		log4jLogger.setAdditivity(value);
	}	

}
