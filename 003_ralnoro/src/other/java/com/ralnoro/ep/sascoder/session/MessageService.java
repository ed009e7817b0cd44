package com.ralnoro.ep.sascoder.session;

import com.ralnoro.ep.sascoder.rest.representations.Message;
import com.ralnoro.ep.sascoder.rest.representations.MessageType;
import com.ralnoro.ep.sascoder.web.SessionController;
import com.ralnoro.ep.sascoder.webdms.service.sas.SasWorkspaceService;

import java.util.ArrayList;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.log4j.Logger;
import org.springframework.context.ApplicationContext;
import org.springframework.web.context.request.async.DeferredResult;

public class MessageService {

    private DeferredResult<Message[]> _result;
    /**
     * QueueCapacity is a static field and is already 64 when this field is built. initConfig
     * changes only the hold time.
     */
    private ArrayBlockingQueue<Message> _messageQueue = new ArrayBlockingQueue(QueueCapacity);
    private Message[] _pendingMessagesToSend = null;

    private AtomicBoolean _queuingEnabled = new AtomicBoolean(false);

    private static int HoldTimeSeconds = 30;
    private static int QueueCapacity = 64;    

    private final static Logger _logger = Logger.getLogger(MessageService.class.getName());

    private static final Message[] EmptyMessageArray = new Message[0];

    public MessageService() {
        initConfig();
    }

    public void setQueuingEnabled(boolean value) {
        _queuingEnabled.set(value);
    }

    public synchronized DeferredResult<Message[]> longPoll() throws Exception {

        // A request that times out completes with an empty array, so the client sees no messages
        // rather than an error.
        DeferredResult<Message[]> result = new DeferredResult<Message[]>(
            HoldTimeSeconds * 1000L, EmptyMessageArray);

        // Only one poll is held at a time. A newer poll completes the older one empty, and a
        // failed setResult means the older one had already completed or expired.
        if (null != _result) {
            // a previous request for messages is still outstanding, so
            // complete it with an empty result.
            boolean success = _result.setResult(EmptyMessageArray);
            if (success) {
                _logger.info("Overlapping message request detected.");
            }
            _result = null;
        }

        // Store this result for use later when it's convenient to return
        _result = result;

        // if there are any messages pending, we should get them out of the
        // queue and return them to the requestor as soon as possible.
        if (_messageQueue.size() > 0) {
            trySendingPendingMessages();
        }

        return result;
    }

    public void send(MessageType messageType, Object payload, boolean critical) {
        try {
            // While queuing is disabled, send drops every message, including critical ones.
            if (_queuingEnabled.get()) {
                Message message = new Message(messageType, payload);
                boolean success = false;

                // Critical messages block while the queue is full. Other messages are dropped when
                // offer finds the queue full.
                if (critical) {
                    // block until a resource is available
                    _messageQueue.put(message);
                    success = true;
                }
                else {
                    // "convenience" put...
                    success = _messageQueue.offer(message);
                }

                // Delivery is attempted only when a poll is open that has not yet completed or
                // expired. Otherwise messages wait in the queue for the next poll.
                synchronized (this) {
                    if (success && (_result != null) && !_result.isSetOrExpired()) {
                        trySendingPendingMessages();
                    }
                }
            }
        }
        catch (Exception ex) {
            _logger.error("Unable to send message.", ex);
        }
    }

    public void cleanupForEndSession() {
        send(MessageType.SessionEnd, null, false);
    }

    private synchronized void trySendingPendingMessages() {
        // A batch that failed to deliver is kept and retried whole on the next poll. New messages
        // stay queued behind it, so message order is preserved.
        if (null == _pendingMessagesToSend) {
            // only populate a new batch of pending messages if there are no
            // currently pending messages. This allows a previous attempt to
            // send messages to succeed prior to trying again with a new batch.
            ArrayList<Message> pendingMessagesList = new ArrayList();

            // drain all of the messages to a new list and hold here so that
            // we can re-try sending them multiple times without clobbering the
            // current batch with a new batch.
            _messageQueue.drainTo(pendingMessagesList);
            if (pendingMessagesList.size() > 0) {
                _pendingMessagesToSend =
                    pendingMessagesList.toArray(
                        new Message[pendingMessagesList.size()]);
            }
        }
        if (null != _pendingMessagesToSend) {

            // attempt to transfer the messages to the client deferred result
            boolean success = _result.setResult(_pendingMessagesToSend);

            if (success) {
                // the messages reached the client listener, so this service
                // can now forget about the messages it was holding on to.
                _pendingMessagesToSend = null;
            }
        }
        // mark the current result as spent.
        _result = null;
    }
    
    /**
     * If there is no application context or workspace service, the hold time stays at its default
     * of 30 seconds. This runs in every constructor and overwrites the shared static value.
     */
    private static void initConfig() {
    	// The hold time comes from the workspace service; the queue capacity keeps its default.
   	   ApplicationContext ctxt = SessionController.getApplicationContext();
   	   if (ctxt != null) {
   		   SasWorkspaceService sasWorkspaceService = (SasWorkspaceService) ctxt.getBean("sasWorkspaceService");
   		   if (sasWorkspaceService != null) 
   		   {
   			// The hold time, in seconds, that a long-polling request stays open waiting for messages.
   			HoldTimeSeconds = sasWorkspaceService.getLongPollingHoldTimeSeconds();
   			_logger.info("Message service hold time initialized to: " + HoldTimeSeconds);
   		   }
   	   }
    }

}
