package com.ralnoro.ep.sascoder.utilities;

import java.util.UUID;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Small helpers shared by the controllers, providers and sessions.
 */
public class GeneralUtilities
{
    public static String generateUuid()
    {
        // A random UUID in the 36-character hyphenated form.
        return UUID.randomUUID().toString();
    }

    /**
     * Builds an absolute URL for a path relative to the application's context.
     */
    public static String buildAbsoluteUrl(HttpServletRequest request, String appRelativeUrl)
    {
        StringBuilder url = new StringBuilder();
        url.append(request.getScheme()).append("://").append(request.getServerName());
        int port = request.getServerPort();
        if (port > 0 && !(("http".equals(request.getScheme()) && port == 80) || ("https".equals(request.getScheme()) && port == 443)))
            url.append(':').append(port);
        url.append(request.getContextPath());
        // Adds the slash between the context path and the relative URL when the caller left it
        // out. A null appRelativeUrl throws NullPointerException.
        if (!appRelativeUrl.startsWith("/"))
            url.append('/');
        return url.append(appRelativeUrl).toString();
    }

    /**
     * The client's address, taken from the first proxy header that holds one, else the remote address.
     */
    public static String getClientIpAddr(HttpServletRequest request)
    {
        String[] headers = { "X-Forwarded-For", "Proxy-Client-IP", "WL-Proxy-Client-IP", "HTTP_CLIENT_IP", "HTTP_X_FORWARDED_FOR" };
        for (String header : headers)
        {
            String ip = request.getHeader(header);
            if (ip != null && ip.length() > 0 && !"unknown".equalsIgnoreCase(ip))
                return ip.split(",")[0].trim();
        }
        // Used only when no header holds a usable value.
        return request.getRemoteAddr();
    }

    /**
     * The session id a request works on: the id the client sent, trimmed.
     */
    public static String getDevelopmentUUID(HttpServletResponse response, String uuid)
    {
        // A null id stays null. Otherwise leading and trailing whitespace is removed.
        return (uuid == null) ? null : uuid.trim();
    }
}
