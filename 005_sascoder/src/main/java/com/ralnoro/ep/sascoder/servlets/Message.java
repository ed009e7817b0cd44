package com.ralnoro.ep.sascoder.servlets;

import com.ralnoro.ep.sascoder.session.RemoteSession;
import com.ralnoro.ep.sascoder.utilities.SimpleThreadFactory;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.servlet.AsyncContext;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(asyncSupported = true)
public class Message extends HttpServlet
{
	/**
	 * 30 * 60 * 1000 = 1,800,000 ms.
	 */
	private static int s_AsyncTimeout = 30 * 60 * 1000; // 30 minutes;
	/**
	 * The cached pool grows a thread per concurrent request and reuses idle ones.
	 */
	private static Executor s_Executor = Executors.newCachedThreadPool(new SimpleThreadFactory("Message"));

	public Message()
	{
	}

	@Override
	public void init(ServletConfig config) throws ServletException
	{
		super.init();
	}

	protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException
	{
		try 
		{
			// mark the request as async support
			request.setAttribute("org.apache.catalina.ASYNC_SUPPORTED", true);

			// create the asynch context that allows us to process the request on our own terms
			AsyncContext ac = request.startAsync();

			// apply the async timeout to this request
			ac.setTimeout(s_AsyncTimeout);
			
			// execute a thread and process the request
			s_Executor.execute(new AsyncRequestProcessor(ac));
		}
		catch (Exception e) 
		{
			throw new ServletException(e.getMessage());
		}
		
	}
  
	public void destroy()
	{
		((ExecutorService)s_Executor).shutdownNow();
		
		RemoteSession.shutdown();
	}
}
