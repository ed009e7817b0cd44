package com.ralnoro.workspace.imsmc;

import com.ralnoro.services.discovery.DiscoveryService;
import com.ralnoro.services.discovery.DiscoveryServiceInterface;
import com.ralnoro.services.discovery.ServiceNotAvailableException;
import com.ralnoro.services.discovery.ServiceTemplate;
import com.ralnoro.services.logging.LoggerInterface;
import com.ralnoro.services.logging.LoggingServiceInterface;
import com.ralnoro.services.session.SessionContextInterface;

import java.rmi.RemoteException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Static facade over the discovery-located logging service. Loggers and their computed thresholds
 * are cached per context string, and when no service is found only ERROR messages reach
 * System.out.
 */
public class Logger {

    /*//////////////////////////////////////////////////////////////////////////
      CONSTANTS
     
    ////////////////////////////////////////////////////////////////////////////*/

    /** The severity level for displaying a fatal log message. */
    public static final int FATAL = 50000;

    /** The severity level for displaying an error log message. */
    public static final int ERROR = 40000;
    
    /** The severity level for displaying an warn log message. */
    public static final int WARN = 30000;
    
    /** The severity level for displaying an info log message. */
    public static final int INFO = 20000;
    
    /** The severity level for displaying an debug log message. */
    public static final int DEBUG = 10000;

    /** The possible severity level constants, in order of least to most severe. */
    private static final int[] SEVERITIES = new int[] {DEBUG, INFO, WARN, ERROR, FATAL};
    
    
    /*//////////////////////////////////////////////////////////////////////////
      CLASS 
     
    ////////////////////////////////////////////////////////////////////////////*/
    
    /** This class is never instantiated. */
    private Logger() { }


    /*//////////////////////////////////////////////////////////////////////////
      PUBLIC METHODS 
     
    ////////////////////////////////////////////////////////////////////////////*/
    
    /** Calls {@link #logMessage(int, String, Object)} with an <code>INFO</code>
        severity.
    */
    public static void info(String msg, Object contextHint) {
        logMessage(INFO, msg, contextHint);
    }

    /** Calls {@link #logMessage(int, String, Object, Throwable)} with an
        <code>INFO</code> severity.
    */
    public static void info(String msg, Object contextHint, Throwable t) {
        logMessage(INFO, msg, contextHint, t);
    }

    /** Calls {@link #logMessage(int, String, Object)} with a <code>DEBUG</code>
        severity.
    */
    public static void debug(String msg, Object contextHint) {
        logMessage(DEBUG, msg, contextHint);
    }

    /** Calls {@link #logMessage(int, String, Object, Throwable)} with a
        <code>DEBUG</code> severity.
    */
    public static void debug(String msg, Object contextHint, Throwable t) {
        logMessage(DEBUG, msg, contextHint, t);
    }

    /** Calls {@link #logMessage(int, String, Object)} with a <code>WARN</code>
        severity.
    */
    public static void warn(String msg, Object contextHint) {
        logMessage(WARN, msg, contextHint);
    }

    /** Calls {@link #logMessage(int, String, Object, Throwable)} with a
        <code>WARN</code> severity.
    */
    public static void warn(String msg, Object contextHint, Throwable t) {
        logMessage(WARN, msg, contextHint, t);
    }

    /** Calls {@link #logMessage(int, String, Object)} with an <code>ERROR</code>
        severity.
    */
    public static void error(String msg, Object contextHint) {
        logMessage(ERROR, msg, contextHint);
    }

    /** Calls {@link #logMessage(int, String, Object, Throwable)} with an
        <code>ERROR</code> severity.
    */
    public static void error(String msg, Object contextHint, Throwable t) {
        logMessage(ERROR, msg, contextHint, t);
    }

    /** Calls {@link #logMessageWithSession(int, String, Object, SessionContextInterface)}
        with an <code>INFO</code> severity.
    */
    public static void info(String msg, Object contextHint, SessionContextInterface session) {
        logMessageWithSession(INFO, msg, contextHint, session);
    }

