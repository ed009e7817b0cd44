package com.ralnoro.ep.sascoder.service.auth;

import java.io.IOException;

import org.apache.log4j.Logger;
import org.springframework.http.client.ClientHttpResponse;
import org.springframework.web.client.ResponseErrorHandler;

/**
 * Lets the callers of the Cloud services look at error statuses themselves: an error response is
 * logged and handed back like any other, so its status and body reach the caller's checks.
 */
public class RestTemplateErrorHandler implements ResponseErrorHandler
{
    private static final Logger s_Logger = Logger.getLogger(RestTemplateErrorHandler.class);

    public boolean hasError(ClientHttpResponse response) throws IOException
    {
        // Any 4xx or 5xx status counts as an error.
        return response.getStatusCode().isError();
    }

    public void handleError(ClientHttpResponse response) throws IOException
    {
        // This only logs and does not throw, so the RestTemplate call returns normally and the
        // caller must check the status.
        s_Logger.error("Service call failed: " + response.getRawStatusCode() + " " + response.getStatusText());
    }
}
