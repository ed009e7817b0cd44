package com.ralnoro.ep.sascoder.session;

import com.ralnoro.ep.sascoder.rest.representations.Message;
import com.ralnoro.ep.sascoder.rest.representations.MessageType;
import com.ralnoro.ep.sascoder.web.SessionController;
import com.ralnoro.ep.sascoder.webdms.service.sas.SasWorkspaceService;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.log4j.Logger;
import org.springframework.context.ApplicationContext;
import org.springframework.web.context.request.async.DeferredResult;

/**
 * Holds at most one pending long-poll result plus a queue of undelivered messages. The
 * synchronized methods guard both.
 */
public class MessageService
{
	private DeferredResult<Message[]> _result;
	private ArrayList<Message> m_SendQueue = new ArrayList<Message>();
	private AtomicBoolean _queuingEnabled = new AtomicBoolean(false);
	/**
	 * Static, so every new instance overwrites it from configuration for all instances.
	 */
	private static int s_HoldTimeSeconds = 30;

	private static final Logger _logger = Logger.getLogger(MessageService.class.getName());
	private static final Message[] EmptyMessageArray = new Message[0];

	public MessageService()
	{
		initConfig();
	}

	public void setQueuingEnabled(boolean value) {
		this._queuingEnabled.set(value);
	}

	/**
	 * The is a mechanism for facilitating long polling by the browser.  The
	 * service will collect messages until a request to a long poll event is received.
	 * At that point we will reply to the request with all the currently queued
	 * messages.  
	 * @return Deferred result containing pending messages (if any)
	 * @throws Exception
	 */
	public synchronized DeferredResult<Message[]> longPoll() throws Exception
	{
		// The hold time is in milliseconds, so 30 s gives 30000 ms. On timeout the request
		// completes with the empty array.
		DeferredResult<Message[]> result = new DeferredResult<Message[]>(s_HoldTimeSeconds * 1000L, EmptyMessageArray);

		// A newer poll completes the older one with an empty array, so only one request is ever
		// held open.
		if (null != _result)
		{
			boolean success = _result.setResult(EmptyMessageArray);
			if( success )
			{
				_logger.info("Overlapping message request detected.");
			}
			_result = null;
		}

		_result = result;

		// Messages queued while no poll was waiting are delivered right away.
		if (m_SendQueue.size() > 0)
		{
			trySendingPendingMessages();
		}

		return result;
	}

	/**
	 * Sends a message to the client(s) notifying them of an event.  If queuing
	 * is enabled, the message is queued and sent as soon as there is 
	 * a pending long poll operation, otherwise it stays queued until the
	 * client does request the message list.  If queuing is disabled the
	 * message is dropped.
	 * @param messageType The type of message being sent.
	 * @param payload The message content.
	 */
	public synchronized void send(MessageType messageType, Object payload)
	{
		try
		{
			if( _queuingEnabled.get() ) 
			{
				m_SendQueue.add(new Message(messageType, payload));

				if( _result != null && !_result.isSetOrExpired())
				{
					trySendingPendingMessages();
				}
			}
		}
		catch(Exception ex) 
		{
			_logger.error("Unable to send message.", ex);
		}
	}

	public synchronized void cleanupForEndSession()
	{
		// Goes through send, so the SessionEnd message is dropped unless queuing is enabled.
		send(MessageType.SessionEnd, null);
	}

	private void trySendingPendingMessages()
	{
		Message[] messageArray = m_SendQueue.toArray(new Message[m_SendQueue.size()]);
		// The queue is cleared only if the result was accepted. If the request already expired,
		// the messages stay queued for the next poll. The held result is dropped either way.
		boolean success = _result.setResult(messageArray);
		if( success )
		{
			m_SendQueue.clear();
		}
		_result = null;
	}
	
	private static void initConfig()
	{
		// hold time is read from the sasWorkspaceService bean when available
		ApplicationContext ctxt = SessionController.getApplicationContext();
		// With no application context the default hold time is kept.
		if (null != ctxt) {
			SasWorkspaceService sasWorkspaceService = (SasWorkspaceService) ctxt.getBean("sasWorkspaceService");
			if (null != sasWorkspaceService){
				s_HoldTimeSeconds = sasWorkspaceService.getLongPollingHoldTimeSeconds();
				_logger.info("Message service hold time initialized to: " + s_HoldTimeSeconds);
			}
		}
	}
}