    /** Calls {@link #logMessageWithSession(int, String, Object, SessionContextInterface, Throwable)}
        with an <code>INFO</code> severity.
    */
    public static void info(String msg, Object contextHint, SessionContextInterface session, Throwable t) {
        logMessageWithSession(INFO, msg, contextHint, session, t);
    }

    /** Calls {@link #logMessageWithSession(int, String, Object, SessionContextInterface)}
        with a <code>DEBUG</code> severity.
    */
    public static void debug(String msg, Object contextHint, SessionContextInterface session) {
        logMessageWithSession(DEBUG, msg, contextHint, session);
    }

    /** Calls {@link #logMessageWithSession(int, String, Object, SessionContextInterface, Throwable)}
        with a <code>DEBUG</code> severity.
    */
    public static void debug(String msg, Object contextHint, SessionContextInterface session, Throwable t) {
        logMessageWithSession(DEBUG, msg, contextHint, session, t);
    }

    /** Calls {@link #logMessageWithSession(int, String, Object, SessionContextInterface)}
        with a <code>WARN</code> severity.
    */
    public static void warn(String msg, Object contextHint, SessionContextInterface session) {
        logMessageWithSession(WARN, msg, contextHint, session);
    }

    /** Calls {@link #logMessageWithSession(int, String, Object, SessionContextInterface, Throwable)}
        with a <code>WARN</code> severity.
    */
    public static void warn(String msg, Object contextHint, SessionContextInterface session, Throwable t) {
        logMessageWithSession(WARN, msg, contextHint, session, t);
    }

    /** Calls {@link #logMessageWithSession(int, String, Object, SessionContextInterface)}
        with an <code>ERROR</code> severity.
    */
    public static void error(String msg, Object contextHint, SessionContextInterface session) {
        logMessageWithSession(ERROR, msg, contextHint, session);
    }

    /** Calls {@link #logMessageWithSession(int, String, Object, SessionContextInterface, Throwable)}
        with an <code>ERROR</code> severity.
    */
    public static void error(String msg, Object contextHint, SessionContextInterface session, Throwable t) {
        logMessageWithSession(ERROR, msg, contextHint, session, t);
    }


    /*//////////////////////////////////////////////////////////////////////////
      LOGGING UTILITY METHODS
     
    ////////////////////////////////////////////////////////////////////////////*/

    /**
     * Indicates whether or not messages with the specified severity and for the
     * specified context hint will be logged. 
     *
     * @param contextHint - the context hint. This can be an instance of 
     * java.lang.String java.lang.Class or any other Java object.
     * @param severity    - the severity of the message that will be evaluated.
     * @return true if messages with the specified severity and for the specified
     *    context hint will be logged.
     */
    public static boolean isEnabled(Object contextHint, int severity) {
        // is the logger silenced?
        if (isSilent()) return false;
        
        // get the mapped logging context for this context hint
        String context  = toContext(contextHint);
        
        // get the severity from out current cache
        int actualSeverity = getSeverity(context, null);
        
        // if we don't have a translation, let's get the real logger and use it
        if (actualSeverity == -1) {
            // A cache miss at this point makes the first call for a context look up the service
            // and create the logger. After that the threshold is cached until the JVM exits,
            // because clearLoggers does not clear _loggerSeverities.
            LoggerInterface log = getLogger(context);
            // If no logging service exists, log is null and this returns -1 again. Every severity
            // is then >= -1, so all messages count as enabled and the System.out fallback decides
            // what appears.
            actualSeverity = getSeverity(context, log);
        }
        
        // return true if the specified severity is >= to the actual severity
        return (severity >= actualSeverity);
    }
    
    /**
     * Returns the equivalent of {@link #isEnabled(Object, int)} with a severity 
     * of <code>DEBUG</code>.
     */
    public static boolean isDebugEnabled(Object contextHint) {
        return isEnabled(contextHint, DEBUG);
    }
    
