package com.ralnoro.ep.sascoder.session;

import com.ralnoro.ep.sascoder.utilities.SimpleThreadFactory;
import com.ralnoro.ep.sascoder.utilities.rmp.Decoder;
import com.ralnoro.ep.sascoder.utilities.rmp.Encoder;
import com.ralnoro.ep.sascoder.utilities.rmp.IEventCallback;
import com.ralnoro.ep.sascoder.utilities.rmp.Message;
import com.ralnoro.ep.sascoder.utilities.rmp.MessageType;
import com.ralnoro.ep.sascoder.utilities.rmp.RemoteObject;
import com.ralnoro.ep.sascoder.utilities.xml.XAttribute;
import com.ralnoro.ep.sascoder.utilities.xml.XDocument;
import com.ralnoro.ep.sascoder.utilities.xml.XElement;

import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.EventObject;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.servlet.AsyncContext;
import javax.servlet.ServletConfig;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * This component (a "virtual service") is responsible for returning <tt>Message</tt>s to the client.<br />
 * It operates in a mode that is intended to reduce (and ideally eliminate) &quot;tight looping&quot; behavior over the HTTP transport.
 * To this end, it processes a single request for the communications channel at a time; additional responses are then sent on subsequent
 * requests unless there are no requests currently pending in which case their content will be the response to the current request.
 */
public class MessageService implements IEventCallback
{
	// ******************************
	// ************ Types ***********
	// ******************************

	/**
	 * This enum names the trigger events to which this component responds
	 */
	enum eEvent
	{
		/** This is the event called when the related <tt>Session</tt> is closed */
		Close,
		/** This event called when a "connect" class request is incomming to the service */
		Connect,
		/** This event occurs when there is a new Message or Messages received for forwarding to the client */
		Send,
		/** This represents the response by the Client */
		Return,
		/** This event occurs when the interval for response to a message send has expired */
		Timer,
		/** This represents a returned wait style message from the Client */
		Transport,
	}

	/**
	 * This enum names the available states in which this service can exist
	 */
	enum eState
	{
		/** This state represents a closed communications channel */
		Closed,
		/** This state represents a quiescent communications channel that does have an outstanding Client request */
		Enabled,
		/** This state represents a communications channel that has no outstanding Client request and no pending Message(s) */
		Ready,
		/** This state represents a communications channel that has no Client requests and has outstanding Message(s) */
		Request,
	}

