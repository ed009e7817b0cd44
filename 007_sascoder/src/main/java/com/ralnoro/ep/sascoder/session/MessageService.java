package com.ralnoro.ep.sascoder.session;

import com.ralnoro.ep.sascoder.rest.representations.Message;
import com.ralnoro.ep.sascoder.rest.representations.MessageType;
import com.ralnoro.ep.sascoder.web.SessionController;
import com.ralnoro.ep.sascoder.webdms.service.sas.SasWorkspaceService;

import java.util.ArrayList;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.context.ApplicationContext;
import org.springframework.web.context.request.async.DeferredResult;

/**
 * MessageService manages queueing and sending of REST messages to the client.
 * Messages are sent by long-polling using Spring's DeferredResult.  The client
 * makes a request to the service, which holds a pending result until another
 * thread sets a result or it times out.
 *
 * The features of this class are to allow multiple threads to interact with
 * the pending result.  It leverages an ArrayBlockingQueue to throttle
 * messages in the event that the queue fills up.
 * The following scenarios are handled:
 *  1.  Multiple threads can queue messages to send
 *  2.  Threads can set the result to flush messages
 *  3.  A new poll request releases any previous pending result with an empty
 *      response and keeps the unsent messages for itself
 */
public class MessageService {

    /**
     * At most one poll is held open at a time. A new poll releases the previous one.
     */
    private DeferredResult<Message[]> _result;
    private ArrayBlockingQueue<Message> _messageQueue = new ArrayBlockingQueue<Message>(MessageService.QueueCapacity);
    /**
     * Messages drained from the queue but not yet delivered. They go out before anything still in
     * the queue.
     */
    private Message [] _pendingMessagesToSend = null;
    /**
     * False by default: send() drops every message until queuing is enabled.
     */
    private AtomicBoolean _queuingEnabled = new AtomicBoolean(false);
    private Object _lock = new Object();

    /**
     * Configuration values
     */
    private static int HoldTimeSeconds = 30;
    /**
     * Once 64 messages are queued, critical sends block and non-critical sends are dropped.
     */
    private static int QueueCapacity = 64;

    private static final Logger _logger = LogManager.getLogger(MessageService.class.getName());
    private static final Message [] EmptyMessageArray = new Message[0];

    public MessageService() {
        initConfig();
    }

    public void setQueuingEnabled(boolean value) {
        _queuingEnabled.set(value);
    }

    /**
     * Returns a DeferredResult object after successfully setting a new pending
     * result with the client thread.
     * @return DeferredResult
     *
     * @throws Exception
     */
    public DeferredResult<Message[]> longPoll() throws Exception {
        synchronized(_lock) {
            // If the poll times out, the client receives an empty array.
            DeferredResult<Message[]> result = new DeferredResult<Message[]>(HoldTimeSeconds * 1000L, EmptyMessageArray);
            // if an existing result is still pending, send an empty response.
            if (null != _result) {
                // ensure the queued messages are preserved for the next poll request.
                boolean success = _result.setResult(MessageService.EmptyMessageArray);
                if (success) {
                    _logger.info("Overlapping message request detected.");
                }
                _result = null;
            }
            _result = result;
            // Delivers anything queued while no poll was open.
            trySendingPendingMessages();
            return result;
        }
    }

    /**
     * Sends a Message.
     *
     * @param messageType      The type of Message
     * @param payload          the payload of the Message
     * @param critical         Indicates whether the Message is to be queued even if it
     *                         means that we will block until queue space is available
     *                         (if true), or not queued when queue space is not available (if false)
     */
    public void send(MessageType messageType, Object payload, boolean critical) {
        try {
            if (_queuingEnabled.get()) {
                Message message = new Message(messageType, payload);
                boolean success = false;
                if (critical) {
                    // put blocks until a poll drains the queue, so a critical send can wait
                    // indefinitely if no client polls.
                    _messageQueue.put(message);
                    success = true;
                } else {
                    success = _messageQueue.offer(message);
                }
                if (success) {
                    trySendingPendingMessages();
                }
            }
        } catch (Exception ex) {
            _logger.error("Unable to send message.", ex);
        }
    }

    /**
     * Sends a SessionEnd message to the client when the session ends.
     */
    public void cleanupForEndSession() {
        // Not critical, so the end notice is dropped if the queue is full.
        this.send(MessageType.SessionEnd, null, false);
    }


    private void trySendingPendingMessages() {
        synchronized(_lock) {
            // if everything is already sent, return
            if (_result == null || _result.isSetOrExpired()) {
                return;
            }
            // if there are no pending or new messages, just return
            if (null != _pendingMessagesToSend || _messageQueue.size() > 0) {
                // if there were no pending messages then put the oldest ones in here
                if (null == _pendingMessagesToSend) {
                    ArrayList<Message> pendingMessagesList = new ArrayList<Message>();
                    _messageQueue.drainTo(pendingMessagesList);
                    if (pendingMessagesList.size() > 0) {
                        _pendingMessagesToSend = pendingMessagesList.toArray(new Message[pendingMessagesList.size()]);
                    }
                }
                // if there is something in this array, then try to set it on the current result
                // and clear it from our variable only if it was successfully sent
                if (null != _pendingMessagesToSend) {
                    // Each result is used for one attempt only. If setting fails, the messages
                    // stay pending for the next poll.
                    boolean success = _result.setResult(_pendingMessagesToSend);
                    if (success) {
                        _pendingMessagesToSend = null;
                    }
                    _result = null;
                }
            }
        }
    }

    /**
     * Configuration initialization that obtains settings from the Spring bean associated with SAS.
     */
    private static void initConfig() {
        // The hold time is static, so every new instance rereads it and the value applies to all
        // instances.
        ApplicationContext ctxt =  SessionController.getApplicationContext();
        if (ctxt != null) {
            SasWorkspaceService sasWorkspaceService = (SasWorkspaceService) ctxt.getBean("sasWorkspaceService");
            if (sasWorkspaceService != null) {
                HoldTimeSeconds = sasWorkspaceService.getLongPollingHoldTimeSeconds();
                _logger.info("Message service hold time initialized to: " + HoldTimeSeconds);
            }
        }
    }
}