    /**
     * Returns the equivalent of {@link #isEnabled(Object, int)} with a severity 
     * of <code>INFO</code>.
     */
    public static boolean isInfoEnabled(Object contextHint) {
        return isEnabled(contextHint, INFO);
    }

    /**
     * Logs the specified message with the specified severity and context hint.
     *
     * @param severity -- the logging severity (should be one of the constants
     * defined in Logger, such as Logger.INFO or Logger.DEBUG).
     * @param msg -- the message
     * @param contextHint -- a context hint that can be a string, a Class,
     * a logger, or an arbitrary Object.
     */
    public static void logMessage(int severity, String msg, Object contextHint) {
        // Checked here as well as inside isEnabled so a silenced logger returns before any context
        // lookup.
        if (isSilent()) return;
        
        // get the mapped logging context for this context hint
        String context = toContext(contextHint);

        // check to see if the severity is enabled
        if (!isEnabled(context, severity)) return;
        
        // get our shared logger
        LoggerInterface logger = getLogger(context);
            
        // display the message either through the logging service
        // or through System.out
        if (logger != null)
            logger.log(severity, msg);
        else if (severity == ERROR)
            System.out.println(msg);
    }

    /**
     * Logs the specified message with the specified severity, context hint
     * and throwable.
     *
     * @param severity -- the logging severity (should be one of the constants
     * defined in Logger, such as Logger.INFO or Logger.DEBUG).
     * @param msg -- the message
     * @param t -- the throwable
     * @param contextHint -- a context hint that can be a string, a Class,
     * a logger, or an arbitrary Object.
     */
    public static void logMessage(int severity, String msg, Object contextHint, Throwable t) {
        if (isSilent()) return;
        
        // get the mapped logging context for this context hint
        String context = toContext(contextHint);

        // check to see if the severity is enabled
        if (!isEnabled(context, severity)) return;
        
        // get our shared logger
        LoggerInterface logger = getLogger(context);
            
        // display the message either through the logging service
        // or through System.out
        if (logger != null)
            logger.log(severity, msg, t);
        else if (severity == ERROR) {
            System.out.println(msg);
            // t must not be null on this path, or printStackTrace throws.
            t.printStackTrace(System.out);
        }
    }

    /**
     * Logs the specified message with the specified severity using the
     * specified session context.
     *
     * @param severity -- the logging severity (should be one of the constants
     * defined in Logger, such as Logger.INFO or Logger.DEBUG).
     * @param msg -- the message
     * @param contextHint -- a context hint that can be a string, a Class,
     * a logger, or an arbitrary Object.
     * @param session -- the session context to use
     */
    private static void logMessageWithSession(int severity, String msg, Object contextHint,
                                              SessionContextInterface session)
    {
        if (isSilent()) return;
        
        // get the mapped logging context for this context hint
        String context = toContext(contextHint);

        // check to see if the severity is enabled
        if (!isEnabled(context, severity)) return;
        
        // get appropriate logger
        LoggerInterface logger = getSessionLogger(context, session);
            
        // display the message either through the logging service
        // or through System.out
        if (logger != null)
            logger.log(severity, msg, context);
        else if (severity == ERROR)
            System.out.println(msg);        
    }

    /**
     * Logs the specified message with the specified severity, context hint
     * and throwable using the specified session context.
     *
     * @param severity -- the logging severity (should be one of the constants
     * defined in Logger, such as Logger.INFO or Logger.DEBUG).
     * @param msg -- the message
     * @param t -- the throwable
     * @param contextHint -- a context hint that can be a string, a Class,
     * a logger, or an arbitrary Object.
     * @param session -- the session context to use
     */
    private static void logMessageWithSession(int severity, String msg, Object contextHint,
                                              SessionContextInterface session, Throwable t)
    {
        if (isSilent()) return;
        
        // get the mapped logging context for this context hint
        String context = toContext(contextHint);

        // check to see if the severity is enabled
        if (!isEnabled(context, severity)) return;
        
        // get appropriate logger
        LoggerInterface logger = getSessionLogger(context,session);
            
        // display the message either through the logging service
        // or through System.out
        if (logger != null)
            logger.log(severity, msg, context, t);
        else if (severity == ERROR) {
            System.out.println(msg);
            t.printStackTrace(System.out);
        }
    }


