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
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

// This class provides REST service endpoints for table related functions
@Controller
public class TablesController implements ApplicationContextAware {
  ApplicationContext _appContext;

  Logger logger = Logger.getLogger(this.getClass());

  public static final String MEDIATYPE_JSON = "application/json";

  @Autowired
  TablesProvider tablesProvider;

  private static final String GET_TABLES_URI = "/sasexec/sessions/{session}/tables";
  private static final String GET_TABLESLIB_URI = "/sasexec/sessions/{session}/tables/{libname}";
  private static final String GET_TABLESMETA_URI = "/sasexec/sessions/{session}/tables/{libname}/{table}";
  /**
   * This shares its pattern with GET_TABLESMETA_URI. Only the HTTP method selects between
   * getTablesMeta and postTablesMeta.
   */
  private static final String POST_TABLESMETA_URI = "/sasexec/sessions/{session}/tables/{libname}/{table}";
  private static final String GET_COLUMNSMETA_URI = "/sasexec/sessions/{session}/columns/{columnId}";
  private static final String POST_COLUMNSMETA_URI = "/sasexec/sessions/{session}/columns/{columnId}";
  /**
   * This URI is mapped with RequestMethod.POST in getTableRows below, so a GET to it is not routed
   * there.
   */
  private static final String GET_TABLEROWS_URI = "/sasexec/sessions/{session}/tableRows/{libname}/{table}";

  /*
   * This method handles GET requests for retrieving list of libs
   */
  @RequestMapping(value = GET_TABLES_URI, method = RequestMethod.GET)
  public @ResponseBody HashMap<String, Object> getTables(
		  @PathVariable(value = "session") String uuid,
          HttpServletRequest nativeRequest, HttpServletResponse response) {

    // The session path variable is handed on as uuid. The native request and response go along so
    // the provider can use them directly.
    return tablesProvider.getTables(uuid, nativeRequest, response);
  }

  /*
   * This method handles GET requests for retrieving list of all tables within a library
   */
  @RequestMapping(value = GET_TABLESLIB_URI, method = RequestMethod.GET)
  public @ResponseBody List<Table> getTablesLib(@PathVariable(value = "session") String uuid,
                                                @PathVariable(value = "libname") String libname, HttpServletRequest nativeRequest,
                                                HttpServletResponse response) {

    return tablesProvider.getTablesLib(uuid, libname, nativeRequest, response);
  }

  /*
   * This method handles GET requests for retrieving the meta data about the named table, columns
   */
  @RequestMapping(value = GET_TABLESMETA_URI, method = RequestMethod.GET)
  public @ResponseBody Table getTablesMeta(@PathVariable(value = "session") String uuid,
                                           @PathVariable(value = "libname") String libname, @PathVariable(value = "table") String tableName,
                                           String returnExtendedAttributes, String getViewColumnCount,
                                           HttpServletRequest nativeRequest, HttpServletResponse response) {

    // "~ps~" stands for a path separator in the table name
    tableName = tableName.replace("~ps~", "/");

    // A "/" cannot sit inside one path segment, so callers send it as "~ps~", e.g. "dir~ps~file"
    // reaches the provider as "dir/file".
    return tablesProvider.getTablesMeta(uuid, libname, tableName, returnExtendedAttributes,
            getViewColumnCount, nativeRequest, response);
  }

  /*
   * This method handles POST requests for the meta data of the named table
   */
  @RequestMapping(value = POST_TABLESMETA_URI, method = RequestMethod.POST)
  public @ResponseBody Table postTablesMeta(@PathVariable(value = "session") String uuid,
                                            @PathVariable(value = "libname") String libname,
                                            @PathVariable(value = "table") String tableName, @RequestBody String requestBody,
                                            String returnExtendedAttributes, String getViewColumnCount, HttpServletRequest nativeRequest,
                                            HttpServletResponse response) {

    // The same "~ps~" to "/" mapping as the GET handler keeps both methods addressing the same
    // table name.
    tableName = tableName.replace("~ps~", "/");

    return tablesProvider.postTablesMeta(uuid, libname, tableName, requestBody,
            returnExtendedAttributes, getViewColumnCount, nativeRequest, response);
  }

