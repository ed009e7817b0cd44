package com.ralnoro.ep.sascoder.web;

import com.ralnoro.ep.sascoder.rest.representations.Message;
import com.ralnoro.ep.sascoder.rest.representations.RestSession;
import com.ralnoro.ep.sascoder.session.SessionManager;
import com.ralnoro.ep.sascoder.utilities.SASUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.context.request.async.DeferredResult;

/**
 * Controller to retrieve messages from the server.  
 * This performs the long-polling operation for getting messages
 * from the server.  It is implemented with a hanging GET.  When a message
 * occurs the server completes the response.
 *
 */

@Controller
public class MessageController {

    private static final Logger _logger = LogManager.getLogger(MessageController.class);
    private static final String POLL_URI = "/sasexec/sessions/{sessionid}/messages/longpoll";

    /**
     * Long poll for messages
     *
     * @param sessionId
     * @param nativeRequest
     * @param response
     * @return
     * @throws Exception
     */

    @RequestMapping(value = POLL_URI, method = RequestMethod.GET)
    public @ResponseBody
    DeferredResult<Message[]> longpoll(@PathVariable("sessionid") String sessionId, HttpServletRequest nativeRequest,
            HttpServletResponse response) throws Exception {

        // Stays null if the lookup throws; the early return below means the second try block never
        // runs with it null.
        RestSession restSession = null;
        try {
            restSession = SessionManager.getSessionManager().getStealthSession(sessionId);
        } catch (Exception ex) {
            // Any failure to find the session is answered with 403 and no body, before any poll is
            // set up.
            response.setStatus(HttpServletResponse.SC_FORBIDDEN);
            return null;
        }

        try {
            // The DeferredResult is returned without waiting; Spring holds the request open until
            // the message service completes it.
            return restSession.getRemoteSession().MessageService.longPoll();
        } catch (Exception ex) {
            // Something went wrong.  We should return a 404 here.
            _logger.error("Exception during long poll setup.", ex);
            // The failure is sent back encoded in an "Exception" header together with a 404, so
            // the client can tell a failed setup from an empty poll.
            response.setHeader("Exception", SASUtils.encodeException(ex));
            response.setStatus(HttpServletResponse.SC_NOT_FOUND);
        }

        return null;
    }
}
