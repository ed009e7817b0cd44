/*
 * Exposes one POST endpoint that forwards the session id, the table name from the path, and the
 * raw request and response to the injected SqlProvider, then returns the provider's result as the
 * response body.
 */
package com.ralnoro.ep.sascoder.web;

import com.ralnoro.ep.sascoder.rest.representations.QueryResults;
import com.ralnoro.ep.sascoder.service.sql.SqlProvider;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class SqlController implements ApplicationContextAware {

    ApplicationContext appContext;
    Logger             logger = Logger.getLogger(this.getClass());

    @Autowired
    SqlProvider        sqlProvider;

    public final static String MEDIATYPE_JSON = "application/json";
    // GET RESULTS
    private static final String RESULTS_URI   = "/sasexec/sessions/{session}/sql/{name:.*}";


    /**
     * The {name:.*} pattern lets the name segment keep its dots, which Spring would otherwise
     * treat as a file-extension suffix, so "lib.table" arrives whole.
     */
    @RequestMapping(value = { RESULTS_URI }, method = RequestMethod.POST)
    public @ResponseBody QueryResults get(@PathVariable("session") String uuid,
                    @PathVariable("name") String tablename, HttpServletRequest nativeRequest,
                    HttpServletResponse response) throws IOException {
        // The provider's result is cast, so any object other than a QueryResults or null throws
        // ClassCastException.
        QueryResults qr = (QueryResults) sqlProvider.get(uuid, tablename, nativeRequest, response);
        return (qr);
    }

    @Override
    public void setApplicationContext(ApplicationContext applicationContext)
                    throws BeansException {
        // Spring calls this during bean setup, and the context is only stored.
        appContext = applicationContext;
    }

}