    /*//////////////////////////////////////////////////////////////////////////
      LOGGING PRIVATE METHODS
     
    ////////////////////////////////////////////////////////////////////////////*/

    /**
     * Returns a logger for the specified context hint.
     *
     * @see #toContext(Object)
     */
    private static LoggerInterface getLogger(Object contextHint) {
        LoggerInterface logger = null;
        String           contextStr = toContext(contextHint);

        try {
            // Holds the map's lock across get-then-put so two threads cannot each create a logger
            // for one context. It uses the same monitor that Collections.synchronizedMap locks on
            // internally.
            synchronized (_sharedLoggers) {
                logger = (LoggerInterface) _sharedLoggers.get(contextStr);
            
                if (logger == null) {
                    // get the logging service
                    LoggingServiceInterface loggingService = getLoggingService();
                    // If the service is absent, nothing is cached, so the next call tries
                    // discovery again.
                    if (loggingService != null) {
                        logger = loggingService.getLogger(contextStr);
                        _sharedLoggers.put(contextStr, logger);
                        // The reverse map lets toContext turn a LoggerInterface passed as a hint
                        // back into its context string.
                        _reverseSharedLoggers.put(logger, contextStr);
                    }
                }
            }
        }
        catch (RemoteException e) {
            // report the failure and return whatever logger was found
            e.printStackTrace();
        }

        return logger;
    }

    /**
     * Returns the logger of the session context. If the session context can't
     * supply one, the no-session-context version of {@link #getLogger(Object)}
     * is invoked for the specified logging context.
     *
     * @param context -- the logging context
     * @param session -- the session context
     * @see #toContext(Object)
     */
    private static LoggerInterface getSessionLogger(String context, SessionContextInterface session) {
        try {
            // A null session throws NullPointerException, which is caught, so the shared logger is
            // used. A session that returns null gives no logger, and output falls back to
            // System.out for ERROR only.
            return session.getLogger();
        }
        catch (Exception e) {
            return getLogger(context);
        }        
    }


    /*//////////////////////////////////////////////////////////////////////////
      MISC.
     
    ////////////////////////////////////////////////////////////////////////////*/

    /**
     * Empty out our shared loggers.  This causes the Logging Service to be
     * looked up again the next time a logger is needed.
     */
    public static void clearLoggers() {        
        // Cached severities are kept, so existing thresholds still apply after the loggers are
        // looked up again.
        _sharedLoggers.clear();
        _reverseSharedLoggers.clear();
    }

    /**
     * Returns the logging service associated with this process.
     */
    private static synchronized LoggingServiceInterface getLoggingService() {
        LoggingServiceInterface loggingService = null;
        
        try {
            DiscoveryServiceInterface di = DiscoveryService.defaultInstance();
            ServiceTemplate           serviceTemplate = new ServiceTemplate(new Class[] {LoggingServiceInterface.class});
            loggingService = (LoggingServiceInterface) di.findService(serviceTemplate);
        }
        catch (ServiceNotAvailableException e) {
            // don't print stack traces
        }
        catch (Exception e) {
            // report the failure and return no logging service
            e.printStackTrace();
        }

        return loggingService;
    }