  /*
   * This method handles GET requests for retrieving attributes and metrics about a column
   */
  @RequestMapping(value = GET_COLUMNSMETA_URI, method = RequestMethod.GET)
  public @ResponseBody Object getColumnsMeta(@PathVariable(value = "session") String uuid,
                                             @PathVariable(value = "columnId") String columnId,
                                             String returnExtendedAttributes, HttpServletRequest nativeRequest, HttpServletResponse response)
          throws UnsupportedEncodingException {

    // Column names can have characters that are URL encoded, get the raw value ...
    String encodedColumnId = nativeRequest.getRequestURI().split("/")[nativeRequest.getRequestURI().split("/").length - 1];

    // replace "+" with "%2B" in the string above for "+" signs so the URLDecoder will not turn it into "space"
    // decode it
    // restore the original "+" chars
    columnId = URLDecoder.decode(encodedColumnId.replace("+", "%2B") , "UTF-8").replace("%2B", "+");
    // A second decode pass unwraps an id that was encoded twice, e.g. "%2520" becomes "%20" after
    // the first pass and a space after this one. The same "+" to "%2B" guard is applied again, so
    // a literal "+" produced by the first pass survives.
    columnId = URLDecoder.decode(columnId.replace("+", "%2B") , "UTF-8").replace("%2B", "+");

    return tablesProvider.getColumnsMeta(uuid, columnId, returnExtendedAttributes,
            nativeRequest, response);
  }

  /*
   * This method handles POST requests for the attributes of a column
   */
  @RequestMapping(value = POST_COLUMNSMETA_URI, method = RequestMethod.POST)
  public @ResponseBody Object postColumnsMeta(@PathVariable(value = "session") String uuid,
                                              @PathVariable(value = "columnId") String columnId, @RequestBody String requestBody,
                                              String returnExtendedAttributes, HttpServletRequest nativeRequest, HttpServletResponse response)
          throws UnsupportedEncodingException {

    // Column names can have characters that are URL encoded, get the raw value ...
    String encodedColumnId = nativeRequest.getRequestURI().split("/")[nativeRequest.getRequestURI().split("/").length - 1];
    // "~ps~" is replaced on the raw value before decoding, so only a literal "~ps~" in the URI
    // becomes "/". The GET handler above does not apply this replacement.
    encodedColumnId = encodedColumnId.replace("~ps~", "/");

    // replace "+" with "%2B" in the string above for "+" signs so the URLDecoder will not turn it into "space"
    // decode it
    // restore the original "+" chars
    columnId = URLDecoder.decode(encodedColumnId.replace("+", "%2B") , "UTF-8").replace("%2B", "+");
    // This is the same two-pass decode as in getColumnsMeta, so GET and POST resolve the same
    // encoded id to the same column name.
    columnId = URLDecoder.decode(columnId.replace("+", "%2B") , "UTF-8").replace("%2B", "+");

    return tablesProvider.postColumnsMeta(uuid, columnId, requestBody,
            returnExtendedAttributes, nativeRequest, response);
  }

  @Override
  public void setApplicationContext(ApplicationContext applicationContext)
          throws BeansException {
    // Spring calls this once at startup because the class implements ApplicationContextAware.
    _appContext = applicationContext;
  }

  /*
   * This method handles POST requests for the rows of the named table
   */
  @RequestMapping(value = GET_TABLEROWS_URI, method = RequestMethod.POST)
  public @ResponseBody int getTableRows(@PathVariable(value = "session") String uuid,
                                        @PathVariable(value = "libname") String libname,
                                        @PathVariable(value = "table") String tableName, @RequestBody String requestBody,
                                        HttpServletRequest nativeRequest, HttpServletResponse response) {

    // The same "~ps~" mapping applies here, so table names match those used by the metadata
    // endpoints.
    tableName = tableName.replace("~ps~", "/");

    return tablesProvider.getTableRows(uuid, libname, tableName, requestBody, nativeRequest, response);
  }

}
