/*
 * Maps four GET endpoints for metadata under a session: all tables, the tables of one library, one
 * table's metadata, and one column's metadata. Each handler passes its path values and the raw
 * request and response to the injected TablesProvider. It returns the provider's result, cast to
 * the declared type, as the response body. The column handler differs because it rebuilds the
 * column id from the raw request URI instead of trusting Spring's decoded path value.
 */
package com.ralnoro.ep.sascoder.web;

import com.ralnoro.ep.sascoder.rest.representations.Table;
import com.ralnoro.ep.sascoder.service.tables.TablesProvider;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;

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
public class TablesController implements ApplicationContextAware {

    ApplicationContext _appContext;
    Logger             logger = Logger.getLogger(this.getClass());

    public final static String MEDIATYPE_JSON    = "application/json";

    @Autowired
    TablesProvider              tablesProvider;
    
    // global URI constants
    private static final String GET_TABLES_URI       = "/sasexec/sessions/{session}/tables";
    private static final String GET_TABLESLIB_URI    = "/sasexec/sessions/{session}/tables/{libname}";
    private static final String GET_TABLESMETA_URI   = "/sasexec/sessions/{session}/tables/{libname}/{table}";
    private static final String GET_COLUMNSMETA_URI  = "/sasexec/sessions/{session}/columns/{columnId}";

    @RequestMapping(value = { GET_TABLES_URI }, method = RequestMethod.GET)
    public @ResponseBody HashMap<String, Object> getTables(@PathVariable("session") String uuid,
                    HttpServletRequest nativeRequest, HttpServletResponse response) {

        // The cast throws ClassCastException if the provider returns a Map that is not a HashMap.
        return (HashMap<String, Object>)tablesProvider.getTables(uuid, nativeRequest, response);
    }
    
    @RequestMapping(value = { GET_TABLESLIB_URI }, method = RequestMethod.GET)
    public @ResponseBody List<Table> getTablesLib(@PathVariable("session") String uuid, @PathVariable("libname") String libname,
                                                    HttpServletRequest nativeRequest, HttpServletResponse response) {

        return (List<Table>)tablesProvider.getTablesLib(uuid, libname, nativeRequest, response);
    }
        
    /**
     * returnExtendedAttributes has no annotation, so Spring binds it as an optional request
     * parameter of that name. It is null when absent and goes to the provider unchanged.
     */
    @RequestMapping(value = { GET_TABLESMETA_URI }, method = RequestMethod.GET)
    public @ResponseBody Table getTablesMeta(@PathVariable("session") String uuid, @PathVariable("libname") String libname, @PathVariable("table") String tableName, String returnExtendedAttributes,
                                                   HttpServletRequest nativeRequest, HttpServletResponse response) {

        return (Table)tablesProvider.getTablesMeta(uuid, libname, tableName, returnExtendedAttributes, nativeRequest, response);
    }
    
    @RequestMapping(value = { GET_COLUMNSMETA_URI }, method = RequestMethod.GET) 
    public @ResponseBody Object getColumnsMeta(@PathVariable("session") String uuid, @PathVariable("columnId") String columnId, String returnExtendedAttributes,
                                               HttpServletRequest nativeRequest,  HttpServletResponse response) throws UnsupportedEncodingException {
        
        // Decode the raw last path segment ourselves so that a literal '+' in the column id is kept
    	String encodedColumnId = nativeRequest.getRequestURI().split("/")[(nativeRequest.getRequestURI().split("/").length) - 1];
        // The id comes from the last segment of the still-encoded URI. URLDecoder turns '+' into a
        // space, so '+' is first escaped to %2B and decodes back to '+': "a+b%20c" becomes "a+b
        // c". The trailing replace also turns any %2B left after decoding into '+', so "x%252B"
        // ends as "x+". The result overwrites the columnId that Spring bound.
        columnId = URLDecoder.decode(encodedColumnId.replace("+", "%2B"), "UTF-8").replace("%2B", "+");
        return tablesProvider.getColumnsMeta(uuid, columnId, returnExtendedAttributes, nativeRequest, response);
    }

	@Override
	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		// Spring calls this during bean setup, and the context is only stored.
		_appContext=applicationContext;
	}
}
