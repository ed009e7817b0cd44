/*
 * Runs on an executor thread with a request that has already been switched to async mode. It finds
 * the RemoteSession named by a request header and reads the JSON body. It then registers a handler
 * on that session's long poll, which writes the pending messages and completes the context. Each
 * failure path sets a status and completes the context right away, so no request is left open.
 */
package com.ralnoro.ep.sascoder.servlets;

import com.ralnoro.ep.sascoder.session.MessageService;
import com.ralnoro.ep.sascoder.session.RemoteSession;
import com.ralnoro.ep.sascoder.utilities.Util;
import com.ralnoro.ep.sascoder.utilities.xml.XDocument;

import javax.servlet.AsyncContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;
import org.codehaus.jackson.map.ObjectMapper;

public class AsyncRequestProcessor implements Runnable
{
	public AsyncRequestProcessor(AsyncContext ac) 
	{ 
		m_Context = ac; 
	}

  @Override
	public void run() 
	{
		HttpServletRequest request = (HttpServletRequest)m_Context.getRequest();
		HttpServletResponse response = (HttpServletResponse)m_Context.getResponse();

		// The reply takes the content type of the request.
		response.setContentType(request.getContentType());

    response.setHeader("Cache-Control", "no-cache");
    response.setHeader("Connection", "keep-alive");

		// get the remote session so we can send out the async message at some later point
		HttpSession session = request.getSession();
		// The header's value is used as the name of the HttpSession attribute that holds the
		// RemoteSession.
		RemoteSession rs = (RemoteSession)session.getAttribute(request.getHeader("RemoteSession-Id"));
  	if (rs != null)
  	{
			// The current session is set only for this run and is cleared in the finally block on
			// every path, including errors.
			Util.setCurrentSession(rs);
			try 
			{
				ObjectMapper mapper = new ObjectMapper();
				// The body is read as one JSON string value.
				String call = mapper.readValue(request.getInputStream(), String.class);
				XDocument doc = new XDocument(call);
				MessageService ms = rs.MessageService;
				// The context is not completed here but once the MessageService's long poll has its
				// result (the pending messages), which is then written as the reply.
				final AsyncContext context = m_Context;
				ms.longPoll().setResultHandler(result -> {
					try { mapper.writeValue(context.getResponse().getOutputStream(), result); }
					catch (Exception ex) { _logger.error("Exception writing messages: ", ex); }
					finally { context.complete(); }
				});
			}
			catch (Exception e) 
			{
				_logger.error("Exception processing request: ",e);
				// No result handler was registered, so the context must be completed here or the
				// request would stay open until the async timeout.
				response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
				m_Context.complete();
			}
			finally 
			{
				Util.clearCurrentSession();
			}
  	}
  	else
  	{
  		_logger.debug("RemoteSession was not found in HttpSession attributes");
  		// An unknown or missing RemoteSession-Id gives 404 and closes the async request at once.
  		response.setStatus(HttpServletResponse.SC_NOT_FOUND);
  		m_Context.complete();
  	}
	}

  AsyncContext m_Context = null;
	private static Logger _logger = Logger.getLogger(AsyncRequestProcessor.class.getName());
}