	// ******************************
	// *********** Methods **********
	// ******************************

/**
 * This constructs the instance using the parameters supplied 
 * 
 * @param rs	The <tt>RemoteSession</tt> with which this is to be associated
 * @param url	The <tt>URL</tt> which will be called in order to log off the Client
 */
public MessageService(RemoteSession rs, URL url)
{
	super();

	m_RS     = rs;
	m_Logoff = url;
	m_Timer  = Executors.newScheduledThreadPool(2, new SimpleThreadFactory("MessageServiceTimer"));
}

/**
 * This call process the Message, <b>doc</b>, that is obtained from the Client based on its "method" attribute value
 * 
 * @param	doc			The <tt>XDocument</tt> representing the client request
 * @param	context		The <tt>AsyncContext</tt> for the current request
 * @throw	Exception	Thrown if an unhandled exception occurs
 */
public synchronized void processCall(XDocument doc, AsyncContext context) throws Exception
{
	String	command	= "<unknown>";
	
	try
	{
		XElement	request	= doc.element("Invoke");
		
		command = request.attribute("method").Value;

		if (m_Context != null)
		{
			if (!command.equalsIgnoreCase("reconnect"))
			{
				AsyncContext  oldCtx = m_Context;

				m_Context = context;
				Message	msg = new Message(MessageType.Error, "MESSAGESERVICE", "Invalid new call received while previous call was pending", "InvalidCall");
				doSend(msg, command);
				m_Context = oldCtx;
				return;
			}
			m_Context.complete();
			m_Context = null;
		}
		m_Context = context;
		if (command.equalsIgnoreCase("connect")) doConnect(request);
		else if (command.equalsIgnoreCase("reconnect")) processEvent(eEvent.Transport, null);
		else if (command.equalsIgnoreCase("wait")) processEvent(eEvent.Transport, null);
		else if (command.equalsIgnoreCase("return"))
		{
			if (request.element("msg") != null && request.element("msg").hasElements())
			{
				Message		msg       = (Message)Decoder.getObject(Message.class, request.element("msg"), true);
				String[]	tokens    = msg.Sender.split(":");
				String		className = tokens[0];
				RemoteObject  ro      = (RemoteObject)m_RS.getCachedObject(className);

				ro.reply(tokens[1], (EventObject)msg.Payload);
			}
			processEvent(eEvent.Return, null);
		}
	}
	catch (Exception ex)
	{
		Message msg = new Message(MessageType.Error, "MESSAGESERVICE", ex.getMessage(), "Exception");

		doSend(msg, command);
		throw ex;
	}
}

/**
 * This call sends the Message, <b>msg</b>, to the client via this service
 * 
 * @param	msg		The <tt>Message</tt> to be sent
 */
public void send(Message msg)
{
	try
	{
		processEvent(eEvent.Send, msg);
	}
	catch (Exception e)
	{
		_logger.error("Exception during send: ", e);
	}
}

/**
 * This closes the instance
 */
public void close()
{
	try
	{
		processEvent(eEvent.Close, null);
	}
	catch (Exception e)
	{
		_logger.error("Exception during close: ", e);
	}
}

/**
 * This returns whether or not the instance is idle
 * 
 * @return		<b>true</b> if the instance does not have scheduled Message(s) to process; <b>false</b> otherwise
 */
public boolean isIdle()
{
	return( m_SendQueue.isEmpty() );
}

/**
 * This loads the static content from the supplied service configuration
 * 
 * @param	config	The <tt>ServletConfig</tt> from which these settings are to be obtained
 */
public static void setConfig(ServletConfig config)
{
	if (config.getInitParameter("HoldTime") != null)
	{
		s_HoldTime = Integer.parseInt(config.getInitParameter("HoldTime"));
	}
}

// ******************************
// ******* IEventCallback *******
// ******************************

@Override
public void call(Message msg) throws Exception
{
	processEvent(eEvent.Send, msg);
}

// ******************************
// ********** Helpers ***********
// ******************************

/**
 * This is the core logic processor that is responsible for linearizing all processing and maintaining the proper {@link #m_State}.
 * 
 * @param	event		The <tt>eEvent</tt> for which the change in state occurs
 * @param	object		The value (if any) for the state change event to occur (or <b>null</b>)
 * 
 * @throw	Exception	Thrown on unhandled exception
 */
synchronized void processEvent(eEvent event, Message object) throws Exception
{
	switch (event)
	{
		case Connect:
			switch (m_State)
			{
				case Closed:
				case Request:
					m_State = ((m_SendQueue.isEmpty()) ? eState.Ready : eState.Request);
					break;
				default:
					throw new IllegalStateException(String.format("Invalid state for Connect event [%s]", m_State));
			}
			break;

		case Timer:
			HttpURLConnection	connection;

			switch (m_State)
			{
				case Request:
				case Ready:
					// The Client has failed to reestablish connection so we have nothing to do but log it off
					try
					{
						m_State = eState.Closed;
						connection = (HttpURLConnection)m_Logoff.openConnection();
						connection.setRequestMethod("POST");
						connection.setRequestProperty("Cookie", "JSESSIONID="+URLEncoder.encode(m_RS.JSessionID, "UTF-8"));
						connection.connect();
						connection.getResponseCode();
					}
					catch (Exception ex)
					{
						_logger.error("Exception re-queuing message: ", ex);
					}
					break;
				case Enabled:
					doSend(new Message(MessageType.Expiration), "wait");
					m_State = eState.Ready;
					break;
			}
			break;

		case Return:
		case Transport:
			switch (m_State)
			{
				case Closed:
				case Enabled:
					// We ignore requests in these states
					break;
				case Request:
					Object msgs;

					if (m_SendQueue.size() > 1)
					{
						msgs = m_SendQueue.toArray();
						m_SendQueue.clear();
					}
					else
					{
						msgs = m_SendQueue.poll();
					}
					if (msgs != null) doSend(msgs, "wait");
					m_State = eState.Ready;
					break;
				case Ready:
					if (m_SF != null) m_SF.cancel(false);
					m_SF = m_Timer.schedule(m_WaitCallback, m_HoldTime, TimeUnit.SECONDS);
					m_State = eState.Enabled;
					break;
				default:
					throw new IllegalStateException("Invalid state for Transport event");
			}
			break;

		case Send:
			switch (m_State)
			{
				case Closed:
				case Request:
				case Ready:
					m_SendQueue.add(object);
					m_State = eState.Request;
					break;
				case Enabled:
					doSend(object, "wait");
					m_State = eState.Ready;
					break;
				default:
					throw new IllegalStateException("Invalid state for Send event");
			}
			break;

		case Close:
			m_State = eState.Closed;
			m_Timer.shutdownNow();
			Message msg = new Message(MessageType.Close);
			doSend(msg, "close");
			break;

		default:
			throw new IllegalStateException("Invalid state in ProcessEvent");
	}
}

/**
 * This processes the Connect event and sends a response to the client
 * 
 * @param	request		The <tt>XElement</tt> for the "connect" Message
 * 
 * @throw	Exception	Thrown on unhandled exception
 */
void doConnect(XElement request) throws Exception
{
	m_HoldTime  = (Integer)Decoder.getObject(int.class, request.element("holdTime"), false);
	m_HoldTime  = Math.min(s_HoldTime, m_HoldTime);
	XDocument	xml = new XDocument(new XElement("Return", new XAttribute("method", "connect"), Integer.toString(m_HoldTime)));
	processEvent(eEvent.Connect, null);
	sendResponse(xml.toString());
}

/**
 * This processes the Send event and sends a response to the client
 * 
 * @param	msgs		The <tt>Object</tt> to be sent (or <b>null</b>)
 * @param	command		The <i>method</i> value to be used in the response
 * 
 * @throw	Exception	Thrown on unhandled exception
 */
void doSend(Object msgs, String command) throws Exception
{
	// m_Context is null when there is no pending Client request
	if (m_Context != null)
	{
		XDocument doc  = new XDocument(new XElement("Return", new XAttribute("method", command), Encoder.convert(msgs, true, "Object")));

		sendResponse(doc.toString());
		if (m_SF != null) m_SF.cancel(false);
	}
}

/**
 * This completes sending the specified content to the client
 * 
 * @param	content		The <tt>String</tt> representing the text to be sent
 */
void sendResponse(String content)
{
	try
	{
		HttpServletResponse	response = (HttpServletResponse)m_Context.getResponse();
			response.setContentType("application/srmp;charset=UTF-8");
			PrintWriter w = response.getWriter();
			w.println(content);
			m_Context.complete();
			m_Context = null;
	}
	catch (Exception ex)
	{
		_logger.error("Exception during sendResponse: ", ex);
	}
}
		
// ******************************
// ********** Members ***********
// ******************************

/** This Timer is used to process the times associated with the wait logic */
private ScheduledExecutorService	m_Timer;

/** This ScheduledFuture represents the current timer execution (if any) */
private ScheduledFuture<?>			m_SF;

/** This AsyncContext represents the current asynchronous request (if any) */
private AsyncContext				m_Context;

/** This is the RemoteSession with which this instance is associated (if any) */
private RemoteSession				m_RS;

/** This is the URL called to log off the Client when the connection hangs for a period exceeding the m_HoldTime */
private URL							m_Logoff;

/** This is the length of time by which causes the Client to reconnect if no Message(s) are sent during that time period (in seconds) */
private int							m_HoldTime;

/** This is the current state of this MessageService */
private eState						m_State	= eState.Closed;

/** This is the Callback used for the Message(s) timeout */
private Callback					m_WaitCallback	= new Callback();

/** This is the (a) Queue used to store the Message(s) to be sent to the Client */
private ConcurrentLinkedQueue<Message>	m_SendQueue	= new ConcurrentLinkedQueue<Message>();

/** This is used to store the absolute maximum service hold time (in seconds) */
private static int	s_HoldTime		= 290;		// This defaults to less than 5 minutes

/** This is the <tt>Logger</tt> instance to be used by instances of it's class for logging */
private final static Logger _logger = Logger.getLogger(MessageService.class.getName());

// ******************************
// ****** Callback(Class) *******
// ******************************

/**
 * This class represents a singular concrete wait Callback<br />
 * This is used to handle timeout callbacks
 */
public class Callback implements Runnable
{
	public void run()
	{
		try
		{
			processEvent(eEvent.Timer, null);
		}
		catch (Exception ex)
		{
			_logger.error("Exception in timer callback for MessageService: ", ex);
		}
	}
}
}