    /**
     * Returns a logging context for the specified object. This method returns
     * the following values:
     *
     * <pre>
     * Object                   Return
     * ----------------------   ----------------------------------
     * string                   same re-cast as a string
     * class                    class.getName()
     * logger                   the mapped logging context, or
     *                          "com.ralnoro.iquery.UNKNOWN" if not mapped
     * anything else            contextHint.getClass().getName()
     * </pre>
     *
     * <b>NOTE:</b>&nbsp;&nbsp;The object retuned by this method can be
     * passed into any of the 'isEnabled' and 'logMessage' methods.
     */
    private static String toContext(Object contextHint) {
        String rval;
        // A null contextHint throws NullPointerException here. The check uses exact class
        // equality, so subclasses of String and Class are not matched; String is final, so this
        // only affects Class.
        Class cClass = contextHint.getClass();
            
        if (cClass == String.class)
            rval = (String) contextHint;
        else if (cClass == Class.class)
            rval = ((Class) contextHint).getName();
        else {
            // Only loggers handed out by getLogger are in the reverse map. Any other logger, such
            // as one from a session, maps to the UNKNOWN context.
            if (contextHint instanceof LoggerInterface)
                rval = (String) _reverseSharedLoggers.get(contextHint);
            else
                rval = cClass.getName();

            if (rval == null) {
                rval = "com.ralnoro.iquery.UNKNOWN";
            }
        }

        return rval;
    }


    /*//////////////////////////////////////////////////////////////////////////
      SEVERITY LOOKUP
     
    ////////////////////////////////////////////////////////////////////////////*/    

    /**
     * Returns the severity for the specified logger and logging context, or 
     * <code>-1</code> if the logger and severity isn't known to this class.
     *
     * @param loggingContext -- the logging context
     * @param log -- the logger (may be <code>null</code>)
     */
    private static int getSeverity(String loggingContext, LoggerInterface log) {

        // is there a cached severity for this logger and context?
        Integer rval = (Integer) _loggerSeverities.get(loggingContext);
            
        // if not, calculate one
        if (rval == null) {                
            // With no logger the -1 is not cached, so a later call that has a logger can still
            // compute and store the real threshold.
            if (log != null) {
                rval = new Integer(calcSeverity(loggingContext, log));
                _loggerSeverities.put(loggingContext, rval);
            }
                
            // if no loggers, return -1
            else
                rval = new Integer(-1);
        }	
            
        return rval.intValue();
    }
    
    /**
     * When a severity is needed for a logger, and it doesn't exist in a lookup
     * table, use this method to calculate it.  This method queries the passed-in
     * logger and returns the underlying severity that is supposed to be used to
     * display messages.
     *
     * @param loggingContext -- the logging context
     * @param log -- the logger
     */
    private static int calcSeverity(String loggingContext, LoggerInterface log) {
        // Stays ERROR if the logger reports no level enabled, so only ERROR and FATAL would pass
        // isEnabled.
        int rval = ERROR;

        // start with DEBUG through FATAL
        for (int i = 0; i < SEVERITIES.length; i++)
            // is this severity enabled?
            if (log.isLevelEnabled(SEVERITIES[i], loggingContext)) {
                // if so, then we've found the correct severity
                rval = SEVERITIES[i];
                break;
            }        
        
        return rval;
    }
    
    
    /*//////////////////////////////////////////////////////////////////////////
      STATIC ATTRIBUTES 
     
    ////////////////////////////////////////////////////////////////////////////*/
    
    /*
     * When true, all messages are dropped
     */
    private static boolean _silent = false;
    /**
     * _silent is not volatile, so a change made on one thread has no guaranteed visibility on
     * other threads.
     */
    public static boolean isSilent() { return _silent; } 
    public static void setSilent(boolean silent) { _silent = silent; } 

    /** Shared loggers, keyed by logging context. */
    private static Map      _sharedLoggers = 
        Collections.synchronizedMap(new HashMap(51));
    
    /** Logging contexts, keyed by shared logger. */
    private static Map      _reverseSharedLoggers = 
        Collections.synchronizedMap(new HashMap(51));
    
    /** Cached severities, keyed by logging context. */
    private static Map      _loggerSeverities = 
        Collections.synchronizedMap(new HashMap(51));
}
