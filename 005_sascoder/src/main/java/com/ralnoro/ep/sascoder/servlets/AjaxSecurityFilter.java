/*
 * Guards XmlHttpRequest resources. A request passes down the chain only when its requested session
 * id is valid and that session holds a Spring Security context. Otherwise the filter ends it with
 * a 401 error whose message is localized where possible.
 */
package com.ralnoro.ep.sascoder.servlets;

import com.ralnoro.ep.sascoder.utilities.NLSUtils;
import com.ralnoro.framework.webapp.servlet.OncePerRequestFilter;

import java.io.IOException;
import java.util.ResourceBundle;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * This filter prevents non-validated sessions from accessing resources which
 * are being requested using XmlHttpRequest.
 */
public class AjaxSecurityFilter extends OncePerRequestFilter
{
    protected void onDoFilter(ServletRequest request,
                              ServletResponse response,
                              FilterChain chain) throws ServletException, IOException
    {
        HttpServletRequest req = (HttpServletRequest) request;
        HttpServletResponse resp = (HttpServletResponse) response;
        
        // Allow the request to complete only if it is valid; otherwise
        // answer with an unauthorized error.
        if (isRequestValid(req))
        {
            chain.doFilter(request, response);
        }
        else
        {
            generateJsonResponse(req, resp);
        }
    }

    private void generateJsonResponse(HttpServletRequest request, HttpServletResponse response) throws IOException
    {
        // The key itself is the fallback message if the bundle or the key cannot be found for the
        // request locale.
        String msg = "Invalid.session.txt";
        try
        {
            ResourceBundle rb = NLSUtils.getResourceBundle(AjaxSecurityFilter.class, request.getLocale());
            msg = rb.getString("Invalid.session.txt");
        }
        catch (Exception ex)
        {
            //totally ignore error and just use the default message
        }
        // The message is sent through sendError with status 401, and the chain is not continued.
        response.sendError(HttpServletResponse.SC_UNAUTHORIZED, msg);
    }
    
    private boolean isRequestValid(HttpServletRequest request)
    {
        // The requested id is checked first, so getSession below returns the existing session and
        // does not create a new one.
        boolean sessionValid = request.isRequestedSessionIdValid();
        if (!sessionValid)
        {
            return false;
        }
        HttpSession session = request.getSession();
        // A valid session without the security context attribute, such as one that was never
        // authenticated, is still rejected.
        return null != session.getAttribute("SPRING_SECURITY_CONTEXT");
    }
}
